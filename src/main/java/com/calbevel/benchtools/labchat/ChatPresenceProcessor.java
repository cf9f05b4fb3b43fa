/*
 * Keeps each stored person's online flag in step with PubNub presence and replays recent chat
 * history into the local database. Presence events reach processingMessage from ChatService.
 * hereNow asks PubNub about every stored person, and getHistory fetches up to 100 entries from the
 * user's own channel and from one peer channel. All three read and write PeopleRecord rows through
 * the DBHelper DAO. Each change is announced by posting an event to MainBus from the main thread.
 * The PubNub client is the static one held by ChatService, and the presence check in hereNow
 * relies on the UUID that ChatService sets.
 */
package com.calbevel.benchtools.labchat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pubnub.api.Callback;
import com.pubnub.api.PubnubError;
import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.TimeUtils;
import com.calbevel.benchtools.labchat.events.ChatReloadAdapter;
import com.calbevel.benchtools.labchat.events.MessageReloadAdapter;
import com.calbevel.benchtools.labchat.events.MessageStatusReload;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ChatPresenceProcessor {

    /**
     * Raw message array from the most recent peer-channel history response; each getHistory
     * callback overwrites it.
     */
    public static JsonArray channelJSONArray;
    /**
     * Raw message array from the most recent own-channel history response; each getHistory
     * callback overwrites it.
     */
    public static JsonArray myJSONArray;

    /**
     * Applies one presence event to the stored person whose chatID matches the event's chatID. The
     * event kind is chosen by substring search on the raw message text. The three checks are
     * separate ifs, so text containing both "join" and "leave" runs both branches and ends
     * offline, because leave runs second. A person missing from the table is ignored and SQL
     * errors are only printed. The reload event is posted in every case, even when no branch
     * matched.
     */
    public static void processingMessage(final Object message, final Context mContext) {

        // Any occurrence of "join" in the serialized message counts, not only one in the action
        // field.
        if (message.toString().contains("join")) {
            final Gson gson = new Gson();
            PresenceDelta delta = gson.fromJson(message.toString(), PresenceDelta.class);

            try {
                Dao<PeopleRecord, Integer> dao = DBHelper.instance(mContext).getDao(PeopleRecord.class);
                QueryBuilder<PeopleRecord, Integer> peopleBuilder = dao.queryBuilder();
                peopleBuilder.where().eq("chatID", delta.chatID);
                // queryForFirst returns null when no row matches; if several rows share the
                // chatID, only the first is updated.
                PeopleRecord peopleRecord = peopleBuilder.queryForFirst();

                if (peopleRecord != null) {
                    peopleRecord.isOnline = true;
                    dao.update(peopleRecord);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (message.toString().contains("leave")) {
            final Gson gson = new Gson();
            PresenceDelta delta = gson.fromJson(message.toString(), PresenceDelta.class);
            try {
                Dao<PeopleRecord, Integer> dao = DBHelper.instance(mContext).getDao(PeopleRecord.class);
                QueryBuilder<PeopleRecord, Integer> peopleBuilder = dao.queryBuilder();
                peopleBuilder.where().eq("chatID", delta.chatID);
                PeopleRecord peopleRecord = peopleBuilder.queryForFirst();

                if (peopleRecord != null) {

                    peopleRecord.isOnline = false;
                    dao.update(peopleRecord);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // A timeout is treated like a leave: the person is marked offline.
        if (message.toString().contains("timeout")) {
            final Gson gson = new Gson();
            PresenceDelta delta = gson.fromJson(message.toString(), PresenceDelta.class);
            try {
                Dao<PeopleRecord, Integer> dao = DBHelper.instance(mContext).getDao(PeopleRecord.class);
                QueryBuilder<PeopleRecord, Integer> peopleBuilder = dao.queryBuilder();
                peopleBuilder.where().eq("chatID", delta.chatID);
                PeopleRecord peopleRecord = peopleBuilder.queryForFirst();

                if (peopleRecord != null) {
                    peopleRecord.isOnline = false;
                    dao.update(peopleRecord);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
        // The handler targets the main looper, so the bus event is delivered on the UI thread
        // whichever PubNub thread delivered the message.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                MainBus.bus.post(new ChatReloadAdapter(true));
            }
        });
    }

    /**
     * Refreshes every stored person's online flag by sending one here-now request per row for that
     * person's chatID channel. Each response updates one row and posts its own reload. The reload
     * at the end of this method is posted once the loop has issued the requests and is not tied to
     * their responses.
     */
    public static void hereNow(final Context mContext) {
        List<PeopleRecord> peopleList = new ArrayList<PeopleRecord>();
        CloseableIterator<PeopleRecord> iterator = null;

        try {
            Dao<PeopleRecord, Integer> dao = DBHelper.instance(mContext).getDao(PeopleRecord.class);
            iterator = dao.iterator();
            peopleList.clear();

            while (iterator.hasNext()) {
                iterator.moveToNext();
                final PeopleRecord p = iterator.current();

                // A fresh callback is built per person, but it finds the row by the channel
                // argument it receives, not by the captured p.
                Callback callback = new Callback() {

                    public void successCallback(String channel, Object response) {
                        Log.d("PUBNUB", response.toString() + channel);
                        Gson gson = new Gson();
                        HereNowDelta delta = gson.fromJson(response.toString(), HereNowDelta.class);

                        QueryBuilder<PeopleRecord, Integer> peopleBuilder = dao.queryBuilder();
                        boolean online = false;
                        // A person counts as online only if their own chatID is among the UUIDs
                        // present on their channel. ChatService sets the client UUID to the user's
                        // CHAT_ID, so this matches a device subscribed to its own chat channel.
                        // Example: channel "abc" with uuids ["xyz","abc"] gives true; with ["xyz"]
                        // it gives false.
                        for (int i = 0; i < delta.uuids.length; i++) {
                            if (channel.equals(delta.uuids[i])) {
                                online = true;
                                break;
                            }
                        }
                        Log.d("PUBNUB", "Channel " + channel + " " + online);

                        try {
                            // The builder was created in this callback, so where() conditions do
                            // not pile up across responses.
                            peopleBuilder.where().eq("chatID", channel);
                            PeopleRecord peopleRecord = peopleBuilder.queryForFirst();
                            if (peopleRecord != null) {
                                peopleRecord.isOnline = online;
                                dao.update(peopleRecord);
                            }
                            Handler mHandler = new Handler(Looper.getMainLooper());
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    MainBus.bus.post(new ChatReloadAdapter(true));
                                }
                            });
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }

                    public void errorCallback(String channel, PubnubError error) {
                        Log.d("PUBNUB", error.toString());
                    }
                };
                ChatService.pubnub.hereNow(p.chatID, callback);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // closeQuietly in finally releases the database cursor even when iteration throws. The
            // callbacks use only dao, not the iterator, so closing it here does not affect them.
            if (iterator != null) {
                iterator.closeQuietly();
            }
        }
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                MainBus.bus.post(new ChatReloadAdapter(true));
            }
        });
    }

    /**
     * Requests up to 100 recent entries from two channels. Entries from the user's own CHAT_ID
     * channel are replayed through the same processors that live traffic uses. From the given peer
     * channel, only entries the user sent are copied into the local store. The two requests are
     * independent, and either callback may run first.
     */
    public static void getHistory(final SharedPreferences mPreferences, final Context mContext, final String channel) {
        final Gson gson = new Gson();

        Callback callback = new Callback() {
            public void successCallback(String channel, Object response) {

                JsonParser parser = new JsonParser();
                // The first element of the history response is taken as the array of messages; a
                // response of another shape makes getAsJsonArray throw inside the callback.
                JsonArray myJSONArray = parser.parse(response.toString()).getAsJsonArray().get(0).getAsJsonArray();
                ChatPresenceProcessor.myJSONArray = myJSONArray;

                // Each entry is routed by substring and the checks are not exclusive, so an entry
                // containing two type markers is handed to two processors.
                for (int i = 0; i < myJSONArray.size(); i++) {
                    if (myJSONArray.get(i).toString().contains("textmsg")) {
                        MessageDelta delta = gson.fromJson(myJSONArray.get(i).toString(), MessageDelta.class);
                        // Every replayed entry gets History(true, false, true), while
                        // ChatService.analysisMessage passes a no-arg History for live messages;
                        // these flags are the only input that differs between the two paths.
                        History history = new History(true, false, true);
                        ChatMessagesProcessor.processingMessage(delta, mPreferences, mContext, history);
                    }
                    if (myJSONArray.get(i).toString().contains("imgurlmsg")) {
                        MessageImageDelta delta = gson.fromJson(myJSONArray.get(i).toString(), MessageImageDelta.class);
                        History history = new History(true, false, true);
                        ChatImageMessagesProcessor.processingMessage(delta, mPreferences, mContext, history);
                    }
                    if (myJSONArray.get(i).toString().contains("videourlmsg")) {
                        MessageVideoDelta delta = gson.fromJson(myJSONArray.get(i).toString(), MessageVideoDelta.class);
                        History history = new History(true, false, true);
                        ChatVideoMessagesProcessor.processingMessage(delta, mPreferences, mContext, history);
                    }
                }

            }

            public void errorCallback(String channel, PubnubError error) {
                Log.d("PUBNUB", error.toString());
            }
        };

        // Own-channel request, keyed by the stored CHAT_ID; an empty string is used if none is
        // stored.
        ChatService.pubnub.history(mPreferences.getString(Config.CHAT_ID, ""), 100, callback);



        Callback callback1 = new Callback() {
            public void successCallback(String channel, Object response) {
                Log.d("PUBNUB THEY", response.toString());

                JsonParser parser = new JsonParser();
                JsonArray channelJSONArray = parser.parse(response.toString()).getAsJsonArray().get(0).getAsJsonArray();
                ChatPresenceProcessor.channelJSONArray = channelJSONArray;

                for (int i = 0; i < channelJSONArray.size(); i++) {
                    if (channelJSONArray.get(i).toString().contains("textmsg")) {
                        MessageDelta delta = gson.fromJson(channelJSONArray.get(i).toString(), MessageDelta.class);
                        // Only entries the user sent are kept: from must equal the stored CHAT_ID,
                        // and the recipient row is looked up by the to field. Entries the peer
                        // sent are skipped here.
                        if (delta.from.equals(mPreferences.getString(Config.CHAT_ID, ""))) {
                            try {
                                Dao<PeopleRecord, Integer> dao = DBHelper.instance(mContext).getDao(PeopleRecord.class);
                                QueryBuilder<PeopleRecord, Integer> peopleBuilder = dao.queryBuilder();
                                peopleBuilder.where().eq("chatID", delta.to);

                                PeopleRecord peopleRecord = peopleBuilder.queryForFirst();

                                if (peopleRecord != null) {
                                    boolean isNewMessage = true;
                                    // The duplicate check is a linear scan of the person's stored
                                    // messages by messageID, so running getHistory again does not
                                    // insert the same message twice. Its cost grows with the
                                    // number of messages stored for that person.
                                    for (MessageRecord messageRecord : peopleRecord.messages) {
                                        if (messageRecord.messageID.equals(delta.id)) {
                                            Log.d("Presence", delta.id);
                                            isNewMessage = false;
                                            break;
                                        }

                                    }
                                    if (isNewMessage) {
                                        final MessageRecord message = new MessageRecord();
                                        message.people = peopleRecord;
                                        message.textMessage = delta.text;
                                        // address is fixed at 1 and status at 3 for every copied
                                        // message, the same as in the image and video branches
                                        // below.
                                        message.address = 1;
                                        // Text entries null all three media fields explicitly. The
                                        // image and video branches set only their own URL and
                                        // thumbnail, and leave the other URL at whatever
                                        // MessageRecord starts with.
                                        message.imgUrl = null;
                                        message.videoUrl = null;
                                        message.thumbUrl = null;
                                        // delta.time is a Unix timestamp and is converted to a
                                        // date by TimeUtils.
                                        message.createDate = TimeUtils.dateFromUnixTimestamp(delta.time);

                                        message.status = 3;
                                        message.messageID = delta.id;
                                        MessageDbHelper.saveMessage(message, mContext);

                                        // message is final so the posted runnable can hand the
                                        // saved record to subscribers in MessageReloadAdapter.
                                        Handler mHandler = new Handler(Looper.getMainLooper());
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                MainBus.bus.post(new MessageReloadAdapter(true, message));
                                            }
                                        });
                                    }
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (channelJSONArray.get(i).toString().contains("imgurlmsg")) {
                        MessageImageDelta delta = gson.fromJson(channelJSONArray.get(i).toString(), MessageImageDelta.class);
                        if (delta.from.equals(mPreferences.getString(Config.CHAT_ID, ""))) {
                            try {
                                Dao<PeopleRecord, Integer> dao = DBHelper.instance(mContext).getDao(PeopleRecord.class);
                                QueryBuilder<PeopleRecord, Integer> peopleBuilder = dao.queryBuilder();
                                peopleBuilder.where().eq("chatID", delta.to);

                                PeopleRecord peopleRecord = peopleBuilder.queryForFirst();

                                if (peopleRecord != null) {
                                    boolean isNewMessage = true;
                                    for (MessageRecord messageRecord : peopleRecord.messages) {
                                        if (messageRecord.messageID.equals(delta.id)) {
                                            Log.d("Presence", delta.id);
                                            isNewMessage = false;
                                            break;
                                        }

                                    }
                                    if (isNewMessage) {
                                        final MessageRecord message = new MessageRecord();
                                        message.people = peopleRecord;
                                        message.textMessage = delta.text;
                                        message.address = 1;
                                        // Image URL and thumbnail come from the delta; videoUrl is
                                        // not assigned here.
                                        message.imgUrl = delta.imgurl;
                                        message.thumbUrl = delta.thumburl;
                                        message.createDate = TimeUtils.dateFromUnixTimestamp(delta.time);

                                        message.status = 3;
                                        message.messageID = delta.id;
                                        MessageDbHelper.saveMessage(message, mContext);

                                        Handler mHandler = new Handler(Looper.getMainLooper());
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                MainBus.bus.post(new MessageReloadAdapter(true, message));
                                            }
                                        });
                                    }
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (channelJSONArray.get(i).toString().contains("videourlmsg")) {
                        MessageVideoDelta delta = gson.fromJson(channelJSONArray.get(i).toString(), MessageVideoDelta.class);
                        if (delta.from.equals(mPreferences.getString(Config.CHAT_ID, ""))) {
                            try {
                                Dao<PeopleRecord, Integer> dao = DBHelper.instance(mContext).getDao(PeopleRecord.class);
                                QueryBuilder<PeopleRecord, Integer> peopleBuilder = dao.queryBuilder();
                                peopleBuilder.where().eq("chatID", delta.to);

                                PeopleRecord peopleRecord = peopleBuilder.queryForFirst();

                                if (peopleRecord != null) {
                                    boolean isNewMessage = true;
                                    for (MessageRecord messageRecord : peopleRecord.messages) {
                                        if (messageRecord.messageID.equals(delta.id)) {
                                            Log.d("Presence", delta.id);
                                            isNewMessage = false;
                                            break;
                                        }

                                    }
                                    if (isNewMessage) {
                                        final MessageRecord message = new MessageRecord();
                                        message.people = peopleRecord;
                                        message.textMessage = delta.text;
                                        message.address = 1;
                                        // Video URL and thumbnail come from the delta; imgUrl is
                                        // not assigned here.
                                        message.videoUrl = delta.videourl;
                                        message.thumbUrl = delta.thumburl;
                                        message.createDate = TimeUtils.dateFromUnixTimestamp(delta.time);

                                        message.status = 3;
                                        message.messageID = delta.id;

                                        MessageDbHelper.saveMessage(message, mContext);

                                        Handler mHandler = new Handler(Looper.getMainLooper());
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                MainBus.bus.post(new MessageReloadAdapter(true, message));
                                            }
                                        });
                                    }
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }

            public void errorCallback(String channel, PubnubError error) {
                Log.d("PUBNUB", error.toString());
            }
        };
        ChatService.pubnub.history(channel, 100, callback1);

        // MessageStatusReload is posted on the main thread right after both requests are issued
        // and is not tied to either callback finishing.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                MainBus.bus.post(new MessageStatusReload(true));
            }
        });
    }
}
