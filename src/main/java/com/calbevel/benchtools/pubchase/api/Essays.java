/*
 * A Gson wrapper holding a request status, a page count and a list of Essay records.
 */
package com.calbevel.benchtools.pubchase.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Essays {

    @SerializedName("request")
    public String request;

    @SerializedName("total_pages")
    public int totalPages;

    public List<Essay> essays;

}
