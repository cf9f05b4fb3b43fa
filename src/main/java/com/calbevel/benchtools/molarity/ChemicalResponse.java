/*
 * Gson fills the two public fields from a response's "request" string and "ids" integer array.
 */
package com.calbevel.benchtools.molarity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChemicalResponse {
    @SerializedName("request")
    public String request;
    @SerializedName("ids")
    public ArrayList<Integer> ids;
}
