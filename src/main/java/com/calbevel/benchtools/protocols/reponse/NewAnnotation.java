/*
 * Gson model of a reply holding the request field and aid.
 */
package com.calbevel.benchtools.protocols.reponse;

import com.google.gson.annotations.SerializedName;

public class NewAnnotation {
	@SerializedName("request")
	public String request;

	@SerializedName("aid")
	public int aid;
}
