/*
 * Shows the journal as a list of non-scratch projects. Each project is followed by its
 * growth-curve, lab-counter, protocol and colony-counter experiments, all read through ORMLite
 * DAOs. loadProjects rebuilds the shared lists projects, rows and photos_key and installs a new
 * JournalAdapter, which draws Project rows as headers and Experiment rows as items. The options
 * menu empties the journal, mails a CSV export, or opens the camera or album screens. After a
 * confirmed deletion the journal is reloaded and sent through JSONRequestLC when the device is
 * online and the user is logged in. The fragment listens on MainBus from onResume to onPause.
 */
package com.calbevel.benchtools.journal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.lornetec.utility.Functions;
import com.lornetec.utility.HorizontalListView;
import com.squareup.otto.Subscribe;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.Experiment;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.Project;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.ColonyCounterDelta;
import com.calbevel.benchtools.api.DeletionRecord;
import com.calbevel.benchtools.api.GrowthCurvesDelta;
import com.calbevel.benchtools.api.JSONRequestLC;
import com.calbevel.benchtools.api.LabCounterDelta;
import com.calbevel.benchtools.colony.ColonyCounterExperiment;
import com.calbevel.benchtools.growthcurves.GrowthCurvesExperiment;
import com.calbevel.benchtools.growthcurves.ProjectCSVRenderer;
import com.calbevel.benchtools.journal.album.GalleryAdapter;
import com.calbevel.benchtools.journal.album.JournalAlbumMainFragment;
import com.calbevel.benchtools.journal.album.JournalCamera;
import com.calbevel.benchtools.journal.album.JournalReload;
import com.calbevel.benchtools.journal.album.PhotoDBHelper;
import com.calbevel.benchtools.labcounter.LabCounterExperiment;
import com.calbevel.benchtools.protocols.Protocol;
import com.calbevel.benchtools.protocols.ProtocolDelta;
import com.calbevel.benchtools.protocols.ProtocolReport;
import com.calbevel.benchtools.protocols.ProtocolsDatabase;
import com.calbevel.benchtools.protocols.ProtocolsExperiments;
import com.calbevel.benchtools.protocols.api.ProtocolsJournalPage;
import com.calbevel.benchtools.pubchase.Options;

