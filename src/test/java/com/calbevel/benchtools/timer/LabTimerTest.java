/*
 * Robolectric tests that drive MainActivity's lab timer screens as a user would: they open the
 * utility from the drawer, press buttons and edit fields, then check both the shown text and the
 * timers that TimerService holds. The screen only asks for the service, so runService builds it
 * from the recorded intent once per test, and closeApp destroys it before the inherited cleanup.
 * Steps that depend on time move the main looper's clock with idleFor or tickUntil instead of
 * waiting. The second test also follows an alarm from AlarmManager to its notification, and a
 * timer that ends to its completion dialog.
 */
package com.calbevel.benchtools.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.Switch;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.Hosted;
import com.calbevel.benchtools.MainActivity;
import com.calbevel.benchtools.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

public class LabTimerTest extends Hosted {
    /**
     * Null until the first runService call in a test; later calls reuse it. JUnit makes a new test
     * object for each test, so no controller carries over between tests.
     */
    private ServiceController<TimerService> service;

    /** The drawer's Utilities menu item, as the user taps it. */
    public static void utility(MainActivity activity, int index) {
        View menu = activity.findViewById(R.id.utilities_menu);
        menu.findViewById(R.id.header_row).performClick();
        ListView list = (ListView) menu.findViewById(R.id.listview);
        // The index is given as both position and row id; no row view is passed, so the list's
        // click listener receives null for it.
        list.performItemClick(null, index, index);
        idle();
    }

    /** Android creates the service the screen asked for (Robolectric only records the request). */
    private TimerService runService() {
        if (service == null) {
            // Takes the next recorded start request, so the test fails here if opening the screen
            // did not ask for the service.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("the screen starts the timer service", started);
            // create runs only on the first call; each call after it only sends another start
            // command through startCommand below.
            service = Robolectric.buildService(TimerService.class, started).create();
        }
        service.startCommand(0, 1);
        idle();
        return service.get();
    }

