/*
 * Gson-mapped API reply carrying a request status and a chat id string.
 */
package com.calbevel.benchtools.labchat;

import com.google.gson.annotations.SerializedName;

public class ChatIDResponse {
    @SerializedName("request")
    public String request;
    @SerializedName("chat_id")
    public String chatID;
}
