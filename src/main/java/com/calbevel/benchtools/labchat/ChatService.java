/*
 * Android service that owns the shared PubNub client. It keeps the client subscribed to the common
 * labchat_subscribe channel, to the user's own CHAT_ID channel, and to presence on
 * labchat_subscribe. Every incoming payload is routed by substring to the invite, text, image,
 * video and presence processors. Subscribing runs in a PushListener AsyncTask started from
 * onStart, after onCreate has set the client UUID to CHAT_ID. The service listens on MainBus for
 * StopPresence and ShutDown, and either event makes it stop itself.
 */
package com.calbevel.benchtools.labchat;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.pubnub.api.PubnubException;
import com.squareup.otto.Subscribe;
import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.labchat.events.ShutDown;
import com.calbevel.benchtools.labchat.events.StopPresence;

import java.util.List;

import org.json.JSONObject;

public class ChatService extends Service {

    /**
     * A single client for the whole process, also used by ChatPresenceProcessor; it is created
     * when the class loads, before any service instance exists.
     */
    static Pubnub pubnub = ClientFactory.pubnub(new Pubnub("YOUR_PUBLISH_KEY", "YOUR_SUBSCRIBE_KEY", "YOUR_SECRET_KEY", "", false));

    SharedPreferences mPreferences;
    ReceiveChat receiveChat;
    PushListener mPushListener = new PushListener();

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration lets the @Subscribe handlers below receive StopPresence and ShutDown;
        // onDestroy unregisters.
        MainBus.bus.register(this);
        Log.d(this.getClass().getName(), "onCreate service");
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The UUID is the user's CHAT_ID, which ChatPresenceProcessor.hereNow compares with the
        // UUIDs present on a channel. With no stored ID, it is the empty string.
        pubnub.setUUID(mPreferences.getString(Config.CHAT_ID, ""));
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        super.onStart(intent, startId);
        Log.d(this.getClass().getName(), "onStart");


