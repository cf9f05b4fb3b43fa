/*
 * Keeps the lab timers loaded from the database, advances the running ones every 100 ms on a
 * Handler loop, and records each timer whose time crosses zero in a list of timers that went off,
 * showing a notification for it. Other components talk to it over the shared bus: they announce
 * alarm, time, state, metadata and selection changes, and the service reschedules system alarms or
 * saves to the database in response. It also tracks whether the went-off dialog is shown, so it
 * asks for that dialog once until a TimerDialogState(false) event arrives. Bus producers hand the
 * service and the selected timer to subscribers as they register.
 */
package com.calbevel.benchtools.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.timer.event.TimerAlarmsChanged;
import com.calbevel.benchtools.timer.event.TimerDialogState;
import com.calbevel.benchtools.timer.event.TimerMetaChanged;
import com.calbevel.benchtools.timer.event.TimerSelected;
import com.calbevel.benchtools.timer.event.TimerServiceReady;
import com.calbevel.benchtools.timer.event.TimerStateChanged;
import com.calbevel.benchtools.timer.event.TimerTimeChanged;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Service that runs the lab timers and schedules their alarms
 */
public final class TimerService extends Service {
    /**
     * Minimum number of timers; loadState creates missing ones until this many exist.
     */
    private static final int NUM_TIMERS = 4;
    /**
     * Delay between runs of updateTimers.
     */
    private static final int MILLISECONDS_PER_TICK = 100;
    private Handler timerHandler;
    private List<LabTimer> timers = new ArrayList<LabTimer>();
    private LabTimer selectedTimer;

    // Whether the timer dialog is currently shown
    private boolean state = false;
    // List of timers that went off
    private List<LabTimer> timers_running = new ArrayList<LabTimer>();

    /**
     * AlarmManager.cancel removes scheduled alarms whose intent matches, so this relies on
     * pendingIntentForAlarm rebuilding the same intent for each alarm.
     */
    public void cancelAlarmsForTimer(LabTimer timer) {
        for (Alarm a: timer.alarms) {
            Log.d(getClass().getName(), "cancelling pending intent for alarm " + a._id);
            PendingIntent pi = AlarmBroadcastReceiver.pendingIntentForAlarm(this, a);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.cancel(pi);
        }
    }

    public LabTimer getSelectedTimer() {
        return selectedTimer;
    }

    public List<LabTimer> getTimers() {
        return timers;
    }

    /**
     * Returns list of timers that went off.
     *
     * @return List of LabTimers
     */
    public List<LabTimer> getRunTimers() {
        return timers_running;
    }

