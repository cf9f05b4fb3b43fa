/*
 * Shows one saved journal experiment in a WebView, and its options menu can mail it as CSV, load
 * it back into its editor, open its notes or delete it. The experiment is loaded from the fragment
 * arguments in onStart and loaded again in onResume. onResume first renders it through
 * ProjectHTMLRenderer. For protocol runs it then replaces that page with a header built here and
 * fills changesLayout with one row per step, showing completion times and a from/to table of
 * edits. Each row with edits that can still be applied gets an ApplyButton, kept in saveButtons by
 * step index; applying a step sends a protocol JSON through updateChange, marks the step applied
 * in the stored report through updateReport and hides its button. onPause and onStop empty
 * changesLayout so that the next onResume rebuilds the rows without duplicates.
 */
package com.calbevel.benchtools.journal;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lornetec.utility.Functions;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.Experiment;
import com.calbevel.benchtools.ExperimentEditorFragment;
import com.calbevel.benchtools.NotesEditorFragment;
import com.calbevel.benchtools.Project;
import com.calbevel.benchtools.ProjectHTMLRenderer;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.TimeUtils;
import com.calbevel.benchtools.api.ColonyCounterDelta;
import com.calbevel.benchtools.api.DeletionRecord;
import com.calbevel.benchtools.api.GrowthCurvesDelta;
import com.calbevel.benchtools.api.JSONRequestLC;
import com.calbevel.benchtools.api.LabCounterDelta;
import com.calbevel.benchtools.colony.ColonyCounterExperiment;
import com.calbevel.benchtools.growthcurves.GrowthCurvesExperiment;
import com.calbevel.benchtools.growthcurves.ProjectCSVRenderer;
import com.calbevel.benchtools.labcounter.LabCounterExperiment;
import com.calbevel.benchtools.protocols.Protocol;
import com.calbevel.benchtools.protocols.ProtocolDelta;
import com.calbevel.benchtools.protocols.ProtocolExtendedRecord;
import com.calbevel.benchtools.protocols.ProtocolReport;
import com.calbevel.benchtools.protocols.ProtocolReportStep;
import com.calbevel.benchtools.protocols.ProtocolsDatabase;
import com.calbevel.benchtools.protocols.ProtocolsExperiments;
import com.calbevel.benchtools.protocols.api.ProtocolsAPI;
import com.calbevel.benchtools.protocols.api.ProtocolsJournalPage;
import com.calbevel.benchtools.protocols.player.ProtocolsPlayerViewerFragment;
import com.calbevel.benchtools.pubchase.Options;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A preview screen built on ExperimentEditorFragment; getExperiment is overridden to hand back the
 * experiment loaded here, and the remaining fields hold the view and button state of the protocol
 * changes list.
 */
public final class PreviewFragment extends ExperimentEditorFragment {

    /**
     * The experiment on screen. It stays null until onStart reads it from the arguments, and
     * onResume replaces it with a fresh load. The menu handlers, the renderer and deleteExperiment
     * all read it.
     */
    private Experiment mExperiment;

    /**
     * Assigned only inside deleteExperiment, which fetches each DAO from DBHelper right before it
     * deletes.
     */
    private Dao<LabCounterExperiment, Integer> mLCDao;

    private Dao<GrowthCurvesExperiment, Integer> mGCDao;

    private Dao<ProtocolsExperiments, Integer> mPRDao;

    /**
     * DAO for DeletionRecord rows, fetched in deleteExperiment so that a record can be stored for
     * each deleted experiment.
     */
    private Dao<DeletionRecord, Integer> mRecordDao;
    /**
     * Receives the whole-experiment HTML in onResume; for protocol runs it is loaded a second time
     * with the header page.
     */
    private WebView mWebView;

    /**
     * Clickable label that opens the protocol player. Its tag holds the Protocol built in
     * onResume, and the click listener reads the protocol back from that tag.
     */
    TextView bProtocol;
    /**
     * Container for the per-step rows, sub-report views and the apply-all row. It is emptied in
     * onPause and onStop because onResume only appends.
     */
    LinearLayout changesLayout;
    /**
     * Project DAO, assigned by getRows each time the row list is built.
     */
    private Dao<Project, Integer> dao;
    /**
     * Running-protocol id of the current ProtocolsExperiments, set in onResume and read later by
     * updateReport and by the apply handlers.
     */
    long processID;
    /**
     * Index into the flattened list that getRows builds, taken from the "position" argument in
     * onCreateView.
     */
    int position;
    Context context;
    LayoutInflater mInflater;
    /**
     * Maps step index to the per-step apply button, but only for steps whose button was left
     * visible. updateSaveButton removes entries, and updateReport in apply-all mode walks every
     * entry.
     */
    Map<Integer, ApplyButton> saveButtons;
    /**
     * The apply-all button. checkVisible hides it once every tracked per-step button is gone.
     */
    ApplyButton allSave;
    ArrayList<String> lc;
    
    /**
     * Keeps the caller's list reference as it is; nothing else in this class reads lc.
     */
    public void setLC(ArrayList<String> Experiments){
    	lc = Experiments;
    }
    

    /**
     * Serializes the delete deltas in deleteExperiment.
     */
    Gson gson = new Gson();

    @Override
    protected Experiment getExperiment() {

        return mExperiment;
    }


