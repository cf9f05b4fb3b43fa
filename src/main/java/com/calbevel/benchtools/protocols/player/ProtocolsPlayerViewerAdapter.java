/*
 * Renders each step of a running protocol as a row and writes user actions back into the run's
 * database row, report and journal. getView reads the done state from the report of the step's own
 * run, chosen by runOf. Done calls updateRun with complete set, while the edit dialog calls
 * saveChanges, which logs the differences and then calls updateRun without it. updateRun rewrites
 * the running row with the protocol JSON, the furthest step and the report. updateJournal then
 * recounts the parent experiment's progress and may send its page from a background thread.
 * startTimer replaces the run's timer row and starts TimerInStepService.
 */
package com.calbevel.benchtools.protocols.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.lornetec.utility.Functions;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.molarity.ChemicalAdapter;
import com.calbevel.benchtools.molarity.ChemicalHelper;
import com.calbevel.benchtools.protocols.DurationPicker;
import com.calbevel.benchtools.protocols.Protocol;
import com.calbevel.benchtools.protocols.ProtocolExtendedRecord;
import com.calbevel.benchtools.protocols.ProtocolReport;
import com.calbevel.benchtools.protocols.ProtocolReportStep;
import com.calbevel.benchtools.protocols.ProtocolsDatabase;
import com.calbevel.benchtools.protocols.ProtocolsExperiments;
import com.calbevel.benchtools.protocols.StepChange;
import com.calbevel.benchtools.protocols.ProtocolsViewerAdapter;
import com.calbevel.benchtools.protocols.api.ProtocolsAPI;
import com.calbevel.benchtools.protocols.api.ProtocolsJournalPage;
import com.calbevel.benchtools.pubchase.Options;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * Steps of one running protocol, with the steps of nested mixture runs inline. Each row carries
 * out the run: Done stamps the step's completion time into its run's report, Change records new
 * values for the step, and the timer button starts the countdown of a step with a duration.
 */
public class ProtocolsPlayerViewerAdapter extends ArrayAdapter<ProtocolExtendedRecord> {
    LayoutInflater mInflater;
    int resId;
    /**
     * Id of the run this list shows; steps of nested runs carry their own id instead (see runOf).
     */
    long processId;
    /**
     * Scrolled to the next row after a step is marked done.
     */
    ListView listView;

