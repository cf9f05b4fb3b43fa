/*
 * Gson model for a people search reply: the request string and the list of People found.
 */
package com.calbevel.benchtools.labchat;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PeopleResponse {
    @SerializedName("request")
    public String request;

    public List<People> people;
}
