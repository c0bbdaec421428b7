package com.melvevex.products.client;

import com.melvevex.products.dto.LoginInfo;
import com.melvevex.products.dto.PriceLevel;
import com.melvevex.products.dto.Product;
import com.melvevex.products.dto.ProductUsage;

/**
 * Jackson parses every GET reply of ProductServiceClient into this class. Each client read method
 * uses one field and ignores the rest. The JSON property names follow the getters and setters:
 * pricelevel, product, logininfo and productUsage.
 */
public class ProductsResponseWrapper {
	private PriceLevel pricelevel;
	private Product product;
	private LoginInfo logininfo;
    private ProductUsage productUsage;
	
	

	public PriceLevel getPricelevel() {
		return pricelevel;
	}
	public void setPricelevel(PriceLevel pricelevel) {
		this.pricelevel = pricelevel;
	}
	public Product getProduct() {
		return product;
	}
	public void setProduct(Product product) {
		this.product = product;
	}
	public LoginInfo getLogininfo() {
		return logininfo;
	}
	public void setLogininfo(LoginInfo logininfo) {
		this.logininfo = logininfo;
	}
	public ProductUsage getProductUsage() {
		return productUsage;
	}
	public void setProductUsage(ProductUsage productUsage) {
		this.productUsage = productUsage;
	}
	
}
