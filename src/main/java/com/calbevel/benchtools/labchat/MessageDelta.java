/*
 * Builds the JSON text and status payloads for the chat channel by filling a MessageDelta and
 * serialising it with Gson under the names given in SerializedName.
 */
package com.calbevel.benchtools.labchat;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class MessageDelta {
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;
    @SerializedName("text")
    public String text;
    @SerializedName("from")
    public String from;
    @SerializedName("to")
    public String to;
    @SerializedName("time")
    public long time;
    @SerializedName("v")
    public int v;

    /**
     * The type is fixed to "textmsg" and v to 1; the argument order is to, from, id, text, time.
     */
    public static String buildMessage(String to_channel,String from_channel,String id,String textMessage,long time){
        MessageDelta delta = new MessageDelta();
        delta.type = "textmsg";
        delta.to=to_channel;
        delta.from=from_channel;
        delta.id=id;
        delta.text=textMessage;
        delta.v=1;
        delta.time=time;
        // build json message
        Gson gson = new Gson();
        String invite_json = gson.toJson(delta);

        return invite_json;
    }

    /**
     * The caller picks the type, and text is left null. Gson's default settings drop null fields,
     * so this JSON has no text key.
     */
    public static String buildStatusMessage(String type,String to_channel,String from_channel,String id ,long time){
        MessageDelta delta = new MessageDelta();
        delta.type = type;
        delta.to=to_channel;
        delta.from=from_channel;
        delta.id=id;
        delta.v= 1;
        delta.time=time;
        // build json message
        Gson gson = new Gson();
        String invite_json = gson.toJson(delta);

        return invite_json;
    }
}
