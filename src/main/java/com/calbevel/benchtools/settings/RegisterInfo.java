/*
 * Gson maps the registration reply's "request" and "status" JSON fields onto this plain holder.
 */
package com.calbevel.benchtools.settings;

import com.google.gson.annotations.SerializedName;

public class RegisterInfo {
    @SerializedName("request")
    public String request;

    @SerializedName("status")
    public String status;
}
