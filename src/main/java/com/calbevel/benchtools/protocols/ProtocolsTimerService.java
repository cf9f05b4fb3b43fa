/*
 * Polls stored protocol timers in the background and posts a notification when one expires.
 * onCreate caches the application context, the notification manager and the shared
 * ProtocolsDatabase instance. The first onStartCommand then schedules a Timer task that reads the
 * cursor from getTimer(-1L) and compares each end_time with Protocol.getLondonTime(). For an
 * expired timer still marked available, it notifies and replaces the row with one for the same
 * process and end time with available set to 0. onDestroy cancels the Timer, and onBind hands
 * clients a TimerBinder.
 */
package com.calbevel.benchtools.protocols;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.calbevel.benchtools.R;

import java.util.Timer;
import java.util.TimerTask;

public class ProtocolsTimerService extends Service {

    NotificationManager mNM;
    Context context;
    /**
     * One binder instance is returned on every bind.
     */
    Binder mBinder = new TimerBinder();
    Timer timerMain;
    /**
     * Static, so the poller thread reads one shared reference; Android calls onCreate before any
     * onStartCommand, so it is set before the poller starts.
     */
    static ProtocolsDatabase database;

    @Override
    public void onCreate() {
        Log.e("PROTOCOLS", "Protocols service create");
        this.context = getApplicationContext();
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        ProtocolsTimerService.database = ProtocolsDatabase.getInstance(getApplicationContext());
    }

    /**
     * Bound clients call getService to reach this service instance directly.
     */
    public class TimerBinder extends Binder {
      public ProtocolsTimerService getService() {
        return ProtocolsTimerService.this;
      }
    }

    /**
     * process_id doubles as the notification id, so a later expiry for the same process replaces
     * the earlier notification instead of adding another. The vibrate pattern waits 1 s, vibrates
     * 1 s, pauses 1 s and vibrates 1 s more.
     */
    private void showNotification(int process_id, int time) {
        String text = "Timer in  process # " + String.valueOf(process_id) + ": finished. Time: " + String.valueOf(time);
        Uri soundURI = Uri.parse("android.resource://"
                + this.context.getResources().getResourcePackageName(R.raw.lt_notification_sound)
                + "/" + String.valueOf(R.raw.lt_notification_sound));
        NotificationManager nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this.context).setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setSound(soundURI)
                        .setContentText(text)
                        .setContentTitle("Alarm")
                        .setVibrate(new long[] {1000, 1000, 1000, 1000, 1000});
        PendingIntent actionPendingIntent =
                PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0);

        mBuilder.setContentIntent(actionPendingIntent);

        // Builds the notification and issues it.
        nm.notify(process_id, mBuilder.build());

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("PROTOCOLS",String.valueOf(flags));
        // The poller is scheduled on the first start only; later starts reuse the same Timer.
        if (timerMain == null) {
            timerMain = new Timer();
            // Period 1000 with delay 0 runs the first check at once and then every second, with
            // fixed delay, on the Timer's own thread rather than the main thread.
            timerMain.schedule(new TimerTask() {
                @Override
                public void run() {
                    Cursor cursor = ProtocolsTimerService.database.getTimer(-1L);
                    // The loop reads from the cursor's current position without calling
                    // moveToFirst, so getTimer must return the cursor already on its first row.
                    while (!cursor.isAfterLast()) {
                        int timer_id = cursor.getInt(cursor.getColumnIndex("_id"));
                        int available = cursor.getInt(cursor.getColumnIndex("available"));
                        int end_time = cursor.getInt(cursor.getColumnIndex("end_time"));
                        int process_id = cursor.getInt(cursor.getColumnIndex("process_id"));
                        // The clock is read per row. With end_time 500 and curr_time 500, the
                        // timer counts as expired because the test is <=.
                        int curr_time = Protocol.getLondonTime();
                        // The available check makes each timer fire once. After firing, the row is
                        // replaced with available 0, so later ticks skip it.
                        if ((end_time <= curr_time) && (available != 0)){
                            ProtocolsTimerService.this.showNotification(process_id, end_time);
                            ProtocolsTimerService.database.deleteTimer(timer_id);
                            ProtocolsTimerService.database.addTimer(process_id, end_time, 0);
                        }
                        cursor.moveToNext();
                    }
                    // Each tick opens and closes its own cursor.
                    cursor.close();
                }
            }, 0, 1000);
        }

        // START_STICKY makes the system restart the service after it is killed. The restart may
        // pass a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e("PROTOCOLS", "service destroy");
        // The service may be destroyed after only being bound, in which case no Timer was ever
        // created.
        if (timerMain != null) {
            timerMain.cancel();
        }
        mNM.cancel(R.string.protocols);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("PROTOCOLS", "Service bind");
        return this.mBinder;
    }


}