        // Calling onStart again while a subscription task is running does nothing. A pending task
        // is executed as it is; a finished one is replaced first.
        if (mPushListener.getStatus() != AsyncTask.Status.RUNNING) {
            // an AsyncTask can only be executed once
            if (mPushListener.getStatus() == AsyncTask.Status.FINISHED) {
                mPushListener = new PushListener();
            }
            mPushListener.execute();
            Log.d("PUBNUB", "zapyskaem");
        }
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
        super.onDestroy();
        MainBus.bus.unregister(this);
        // Drops every subscription on the static client, which outlives this service instance.
        pubnub.unsubscribeAll();
        Log.d(this.getClass().getName(), "Destroy service");
    }

    /**
     * Runs the subscribe and presence calls off the main thread; it always returns TRUE, and
     * failures are only logged.
     */
    class PushListener extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
            // The shared channel and the user's own channel deliver to analysisMessage through one
            // callback; an empty CHAT_ID gives an empty channel name.
            pubnub.subscribe(new String[]{"labchat_subscribe", mPreferences.getString(Config.CHAT_ID, "")}, new Callback() {

                        @Override
                        public void connectCallback(String channel, Object message) {
                            Log.d("PUBNUB", "SUBSCRIBE : CONNECT on channel:" + channel
                                    + " : " + message.getClass() + " : "
                                    + message.toString());
                        }

                        @Override
                        public void disconnectCallback(String channel, Object message) {
                            Log.d("PUBNUB", "SUBSCRIBE : DISCONNECT on channel:" + channel
                                    + " : " + message.getClass() + " : "
                                    + message.toString());
                        }

                        @Override
                        public void reconnectCallback(String channel, Object message) {
                            Log.d("PUBNUB", "SUBSCRIBE : RECONNECT on channel:" + channel
                                    + " : " + message.getClass() + " : "
                                    + message.toString());
                        }

                        @Override
                        public void successCallback(String channel, Object message) {
                            Log.d("PUBNUB", "SUBSCRIBE : " + channel + " : "
                                    + message.getClass() + " : "
                                    + message.toString());
                            analysisMessage(message, channel);

                        }

                        @Override
                        public void errorCallback(String channel, PubnubError error) {
                            Log.d("PUBNUB", "SUBSCRIBE : ERROR on channel " + channel
                                    + " : " + error.toString());
                        }
                    }
            );
            }catch (PubnubException e) {
                Log.d("PUBNUB", e.toString());
            }
            try {

                Callback subscribe_callback = new Callback() {
                    @Override
                    public void connectCallback(String channel, Object message) {
                        Log.d("PUBNUB", "CONNECT on channel:" + channel
                                + " : " + message.getClass() + " : "
                                + message.toString());
                    }

                    @Override
                    public void disconnectCallback(String channel, Object message) {
                        Log.d("PUBNUB", "DISCONNECT on channel:" + channel
                                + " : " + message.getClass() + " : "
                                + message.toString());
                    }

                    public void reconnectCallback(String channel, Object message) {
                        Log.d("PUBNUB", "RECONNECT on channel:" + channel
                                + " : " + message.getClass() + " : "
                                + message.toString());
                    }

                    @Override
                    public void successCallback(String channel, Object message) {
                        Log.d("PUBNUB", channel + " : "
                                + message.getClass() + " : " + message.toString());
                        analysisMessage(message, channel);

                    }

                    @Override
                    public void errorCallback(String channel, PubnubError error) {
                        Log.d("PUBNUB", "ERROR on channel " + channel
                                + " : " + error.toString());
                    }
                };
                try {
                    // Presence events for labchat_subscribe also go to analysisMessage. PubNub
                    // presence payloads carry an "action" field, which routes them to
                    // ChatPresenceProcessor.
                    pubnub.presence("labchat_subscribe", subscribe_callback);
                } catch (PubnubException e) {
                    Log.d("PUBNUB", e.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Boolean.TRUE;
        }

    }

        /**
         * Routes a payload by substring match on its whole text. The checks are separate ifs, so
         * one payload can reach several processors. For example, a text message whose body
         * contains "accept" goes to both ChatInvitesProcessor and ChatMessagesProcessor.
         */
        public void analysisMessage(Object message, String channel) {
            if (message.toString().contains("invite") || message.toString().contains("accept")
                    || message.toString().contains("decline") || message.toString().contains("block")) {
                ChatInvitesProcessor.processingMessage(message, mPreferences, getBaseContext());
            }
            if (message.toString().contains("textmsg") || message.toString().contains("delivconf") || message.toString().contains("readconf") || message.toString().contains("typing")|| message.toString().contains("aborted")) {
                MessageDelta delta = new Gson().fromJson(message.toString(), MessageDelta.class);
                History history = new History();
                ChatMessagesProcessor.processingMessage(delta, mPreferences, getBaseContext(), history);

            }

            if (message.toString().contains("imgurlmsg")) {
                MessageImageDelta delta = new Gson().fromJson(message.toString(), MessageImageDelta.class);
                History history = new History();
                ChatImageMessagesProcessor.processingMessage(delta, mPreferences, getBaseContext(), history);
            }

            if (message.toString().contains("videourlmsg")) {
                MessageVideoDelta delta = new Gson().fromJson(message.toString(), MessageVideoDelta.class);
                History history = new History();
                ChatVideoMessagesProcessor.processingMessage(delta, mPreferences, getBaseContext(), history);
            }
            if (message.toString().contains("action")) {
                ChatPresenceProcessor.processingMessage(message, getBaseContext());
            }
        }

    /**
     * Publishes through the shared client. The result is only logged, so callers learn nothing
     * about success or failure.
     */
    public static void sendMessage(JSONObject message, String channel) {
        Callback callback = new Callback() {
            public void successCallback(String channel, Object response) {
                Log.d("PUBNUB", response.toString());
            }
            public void errorCallback(String channel, PubnubError error) {
                Log.d("PUBNUB", error.toString());
            }
        };
            pubnub.publish(channel, message, callback);
    }
    public void unReceivedChannel(final String chat_id) {
        // Unsubscribes a single channel and leaves the other subscriptions in place.
        pubnub.unsubscribe(chat_id);
    }

    /**
     * Leaves presence and both subscribed channels before stopping; onDestroy then also calls
     * unsubscribeAll.
     */
    @Subscribe
    public void onStopPresence(StopPresence event) {
        pubnub.unsubscribePresence("labchat_subscribe");

        pubnub.unsubscribe("labchat_subscribe");
        pubnub.unsubscribe(mPreferences.getString(Config.CHAT_ID, ""));
        stopSelf();


    }

    /**
     * Stops without unsubscribing here; onDestroy's unsubscribeAll clears the subscriptions.
     */
    @Subscribe
    public void onShutDown(ShutDown event){

        stopSelf();


    }

    /**
     * Kills every running process whose name equals the app package, which ends this service
     * together with every other component running in that process.
     */
    private void killService(){
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> services = manager.getRunningAppProcesses();

        // сравниваем имена запущенных процессов с именем пакета приложения
        for (ActivityManager.RunningAppProcessInfo service : services) {
            if (service.processName.equals("com.calbevel.benchtools")) {
                int pid = service.pid; // PID процесса для остановки
                android.os.Process.killProcess(pid);
                Log.d("PUBNUB", "попали сюда");

            }
        }
    }



}
