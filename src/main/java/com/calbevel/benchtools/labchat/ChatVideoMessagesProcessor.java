/*
 * Handles incoming "videourlmsg" chat messages. processingMessage drops messages of other types
 * and messages addressed to any chat ID other than the one stored under Config.CHAT_ID. It looks
 * the sender up in the local database and passes only message IDs not yet stored to
 * receiveMessage. receiveMessage builds a MessageRecord with the video and thumbnail URLs, derives
 * its status and date from the History flags, saves it, raises a notification and posts reload
 * events to MainBus on the main looper. Afterwards a "delivconf" status message goes back to the
 * sender unless History already marks the message delivered.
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

public class ChatVideoMessagesProcessor {

    public static void processingMessage(MessageVideoDelta d, SharedPreferences mPreferences, final Context mContext, final
    History history) {
        if (d.type.equals("videourlmsg")) {
            Log.d("PUBNUB", "videourlmsg");
            if (d.to.equals(mPreferences.getString(Config.CHAT_ID, ""))) {
                try {
                    Dao<PeopleRecord, Integer> peopleRecordDao = DBHelper.instance(mContext).getDao(PeopleRecord.class);
                    QueryBuilder<PeopleRecord, Integer> qb = peopleRecordDao.queryBuilder();
                    // The sender is the first PeopleRecord whose chatID equals d.from. If none
                    // exists, the message is not stored, but the confirmation below is still sent.
                    qb.where().eq("chatID", d.from);

                    final PeopleRecord peopleRecord = qb.queryForFirst();

                    if (peopleRecord != null) {
                        // An empty message list skips the scan. Otherwise a linear search by
                        // messageID decides whether this is a duplicate: a redelivered message
                        // whose id is already stored is neither saved nor notified again.
                        if (peopleRecord.messages.size() == 0) {
                            receiveMessage(d, peopleRecord, mContext, history);
                        } else {
                            boolean isNewMessage = true;
                            for (MessageRecord messageRecord : peopleRecord.messages) {
                                if (messageRecord.messageID.equals(d.id)) {
                                    isNewMessage = false;
                                    break;
                                }
                            }
                            if(isNewMessage){
                                receiveMessage(d, peopleRecord,mContext,history);
                            }
                        }
                    }
                } catch (SQLException e) {
                    // On a database error the method returns before the confirmation step, so the
                    // sender gets no "delivconf" for this message.
                    Log.e("PUBNUB", "videourlmsg not stored", e);
                    return;
                }

                // Sent unless the history flags already mark the message as delivered. This also
                // runs for duplicates and unknown senders.
                if (!history.getDeliveryMessage()) {
                    ChatMessagesProcessor.sendStatusMessage("delivconf", d.from, d.to, d.id, TimeUtils.currentUnixTimeStamp());
                }
            }
        }
    }

    /**
     * Reached only for messages whose id the sender's record does not yet hold. The record is
     * saved first, then the notification is created, then the bus events are queued.
     */
    public static void receiveMessage(MessageVideoDelta d,PeopleRecord peopleRecord,Context mContext, final History history) {
        final  MessageRecord messageRecordNew = new MessageRecord();
        messageRecordNew.people = peopleRecord;
        messageRecordNew.textMessage = d.text;
        messageRecordNew.address = 2;

        messageRecordNew.thumbUrl = d.thumburl;
        messageRecordNew.videoUrl = d.videourl;

        // With history replay, read takes precedence over delivered, and otherwise the status is
        // 1. Live messages (getStateHistory false) are always stored with 2. For example,
        // History(true, false, true) gives 2 and History(true, true, false) gives 3.
        if (history.getStateHistory()) {
            if (history.getReadMessage()) {
                messageRecordNew.status = 3;   //read
            } else if (history.getDeliveryMessage()) {
                messageRecordNew.status = 2; //delivered
            } else {
                messageRecordNew.status = 1;   //unread
            }
        } else {
            messageRecordNew.status = 2; //delivered
        }
        // Only history messages take createDate from the sender's Unix timestamp d.time. Live
        // messages keep whatever MessageRecord itself sets.
        if (history.getStateHistory()) {
            messageRecordNew.createDate = TimeUtils.dateFromUnixTimestamp(d.time);
        }

        messageRecordNew.messageID = d.id;
        MessageDbHelper.saveMessage(messageRecordNew, mContext);

        Notification notification = new Notification();
        notification.type  = "message";
        notification.people = peopleRecord;

        NotificationHelper.createNotification(mContext, notification);

        // Posting through a Handler on the main Looper delivers the bus events on the UI thread,
        // whatever thread calls this method.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MainBus.bus.post(new MessageReloadAdapter(true, messageRecordNew));
                MainBus.bus.post(new ChatReloadAdapter(true));

                // ShowNotificationState is posted only for live messages, never for those replayed
                // from history.
                if (!history.getStateHistory())
                    MainBus.bus.post(new ShowNotificationState(messageRecordNew));
            }
        });

    }
}
