package com.melvevex.products.rs;

import com.melvevex.products.dto.LoginInfo;
import com.melvevex.products.dto.PriceLevel;
import com.melvevex.products.dto.Product;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Every method path below is resolved under /v1/products, so the login check is served at
 * /v1/products/login/{customerId}/. Implementing classes inherit these JAX-RS path,
 * method and media type annotations, as long as their own methods declare no JAX-RS annotations of
 * their own. Each call names the customer in its path, and checking that customer's access to a
 * product is left to the implementation.
 */
@Path ("/v1/products")
public interface ProductsRestService
{
	/**
	 * Notify this service of a subscriber count change. This method is called
	 * for each subscriber count change (create/delete) for the given customer id.
	 * 
	 * @param subscriberCount The subscriber count
	 */
	@Path ("/{customerId}/contactcount/{count}/")
	@POST
	@Consumes (MediaType.APPLICATION_JSON)
	@Produces (MediaType.APPLICATION_JSON)
	void notifySubscriberCountChange (@PathParam ("customerId") Long customerId, @PathParam ("count") Integer subscriberCount);
	
	/**
	 * Obtain the price level for a product based on subscriber count.
	 * 
	 * @param customerId The customer id to obtain a product price for, required
	 * @param priceLevelId The price level id to return, required
	 * @param subscriberCount The current subscriber count at time of lookup, required
	 * @return The price level for the product that is valid for this subscriber count at time of lookup
	 */
	@Path ("/{customerId}/product/{priceLevelId}/level/{subscriberCount}/")
	@GET
	@Produces ({ MediaType.APPLICATION_JSON })
	PriceLevel getPriceLevel (
			@PathParam ("customerId") final Long customerId,
			@PathParam ("priceLevelId") final Integer priceLevelId,
			@PathParam ("subscriberCount") final Integer subscriberCount);

	/**
	 * Obtain a Product price. It is up to the implementation to verify that the
	 * customerId has permission to access the given product id.
	 * 
	 * @param customerId The customer id to obtain a product price for, required
	 * @param productId The product id to return, required
	 * @return The product information for the given user
	 */
	@Path ("/{customerId}/product/{productId}/")
	@GET
	@Produces ({ MediaType.APPLICATION_JSON })
	Product getProduct (@PathParam ("customerId") final Long customerId, @PathParam ("productId") final Integer productId);
	
	/**
	 * Checks if the given customer is allowed to login to their account.
	 * @param customerId The customer id to check, required
	 * @return If the customer is allowed to login
	 */
	@Path ("/login/{customerId}/")
	@GET
	@Produces (MediaType.APPLICATION_JSON)
	LoginInfo isLoginAllowed (@PathParam ("customerId") Long customerId);
}
