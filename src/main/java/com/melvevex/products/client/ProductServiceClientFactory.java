/*
 * Holds a base URL and hands out a new ProductServiceClient built with it on each call.
 */
package com.melvevex.products.client;

public class ProductServiceClientFactory {
	
	private String baseUrl;
	
	public ProductServiceClientFactory(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public ProductServiceClient getClient() {
		return new ProductServiceClient(baseUrl);
	}
}
