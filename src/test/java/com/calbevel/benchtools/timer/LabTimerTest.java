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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevel.benchtools.Hosted;
import com.calbevel.benchtools.MainActivity;
import com.calbevel.benchtools.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

public class LabTimerTest extends Hosted {
    private ServiceController<TimerService> service;

    /** The drawer's Utilities menu item, as the user taps it. */
    public static void utility(MainActivity activity, int index) {
        View menu = activity.findViewById(R.id.utilities_menu);
        menu.findViewById(R.id.header_row).performClick();
        ListView list = (ListView) menu.findViewById(R.id.listview);
        list.performItemClick(null, index, index);
        idle();
    }

    /** Android creates the service the screen asked for (Robolectric only records the request). */
    private TimerService runService() {
        if (service == null) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("the screen starts the timer service", started);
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
        return ((TextView) f.getView().findViewById(R.id.timer_hour_value)).getText() + ":"
                + ((TextView) f.getView().findViewById(R.id.timer_minute_value)).getText() + ":"
                + ((TextView) f.getView().findViewById(R.id.timer_second_value)).getText();
    }

    @Override
    public void closeApp() throws Exception {
        if (service != null) service.destroy();
        super.closeApp();
    }

    @Test
    public void aTimerIsSetStartedStoppedResetAndCleared() {
        MainActivity activity = start();
        utility(activity, 1);
        Fragment screen = content(activity);
        assertTrue(screen instanceof LabTimerMainFragment);
        TimerService timers = runService();
        assertEquals(4, ((ViewGroup) screen.getView().findViewById(R.id.timer_selectors)).getChildCount());
        click(screen, R.id.plus_hour_button);
        click(screen, R.id.plus_minute_button);
        click(screen, R.id.plus_minute_button);
        click(screen, R.id.minus_minute_button);
        click(screen, R.id.plus_second_button);
        assertEquals("01:01:01", shown(screen));
        LabTimer timer = timers.getSelectedTimer();
        assertEquals(3661000, timer.getTime());

        click(screen, R.id.start_button);
        assertTrue(timer.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue("counts down", timer.getTime() < 3661000);
        click(screen, R.id.start_button);
        assertEquals(false, timer.isRunning());
        assertEquals("Reset", ((TextView) screen.getView().findViewById(R.id.reset_button)).getText().toString());
        click(screen, R.id.reset_button);
        assertEquals("01:01:01", shown(screen));
        assertEquals("Clear", ((TextView) screen.getView().findViewById(R.id.reset_button)).getText().toString());
        click(screen, R.id.reset_button);
        assertEquals("00:00:00", shown(screen));
    }
}
