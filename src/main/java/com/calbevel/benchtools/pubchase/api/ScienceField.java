/*
 * A Gson model for one science field. TopicsFragment passes scienceFieldId and description to
 * TopicsDetailFragment as the field's id and title, and icon stays a string.
 */
package com.calbevel.benchtools.pubchase.api;

import com.google.gson.annotations.SerializedName;

/**
 * Object containing a science field
 *
 */
public class ScienceField {

    @SerializedName("science_field_id")
    public int scienceFieldId;

    @SerializedName("description")
    public String description;

    @SerializedName("icon")
    public String icon;

}
