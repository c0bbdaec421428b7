package com.melvevex.products.dto;

import java.math.BigDecimal;

import org.codehaus.jackson.map.annotate.JsonRootName;

/**
 * The price of a product valid for a subscriber count, read by ProductsResponseWrapper under the
 * key "pricelevel".
 */
@JsonRootName("pricelevel")
public class PriceLevel {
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
