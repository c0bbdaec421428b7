package com.melvevex.products.dto;

import java.math.BigDecimal;

import org.codehaus.jackson.map.annotate.JsonRootName;

/**
 * A product of a customer, read by ProductsResponseWrapper under the key "product".
 */
@JsonRootName("product")
public class Product {
	private Integer id;
	private BigDecimal price;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public BigDecimal getPrice() {
		return price;
	}
	public void setPrice(BigDecimal price) {
		this.price = price;
	}
}
