/*
 * Gson model of a presence reply: an occupancy count and the list of uuids present.
 */
package com.calbevel.benchtools.labchat;

import com.google.gson.annotations.SerializedName;

public class HereNowDelta {
    @SerializedName("occupancy")
    public int occupancy;

    public String[] uuids;
}
