/*
 * Builds the JSON payload for a video message, adding thumbnail and video URLs to the text fields,
 * and serialises it with Gson.
 */
package com.calbevel.benchtools.labchat;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class MessageVideoDelta {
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
    @SerializedName("videourl")
    public String videourl;
    @SerializedName("thumburl")
    public String thumburl;


    /**
     * The type is "videourlmsg" and v is 1. thumbUrl precedes videoUrl here, the reverse of the
     * image builder, so a swapped call puts the thumbnail under videourl. The result is logged.
     */
    public static String buildMessage(String to_channel, String from_channel, String id, String textMessage, long time, String thumbUrl,String videoUrl) {

        MessageVideoDelta delta = new MessageVideoDelta();

        delta.type = "videourlmsg";
        delta.v = 1;
        delta.time = time;
        delta.from = from_channel;
        delta.to = to_channel;
        delta.id = id;
        delta.text = textMessage;
        delta.thumburl = thumbUrl;
        delta.videourl = videoUrl;

        Gson gson = new Gson();
        String invite_json = gson.toJson(delta);

        Log.d("abc", "json message is " + invite_json.toString());

        return invite_json;
    }
}
