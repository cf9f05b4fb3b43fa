/*
 * Gson model grouping the annotations under one mixture_id.
 */
package com.calbevel.benchtools.protocols.reponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Mixtures {
	@SerializedName("mixture_id")
	public int mixtureID;
	
	@SerializedName("annotations")
	public List<Annotation> annotations;
}
