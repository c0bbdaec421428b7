package com.melvevex.products.dto;

import org.codehaus.jackson.map.annotate.JsonRootName;

/**
 * Whether a customer may log in, read by ProductsResponseWrapper under the key "logininfo".
 */
@JsonRootName("logininfo")
public class LoginInfo {
	private Boolean loginAllowed;
	private Boolean loginAllowedToHomePage;

	public Boolean getLoginAllowed() {
		return loginAllowed;
	}
	public void setLoginAllowed(Boolean loginAllowed) {
		this.loginAllowed = loginAllowed;
	}
	public Boolean getLoginAllowedToHomePage() {
		return loginAllowedToHomePage;
	}
	public void setLoginAllowedToHomePage(Boolean loginAllowedToHomePage) {
		this.loginAllowedToHomePage = loginAllowedToHomePage;
	}
}