    private static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        idle();
    }

    private static String shown(Fragment f) {
        // Joins the three fields with colons, for example "01" + ":" + "01" + ":" + "01", to
        // compare against one string.
        return ((TextView) f.getView().findViewById(R.id.timer_hour_value)).getText() + ":"
                + ((TextView) f.getView().findViewById(R.id.timer_minute_value)).getText() + ":"
                + ((TextView) f.getView().findViewById(R.id.timer_second_value)).getText();
    }

    @Override
    public void closeApp() throws Exception {
        // The service exists only if runService was called, so tests that never start it skip this
        // step.
        if (service != null) service.destroy();
        super.closeApp();
    }

    @Test
    public void aTimerIsSetStartedStoppedResetAndCleared() throws Exception {
        MainActivity activity = start();
        utility(activity, 1);
        Fragment screen = content(activity);
        assertTrue(screen instanceof LabTimerMainFragment);
        TimerService timers = runService();
        // Four selector buttons; the tests later use the timers at indexes 1 and 2.
        assertEquals(4, ((ViewGroup) screen.getView().findViewById(R.id.timer_selectors)).getChildCount());
        click(screen, R.id.plus_hour_button);
        click(screen, R.id.plus_minute_button);
        click(screen, R.id.plus_minute_button);
        click(screen, R.id.minus_minute_button);
        click(screen, R.id.plus_second_button);
        // One hour, one minute (+2 −1) and one second: 3600000 + 60000 + 1000 = 3661000 ms, as
        // checked next.
        assertEquals("01:01:01", shown(screen));
        LabTimer timer = timers.getSelectedTimer();
        assertEquals(3661000, timer.getTime());
        TextView hours = (TextView) screen.getView().findViewById(R.id.timer_hour_value);
        // Emptying the hours field and confirming leaves 3661000 − 3600000 = 61000 ms.
        hours.setText("");
        hours.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("an empty field is zero", 61000, timer.getTime());
        // Puts the hour back, so the count-down starts from 3661000 again.
        click(screen, R.id.plus_hour_button);

        click(screen, R.id.start_button);
        assertTrue(timer.isRunning());
        // Moves the main looper's clock by 300 ms so the running timer's count-down advances.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue("counts down", timer.getTime() < 3661000);
        // The start button toggles, so a second click stops the timer.
        click(screen, R.id.start_button);
        assertEquals(false, timer.isRunning());
        assertEquals("Reset", ((TextView) screen.getView().findViewById(R.id.reset_button)).getText().toString());
        // The first reset goes back to the set time and relabels the button "Clear"; the next
        // click zeroes the timer.
        click(screen, R.id.reset_button);
        assertEquals("01:01:01", shown(screen));
        assertEquals("Clear", ((TextView) screen.getView().findViewById(R.id.reset_button)).getText().toString());
        click(screen, R.id.reset_button);
        assertEquals("00:00:00", shown(screen));
        // Started from zero, the timer counts up, so it reads 00:00:01 once at least 1000 ms have
        // passed.
        click(screen, R.id.start_button);
        tickUntil("counting up", () -> timer.getTime() >= 1000);
        assertEquals("00:00:01", shown(screen));
        click(screen, R.id.start_button);

        // another timer from its selector, named; then the overview starts and resets it
        ViewGroup selectors = (ViewGroup) screen.getView().findViewById(R.id.timer_selectors);
        // Clicking the second selector makes timer 1 the selected one.
        selectors.getChildAt(1).findViewById(R.id.timer_button).performClick();
        LabTimer second = timers.getTimers().get(1);
        assertEquals(second, timers.getSelectedTimer());
        TextView name = (TextView) screen.getView().findViewById(R.id.timer_name_field);
        name.setText("Gel");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Gel", second.getName());
        // The name is read back from the ORMLite DAO by the timer's id, which checks the stored
        // value, not only the object in memory.
        assertEquals("the name is saved", "Gel", ((com.j256.ormlite.dao.Dao<LabTimer, Integer>) DBHelper.instance(activity).getDao(LabTimer.class)).queryForId(second.getID()).getName());
        // Gives the second timer 1000 ms, the value its reset on the overview returns to.
        click(screen, R.id.plus_second_button);
        click(screen, R.id.all_timers_tab_button);
        Fragment overview = content(activity);
        assertTrue(overview instanceof OverviewFragment);
        ListView list = (ListView) overview.getView().findViewById(R.id.timer_list);
        // A null convertView makes the adapter build a new row for position 1.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Gel", ((TextView) row.findViewById(R.id.timer_name)).getText().toString());
        row.findViewById(R.id.start_button).performClick();
        assertTrue(second.isRunning());
        row.findViewById(R.id.reset_button).performClick();
        assertEquals(1000, second.getTime());
        // recycled for the first timer, the row no longer shows the second one
        list.getAdapter().getView(0, row, list);
        second.start();
        assertEquals("Start", ((TextView) row.findViewById(R.id.start_button)).getText().toString());
    }

    /** The main looper's clock is moved on with the wall clock the timers measure. */
    private static void tickUntil(String what, java.util.function.BooleanSupplier done) {
        // Each check first advances the looper clock by 100 ms, so the timers see time pass
        // between checks.
        until(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    @Test
    public void alarmsAreAddedToggledFiredAndDeletedAndAnEndedTimerIsShown() {
        MainActivity activity = start();
        utility(activity, 1);
        Fragment screen = content(activity);
        TimerService timers = runService();
        // Ten minute steps set the selected timer to 600000 ms.
        for (int i = 0; i < 10; i++) click(screen, R.id.plus_minute_button);
        click(screen, R.id.alarm_tab_button);
        Fragment alarms = content(activity);
        assertTrue(alarms instanceof AlarmFragment);
        shadowOf(activity).clickMenuItem(R.id.add_alarm_button);
        idle();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((NumberPicker) ask.findViewById(R.id.lt_number_picker)).setValue(2);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ListView list = (ListView) alarms.getView().findViewById(R.id.lt_alarm_list);
        assertEquals(1, list.getAdapter().getCount());

        // a running 10 min count-down sets the 2 min alarm at 8 min from now
        LabTimer timer = timers.getSelectedTimer();
        long before = System.currentTimeMillis();
        timer.start();
        AlarmManager am = (AlarmManager) timers.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        // A 2 minute alarm on a 10 minute count-down fires at 600000 − 120000 = 480000 ms; the
        // 2000 ms margin covers the time between reading the clock and starting the timer.
        long at = shadowOf(am).getScheduledAlarms().get(0).triggerAtTime - before;
        assertTrue("" + at, Math.abs(at - 480000) < 2000);

        // the alarm fires its notification, which opens the timer screen with that alarm
        shadowOf(am).fireAlarm(shadowOf(am).getScheduledAlarms().get(0));
        idle();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The first intent saved in the notification's PendingIntent is the one it opens.
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntents()[0];
        Alarm alarm = (Alarm) list.getAdapter().getItem(0);
        // A missing extra reads as 0.
        assertEquals(alarm._id, open.getIntExtra(AlarmBroadcastReceiver.ALARM_ID_KEY, 0));
        // A second activity is built from the notification's intent; it is finished at the end of
        // the test.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        idle();
        Fragment shown = content(opened);
        assertTrue(shown instanceof LabTimerMainFragment);
        assertEquals(alarm._id, shown.getArguments().getInt(AlarmBroadcastReceiver.ALARM_ID_KEY));

        // switched off, the alarm is not scheduled; deleted, it is gone
        View row = list.getAdapter().getView(0, null, list);
        ((Switch) row.findViewById(R.id.alarm_on_switch)).setChecked(false);
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
        // getMenuInfo is overridden to name list position 0, so the fragment deletes the first
        // alarm without a long press.
        alarms.onContextItemSelected(new RoboMenuItem(R.id.lt_delete_alarm_menu_item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
            }
        });
        assertEquals(0, list.getAdapter().getCount());
        // two alarms, the first switched off: its row recycled for the second keeps it off
        for (int i = 0; i < 2; i++) {
            shadowOf(activity).clickMenuItem(R.id.add_alarm_button);
            idle();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        row = list.getAdapter().getView(0, null, list);
        ((Switch) row.findViewById(R.id.alarm_on_switch)).setChecked(false);
        list.getAdapter().getView(1, row, list);
        // Alarm 0 must stay off after its switch's row is bound to alarm 1.
        assertEquals(false, ((Alarm) list.getAdapter().getItem(0)).enabled);
        timer.stop();

        // a timer that ends shows the completion dialog; its row selects that timer
        LabTimer other = timers.getTimers().get(2);
        // A one second timer ends after about ten 100 ms ticks.
        other.setTime(0, 0, 1);
        other.start();
        // Waits until getRunTimers holds exactly one entry.
        tickUntil("the timer ends", () -> timers.getRunTimers().size() == 1);
        idle();
        // The completion dialog is found by its fragment tag "fragment".
        TimerDialog done = (TimerDialog) activity.getFragmentManager().findFragmentByTag("fragment");
        assertNotNull(done);
        ListView went = (ListView) done.getView().findViewById(R.id.timer_list);
        assertEquals(1, went.getAdapter().getCount());
        // Clicking the ended timer's row selects that timer in the service.
        went.performItemClick(null, 0, 0);
        idle();
        assertEquals(other, timers.getSelectedTimer());
        opened.finish();
    }
}
