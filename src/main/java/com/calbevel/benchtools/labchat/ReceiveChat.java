/*
 * Holds one static PubNub client, shared by every caller, for chat publishing and presence, plus a
 * call that answers a chat invite. sendStateInvite first reports the answer through the API
 * client. Only on an HTTP 200 reply does it publish an accept message to the common subscribe
 * channel. The static methods publish, unsubscribe, reconnect or query presence on that shared
 * client, and only log the results.
 */
package com.calbevel.benchtools.labchat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.api.ResponseRequest;
import com.calbevel.benchtools.pubchase.Options;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReceiveChat {

    Context mContext;

    Activity activity;

    SharedPreferences mPreferences;

    /**
     * Built once when the class loads and passed through ClientFactory.pubnub. The final flag is
     * true only when ClientFactory.SERVER is null.
     */
    static Pubnub pubnub = ClientFactory.pubnub(new Pubnub("YOUR_PUBLISH_KEY",
            "YOUR_SUBSCRIBE_KEY",
            "YOUR_SECRET_KEY",
            "",
            ClientFactory.SERVER == null));

    /**
     * mContext must be set before this call, because it supplies the user id for the request.
     * type_accept goes to the server, while type only labels the published message.
     */
    public void sendStateInvite(final String type, final String from_channel, final String to_channel, final int type_accept) {
        Client client = ClientFactory.makeClient();

        Callback<ResponseRequest> cb = new Callback<ResponseRequest>() {
            @Override
            public void success(ResponseRequest ResponseObject, Response response) {
                if (response.getStatus() == 200) {
                    try {
                        JSONObject invite_json = new JSONObject(InviteDelta.buildAcceptInvate(type, from_channel, to_channel));
                        // Published on the shared labchat_subscribe channel, not on a single
                        // person's channel.
                        sendMessage(invite_json, "labchat_subscribe");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("PUBNUB", "respondtochatinvite failed: " + error.toString());
            }
        };
        client.respondtochatinvite(Options.userID(mContext), from_channel, type_accept, cb);
    }

    /**
     * Results are only logged, so callers get no signal whether publishing succeeded.
     */
    public static void sendMessage(JSONObject message, String channel) {
        com.pubnub.api.Callback callback = new com.pubnub.api.Callback() {
            @Override
            public void successCallback(String channel, Object response) {
                Log.d("PUBNUB", response.toString());
            }

            @Override
            public void errorCallback(String channel, PubnubError error) {
                Log.d("PUBNUB", error.toString());
            }
        };
        pubnub.publish(channel, message, callback);
    }

    public static void unReceivedChannel() {
        pubnub.unsubscribe("labchat_subscribe");
    }

    public static void unReceivedAllChannels() {
        pubnub.unsubscribeAll();
    }

    /**
     * Drops and re-establishes the connection while keeping the current subscriptions.
     */
    public static void disconnectChannel() {
        pubnub.disconnectAndResubscribe();
    }

    /**
     * Asks who is present on labchat_subscribe and prints the reply to standard output.
     */
    public static void hereNow() {
        com.pubnub.api.Callback callback = new com.pubnub.api.Callback() {
            @Override
            public void successCallback(String channel, Object response) {
                System.out.println(response.toString());
            }

            @Override
            public void errorCallback(String channel, PubnubError error) {
                System.out.println(error.toString());
            }
        };
        pubnub.hereNow("labchat_subscribe", callback);
    }
}
