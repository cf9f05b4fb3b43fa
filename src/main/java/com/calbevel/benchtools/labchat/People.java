/*
 * Plain data holder for one person entry that Gson fills from JSON, each field from the key in its
 * SerializedName annotation; a key missing from the JSON leaves an int at 0 and a String at null.
 */
package com.calbevel.benchtools.labchat;

import com.google.gson.annotations.SerializedName;

public class People {
    @SerializedName("user_id")
    public int user_id;
    @SerializedName("chat_id")
    public String chat_id;
    @SerializedName("full_name")
    public String fullName;
    @SerializedName("affiliation")
    public String affiliation;
    @SerializedName("profile_image")
    public String profileImage;
    @SerializedName("invite_status")
    public int inviteStatus;
    @SerializedName("request")
    public String request;
    @SerializedName("url")
    public String url;

    @SerializedName("lib_size")
    public int lib_size;

}
