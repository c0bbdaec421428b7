/*
 * Client for a remote product service that reads and updates customer product data over HTTP with
 * basic credentials. Every public call ends in a request under /v1/products against the host in
 * baseUrl. GET calls go through doGet, which parses the JSON body into a ProductsResponseWrapper;
 * each getter then reads one field of it. The POST methods repeat the same setup inline. Each call
 * builds a fresh HttpClient and fetches credentials anew, so the only state shared between calls
 * is baseUrl.
 */
package com.melvevex.products.client;

import com.melvevex.products.dto.PriceLevel;
import com.melvevex.products.dto.Product;
import com.melvevex.products.dto.ProductUsage;
import com.roving.cyberark.util.CyberArkUtil;

import java.io.FileInputStream;
import java.util.Properties;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.codehaus.jackson.map.ObjectMapper;

public class ProductServiceClient {

	/**
	 * Scheme, host and optional port of the service; request paths are appended to it. It is set
	 * once, by either constructor.
	 */
	private String baseUrl;

	/**
	 * Reads the base URL from a fixed properties file under the key
	 * com.melvevex.product.client.baseurl.
	 */
	public ProductServiceClient(){
		// Any failure to open or parse this file, such as a missing file or an I/O error, is
		// rethrown as IllegalStateException, so no instance is built. A missing key leaves baseUrl
		// null.
		String fileName = "/opt/cc/etc/customermgmt/conf/productservice_client.properties";
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(fileName)) {
			props.load(in);
			baseUrl = props.getProperty("com.melvevex.product.client.baseurl");
		} catch (Throwable t){
			throw new IllegalStateException("Cannot read " + fileName, t);
		}
	}
	
	
	/**
	 * Lets callers, such as ProductServiceClientFactory, supply the URL and skip the properties
	 * file.
	 */
	public ProductServiceClient(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	

	/**
	 * Sends a POST with no body, for example customerId 42 and count 5 give POST
	 * /v1/products/42/contactcount/5/. A status of 400 or above, or any Exception while sending,
	 * ends in ProductServiceException.
	 */
	public void notifySubscriberCountChange(Long customerId, Integer count) throws ProductServiceException{

		// Credentials are looked up on every call, not cached, using the service user name and the
		// password stored under "productsvc".
		String username = CyberArkUtil.getServiceUserName();
		String password = CyberArkUtil.getServicePassword("productsvc");
		Credentials cyberArkCredentials = new UsernamePasswordCredentials(username, password);
		PostMethod method = null;
		try {
			HttpClient client = new HttpClient();
			client.getParams().setParameter("http.useragent", "My Browser"); 
			HostConfiguration host = client.getHostConfiguration();
			// The true flag tells HttpClient the URL text is already escaped.
			host.setHost(new URI(baseUrl, true));
			// The credentials are scoped to this host and port only, so they are offered to no
			// other server.
			AuthScope authScope = new AuthScope(host.getHost(), host.getPort());
			HttpState state = client.getState();
			state.setCredentials(authScope, cyberArkCredentials);

			method = new PostMethod("/v1/products/"  + customerId + "/contactcount/" + count + "/");
			method.setRequestHeader("Content-Type", "application/json; charset=ISO-8859-1");
			method.setRequestHeader("Accept", "application/json");
			
			int responseCode = client.executeMethod(host, method);
			// Statuses 1xx to 3xx count as success; the response body is not read.
			if (responseCode >=400){
				throw new ProductServiceException("Error updating the subscriber count for customer [customerId=" + customerId + "[count=" + count + "]" + method.getResponseBodyAsString());
			}
		} catch (Exception e){
			throw new ProductServiceException("Error updating the subscriber count for customer [customerId=" + customerId + "[count=" + count + "] " + e.getMessage());
		} finally {
			// Releasing in finally returns the connection on success and on failure alike. method
			// stays null if setup failed before it was built.
			if (method != null){
				method.releaseConnection();
			}
		}
	}
	
	/**
	 * For example, customerId 42, productId 7 and count 10 request GET
	 * /v1/products/42/product/7/level/10/ and return the pricelevel field of the parsed reply.
	 */
	public PriceLevel getPriceLevel(Long customerId, Integer productId, Integer count) throws ProductServiceException{
		return doGet("/" + customerId + "/product/" + productId + "/level/" + count + "/").getPricelevel();
	}
	public Product getProduct(Long customerId, Integer productId) throws ProductServiceException{
		return doGet("/" + customerId + "/product/" + productId +"/").getProduct();
	}
	
	/**
	 * Both login checks call the same endpoint and read different fields of its LoginInfo, so
	 * calling both makes two requests. A null wrapper yields false.
	 */
	public Boolean isLoginAllowed(Long customerId) throws ProductServiceException{		
		ProductsResponseWrapper logininfo = doGet("/login/" +customerId+ "/");
		return  logininfo != null ?logininfo.getLogininfo().getLoginAllowed() : false;
		
	}
	public Boolean isLoginAllowedToHomePage(Long customerId) throws ProductServiceException{		
		ProductsResponseWrapper logininfo = doGet("/login/" +customerId+ "/");
		return  logininfo != null ?logininfo.getLogininfo().getLoginAllowedToHomePage() : false;
		
	}
	

	/**
	 * Shared GET path for every read method. The path must start with "/", since it is appended
	 * straight to "/v1/products". The client setup matches the POST methods.
	 */
	public ProductsResponseWrapper doGet(String path) throws ProductServiceException{
		
		String username = CyberArkUtil.getServiceUserName();
		String password = CyberArkUtil.getServicePassword("productsvc");
		Credentials cyberArkCredentials = new UsernamePasswordCredentials(username, password);
		GetMethod method = null;
		ProductsResponseWrapper dto = null;
		try {
			HttpClient client = new HttpClient();
			client.getParams().setParameter("http.useragent", "My Browser"); 
			HostConfiguration host = client.getHostConfiguration();
			host.setHost(new URI(baseUrl, true));
			AuthScope authScope = new AuthScope(host.getHost(), host.getPort());
			HttpState state = client.getState();
			state.setCredentials(authScope, cyberArkCredentials);

			method = new GetMethod("/v1/products" + path);			
			method.setRequestHeader("Content-Type", "application/json; charset=ISO-8859-1");
			method.setRequestHeader("Accept", "application/json");
			
			int responseCode = client.executeMethod(host, method);
			// An error status is reported with the server's body in the message and is not parsed.
			if (responseCode >=400){
				throw new ProductServiceException("Error getting data for customer. Path: [" + path + "] " + method.getResponseBodyAsString());
			}
			
			ObjectMapper mapper = new ObjectMapper();

			// A body whose JSON fields do not fit ProductsResponseWrapper makes readValue throw,
			// which the catch below turns into ProductServiceException.
			dto = mapper.readValue(method.getResponseBodyAsString(), ProductsResponseWrapper.class);
		} catch (Exception e){
			throw new ProductServiceException("Error getting data for customer. Path: [" + path + "] " + e.getMessage());
		} finally {
			if (method != null){
				method.releaseConnection();
			}
		}
		return dto;
	}
	
	/**
	 * Adds a product to a customer with a bodiless POST, for example customerId 42 and productID 7
	 * give POST /v1/products/42/product/7/.
	 */
	public void addSOProduct(Long customerId, int productID) throws ProductServiceException{
		String username = CyberArkUtil.getServiceUserName();
		String password = CyberArkUtil.getServicePassword("productsvc");
		Credentials cyberArkCredentials = new UsernamePasswordCredentials(username, password);
		PostMethod method = null;
		try {
			HttpClient client = new HttpClient();
			client.getParams().setParameter("http.useragent", "My Browser"); 
			HostConfiguration host = client.getHostConfiguration();
			host.setHost(new URI(baseUrl, true));
			AuthScope authScope = new AuthScope(host.getHost(), host.getPort());
			HttpState state = client.getState();
			state.setCredentials(authScope, cyberArkCredentials);

			method = new PostMethod("/v1/products"  + "/"+customerId+"/"+"product"+"/"+productID+"/");
			
			method.setRequestHeader("Content-Type", "application/json; charset=ISO-8859-1");
			method.setRequestHeader("Accept", "application/json");
			
			
			int responseCode = client.executeMethod(host, method);
			if (responseCode >=400){
				throw new ProductServiceException("Error adding product for customer. [customerId=" + customerId + "] " + method.getResponseBodyAsString());
			}
		} catch (Exception e){
			throw new ProductServiceException("Error adding product for customer. [customerId=" + customerId + "] " + e.getMessage());
		} finally {
			if (method != null){
				method.releaseConnection();
			}
		}
	}
	
	/**
	 * Sends the full product as JSON to the same path that addSOProduct uses. The product id comes
	 * from the product, so product must not be null.
	 */
	public void updateSOProduct(Long customerId, Product product) throws ProductServiceException{
		String username = CyberArkUtil.getServiceUserName();
		String password = CyberArkUtil.getServicePassword("productsvc");
		Credentials cyberArkCredentials = new UsernamePasswordCredentials(username, password);
		PostMethod method = null;
		ObjectMapper mapper = new ObjectMapper();

		try {
			HttpClient client = new HttpClient();
			client.getParams().setParameter("http.useragent", "My Browser"); 
			HostConfiguration host = client.getHostConfiguration();
			host.setHost(new URI(baseUrl, true));
			AuthScope authScope = new AuthScope(host.getHost(), host.getPort());
			HttpState state = client.getState();
			state.setCredentials(authScope, cyberArkCredentials);

			method = new PostMethod("/v1/products"+"/" +customerId +"/"+"product"+"/"+product.getId()+"/");			
			method.setRequestHeader("Content-Type", "application/json; charset=ISO-8859-1");
			method.setRequestHeader("Accept", "application/json");
			// The product is serialized with Jackson before sending; a serialization failure lands
			// in the catch below.
			method.setRequestEntity(new StringRequestEntity(mapper.writeValueAsString(product)));
			
			int responseCode = client.executeMethod(host, method);
			if (responseCode >=400){
				throw new ProductServiceException("Error updating product usage for customer. [productId=" + product.getId() +"] [customerId=" + customerId + "] " + method.getResponseBodyAsString());
			}
			
		} catch (Exception e){
			throw new ProductServiceException("Error updating product for customer. [productId=" +product.getId() +"] [customerId=" + customerId + "] " + e.getMessage());
		} finally {
			if (method != null){
				method.releaseConnection();
			}
		}
	}
	
	/**
	 * Posts the usage object as JSON to /v1/products/{customerId}/product/{productId}/usage/, the
	 * same path that getSOProductUsage reads.
	 */
	public void updateSOProductUsage(Long customerId, int productId, ProductUsage productUsage) throws ProductServiceException{
		String username = CyberArkUtil.getServiceUserName();
		String password = CyberArkUtil.getServicePassword("productsvc");
		Credentials cyberArkCredentials = new UsernamePasswordCredentials(username, password);
		PostMethod method = null;
		ObjectMapper mapper = new ObjectMapper();

		try {
			HttpClient client = new HttpClient();
			client.getParams().setParameter("http.useragent", "My Browser"); 
			HostConfiguration host = client.getHostConfiguration();
			host.setHost(new URI(baseUrl, true));
			AuthScope authScope = new AuthScope(host.getHost(), host.getPort());
			HttpState state = client.getState();
			state.setCredentials(authScope, cyberArkCredentials);

			method = new PostMethod("/v1/products"+"/" +customerId +"/"+"product"+"/"+productId+"/"+"usage"+"/");			
			method.setRequestHeader("Content-Type", "application/json; charset=ISO-8859-1");
			method.setRequestHeader("Accept", "application/json");
			method.setRequestEntity(new StringRequestEntity(mapper.writeValueAsString(productUsage)));
			
			int responseCode = client.executeMethod(host, method);
			if (responseCode >=400){
				throw new ProductServiceException("Error updating product usage for customer. [productId=" + productId +"] [customerId=" + customerId + "] " + method.getResponseBodyAsString());
			}
			
		} catch (Exception e){
			throw new ProductServiceException("Error updating product usage for customer. [productId=" +productId +"] [customerId=" + customerId + "] " + e.getMessage());
		} finally {
			if (method != null){
				method.releaseConnection();
			}
		}
	}

	/**
	 * Reads the productUsage field from GET /v1/products/{customerId}/product/{productId}/usage/.
	 */
	public ProductUsage getSOProductUsage(Long customerId, Integer productId)throws ProductServiceException {
		return doGet("/" + customerId + "/product/" + productId +"/usage/").getProductUsage();
	}
}
