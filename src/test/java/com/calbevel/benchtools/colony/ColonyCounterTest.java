/*
 * Drives the colony counter end to end under Robolectric. A drawn plate image is put in the media
 * provider and picked through the camera screen's gallery button. The test then counts it at two
 * sensitivities, edits the count by taps and saves it to the journal twice. The helpers build the
 * image file, expose it through the content resolver, read the shown count and send a bare
 * touch-down. The second save checks that declining the overwrite leaves one photo record.
 */
package com.calbevel.benchtools.colony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.Hosted;
import com.calbevel.benchtools.MainActivity;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.journal.album.PhotoRecord;
import com.calbevel.benchtools.timer.LabTimerTest;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Native graphics mode makes drawing and compressing the bitmap produce real pixels, which the
 * counter needs to find colonies.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColonyCounterTest extends Hosted {

    /** A dark plate photo (as dark as the view around it) with 5 large and 3 small light colonies. */
    private static void plate(File f) throws Exception {
        // On 800 by 600, circles of radius 60 and 12 stay apart and inside the frame, so each is
        // one colony; the two sizes are what let the sensitivity separate 5 from 8.
        Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLACK);
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        int[][] big = {{130, 130}, {400, 120}, {660, 140}, {200, 430}, {560, 440}};
        for (int[] s : big) c.drawCircle(s[0], s[1], 60, p);
        int[][] small = {{300, 300}, {480, 290}, {700, 330}};
        for (int[] s : small) c.drawCircle(s[0], s[1], 12, p);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG ignores the quality value and is lossless, so the edges the counter reads are
            // exactly as drawn.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The photo put in the gallery (the media provider), which keeps it at its DATA path. */
    private static Uri gallery(Activity activity) throws Exception {
        // Only name and type are given; the provider fills in the DATA path, which is read back so
        // the image is written where the row says it lives.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "plate.png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (Cursor c = activity.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            // moveToFirst must come before getString; querying by the inserted uri returns that
            // one row.
            c.moveToFirst();
            File file = new File(c.getString(0));
            // Parent directories are made first so the FileOutputStream in plate can open the
            // path.
            file.getParentFile().mkdirs();
            plate(file);
            // The supplier makes opening this uri read the file just written, and the picked
            // result depends on that; each call opens a fresh stream, and a missing file surfaces
            // as RuntimeException because the lambda cannot throw checked exceptions.
            shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new RuntimeException(e);
                }
            });
        }
        return uri;
    }

    /**
     * The count is compared as the shown text, such as "5", not as a number.
     */
    private static String count(ColonyProcessing screen) {
        return ((TextView) screen.getView().findViewById(R.id.counter)).getText().toString();
    }

    /** The image does not take the touch, so of a tap it sees only the down event. */
    private static void tap(View v, float x, float y) {
        // Down time and event time are both now, with meta state 0.
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void aPickedPlateIsCountedEditedAndSaved() throws Exception {
        MainActivity activity = start();
        // Utility 4 must be the colony camera, as the cast on the next line requires.
        LabTimerTest.utility(activity, 4);
        ColonyCamera camera = (ColonyCamera) content(activity);
        Uri picked = gallery(activity);
        camera.getView().findViewById(R.id.gallery_button).performClick();
        // The gallery click starts an activity for result; its intent is answered with RESULT_OK
        // and the picked uri, standing in for the gallery app.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // Idling lets the result be handled so the processing screen replaces the camera.
        idle();
        ColonyProcessing screen = (ColonyProcessing) content(activity);

        // done positioning: the count keeps the large colonies at the lowest sensitivity
        View done = activity.getActionBar().getCustomView().findViewById(R.id.btn_edit);
        // The count reads 0 until done is pressed; at the lowest sensitivity only the five
        // radius-60 circles pass.
        done.performClick();
        until("the count", () -> !count(screen).equals("0"));
        assertEquals("5", count(screen));
        assertEquals(View.VISIBLE, activity.getActionBar().getCustomView().findViewById(R.id.btn_add).getVisibility());
        // a higher sensitivity takes the small ones too
        ((SeekBar) screen.getView().findViewById(R.id.seekBar)).setProgress(9);
        until("the recount", () -> count(screen).equals("8"));

        // +/- colony: a tap on a colony removes it, a tap on bare plate adds one
        activity.getActionBar().getCustomView().findViewById(R.id.btn_add).performClick();
        View image = screen.getView().findViewById(R.id.imageView1);
        // (10, 10) lies in the black corner, away from every circle, so the first tap adds a
        // colony (8 to 9) and the second hits that new one and removes it (9 to 8).
        tap(image, 10, 10);
        assertEquals("9", count(screen));
        tap(image, 10, 10);
        assertEquals("8", count(screen));

        // Save opens a dialog fragment under the tag "dialog".
        activity.getActionBar().getCustomView().findViewById(R.id.btn_save1).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        // The name fields are reached from the save button's root view, the dialog window's whole
        // view tree.
        View view = dialog.getDialog().findViewById(R.id.save_button).getRootView();
        ((EditText) view.findViewById(R.id.jn_project_name)).setText("Bench");
        ((EditText) view.findViewById(R.id.jn_experiment_name)).setText("Plates");
        ((EditText) view.findViewById(R.id.jn_sample_name)).setText("LB 1");
        view.findViewById(R.id.save_button).performClick();
        idle();
        ColonyCounterExperiment saved = DBHelper.instance(activity)
                .getDao(ColonyCounterExperiment.class).queryForEq("name", "Plates").get(0);
        // The stored count is the edited 8, not the first 5.
        assertEquals(8, saved.count);
        // fName of the processing screen names the photo file under benchtools/journal on external
        // storage.
        String name = ((ColonyProcessing) content(activity)).fName;
        assertTrue(new File(Environment.getExternalStorageDirectory(), "benchtools/journal/" + name + ".jpg").exists());

        // saving again under the same names and cancelling the overwrite stores no second photo
        activity.getActionBar().getCustomView().findViewById(R.id.btn_save1).performClick();
        idle();
        dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        view = dialog.getDialog().findViewById(R.id.save_button).getRootView();
        ((EditText) view.findViewById(R.id.jn_project_name)).setText("Bench");
        ((EditText) view.findViewById(R.id.jn_experiment_name)).setText("Plates");
        ((EditText) view.findViewById(R.id.jn_sample_name)).setText("LB 1");
        // The same project, experiment and sample names make the save ask to overwrite; the
        // negative button declines.
        view.findViewById(R.id.save_button).performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Only the first save's photo record remains.
        assertEquals(1, DBHelper.instance(activity).getDao(PhotoRecord.class).countOf());
    }
}