    /**
     * Inflates the layout, finds the views, and captures the activity as context together with the
     * list position. getInt is called on getArguments() directly, so the fragment must be created
     * with an arguments bundle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("pencil", "onCreateView PF");
        // Inflate the layout for this fragment.
        View mView = inflater.inflate(R.layout.jn_preview_fragment, container, false);

        mWebView = (WebView) mView.findViewById(R.id.jn_web_view);
        bProtocol = (TextView) mView.findViewById(R.id.bProtocol);

        changesLayout = (LinearLayout) mView.findViewById(R.id.jn_changes_layout);
        context = getActivity();
        // The inflater comes from the application context and is reused for every step row in
        // onResume.
        mInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        position = getArguments().getInt("position");
        // Without this call the fragment never receives onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        return mView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If mExperiment is still null here, instanceof yields false and the load item stays
        // visible.
        inflater.inflate(R.menu.jn_preview_menu, menu);
        // The colony counter has no editor to load a saved experiment into.
        menu.findItem(R.id.load_project).setVisible(!(mExperiment instanceof ColonyCounterExperiment));
    }


    /**
     * Returns true for the four items handled here and defers any other id to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {

            case R.id.mail_project:
                try {
                    // The CSV goes to the root of external storage under the name from
                    // JournalMainFragment. It is then attached through a file Uri to an
                    // ACTION_SEND intent typed message/rfc822, so mail apps are the ones offered.
                    File f = new File(Environment.getExternalStorageDirectory(), JournalMainFragment.getCSVExportFileName());
                    String filecontents = ProjectCSVRenderer.renderProject(mExperiment.project);

                    // PrintWriter on a File truncates any earlier export with the same name. Any
                    // exception up to startActivity, including a missing handler for the intent,
                    // ends in the error alert below.
                    PrintWriter pw = new PrintWriter(f);

                    pw.write(filecontents);
                    pw.close();

                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_SUBJECT, "Experiment From BenchTools");
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    Functions.showAlertMessage(getActivity(), R.string.error_mailing_experiment);
                }
                break;

            case R.id.load_project:
                // Loading replaces whatever the editor holds, so the editor fragment is swapped in
                // only after the user confirms.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle("Load Experiment")
                        .setMessage("Current data will be lost. Are you sure you want to load?")
                        .setPositiveButton("Load", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ExperimentEditorFragment frag = ExperimentEditorFragment.editorFragmentForExperiment(mExperiment);
                                getMainActivity().setContentFragment(frag);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.show();
                break;


            case R.id.view_notes:
                // Opens the notes editor for this experiment's class and id; the third argument is
                // passed as 0.
                NotesEditorFragment f = new NotesEditorFragment();
                f.setExperimentClassAndID(mExperiment.getClass(), mExperiment._id, 0);
                getMainActivity().setContentFragment(f);
                break;

            case R.id.delete_project:
                // Deletion needs one confirmation, and protocol runs need a second, because
                // deleteExperiment also drops the running-protocol row. After deleting, the back
                // stack is popped to leave this preview.
                final AlertDialog.Builder builder3 = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.delete_experiment_title))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog2, int id) {

                                if (mExperiment instanceof ProtocolsExperiments) {
                                    new AlertDialog.Builder(getActivity()).setMessage("Deleting this record will also remove this protocol from the list of running protocols. Are you sure?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int i) {
                                            deleteExperiment();
                                            getFragmentManager().popBackStack();
                                        }
                                    }).setNegativeButton("No", null).show();
                                } else {
                                    deleteExperiment();
                                    getFragmentManager().popBackStack();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null);
                builder3.show();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return handled;

    }

    /**
     * Loads the experiment before onResume renders it. An SQLException is only logged and leaves
     * the previous value in place.
     */
    @Override
    public void onStart() {
        super.onStart();

        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                mExperiment = loadExperimentFromBundle(bundle);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders the experiment, reloads it, and for protocol runs builds the step-by-step change
     * list with its apply buttons.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.d("pencil", "mExperiment instanceof ProtocolsExperiments " + (mExperiment instanceof ProtocolsExperiments));
        try {
            // The render uses the experiment loaded in onStart, because the reload comes after it.
            // For protocol runs renderExperiment passes no experiments, so only the project part
            // is drawn, and the page is replaced further down.
            String html = renderExperiment();
            Log.d("HTML", html);
            mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle bundle = getArguments();
        // The experiment is loaded a second time so that the protocol branch below works on the
        // current database row.
        if (bundle != null) {
            try {
                mExperiment = loadExperimentFromBundle(bundle);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (mExperiment instanceof ProtocolsExperiments) {
            processID = ((ProtocolsExperiments) mExperiment).getProcessID();


            // If getRows fails the list stays empty; the log line below indexes it by position, so
            // the list must be long enough to reach that index.
            List<Object> rows = new ArrayList<Object>();

            try {
                rows = getRows();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            Log.d("myLogs", "Protocol experiments? " + ((rows.get(position) instanceof ProtocolsExperiments)));
            Log.d("myLogs", "rows size " + rows.size());

            ProtocolsExperiments experiment = (ProtocolsExperiments) mExperiment;

            //JSON -> journalPage
            ProtocolsJournalPage journalPage = ProtocolsJournalPage.getFromJSON(experiment.getJson());
            ProtocolReport mReport=journalPage.getReports().get(0);


            Log.d("myLogs", "report JSON from rows " + mReport.toJSON());

            // Replaces the generic render with the local style, a project/experiment header and
            // the protocol name.
            String html = getStyle() + renderProjectHeader(experiment, mReport) + getFooter();
            mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);


            // The protocol JSON comes from the running-protocol row when one exists. Otherwise it
            // is rebuilt from the report, but only when every step carries an original; in any
            // other case json stays empty.
            final ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);
            Cursor process = db.getRunningProtocol(processID);
            String json = "";
            if (process.getCount() != 0) {
                Log.d("myLogs", "process.getCount()!=0");
                int type = Integer.parseInt(process.getString(process.getColumnIndex("type")));
                json = process.getString(process.getColumnIndex("json"));
                Protocol prot = Protocol.getFromJSON(json);
            } else {

                if (thereIsOriginal(mReport.getSteps())) {
                    Protocol protocol = Protocol.getFromReport(mReport, context, false);
                    json = protocol.toJSON();
                    int type = Integer.valueOf(protocol.getType());

                    // For a public report the version of the matching global protocol row is read.
                    if (mReport.getIsPublic().equals("0")) {
                    }
                    if (mReport.getIsPublic().equals("1")) {
                        Cursor global = db.getGlobalProtocol(protocol.getId());
                        int versionGlobal = global.getInt(global.getColumnIndex("version"));
                        global.close();

                    }
                }
            }

            Log.d("myLogs", "count " + process.getCount());
            process.close();

            // Final because the bProtocol listener and every apply handler below capture this
            // edited protocol.
            final Protocol protocol = Protocol.getFromJSON(json);

            // A fresh map on each resume, so buttons from an earlier pass are no longer tracked.
            saveButtons = new HashMap<Integer, ApplyButton>();
            if (mReport.getProtocolName() != null)
                bProtocol.setText(mReport.getProtocolName());
            else
                bProtocol.setText("Go to protocol");

            // hasBase says whether the report's protocol id still has a base row: the local table
            // for type "0" and the global table for type "1". Any other type leaves it false.
            // Without a base, every apply button is hidden.
            boolean hasBase = false;

            if (protocol.getType().equals("0")) {
                Cursor base = db.getLocalProtocol(Integer.valueOf(mReport.getProtocolID()));
                if (base.getCount() == 0)
                    hasBase = false;
                else
                    hasBase = true;
                base.close();
            }
            ;

            if (protocol.getType().equals("1")) {
                Cursor base = db.getGlobalProtocol(Integer.valueOf(mReport.getProtocolID()));
                if (base.getCount() == 0)
                    hasBase = false;
                else
                    hasBase = true;
                base.close();
            }
            ;

            Log.d("wrongName", "type= " + protocol.getType() + " hasBase? " + String.valueOf(hasBase));

            bProtocol.setTag(protocol);

            // Before opening the player, adds a running-protocol row at step 0 if this process has
            // none, built from the protocol, the report and its count of finished steps. The
            // player gets processID under "position" together with the protocol type.
            bProtocol.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (db.getRunningProtocol(processID).getCount() == 0) {
                        db.addRunningProtocol(processID, protocol.toJSON(), 0, Integer.valueOf(protocol.getType()), mReport.toJSON(), mReport.getExperimentName(), mReport.getProjectName(), getFinishedCount(mReport));
                    }
                    ;

                    FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                    Fragment frag = new ProtocolsPlayerViewerFragment();
                    Protocol selected = (Protocol) v.getTag();
                    Bundle data = new Bundle();
                    data.putLong("position", processID);
                    data.putString("type", selected.getType());
                    Log.d("myLogs", "go to protocol id= " + selected.getId() + " type " + selected.getType());
                    Log.d("myLogs", "go to protocol JSON" + selected.toJSON());

                    frag.setArguments(data);
                    ft.replace(R.id.content_frame, frag);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });


            ProtocolReport report = mReport;
            Log.d("myLogs", "report JSON " + report.toJSON());

            List<ProtocolReportStep> reportSteps = report.getSteps();


            String css = getStyle();

            // Each step falls into one of five cases. If the changes equal the original, the step
            // shows only a dated header. If there are changes and a completion time, it shows a
            // dated header, a change table and an apply button. If there are changes but no
            // completion time, it shows the same without a date. With no changes but a completion
            // time, it shows a dated header. With neither, only its mixture sub-report is added.
            for (int i = 0; i < reportSteps.size(); i++) {

                Log.d("tags", "mixure_run_id" + reportSteps.get(i).getMixture_run_id());
                Log.d("tags", "completion time" + reportSteps.get(i).getCompletionTime());

                // First case: the recorded changes equal the original, so no change table is
                // drawn, only the completion header when the step was finished.
                if (reportSteps.get(i).getChanges() != null && reportSteps.get(i).getChanges().equals(reportSteps.get(i).getOriginal())) {
                    if ((!reportSteps.get(i).getCompletionTime().equals("") || reportSteps.get(i).getChanges() != null)) {
                        if (!reportSteps.get(i).getCompletionTime().equals("") && !reportSteps.get(i).getCompletionTime().equals("empty")) {

                            View rowView = mInflater.inflate(R.layout.jn_changes_item, changesLayout, false);
                            WebView changesWebView = (WebView) rowView.findViewById(R.id.changes_webView);

                            Log.d("myLogs", "completion time=" + reportSteps.get(i).getCompletionTime());
                            Log.d("myLogs", "changes= " + reportSteps.get(i).getChanges());

                            // html is reused for every row, so each row starts again from the CSS
                            // head.
                            html = css;

                            // The completion time must be numeric here, because this branch
                            // excludes the empty string and the "empty" marker.
                            long timestamp = Long.valueOf(reportSteps.get(i).getCompletionTime());
                            Date time = TimeUtils.dateFromUnixTimestamp(timestamp);
                            // The pattern gives the full month name, the day, a literal " ,"
                            // before the year, and then the hour, minutes and AM/PM marker.
                            CharSequence s = DateFormat.format("MMMM d ' ,'yyyy' 'h:mm a", time);

                            // The displayed step number is 1-based: the step at index 0 shows as
                            // "Step1".
                            html += "<h4>" + "Step" + String.valueOf(i + 1) + "<div class=\"small-text\"> (completed on " + s + ")<div></h4>";

                            html += getFooter();

                            Log.d("HTML", html);

                            Log.d("format", "1\n" + html);
                            changesWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                            changesLayout.addView(rowView);
                        }
                    }
                } else {
                    // Second case: the step has changes and a real completion time, so the row
                    // gets a dated header, the change table and a per-step apply button.
                    if (reportSteps.get(i).getChanges() != null && !reportSteps.get(i).getCompletionTime().equals("empty") && !reportSteps.get(i).getCompletionTime().equals("") && reportSteps.get(i).getChanges() != null) {


                        View rowView = mInflater.inflate(R.layout.jn_changes_item, changesLayout, false);
                        WebView changesWebView = (WebView) rowView.findViewById(R.id.changes_webView);

                        Log.d("myLogs", "completion time=" + reportSteps.get(i).getCompletionTime());
                        Log.d("myLogs", "changes= " + reportSteps.get(i).getChanges());

                        html = css;

                        long timestamp = Long.valueOf(reportSteps.get(i).getCompletionTime());
                        Date time = TimeUtils.dateFromUnixTimestamp(timestamp);
                        CharSequence s = DateFormat.format("MMMM d ' ,'yyyy' 'h:mm a", time);

                        html += "<h4>" + "Step" + String.valueOf(i + 1) + "<div class=\"small-text\"> (completed on " + s + ")<div></h4>";
                        html += getChangeHeader();
                        // addChanges emits only table rows; the table opened by getChangeHeader is
                        // closed here.
                        html += addChanges(reportSteps, i) + "</table>";


                        html += getFooter();

                        Log.d("HTML", html);
                        Log.d("format", "2\n" + html);
                        changesWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

                        LinearLayout item_layout = (LinearLayout) rowView.findViewById(R.id.item_layout);


                        final ApplyButton bSave = new ApplyButton(context, "Apply changes");
                        int scale = (int) Math.ceil(context.getResources().getDisplayMetrics().density);
                        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // setMargins takes pixels, so the button is indented 50 px whatever the
                        // screen density.
                        lParams.setMargins(50, 0, 0, 0);
                        item_layout.addView(bSave, lParams);

                        Log.d("myLogs", "applied? " + String.valueOf(reportSteps.get(i).getChanges().getApplied() == 1));

                        // isPublic is parsed as an integer, so a non-numeric value throws here.
                        int mode = Integer.valueOf(mReport.getIsPublic());

                        // The button is hidden for public reports, for steps already applied and
                        // when there is no base protocol. Only a button left visible is put in
                        // saveButtons, so checkVisible counts only buttons that can still act.
                        if (mode == 1 || reportSteps.get(i).getChanges().getApplied() == 1 || !hasBase) {
                            bSave.setVisibility(View.GONE);

                        } else {

                            saveButtons.put(i, bSave);

                        }

                        // The step index is stored as the tag, and the listener reads it back by
                        // unboxing the Integer.
                        bSave.setTag(i);
                        bSave.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final int position = (int) v.getTag();

                                Log.d("myLogs", "position " + position);

                                int id = protocol.getId();

                                Log.d("myLogs", "protcol.getID= " + id);

                                Cursor original;

                                // Takes a copy of the stored local protocol and puts this run's
                                // edited step at the same index in place of its step there; the
                                // local protocol must have at least position + 1 steps.
                                original = db.getLocalProtocol(id);

                                String oJson = original.getString(original.getColumnIndex("json"));

                                final Protocol oProtocol = Protocol.getFromJSON(oJson);

                                List<ProtocolExtendedRecord> oSteps = oProtocol.getSteps();
                                ProtocolExtendedRecord step = protocol.getSteps().get(position);

                                oSteps.set(position, step);

                                oProtocol.setSteps(oSteps);

                                Log.d("myLogs", "send protocols with change, JSON " + oProtocol.toJSON());


                                AlertDialog.Builder ad;

                                ad = new AlertDialog.Builder(context);
                                ad.setTitle("Send Changes"); // заголовок
                                ad.setMessage("You want to send the changes?"); // сообщение
                                ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        // The Yes handler rebuilds the merged protocol from the
                                        // database at the moment of confirmation. It sends the
                                        // protocol as a one-element JSON array, marks the step
                                        // applied in the stored report, hides and untracks the
                                        // button, and then rechecks the apply-all button.
                                        ArrayList<Protocol> request = new ArrayList<Protocol>();
                                        int id = protocol.getId();

                                        Log.d("myLogs", "protcol.getID= " + id);

                                        Cursor original;

                                        original = db.getLocalProtocol(id);



                                        String oJson = original.getString(original.getColumnIndex("json"));

                                        final Protocol oProtocol = Protocol.getFromJSON(oJson);

                                        List<ProtocolExtendedRecord> oSteps = oProtocol.getSteps();
                                        ProtocolExtendedRecord step = protocol.getSteps().get(position);

                                        oSteps.set(position, step);

                                        oProtocol.setSteps(oSteps);

                                        request.add(oProtocol);
                                        Log.d("myLogs", "requesJSON " + new Gson().toJson(request));
                                        updateChange(new Gson().toJson(request));
                                        updateReport(position, processID, false);
                                        updateSaveButton(position);
                                        checkVisible();
                                    }
                                });
                                ad.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int arg1) {
                                    }
                                });
                                ad.setCancelable(true);
                                // The single & evaluates both the login check and the network
                                // check. Without both, only a toast is shown and no dialog opens.
                                if (Options.userIsLoggedIn(context) & Functions.isOnline(context))
                                    ad.show();
                                else
                                    Toast.makeText(context, "Log in or check your network", Toast.LENGTH_SHORT).show();
                            }

                        });

                        changesLayout.addView(rowView);

                        // A mixture run id other than null or "0" points to a child run, whose
                        // completed steps are listed right after this row.
                        if ((reportSteps.get(i).getMixture_run_id() != null && !reportSteps.get(i).getMixture_run_id().equals("0"))) {

                            addSubReport(changesLayout, context, Long.valueOf(reportSteps.get(i).getMixture_run_id()));
                        }
                    } else {
                        // Third case: changes exist but the step has no real completion time, so
                        // the header carries no date.
                        if (reportSteps.get(i).getChanges() != null) {

                            View rowView = mInflater.inflate(R.layout.jn_changes_item, changesLayout, false);
                            WebView changesWebView = (WebView) rowView.findViewById(R.id.changes_webView);

                            Log.d("myLogs", "completion time=" + reportSteps.get(i).getCompletionTime());
                            Log.d("myLogs", "changes= " + reportSteps.get(i).getChanges());

                            html = css;

                            html += "<h4>" + "Step" + String.valueOf(i + 1) + "<div class=\"small-text\"> <div></h4>";
                            html += getChangeHeader();

                            html += addChanges(reportSteps, i) + "</table>";


                            html += getFooter();
                            Log.d("format", html);
                            Log.d("HTML", html);
                            Log.d("format", "3\n" + html);
                            changesWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

                            Log.d("myLogs", "position " + i + " applied? " + String.valueOf(reportSteps.get(i).getChanges().getApplied() == 1));

                            final int position = i;
                            int mode = Integer.valueOf(mReport.getIsPublic());

                            final LinearLayout item_layout = (LinearLayout) rowView.findViewById(R.id.item_layout);


                            final ApplyButton bSave = new ApplyButton(context, "Apply changes");
                            int scale = (int) Math.ceil(context.getResources().getDisplayMetrics().density);
                            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lParams.setMargins(50, 0, 0, 0);
                            item_layout.addView(bSave, lParams);


                            if (mode == 1 || reportSteps.get(i).getChanges().getApplied() == 1 || !hasBase) {
                                bSave.setVisibility(View.GONE);
                            } else {
                                // Made visible explicitly, so the button does not depend on the
                                // default visibility of ApplyButton.
                                bSave.setVisibility(View.VISIBLE);

                                saveButtons.put(position, bSave);
                            }

                            bSave.setTag(position);
                            bSave.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final int position = (int) v.getTag();

                                    Log.d("myLogs", "position " + position);

                                    int id = protocol.getId();

                                    Log.d("myLogs", "protcol.getID= " + id);

                                    Cursor original;

                                    original = db.getLocalProtocol(id);

                                    final Protocol oProtocol;

                                    // When no local protocol row exists, the original is rebuilt
                                    // from the report, passing true, but only if every step has an
                                    // original. Otherwise the click does nothing.
                                    if (original.getCount() != 0) {

                                        String oJson = original.getString(original.getColumnIndex("json"));
                                        oProtocol = Protocol.getFromJSON(oJson);
                                    } else {
                                        if (thereIsOriginal(mReport.getSteps()))
                                            oProtocol = Protocol.getFromReport(mReport, context, true);
                                        else
                                            return;

                                    }


                                    List<ProtocolExtendedRecord> oSteps = oProtocol.getSteps();
                                    ProtocolExtendedRecord step = protocol.getSteps().get(position);

                                    oSteps.set(position, step);

                                    oProtocol.setSteps(oSteps);

                                    Log.d("myLogs", "send protocols with change, JSON " + oProtocol.toJSON());


                                    AlertDialog.Builder ad;

                                    ad = new AlertDialog.Builder(context);
                                    ad.setTitle("Send Changes"); // заголовок
                                    ad.setMessage("You want to send the changes?"); // сообщение
                                    ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface diog, int arg1) {
                                            ArrayList<Protocol> request = new ArrayList<Protocol>();
                                            int id = protocol.getId();

                                            Log.d("myLogs", "protcol.getID= " + id);

                                            Cursor original;

                                            original = db.getLocalProtocol(id);

                                            final Protocol oProtocol;

                                            // The same fallback is repeated at confirmation time,
                                            // because the local row may have appeared or gone
                                            // since the click.
                                            if (original.getCount() != 0) {
                                                String oJson = original.getString(original.getColumnIndex("json"));
                                                oProtocol = Protocol.getFromJSON(oJson);
                                            } else {
                                                if (thereIsOriginal(mReport.getSteps()))
                                                    oProtocol = Protocol.getFromReport(mReport, context, true);
                                                else
                                                    return;
                                            }

                                            List<ProtocolExtendedRecord> oSteps = oProtocol.getSteps();
                                            ProtocolExtendedRecord step = protocol.getSteps().get(position);

                                            oSteps.set(position, step);

                                            oProtocol.setSteps(oSteps);

                                            request.add(oProtocol);
                                            Log.d("myLogs", "requesJSON " + new Gson().toJson(request));
                                            updateChange(new Gson().toJson(request));
                                            updateReport(position, processID, false);
                                            updateSaveButton(position);
                                            checkVisible();
                                        }
                                    });
                                    ad.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int arg1) {
                                        }
                                    });
                                    ad.setCancelable(true);
                                    if (Options.userIsLoggedIn(context) & Functions.isOnline(context))
                                        ad.show();
                                    else
                                        Toast.makeText(context, "Log in or check your network", Toast.LENGTH_SHORT).show();
                                }

                            });


                            changesLayout.addView(rowView);

                            if ((reportSteps.get(i).getMixture_run_id() != null && !reportSteps.get(i).getMixture_run_id().equals("0"))) {

                                addSubReport(changesLayout, context, Long.valueOf(reportSteps.get(i).getMixture_run_id()));
                            }
                        } else {
                            // Fourth case: no changes, but a completion time, so the row gets a
                            // dated header and any mixture sub-report.
                            if (reportSteps.get(i).getCompletionTime() != null && !reportSteps.get(i).getCompletionTime().equals("empty") && !reportSteps.get(i).getCompletionTime().equals("")) {

                                View rowView = mInflater.inflate(R.layout.jn_changes_item, changesLayout, false);
                                WebView changesWebView = (WebView) rowView.findViewById(R.id.changes_webView);

                                Log.d("myLogs", "completion time=" + reportSteps.get(i).getCompletionTime());
                                Log.d("myLogs", "changes= " + reportSteps.get(i).getChanges());

                                html = css;


                                // Long.valueOf throws on a completion time that is not numeric;
                                // the check above excludes only "", "empty" and null.
                                Date time = TimeUtils.dateFromUnixTimestamp(Long.valueOf(reportSteps.get(i).getCompletionTime()));
                                CharSequence s = DateFormat.format("MMMM d ' ,'yyyy' 'h:mm a", time);

                                html += "<h4>" + "Step" + String.valueOf(i + 1) + "<div class=\"small-text\"> (completed on " + s + ")<div></h4>";

                                html += getFooter();
                                Log.d("format", "3\n" + html);
                                changesWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

                                changesLayout.addView(rowView);

                                Log.d("myLogs", "reportSteps.get(i).getMixture_run_id() " + reportSteps.get(i).getMixture_run_id());
                                if ((reportSteps.get(i).getMixture_run_id() != null && !reportSteps.get(i).getMixture_run_id().equals("0"))) {
                                    addSubReport(changesLayout, context, Long.valueOf(reportSteps.get(i).getMixture_run_id()));
                                }

                            } else {
                                // Fifth case: the completion time is empty or null and a mixture
                                // run id is set, so only the child run's steps are added, with no
                                // row for this step.
                                if (reportSteps.get(i).getCompletionTime() != null && (reportSteps.get(i).getCompletionTime().equals("")) && (reportSteps.get(i).getMixture_run_id() != null && !reportSteps.get(i).getMixture_run_id().equals("0"))) {
                                    addSubReport(changesLayout, context, Long.valueOf(reportSteps.get(i).getMixture_run_id()));
                                } else {
                                    if (reportSteps.get(i).getCompletionTime() == null && (reportSteps.get(i).getMixture_run_id() != null && !reportSteps.get(i).getMixture_run_id().equals("0"))) {
                                        addSubReport(changesLayout, context, Long.valueOf(reportSteps.get(i).getMixture_run_id()));
                                    }
                                }
                            }
                        }
                    }
                }

            }

            // The apply-all row reuses the step item layout with its WebView hidden, so only the
            // button shows.
            View rowView = mInflater.inflate(R.layout.jn_changes_item, changesLayout, false);
            WebView changesWebView = (WebView) rowView.findViewById(R.id.changes_webView);
            changesWebView.setVisibility(View.GONE);


            allSave = new ApplyButton(context, "Apply all changes");

            html = getButtonStyle() + "<button class=\"apply\" type=\"button\">Apply All changes</button>" + getFooter();

            LinearLayout item_layout = (LinearLayout) rowView.findViewById(R.id.item_layout);
            int scale = (int) Math.ceil(context.getResources().getDisplayMetrics().density);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams.setMargins(50, 0, 0, 0);


            item_layout.addView(allSave, lParams);

            int mode = Integer.valueOf(mReport.getIsPublic());


            // allSave is shown only when the report is not public and at least one tracked button
            // is still visible. checkVisible itself hides allSave when no tracked button is
            // visible, and this includes the case of an empty map.
            if (checkVisible() && mode != 1)
                allSave.setVisibility(View.VISIBLE);

            if (!hasBase) {
                allSave.setVisibility(View.GONE);
            }


            // Apply-all sends the stored running protocol rather than a merged copy, then marks
            // every tracked step applied. Inside the Yes handler a local protocol, read from the
            // running row, shadows the outer one.
            allSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder ad;

                    ad = new AlertDialog.Builder(context);
                    ad.setTitle("Send Changes"); // заголовок
                    ad.setMessage("You want to send all the changes?"); // сообщение
                    ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            ArrayList<Protocol> request = new ArrayList<Protocol>();

                            ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);
                            // Apply-all sends the whole running protocol with every edit in it, so
                            // a running-protocol row is added first when this process has none.
                            Cursor process = db.getRunningProtocol(processID);
                            if (process.getCount() == 0) {
                                process.close();
                                db.addRunningProtocol(processID, protocol.toJSON(), 0, Integer.valueOf(protocol.getType()), mReport.toJSON(), mReport.getExperimentName(), mReport.getProjectName(), getFinishedCount(mReport));
                                process = db.getRunningProtocol(processID);
                            }


                            int type = Integer.parseInt(process.getString(process.getColumnIndex("type")));
                            String json = process.getString(process.getColumnIndex("json"));
                            Protocol protocol = Protocol.getFromJSON(json);


                            request.add(protocol);

                            Log.d("myLogs", "reques All changes " + new Gson().toJson(request));
                            updateChange(new Gson().toJson(request));
                            // With all set to true the position is ignored, so -1 is passed; the
                            // steps marked are the keys of saveButtons.
                            updateReport(-1, processID, true);
                            checkVisible();
                        }
                    });
                    ad.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                        }
                    });
                    ad.setCancelable(true);
                    if (Options.userIsLoggedIn(context) & Functions.isOnline(context))
                        ad.show();
                    else
                        Toast.makeText(context, "Log in or check your network", Toast.LENGTH_SHORT).show();
                }

            });

            // Public reports never get the apply-all row.
            if (mode != 1) {
                changesLayout.addView(rowView);
            }
        }
    }

    /**
     * True as soon as any step has changes; an empty step list gives false.
     */
    private boolean isChanged(ProtocolReport report) {
        List<ProtocolReportStep> steps = report.getSteps();
        for (ProtocolReportStep step : steps) {
            if (step.getChanges() != null)
                return true;
        }

        return false;
    }

    /**
     * Marks steps applied in the stored report and writes it back, keeping every other column of
     * the running row. It then pushes the rebuilt journal page remotely. The report is loaded with
     * the processID field, while the running row is read with the processId argument; both callers
     * pass the field.
     */
    private void updateReport(int position, long processId, boolean all) {
        ProtocolReport report = ProtocolReport.getProtocolReport(processID, context);
        Log.d("myLogs", "report JSON " + report.toJSON());
        Log.d("myLogs", "position " + position);
        List<ProtocolReportStep> reportSteps = report.getSteps();
        if (all) {
            // Every key here belongs to a step that had changes when its button was created, so
            // getChanges is expected to be non-null for each one.
            for (Map.Entry<Integer, ApplyButton> entry : saveButtons.entrySet()) {
                Integer i = entry.getKey();
                ProtocolReportStep currStep = reportSteps.get(i);
                currStep.getChanges().setApplied(1);
                // Each applied step is stamped with Protocol.getLondonTime together with the
                // applied flag 1.
                currStep.getChanges().setApplied_timestamp(Protocol.getLondonTime());
                reportSteps.set(i, currStep);
                entry.getValue().setVisibility(View.GONE);
            }
        } else {
            // In single mode the step at position must have changes, or the dereference below
            // fails.
            ProtocolReportStep currStep = reportSteps.get(position);
            currStep.getChanges().setApplied(1);
            currStep.getChanges().setApplied_timestamp(Protocol.getLondonTime());
            reportSteps.set(position, currStep);

        }
        report.setSteps(reportSteps);
        Log.d("myLogs", "after apply " + report.toJSON());

        ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);


        // The existing columns are read back only so that updateRunningProtocol can rewrite them
        // unchanged beside the new report JSON.
        Cursor process = db.getRunningProtocol(processId);

        String json = process.getString(process.getColumnIndex("json"));
        String experiment = process.getString(process.getColumnIndex("experiment"));
        String project = process.getString(process.getColumnIndex("project"));
        int version = process.getInt(process.getColumnIndex("version"));
        int type = process.getInt(process.getColumnIndex("type"));
        int position1 = process.getInt(process.getColumnIndex("step"));
        String string_report = process.getString(process.getColumnIndex("report"));


        db.updateRunningProtocol(processID, json, version, type, position1, report.toJSON(), experiment, project);
        ProtocolsJournalPage journal = ProtocolsJournalPage.makeJournalPage(report);

        // The remote journal is updated only when the user is logged in and online; otherwise the
        // step is marked locally and nothing is sent.
        updateRemoteJournal(journal);
    }

    /**
     * Removing the entry takes the step out of the apply-all pass and out of checkVisible's count.
     * position must be a tracked key, since remove returns null for any other index.
     */
    private void updateSaveButton(int position) {
        saveButtons.remove(position).setVisibility(View.GONE);
    }


    /**
     * Renders the whole document through ProjectHTMLRenderer. A protocol experiment is left out of
     * the list, so only its project part is drawn before onResume replaces the page.
     */
    private String renderExperiment() {
        ArrayList<Experiment> list = new ArrayList<Experiment>();
        list.add(mExperiment);

        ProjectHTMLRenderer renderer = new ProjectHTMLRenderer(getActivity());

        renderer.renderDocumentHeader();
        Log.d("HTML", "renderer 1" + renderer.getHTML());

        if (!(mExperiment instanceof ProtocolsExperiments)) {
            renderer.renderProject(mExperiment.project, list);
        } else {
            renderer.renderProject(mExperiment.project, new ArrayList<Experiment>());
        }
        Log.d("pencil", "renderer 2" + renderer.getHTML());

        renderer.renderDocumentFooter();
        Log.d("pencil", "renderer 3" + renderer.getHTML());

        return renderer.getHTML();
    }


    /**
     * Only forwards to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * onResume appends rows to changesLayout, so it is emptied here as well as in onPause to
     * prevent duplicates.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d("pencil", "onStop");
        changesLayout.removeAllViews();
    }

    /**
     * Emptying on pause means that returning from the player or a dialog activity rebuilds the
     * rows from fresh data.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("pencil", "onPause");
        changesLayout.removeAllViews();
    }

    /**
     * Only logs; the changes rows are cleared earlier, in onPause and onStop.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("pencil", "onDestroyView");

    }

    /**
     * Builds a delete delta for the concrete experiment type from the in-memory object before
     * deleting its row. It stores the delta's JSON as a DeletionRecord, removes the project if it
     * has become empty, and asks for a journal sync when possible. SQLExceptions are only logged,
     * so a failure can leave any of these steps undone.
     */
    private void deleteExperiment() {
        try {

            // instantiate the dao

            mLCDao = DBHelper.instance(getActivity()).getDao(LabCounterExperiment.class);
            mGCDao = DBHelper.instance(getActivity()).getDao(GrowthCurvesExperiment.class);
            mPRDao = DBHelper.instance(getActivity()).getDao(ProtocolsExperiments.class);

            String json = "";

            if (mExperiment instanceof GrowthCurvesExperiment) {
                json = gson.toJson(GrowthCurvesDelta.buildFromExperimentDelete((GrowthCurvesExperiment) mExperiment));
                mGCDao.deleteById(mExperiment._id);
            }
            if (mExperiment instanceof LabCounterExperiment) {
                json = gson.toJson(LabCounterDelta.buildFromExperimentDelete((LabCounterExperiment) mExperiment));
                mLCDao.deleteById(mExperiment._id);

            }
            // A protocol run also drops its running-protocol row and, if one exists, its timer
            // row, both keyed by the process id.
            if (mExperiment instanceof ProtocolsExperiments) {
                long processID = ((ProtocolsExperiments) mExperiment).getProcessID();
                Log.d("pencil", "PreviewFragment delete processID" + processID);
                ProtocolsDatabase.getInstance(getActivity()).deleteRunningProtocol(processID);
                Cursor timer = ProtocolsDatabase.getInstance(getActivity()).getTimer(processID);
                if (timer.getCount() > 0) {
                    int id = timer.getInt(timer.getColumnIndex("_id"));
                    ProtocolsDatabase.getInstance(getActivity()).deleteTimer(id);
                }
                json = gson.toJson(ProtocolDelta.buildFromExperimentDelete((ProtocolsExperiments) mExperiment));
                mPRDao.deleteById(mExperiment._id);
            }
            if (mExperiment instanceof ColonyCounterExperiment) {
                json = gson.toJson(ColonyCounterDelta.buildFromExperimentDelete((ColonyCounterExperiment) mExperiment));
                Dao<ColonyCounterExperiment, Integer> ccDao = DBHelper.instance(getActivity()).getDao(ColonyCounterExperiment.class);
                ccDao.deleteById(mExperiment._id);
            }

            DeletionRecord record = new DeletionRecord();
            record.recordID = json;

            mRecordDao = DBHelper.instance(getActivity()).getDao(DeletionRecord.class);
            mRecordDao.create(record);

            // The project is queried after the experiment row is deleted, and it must exist under
            // that name, because p is dereferenced without a null check.
            Dao<Project, Integer> dao = DBHelper.instance(getActivity()).getDao(Project.class);

            QueryBuilder<Project, Integer> projBuilder = dao.queryBuilder();
            projBuilder.where().eq("name", mExperiment.project.name);

            // The project is found by name and removed once it has no growth-curve, lab-counter,
            // protocol or colony-counter experiments left. The & operator evaluates all four sizes.
            Project p = projBuilder.queryForFirst();
            boolean del = (p.gcExperiments.size() == 0) & (p.lcExperiments.size() == 0) & (p.prExperiments.size() == 0) & (p.ccExperiments.size() == 0);

            if (del) {
                dao.deleteById(p._id);
            }
            // Rebuilds the remote journal only when online and logged in; otherwise the
            // DeletionRecord is all that remains of the delete.
            if (Functions.isOnline(getActivity()) && Options.userIsLoggedIn(getActivity())) {
                JSONRequestLC.createJournal(getActivity(), false, false);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the whole cursor from the first row and returns the index of the last row whose _id
     * matches. When none matches the result is 0, the same as a match on the first row. Example:
     * ids 4, 9, 4 with id 4 give 2.
     */
    private int getPositionCursorByID(int id, Cursor cursor) {
        int i = 0, position = 0;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int currId = cursor.getInt(cursor.getColumnIndex("_id"));
            if (currId == id) {
                position = i;
            }
            i++;
            cursor.moveToNext();
        }

        return position;
    }

    /**
     * Scans from the cursor's current position without rewinding. It parses each old_step JSON and
     * keeps the largest step id, starting from 0. Example: ids 2, 7, 5 give 7, and an exhausted
     * cursor gives 0.
     */
    int getMaxStepID(Cursor cursor) {
        int max = 0;
        while (!cursor.isAfterLast()) {
            String oldJson = cursor.getString(cursor.getColumnIndex("old_step"));

            ProtocolExtendedRecord oldRecord = ProtocolExtendedRecord.getFromJson(oldJson);

            int curstepid = Integer.parseInt(oldRecord.getId());

            if (curstepid > max) max = curstepid;

            cursor.moveToNext();
        }
        return max;
    }

    /**
     * Compares old and new records in the step-change rows of a process. It matches on the parsed
     * step id, not a list index, and starts from the cursor's current position. Each of seven
     * differing fields adds a string of the form FIELD + "in step" + id + "|" + old + "-->" + new.
     * Example: description "Mix" cleared in step 3 gives "DESCRIPTIONin step3|Mix-->Empty".
     */
    ArrayList<String> getChangesByStepPosition(int position, int processId) {

        ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);

        Cursor cursor = db.getStepChanges(processId);

        ArrayList<String> changes = new ArrayList<String>();

        while (!cursor.isAfterLast()) {
            String oldJson = cursor
                    .getString(cursor.getColumnIndex("old_step"));
            String Json = cursor
                    .getString(cursor.getColumnIndex("step"));
            ProtocolExtendedRecord oldRecord = ProtocolExtendedRecord.getFromJson(oldJson);

            ProtocolExtendedRecord record = ProtocolExtendedRecord.getFromJson(Json);


            int currId = Integer.parseInt(oldRecord.getId());


            if (currId == position) {
                if (!oldRecord.getDescription().equals(record.getDescription())) {
                    String c = "DESCRIPTION" + "in step" + oldRecord.getId() + "|" + setEmpty(oldRecord.getDescription()) + "-->" + setEmpty(record.getDescription());
                    changes.add(c);
                }

                if (!oldRecord.getDuration().equals(record.getDuration())) {
                    String c = "DURATION" + "in step" + oldRecord.getId() + "|" + timeString(oldRecord.getDuration()) + "-->" + timeString(record.getDuration());
                    changes.add(c);
                }

                if (!oldRecord.getReagentName().equals(record.getReagentName())) {
                    String c = "REAGENTNAME" + "in step" + oldRecord.getId() + "|" + setEmpty(oldRecord.getReagentName()) + "-->" + setEmpty(record.getReagentName());
                    changes.add(c);
                }

                if (!oldRecord.getReagentAmount().equals(record.getReagentAmount())) {
                    String c = "AMOUNT" + "in step" + oldRecord.getId() + "|" + setEmpty(oldRecord.getReagentAmount()) + "-->" + setEmpty(record.getReagentAmount());
                    changes.add(c);
                }


                if (!oldRecord.getReagentUnits().equals(record.getReagentUnits())) {
                    String c = "UNITS" + "in step" + oldRecord.getId() + "|" + unitToString(oldRecord.getReagentUnits()) + "-->" + unitToString(record.getReagentUnits());
                    changes.add(c);
                }

                if (!oldRecord.getWarning().equals(record.getWarning())) {
                    String c = "WARNING" + "in step" + oldRecord.getId() + "|" + setEmpty(oldRecord.getWarning()) + "-->" + setEmpty(record.getWarning());
                    changes.add(c);
                }

                if (!oldRecord.getNote().equals(record.getNote())) {
                    String c = "NOTE" + "in step" + oldRecord.getId() + "|" + setEmpty(oldRecord.getNote()) + "-->" + setEmpty(record.getNote());
                    changes.add(c);
                }
            }
            cursor.moveToNext();
        }
        return changes;
    }

    /**
     * A blank or whitespace-only value shows as "Empty", and other values pass through unchanged.
     * A null argument throws.
     */
    String setEmpty(String s) {
        if (s.trim().equals(""))
            return "Empty";
        return s;
    }

    /**
     * Codes "1" to "7" map to unit labels, as in ProtocolsDatabase.units (0 is no unit), and
     * unitToNumber is the exact inverse. Any other code
     * yields the four-letter string "null", not a null reference, so both tables must change
     * together.
     */
    String unitToString(String unit) {
        // Comparison is exact and case-sensitive, and a null unit throws.
        if (unit.equals("1"))
            return "μl";
        else if (unit.equals("2"))
            return "ml";
        else if (unit.equals("3"))
            return "L";
        else if (unit.equals("4"))
            return "μg";
        else if (unit.equals("5"))
            return "mg";
        else if (unit.equals("6"))
            return "g";
        else if (unit.equals("7"))
            return "kg";
        return "null";
    }

    /**
     * Formats a count of seconds as H:MM:SS, with minutes and seconds zero-padded and hours taken
     * modulo 24. Example: "3725" gives 3725000 ms, so 5 s, 2 min and 1 h, giving "1:02:05".
     * "90061" gives "1:01:01", because the 25 hours wrap. The int product overflows above 2147483
     * seconds.
     */
    String timeString(String time) {
        int timerLeft = Integer.parseInt(time);
        timerLeft *= 1000;
        int seconds = timerLeft / 1000 % 60;
        int minutes = timerLeft / (60 * 1000) % 60;
        int hours = timerLeft / (60 * 60 * 1000) % 24;

        String sS, sMin, sHour;

        if (seconds < 10) {
            sS = "0" + String.valueOf(seconds);
        } else {
            sS = String.valueOf(seconds);
        }

        if (minutes < 10) {
            sMin = "0" + String.valueOf(minutes);
        } else {
            sMin = String.valueOf(minutes);
        }

        sHour = String.valueOf(hours);

        String sTime = sHour + ":" + sMin + ":" + sS;

        return sTime;
    }

    /**
     * mod is captured by the thread, so it must stay effectively final. The send runs off the UI
     * thread, and the result is not reported back.
     */
    private void updateChange(String mod) {

        if (Options.userIsLoggedIn(context) & Functions.isOnline(context)) {
            new Thread(new Runnable() {
                public void run() {
                    boolean inBackground = false;
                    String userId = Options.userID(context);
                    ProtocolsAPI.sendMBTSetProtocols(inBackground, userId, mod);
                }
            }).start();
        } else {
            Toast.makeText(context, "Log in or check your network", Toast.LENGTH_SHORT).show();
        }
    }

    ;

    /**
     * Returns the index of the last step whose completion time is not "empty", or 0 when the list
     * is empty or no step qualifies. Example: "1", "empty", "5", "empty" gives 2.
     */
    private int sizeWithoutEmpty(List<ProtocolReportStep> steps) {
        int i = 0, countType = 0;

        for (i = 0; i < steps.size(); i++) {
            if (!steps.get(i).getCompletionTime().equals("empty") || !steps.get(i).getCompletionTime().equals("empty")) {
                countType = i;

            }
        }
        return countType;
    }

    /**
     * Null counts as the empty string, so null against "" is not a difference.
     */
    private boolean isDifferent(String original, String changes) {

        if (original == null)
            original = "";

        if (changes == null)
            changes = "";

        Log.d("myLogs", "original=" + original);
        Log.d("myLogs", "changes= " + changes);

        if (original.equals(changes)) {
            Log.d("myLogs", "return false");
            return false;
        } else {
            Log.d("myLogs", "return true");
            return true;
        }
    }

    /**
     * Builds the table rows for reagent name, amount, description, duration, warning and note of
     * one step. Where the original field is null and the values differ, that original field on the
     * step is set to empty strings, so the report object is changed in place. Both reagent objects
     * and the changes note must be non-null.
     */
    private String addChanges(List<ProtocolReportStep> steps, int i) {
        String stepChange = "";
        Log.d("format", "addChanges step_id= " + i);


        if (isDifferent(steps.get(i).getOriginal().getReagent().getReagentName(), steps.get(i).getChanges().getReagent().getReagentName())) {
            if (steps.get(i).getOriginal().getReagent().getReagentName() == null) {
                // A missing reagent name replaces the whole original reagent with one built from
                // two empty strings.
                steps.get(i).getOriginal().setReagent(new ProtocolReportStep.Reagent("", ""));
            }
            stepChange += getFieledChange(steps.get(i).getOriginal().getReagent().getReagentName(), steps.get(i).getChanges().getReagent().getReagentName(), "Reagent");
        }

        if (isDifferent(steps.get(i).getOriginal().getAmount(), steps.get(i).getChanges().getAmount())) {
            if (steps.get(i).getOriginal().getAmount() == null) {
                steps.get(i).getOriginal().setAmount("");
            }
            stepChange += getFieledChange(steps.get(i).getOriginal().getAmount(), steps.get(i).getChanges().getAmount(), "Amount");
        }

        if (isDifferent(steps.get(i).getOriginal().getDescription(), steps.get(i).getChanges().getDescription())) {
            if (steps.get(i).getOriginal().getDescription() == null) {
                steps.get(i).getOriginal().setDescription("");
            }
            stepChange += getFieledChange(steps.get(i).getOriginal().getDescription(), steps.get(i).getChanges().getDescription(), "Description");
        }

        if (isDifferent(steps.get(i).getOriginal().getDuration(), steps.get(i).getChanges().getDuration())) {
            if (steps.get(i).getOriginal().getDuration() == null) {
                steps.get(i).getOriginal().setDuration("");
            }
            stepChange += getFieledChange(steps.get(i).getOriginal().getDuration(), steps.get(i).getChanges().getDuration(), "Duration");
        }

        if (isDifferent(steps.get(i).getOriginal().getWarning(), steps.get(i).getChanges().getWarning())) {
            Log.d("format", "warning original changes " + steps.get(i).getOriginal().getWarning() + "_" + steps.get(i).getChanges().getWarning() + " i= " + i);
            stepChange += getFieledChange(steps.get(i).getOriginal().getWarning(), steps.get(i).getChanges().getWarning(), "Warning");
        }

        // The note row is added whenever the changed note is non-empty, even if it matches the
        // original, and its "from" cell stays blank.
        if (!steps.get(i).getChanges().getNote().equals("")) {
            Log.d("format", "note= " + steps.get(i).getChanges().getNote());
            stepChange += "<tr>\n" +
                    "                <td class=\"change-title\">Note</td>\n" +
                    "                <td><label>from</label></td>\n" +
                    "                <td><label>to</label>" + escapeHtml(steps.get(i).getChanges().getNote()) + "</td>\n" +
                    "            </tr>";
        }
        Log.d("format", "STEPCHANGE " + stepChange);
        return stepChange;
    }

    /**
     * Treats null and the literal text "null" as empty on both sides, and the marker "*bt~remove*"
     * on the changed side as empty. It returns "" when both end up empty, and otherwise one
     * three-cell row with escaped values. Example: original "5" and changed "*bt~remove*" give a
     * row from 5 to blank.
     */
    private String getFieledChange(String original, String changed, String fieldName) {
        String fieldChanges;
        Log.d("myLogs", "original " + original + " change " + changed);
        if (changed == null || "null".equals(changed))
            changed = "";

        if (original == null || "null".equals(original))
            original = "";

        if (changed.equals("*bt~remove*")) {
            changed = "";
        }


        Log.d("format", "mark original " + original + " change " + changed + " mark " + fieldName);

        if (original.equals("") && changed.equals("")) {

            fieldChanges = "";

        } else {
            fieldChanges = "<tr>" +
                    "                <td class=\"change-title\">" + escapeHtml(fieldName) + "</td>" +
                    "                <td><label>from</label>" + escapeHtml(original) + "</td>" +
                    "                <td><label>to</label>" + escapeHtml(changed) + "</td>" +
                    "            </tr>";
            Log.d("format", "HTML " + fieldChanges);
            Log.d("format", "getFieledChange" + fieldChanges);
        }
        return fieldChanges;
    }

    /**
     * Sends the journal page on a background thread only when logged in and online; otherwise it
     * does nothing, without a toast.
     */
    private void updateRemoteJournal(final ProtocolsJournalPage journalPage) {
        if (Options.userIsLoggedIn(context) & Functions.isOnline(context)) {
            new Thread(new Runnable() {
                public void run() {
                    Log.d("ProtocolsAPI", "PreviewFragment modJournal");
                    ProtocolsAPI.getInstance().modJournal(Options.userID(context), journalPage.toJSON());
                }
            }).start();
        }
    }

    ;

    /**
     * Counts tracked buttons that are GONE. When all of them are, or the map is empty, it hides
     * allSave and returns false. allSave must already exist, because it is used without a null
     * check.
     */
    private boolean checkVisible() {
        boolean visibile = true;
        int count = 0;
        for (ApplyButton bSave : saveButtons.values()) {
            if (bSave.getVisibility() == View.GONE) count++;
        }
        if (saveButtons.size() == count) {

            allSave.setVisibility(View.GONE);
            visibile = false;
        }
        return visibile;
    }

    ;

    /**
     * Counts steps whose completion time is neither "empty" nor "". Example: "", "17", "empty",
     * "42" gives 2. A null completion time throws.
     */
    private int getFinishedCount(ProtocolReport report) {
        List<ProtocolReportStep> steps = report.getSteps();

        int count = 0;

        for (ProtocolReportStep step : steps) {
            if (step.getCompletionTime().equals("empty") || step.getCompletionTime().equals("")) continue;
            else count++;
        }

        return count;
    }

    ;

    /**
     * Example: "mg" gives "5". Unknown labels give the text "null".
     */
    static String unitToNumber(String unit) {
        if (unit.equals("μl"))
            return "1";
        else if (unit.equals("ml"))
            return "2";
        else if (unit.equals("L"))
            return "3";
        else if (unit.equals("μg"))
            return "4";
        else if (unit.equals("mg"))
            return "5";
        else if (unit.equals("g"))
            return "6";
        else if (unit.equals("kg"))
            return "7";
        return "null";
    }

    /**
     * Builds the flattened list that the position argument indexes: each non-scratch project, then
     * its growth-curve, lab-counter, protocol (child runs left out) and colony-counter experiments in
     * that order, as JournalMainFragment lists them. Scratch projects and their experiments never appear.
     */
    private List<Object> getRows() throws java.sql.SQLException {

        List<Object> result = new ArrayList<Object>();

        dao = DBHelper.instance(getActivity()).getDao(Project.class);
        CloseableIterator<Project> iterator = dao.iterator();

        result.clear();

        Project p;
        while (iterator.hasNext()) {
            // get the raw row
            iterator.moveToNext();
            p = iterator.current();

            if (!p.isScratchProject) {
                result.add(p);
                result.addAll(p.gcExperiments);
                result.addAll(p.lcExperiments);
                for (ProtocolsExperiments e : p.prExperiments)
                    if (ProtocolsJournalPage.getFromJSON(e.getJson()).getReports().get(0).getIs_child() != 1) result.add(e);
                result.addAll(p.ccExperiments);
            }

        }

        return result;
    }

    /**
     * Scans the recent-local list for the protocol id and adds the protocol, passing "0" and 1,
     * only when it is not already there, so repeat calls add no duplicates.
     */
    private void addRecent(Context context, Protocol protocol) {
        ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);


        Cursor cursor = db.getRecentLocal();
        cursor.moveToFirst();

        int pID = protocol.getId();

        boolean label = false;

        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            if (id == pID) {
                label = true;
            }
            cursor.moveToNext();
        }

        if (!label) {
            db.addRecentProtocol(pID, "0", 1, protocol.getName());
            ;
        }


    }

    /**
     * True only when every step has an original. An empty list gives true, because 0 equals 0.
     */
    private static boolean thereIsOriginal(List<ProtocolReportStep> steps) {

        int count = 0;
        for (ProtocolReportStep step : steps) {
            if (step.getOriginal() != null)
                count++;
        }
        if (count == steps.size()) return true;
        return false;
    }


    /**
     * Reads the raw journal CSS on every call. If reading fails the style block is empty but the
     * head is still emitted. The body is left open for getFooter to close.
     */
    private String getStyle() {
        StringBuilder html = new StringBuilder();


        String css = "";
        InputStream in = context.getResources().openRawResource(R.raw.journal_style);
        try {
            css = Functions.readStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }

        html.append("<!doctype html>");
        html.append("<html>");
        html.append("<head>");
        html.append("<style>").append(css).append("</style>");
        html.append("</head>");
        html.append("<body>");
        return html.toString();
    }

    /**
     * Empty project or experiment names show as "--". The names and the protocol name are
     * HTML-escaped, and the date uses the same pattern as the step headers.
     */
    private String renderProjectHeader(Experiment expGeneral, ProtocolReport report) {

        StringBuilder html = new StringBuilder();


        // PROJECT NAME, EXPERIMENT NAME AND MODIFY DATE...
        html.append("<section>");
        html.append("<table class='project'>");

        // title
        html.append("<tr>");
        html.append("<th>Project</th>");
        String proj_name = "--";
        if (expGeneral.project.name.length() != 0)
            proj_name = expGeneral.project.name;

        html.append("<td>").append(escapeHtml(proj_name)).append("</td>");
        html.append("</tr>");

        html.append("<tr>");
        html.append("<th>Experiment</th>");

        String exp_name = "--";
        if (expGeneral.name.length() != 0)
            exp_name = expGeneral.name;

        html.append("<td>").append(escapeHtml(exp_name)).append("</td>");
        html.append("</tr>");

        CharSequence date_string = DateFormat.format("MMMM d ' ,'yyyy' 'h:mm a", expGeneral.project.saveDate);

        // date
        html.append("<tr>");
        html.append("<th>Modified</th>");
        html.append("<td>").append(date_string).append("</td>");
        html.append("</tr>");

        html.append("</table>");
        html.append("</section>");

        html.append("<h2>" + escapeHtml(report.getProtocolName()) + "</h2>");

        return html.toString();

    }

    /**
     * String.valueOf turns null into the text "null" before encoding, so a missing value shows as
     * "null" rather than throwing.
     */
    private static String escapeHtml(String text) {
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    /**
     * Closes the body and html that getStyle or getButtonStyle opened.
     */
    private String getFooter() {
        return "</body> </html>";
    }

    /**
     * Opens a table with a three-column "Changes" heading. Callers append rows from addChanges and
     * then close the table themselves.
     */
    private String getChangeHeader() {
        return "<table class=\"steps-table\">" +
                "            <tr>" +
                "                <th colspan=\"3\">Changes</th>\n" +
                "            </tr>";

    }

    /**
     * Head with the style of the "apply" button class, ending with an open body that getFooter
     * closes.
     */
    private String getButtonStyle() {
        return "<html>\n" +
                "    <head>\n" +
                "        <style>\n" +
                "\t\t .apply {\n" +
                "                font-size: 16px;\n" +
                "                text-decoration: none;\n" +
                "                color: #57A3E0;\n" +
                "                border: 1px solid #57A3E0;\n" +
                "                background: rgba(0, 0, 0, 0);\n" +
                "                border-radius: 4px;\n" +
                "                padding: 6px 10px;\n" +
                "                white-space: nowrap;\n" +
                "                display: inline-block;\n" +
                "                margin: 10px 0;\n" +
                "                cursor: pointer;\n" +
                "            }\n" +
                "        </style>\n" +
                "    </head>\n" +
                "\t<body>";

    }

    /**
     * Loads the child run's report by its id and adds one plain WebView per completed step, headed
     * by the escaped step name and the completion date. Steps with a null, "" or "empty" time are
     * skipped. These views are not inflated rows and never get apply buttons.
     */
    private void addSubReport(LinearLayout changesLayout, Context context, long subId) {
        ProtocolReport report = ProtocolReport.getProtocolReport(subId, context);
        Log.d("tags", "subReport" + report.toJSON());
        List<ProtocolReportStep> reportSteps = report.getSteps();


        String css = getStyle();
        String html;
        String footer = getFooter();


        for (ProtocolReportStep step : reportSteps) {
            if (step.getCompletionTime() == null || step.getCompletionTime().equals("") || step.getCompletionTime().equals("empty"))
                continue;
            WebView changesWebView = new WebView(context);

            long timestamp = Long.valueOf(step.getCompletionTime());
            Date time = TimeUtils.dateFromUnixTimestamp(timestamp);
            CharSequence s = DateFormat.format("MMMM d ' ,'yyyy' 'h:mm a", time);

            html = css;
            html += "<h4>" + escapeHtml(step.getStepName()) + "<div class=\"small-text\"> (completed on " + s + ")<div></h4>" + footer;
            changesWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            changesLayout.addView(changesWebView);
        }
    }

}