    private void loadState() {
        try {
            DBHelper helper = DBHelper.instance(getApplicationContext());
            Dao<LabTimer, Integer> timerDAO = helper.getDao(LabTimer.class);

            // Replaces the list with the stored timers, then pads it: with 2 stored, it creates
            // "Timer 3" and "Timer 4", passing 2 and 3 as the second argument, and saves each
            // before adding it.
            timers = timerDAO.queryForAll();

            while (timers.size() < NUM_TIMERS) {
                LabTimer timer = new LabTimer("Timer " + (timers.size() + 1), timers.size());
                timerDAO.create(timer);
                timers.add(timer);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadState();
        selectedTimer = timers.get(0);
        // Registration comes after selectedTimer is set, because Otto runs producers for
        // subscribers already registered, and they should get the loaded selection rather than
        // null.
        MainBus.bus.register(this);

        // The Handler is bound to the thread running onCreate, the main thread, so every tick runs
        // there; the first run is posted, not called directly.
        timerHandler = new Handler();
        timerHandler.post(new Runnable() {
            @Override
            public void run() {
                updateTimers();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all callbacks ends the tick loop before the final save.
        timerHandler.removeCallbacksAndMessages(null);
        saveState();
        MainBus.bus.unregister(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        saveState();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(getClass().getName(), "Received start id " + startId + ": " + intent);
        // Each start command announces the service again, for subscribers registered since the
        // producer last ran.
        MainBus.bus.post(new TimerServiceReady(this));

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Subscribe
    public void onTimerAlarmsChanged(TimerAlarmsChanged event) {
        rebuildAlarms(event.timer);
    }

    @Subscribe
    public void onTimerMetaChanged(TimerMetaChanged event) {
        saveState();
    }

    @Subscribe
    public void onTimerSelected(TimerSelected event) {
        selectedTimer = event.timer;
    }

    @Subscribe
    public void onTimerStateChanged(TimerStateChanged event) {
        rebuildAlarms(event.timer);
    }

    @Subscribe
    public void onTimerTimerChanged(TimerTimeChanged event) {
        rebuildAlarms(event.timer);
    }

    @Produce
    public TimerServiceReady produceTimerServiceReady() {
        return new TimerServiceReady(this);
    }

    @Produce
    public TimerSelected produceSelectedTimer() {
        return new TimerSelected(selectedTimer);
    }

    /**
     * Track whether the timer dialog is shown
     *
     * @param event Dialog On/Off
     */
    @Subscribe
    public void onTimerDialogState(TimerDialogState event) {
        // Set by every TimerDialogState event, including the one this service posts when a timer
        // goes off.
        state = event.state;
    }

    /**
     * Reschedule the pending alarms of a timer
     *
     * @param timer LabTimer
     */
    private void rebuildAlarms(LabTimer timer) {
        if (timer.alarms != null) {

            // Existing alarms are cancelled first, so a stopped timer is left with none and a
            // changed time or offset does not leave the old schedule behind.
            cancelAlarmsForTimer(timer);

            if (timer.isRunning()) {
                for (Alarm a : timer.alarms) {
                    // getTime is remaining milliseconds; with 600000 ms left and minuteOffset 2
                    // the alarm fires in 600 - 120 = 480 s. Alarms whose point has passed (0 or
                    // less) and disabled alarms are skipped.
                    int secondsToActivation = (int) (timer.getTime() / 1000 - a.minuteOffset * 60);
                    if (secondsToActivation > 0 && a.enabled) {
                        Log.d(getClass().getName(), "creating pending intent for alarm " + a._id);

                        // The seconds from now become a wall-clock time, which RTC_WAKEUP expects.
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.SECOND, secondsToActivation);

                        PendingIntent pi = AlarmBroadcastReceiver.pendingIntentForAlarm(this, a);
                        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                        if (a.repeating) {
                            // A repeating alarm fires again every 20000 ms (20 s) until it is
                            // cancelled.
                            am.setRepeating(
                                            AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 20000,
                                            pi
                            );
                        } else {
                            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
                        }
                    }
                }
            }
        }
    }

    /**
     * Save current state of timers
     */
    private void saveState() {
        try {
            final DBHelper helper = DBHelper.instance(this);
            // One transaction: either all timers and alarms are written or, on failure, none are.
            TransactionManager.callInTransaction(
                            helper.getConnectionSource(), new Callable<Object>() {
                                                               @Override
                                                               public Object call()
                                                                               throws Exception {
                                                                   Dao<Alarm, Integer> alarmDao = helper
                                                                                   .getDao(
                                                                                                   Alarm.class
                                                                                   );
                                                                   Dao<LabTimer, Integer>
                                                                                   timerDao =
                                                                                   helper.getDao(
                                                                                   LabTimer.class
                                                                                   );

                                                                   for (LabTimer timer : timers) {
                                                                       // createOrUpdate inserts rows with no matching ID
                                                                       // and updates the rest.
                                                                       timerDao.createOrUpdate(timer);
                                                                       if (timer.alarms != null) for (Alarm alarm : timer.alarms) {
                                                                           alarmDao.createOrUpdate(alarm);
                                                                       }
                                                                   }

                                                                   return null;
                                                               }
                                                           }
                            );
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clear all notifications and timers
     */
    public void clearTimers() {
        // Each timer that went off has its notification cancelled and is stopped; then the list is
        // emptied.
        for (LabTimer timer : timers_running) {
            AlarmBroadcastReceiver.cancelNotificationWithTag(
                            getApplicationContext(), timer.getName()
            );
            timer.stop();
        }
        timers_running.clear();
    }

    /**
     * Clear a timer
     *
     * @param timer LabTimer object
     */
    public void clearTimer(LabTimer timer) {
        // Only drops the timer from the went-off list; it is not stopped and its notification is
        // left as is.
        timers_running.remove(timer);
    }

    /**
     * Update timers
     */
    private void updateTimers() {
        for (LabTimer timer : timers) {
            if (timer.isRunning()) {
                long beforeTime = timer.getTime();
                timer.step();
                long afterTime = timer.getTime();

                // Triggers once per crossing: with 50 ms left before the step and 0 after, it
                // fires; the next tick starts from 0, which is not above 0, so it does not fire
                // again.
                if ((beforeTime > 0) && (afterTime <= 0)) {
                    String title = String.format(
                                    getString(R.string.timer_went_off_message),
                                    timer.getName()
                    );
                    String message = String.format(
                                    getString(R.string.timer_went_off_message),
                                    timer.getName()
                    );
                    timers_running.add(timer);
                    AlarmBroadcastReceiver.showTimerNotification(
                                    getApplicationContext(), 0, timer.getName(), title, message
                    );

                    // Only the first timer to go off while no dialog is shown posts the request;
                    // later ones join the list until the dialog reports it has closed.
                    if (!state) {
                        MainBus.bus.post(new TimerDialogState(true));
                        state = true;
                    }
                }
            }
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                updateTimers();
            }
        };

        // Schedules the next run, keeping the loop going until onDestroy removes the callbacks.
        timerHandler.postDelayed(r, MILLISECONDS_PER_TICK);
    }
}
