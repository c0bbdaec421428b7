/*
 * JAX-RS contract for the product service. It declares the HTTP verbs, paths and JSON output under
 * /v1/products that ProductServiceClient builds by hand. The client has no updateSOProduct entry
 * here: it posts a JSON body to the same path as addSOProduct.
 */
package com.melvevex.products.client;

import com.melvevex.products.dto.LoginInfo;
import com.melvevex.products.dto.PriceLevel;
import com.melvevex.products.dto.Product;
import com.melvevex.products.dto.ProductUsage;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/v1/products")
public interface ProductsRestService {
	/**
	 * Matches the bodiless POST sent by notifySubscriberCountChange.
	 */
	@POST
	@Path("/{customerId}/contactcount/{count}/")
	void notifySubscriberCountChange(@PathParam("customerId")Long customerId, @PathParam("count")Integer count);
		
	@GET
	@Path("/{customerId}/product/{productId}/level/{count}/")
	@Produces({ MediaType.APPLICATION_JSON })
	PriceLevel getPriceLevel(@PathParam("customerId")Long customerId, @PathParam("productId")Integer productId, @PathParam("count")Integer count);
	
	@GET
	@Path("/{customerId}/product/{productId}/")
	@Produces({ MediaType.APPLICATION_JSON })
	Product getProduct(@PathParam("customerId")Long customerId, @PathParam("productId")Integer productId);
	
	/**
	 * One endpoint serves both client login checks, isLoginAllowed and isLoginAllowedToHomePage,
	 * which read different fields of the LoginInfo.
	 */
	@GET
	@Path("/login/{customerId}/")
	@Produces({ MediaType.APPLICATION_JSON })
	LoginInfo isLoginAllowed(@PathParam("customerId")Long customerId);
	
	/**
	 * This path also receives the updateSOProduct POST, which carries a Product body that this
	 * signature does not declare.
	 */
	@POST
	@Path("/{customerId}/product/{productId}/")
    void addSOProduct(@PathParam("customerId")Long customerId, @PathParam("productId")Integer productId);
	
	@GET
	@Path("/{customerId}/product/{productId}/usage/")
	@Produces({ MediaType.APPLICATION_JSON })
	ProductUsage getProductUsage(@PathParam("customerId")Long customerId, @PathParam("productId")Integer productId);
	
	
	/**
	 * The un-annotated productUsage parameter takes the request body, the JSON that
	 * updateSOProductUsage sends. The client ignores the returned Boolean and checks only the
	 * status code.
	 */
	@POST
    @Produces({ MediaType.APPLICATION_JSON })
	@Path("/{customerId}/product/{productId}/usage/")
    Boolean updateProductUsage(@PathParam("customerId")Long customerId, @PathParam("productId")Integer productId, ProductUsage productUsage);
	
}
