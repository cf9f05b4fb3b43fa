/*
 * Drives the lab counter screen through the host activity, with Robolectric running the UI on the
 * main looper. The test counts with the + and - buttons and checks that an overlong typed value is
 * refused. It also checks the increment sound and saves through the Save As dialog, then reads the
 * stored shares back as CSV and HTML. Further steps overwrite a duplicate save, store notes,
 * rename, add and remove counters, start a new sample, reset, and recreate the activity. The
 * helpers reach each counter as a child of the grid, so every index follows the grid's current
 * child order.
 */
package com.calbevel.benchtools.labcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.Hosted;
import com.calbevel.benchtools.MainActivity;
import com.calbevel.benchtools.Project;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.timer.LabTimerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

public class LabCounterTest extends Hosted {

    /**
     * The index is the child position in the grid, so after a counter is removed the later ones
     * move down by one.
     */
    private static View counter(Fragment screen, int i) {
        return ((ViewGroup) screen.getView().findViewById(R.id.lc_counter_grid)).getChildAt(i);
    }

    /**
     * Each click runs synchronously through performClick, and the test reads the value straight
     * afterwards without idling the looper.
     */
    private static void tap(View counter, int id, int times) {
        for (int i = 0; i < times; i++) counter.findViewById(id).performClick();
    }

    /**
     * Returns the shown count as text, so the assertions compare strings such as "2".
     */
    private static String value(View counter) {
        return ((TextView) counter.findViewById(R.id.lc_counter_value)).getText().toString();
    }

    /** Fills the Save As dialog the screen opened and presses its Save button. */
    static void saveAs(MainActivity activity, String project, String experiment, String sample) {
        // Idles first so the dialog fragment that the menu click showed is attached before it is
        // looked up by its "dialog" tag.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        // The fields live in the dialog's window, not the activity's, so their root view is
        // reached through the dialog's own save button.
        View view = dialog.getDialog().findViewById(R.id.save_button).getRootView();
        ((EditText) view.findViewById(R.id.jn_project_name)).setText(project);
        ((EditText) view.findViewById(R.id.jn_experiment_name)).setText(experiment);
        // A null sample leaves the sample field with whatever text the dialog already put in it.
        if (sample != null) ((EditText) view.findViewById(R.id.jn_sample_name)).setText(sample);
        view.findViewById(R.id.save_button).performClick();
        // Idles after the click so the save, and any dialog it opens such as the overwrite
        // question, has run before the caller looks.
        idle();
    }

    static List<LabCounterExperiment> saved(MainActivity activity, String name) throws Exception {
        // Matches on the "name" column with the experiment name, so a list of size one means a
        // single stored experiment.
        return DBHelper.instance(activity).getDao(LabCounterExperiment.class).queryForEq("name", name);
    }

    @Test
    public void countersCountSoundAndAreSavedWithTheirShares() throws Exception {
        MainActivity activity = start();
        // a project the user saved is not taken for the new counter's scratch project
        Project yeast = new Project();
        yeast.name = "Yeast";
        DBHelper.instance(activity).getDao(Project.class).create(yeast);
        LabTimerTest.utility(activity, 2);
        // The current content fragment must be the counter screen.
        Fragment screen = content(activity);
        assertTrue(screen instanceof LabCounterMainFragment);
        assertEquals("", ((EditText) screen.getView().findViewById(R.id.project_field)).getText().toString());
        tap(counter(screen, 0), R.id.lc_counter_increment_button, 3);
        tap(counter(screen, 0), R.id.lc_counter_decrement_button, 1);
        // Starting from 0, three increments and one decrement give 2.
        assertEquals("2", value(counter(screen, 0)));
        // a value too long for an int leaves the counter as it was
        counter(screen, 0).findViewById(R.id.lc_counter_value).performClick();
        AlertDialog set = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(set).getView()).setText("99999999999");
        set.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2", value(counter(screen, 0)));

        // Adding a counter appends it as child 1 of the grid.
        shadowOf(activity).clickMenuItem(R.id.lc_action_add_counter);
        idle();
        tap(counter(screen, 1), R.id.lc_counter_increment_button, 1);
        assertEquals("1", value(counter(screen, 1)));

        // the sound toggle (edit menu) makes + play the theme's increment sound
        shadowOf(activity).clickMenuItem(R.id.lc_action_edit);
        shadowOf(activity).clickMenuItem(R.id.lc_action_sound);
        // The sound theme is a private field, so it is read by reflection to reach its SoundPool,
        // whose shadow records which resources were played.
        Field theme = LabCounterMainFragment.class.getDeclaredField("mSoundTheme");
        theme.setAccessible(true);
        SoundTheme sounds = (SoundTheme) theme.get(screen);
        tap(counter(screen, 1), R.id.lc_counter_increment_button, 1);
        assertTrue(shadowOf(sounds.mSoundPool).wasResourcePlayed(R.raw.lc_science_increment2));
        // Brings counter 1 back to 1, so the saved counts are 2 and 1.
        tap(counter(screen, 1), R.id.lc_counter_decrement_button, 1);

