/*
 * Holds an old and a new string value and serializes them with Gson under the keys old_value and
 * new_value, which come from the SerializedName annotations.
 */
package com.calbevel.benchtools.protocols;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Change {

    @SerializedName("old_value")
    private String oldValue;

    /**
     * The field named currentValue is written as new_value, so readers of the JSON must use that
     * key.
     */
    @SerializedName("new_value")
    private String currentValue;


    public  Change(String oldValue,String currentValue){

        this.oldValue = oldValue;
        this.currentValue = currentValue;
    }
    public String toJSON() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }
    private Change getFromJSON(String  json) {
        Change change = new Gson().fromJson(json, Change.class);
        return  change;
    }
    public String getOldValue(){
        return this.oldValue;
    }
    public String getCurrentValue(){
        return this.currentValue;
    }
}
