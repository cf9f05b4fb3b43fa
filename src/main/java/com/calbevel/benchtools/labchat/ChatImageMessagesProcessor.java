/*
 * Stores incoming image messages addressed to this device's chat id under the sender's
 * PeopleRecord, then confirms delivery. processingMessage filters by type and recipient, finds the
 * sender by chatID and skips ids already stored. It then calls receiveMessage, which saves the
 * record, creates a notification and posts reload events on the main thread. The History object
 * decides whether a message is treated as replayed history or live, and that choice sets its
 * status, timestamp and whether a notification-state event is posted.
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
import com.calbevel.benchtools.labchat.events.MessageReloadAdapter;
import com.calbevel.benchtools.labchat.events.ShowNotificationState;

import java.sql.SQLException;

/**
 * MessageImageDelta processor. Processing for image message events.
 */
public class ChatImageMessagesProcessor {

    // processing only incoming message
    public static void processingMessage(MessageImageDelta delta, SharedPreferences mPreferences, Context mContext,History history) {

        // Deltas of any other type are ignored here.
        if (delta.type.equals("imgurlmsg")) {
            Log.d("PUBNUB", "imgurlmsg");
            // Only deltas whose recipient equals the chat id stored in preferences are handled.
            if (delta.to.equals(mPreferences.getString(Config.CHAT_ID, ""))) {
                try {
                    Dao<PeopleRecord, Integer> dao = DBHelper.instance(mContext).getDao(PeopleRecord.class);
                    QueryBuilder<PeopleRecord, Integer> peopleBuilder = dao.queryBuilder();
                    peopleBuilder.where().eq("chatID", delta.from);
                    // The first person whose chatID matches the sender; with no match nothing is
                    // stored, but the delivery confirmation below is still sent.
                    PeopleRecord peopleRecord = peopleBuilder.queryForFirst();

                    if (peopleRecord != null) {
                        // The duplicate check scans every stored message of the sender for the
                        // same messageID; an empty list skips the scan.
                        if (peopleRecord.messages.size() != 0) {
                            boolean isNewMessage = true;
                            for (MessageRecord messageRecord : peopleRecord.messages) {
                                if (messageRecord.messageID.equals(delta.id)) {
                                    isNewMessage = false;
                                    break;
                                }
                            }
                            if (isNewMessage) {
                                receiveMessage(delta, peopleRecord, mContext,history);
                            }
                        } else {
                            receiveMessage(delta, peopleRecord, mContext,history);
                        }
                    }
                } catch (SQLException e) {
                    // Returning here also skips the delivery confirmation.
                    Log.e("PUBNUB", "imageurlmsg not stored", e);
                    return;
                }
                // Runs even when the message was a duplicate. It is skipped only
                // when history already marks the message delivered.
                if (!history.getDeliveryMessage()) {
                    ChatMessagesProcessor.sendStatusMessage("delivconf", delta.from, delta.to, delta.id, TimeUtils.currentUnixTimeStamp());
                }
            }
        }
    }

    /**
     * Builds and saves the MessageRecord, creates a "message" notification for the sender, then
     * posts UI reload events. Status for replayed history is 3 if read, 2 if delivered, else 1;
     * for example read false and delivered true gives 2. Live messages always get 2.
     */
    public static void receiveMessage(MessageImageDelta delta, PeopleRecord peopleRecord, final Context mContext, final History history){
        final MessageRecord messageRecordNew = new MessageRecord();
        messageRecordNew.people = peopleRecord;
        messageRecordNew.textMessage = delta.text;
        messageRecordNew.address = 2;
        messageRecordNew.imgUrl = delta.imgurl;
        messageRecordNew.thumbUrl = delta.thumburl;

        if(history.getStateHistory()) {
            if (history.getReadMessage()) {
                messageRecordNew.status = 3;
            } else if (history.getDeliveryMessage()) {
                messageRecordNew.status = 2;
            } else {
                messageRecordNew.status = 1;
            }
        }else{
            messageRecordNew.status = 2;
        }
        // Only replayed messages take their date from the delta time; live messages do not set
        // createDate here.
        if(history.getStateHistory())
            messageRecordNew.createDate = TimeUtils.dateFromUnixTimestamp(delta.time);
        messageRecordNew.messageID = delta.id;
        MessageDbHelper.saveMessage(messageRecordNew, mContext);
        Notification notification = new Notification();
        notification.type = "message";
        notification.people = peopleRecord;
        NotificationHelper.createNotification(mContext, notification);

        // Posting through a Handler on the main Looper makes the bus events run on the main
        // thread, whichever thread saved the message.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MainBus.bus.post(new MessageReloadAdapter(true, messageRecordNew));
                MainBus.bus.post(new ChatReloadAdapter(true));
                // The notification-state event is posted only for live messages, not for history
                // being replayed.
                if(!history.getStateHistory()){
                    MainBus.bus.post(new ShowNotificationState(messageRecordNew));
                }

            }
        });
    }
}
