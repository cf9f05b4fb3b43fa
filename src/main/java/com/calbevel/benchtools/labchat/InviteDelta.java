/*
 * Gson model of invitation messages exchanged between chat channels, plus two builders that
 * serialize one to JSON. buildInvite fills every field, with type "invite" and v set to 1.
 * buildAcceptInvate sets only the given type, to and from.
 */
package com.calbevel.benchtools.labchat;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class InviteDelta {
    @SerializedName("type")
    public String type;

    @SerializedName("from")
    public String from;

    @SerializedName("to")
    public String to;

    @SerializedName("from_name")
    public String from_name;

    @SerializedName("from_affiliation")
    public String from_affiliation;

    @SerializedName("from_img")
    public String from_img;

    @SerializedName("v")
    public int v;

    public static String buildInvite(String to_channel, String from_channel, String name, String affiliation, String profileImg){
        InviteDelta invitedObject = new InviteDelta();
        invitedObject.type = "invite";
        invitedObject.to = to_channel;
        invitedObject.from=from_channel;
        invitedObject.from_name=name;
        invitedObject.from_affiliation=affiliation;
        invitedObject.from_img=profileImg;
        invitedObject.v=1;
        Gson gson = new Gson();
        String invite_json = gson.toJson(invitedObject);
        return invite_json;
    }

    /**
     * String fields left unset stay null, which Gson leaves out of the JSON by default. The int v
     * is always written, as 0 here.
     */
    public static String buildAcceptInvate(String type, String to_channel, String from_channel){
        InviteDelta invitedObject = new InviteDelta();
        invitedObject.type = type;
        invitedObject.to  = to_channel;
        invitedObject.from =from_channel;
        Gson gson = new Gson();
        String invite_json = gson.toJson(invitedObject);
        return invite_json;
    }
}