        shadowOf(activity).clickMenuItem(R.id.bt_action_save_as);
        saveAs(activity, "Bench", "Plates", "Sample1");
        LabCounterExperiment stored = saved(activity, "Plates").get(0);
        assertEquals(2, stored.counters.size());
        StringBuilder csv = new StringBuilder();
        stored.renderAsCSV(csv);
        // Shares are count over total: 2 of 3 rounds to 67% and 1 of 3 to 33%; CSV rows end in
        // \r\n.
        assertTrue(csv.toString(), csv.toString().contains("Category A,2,67%\r\nCategory B,1,33%"));
        StringBuilder html = new StringBuilder();
        stored.renderAsHTML(html);
        assertTrue(html.toString().contains("<td>Category A</td><td>2</td><td>67%</td>"));

        // saving again under the same names asks first, then overwrites the one experiment
        tap(counter(screen, 0), R.id.lc_counter_increment_button, 2);
        shadowOf(activity).clickMenuItem(R.id.bt_action_save_as);
        saveAs(activity, "Bench", "Plates", "Sample1");
        // The save opens a question instead of writing at once; its positive button confirms the
        // overwrite.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(ask);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<LabCounterExperiment> again = saved(activity, "Plates");
        assertEquals(1, again.size());
        // Still one stored experiment, and the first counter in the stored collection now holds 4.
        assertEquals(4, again.get(0).counters.iterator().next().count);

        shadowOf(activity).clickMenuItem(R.id.bt_action_notes);
        AlertDialog notes = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) notes.findViewById(R.id.notes_text)).setText("37 C overnight");
        notes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The notes dialog's positive button writes to the stored experiment, which is queried
        // again to check.
        assertEquals("37 C overnight", saved(activity, "Plates").get(0).notes);

        // edit mode: rename a counter, add a third and remove it
        shadowOf(activity).clickMenuItem(R.id.lc_action_edit);
        TextView name = (TextView) counter(screen, 1).findViewById(R.id.lc_counter_name);
        name.setText("White");
        // The typed name is taken when the editor action DONE arrives.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(activity).clickMenuItem(R.id.lc_action_add_counter);
        shadowOf(activity).clickMenuItem(R.id.lc_action_edit);
        counter(screen, 2).findViewById(R.id.lc_remove_button).performClick();
        // Advances the main looper clock by 500 ms so any delayed removal has run before the
        // children are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, ((ViewGroup) screen.getView().findViewById(R.id.lc_counter_grid)).getChildCount());

        // add a sample: the counts are saved under Sample1, the screen goes on with Sample2 at 0
        ((TextView) screen.getView().findViewById(R.id.project_field)).setText("Bench");
        ((TextView) screen.getView().findViewById(R.id.experiment_field)).setText("Plates");
        ((TextView) screen.getView().findViewById(R.id.sample_field)).setText("Sample1");
        shadowOf(activity).clickMenuItem(R.id.lc_action_add_sample);
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The sample name moves from Sample1 to Sample2, and the counts restart at 0.
        assertEquals("Sample2", ((TextView) screen.getView().findViewById(R.id.sample_field)).getText().toString());
        assertEquals("0", value(counter(screen, 0)));
        LabCounterExperiment first = saved(activity, "Plates").get(0);
        assertEquals("Sample1", first.samplename);
        // The saved copy keeps the rename, with the second counter in its collection named White.
        assertEquals("White", ((LabCounter) first.counters.toArray()[1]).name);

        // reset one counter (long press on -) and all counters (menu)
        tap(counter(screen, 0), R.id.lc_counter_increment_button, 2);
        tap(counter(screen, 1), R.id.lc_counter_increment_button, 2);
        // The positive button of the question resets only counter 0, leaving counter 1 at 2.
        counter(screen, 0).findViewById(R.id.lc_counter_decrement_button).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0", value(counter(screen, 0)));
        assertEquals("2", value(counter(screen, 1)));
        // a long press on - that the user cancels leaves the count as it was
        View minus = counter(screen, 1).findViewById(R.id.lc_counter_decrement_button);
        // Builds a real long press from touch events instead of performLongClick: DOWN, one second
        // of looper time, then UP at now + 1000.
        long now = SystemClock.uptimeMillis();
        minus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        minus.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("2", value(counter(screen, 1)));
        // The reset menu item asks once, then sets every counter to 0.
        shadowOf(activity).clickMenuItem(R.id.lc_action_reset);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0", value(counter(screen, 1)));

        // the screen comes back with its experiment after the activity is recreated
        activity = controller.recreate().get();
        idle();
        LabCounterMainFragment back = (LabCounterMainFragment) content(activity);
        assertEquals("Plates", back.getExperiment().name);
    }
}
