/*
 * Robolectric tests that drive the app's protocol and reagent screens through MainActivity's
 * drawer, the way a user would, against a stub server whose base address comes from the
 * benchtools.server system property. Two pieces of static state carry over between tests in one
 * JVM: the MainActivity.isProtocolsReady flag and the ProtocolsDatabase singleton. The first is
 * reset before each test and the second after the app closes. The helpers stack on one another:
 * protocols waits for the sync and opens a tab, actions finds a row by name and opens its dialog,
 * and startGelRun and addProtocol build on both. Results are read back through ProtocolsDatabase,
 * DBHelper DAOs, and Robolectric shadows of dialogs, started intents and notifications.
 */
package com.calbevel.benchtools.protocols;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.Hosted;
import com.calbevel.benchtools.MainActivity;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.SaveDialog;
import com.calbevel.benchtools.protocols.player.ProtocolsPlayerFragment;
import com.calbevel.benchtools.protocols.player.ProtocolsPlayerViewerFragment;
import com.calbevel.benchtools.protocols.player.TimerInStepService;
import com.calbevel.benchtools.pubchase.Options;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The protocol and reagent jobs from the app's start (drawer entries), against the stub server:
 * browse, create/edit/delete, view and edit steps, annotate, start and carry out a run, a
 * protocol's reagents, sync with the id remap, and the reagent catalogue.
 */
public class ProtocolsJobsTest extends Hosted {

    /** Ready again once this app's start-up sync and vendor logos are done (a static flag). */
    @org.junit.Before
    public void notReadyYet() {
        // The flag is static, so it keeps a true left by an earlier test. protocols() waits on it,
        // and without this reset that wait could pass before this app's own sync has run.
        MainActivity.isProtocolsReady = false;
    }

    /** The protocols database is a singleton too: each test gets its own, once the app is closed. */
    @Override
    public void closeApp() throws Exception {
        // The parent closes the app first, and only then is the instance dropped. The next
        // getInstance then builds a new database instead of returning the one tied to the app just
        // closed.
        super.closeApp();
        // The field is read by reflection and made accessible, and set(null, null) works because
        // it is static: there is no instance to pass.
        java.lang.reflect.Field f = ProtocolsDatabase.class.getDeclaredField("localDatabaseInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The app at start, synced, on the Protocols screen from the drawer. */
    ProtocolsFragment protocols(MainActivity activity, int mode) {
        // Both conditions are required, because the flag alone does not prove the rows are in
        // place. The recent global table must hold the three public protocols that the browse test
        // counts.
        until("the protocol sync", () -> MainActivity.isProtocolsReady
                && ProtocolsDatabase.getInstance(activity).getRecentGlobal().getCount() == 3);
        // Drawer position 1 is the Protocols screen. In these tests position 0 opens the dashboard
        // and position 2 the reagent catalogue.
        activity.onItemClick(null, null, 1, 1);
        ProtocolsFragment f = (ProtocolsFragment) content(activity);
        // mode is the id of a button in the action bar's custom view, either btn_public or
        // btn_private, and clicking it switches which list the fragment shows.
        activity.getActionBar().getCustomView().findViewById(mode).performClick();
        return f;
    }

    static ListView list(ProtocolsFragment f) {
        return (ListView) f.getView().findViewById(R.id.recent_list);
    }

    static void clickRow(ListView list, int i) {
        // The row is built afresh from the adapter, not taken from the ListView's children, so
        // this works whether or not the list has been laid out. The click lands on item_layout,
        // the view whose click opens the action dialog.
        list.getAdapter().getView(i, null, list).findViewById(R.id.item_layout).performClick();
    }

    /**
     * Covers the public list: a public row's dialog, the vendor filter, text search, the empty
     * private tab, and switching screens.
     */
    @Test
    public void browsePublicProtocolsFilterAndSearch() {
        MainActivity activity = start();
        ProtocolsFragment f = protocols(activity, R.id.btn_public);
        assertEquals(3, list(f).getAdapter().getCount());
        clickRow(list(f), 0);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The action dialog of a public protocol hides its edit button. For a private protocol the
        // same button is visible, as the create/edit test checks.
        assertEquals(View.GONE, d.findViewById(R.id.edit).getVisibility());
        d.findViewById(R.id.cancel).performClick();

        android.view.ViewGroup vendors = (android.view.ViewGroup) f.getView().findViewById(R.id.vendorsContainer);
        // Each child of the container is cast to VendorButton. Only the one with vendor id 3 is
        // clicked, and that narrows the three protocols to one.
        for (int i = 0; i < vendors.getChildCount(); i++) {
            if (((VendorButton) vendors.getChildAt(i)).getVendorId() == 3) vendors.getChildAt(i).performClick();
        }
        assertEquals(1, list(f).getAdapter().getCount());
        ((EditText) f.getView().findViewById(R.id.search_protocols)).setText("TAE");
        assertEquals(1, list(f).getAdapter().getCount());
        // The adapter's items are Cursors already moved to the row, so the name is read through
        // the column index of "name".
        assertEquals("1x TAE running buffer", ((Cursor) list(f).getAdapter().getItem(0))
                .getString(((Cursor) list(f).getAdapter().getItem(0)).getColumnIndex("name")));

        activity.getActionBar().getCustomView().findViewById(R.id.btn_private).performClick();
        // This test never signs in, so the private tab lists nothing and shows the register
        // button.
        assertEquals(0, list(f).getAdapter().getCount());
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.register_button).getVisibility());

        // The screen left behind must not take down the bar of the one shown next.
        protocols(activity, R.id.btn_public);
        assertTrue(activity.getActionBar().getCustomView().isShown());
        // Drawer position 0 replaces the protocols screen with the dashboard, and the custom bar
        // must still be shown afterwards.
        activity.onItemClick(null, null, 0, 0);
        assertTrue(content(activity) instanceof com.calbevel.benchtools.DashboardMainFragment);
        assertTrue(activity.getActionBar().getCustomView().isShown());
    }

