/*
 * Gson model of a reply whose request string comes with integer status codes for first name, last
 * name, affiliation, password and email.
 */
package com.calbevel.benchtools.settings;

import com.google.gson.annotations.SerializedName;

public class UserInfo {

    @SerializedName("request")
    public String request;
    @SerializedName("first_name")
    public int statusFirstName;
    @SerializedName("last_name")
    public int statusLastName;
    @SerializedName("affiliation")
    public int statusAffiliation;
    @SerializedName("password")
    public int statusPassword;
    @SerializedName("email")
    public int statusEmail;
}
