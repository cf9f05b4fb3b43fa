/*
 * Exercises the growth curves grid, its save-as dialog, the edit-mode date headers, reset, the
 * four-field calculator and the chart's doubling times. Cells are reached by child index in
 * gc_data_table, and private chart state is read by reflection. A cell's first index picks the
 * sample, matching gc_column_header, and its second picks the time point, matching gc_row_header,
 * whose date the chart uses as x. The doubling time is the inverse slope of a least-squares fit of
 * log2 OD against minutes over the selected points.
 */
package com.calbevel.benchtools.growthcurves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.TextView;

import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.Hosted;
import com.calbevel.benchtools.MainActivity;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.timer.LabTimerTest;

import org.achartengine.chart.LineChart;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Date;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GrowthCurvesTest extends Hosted {

    /**
     * Children of gc_data_table run row by row, COLUMNS per row, so (row, col) is child row *
     * COLUMNS + col; (2, 0) is child 2 * COLUMNS.
     */
    private static EditText cell(Fragment grid, int row, int col) {
        return (EditText) ((ViewGroup) grid.getView().findViewById(R.id.gc_data_table)).getChildAt(row * GrowthCurvesExperiment.COLUMNS + col);
    }

    private static String text(Fragment f, int id, int child) {
        return ((TextView) ((ViewGroup) f.getView().findViewById(id)).getChildAt(child)).getText().toString();
    }

    /**
     * getDeclaredField finds only fields declared on the object's own class, not inherited ones;
     * setAccessible lets private ones be read.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Utility 0 must be the growth curves grid, as the cast requires.
     */
    private GrowthCurvesMainFragment open(MainActivity activity) {
        LabTimerTest.utility(activity, 0);
        return (GrowthCurvesMainFragment) content(activity);
    }

    @Test
    public void odValuesStampTheirColumnAndSampleAndAreSavedAs() throws Exception {
        MainActivity activity = start();
        GrowthCurvesMainFragment grid = open(activity);
        // Values for samples 1 and 3 at time point 0 stamp time point 0's date and name sample
        // headers 0 and 2; time point 1 keeps an empty date.
        cell(grid, 0, 0).setText("0.15");
        cell(grid, 2, 0).setText("0.3");
        assertFalse(text(grid, R.id.gc_row_header, 0).isEmpty());
        assertTrue(text(grid, R.id.gc_row_header, 1).isEmpty());
        assertEquals("Sample01", text(grid, R.id.gc_column_header, 0));
        assertEquals("Sample03", text(grid, R.id.gc_column_header, 2));

        // Save-as shows the dialog found under the tag "dialog".
        shadowOf(activity).clickMenuItem(R.id.bt_action_save_as);
        idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        View view = dialog.getDialog().findViewById(R.id.save_button).getRootView();
        ((EditText) view.findViewById(R.id.jn_project_name)).setText("Bench");
        ((EditText) view.findViewById(R.id.jn_experiment_name)).setText("E. coli");
        view.findViewById(R.id.save_button).performClick();
        idle();
        GrowthCurvesExperiment saved = DBHelper.instance(activity).getDao(GrowthCurvesExperiment.class)
                .queryForEq("name", "E. coli").get(0);
        // getValue(2, 0) is sample 3 at time point 0, the 0.3 typed into cell (2, 0).
        assertEquals(0.3f, saved.getValue(2, 0), 0);
        assertEquals("Sample03", saved.sampleNames.get(2));

        // edit mode: a column's date is set from the picker; reset empties the grid
        shadowOf(activity).clickMenuItem(R.id.gc_action_edit_mode);
        View header = ((ViewGroup) grid.getView().findViewById(R.id.gc_row_header)).getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at (1, 1) inside header child 1 opens that time point's date and time
        // dialog.
        header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        AlertDialog dates = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((DatePicker) dates.findViewById(R.id.date_picker)).updateDate(2024, 2, 5);
        ((TimePicker) dates.findViewById(R.id.time_picker)).setHour(14);
        ((TimePicker) dates.findViewById(R.id.time_picker)).setMinute(30);
        // DatePicker counts months from zero, so month 2 appears as 03, and hour 14 appears as
        // 2:30PM.
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("03/05/2024 2:30PM", text(grid, R.id.gc_row_header, 1));
        // Reset asks first; the positive button empties the grid, including cell (2, 0).
        grid.getView().findViewById(R.id.gc_reset_values).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", cell(grid, 2, 0).getText().toString());
        // The second click leaves edit mode.
        shadowOf(activity).clickMenuItem(R.id.gc_action_edit_mode);

        // the calculator solves whichever of the four fields is left blank
        shadowOf(activity).clickMenuItem(R.id.gc_action_calculate);
        idle();
        Fragment calc = content(activity);
        int[] ids = {R.id.doubling_time, R.id.starting_od, R.id.total_growth_time, R.id.final_od};
        String[] known = {"30", "0.1", "90", "0.8"};
        // Each pass resets, fills three fields and expects the blank one solved to its known
        // value; the four agree, since 0.1 doubled 90 / 30 = 3 times is 0.8.
        for (int blank = 0; blank < 4; blank++) {
            calc.getView().findViewById(R.id.reset_button).performClick();
            // Reset must empty all four, or a value left from the last pass would count as given.
            for (int id : ids) assertEquals("", ((EditText) calc.getView().findViewById(id)).getText().toString());
            for (int i = 0; i < 4; i++)
                if (i != blank) ((EditText) calc.getView().findViewById(ids[i])).setText(known[i]);
            // The solved value is parsed back from text, so it is compared within 0.01.
            assertEquals(Float.parseFloat(known[blank]),
                    Float.parseFloat(((EditText) calc.getView().findViewById(ids[blank])).getText().toString()), 0.01f);
        }
        // the calculator comes back with its fields after the activity is recreated
        activity = controller.recreate().get();
        idle();
        // After recreate the calculator is back with the last pass's solved final OD, shown with
        // two decimals as 0.80.
        assertEquals("0.80", ((EditText) content(activity).getView().findViewById(R.id.final_od)).getText().toString());
    }

    @Test
    public void theChartGivesDoublingTimesOfTheSelectedPointsAndSavesThem() throws Exception {
        MainActivity activity = start();
        GrowthCurvesMainFragment grid = open(activity);
        // one sample doubling every 30 min over its first half hour, then faster; dated out of column order
        long t0 = new Date().getTime();
        GrowthCurvesExperiment e = grid.getExperiment();
        cell(grid, 0, 0).setText("1.6");
        cell(grid, 0, 1).setText("0.1");
        cell(grid, 0, 2).setText("0.2");
        // Time points 0, 1 and 2 hold 1.6, 0.1 and 0.2 but are dated 90, 0 and 30 minutes, so the
        // fit must follow the dates, not the column order.
        e.sampleDates.set(0, new Date(t0 + 90 * 60000));
        e.sampleDates.set(1, new Date(t0));
        e.sampleDates.set(2, new Date(t0 + 30 * 60000));

        shadowOf(activity).clickMenuItem(R.id.gc_action_graph);
        idle();
        ChartFragment chart = (ChartFragment) content(activity);
        // Only sample 1 has values, so there is one lane. With log2 OD = L, L + 1, L + 4 at 0, 30,
        // 90 minutes, mean x is 40, Sxx = 1600 + 100 + 2500 = 4200 and Sxy = 190, so the doubling
        // time is 4200 / 190 ≈ 22.1 minutes.
        java.util.List<?> lanes = (java.util.List<?>) field(chart, "mSampleLanes");
        assertEquals(1, lanes.size());
        // all points: the least-squares fit of log2 OD over minutes
        assertEquals(4200.0 / 190.0, (double) field(lanes.get(0), "doublingTime"), 0.01);

        // select the first two points by tapping them on the chart
        ViewGroup root = (ViewGroup) chart.getView().findViewById(R.id.root_layout);
        View chartView = root.getChildAt(0);
        // The chart view is laid out and drawn once at 800 by 600 so toScreenPoint maps data to
        // pixels at that size.
        chartView.layout(0, 0, 800, 600);
        chartView.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(800, 600, android.graphics.Bitmap.Config.ARGB_8888)));
        LineChart line = (LineChart) field(chart, "mLineChart");
        for (long minutes : new long[] {0, 30}) {
            // Each point is found on screen from its time in ms and its OD, then tapped with a
            // down and an up at that pixel.
            double[] p = line.toScreenPoint(new double[] {t0 + minutes * 60000, minutes == 0 ? 0.1 : 0.2});
            long now = SystemClock.uptimeMillis();
            chartView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) p[0], (float) p[1], 0));
            chartView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, (float) p[0], (float) p[1], 0));
            idle();
        }
        // With only the 0- and 30-minute points, 0.1 to 0.2 is one doubling in 30 minutes.
        assertEquals(30.0, (double) field(lanes.get(0), "doublingTime"), 0.01);

        shadowOf(activity).clickMenuItem(R.id.bt_action_save_as);
        idle();
        // The experiment is read back by its own _id.
        GrowthCurvesExperiment saved = DBHelper.instance(activity).getDao(GrowthCurvesExperiment.class).queryForEq("_id", e._id).get(0);
        // Selections are kept by time point: the chosen 0- and 30-minute points are time points 1
        // and 2, and the 90-minute point, time point 0, stays unselected.
        assertTrue(saved.pointSelections[1] && saved.pointSelections[2] && !saved.pointSelections[0]);
        assertEquals(30.0, saved.doublingTimes[0], 0.01);

        // switching the lane off in the sample list leaves it no doubling time
        View item = ((android.widget.BaseAdapter) field(chart, "mSpinnerAdapter")).getView(0, null, root);
        // The adapter's first item is built directly and its checkbox clicked, switching the lane
        // off.
        item.findViewById(R.id.sample_enabled_checkbox).performClick();
        assertEquals(0.0, (double) field(lanes.get(0), "doublingTime"), 0.01);
    }

    @Test
    public void aLaneWithFewerValuesGetsItsDoublingTimeFromItsOwnValues() throws Exception {
        MainActivity activity = start();
        GrowthCurvesMainFragment grid = open(activity);
        // sample 1 has three values, sample 2 only the first two; both double every 30 min
        long t0 = new Date().getTime();
        // Sample 1 gets 0.1, 0.2, 0.4 at 0, 30, 60 minutes and sample 2 only 0.1 and 0.2; both
        // give 30 minutes only if sample 2's empty third cell stays out of its fit.
        for (int col = 0; col < 3; col++) {
            cell(grid, 0, col).setText(String.valueOf(0.1 * (1 << col)));
            if (col < 2) cell(grid, 1, col).setText(String.valueOf(0.1 * (1 << col)));
            grid.getExperiment().sampleDates.set(col, new Date(t0 + col * 30 * 60000));
        }
        shadowOf(activity).clickMenuItem(R.id.gc_action_graph);
        idle();
        java.util.List<?> lanes = (java.util.List<?>) field(content(activity), "mSampleLanes");
        assertEquals(30.0, (double) field(lanes.get(0), "doublingTime"), 0.01);
        assertEquals(30.0, (double) field(lanes.get(1), "doublingTime"), 0.01);
    }
}