import java.io.File;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class JournalMainFragment extends ContentFragment {
    /**
     * Day, full month name, year, the literal word at, then 24-hour hours and minutes, using the
     * default locale.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd MMMM yyyy 'at' HH:mm");
    /**
     * Null until loadProjects reaches its adapter step, and replaced by a new instance on every
     * load.
     */
    JournalAdapter adapter;
    /**
     * Holds only projects, in DAO iteration order. The empty-journal and CSV actions work from
     * this list, while the ListView shows rows.
     */
    private final List<Project> projects = new ArrayList<Project>();
    /**
     * Flat display list: each project, then its experiments grouped by kind, with child protocol
     * entries removed. Adapter positions and click positions index directly into this list.
     */
    private final List<Object> rows = new ArrayList<Object>();
    /**
     * Assigned only in loadProjects, so deleteProject and its dialog depend on at least one
     * earlier load.
     */
    private Dao<Project, Integer> dao;
    private Dao<GrowthCurvesExperiment, Integer> mGCDao;
    private Dao<LabCounterExperiment, Integer> mLCDao;
    private Dao<ProtocolsExperiments, Integer> mPRDao;
    private Dao<ColonyCounterExperiment, Integer> mCCDao;
    private Dao<DeletionRecord, Integer> mRestoreRecordDao;
    private Tracker tracker;
    /**
     * Experiments that have journal photos. getView tests membership with contains, so the result
     * rests on how Experiment defines equality.
     */
    private List<Experiment> photos_key = new LinkedList<Experiment>();

    /**
     * Uses today's date as yyyyMMdd, so every export made on the same day gets the same name and
     * overwrites the earlier file.
     */
    public static String getCSVExportFileName() {
        Date now = new Date();
        SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMdd");

        return String.format("calbevel_journal_%s.csv", df1.format(now));
    }

    /**
     * Must run after onCreateView, because it looks up android.R.id.list in getView(). A
     * SQLException from the DAO goes to the caller, and each caller shows the load error dialog.
     */
    private void loadProjects() throws SQLException {
        dao = DBHelper.instance(getActivity()).getDao(Project.class);
        CloseableIterator<Project> iterator = dao.iterator();
        // All three lists are cleared before refilling so that repeated loads do not duplicate
        // entries.
        projects.clear();
        rows.clear();
        photos_key.clear();
        while (iterator.hasNext()) {
            iterator.moveToNext();
            Project p = iterator.current();
            // Scratch projects stay out of both lists, so the journal never shows, deletes or
            // exports them.
            if (!p.isScratchProject) {
                projects.add(p);
                rows.add(p);
                // This fixes the order within each project: growth curves, then lab counter, then
                // protocols, then colony counter.
                rows.addAll(p.gcExperiments);
                rows.addAll(p.lcExperiments);
                rows.addAll(p.prExperiments);
                rows.addAll(p.ccExperiments);
                Log.d("vendor", "project name"+p.name);
            }
        }

        // Remove child protocol entries from the list.
        for(int i=0; i<rows.size();i++){
            Object T = rows.get(i);
            if(T instanceof ProtocolsExperiments){
                ProtocolsExperiments ex=(ProtocolsExperiments) T;
                ProtocolsJournalPage page = ProtocolsJournalPage.getFromJSON(ex.getJson());
                // Only the first report on each protocol page decides whether the entry is a
                // child. A page with no reports would throw at this call.
                ProtocolReport report = page.getReports().get(0);
                Log.d("tags", "report"+report.toJSON());
                Log.d("timer","isChild" + report.getIs_child()+ " ==1?"+String.valueOf(report.getIs_child()==1));
                if(report.getIs_child()==1){
                    // Moving i back after a removal re-checks the element that slid into slot i.
                    // For rows [P, A(child), B(child), C], A is removed at i=1, i returns to 1, B
                    // is removed, and C is checked next at i=1.
                    rows.remove(i);
                    i--;
                }
            }
        }

        // Loaded before the adapter is built, so the first getView calls already know which
        // experiments have photos.
        photos_key = PhotoDBHelper.getIDsForJournal(getActivity());
        // A new adapter is attached on each load instead of the old one being notified, so the
        // ListView drops recycled views from the previous list.
        adapter = new JournalAdapter();
        ListView listView = (ListView) getView().findViewById(android.R.id.list);
        listView.setAdapter(adapter);

        // Remove child protocol entries from the list.
        Log.d("timer","set adapter rows size "+rows.size());
        for(int i=0; i<rows.size();i++){
            Object T = rows.get(i);
            if(T instanceof ProtocolsExperiments){
                ProtocolsExperiments ex=(ProtocolsExperiments) T;
                ProtocolsJournalPage page = ProtocolsJournalPage.getFromJSON(ex.getJson());
                ProtocolReport report = page.getReports().get(0);
                Log.d("tags", "report"+report.toJSON());
                Log.d("timer","isChild" + report.getIs_child()+ " ==1?"+String.valueOf(report.getIs_child()==1));
                if(report.getIs_child()==1){
                    rows.remove(i);
                    i--;
                }
            }
        }

        Log.d("timer","set adapter rows size "+rows.size());

        // isEnabled is false for Project rows, so clicks reach this listener only for experiments
        // and the cast holds.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Experiment e = (Experiment) rows.get(position);
                Log.d("project name", e.project.name);
                PreviewFragment fragment = new PreviewFragment();
                // The preview gets the experiment's concrete class and database id, plus its
                // position in rows.
                fragment.setExperimentClassAndID(e.getClass(), e._id, position);
                getMainActivity().setContentFragment(fragment);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("pencil","JMF onCreateView");
        // Only the layout, menu and tracker are set up here. The list is filled in onStart, once
        // getView() can return this layout.
        View view = inflater.inflate(R.layout.jn_main_fragment, container, false);

        setHasOptionsMenu(true);

        tracker = EasyTracker.getInstance(getActivity());
        // Clears any fixed orientation request on the activity, so this screen follows the
        // device's normal rotation.
        getActivity().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        return view;
    }

    /**
     * Prints the stack trace and shows one fixed message whatever the cause.
     */
    private void showProjectLoadErrorDialog(Exception e) {
        e.printStackTrace();
        Functions.showAlertMessage(getActivity(), R.string.error_loading_projects);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.jn_main_menu, menu);
    }

    /**
     * Returns true for the empty and mail actions. Every other item, including the camera and
     * photo entries, is also passed to the superclass, and its answer is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.empty_journal) {
            // Nothing is deleted until the user confirms this dialog. Cancel dismisses it with no
            // side effect.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.empty_journal)).setMessage(getText(R.string.empty_journal_confirm_message)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    try {
                        // A project with protocol experiments only opens its own confirmation
                        // dialog at this point. The others are deleted at once, and loadProjects
                        // runs right after the loop either way.
                        for (Project project : projects) {
                            deleteProject(project);
                        }
                        loadProjects();
                        // The sync only runs when the device is online and the user is logged in.
                        // Offline deletions stay local.
                        if (Functions.isOnline(getActivity()) && Options.userIsLoggedIn(getActivity()))
                            JSONRequestLC.createJournal(getActivity(), false, false);
                    } catch (SQLException e) {
                        showProjectLoadErrorDialog(e);
                    }
                }
            }).setNegativeButton(android.R.string.cancel, null);
            builder.show();
        } else if (item.getItemId() == R.id.mail_journal) {
            try {
                String filename = getCSVExportFileName();
                // Written to the root of external storage, because the mail app has to read the
                // attachment from a shared location.
                File tmpFile = new File(Environment.getExternalStorageDirectory(), filename);
                PrintWriter printWriter = new PrintWriter(tmpFile);
                // The finally block closes the writer even if rendering a project throws. The
                // outer catch then reports the mailing error.
                try {
                    for (Project p : projects) {
                        printWriter.write(ProjectCSVRenderer.renderProject(p));
                    }
                    printWriter.flush();
                } finally {
                    printWriter.close();
                }
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.journal_export));
                // The message/rfc822 type asks for e-mail apps, and the CSV is attached as a file
                // Uri.
                sharingIntent.setType("message/rfc822");
                sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(tmpFile));
                startActivity(sharingIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Functions.showAlertMessage(getActivity(), R.string.error, R.string.error_mailing_journal);
            }
        } else {
            if(item.getItemId() == R.id.jn_capture_menu){
                // The back stack is popped before the camera fragment replaces this one, and its
                // state argument is set to false.
                getFragmentManager().popBackStack();
                Bundle callerDataBundle = new Bundle();
                callerDataBundle.putBoolean("state", false);
                JournalCamera fragment = new JournalCamera();
                fragment.setArguments(callerDataBundle);
                getMainActivity().setContentFragment(fragment);
            }
            if(item.getItemId() == R.id.jn_photos_menu){
                JournalAlbumMainFragment fragment = new JournalAlbumMainFragment();
                getMainActivity().setContentFragment(fragment);
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Loading here, not in onCreateView, means the list is read again from the database
            // each time the fragment becomes visible.
            loadProjects();
        } catch (SQLException e) {
            showProjectLoadErrorDialog(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().setTitle(R.string.journal);
        getActivity().getActionBar().setIcon(getResources().getDrawable(R.drawable.icon_journal));
        // Sets the screen name to this class's simple name before the app-view hit is sent.
        tracker.set("&cd", getClass().getSimpleName());
        tracker.send(MapBuilder.createAppView().build());
        // Registration here is paired with unregistering in onPause, so bus events reach this
        // fragment only while it is resumed.
        MainBus.bus.register(this);
    }

    /**
     * Two paths. With protocol experiments it asks first, and on confirmation removes running
     * protocols and timers, then every experiment, then the project, and reloads and syncs itself.
     * Without them it deletes at once and leaves reloading and syncing to the caller, and
     * SQLException is only printed. In both paths deletions already done stay done.
     */
    private void deleteProject(final Project project) {
        // A null or empty protocol list selects the immediate path below.
        if (!(project.prExperiments == null ||project.prExperiments.size()<=0)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            StringBuilder b = new StringBuilder();

            for (ProtocolsExperiments companion : project.prExperiments) {
                b.append("\n - ").append(companion.samplename);
            }
            builder.setMessage("Deleting this record will also remove this protocols from the list of running protocols. Are you sure?").setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Gson gson = new Gson();
                    try {
                        // DAOs are fetched when the user confirms and stored in fields. The
                        // project dao must already be set by loadProjects.
                        mLCDao = DBHelper.instance(getActivity()).getDao(LabCounterExperiment.class);
                        mGCDao = DBHelper.instance(getActivity()).getDao(GrowthCurvesExperiment.class);
                        mPRDao = DBHelper.instance(getActivity()).getDao(ProtocolsExperiments.class);
                        mCCDao = DBHelper.instance(getActivity()).getDao(ColonyCounterExperiment.class);
                        mRestoreRecordDao = DBHelper.instance(getActivity()).getDao(DeletionRecord.class);

                        for (ColonyCounterExperiment e : project.ccExperiments) {
                            // Each experiment first gets a DeletionRecord holding the JSON of its
                            // delete delta, and only then is its row removed. If create throws,
                            // that experiment stays in place.
                            DeletionRecord rec = new DeletionRecord();
                            rec.recordID = gson.toJson(ColonyCounterDelta.buildFromExperimentDelete(e));
                            mRestoreRecordDao.create(rec);
                            mCCDao.deleteById(e._id);
                        }
                        for (GrowthCurvesExperiment e : project.gcExperiments) {
                            DeletionRecord rec = new DeletionRecord();
                            rec.recordID = gson.toJson(GrowthCurvesDelta.buildFromExperimentDelete(e));
                            mRestoreRecordDao.create(rec);
                            mGCDao.deleteById(e._id);
                        }
                        for (LabCounterExperiment e : project.lcExperiments) {
                            DeletionRecord rec = new DeletionRecord();
                            rec.recordID = gson.toJson(LabCounterDelta.buildFromExperimentDelete(e));
                            mRestoreRecordDao.create(rec);
                            mLCDao.deleteById(e._id);
                        }
                        for (ProtocolsExperiments e : project.prExperiments) {
                            // Delete the running protocol and its timer for this process ID
                            long process_id = e.getProcessID();
                            ProtocolsDatabase.getInstance(getActivity()).deleteRunningProtocol(process_id);

                            Cursor c = ProtocolsDatabase.getInstance(getActivity()).getTimer(process_id);
                            if (c.getCount() > 0) {
                                int id = c.getInt(c.getColumnIndex("_id"));
                                ProtocolsDatabase.getInstance(getActivity()).deleteTimer(id);
                            }
                            c.close();
                            DeletionRecord rec = new DeletionRecord();
                            rec.recordID = gson.toJson(ProtocolDelta.buildFromExperimentDelete(e));
                            mRestoreRecordDao.create(rec);
                            mPRDao.deleteById(e._id);
                        }
                        // The project row is removed last, after all of its experiments.
                        dao.deleteById(project._id);
                        // Only this confirmed path reloads and syncs by itself. The caller's
                        // reload has already run before the user answered.
                        loadProjects();
                        if(Functions.isOnline(getActivity()) && Options.userIsLoggedIn(getActivity()))
                            JSONRequestLC.createJournal(getActivity(), false, false);
                    } catch (SQLException e) {
                        showProjectLoadErrorDialog(e);
                    }
                }
            }).setNegativeButton("Cancel", null);
            builder.show();
        }
        else{
            Gson gson = new Gson();
        try {
            // The protocol DAO is not fetched here because this path is only taken when there are
            // no protocol experiments.
            mLCDao = DBHelper.instance(getActivity()).getDao(LabCounterExperiment.class);
            mGCDao = DBHelper.instance(getActivity()).getDao(GrowthCurvesExperiment.class);
            mCCDao = DBHelper.instance(getActivity()).getDao(ColonyCounterExperiment.class);
            mRestoreRecordDao = DBHelper.instance(getActivity()).getDao(DeletionRecord.class);
            // Same record-then-delete sequence as above, but the loop order differs: growth
            // curves, then lab counter, then colony counter.
            for (GrowthCurvesExperiment e : project.gcExperiments) {
                DeletionRecord rec = new DeletionRecord();
                rec.recordID = gson.toJson(GrowthCurvesDelta.buildFromExperimentDelete(e));
                mRestoreRecordDao.create(rec);
                mGCDao.deleteById(e._id);
            }
            for (LabCounterExperiment e : project.lcExperiments) {
                DeletionRecord rec = new DeletionRecord();
                rec.recordID = gson.toJson(LabCounterDelta.buildFromExperimentDelete(e));
                mRestoreRecordDao.create(rec);
                mLCDao.deleteById(e._id);
            }
            for (ColonyCounterExperiment e : project.ccExperiments) {
                DeletionRecord rec = new DeletionRecord();
                rec.recordID = gson.toJson(ColonyCounterDelta.buildFromExperimentDelete(e));
                mRestoreRecordDao.create(rec);
                mCCDao.deleteById(e._id);
            }
            dao.deleteById(project._id);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        }
    }

    /**
     * Called from a header's delete icon. After OK it calls deleteProject and then reloads and
     * syncs. For a project with protocols that second dialog is still open when the reload runs,
     * so the project remains listed until it is confirmed.
     */
    private void dialogDeleteProject(final Project project) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.delete_project_title)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    deleteProject(project);
                    loadProjects();

                    if(Functions.isOnline(getActivity()) && Options.userIsLoggedIn(getActivity()))
                        JSONRequestLC.createJournal(getActivity(), false, false);
                } catch (SQLException e) {
                    showProjectLoadErrorDialog(e);
                }
            }
        }).setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    @Override
    public void onPause() {
        super.onPause();

        MainBus.bus.unregister(this);
    }

    @Subscribe
    public void onJournalReload(JournalReload event) {
        // Redraws the current rows only. Projects and photos_key are not read again from the
        // database.
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads rows directly, so every change to rows must be followed by notifyDataSetChanged or a
     * new adapter.
     */
    private class JournalAdapter extends BaseAdapter {

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int i) {
            Object row = rows.get(i);
            return row instanceof Experiment;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public int getItemViewType(int i) {
            Object row = rows.get(i);
            return row instanceof Project ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            Object row = rows.get(i);

            if (row instanceof Experiment) {
                Log.d("myLogs","i= "+i+" experiment");
                Experiment experiment = (Experiment) row;
                // The holder is created at inflation and stored as the tag. ButterKnife.inject
                // then binds its fields on every call, including for reused views.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.jn_list_item, viewGroup, false);
                    ItemViewHolder itemViewHolder = new ItemViewHolder();
                    convertView.setTag(itemViewHolder);
                }

                ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
                ButterKnife.inject(holder, convertView);
                holder.mImagesListView.setVisibility(View.VISIBLE);
                // Experiments with photos get a new GalleryAdapter on each bind. Other rows hide
                // the strip, so a recycled view does not show another experiment's images.
                if (photos_key.contains(experiment)) {
                    GalleryAdapter gAdapter = new GalleryAdapter(getActivity(), PhotoDBHelper.getImagesForJournal(experiment, getActivity()), getMainActivity());
                    holder.mImagesListView.setAdapter(gAdapter);
                    holder.mImagesListView.setVisibility(View.VISIBLE);
                }
                else
                    holder.mImagesListView.setVisibility(View.GONE);
                holder.experimentNameView.setText(experiment.name);
                holder.iconView.setImageDrawable(getResources().getDrawable(experiment.getIconResourceID()));
                holder.dateView.setText(DATE_FORMAT.format(experiment.modificationDate));
                holder.descriptionView.setText(experiment.getDescription());
                holder.sampleNameView.setText(experiment.samplename);

                // For protocol entries the title comes from the stored protocol. The local table
                // is used when isPublic is "0" and the global table otherwise, looked up by the
                // numeric id. With no matching row, the name saved in the first report is used.
                // For example, isPublic "1" and an empty cursor give the report's name.
                if ( experiment instanceof ProtocolsExperiments) {

                    ProtocolsExperiments exp = (ProtocolsExperiments) experiment;

                    ProtocolsJournalPage page = ProtocolsJournalPage.getFromJSON(exp.getJson());
                    ProtocolReport report = page.getReports().get(0);
                    Log.d("wrongName", "JournalMainFragment protocola name from report " + report.getProtocolName());
                    String protocolID = report.getProtocolID();
                    String isPublic = report.getIsPublic();

                    Log.d("myLogs","expJSON "+exp.getJson() + "\n id " +protocolID+"\n type= "+isPublic );

                    Cursor c;
                    if(isPublic.equals("0")) {
                        Log.d("myLogs", "isPrivate");
                        // Integer.valueOf throws NumberFormatException if the report's protocol id
                        // is not numeric.
                        c = ProtocolsDatabase.getInstance(getActivity()).getLocalProtocol(Integer.valueOf(protocolID));
                    }
                    else {
                        Log.d("myLogs", "isPublic");
                        c = ProtocolsDatabase.getInstance(getActivity()).getGlobalProtocol(Integer.valueOf(protocolID));
                    }
                    String name;
                    if (c.getCount() == 0) {
                        name = report.getProtocolName();
                    }
                    else {
                        name = Protocol.getFromJSON(c.getString(c.getColumnIndex("json"))).getName();
                    }
                    c.close();

                    holder.experimentNameView.setText(name);
                    holder.iconView.setImageDrawable(getResources().getDrawable(experiment.getIconResourceID()));
                    holder.dateView.setText(DATE_FORMAT.format(experiment.modificationDate));
                    holder.descriptionView.setText(experiment.getDescription());
                    // Here the sample line shows the experiment name rather than samplename, while
                    // the title line shows the protocol name.
                    holder.sampleNameView.setText(experiment.name);
                }
                else{
                    holder.experimentNameView.setText(experiment.name);
                    holder.iconView.setImageDrawable(getResources().getDrawable(experiment.getIconResourceID()));
                    holder.dateView.setText(DATE_FORMAT.format(experiment.modificationDate));
                    holder.descriptionView.setText(experiment.getDescription());
                    holder.sampleNameView.setText(experiment.samplename);
                }
                // notes must not be null. An empty string hides the note icon, and any other value
                // shows it.
                if (!experiment.notes.equals(""))
                    holder.noteView.setVisibility(View.VISIBLE);
                else
                    holder.noteView.setVisibility(View.GONE);
            } else if (row instanceof Project) {
                Log.d("myLogs","i= "+i+" Project");

                final Project project = (Project) row;
                // Header views use their own layout and holder. getItemViewType ensures a recycled
                // view here came from a Project row.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.jn_list_header, viewGroup, false);
                    HeaderViewHolder headerViewHolder = new HeaderViewHolder();
                    convertView.setTag(headerViewHolder);
                }
                HeaderViewHolder holder1 = (HeaderViewHolder) convertView.getTag();
                ButterKnife.inject(holder1, convertView);
                holder1.projectNameView.setText(project.name);

                // A new listener is set on each bind, so a recycled header deletes the project it
                // currently shows and not an earlier one.
                holder1.deleteProjectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogDeleteProject(project);
                    }
                });

            }
            return convertView;
        }
    }

    /**
     * Fields are package-private so that the injector class in this package can assign them
     * directly.
     */
    static class HeaderViewHolder {
        @InjectView(R.id.jn_project_name)
        TextView projectNameView;
        @InjectView(R.id.jn_delete_icon)
        TextView deleteProjectView;
    }
    static class ItemViewHolder {
        @InjectView(R.id.jn_experiment_name)
        TextView experimentNameView;
        @InjectView(R.id.jn_section_header_icon)
        ImageView iconView;
        @InjectView(R.id.jn_experiment_date)
        TextView dateView;
        @InjectView(R.id.jn_experiment_description)
        TextView descriptionView;
        @InjectView(R.id.jn_note_icon)
        ImageView noteView;
        @InjectView(R.id.jn_sample_name)
        TextView sampleNameView;
        @InjectView(R.id.jn_images_listView)
        HorizontalListView mImagesListView;
    }

}