    public ProtocolsPlayerViewerAdapter(Context context, int resource, List<ProtocolExtendedRecord> objects, long processId, ListView listView) {
        super(context, resource, objects);
        resId = resource;
        this.processId = processId;
        this.listView = listView;
        mInflater = (LayoutInflater) context.getApplicationContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each row's listeners
        // capture only this position and record.
        View item = mInflater.inflate(resId, parent, false);
        final ProtocolExtendedRecord c = getItem(position);

        TextView name = (TextView) item.findViewById(R.id.name);
        TextView description = (TextView) item.findViewById(R.id.description);
        TextView tvDuration = (TextView) item.findViewById(R.id.textView2);
        TextView duration = (TextView) item.findViewById(R.id.duration);
        ImageView watch = (ImageView) item.findViewById(R.id.watch);
        TextView tvReagent = (TextView) item.findViewById(R.id.textView4);
        TextView reagent = (TextView) item.findViewById(R.id.reagent);
        TextView tvAmount = (TextView) item.findViewById(R.id.textView6);
        TextView reagentAmount = (TextView) item.findViewById(R.id.reagentAmount);
        CheckBox done = (CheckBox) item.findViewById(R.id.done);
        Button edit = (Button) item.findViewById(R.id.edit);
        Button timer = (Button) item.findViewById(R.id.timer_button);

        // The id is appended after the prefix; for example, a null prefix and id "3" give "Step
        // 3".
        name.setText("Step " + (c.getStepPrefix() != null ? c.getStepPrefix() : "") + c.getId());

        ProtocolsViewerAdapter.showDescription(getContext(), description, c);

        // Duration is whole seconds; 125 shows "2 min 5 sec".
        final int seconds = Integer.valueOf(c.getDuration());
        // getDuration must be a plain integer string, or Integer.valueOf throws; a value of 0 or
        // less hides the duration labels, the watch icon and the timer button.
        if (seconds > 0) {
            int min = seconds / 60;
            int sec = seconds % 60;
            // Zero parts are left out, so 60 shows "1 min " and 5 shows "5 sec".
            duration.setText((min == 0 ? "" : min + " min ") + (sec == 0 ? "" : sec + " sec"));
            timer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startTimer(seconds);
                }
            });
        } else {
            tvDuration.setVisibility(View.GONE);
            watch.setVisibility(View.GONE);
            timer.setVisibility(View.GONE);
        }

        // An empty reagent name hides all four reagent views; otherwise getReagentUnits is an
        // index into ProtocolsDatabase.units.
        if (c.getReagentName().equals("")) {
            tvReagent.setVisibility(View.GONE);
            reagent.setVisibility(View.GONE);
            tvAmount.setVisibility(View.GONE);
            reagentAmount.setVisibility(View.GONE);
        } else {
            reagent.setText(c.getReagentName());
            reagentAmount.setText(c.getReagentAmount() + " " + ProtocolsDatabase.units[Integer.valueOf(c.getReagentUnits())]);
        }

        // A step is done once its report step has a completion time; done cannot be undone.
        List<ProtocolReportStep> reportSteps = ProtocolReport.getProtocolReport(runOf(c), getContext()).getSteps();
        // Step ids count from 1, so step "3" reads report index 2; a report shorter than that
        // counts the step as not done until updateRun pads it.
        int index = Integer.valueOf(c.getId()) - 1;
        boolean isDone = index < reportSteps.size() && reportSteps.get(index).getCompletionTime() != null
                && !reportSteps.get(index).getCompletionTime().equals("");
        done.setChecked(isDone);
        done.setEnabled(!isDone);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the completion time; notifyDataSetChanged then rebuilds the rows, so this
                // checkbox comes back checked and disabled, and the list scrolls to the next step.
                updateRun(c, true);
                notifyDataSetChanged();
                listView.smoothScrollToPosition(position + 1);
            }
        });

        // The record rides on the button's tag, so one shared changeStep listener serves every
        // row.
        edit.setTag(c);
        edit.setOnClickListener(changeStep);
        return item;
    }

    /**
     * The running row a step belongs to: a nested mixture step carries its child run's id, the
     * others this run's.
     */
    long runOf(ProtocolExtendedRecord step) {
        // A process id of 0 on the step means it belongs to this run.
        return step.getProcessId() != 0 ? step.getProcessId() : processId;
    }

    /**
     * One countdown per run: a timers row ending duration seconds from now, and the step timer
     * service, keyed like its rows by the run id.
     */
    void startTimer(int duration) {
        ProtocolsDatabase db = ProtocolsDatabase.getInstance(getContext());
        // Deleting the old row first keeps one timer per run; the timer is keyed by processId, the
        // run this list shows, even for a nested step.
        db.deleteTimerByProcessId(processId);
        db.addTimer(processId, Protocol.getLondonTime() + duration, 1);
        Intent intent = new Intent(getContext(), TimerInStepService.class);
        intent.putExtra(TimerInStepService.STATUS, TimerInStepService.START);
        // The service id is the run id narrowed to int.
        intent.putExtra(TimerInStepService.ID, (int) processId);
        intent.putExtra(TimerInStepService.STEP_TIME, duration);
        getContext().startService(intent);
    }

    /**
     * Writes step c into its run's report: its completion time when complete, otherwise its
     * current values as the report changes and into the run's protocol JSON. The report gets one
     * step per protocol step (step i+1 at index i), each holding the values the run started with.
     */
    void updateRun(ProtocolExtendedRecord c, boolean complete) {
        long run = runOf(c);
        int index = Integer.valueOf(c.getId()) - 1;
        ProtocolsDatabase db = ProtocolsDatabase.getInstance(getContext());
        ProtocolReport report = ProtocolReport.getProtocolReport(run, getContext());
        // The running row supplies the stored protocol JSON and the columns that are written back
        // unchanged below.
        Cursor row = db.getRunningProtocol(run);
        Protocol protocol = Protocol.getFromJSON(row.getString(row.getColumnIndex("json")));
        List<ProtocolExtendedRecord> steps = protocol.getSteps();
        List<ProtocolReportStep> reportSteps = report.getSteps();
        // Pads the report to the protocol's length; with 5 protocol steps and 3 report steps,
        // steps named "Step 4" and "Step 5" with numbers 4 and 5 are added.
        for (int i = 0; i < steps.size(); i++) {
            if (i == reportSteps.size()) reportSteps.add(new ProtocolReportStep("", "Step " + (i + 1), i + 1));
            ProtocolReportStep s = reportSteps.get(i);
            // The original values are captured only once, when missing, so later edits never
            // overwrite them; the mixture run id is refreshed on every pass.
            if (s.getOriginal() == null) s.setOriginal(new ProtocolReportStep.Original(steps.get(i)));
            s.setMixture_run_id(steps.get(i).getMixture_run_id());
        }
        // index must lie within the protocol's steps, and the padding above has made the report at
        // least that long.
        ProtocolReportStep step = reportSteps.get(index);
        step.setStepName("Step " + (c.getStepPrefix() != null ? c.getStepPrefix() : "") + c.getId());

        // The step column is the zero-based index of the furthest completed step.
        int current = row.getInt(row.getColumnIndex("step"));
        // Completing only moves current forward: with current 2, completing step 5 (index 4) sets
        // it to 4, while completing step 2 (index 1) leaves it at 2.
        if (complete) {
            step.setCompletionTime(String.valueOf(Protocol.getLondonTime()));
            if (index > current) current = index;
        } else {
            // Edits go into the protocol's stored copy of the step, so the running row's JSON
            // carries the new values for later reads.
            ProtocolExtendedRecord stored = steps.get(index);
            stored.setDescription(c.getDescription());
            stored.setDuration(c.getDuration());
            stored.setReagentName(c.getReagentName());
            stored.setReagentLinFor(c.getReagentLinFor());
            stored.setReagentAmount(c.getReagentAmount());
            stored.setReagentUnits(c.getReagentUnits());
            stored.setWarning(c.getWarning());
            stored.setNote(c.getNote());
            ProtocolReportStep.ReportChanges changes = new ProtocolReportStep.ReportChanges();
            changes.setDescription(c.getDescription());
            changes.setDuration(c.getDuration());
            changes.setAmount(c.getReagentAmount());
            changes.setReagent(new ProtocolReportStep.Reagent("", c.getReagentName()));
            changes.setUnit_id(c.getReagentUnits());
            changes.setWarning(c.getWarning());
            changes.setNote(text(c.getNote()));
            changes.setTimestamp(Protocol.getLondonTime());
            // setChanges replaces any earlier changes object, so the report keeps only this step's
            // latest values, while saveChanges keeps the before and after values separately.
            step.setChanges(changes);
        }
        // Version, type, experiment and project are read from the row and written back as they
        // were; only the protocol JSON, step and report change.
        db.updateRunningProtocol(run, protocol.toJSON(), row.getInt(row.getColumnIndex("version")),
                row.getInt(row.getColumnIndex("type")), current, report.toJSON(),
                row.getString(row.getColumnIndex("experiment")), row.getString(row.getColumnIndex("project")));
        // The cursor is closed only after its last column read above.
        row.close();
        // A nested run passes its own report so updateJournal can send the parent and child pages
        // together, while this run passes null.
        updateJournal(run == processId ? null : report);
    }

    /**
     * Brings this run's experiment up to date (completed steps, journal page) and sends the page,
     * parent then child report when a nested step changed. Runs started with Skip have no
     * experiment and stay out of the journal.
     */
    void updateJournal(ProtocolReport child) {
        final Context context = getContext();
        // This is always the report of this list's run, even when the changed step was nested.
        ProtocolReport report = ProtocolReport.getProtocolReport(processId, context);
        int completed = 0;
        // Counts the steps with a non-empty completion time; that count, not the furthest index,
        // goes into the experiment's step.
        for (ProtocolReportStep s : report.getSteps()) {
            if (s.getCompletionTime() != null && !s.getCompletionTime().equals("")) completed++;
        }
        try {
            Dao<ProtocolsExperiments, Integer> dao = DBHelper.instance(context).getDao(ProtocolsExperiments.class);
            ProtocolsExperiments experiment = dao.queryBuilder().where().eq("process_id", processId).queryForFirst();
            if (experiment == null) return;
            final ProtocolsJournalPage page = ProtocolsJournalPage.makeJournalPage(report);
            experiment.setStep(completed);
            experiment.setJson(page.toJSON());
            experiment.modificationDate = new Date();
            // The local experiment is saved before any upload, so it is updated even when offline
            // or logged out.
            dao.update(experiment);
            if (Options.userIsLoggedIn(context) && Functions.isOnline(context)) {
                // mod is built on this thread, before the background thread starts, from the
                // reports already loaded.
                final String mod = child == null ? page.toJSON()
                        : ProtocolsJournalPage.makeJournalPageParentChild(report, child).toJSON();
                // The network call runs on a plain thread so the UI thread does not wait, and its
                // result is not read.
                new Thread(new Runnable() {
                    public void run() {
                        ProtocolsAPI.getInstance().modJournal(Options.userID(context), mod);
                    }
                }).start();
            }
        } catch (SQLException e) {
            // A database error is only logged; updateRun has already written the running row.
            e.printStackTrace();
        }
    }

    /**
     * Adds every value that differs between before and after to the step's StepChange in the
     * changes table (step ids count from 1 within the step's run), then records the new values.
     */
    void saveChanges(ProtocolExtendedRecord before, ProtocolExtendedRecord after) {
        long run = runOf(after);
        int stepId = Integer.valueOf(after.getId());
        ProtocolsDatabase db = ProtocolsDatabase.getInstance(getContext());
        // An existing StepChange for this run and step is extended; otherwise a new one is
        // started.
        Cursor cursor = db.getStepChanges(run, stepId);
        StepChange change = cursor.getCount() != 0
                ? StepChange.getFromJSON(cursor.getString(cursor.getColumnIndex("step_changes"))) : new StepChange();
        cursor.close();
        // Each field is compared as a string and only differences are added, so equal values leave
        // the record untouched.
        if (!before.getDescription().equals(after.getDescription()))
            change.addDescription(before.getDescription(), after.getDescription());
        if (!before.getDuration().equals(after.getDuration()))
            change.addDuration(before.getDuration(), after.getDuration());
        if (!before.getReagentName().equals(after.getReagentName()))
            change.addReagentName(before.getReagentName(), after.getReagentName());
        if (!before.getReagentAmount().equals(after.getReagentAmount()))
            change.addReagentAmount(before.getReagentAmount(), after.getReagentAmount());
        if (!before.getReagentUnits().equals(after.getReagentUnits()))
            change.addReagentUnits(before.getReagentUnits(), after.getReagentUnits());
        if (!before.getWarning().equals(after.getWarning()))
            change.addWarning(before.getWarning(), after.getWarning());
        // Notes pass through text, so a null note and an empty one count as equal.
        if (!text(before.getNote()).equals(text(after.getNote())))
            change.addNote(text(before.getNote()), text(after.getNote()));
        // The changes table is written before updateRun, so both reflect the same edit.
        db.addOrUpdateChanges(run, stepId, change.toJSON());
        updateRun(after, false);
    }

    private static String text(String value) {
        // Null becomes "", so callers can compare and store notes without null checks.
        return value == null ? "" : value;
    }

    /**
     * Unpadded "h:m:s", e.g. 3725 gives "1:2:5".
     */
    private static String getTime(int seconds) {
        return (seconds / 3600) + ":" + (seconds % 3600 / 60) + ":" + (seconds % 60);
    }

    /**
     * The step edit dialog of the viewer, plus a note; confirm records the changes in the run.
     */
    View.OnClickListener changeStep = new View.OnClickListener() {
        public void onClick(View view) {
            // This is the tag set in getView, and the edits below change this same adapter item in
            // place.
            final ProtocolExtendedRecord record = (ProtocolExtendedRecord) view.getTag();
            final Dialog dialog = new Dialog(getContext());
            dialog.setTitle("Change step");
            dialog.setContentView(R.layout.protocols_new_record);

            final EditText description = (EditText) dialog.findViewById(R.id.description);
            description.setText(record.getDescription());

            // One-element arrays act as mutable holders that the inner listeners can assign to.
            final int[] seconds = {Integer.valueOf(record.getDuration())};
            final Button duration = (Button) dialog.findViewById(R.id.duration);
            duration.setText(getTime(seconds[0]));
            duration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DurationPicker dp = new DurationPicker();
                    // The picker starts at the current value; only Set duration writes back, and
                    // Cancel keeps the old value.
                    AlertDialog.Builder ad = dp.showDurationPicker(getContext(), seconds[0]);
                    ad.setNegativeButton("Cancel", null);
                    ad.setPositiveButton("Set duration", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            seconds[0] = dp.getTime();
                            duration.setText(getTime(seconds[0]));
                        }
                    });
                    ad.show();
                }
            });

            final AutoCompleteTextView reagent = (AutoCompleteTextView) dialog.findViewById(R.id.reagent);
            reagent.setText(record.getReagentName());
            // linFor changes only when a suggestion is picked, so a typed reagent name keeps the
            // previous formula.
            final String[] linFor = {record.getReagentLinFor()};
            final ChemicalAdapter chemicals = new ChemicalAdapter(getContext(), ChemicalHelper.getListOfChemicalsForProtocols(getContext()));
            reagent.setAdapter(chemicals);
            reagent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    reagent.setText(chemicals.getItem(position).chemicalName);
                    linFor[0] = chemicals.getItem(position).linearFormula;
                }
            });

            final EditText amount = (EditText) dialog.findViewById(R.id.reagentamount);
            amount.setText(record.getReagentAmount());
            final Spinner units = (Spinner) dialog.findViewById(R.id.unit);
            units.setAdapter(new ArrayAdapter<>(getContext(), R.layout.protocols_units_spinner_item, ProtocolsDatabase.units));
            // The stored unit is the spinner position, the same index getView looks up in units.
            units.setSelection(Integer.valueOf(record.getReagentUnits()));

            final EditText warning = (EditText) dialog.findViewById(R.id.warning);
            warning.setText(record.getWarning());

            final String[] note = {text(record.getNote())};
            View addNote = dialog.findViewById(R.id.add_stepnote);
            // Shown here so this dialog can edit the step's note as well.
            addNote.setVisibility(View.VISIBLE);
            addNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final EditText noteField = new EditText(getContext());
                    noteField.setText(note[0]);
                    new AlertDialog.Builder(getContext()).setTitle("Note").setView(noteField)
                            .setNegativeButton("Cancel", null)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Only OK stores the note, and it reaches the record when the
                                    // change dialog is confirmed.
                                    note[0] = noteField.getText().toString();
                                }
                            }).show();
                }
            });

            dialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.confirmation_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A JSON round trip gives an independent copy of the old values before the
                    // record is changed in place.
                    ProtocolExtendedRecord before = ProtocolExtendedRecord.getFromJson(record.toJSON());
                    record.setDescription(description.getText().toString());
                    // Duration is stored as whole seconds in text, as getView expects.
                    record.setDuration(String.valueOf(seconds[0]));
                    record.setReagentName(reagent.getText().toString());
                    record.setReagentLinFor(linFor[0]);
                    record.setReagentAmount(amount.getText().toString());
                    record.setReagentUnits(String.valueOf(units.getSelectedItemPosition()));
                    record.setWarning(warning.getText().toString());
                    record.setNote(note[0]);
                    // saveChanges logs the differences and updates the run; notifyDataSetChanged
                    // then redraws the row from the changed record.
                    saveChanges(before, record);
                    notifyDataSetChanged();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    };
}
