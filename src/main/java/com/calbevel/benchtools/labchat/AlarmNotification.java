/*
 * Posts a system notification for a chat message, summarising how many notifications are pending
 * for the message's sender. showNotification reads the size of the sender's notifications list to
 * choose between showing the message text and showing a count. Tapping the notification opens
 * MainActivity with the sender's id attached. The notification is tagged with the sender's full
 * name, so a newer notification for the same name replaces the older one on screen.
 */
package com.calbevel.benchtools.labchat;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.calbevel.benchtools.MainActivity;
import com.calbevel.benchtools.R;

public class AlarmNotification {

    public static final String PEOPLE_ID = "PEOPLE_ID";

    public static void showInviteNotification(Context context, MessageRecord messageRecord) {

    }


    public static void showNotification(Context context, MessageRecord messageRecord)
    {

        // Nothing is posted when the sender has no pending notifications.
        if(messageRecord.people.notifications.size() > 0)
        {
            StringBuilder title = new StringBuilder();
            StringBuilder message = new StringBuilder();
            // Example: with 3 pending the title is the full name and the text is "3 new messages";
            // with exactly 1 the text is this record's own message.
            if (messageRecord.people.notifications.size() > 1)
            {
                message.append(messageRecord.people.notifications.size()).append(" new messages");
                title.append(messageRecord.people.fullName);
            }
            else
            if (messageRecord.people.notifications.size() == 1)
            {
                title.append(messageRecord.people.fullName);
                message.append(messageRecord.textMessage);
            }

            Log.d("MainActivity", "people_id " + messageRecord.people._id);
            Intent intent = new Intent(context, MainActivity.class);
            // The id is passed as a String under the key "people", so the receiving activity has
            // to read it back as a String extra.
            intent.putExtra("people", String.valueOf(messageRecord.people._id));
            intent.setFlags(536870912);

            // The person's id as request code gives each person a PendingIntent of their own;
            // FLAG_UPDATE_CURRENT keeps it for that person's later messages.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, messageRecord.people._id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setWhen(System.currentTimeMillis())
                            .setContentInfo(String.valueOf(messageRecord.people.notifications.size()))
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setVibrate(new long[]{1000, 1000});

            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Tag plus id 0 identifies the notification, so a second person with an identical full
            // name would replace the first one's notification.
            mNotificationManager.notify(title.toString(), 0, mBuilder.build());
        }
    }
}
