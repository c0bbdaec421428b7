package com.melvevex.products.client;

/**
 * Reports a failed call to the product service.
 */
public class ProductServiceException extends Exception {

	public ProductServiceException(String message) {
		super(message);
	}
}
