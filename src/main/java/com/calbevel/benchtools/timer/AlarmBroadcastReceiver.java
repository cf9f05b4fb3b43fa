/*
 * Raises the on-screen alert when an alarm broadcast fires. pendingIntentForAlarm builds the
 * broadcast that a scheduler hands to the system, carrying the alarm and timer ids. onReceive
 * reads the alarm id back, loads the alarm and its timer, and passes the timer's name to
 * showTimerNotification. That name becomes the notification tag, so cancelNotificationWithTag
 * removes the notification when given the same name. showTimerNotification also forces normal
 * ringer mode, plays a bundled sound, vibrates and opens MainActivity with the alarm id.
 * timerNotification separately shows a TimerDialog over a given activity.
 */
package com.calbevel.benchtools.timer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.j256.ormlite.dao.Dao;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.MainActivity;
import com.calbevel.benchtools.R;

import java.sql.SQLException;

public final class AlarmBroadcastReceiver extends BroadcastReceiver {
    private static final String TIMER_ID_KEY = "TIMER_ID_KEY";
    public static final String ALARM_ID_KEY = "ALARM_ID_KEY";

    public static PendingIntent pendingIntentForAlarm(Context c, Alarm alarm) {
        Intent intent = new Intent(c, AlarmBroadcastReceiver.class);
        intent.putExtra(ALARM_ID_KEY, alarm._id);
        intent.putExtra(TIMER_ID_KEY, alarm.timer.getID());

        // Using the alarm id as the request code keeps each alarm's PendingIntent distinct, since
        // the intents differ only in extras. FLAG_UPDATE_CURRENT lets a later call for the same
        // alarm replace the extras of the one already registered.
        return PendingIntent.getBroadcast(c, alarm._id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Falls back to 0 when the broadcast carries no alarm id.
        int alarmID = intent.getIntExtra(ALARM_ID_KEY, 0);
        DBHelper dbHelper = DBHelper.instance(context);
        Dao<Alarm, Integer> alarmDAO;

        try {
            alarmDAO = dbHelper.getDao(Alarm.class);
            Alarm alarm = alarmDAO.queryForId(alarmID);
            // The timer field is declared with foreignAutoRefresh, so ORMLite loads the timer row
            // along with the alarm and its name is available here.
            LabTimer timer = alarm.timer;

            String notification_message = String.format(
                    context.getString(R.string.bt_alarm_message), timer.getName());
            String notification_title = String.format(
                    context.getString(R.string.bt_alarm_title), timer.getName());
            // The timer name is the tag, and the notification id is always 0, so a second alarm on
            // the same timer replaces the first notification instead of stacking.
            showTimerNotification(
                    context,
                    alarmID,
                    timer.getName(),
                    notification_title,
                    notification_message
            );
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void cancelNotificationWithTag(Context c, String tag) {
        NotificationManager nm =
                (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Must match the tag and id 0 used by notify in showTimerNotification, or the notification
        // stays up.
        nm.cancel(tag, 0);
    }

    public static void showTimerNotification(
            Context context,
            int alarmID,
            String tag,
            String title,
            String message
    ) {
        // Set ringer mode to normal so the notification sound is audible.
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        // Builds an android.resource URI from the resource's package name and the raw resource id,
        // the form the notification builder accepts for a bundled sound.
        Uri sound_uri = Uri.parse("android.resource://" +
                context.getResources().getResourcePackageName(R.raw.lt_notification_sound) + "/" + R.raw.lt_notification_sound);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setSound(sound_uri)
                        .setContentText(message)
                        .setContentTitle(title)
                        .setAutoCancel(true);

        // Pass the alarm ID to the activity opened when the user clicks this notification.
        Intent actionIntent = new Intent(context, MainActivity.class);
        actionIntent.putExtra(ALARM_ID_KEY, alarmID);
        // The task stack makes MainActivity the root activity when the notification is opened from
        // outside the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(actionIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, so the newest alarm id overwrites the extra held by earlier
        // notifications.
        PendingIntent actionPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(actionPendingIntent);

        nm.notify(tag, 0, builder.build());
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // 10 * 1000 milliseconds is ten seconds, written as a long for vibrate.
        v.vibrate(10 * 1000l);
    }

    public static void timerNotification(Activity activity) {
        // Shows a TimerDialog under the fragment tag "fragment", using the activity's fragment
        // manager.
        TimerDialog timerFragment = new TimerDialog();
        timerFragment.show(activity.getFragmentManager(), "fragment");
    }
}
