/*
 * Gson target for a login reply; the JSON key status maps to typeSocial and the key request maps
 * to status, so the Java names differ from the keys.
 */
package com.calbevel.benchtools.api;

import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    @SerializedName("request")
    public String status;
    @SerializedName("status")
    public String typeSocial;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    @SerializedName("full_name")
    public String fullName;
    @SerializedName("affiliation")
   public String affiliation;
    @SerializedName("profile_image")
    public String profileImage;
}
