/*
 * Covers the journal screens and their sync: listing seeded projects, deleting with deletion
 * records by kind, mailing CSV exports, previewing, loading, noting and deleting single
 * experiments, and uploading and pulling the journal on the stub server. seed builds a project
 * with one growth curves, one lab counter and one colony counter experiment. The asserted
 * positions show the project row first, then the growth curves, lab counter and colony rows. Small
 * wrappers turn checked exceptions into RuntimeException so table and server reads can sit inside
 * until conditions.
 */
package com.calbevel.benchtools.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.MainActivity;
import com.calbevel.benchtools.NotesEditorFragment;
import com.calbevel.benchtools.Project;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.Installation;
import com.calbevel.benchtools.api.DeletionRecord;
import com.calbevel.benchtools.api.JSONRequestLC;
import com.calbevel.benchtools.growthcurves.SaveProject;
import com.calbevel.benchtools.settings.SocialLogin;
import com.calbevel.benchtools.api.sync.JournalSyncProcessor;
import com.calbevel.benchtools.colony.ColonyCounterExperiment;
import com.calbevel.benchtools.growthcurves.GrowthCurvesExperiment;
import com.calbevel.benchtools.journal.album.PhotoRecord;
import com.calbevel.benchtools.labcounter.LabCounterExperiment;
import com.calbevel.benchtools.labcounter.LabCounterMainFragment;
import com.calbevel.benchtools.protocols.ProtocolsDatabase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.List;

public class JournalTest extends JournalHosted {

    /**
     * Each experiment kind gets one entry, so rows 1, 2 and 3 are Growth, Count and Colonies.
     */
    private Project seed(MainActivity a, String name) throws Exception {
        Project p = project(a, name);
        experiment(a, new GrowthCurvesExperiment(), p, "Growth", "s1");
        experiment(a, new LabCounterExperiment(), p, "Count", "s2");
        experiment(a, new ColonyCounterExperiment(), p, "Colonies", "plate");
        return p;
    }

    private static ListView list(MainActivity a) {
        return (ListView) content(a).getView().findViewById(android.R.id.list);
    }

    @Test
    public void theJournalListsEachProjectWithItsExperimentsPhotoStripsAndNotes() throws Exception {
        MainActivity a = start();
        Project p = seed(a, "Yeast");
        // A fourth experiment carries notes; as a growth curve it sits right after Growth, at row
        // 2.
        GrowthCurvesExperiment noted = experiment(a, new GrowthCurvesExperiment(), p, "Noted", "s3");
        noted.notes = "check OD";
        DBHelper.instance(a).getDao(GrowthCurvesExperiment.class).update(noted);
        // State 2, an uploaded path and a link to Yeast/Colonies give the Colonies row a photo
        // strip.
        PhotoRecord sent = photo(a, "p1", 2, "Yeast", "Colonies");
        sent.amazonPath = "https://s3.amazonaws.com/zappy-images/1_p1.jpg";
        DBHelper.instance(a).getDao(PhotoRecord.class).update(sent);
        a.findViewById(R.id.jl_main_menu_button).performClick();
        idle();
        assertTrue(content(a) instanceof JournalMainFragment);
        ListView list = list(a);
        // One project row plus four experiment rows makes 5.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Yeast", ((android.widget.TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.jn_project_name)).getText().toString());
        View colonies = list.getAdapter().getView(4, null, list);
        assertEquals("Colonies", ((android.widget.TextView) colonies.findViewById(R.id.jn_experiment_name)).getText().toString());
        assertEquals(View.VISIBLE, colonies.findViewById(R.id.jn_images_listView).getVisibility());
        // Growth at row 1 has no photo strip; Noted at row 2 shows the note icon.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.jn_images_listView).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.jn_note_icon).getVisibility());
        assertEquals(View.GONE, colonies.findViewById(R.id.jn_note_icon).getVisibility());
    }

    @Test
    public void deletingAProjectOrTheJournalRecordsEachDeletionByKindAndSendsThem() throws Exception {
        MainActivity a = start();
        seed(a, "Offline");
        a.findViewById(R.id.jl_main_menu_button).performClick();
        idle();
        // The delete icon on project row 0 removes the whole project once confirmed.
        list(a).getAdapter().getView(0, null, list(a)).findViewById(R.id.jn_delete_icon).performClick();
        confirm();
        assertEquals(0, list(a).getAdapter().getCount());
        // One deletion record per deleted experiment makes three.
        assertEquals(3, DBHelper.instance(a).getDao(DeletionRecord.class).countOf());
        // deleteJSON groups pending deletions by kind: lc for the lab counter, gc for growth
        // curves and cc for colonies.
        JsonObject del = new JsonParser().parse(new JournalSyncProcessor(a).deleteJSON()).getAsJsonObject();
        assertEquals("Count", del.getAsJsonArray("lc").get(0).getAsJsonObject().get("experiment_name").getAsString());
        assertEquals("Growth", del.getAsJsonArray("gc").get(0).getAsJsonObject().get("experiment_name").getAsString());
        assertEquals("Colonies", del.getAsJsonArray("cc").get(0).getAsJsonObject().get("experiment_name").getAsString());

        // Once signed in, the next deletions go to the server too.
        signIn(a);
        seed(a, "Online");
        // onStart is run again so the list takes in the new project.
        content(a).onStart();
        menu(a, R.id.empty_journal);
        confirm();
        assertEquals(0, DBHelper.instance(a).getDao(Project.class).countOf());
        // The count reaching 0, Offline's records included, marks all deletions as sent.
        until("the deletions sent", () -> count(a) == 0);
        // The server's del object holds Online under each of the three kinds.
        JsonObject tomb = serverJournal(a).getAsJsonObject("del");
        for (String kind : new String[]{"lc", "gc", "cc"})
            assertTrue(kind, tomb.getAsJsonArray(kind).toString().contains("\"project_name\":\"Online\""));
    }

