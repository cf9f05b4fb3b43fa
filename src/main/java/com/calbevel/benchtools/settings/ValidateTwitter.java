/*
 * Gson model of the Twitter validation reply: request status and any linked email.
 */
package com.calbevel.benchtools.settings;

import com.google.gson.annotations.SerializedName;

public class ValidateTwitter {
    @SerializedName("request")
    public  String request;
    @SerializedName("email")
    public String email;
}
