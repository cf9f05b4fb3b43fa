/*
 * Drives a protocol run from the journal preview back into the protocol it came from, inside the
 * hosted activity. seedRun stores protocol 7 in the protocols database three ways (local, recent
 * and running under RUN). It also registers an experiment whose JSON holds the same run report,
 * whose steps come from step. The test opens the journal, finds the run's row and opens its
 * preview, then applies two edits through the ApplyButtons and reads each step's applied flag back
 * through ProtocolReport. It then opens the protocol player and checks the CSV export of an
 * unfinished step.
 */
package com.calbevel.benchtools.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevel.benchtools.MainActivity;
import com.calbevel.benchtools.Project;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.colony.ColonyCounterExperiment;
import com.calbevel.benchtools.protocols.Protocol;
import com.calbevel.benchtools.protocols.ProtocolExtendedRecord;
import com.calbevel.benchtools.protocols.ProtocolReport;
import com.calbevel.benchtools.protocols.ProtocolsDatabase;
import com.calbevel.benchtools.protocols.ProtocolsExperiments;
import com.calbevel.benchtools.protocols.player.ProtocolsPlayerViewerFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ProtocolReportTest extends JournalHosted {
    /**
     * Process id shared by the running protocol, the experiment and the report lookup in applied;
     * the preview, the player and ProtocolReport all find the run through it.
     */
    private static final long RUN = 100;

    /**
     * Builds protocol 7 with one step per description, in order; seedRun calls it once with the
     * descriptions as written and once with the edited ones.
     */
    private static Protocol protocol(String... steps) {
        Protocol p = new Protocol("PCR");
        p.setId(7);
        p.setVersion("1");
        for (String s : steps) {
            ProtocolExtendedRecord r = new ProtocolExtendedRecord("Step");
            r.setDescription(s);
            p.getSteps().add(r);
        }
        return p;
    }

    private static String step(String done, String original, String changed) {
        // The original step as JSON text; the description is pasted in as is, so it must contain
        // no quote or backslash.
        String o = "{\"description\":\"" + original + "\",\"duration\":\"60\",\"amount\":\"1\",\"unit_id\":\"1\",\"warning\":\"\",\"reagent\":{\"id\":\"\",\"name\":\"Water\"}}";
        // A null change gives the JSON literal null, so that step has no changes object. Otherwise
        // every occurrence of the original text is replaced, and the replace on the two closing
        // braces (only the reagent object and the step end that way) adds an applied flag of 0.
        // For example, original "heat" and change "heat longer" yield a copy described as "heat
        // longer" with applied 0.
        String c = changed == null ? "null" : o.replace(original, changed).replace("}}", "},\"applied\":0}");
        return "{\"step_name\":\"Step\",\"completion_time\":\"" + done + "\",\"mixture_run_id\":\"0\",\"original\":" + o + ",\"changes\":" + c + "}";
    }

    /** A run of local protocol 7 with step 1 done as written, steps 2 and 3 done with edits and step 4 not reached. */
    private static void seedRun(MainActivity a) throws Exception {
        // The same report text is stored twice, in the running-protocol row and in the experiment
        // JSON, so the preview and ProtocolReport read identical steps.
        String report = "{\"project_name\":\"Cloning\",\"experiment_name\":\"Run 1\",\"sample_names\":[\"A\"],\"protocol_name\":\"PCR\",\"protocol_id\":\"7\",\"public\":\"0\",\"timestamp\":\"1797436000\",\"steps\":["
                + step("1797436000", "mix", null) + "," + step("1797436100", "heat", "heat longer") + "," + step("1797436200", "cool", "cool on ice") + "," + step("empty", "rest", "rest") + "]}";
        ProtocolsDatabase db = ProtocolsDatabase.getInstance(a);
        // The local copy keeps the descriptions as written, while the running copy below carries
        // the edited ones.
        db.addLocalProtocol(7, protocol("mix", "heat", "cool", "rest").toJSON(), 1, null);
        db.addRecentProtocol(7, "0", 1, "PCR");
        db.addRunningProtocol(RUN, protocol("mix", "heat longer", "cool on ice", "rest").toJSON(), 1, 0, report, "Run 1", "Cloning", 3);
        Project p = project(a, "Cloning");
        ProtocolsExperiments e = new ProtocolsExperiments();
        e.setProcessID(RUN);
        // The report sits in the "pr" array, beside empty "lc" and "gc" arrays, the same shape the
        // CSV export below is given.
        e.setJson("{\"pr\":[" + report + "],\"lc\":[],\"gc\":[]}");
        experiment(a, e, p, "Run 1", "A");
    }

    /**
     * Walks each row of the changes layout in order and collects the ApplyButtons among the direct
     * children of its item_layout; every row must contain an item_layout view group.
     */
    private static List<View> buttons(ViewGroup changes) {
        List<View> found = new ArrayList<>();
        for (int i = 0; i < changes.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) changes.getChildAt(i).findViewById(R.id.item_layout);
            for (int j = 0; j < item.getChildCount(); j++)
                if (item.getChildAt(j) instanceof ApplyButton) found.add(item.getChildAt(j));
        }
        return found;
    }

    /**
     * The step index is zero-based into the stored report, so this reads what the apply click
     * saved rather than any view state.
     */
    private static int applied(MainActivity a, int step) {
        return ProtocolReport.getProtocolReport(RUN, a).getSteps().get(step).getChanges().getApplied();
    }

    @Test
    public void aRunReportShowsItsStepsAndAppliesChangesBackToTheProtocol() throws Exception {
        MainActivity a = start();
        signIn(a);
        // A colony-counter experiment listed before the run: the preview must find the run at the journal's own position.
        experiment(a, new ColonyCounterExperiment(), project(a, "Plates"), "Colonies", "plate");
        seedRun(a);
        a.findViewById(R.id.jl_main_menu_button).performClick();
        idle();
        ListView list = (ListView) content(a).getView().findViewById(android.R.id.list);
        // The run's row is expected at adapter position 3, after the colony-counter experiment
        // listed first.
        assertEquals("PCR", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.jn_experiment_name)).getText().toString());
        tapRow(list, 3);
        PreviewFragment preview = (PreviewFragment) content(a);
        ViewGroup changes = (ViewGroup) preview.getView().findViewById(R.id.jn_changes_layout);
        // One row per report step, the step not reached included.
        assertEquals(4, changes.getChildCount());
        // Paused and resumed without a stop (a dialog-style activity on top): the rows are not added twice.
        controller.pause().resume();
        idle();
        assertEquals(4, changes.getChildCount());
        List<View> apply = buttons(changes);
        // Only the three steps with a changes object get a button; the first step's null changes
        // give none.
        assertEquals(3, apply.size());
        for (View b : apply) assertEquals(View.VISIBLE, b.getVisibility());

        apply.get(0).performClick();
        // The flag is written only once the confirmation is accepted.
        confirm();
        assertEquals(1, applied(a, 1));
        // Applying the first button touches step index 1 only; step index 2 is still 0.
        assertEquals(0, applied(a, 2));
        assertEquals(View.GONE, apply.get(0).getVisibility());
        assertEquals(View.VISIBLE, apply.get(2).getVisibility());

        apply.get(2).performClick();
        confirm();
        assertEquals(1, applied(a, 2));
        // After the third button both remaining buttons are hidden, and step index 2 now reads
        // applied.
        assertEquals(View.GONE, apply.get(1).getVisibility());
        assertEquals(View.GONE, apply.get(2).getVisibility());

        preview.getView().findViewById(R.id.bProtocol).performClick();
        idle();
        assertTrue(content(a) instanceof ProtocolsPlayerViewerFragment);
        // The player is opened for the running protocol, passed as RUN in the "position" argument.
        assertEquals(RUN, content(a).getArguments().getLong("position"));

        // A step not done yet (empty completion time) exports with an empty date, on its own line.
        ProtocolsExperiments open = new ProtocolsExperiments();
        // Here the completion time is an empty string, unlike the "empty" text used in seedRun.
        open.setJson("{\"pr\":[{\"steps\":[" + step("", "mix", null) + "]}],\"lc\":[],\"gc\":[]}");
        StringBuilder csv = new StringBuilder();
        open.renderAsCSV(csv);
        // Rows end in CRLF and fields are split by "|": the header row, then a row with an empty
        // date field and the step name.
        assertTrue(csv.toString(), csv.toString().endsWith("%\r\nCompletion time|Step name\r\n|Step\r\n"));
    }
}
