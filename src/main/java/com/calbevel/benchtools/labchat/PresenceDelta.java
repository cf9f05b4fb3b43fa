/*
 * Gson model for a presence event, with the event's uuid mapped onto chatID alongside action,
 * timestamp and occupancy.
 */
package com.calbevel.benchtools.labchat;

import com.google.gson.annotations.SerializedName;

public class PresenceDelta {
    @SerializedName("action")
    public String action;
    @SerializedName("timestamp")
    public int timestamp;
    @SerializedName("occupancy")
    public int occupancy;
    @SerializedName("uuid")
    public String chatID;
}
