/*
 * Gson model of a vote reply: the request field plus up and down scores, held as strings.
 */
package com.calbevel.benchtools.protocols.reponse;

import com.google.gson.annotations.SerializedName;

public class AnnotationVote {
	@SerializedName("request")
	public String request;

	@SerializedName("score_up")
	public String score_up;

	@SerializedName("score_down")
	public String score_down;
}
