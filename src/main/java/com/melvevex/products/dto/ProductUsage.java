package com.melvevex.products.dto;

import org.codehaus.jackson.map.annotate.JsonRootName;

/**
 * How much of a product a customer uses, read by ProductsResponseWrapper under the key
 * "productUsage".
 */
@JsonRootName("productUsage")
public class ProductUsage {
	private Integer count;

	public Integer getCount() {
		return count;
	}
	public void setCount(Integer count) {
		this.count = count;
	}
}
