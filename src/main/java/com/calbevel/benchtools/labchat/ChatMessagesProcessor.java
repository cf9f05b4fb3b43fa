/*
 * Applies incoming chat deltas to the local ORMLite database and the UI. processingMessage checks
 * delta.type against each kind in turn, and every branch acts only when delta.to equals the chat
 * ID stored in preferences. New text messages are saved through receiveMessage and then answered
 * with a delivconf status message. Delivery and read confirmations raise the status of the
 * matching stored messages, and typing and aborted deltas add or remove the sender in
 * LabChatMessageFragment.chatList. Bus events are posted through a Handler on the main looper, so
 * MainBus.bus.post runs on the main thread whichever thread called in.
 */
package com.calbevel.benchtools.labchat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.TimeUtils;
import com.calbevel.benchtools.labchat.events.ChatReloadAdapter;
import com.calbevel.benchtools.labchat.events.ChatTypingChanged;
import com.calbevel.benchtools.labchat.events.MessageReloadAdapter;
import com.calbevel.benchtools.labchat.events.MessageStatusReload;
import com.calbevel.benchtools.labchat.events.ShowNotificationState;

import java.sql.SQLException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessagesProcessor {


    /**
     * The type checks are separate ifs, not else-ifs, so a type string holding several keywords,
     * such as one containing both delivconf and readconf, runs every matching branch in order. The
     * history flags decide the stored status and whether a confirmation is sent back.
     */
    public static void processingMessage(final MessageDelta delta, final SharedPreferences mPreferences, final Context mContext, History history) {

        Log.d("HISTORY", "ishistory " + history.getStateHistory() + "isRead " + history.getReadMessage() + "isDel " + history.getDeliveryMessage());

        // Only textmsg needs an exact match; the later kinds are found with contains.
        if (delta.type.equals("textmsg")) {

            Log.d("PUBNUB", "textmsg");

            // An unset CHAT_ID reads as the empty string, so deltas are handled only when delta.to
            // matches it exactly.
            if (delta.to.equals(mPreferences.getString(Config.CHAT_ID, ""))) {

                try {

                    final Dao<PeopleRecord, Integer> dao = DBHelper.instance(mContext).getDao(PeopleRecord.class);
                    QueryBuilder<PeopleRecord, Integer> peopleBuilder = dao.queryBuilder();
                    peopleBuilder.where().eq("chatID", delta.from);

                    // queryForFirst returns null when no contact has the sender's chatID, and then
                    // nothing is stored. The delivconf below is still sent, because it sits
                    // outside this check.
                    PeopleRecord peopleRecord = peopleBuilder.queryForFirst();
                    if (peopleRecord != null) {

                        if (peopleRecord.messages.size() != 0) {

                            boolean isNewMesage = true;

                            // Deduplication is a linear scan of the contact's stored messages by
                            // messageID. A repeated delivery of the same id is not stored again,
                            // but it is still acknowledged after the try block.
                            for (MessageRecord messageRecord : peopleRecord.messages) {

                                if (messageRecord.messageID.equals(delta.id)) {
                                    isNewMesage = false;
                                    break;
                                }
                            }
                            if (isNewMesage) {
                                receiveMessage(delta, peopleRecord, mContext, history);
                            }
                        } else {
                            receiveMessage(delta, peopleRecord, mContext, history);
                        }
                    }
                } catch (SQLException e) {
                    Log.e("PUBNUB", "textmsg db error", e);
                    // Returning here skips the acknowledgment and every later branch for this
                    // delta.
                    return;
                }

                // A history entry already flagged as delivered gets no confirmation, so replays
                // don't send a second delivconf.
                if (history.getDeliveryMessage() == false) {
                    // The arguments are swapped relative to the delta, so the confirmation goes
                    // back to the sender's channel with this client as the source.
                    sendStatusMessage("delivconf", delta.from, delta.to, delta.id, TimeUtils.currentUnixTimeStamp());
                }
            }
        }

        if (delta.type.contains("delivconf")) {

            Log.d("PUBNUB", "delivconf");

            if (delta.to.equals(mPreferences.getString(Config.CHAT_ID, ""))) {

                try {

                    final Dao<PeopleRecord, Integer> dao = DBHelper.instance(mContext).getDao(PeopleRecord.class);
                    final Dao<MessageRecord, Integer> mDao = DBHelper.instance(mContext).getDao(MessageRecord.class);
                    QueryBuilder<PeopleRecord, Integer> peopleBuilder = dao.queryBuilder();
                    peopleBuilder.where().eq("chatID", delta.from);
                    PeopleRecord people = peopleBuilder.queryForFirst();

                    if (people != null) {

                        for (MessageRecord messageRecord : people.messages) {

                            // A message already at status 3 is not dropped back to 2. A delivconf
                            // that arrives after its readconf therefore leaves the message read.
                            if (messageRecord.messageID.equals(delta.id) && messageRecord.status != 3) {

                                messageRecord.status = 2;
                                messageRecord.createDate  = new Date();
                                Log.d("PUBNUB", messageRecord.textMessage + messageRecord._id);
                                mDao.update(messageRecord);

                            }
                        }
                    }
                    // The reload event is posted even when no contact or message matched.
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MainBus.bus.post(new MessageStatusReload(true));
                        }
                    });

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        if (delta.type.contains("readconf")) {

            Log.d("PUBNUB", "readconf");

            if (delta.to.equals(mPreferences.getString(Config.CHAT_ID, ""))) {

                try {

                    final Dao<PeopleRecord, Integer> dao = DBHelper.instance(mContext).getDao(PeopleRecord.class);
                    final Dao<MessageRecord, Integer> mDao = DBHelper.instance(mContext).getDao(MessageRecord.class);
                    QueryBuilder<PeopleRecord, Integer> peopleBuilder = dao.queryBuilder();
                    peopleBuilder.where().eq("chatID", delta.from);
                    PeopleRecord people = peopleBuilder.queryForFirst();

                    if (people != null) {

                        for (MessageRecord messageRecord : people.messages) {

                            if (messageRecord.messageID.equals(delta.id)) {

                                // Unlike delivconf, readconf sets status 3 whatever the current
                                // status. createDate is overwritten with the moment the
                                // confirmation was processed.
                                messageRecord.status = 3;
                                messageRecord.createDate = new Date();
                                Log.d("PUBNUB", messageRecord.textMessage + messageRecord._id);
                                mDao.update(messageRecord);

                            }
                        }
                    }

                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MainBus.bus.post(new MessageStatusReload(true));
                        }
                    });

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        if (delta.type.contains("typing")) {

            if (delta.to.equals(mPreferences.getString(Config.CHAT_ID, ""))) {

                // Adding the sender here pairs with the remove in the aborted branch below. The
                // ChatTypingChanged event carries the new state to bus subscribers.
                LabChatMessageFragment.chatList.add(delta.from);

                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainBus.bus.post(new ChatTypingChanged(true, delta.from));
                    }
                });
            }
        }

        if (delta.type.contains("aborted")) {

            if (delta.to.equals(mPreferences.getString(Config.CHAT_ID, ""))) {

                LabChatMessageFragment.chatList.remove(delta.from);

                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainBus.bus.post(new ChatTypingChanged(false, delta.from));
                    }
                });
            }
        }
    }

    /**
     * The status JSON is built by MessageDelta.buildStatusMessage and sent to to_channel. If
     * parsing fails, the stack trace is printed and nothing is sent, and the caller is not told.
     */
    public static void sendStatusMessage(String type, String to_channel, String from_channel,
                                         String id, long time) {

        Log.d("PUBNUB", type);
        try {
            JSONObject invite_json = new JSONObject(MessageDelta.buildStatusMessage(type, to_channel, from_channel, id, time));
            ReceiveChat.sendMessage(invite_json, to_channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and saves a MessageRecord for an incoming text, raises a notification, then refreshes
     * the message and chat lists on the main thread. Callers run this only after the duplicate
     * check in processingMessage.
     */
    public static void receiveMessage(final MessageDelta delta, final PeopleRecord peopleRecord, final Context mContext, final History history) {

        final MessageRecord messageRecordNew = new MessageRecord();
        messageRecordNew.people = peopleRecord;
        messageRecordNew.textMessage = delta.text;
        messageRecordNew.address = 2;

        messageRecordNew.imgUrl = null;
        messageRecordNew.videoUrl = null;
        messageRecordNew.thumbUrl = null;

        // For history replay, the status follows the flags with read winning: read gives 3,
        // delivered without read gives 2, and neither gives 1. A live message is stored at 2
        // because processingMessage confirms its delivery right after.
        if (history.getStateHistory()) {

            if (history.getReadMessage()) {
                messageRecordNew.status = 3;
            } else if (history.getDeliveryMessage()) {
                messageRecordNew.status = 2;
            } else {
                messageRecordNew.status = 1;
            }
        } else {
            messageRecordNew.status = 2;
        }

        // Only history entries take their timestamp from delta.time; live messages don't set
        // createDate here.
        if (history.getStateHistory()) {

            messageRecordNew.createDate =  TimeUtils.dateFromUnixTimestamp(delta.time);

        }

        messageRecordNew.messageID = delta.id;
        MessageDbHelper.saveMessage(messageRecordNew, mContext);

        // A notification is created for every saved message, history replays included.
        Notification notification = new Notification();
        notification.type = "message";
        notification.people = peopleRecord;
        NotificationHelper.createNotification(mContext, notification);

        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MainBus.bus.post(new MessageReloadAdapter(true, messageRecordNew));
                MainBus.bus.post(new ChatReloadAdapter(true));

                // The in-app ShowNotificationState event is raised only for live messages, so a
                // replayed history does not trigger one per stored entry.
                if (history.getStateHistory() == false) {
                    MainBus.bus.post(new ShowNotificationState(messageRecordNew));
                }
            }
        });
    }
}