    /** Opens the action dialog of the public protocol named name. */
    static Dialog actions(ProtocolsFragment f, String name) {
        // A linear scan over the list's cursor rows, stopping at the first whose name matches
        // exactly. If none matches, it fails with the missing name rather than with an index
        // error.
        ListView l = list(f);
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) l.getAdapter().getItem(i);
            if (c.getString(c.getColumnIndex("name")).equals(name)) {
                clickRow(l, i);
                // The latest dialog is the one this click just opened.
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Starts a run of the gel protocol (its step 1 is the buffer protocol) through SaveDialog. */
    long startGelRun(MainActivity activity, String project) {
        // Start shows SaveDialog as a fragment tagged "dialog". Fragment commits are asynchronous,
        // so executePendingTransactions has to run before findFragmentByTag can find it.
        actions(protocols(activity, R.id.btn_public), "Agarose gel electrophoresis").findViewById(R.id.start).performClick();
        activity.getFragmentManager().executePendingTransactions();
        SaveDialog save = (SaveDialog) activity.getFragmentManager().findFragmentByTag("dialog");
        Dialog d = save.getDialog();
        // A null project takes the skip path, so no experiment is named. Otherwise the project
        // name and the experiment name "gel 1" are filled in and saved.
        if (project == null) d.findViewById(R.id.skip_button).performClick();
        else {
            ((EditText) d.findViewById(R.id.jn_project_name)).setText(project);
            ((EditText) d.findViewById(R.id.jn_experiment_name)).setText("gel 1");
            d.findViewById(R.id.save_button).performClick();
        }
        // The player that is now shown carries the run id as a long argument under "position".
        // addProtocol reads the same key as an int for a protocol id.
        return content(activity).getArguments().getLong("position");
    }

    /**
     * Starting the gel run writes the run itself, a child run for its nested buffer step, and an
     * experiment row linked to it. The runner list then shows the run's progress.
     */
    @Test
    public void startARunWritesItsChildRunAndExperimentAndListsItsProgress() throws Exception {
        MainActivity activity = start();
        long run = startGelRun(activity, "Gels");
        // With -1 the query returns two rows: the gel run and the child run made for its nested
        // buffer protocol.
        assertEquals(2, ProtocolsDatabase.getInstance(activity).getRunningProtocol(-1).getCount());
        // The experiment is found by process_id equal to the run id, and its name is the one typed
        // into SaveDialog.
        ProtocolsExperiments exp = DBHelper.instance(activity).getDao(ProtocolsExperiments.class)
                .queryBuilder().where().eq("process_id", run).queryForFirst();
        assertEquals("gel 1", exp.name);
        activity.onItemClick(null, null, 1, 1);
        ((ProtocolsFragment) content(activity)).onOptionsItemSelected(new RoboMenuItem(R.id.runner_button));
        ProtocolsPlayerFragment player = (ProtocolsPlayerFragment) content(activity);
        ListView runs = (ListView) player.getView().findViewById(R.id.protocols);
        // The running list's adapter is filled asynchronously, hence the wait. It lists one row,
        // so the child run does not appear as a run of its own.
        until("the running list", () -> runs.getAdapter() != null && runs.getAdapter().getCount() == 1);
        View row = runs.getAdapter().getView(0, null, runs);
        // max is the run's 7 step rows (the same count the viewer shows for this protocol), and
        // step 0 means none is done yet.
        assertEquals("7", ((TextView) row.findViewById(R.id.max)).getText().toString());
        assertEquals("0", ((TextView) row.findViewById(R.id.step)).getText().toString());

        // A protocol whose first and last steps both nest the buffer protocol: both are shown
        // expanded, and starting it gives each its own child run.
        ProtocolsDatabase db = ProtocolsDatabase.getInstance(activity);
        Cursor gel = db.getGlobalProtocol(1);
        Protocol two = Protocol.getFromJSON(gel.getString(gel.getColumnIndex("json")));
        // The copied step comes from a second parse of the JSON, so the appended step is a
        // separate object from the first one, not the same object twice.
        two.getSteps().add(Protocol.getFromJSON(two.toJSON()).getSteps().get(0));
        two.setName("Two buffers");
        two.setType("0");
        two.setId(50);
        // The protocol is stored as local and recent with type "0", which puts it under the
        // private tab used next.
        db.addLocalProtocol(50, two.toJSON(), 1, null);
        db.addRecentProtocol(50, "0", 1, "Two buffers");
        actions(protocols(activity, R.id.btn_private), "Two buffers").findViewById(R.id.start).performClick();
        activity.getFragmentManager().executePendingTransactions();
        ((SaveDialog) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(R.id.skip_button).performClick();
        // The gel's 7 rows plus 3 more for the second nested buffer step give 10. The player
        // expands both nested steps.
        assertEquals(10, ((ListView) content(activity).getView().findViewById(R.id.protocols)).getAdapter().getCount());
        actions(protocols(activity, R.id.btn_private), "Two buffers").findViewById(R.id.viewer).performClick();
        // The viewer expands both nested steps the same way, so it also shows 10 rows.
        assertEquals(10, ((ListView) content(activity).getView().findViewById(R.id.protocols)).getAdapter().getCount());
    }

    @Test
    public void carryOutARunTickChangeTimerAndFinish() throws Exception {
        MainActivity activity = start();
        long run = startGelRun(activity, null);
        ProtocolsPlayerViewerFragment player = (ProtocolsPlayerViewerFragment) content(activity);
        ListView steps = (ListView) player.getView().findViewById(R.id.protocols);
        assertEquals(7, steps.getAdapter().getCount());
        // Row 3 is the step whose changes are stored under step index 2, as getStepChanges below
        // shows.
        steps.getAdapter().getView(3, null, steps).findViewById(R.id.done).performClick();
        // The Protocol built from an empty string only holds the run id, so that getProgress can
        // count the run's done steps: one after this click.
        Protocol p = new Protocol("");
        p.setRun_id(run);

        assertEquals(1, p.getProgress(activity));

        steps.getAdapter().getView(3, null, steps).findViewById(R.id.edit).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.reagentamount)).setText("150");
        change.findViewById(R.id.confirmation_button).performClick();
        Cursor c = ProtocolsDatabase.getInstance(activity).getStepChanges(run, 2);
        assertTrue(c.getString(c.getColumnIndex("step_changes")).contains("150"));

        // The timer button writes a timer row and starts TimerInStepService. The started intent is
        // captured so the service can be run by hand.
        steps.getAdapter().getView(3, null, steps).findViewById(R.id.timer_button).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Cursor timer = ProtocolsDatabase.getInstance(activity).getTimer(run);
        assertEquals(1, timer.getCount());
        // The timer ends 1800 after getLondonTime(). The tolerance of 2 covers the clock moving
        // during the test.
        assertEquals(Protocol.getLondonTime() + 1800, timer.getInt(timer.getColumnIndex("end_time")), 2);
        started.putExtra(TimerInStepService.STEP_TIME, 1);
        // Robolectric does not run started services on its own. The service is built from the
        // captured intent with STEP_TIME overridden to 1, so it finishes at once, and started with
        // flags 0 and start id 1.
        Robolectric.buildService(TimerInStepService.class, started).create().startCommand(0, 1);
        ShadowNotificationManager nm = shadowOf((NotificationManager)
                activity.getSystemService(Context.NOTIFICATION_SERVICE));
        until("the timer's notification", () -> nm.size() == 1);
        // The notification's content intent is unwrapped to the saved Intent. Launching a fresh
        // MainActivity with it must open the viewer on the same run.
        Intent open = shadowOf(nm.getAllNotifications().get(0).contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        ProtocolsPlayerViewerFragment shown = (ProtocolsPlayerViewerFragment) content(opened);
        assertEquals(run, shown.getArguments().getLong("position"));

        player.getView().findViewById(R.id.finish).performClick();
        // Finish removes the run's rows from the running table.
        assertEquals(0, ProtocolsDatabase.getInstance(activity).getRunningProtocol(run).getCount());
        // The notification left behind opens the finished run: an empty screen, and Finish leaves it.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        ProtocolsPlayerViewerFragment gone = (ProtocolsPlayerViewerFragment) content(again);
        assertEquals(0, ((ListView) gone.getView().findViewById(R.id.protocols)).getCount());
        // Finish on the emptied screen must still return without error.
        gone.getView().findViewById(R.id.finish).performClick();
    }

    /** Signs the app's installation in: an account on the stub server, and the app's flag. */
    static void signIn(String email) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("benchtools.server")
                + "/api/v1/mregister").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("uid=" + Options.userID(app) + "&ufn=Ann+Lee&zlp=secret&zll=" + email).getBytes());
        }
        // Any status other than 200 fails the test here, before any screen depends on the account.
        assertEquals(200, c.getResponseCode());
        // commit() rather than apply() writes synchronously, so the flag is visible to the very
        // next read.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("logged_in", true).commit();
    }

    /** Creates a private protocol through the add_button dialog; its local id. */
    static int addProtocol(MainActivity activity, ProtocolsFragment f, String name) {
        // The add_button menu item opens an AlertDialog for the name and description. Its positive
        // button creates the protocol and opens its viewer.
        f.onOptionsItemSelected(new RoboMenuItem(R.id.add_button));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.name)).setText(name);
        ((EditText) d.findViewById(R.id.description)).setText("first");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() runs the work posted by the positive button, including the switch to the viewer,
        // before its arguments are read.
        idle();
        return content(activity).getArguments().getInt("position");
    }

    static Protocol local(MainActivity activity, int id) {
        Cursor c = ProtocolsDatabase.getInstance(activity).getLocalProtocol(id);
        // Returns null when no local row has this id, which is how the tests check a deletion.
        return c.getCount() == 0 ? null : Protocol.getFromJSON(c.getString(c.getColumnIndex("json")));
    }

    /**
     * A new private protocol opens in the viewer. Its action dialog offers edit, one edit stores
     * the new description with version "1", and delete removes the row while recording one pending
     * deletion.
     */
    @Test
    public void createEditAndDeleteAPrivateProtocol() {
        MainActivity activity = start();
        int id = addProtocol(activity, protocols(activity, R.id.btn_public), "Western blot");
        assertTrue(content(activity) instanceof ProtocolsViewerFragment);
        ProtocolsFragment f = protocols(activity, R.id.btn_private);
        Dialog d = actions(f, "Western blot");
        assertEquals(View.VISIBLE, d.findViewById(R.id.edit).getVisibility());
        d.findViewById(R.id.edit).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.description)).setText("second");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("second", local(activity, id).getDescription());
        assertEquals("1", local(activity, id).getVersion());

        actions(protocols(activity, R.id.btn_private), "Western blot").findViewById(R.id.delete).performClick();
        assertNull(local(activity, id));
        assertEquals(1, ProtocolsDatabase.getInstance(activity).getDeletions().getCount());
    }

    /**
     * Once signed in, a forced sync uploads the local protocol and replaces its local id with the
     * server's. A later delete is sent to the server, and then the server lists no protocols.
     */
    @Test
    public void syncUploadsWithTheIdRemapAndSendsDeletions() throws Exception {
        MainActivity activity = start();
        int id = addProtocol(activity, protocols(activity, R.id.btn_public), "Southern blot");
        signIn("sync@lab.example");
        // Reset here so the wait below sees the end of this sync, not the start-up one.
        MainActivity.isProtocolsReady = false;
        com.calbevel.benchtools.api.JSONRequestLC.createJournal(activity, true, false);
        until("the upload and protocol sync", () -> MainActivity.isProtocolsReady);
        // The row under the old local id is gone after the upload.
        assertNull(local(activity, id));
        Cursor recent = ProtocolsDatabase.getInstance(activity).getRecentLocal();
        int newId = recent.getInt(recent.getColumnIndex("id"));
        // The stored id is now at least 1000, which tells it apart from the local id assigned
        // before the upload.
        assertTrue(newId >= 1000);
        assertEquals(newId, local(activity, newId).getId());

        ProtocolsFragment f = protocols(activity, R.id.btn_private);
        actions(f, "Southern blot").findViewById(R.id.delete).performClick();
        // The deletions table empties only once the deletion has been sent.
        until("the deletion sent", () -> ProtocolsDatabase.getInstance(activity).getDeletions().getCount() == 0);
        String page = com.calbevel.benchtools.protocols.api.ProtocolsAPI.getInstance()
                .getMBTSetProtocols(false, Options.userID(activity), 0);
        // The page is passed as the message, so a failure prints the server's reply.
        assertTrue(page, page.contains("\"protocols\":[]"));
    }

    /** The Back key: the content frame's last transaction undone. */
    static void back(MainActivity activity) {
        // popBackStackImmediate returns false when there is nothing to pop, so a Back with no
        // transaction fails the test.
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
        idle();
    }

    static View row(ListView l, int i) {
        return l.getAdapter().getView(i, null, l);
    }

    /**
     * Shows a public protocol's steps and raw JSON. Then it adds a step with a new reagent and
     * with a known one, opens the step's HTML description, and edits and deletes steps of a
     * private protocol.
     */
    @Test
    public void viewStepsAddEditAndDeleteAStepWithANewReagent() {
        MainActivity activity = start();
        actions(protocols(activity, R.id.btn_public), "Agarose gel electrophoresis").findViewById(R.id.viewer).performClick();
        ListView steps = (ListView) content(activity).getView().findViewById(R.id.protocols);
        assertEquals(7, steps.getAdapter().getCount());
        // Row 2 is numbered "Step 1.2", a step inside the nested protocol of step 1.
        assertEquals("Step 1.2", ((TextView) row(steps, 2).findViewById(R.id.name)).getText().toString());
        assertEquals("100 ml", ((TextView) row(steps, 3).findViewById(R.id.reagentAmount)).getText().toString());
        row(steps, 3).findViewById(R.id.json).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.json)).getText().toString().contains("Agarose"));

        int id = addProtocol(activity, protocols(activity, R.id.btn_public), "Gel with a table");
        ProtocolsViewerFragment viewer = (ProtocolsViewerFragment) content(activity);
        ListView mine = (ListView) viewer.getView().findViewById(R.id.protocols);
        viewer.getView().findViewById(R.id.add_step).performClick();
        Dialog step = ShadowDialog.getLatestDialog();
        ((EditText) step.findViewById(R.id.description)).setText("<table><tr><td>mix</td></tr></table>");
        ((EditText) step.findViewById(R.id.reagent)).setText("Gel dye X");
        ((EditText) step.findViewById(R.id.reagentamount)).setText("5");
        // The reagent is unknown, so the first confirmation opens the chemical dialog instead of
        // saving the step. Formula and weight are filled in there, and then the step is confirmed
        // again.
        step.findViewById(R.id.confirmation_button).performClick();
        AlertDialog chemical = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) chemical.findViewById(R.id.formula_field)).setText("C2H6O");
        ((EditText) chemical.findViewById(R.id.weight_field)).setText("46.07");
        chemical.findViewById(R.id.confirmation_button).performClick();
        step.findViewById(R.id.confirmation_button).performClick();
        assertEquals(1, mine.getAdapter().getCount());
        // The new reagent has joined the list of chemicals that protocols offer.
        assertTrue(com.calbevel.benchtools.molarity.ChemicalHelper.getListOfChemicalsForProtocols(activity)
                .stream().anyMatch(c -> c.chemicalName.equals("Gel dye X")));
        // A known reagent typed, not picked, takes its own formula, not the one saved just before.
        viewer.getView().findViewById(R.id.add_step).performClick();
        step = ShadowDialog.getLatestDialog();
        ((EditText) step.findViewById(R.id.reagent)).setText("Kanamycin sulfate");
        step.findViewById(R.id.confirmation_button).performClick();
        assertEquals("C18H36N4O11·H2SO4", ((ProtocolExtendedRecord) mine.getAdapter().getItem(1)).getReagentLinFor());
        // Deleting row 1 leaves only the table step, which the following clicks use.
        row(mine, 1).findViewById(R.id.delete).performClick();
        row(mine, 0).findViewById(R.id.description).performClick();
        // Clicking a description starts StepDescriptionActivity; the started intent is captured
        // for the rebuild below.
        Intent described = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StepDescriptionActivity.class.getName(), described.getComponent().getClassName());
        // Shown again after the process was killed: the static step is gone, the intent is kept.
        StepDescriptionActivity.step = null;
        android.webkit.WebView web = (android.webkit.WebView) Robolectric.buildActivity(StepDescriptionActivity.class,
                described).setup().get().findViewById(R.id.webContainer);
        // The description's HTML is loaded into the WebView as data, and the table cell appears in
        // it.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<td>mix</td>"));

        row(mine, 0).findViewById(R.id.edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.description)).setText("stain");
        edit.findViewById(R.id.confirmation_button).performClick();
        // The row shows the edit at once.
        assertEquals("stain", ((TextView) row(mine, 0).findViewById(R.id.description)).getText().toString());
        back(activity);
        // The stored JSON is checked after leaving the viewer, and it holds the edited
        // description.
        assertEquals("stain", local(activity, id).getSteps().get(0).getDescription());

        actions(protocols(activity, R.id.btn_private), "Gel with a table").findViewById(R.id.viewer).performClick();
        mine = (ListView) content(activity).getView().findViewById(R.id.protocols);
        // The protocol is reopened from the private tab and its remaining step deleted, which
        // leaves the list empty.
        row(mine, 0).findViewById(R.id.delete).performClick();
        assertEquals(0, mine.getAdapter().getCount());
        back(activity);
        // After leaving the viewer, the stored protocol has no steps.
        assertEquals(0, local(activity, id).getSteps().size());
    }

    static View bar(MainActivity activity, int id) {
        return activity.getActionBar().getCustomView().findViewById(id);
    }

    /**
     * Signs in first, then adds an annotation to a step. It dismisses the long-click dialog, votes
     * up then down, edits and deletes the annotation, and finally stores one whose reply arrives
     * after the user has left.
     */
    @Test
    public void annotateAStepEditVoteAndDelete() throws Exception {
        signIn("notes@lab.example");
        MainActivity activity = start();
        actions(protocols(activity, R.id.btn_public), "Agarose gel electrophoresis").findViewById(R.id.viewer).performClick();
        ListView steps = (ListView) content(activity).getView().findViewById(R.id.protocols);
        row(steps, 3).findViewById(R.id.annotation).performClick();
        assertTrue(content(activity) instanceof ProtocolAnnotationPreview);
        bar(activity, R.id.add_annotation).performClick();
        ProtocolNewAnnotation add = (ProtocolNewAnnotation) content(activity);
        add.annotationText.setText("Use fresh buffer");
        bar(activity, R.id.Done).performClick();
        // Saving goes through the server, so the wait ends when the screen returns to the preview.
        until("the annotation saved", () -> content(activity) instanceof ProtocolAnnotationPreview);
        ListView notes = (ListView) content(activity).getView().findViewById(R.id.list);
        assertEquals(1, notes.getAdapter().getCount());
        // The long-click listener is called directly with the row's view. Its dialog is then
        // dismissed with the negative button, which leaves the annotation in place.
        notes.getOnItemLongClickListener().onItemLongClick(notes, row(notes, 0), 0, 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        notes.performItemClick(row(notes, 0), 0, 0);
        ProtocolAnnotationFragment note = (ProtocolAnnotationFragment) content(activity);
        note.likeBtn.performClick();
        until("the up vote", () -> note.likeCount.getText().toString().equals("1"));
        note.dislikeBtn.performClick();
        // A down vote after an up vote moves the vote: dislikes become 1 and likes return to 0.
        until("the down vote", () -> note.dislikeCount.getText().toString().equals("1")
                && note.likeCount.getText().toString().equals("0"));
        // Clicking the text switches the note to its edit view, and Done sends the new text.
        note.textView.performClick();
        note.editView.setText("Use fresh 1x buffer");
        bar(activity, R.id.Done).performClick();
        until("the edit", () -> note.textView.getText().toString().equals("Use fresh 1x buffer"));
        bar(activity, R.id.Delete).performClick();
        // The delete asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("the deletion", () -> content(activity) instanceof ProtocolAnnotationPreview);

        // A reply that lands after the user left the new annotation's screen still stores it.
        bar(activity, R.id.add_annotation).performClick();
        ((ProtocolNewAnnotation) content(activity)).annotationText.setText("Stain for 20 min");
        bar(activity, R.id.Done).performClick();
        // Back runs right after Done, before the server's reply comes in.
        back(activity);
        // The stored annotations are counted through ORMLite's DAO.
        com.j256.ormlite.dao.Dao<?, ?> stored = DBHelper.instance(activity)
                .getDao(com.calbevel.benchtools.protocols.reponse.Annotation.class);
        until("the annotation stored", () -> {
            try {
                return stored.countOf() == 1;
            } catch (java.sql.SQLException e) {
                // countOf throws a checked SQLException, which the lambda can't throw, so it is
                // wrapped.
                throw new RuntimeException(e);
            }
        });
        // The reply does not move the screen away from the preview.
        assertTrue(content(activity) instanceof ProtocolAnnotationPreview);
    }

    /** The order dialog's positive button opens the browser on url. */
    static void ordersFrom(String url) {
        // The positive button fires the order action, and idle() lets the resulting activity
        // start.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent browse = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // An ACTION_VIEW intent whose data is the product URL.
        assertEquals(url, browse.getDataString());
    }

    /**
     * A step with a known reagent makes the protocol list that reagent, and its row opens the
     * order dialog with the vendor's link.
     */
    @Test
    public void aProtocolsReagentsWithTheOrderLink() {
        MainActivity activity = start();
        addProtocol(activity, protocols(activity, R.id.btn_public), "Selection plates");
        ProtocolsViewerFragment viewer = (ProtocolsViewerFragment) content(activity);
        viewer.getView().findViewById(R.id.add_step).performClick();
        Dialog step = ShadowDialog.getLatestDialog();
        ((EditText) step.findViewById(R.id.reagent)).setText("Kanamycin sulfate");
        step.findViewById(R.id.confirmation_button).performClick();
        // Back leaves the viewer before the reagents are opened from the private tab.
        back(activity);
        actions(protocols(activity, R.id.btn_private), "Selection plates").findViewById(R.id.reagents_button).performClick();
        ProtocolsReagentsFragment reagents = (ProtocolsReagentsFragment) content(activity);
        ListView l = reagents.mListView;
        assertEquals(1, l.getAdapter().getCount());
        l.performItemClick(row(l, 0), 0, 0);
        ordersFrom("https://www.vendor-two.example/product/A2-0102");
    }

    /**
     * The drawer's reagent catalogue filters by name and opens an order link. A barcode result
     * selects the reagent with the returned sku.
     */
    @Test
    public void theReagentCatalogueSearchOrderAndBarcode() {
        MainActivity activity = start();
        activity.onItemClick(null, null, 2, 2);
        com.calbevel.benchtools.reagents.ReagentsMainFragment catalogue =
                (com.calbevel.benchtools.reagents.ReagentsMainFragment) content(activity);
        ListView l = (ListView) catalogue.getView().findViewById(R.id.listView);
        assertTrue(l.getAdapter().getCount() > 10);
        ((EditText) catalogue.getView().findViewById(R.id.search_field)).setText("kanamycin");
        // The filter is applied asynchronously, so the count is awaited, not asserted at once.
        until("the name filter", () -> l.getAdapter().getCount() == 1);
        l.performItemClick(row(l, 0), 0, 0);
        ordersFrom("https://www.vendor-two.example/product/A2-0102");

        catalogue.onOptionsItemSelected(new RoboMenuItem(R.id.barcode));
        // The barcode item starts BarcodeMainFragment for a result, and the started intent is
        // needed to deliver that result back.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(com.calbevel.benchtools.reagents.BarcodeMainFragment.class.getName(), scan.getComponent().getClassName());
        // The result carries the scanned sku, and idle() lets the activity handle it.
        shadowOf(activity).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("sku", "A2-0103"));
        idle();
        // The selected list position is the catalogue row for that sku.
        assertEquals("Chloramphenicol", ((com.calbevel.benchtools.molarity.VendorChemical)
                l.getAdapter().getItem(l.getSelectedItemPosition())).chemicalName);
    }
}
