package com.calbevel.benchtools.pubchase.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Object containing the top ten science fields and a PubChase request
 */
public final class ScienceDelta {

    @SerializedName("request")
    public String request;

    /**
     * Each entry becomes one row in TopicsFragment, in received order.
     */
    @SerializedName("top_ten_fields")
    public List<ScienceField> topTenFields;
}