    private static long count(MainActivity a) {
        try {
            return DBHelper.instance(a).getDao(DeletionRecord.class).countOf();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void theJournalAndOneProjectAreMailedAsCsv() throws Exception {
        MainActivity a = start();
        seed(a, "Mailed");
        project(a, "Other");
        a.findViewById(R.id.jl_main_menu_button).performClick();
        idle();
        menu(a, R.id.mail_journal);
        // Mailing starts an ACTION_SEND intent whose stream extra points to the CSV file.
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("message/rfc822", sent.getType());
        File csv = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        String all = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
        assertTrue(all, all.contains("Mailed") && all.contains("Other") && all.contains("Count"));

        // The project CSV from this preview holds Mailed but not Other.
        tapRow(list(a), 2);
        assertTrue(content(a) instanceof PreviewFragment);
        menu(a, R.id.mail_project);
        sent = shadowOf(a).getNextStartedActivity();
        String one = new String(Files.readAllBytes(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath()), "UTF-8");
        assertTrue(one, one.contains("Mailed") && !one.contains("Other"));
    }

    @Test
    public void anExperimentIsPreviewedLoadedNotedAndDeleted() throws Exception {
        MainActivity a = start();
        seed(a, "Bench");
        a.findViewById(R.id.jl_main_menu_button).performClick();
        idle();
        tapRow(list(a), 2);
        PreviewFragment preview = (PreviewFragment) content(a);
        // The preview is the WebView's last loadDataWithBaseURL content: project, experiment name
        // and a style block.
        String html = shadowOf((android.webkit.WebView) preview.getView().findViewById(R.id.jn_web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Bench") && html.contains("Count") && html.contains("<style"));

        // A confirmed Load opens the lab counter screen; popping the back stack returns to the
        // preview.
        menu(a, R.id.load_project);
        confirm();
        assertTrue(content(a) instanceof LabCounterMainFragment);
        a.getFragmentManager().popBackStackImmediate();

        menu(a, R.id.view_notes);
        NotesEditorFragment notes = (NotesEditorFragment) content(a);
        ((android.widget.EditText) notes.getView().findViewById(R.id.notes_text)).setText("pipette again");
        // Leaving the notes editor stores the typed text on the experiment.
        a.getFragmentManager().popBackStackImmediate();
        idle();
        assertEquals("pipette again", DBHelper.instance(a).getDao(LabCounterExperiment.class).queryForAll().get(0).notes);

        // Deleting from the preview returns to the journal with Count gone, leaving 3 rows.
        menu(a, R.id.delete_project);
        confirm();
        assertTrue(content(a) instanceof JournalMainFragment);
        assertEquals(0, DBHelper.instance(a).getDao(LabCounterExperiment.class).countOf());
        assertEquals(3, list(a).getAdapter().getCount());

        // The colony-counter preview: shown, no Load item, and its delete removes the row and the now empty project.
        DBHelper.instance(a).getDao(GrowthCurvesExperiment.class).deleteBuilder().delete();
        // Growth curves are removed straight from the table, with no deletion record; onStart
        // reloads the list, putting Colonies at row 1.
        content(a).onStart();
        tapRow(list(a), 1);
        html = shadowOf((android.webkit.WebView) content(a).getView().findViewById(R.id.jn_web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Colonies") && html.contains("plate"));
        android.view.Menu m = shadowOf(a).getOptionsMenu();
        // A colony preview hides the Load item.
        assertFalse(m.findItem(R.id.load_project).isVisible());
        menu(a, R.id.delete_project);
        confirm();
        assertEquals(0, DBHelper.instance(a).getDao(ColonyCounterExperiment.class).countOf());
        assertEquals(0, DBHelper.instance(a).getDao(Project.class).countOf());
        // There are two deletion records now, Count's first, then the colony one marked with type
        // cc.
        assertTrue(DBHelper.instance(a).getDao(DeletionRecord.class).queryForAll().get(1).recordID.contains("\"type\":\"cc\""));
    }

    @Test
    public void theUploadCarriesEachKindAndSignInRebuildsTheJournalFromTheServer() throws Exception {
        MainActivity a = start();
        signIn(a);
        seed(a, "Synced");
        ColonyCounterExperiment plate = DBHelper.instance(a).getDao(ColonyCounterExperiment.class).queryForAll().get(0);
        plate.count = 42;
        plate.notes = "streaked";
        DBHelper.instance(a).getDao(ColonyCounterExperiment.class).update(plate);
        // createJson with false builds the upload body by kind; the colony entry carries its count
        // as counter.
        JsonObject mod = new JsonParser().parse(JSONRequestLC.createJson(a, false)).getAsJsonObject();
        assertEquals("Count", mod.getAsJsonArray("lc").get(0).getAsJsonObject().get("experiment_name").getAsString());
        assertEquals("Growth", mod.getAsJsonArray("gc").get(0).getAsJsonObject().get("experiment_name").getAsString());
        assertEquals(42, mod.getAsJsonArray("cc").get(0).getAsJsonObject().get("counter").getAsInt());
        // createJournal uploads it; the wait ends once the server's mod shows Synced under cc.
        JSONRequestLC.createJournal(a, false, false);
        until("the upload kept", () -> serverHas(a, "cc"));

        // With the local projects gone, only the pull can bring Synced back.
        new SaveProject(a).deleteAllProjects();
        a.settingsOpen();
        idle();
        // Signing in with the registered email and password starts the pull.
        new SocialLogin().doLogin(Installation.id(a) + "@lab.example", "secret", a);
        until("the journal pulled back", () -> synced(a) != null && synced(a).lcExperiments.size() == 1);
        Project back = synced(a);
        assertEquals(1, back.gcExperiments.size());
        ColonyCounterExperiment plateBack = back.ccExperiments.iterator().next();
        // Count, notes and sample name come back as uploaded.
        assertEquals(42, plateBack.count);
        assertEquals("streaked", plateBack.notes);
        assertEquals("plate", plateBack.samplename);
    }

    @Test
    public void aPullThatCannotApplyARecordKeepsTheLocalProjects() throws Exception {
        MainActivity a = start();
        signIn(a);
        seed(a, "Kept");
        // Another device's journal: a protocol run (its running copy, kept apart from the journal tables,
        // shows the reply was handled), then a colony count naming its one sample as sample_name.
        String run = "\"project_name\":\"Shared\",\"experiment_name\":\"Run\",\"sample_name\":\"4711\"";
        String plate = "\"project_name\":\"Shared\",\"experiment_name\":\"Plate\",\"sample_name\":\"A1\"";
        // The mod body holds a protocol run and a colony count for project Shared; URL-encoding
        // keeps the JSON whole inside the form.
        post("mbtjournal", "uid=" + Installation.id(a) + "&mod=" + URLEncoder.encode("{\"pr\":[{" + run
                + ",\"timestamp\":\"100\",\"protocol_name\":\"PCR\",\"protocol_id\":\"7\",\"public\":\"0\",\"steps\":[]}],\"cc\":[{" + plate + ",\"counter\":12}]}", "UTF-8"));
        new SyncProcessor(a).sync();
        // The run's sample_name 4711 is the number its running copy is looked up by, so one row
        // there shows the reply was handled.
        until("the pulled protocol run", () -> ProtocolsDatabase.getInstance(a).getRunningProtocol(4711).getCount() == 1);
        // The same two records are then posted as deletions, and the running copy is removed
        // locally.
        post("mbtjournal", "uid=" + Installation.id(a) + "&del=" + URLEncoder.encode("{\"pr\":[{" + run + "}],\"cc\":[{" + plate + "}]}", "UTF-8"));
        ProtocolsDatabase.getInstance(a).deleteRunningProtocol(4711);
        // Kept still has its colony experiment, and Shared is absent from the tables.
        List<Project> kept = DBHelper.instance(a).getDao(Project.class).queryForEq("name", "Kept");
        assertEquals(1, kept.size());
        assertEquals(1, kept.get(0).ccExperiments.size());
        assertEquals(0, DBHelper.instance(a).getDao(Project.class).queryForEq("name", "Shared").size());
    }

    /** The project "Synced" as the tables now hold it (the stub keeps other tests' journals too). */
    private static Project synced(MainActivity a) {
        // Returns null until the project exists, so the until condition checks for null first.
        try {
            List<Project> found = DBHelper.instance(a).getDao(Project.class).queryForEq("name", "Synced");
            return found.isEmpty() ? null : found.get(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The stub holds other tests' journals, so the check looks for Synced under the given kind,
     * not just any entry.
     */
    private static boolean serverHas(MainActivity a, String kind) {
        try {
            return serverJournal(a).getAsJsonObject("mod").getAsJsonArray(kind).toString().contains("\"project_name\":\"Synced\"");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
