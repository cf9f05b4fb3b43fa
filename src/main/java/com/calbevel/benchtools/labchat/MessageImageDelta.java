/*
 * Builds the JSON payload for an image message, adding image and thumbnail URLs to the fields a
 * text message carries, and serialises it with Gson.
 */
package com.calbevel.benchtools.labchat;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class MessageImageDelta {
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
    @SerializedName("imgurl")
    public String imgurl;
    @SerializedName("thumburl")
    public String thumburl;


    /**
     * The type is "imgurlmsg" and v is 1. imgUrl comes before thumbUrl here, the reverse of the
     * video builder, so swapped arguments land under the wrong key. The finished JSON is logged.
     */
    public static String buildMessage(String to_channel, String from_channel, String id, String textMessage, long time, String imgUrl, String thumbUrl) {

        MessageImageDelta delta = new MessageImageDelta();

        delta.type = "imgurlmsg";
        delta.v = 1;
        delta.time = time;
        delta.from = from_channel;
        delta.to = to_channel;
        delta.id = id;
        delta.text = textMessage;
        delta.imgurl = imgUrl;
        delta.thumburl = thumbUrl;

        Gson gson = new Gson();
        String invite_json = gson.toJson(delta);

        Log.d("abc", "json message is " + invite_json.toString());

        return invite_json;
    }
}
