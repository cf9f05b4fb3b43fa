/*
 * Runs per-protocol countdown timers in a started service and raises a notification with sound and
 * vibration when one reaches zero. onStartCommand reads an id, a step time and a status (START or
 * PAUSE) from each intent. A START creates or restarts a MyTimer, whose java.util.Timer runs a
 * Task every second; the Task counts time down under the service lock. Exiter polls the database
 * every 5 seconds and stops the service when getTimer(-1) returns no rows, and onDestroy then
 * cancels every timer. The timers list and each time field are shared between the main thread and
 * timer threads, guarded by synchronizing on the service instance.
 */
package com.calbevel.benchtools.protocols.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.calbevel.benchtools.MainActivity;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.protocols.Protocol;
import com.calbevel.benchtools.protocols.ProtocolsDatabase;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TimerInStepService extends Service {
    /**
     * Static and assigned in onCreate; the MyTimer constructor reads it, so timers can only be
     * built after onCreate has run.
     */
    static ProtocolsDatabase database;
    /**
     * Extra keys read by onStartCommand and put on the notification's target intent; START, PAUSE
     * and DELETE are the values compared against the STATUS extra.
     */
    public static final String  STEP_TIME = "step_time";
    public static final String  ID = "id";
    public static final String PROTOCOL_TYPE = "pType";
    public static final String STATUS = "timer_status";
    public static final String START = "start";
    public static final String PAUSE = "pause";
    public static final String DELETE = "delete";
    public static final String FULL_TIME = "full_time";

    NotificationManager mNM;
    Context context;
    ArrayList<MyTimer> timers;
    ExecutorService executorService;
    /**
     * Volatile because Exiter assigns it on an executor thread while onDestroy reads it on the
     * main thread.
     */
    volatile Timer exitTimer;

    /**
     * One countdown per id, with time in seconds left; stopped is written on the main thread and
     * read by Task on the timer thread, hence volatile.
     */
    private class MyTimer  {
        Timer timer;
        Cursor protocol;
        int time;
        int id;
        String name = "";
        String type;
        volatile boolean stopped;
        MyTimer(int Id, int Time){
            id = Id;
            time = Time;
            stopped = false;
            timer = new Timer();
            // Scans the running-protocol rows for a matching _id and keeps the last match; with no
            // match, position stays 0 and row 0 is used.
            int i = 0;
            protocol = database.getRunningProtocol(id);
            int position = 0;
            protocol.moveToFirst();
            while(!protocol.isAfterLast()){
                if(protocol.getInt(protocol.getColumnIndex("_id")) == id){
                    position = i;
                }
                i++;
                protocol.moveToNext();
            }
            protocol.moveToPosition(position);
            // When the cursor is empty, name stays "" and type stays null.
            if(protocol.getCount() != 0){
                Log.d("myLogs", "count= " +protocol.getCount() );
                String json = protocol.getString(protocol.getColumnIndex("json"));
                    Protocol p = Protocol.getFromJSON(json);
                    name = p.getName();
                    type = p.getType();
            }
            protocol.close();
        }
        public void runTimer(){
            Log.d("myLogs", "runTimer is called");
            Task task = new Task(id);
            // First tick runs at once, then one every 1000 ms; Task reads before decrementing, so
            // time 3 sees 3, 2, 1, 0 and notifies about 3 seconds after start.
            timer.schedule(task, 0, 1000);
        }

    }
    private class Task extends TimerTask {
        int id;
        public Task(int Id) {
            id = Id;
        }

        public void run() {
            Log.d("myLogs", "run is called");
            if (findTimerByID(id) == null) {
                Log.d("myLogs", "return from run 1");
            }else if (findTimerByID(id).stopped == true){
                Log.d("myLogs", "return from run 2");
                cancel();
            }else {
                int T;
                // Read and decrement share the service lock with findTimerByID and the restart in
                // onStartCommand, so a restart cannot fall between them.
                synchronized (TimerInStepService.this) {
                    T = findTimerByID(id).time;
                    findTimerByID(id).time--;
                }
                Log.d("myLogs", "timer is running time= " + T + " id= " + id);
                // T is the value before the decrement, so a finished timer is left with time at
                // -1.
                if (T == 0) {
                    cancel();
                    showNotification(id, 0, findTimerByID(id).name, findTimerByID(id).type);
                }
            }
        }
    }
    public void onCreate() {
        Log.d("myLogs", "onCreate");
        context = getApplicationContext();
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        database  = ProtocolsDatabase.getInstance(getApplicationContext());
        timers = new ArrayList<>();
        executorService = Executors.newCachedThreadPool();
        executorService.execute(new Exiter());

    }
    public int onStartCommand(Intent intent, int flags, int startid) {
        if(intent == null){
            // A sticky service is restarted with a null intent; nothing is changed in that case.
            return START_STICKY;
        }
        Log.d("myLogs", "onStartCommand");
        // A missing step time defaults to 1 second and a missing id to 0.
        int time = intent.getIntExtra(STEP_TIME, 1);
        String status = intent.getStringExtra( STATUS);
        Log.d("myLogs", "status= " + status);
        int id = intent.getIntExtra( ID, 0);
        if (status.equals(START)) {
            MyTimer m;
            if (findTimerByID(id) == null){
                m = new MyTimer(id, time);
                synchronized (this) { timers.add(m); }
            }else{
                // A cancelled java.util.Timer cannot schedule again, so the old one is replaced
                // before runTimer.
                m = findTimerByID(id);
                m.timer.cancel();
                m.timer = new Timer();
                synchronized (this) { m.time = time; }
            }
            // Cleared before scheduling so a previous pause does not cancel the first new tick.
            m.stopped = false;
            m.runTimer();
        }
        if(status.equals(PAUSE)){
            MyTimer m = findTimerByID(id);
            if(m != null){
               // Only a flag: the next tick sees it and cancels its task, leaving the remaining
               // count in time.
               m.stopped = true;
            }
        }
        if(status.equals(DELETE)){
            Log.d("myLogs", "DELETEid=" + id);
        }
        return START_STICKY;
    }

    /**
     * Not bindable; callers control timers only through start intents.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
        // Cancelled under the same lock that guards adds, so no timer is added mid-loop.
        synchronized (this) {
            for (MyTimer m : timers) {
                m.timer.cancel();
            }
        }
        if (exitTimer != null) {
            exitTimer.cancel();
        }
        executorService.shutdownNow();
        super.onDestroy();
    }
    /**
     * The id is both the PendingIntent request code and the notification id, so each timer keeps
     * its own notification, and FLAG_CANCEL_CURRENT replaces an older intent for the same id.
     */
    private void showNotification(int id, int time, String name, String type) {
        String content_text = "Timer in  process # "+name+": finished.";
        Uri RingtoneUri = Uri.parse("android.resource://"+context.getResources().getResourcePackageName(R.raw.lt_notification_sound)+"/"+R.raw.lt_notification_sound);
        NotificationManager mNotifyMgr = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE )
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setSound(RingtoneUri)
                        .setContentText(content_text)
                        .setContentTitle("Alarm")
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setAutoCancel(true);
        Intent targetIntent = new Intent(context, MainActivity.class);
        targetIntent.putExtra(ID, id);
        targetIntent.putExtra(PROTOCOL_TYPE, type);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, targetIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(targetIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setContentIntent(contentIntent);
        mNotifyMgr.notify(id, mBuilder.build());
        Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 10 seconds (10*1000 ms) in addition to the notification's own pattern.
        v.vibrate((long)(10*1000));
    }

    // Every 5 seconds checks the database and stops the service when getTimer(-1) returns no rows.
    private class Exiter implements Runnable {
        /**
         * Runs once on the executor only to start the Timer; the checks then run on the Timer's
         * own thread.
         */
        public void run() {
            Timer exit = new Timer();
            exitTimer = exit;
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Cursor timersCursor = database.getTimer(-1);
                    int count = timersCursor.getCount();
                    timersCursor.close();
                    if(count == 0){
                        // stopSelf leads to onDestroy, and cancel ends this task's further checks.
                        stopSelf();
                        cancel();
                    }
                }
            };
            exit.schedule(task, 0, 5000);
        }
    }
    /**
     * Holds the service lock; returns the last entry with the id, or null when none matches.
     */
    public synchronized MyTimer findTimerByID(int Id){
        int position = -1;
        for(int i = 0; i < timers.size(); i++){
            if (timers.get(i).id == Id){
                position = i;
            }
        }
        if(position == -1){
            return null;
        }
        return timers.get(position);
    }
}
