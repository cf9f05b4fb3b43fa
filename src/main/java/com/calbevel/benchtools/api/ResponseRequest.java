/*
 * Gson target that keeps only the request field of a server reply.
 */
package com.calbevel.benchtools.api;

import com.google.gson.annotations.SerializedName;

public class ResponseRequest {

    @SerializedName("request")
    public String request;
}
