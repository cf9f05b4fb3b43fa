/*
 * Shared base for the journal tests. Static helpers create projects, experiments and photo records
 * directly in the app's tables, sign this install in on the stub server, and post form requests
 * there and parse the JSON reply. The server URL comes from the benchtools.server system property.
 * Small UI helpers click a menu item, confirm the latest alert or tap a list row, each followed by
 * idle so its effects can be asserted straight away.
 */
package com.calbevel.benchtools.journal;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.Experiment;
import com.calbevel.benchtools.Hosted;
import com.calbevel.benchtools.Installation;
import com.calbevel.benchtools.MainActivity;
import com.calbevel.benchtools.Project;
import com.calbevel.benchtools.journal.album.PhotoDBHelper;
import com.calbevel.benchtools.journal.album.PhotoRecord;
import com.calbevel.benchtools.journal.album.ProjectPhoto;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.dao.Dao;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

/** What the journal tests share: seeding the tables, signing in on the stub server, reading what it keeps. */
public abstract class JournalHosted extends Hosted {

    /**
     * The project is stored through its DAO and returned after create.
     */
    protected static Project project(Context c, String name) throws Exception {
        Project p = new Project();
        p.name = name;
        DBHelper.instance(c).getDao(Project.class).create(p);
        return p;
    }

    /**
     * The cast is unchecked because the DAO is looked up by e's runtime class; creation and
     * modification dates are the same instant.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Experiment> T experiment(Context c, T e, Project p, String name, String sample) throws Exception {
        e.project = p;
        e.name = name;
        e.samplename = sample;
        e.notes = "";
        e.creationDate = e.modificationDate = new Date();
        ((Dao<T, Integer>) DBHelper.instance(c).getDao(e.getClass())).create(e);
        return e;
    }

    /** A photo file (and its thumbnail) on the device, recorded in the given state, linked to the experiments named. */
    protected static PhotoRecord photo(Context c, String name, int state, String... projectAndExperiment) throws Exception {
        PhotoRecord photo = new PhotoRecord();
        photo.photoName = name;
        photo.state = state;
        photo.createDate = new Date();
        // The photo and its thumbnail get the same small JPEG bytes.
        byte[] jpeg = jpeg();
        try (FileOutputStream out = new FileOutputStream(photo.getLocalPath())) { out.write(jpeg); }
        try (FileOutputStream out = new FileOutputStream(photo.getThumbLocalPath())) { out.write(jpeg); }
        PhotoDBHelper.savePhotoRecord(photo, c);
        // Names come in pairs, project then experiment, each pair making one link; an odd count
        // reads past the end and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < projectAndExperiment.length; i += 2) {
            ProjectPhoto link = new ProjectPhoto();
            link.projectName = projectAndExperiment[i];
            link.experimentName = projectAndExperiment[i + 1];
            link.photo = photo;
            link.createDate = new Date();
            PhotoDBHelper.saveExperiment(link, c);
        }
        // The record returned is read back from the table by name, not the object built here; get
        // throws if no row has the name, and with duplicate names the first found is returned.
        return photos(c).stream().filter(p -> p.photoName.equals(name)).findFirst().get();
    }

    protected static List<PhotoRecord> photos(Context c) throws Exception {
        return DBHelper.instance(c).getDao(PhotoRecord.class).queryForAll();
    }

    /**
     * A blank 40 by 30 bitmap at JPEG quality 90 gives a small, readable image file.
     */
    protected static byte[] jpeg() {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Registers an account for this install on the stub server and stores the sign-in as the app's login does. */
    protected static void signIn(Context c) throws IOException {
        String uid = Installation.id(c);
        // The email is built from the install id so each install has its own account, and doLogin
        // later signs in with the same email.
        post("mregister", "uid=" + uid + "&ufn=Ann+Lab&zll=" + URLEncoder.encode(uid + "@lab.example", "UTF-8") + "&zlp=secret");
        // commit writes the preferences synchronously, before the next step reads them.
        PreferenceManager.getDefaultSharedPreferences(c).edit()
                .putString(Config.USER_ID, uid).putBoolean("logged_in", true).commit();
    }

    /** What the stub server keeps of this install's journal (the pull-sync answer). */
    protected static JsonObject serverJournal(Context c) throws IOException {
        // The reply has mod and del objects, which the tests read by kind.
        return post("mbtjournal", "uid=" + Installation.id(c) + "&giveAll=1");
    }

    protected static JsonObject post(String method, String form) throws IOException {
        // The base URL is the benchtools.server property; without it the URL starts with "null"
        // and new URL throws MalformedURLException.
        HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty("benchtools.server") + "/api/v1/" + method).openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing to the output stream with output enabled sends the form as a POST.
        con.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStreamReader in = new InputStreamReader(con.getInputStream(), "UTF-8")) {
            // getAsJsonObject throws if the reply is not a JSON object.
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /**
     * Clicks the positive button of the latest alert dialog, then idles so its handler's effects
     * show.
     */
    protected static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static void menu(MainActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /**
     * The adapter builds the row view, and performItemClick runs the list's item listener as a tap
     * at that position would.
     */
    protected static void tapRow(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, 0);
        idle();
    }
}
