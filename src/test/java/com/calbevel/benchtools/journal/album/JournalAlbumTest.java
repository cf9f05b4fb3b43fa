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
import com.calbevel.benchtools.journal.JournalHosted;
import com.calbevel.benchtools.labcounter.LabCounterExperiment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;

@Config(shadows = JournalAlbumTest.JpegCamera.class)
public class JournalAlbumTest extends JournalHosted {

    /** Robolectric's camera, handing the picture callback a real JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(jpeg(), null);
        }
    }

    /** The device gallery: one picture, its file path in the DATA column. */
    public static class Gallery extends ContentProvider {
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }
        @Override public String getType(Uri u) { return "image/jpeg"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private MainActivity openAlbum() {
        MainActivity a = openJournal();
        menu(a, R.id.jn_photos_menu);
        assertTrue(content(a) instanceof JournalAlbumMainFragment);
        return a;
    }

    private static GridView grid(MainActivity a) {
        return (GridView) content(a).getView().findViewById(R.id.jn_gridview);
    }

    private static void bar(MainActivity a, int id) {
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
        assertEquals(1, grid(a).getAdapter().getCount());

        File picked = new File(a.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) { out.write(jpeg()); }
        Gallery.path = picked.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        bar(a, R.id.jn_device_album_image);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idle();
        assertEquals(2, photos(a).size());
        assertTrue(new File(photos(a).get(1).getThumbLocalPath()).exists());

        bar(a, R.id.jn_take_picture);
        JournalCamera camera = (JournalCamera) content(a);
        camera.getView().findViewById(R.id.jn_camera_photo).performClick();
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
        assertEquals("Bench > Count", list.getAdapter().getItem(0));
    }
}
