/*
 * Exercises the journal photo album in the hosted activity, with real bitmap decoding. JpegCamera
 * makes Robolectric's camera return a JPEG, and Gallery is a content provider that answers every
 * query with one file path; together they let the album take and import pictures. Helpers open the
 * album from the journal menu, press action-bar buttons, bind every grid cell again and look
 * photos up by name in the photo table. The tests cover import, photo and video capture,
 * attaching, detaching and deleting selected photos and, signed in, uploads, sending, downloads
 * and server-side removal, polled with until.
 */
package com.calbevel.benchtools.journal.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.calbevel.benchtools.MainActivity;
import com.calbevel.benchtools.Project;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.colony.ColonyCounterExperiment;
import com.calbevel.benchtools.journal.JournalHosted;
import com.calbevel.benchtools.labcounter.LabCounterExperiment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;

/** Real bitmap decoding (native graphics): a cell without a readable thumbnail offers the download. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = JournalAlbumTest.JpegCamera.class)
public class JournalAlbumTest extends JournalHosted {

    /** Robolectric's camera, handing the picture callback a real JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is called, with the bytes of jpeg(); the shutter and raw
            // callbacks are never invoked.
            jpeg.onPictureTaken(jpeg(), null);
        }
    }

    /** The device gallery: one picture, its file path in the DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider; every query
         * returns this one row whatever the uri, projection or selection.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Only the DATA column exists, so the app has to resolve the picked uri to a file path
            // through it.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }
        @Override public String getType(Uri u) { return "image/jpeg"; }
        /**
         * Writes are not supported: insert yields null, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private MainActivity openAlbum() {
        return openAlbum(start());
    }

    /**
     * Journal menu button, then the photos item; the assertion makes sure the album is in front,
     * since grid and select cast the current fragment.
     */
    private MainActivity openAlbum(MainActivity a) {
        a.findViewById(R.id.jl_main_menu_button).performClick();
        idle();
        menu(a, R.id.jn_photos_menu);
        assertTrue(content(a) instanceof JournalAlbumMainFragment);
        return a;
    }

    private static GridView grid(MainActivity a) {
        // Reads from whichever fragment is current, so it only works while the album is shown.
        return (GridView) content(a).getView().findViewById(R.id.jn_gridview);
    }

    private static void bar(MainActivity a, int id) {
        // The album's buttons live in the action bar's custom view rather than an options menu;
        // idle lets the click's work finish before the caller checks.
        a.getActionBar().getCustomView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void theAlbumImportsTakesAndShowsPhotosAndTheirExperiments() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Project p = project(c, "Bench");
        experiment(c, new LabCounterExperiment(), p, "Count", "s");
        photo(c, "old", 1, "Bench", "Count");
        MainActivity a = openAlbum();
        // The grid starts with the single seeded photo.
        assertEquals(1, grid(a).getAdapter().getCount());

        File picked = new File(a.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) { out.write(jpeg()); }
        Gallery.path = picked.getPath();
        // Registered under the authority "media", the same authority as the content uri handed
        // back as the pick result.
        Robolectric.setupContentProvider(Gallery.class, "media");
        bar(a, R.id.jn_device_album_image);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The id in the result uri does not matter, since Gallery returns the picked file for any
        // query.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idle();
        // The import is appended after the seeded photo, at index 1, and its thumbnail is written
        // to disk.
        assertEquals(2, photos(a).size());
        assertTrue(new File(photos(a).get(1).getThumbLocalPath()).exists());

        bar(a, R.id.jn_take_picture);
        JournalCamera camera = (JournalCamera) content(a);
        camera.getView().findViewById(R.id.jn_camera_photo).performClick();
        // The shutter press starts an autofocus; reporting success lets the app take the picture,
        // which JpegCamera answers with real JPEG bytes.
        shadowOf(camera.camera).invokeAutoFocusCallback(true, camera.camera);
        idle();
        assertTrue(content(a) instanceof JournalAlbumMainFragment);
        PhotoRecord taken = photos(a).get(2);
        assertTrue(new File(taken.getLocalPath()).length() > 0 && new File(taken.getThumbLocalPath()).exists());

        bar(a, R.id.jn_take_picture);
        content(a).getView().findViewById(R.id.jn_camera_video).performClick();
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        File clip = new File(a.getCacheDir(), "clip.mp4");
        // Eight bytes are enough here: the test checks that the clip is copied whole (length 8)
        // and stored as type 2.
        try (FileOutputStream out = new FileOutputStream(clip)) { out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}); }
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        idle();
        PhotoRecord video = photos(a).get(3);
        assertEquals(2, video.type);
        assertEquals(8, new File(video.getLocalPath()).length());

        tapRow(grid(a), 0);
        assertTrue(content(a) instanceof JournalPhotoPreview);
        menu(a, R.id.jn_photo_experiments);
        AttachExperimentsFragment attached = (AttachExperimentsFragment) content(a);
        ListView list = (ListView) attached.getView().findViewById(android.R.id.list);
        // The seeded photo's experiments item lists its experiment as "project > experiment".
        assertEquals("Bench > Count", list.getAdapter().getItem(0));
    }

    /**
     * Enters select mode, then taps the cell of each photo whose name matches exactly. Grid
     * positions are taken to equal indexes in album.photos, and a name with no match taps nothing.
     */
    private static void select(MainActivity a, String... names) throws Exception {
        bar(a, R.id.jn_select);
        JournalAlbumMainFragment album = (JournalAlbumMainFragment) content(a);
        for (String name : names)
            for (int i = 0; i < album.photos.size(); i++)
                if (album.photos.get(i).photoName.equals(name)) tapRow(grid(a), i);
    }

    /**
     * First record with that name in the photo table, or null when none.
     */
    private static PhotoRecord named(Context c, String name) throws Exception {
        return photos(c).stream().filter(p -> p.photoName.equals(name)).findFirst().orElse(null);
    }

    @Test
    public void selectedPhotosAreAttachedDetachedAndDeletedOnTheDevice() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Project p = project(c, "Bench");
        experiment(c, new ColonyCounterExperiment(), p, "Colonies", "plate");
        // Both photos start in state 4 with no experiment.
        photo(c, "keep", 4);
        photo(c, "drop", 4);
        MainActivity a = openAlbum();
        select(a, "keep");
        bar(a, R.id.jn_attach);
        // Briefly covered before the tap (paused, not stopped): the photo is still attached.
        controller.pause().resume();
        idle();
        ListView experiments = (ListView) content(a).getView().findViewById(android.R.id.list);
        assertEquals("Bench > Colonies", experiments.getAdapter().getItem(0));
        tapRow(experiments, 0);
        assertTrue(content(a) instanceof JournalAlbumMainFragment);
        PhotoRecord keep = named(a, "keep");
        // Attaching sets state 1 and links the one chosen experiment.
        assertEquals(1, keep.state);
        assertEquals("Colonies", keep.photoExperiments.iterator().next().experimentName);

        select(a, "keep");
        bar(a, R.id.jn_remove);
        keep = named(a, "keep");
        // Detaching this photo, which was never uploaded, leaves state 3 with no experiments.
        assertEquals(3, keep.state);
        assertEquals(0, keep.photoExperiments.size());

        select(a, "drop");
        bar(a, R.id.jn_delete_image);
        assertEquals(null, named(a, "drop"));
        // The deleted photo's file path is derived from keep's path by swapping the name, which
        // relies on both files sharing a folder.
        assertFalse(new File(keep.getLocalPath().replace("keep", "drop")).exists());
        assertEquals(1, grid(a).getAdapter().getCount());
    }

    /**
     * Waits through both stages for one photo: first a thumbnail url on the server, then state 2.
     * Each check rereads the record through now, so the background work is seen as it lands.
     */
    private static void upload(MainActivity a, String name) {
        redraw(a);
        until(name + " uploaded with its thumbnail", () -> !now(a, name).amazonThumbPath.isEmpty());
        // The grid drawn again sends the attachment if the upload left the photo in state 1.
        redraw(a);
        until(name + " sent", () -> now(a, name).state == 2);
    }

    /** The grid shown again: reloaded from the table (Select, then Cancel) and each cell bound. */
    private static void redraw(MainActivity a) {
        bar(a, R.id.jn_select);
        bar(a, R.id.jn_select);
        // Calling getView for every position binds each cell as drawing would; per-cell work such
        // as the upload starts from this binding.
        for (int i = 0; i < grid(a).getAdapter().getCount(); i++) grid(a).getAdapter().getView(i, null, grid(a));
    }

    /**
     * Returns only the HTTP status of a GET, with I/O errors made unchecked so it fits in
     * assertions; 200 means the file is stored and 404 that it is gone.
     */
    private static int served(String url) {
        try {
            return ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unchecked wrapper around named for use inside until's lambdas.
     */
    private static PhotoRecord now(Context c, String name) {
        try {
            return named(c, name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void attachedPhotosAreUploadedVerifiedAndSentThenDetachedDeletedAndDownloaded() throws Exception {
        // a and c are the same activity; c is used where a Context is meant.
        MainActivity a = start(), c = a;
        signIn(c);
        Project p = project(c, "Bench");
        experiment(c, new LabCounterExperiment(), p, "Count", "s");
        photo(c, "x", 1, "Bench", "Count");
        photo(c, "z", 4);
        openAlbum(a);
        upload(a, "x");
        // Attached later, when x is already sent: the upload then carries both photos of the experiment.
        select(a, "z");
        bar(a, R.id.jn_attach);
        tapRow((ListView) content(a).getView().findViewById(android.R.id.list), 0);
        upload(a, "z");
        PhotoRecord x = now(c, "x"), z = now(c, "z");
        assertEquals(200, served(x.amazonPath));
        assertEquals(200, served(x.amazonThumbPath));
        // The server's journal lists each sent file under mod.images with its project and
        // experiment names; both photos' urls must be among them.
        String files = serverJournal(c).getAsJsonObject("mod").getAsJsonArray("images").toString();
        assertTrue(files, files.contains("\"project_name\":\"Bench\",\"experiment_name\":\"Count\"")
                && files.contains(x.amazonPath) && files.contains(z.amazonPath));

        // A photo kept on the server only: its cell offers the download.
        PhotoRecord y = new PhotoRecord();
        y.photoName = "y";
        y.state = 4;
        // The record borrows x's uploaded path and has no local files, so the download has
        // something real to fetch.
        y.amazonPath = x.amazonPath;
        PhotoDBHelper.savePhotoRecord(y, c);
        redraw(a);
        JournalAlbumMainFragment album = (JournalAlbumMainFragment) content(a);
        // The cell's grid position is the record's index in album.photos.
        int at = album.photos.indexOf(album.photos.stream().filter(r -> r.photoName.equals("y")).findFirst().get());
        android.view.View download = grid(a).getAdapter().getView(at, null, grid(a)).findViewById(R.id.tap_to_download);
        assertEquals(android.view.View.VISIBLE, download.getVisibility());
        download.performClick();
        // The download must write both the thumbnail and a non-empty full file.
        until("the photo downloaded", () -> new File(now(c, "y").getThumbLocalPath()).exists()
                && new File(now(c, "y").getLocalPath()).length() > 0);

        select(a, "x");
        bar(a, R.id.jn_remove);
        // Detaching a sent photo waits for the server removal, which ends in state 4 with an empty
        // server path; the old url then answers 404.
        until("the detached photo removed from the server", () -> now(c, "x").state == 4);
        assertEquals("", now(c, "x").amazonPath);
        assertEquals(404, served(x.amazonPath));

        select(a, "z");
        bar(a, R.id.jn_delete_image);
        // Deleting a sent photo removes the record, both server files and the local file.
        until("the sent photo deleted", () -> now(c, "z") == null);
        assertEquals(404, served(z.amazonPath));
        assertEquals(404, served(z.amazonThumbPath));
        assertFalse(new File(z.getLocalPath()).exists());
    }
}
