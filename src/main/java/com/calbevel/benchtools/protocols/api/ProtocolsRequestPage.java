/*
 * Gson mapping of a server reply that serves one page of protocols, binding each field to its
 * snake_case JSON key through @SerializedName. The page and protocol totals and page_served are
 * kept as strings, so callers must parse them before doing arithmetic.
 */
package com.calbevel.benchtools.protocols.api;

import com.google.gson.annotations.SerializedName;
import com.calbevel.benchtools.protocols.Protocol;

public class ProtocolsRequestPage {

	@SerializedName("request")
	String request;

	@SerializedName("protocols")
	Protocol[] protocols;

	@SerializedName("total_pages")
	String totalPages;
	
	@SerializedName("total_protocols")
	String totalProtocols;
	
	@SerializedName("page_served")
	String page_served;
	
	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}


	/**
	 * Returns the array itself, so changes made through it also change this page.
	 */
	public Protocol[] getProtocols() {
		return protocols;
	}

	public void setProtocols(Protocol[] protocols) {
		this.protocols = protocols;
	}

	public String getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(String totalPages) {
		this.totalPages = totalPages;
	}

	public String getTotalProtocols() {
		return totalProtocols;
	}

	public void setTotalProtocols(String totalProtocols) {
		this.totalProtocols = totalProtocols;
	}

	public String getPage_served() {
		return page_served;
	}

	public void setPage_served(String page_served) {
		this.page_served = page_served;
	}
	
}
