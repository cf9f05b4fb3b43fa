/*
 * Shows the steps of one running protocol and lets the user finish that run. The run is chosen in
 * onCreateView by the position argument, which is a running-protocol row _id. init then loads that
 * row's JSON into protocol and, if a row was found, updateAdapters fills the step list and starts
 * a one-second Timer. onPause reloads protocol from the database so that onResume can set the
 * action bar title to its name. onDestroyView cancels the timer and clears the static fragment
 * reference. The finish button and the trash menu item both delete the run's row and leave through
 * the activity's back handling.
 */
package com.calbevel.benchtools.protocols.player;

import android.app.Activity;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lornetec.utility.Functions;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.Experiment;
import com.calbevel.benchtools.ExperimentEditorFragment;
import com.calbevel.benchtools.Project;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.DeletionRecord;
import com.calbevel.benchtools.api.JSONRequestLC;
import com.calbevel.benchtools.protocols.Protocol;
import com.calbevel.benchtools.protocols.ProtocolDelta;
import com.calbevel.benchtools.protocols.ProtocolsDatabase;
import com.calbevel.benchtools.protocols.ProtocolsExperiments;
import com.calbevel.benchtools.protocols.ProtocolsFragment;
import com.calbevel.benchtools.pubchase.Options;

import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

public class ProtocolsPlayerViewerFragment extends ExperimentEditorFragment {

    ListView stepsList;
    LayoutInflater mInflater;
    Context context;

    Protocol protocol;

    Button finish;

    /**
     * "1" makes isParentProtocolAlive look the parent up among global protocols; any other value,
     * including the default "0", uses the local ones.
     */
    String type;
    ProtocolsPlayerViewerAdapter  protocolsViewerAdapter;
    /**
     * The _id of the running-protocol row this screen shows, or -1 when no position argument was
     * given.
     */
    long processId ;


    /**
     * True only while the step list is idle: any scroll sets it false, and it returns to true when
     * scrolling settles or when updateAdapters starts a new timer.
     */
    boolean timerEnable;
    /**
     * updateAdapters cancels the previous timer before creating another, and onDestroyView cancels
     * and drops it, so at most one timer is live.
     */
    Timer myTimer;
    /**
     * Holds whichever instance last created its view, until that view is destroyed.
     */
    static Fragment fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ProtocolsPlayerViewerFragment","onCreateView");
        // Set first so the static reference points at the newest instance; onDestroyView clears it
        // only if it still points here.
        fragment = this;
        context = getActivity();
        Bundle bundle = getArguments();
        processId = bundle.getLong("position", -1);
        if(bundle.containsKey("position")) processId = bundle.getLong("position");
        type = bundle.getString("type", "0");
        if(bundle.containsKey("type")) type = bundle.getString("type", "0");
        View v = inflater.inflate(R.layout.protocols_player_viewer, container, false);
        stepsList = (ListView)v.findViewById(R.id.protocols);
        stepsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Equivalent to scrollState == SCROLL_STATE_IDLE, so both touch scrolling and
                // flinging make it false.
                timerEnable = !(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        finish = (Button) v.findViewById(R.id.finish);
        finish.setOnClickListener(finishRunningProtocol);

        setHasOptionsMenu(true);


        // move the cursor to the running protocol with _id == processId
        ProtocolsDatabase dbProtos = ProtocolsDatabase.getInstance(this.context);

        Cursor c = dbProtos.getRunningProtocol(processId);
        Log.d("myLogs", "c.getCount" + c.getCount());
        c.moveToFirst();


        while (!c.isAfterLast()) {
            if (c.getInt(c.getColumnIndex("_id"))==processId){
                break;
            }
            c.moveToNext();

        }
        c.close();
        // init uses context and stepsList, both assigned above, so it must stay after them.
        init();

        return v;

    }
    View.OnClickListener finishRunningProtocol = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishProtocol();
        }
    };

    /**
     * Deletes the run's row by processId, then triggers the Activity's back handling. Because the
     * list adapter put this fragment on the back stack, that returns to the running list. context
     * must be an Activity for the cast below.
     */
    private void finishProtocol() {
        ProtocolsDatabase dbProtos = ProtocolsDatabase.getInstance(this.context);
        Cursor c = dbProtos.getRunningProtocol(processId);
        // A run already gone has no row to read.
        if (c.getCount() != 0)
            Protocol.getFromJSON(c.getString(c.getColumnIndex("json")));
        c.close();
        dbProtos.deleteRunningProtocol(processId);
        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        ((Activity)context).onBackPressed();
    }

    /**
     * Removes the run's row and any timer row, then stores a DeletionRecord whose recordID is the
     * Gson JSON of a ProtocolDelta. That delta is built from a ProtocolsExperiments filled from
     * the run's experiment and project columns. When online and logged in, it then asks
     * JSONRequestLC to create a journal. An SQLException skips the remaining steps, and deletions
     * already made are not undone.
     */
    private void deleteExperiment() {
        Log.d("myLogs", "deleteExperiment is called");
        try {
            ProtocolsDatabase dbProtos = ProtocolsDatabase.getInstance(this.context);
            Cursor c = dbProtos.getRunningProtocol(processId);
            String expName = c.getString(c.getColumnIndex("experiment"));
            String projName = c.getString(c.getColumnIndex("project"));

            DBHelper.instance(getActivity()).getDao(ProtocolsExperiments.class);

            String recordId = new String();

            Gson gson= new Gson();

            ProtocolsExperiments mExperiment = new ProtocolsExperiments();
            mExperiment.setProcessID(processId);
            mExperiment.samplename = String.valueOf(processId);
            mExperiment.project = new Project();
            mExperiment.project.name = projName;
            mExperiment.name = expName;
            // findExperimentByProcessID gives -1 when no experiment is linked to the run; only a
            // found id is copied into _id.
            int experimentId = ProtocolsFragment.findExperimentByProcessID(processId);
            if (experimentId > -1) {
                mExperiment._id = experimentId;
            }

            if (mExperiment instanceof ProtocolsExperiments) {

                Log.d("myLogs", "mExperiment instanceof ProtocolsExperiments");

                long processID = mExperiment.getProcessID();
                Log.d("myLogs", "process id " + processID);
                ProtocolsDatabase.getInstance(getActivity()).deleteRunningProtocol(processID);

                Cursor timerCursor = ProtocolsDatabase.getInstance(getActivity()).getTimer(processID);
                // A run may have no timer row, so the delete is only attempted when one exists,
                // using that timer row's own _id rather than processId.
                if (timerCursor.getCount() > 0) {
                    int timerID = timerCursor.getInt(timerCursor.getColumnIndex("_id"));
                    ProtocolsDatabase.getInstance(getActivity()).deleteTimer(timerID);
                }

                ProtocolsExperiments pExp = mExperiment;

                ProtocolDelta delta = ProtocolDelta.buildFromExperimentDelete(pExp);
                // This serialized delta becomes the DeletionRecord's recordID further down.
                recordId = gson.toJson(delta);

                c = dbProtos.getRunningProtocol(processID);
                Log.d("myLogs", "count after delete " + c.getCount());

                c = dbProtos.getRunningProtocol(-1);
                Log.d("myLogs", "all count " + c.getCount());
            }

             if (experimentId == -1) {
                 Log.d("myLogs", "experimentId==-1");
                 ProtocolsDatabase.getInstance(context).deleteRunningProtocol(processId);
                 Cursor timerCursor = ProtocolsDatabase.getInstance(context).getTimer(processId);
                 if (timerCursor.getCount() > 0) {
                     int timerID = timerCursor.getInt(timerCursor.getColumnIndex("_id"));
                     ProtocolsDatabase.getInstance(context).deleteTimer(timerID);
                 }
             }


            DeletionRecord deleteRecord = new DeletionRecord();
            deleteRecord.recordID = recordId;
            Log.d("timer","deleteExp "+recordId);
            Dao<DeletionRecord, Integer> mRecordDao = DBHelper.instance(getActivity()).getDao(DeletionRecord.class);
            mRecordDao.create(deleteRecord);

            Dao<com.calbevel.benchtools.Project, Integer> projectDAO = DBHelper.instance(getActivity()).getDao(com.calbevel.benchtools.Project.class);
            // look up the experiment's project and check whether it has experiments left
            QueryBuilder<com.calbevel.benchtools.Project, Integer> projBuilder = projectDAO.queryBuilder();
            String projectName = mExperiment.project.name;
            projBuilder.where().eq("name", projectName);
            com.calbevel.benchtools.Project project = projBuilder.queryForFirst();
            if (project != null){
                if (project.gcExperiments.size()==0 & project.lcExperiments.size()==0 & project.prExperiments.size()==0){
                }
            }

            // The journal request is only made when online and logged in; otherwise only the local
            // DeletionRecord is written.
            if(Functions.isOnline(getActivity()) && Options.userIsLoggedIn(getActivity())) {
                JSONRequestLC.createJournal(getActivity(), false, false);
            }

        } catch (SQLException cx) {
            cx.printStackTrace();
        }
    }
    /**
     * True when the protocol this run was started from still exists with the same version. It
     * parses the run's JSON for the parent id and reads the run row's version column. It then
     * looks that id up in the global table when type is "1", or in the local table otherwise. E.g.
     * a run at version 3 against a stored version 3 gives true, while a stored version 4, or no
     * stored row, gives false.
     */
    private boolean isParentProtocolAlive(){
        boolean isAlive = false;
        ProtocolsDatabase dbProtos = ProtocolsDatabase.getInstance(this.context);
        Cursor c = dbProtos.getRunningProtocol(processId);
        String jsonProtocol = c.getString(c.getColumnIndex("json"));
        Protocol parent = Protocol.getFromJSON(jsonProtocol);
        int id = parent.getId();
        int version = c.getInt(c.getColumnIndex("version"));
        if (type.equals("1")){
            c = dbProtos.getGlobalProtocol(id);
        }
        else {
            c = dbProtos.getLocalProtocol(id);
        }
        if (c.getCount()>0) {
            int old_version = c.getInt(c.getColumnIndex("version"));
            if (version == old_version) {
                isAlive = true;
            }
        }
        return isAlive;
    }
    @Override
    public void onResume() {
        super.onResume();

        Log.d("myLogs", "processId= "+processId);
        // Needs protocol to have been loaded by init or onPause. If no running row existed, init
        // leaves it null and the title is left as it was.
        if (protocol != null) {
            Log.d("myLogs", "protocol JSON "+protocol.toJSON());

            getActivity().getActionBar().setTitle(protocol.getName());
        }
        getActivity().getActionBar().setIcon(getResources().getDrawable(R.drawable.icon_protocols));



    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("ProtocolsPlayerViewerFragment", "onDestroy");
        // Cancelling stops the Timer thread so it posts nothing after the view is gone; nulling
        // the field lets updateAdapters start a fresh timer for a new view.
        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }
        // Clears the static reference only if no newer instance has already replaced it.
        if (fragment == this) fragment = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("ProtocolsPlayerViewerFragment","onPause");
        // Reloads protocol from the run's row so the next onResume shows the current name; if the
        // row is gone, protocol keeps its last value.
        ProtocolsDatabase dbProtos = ProtocolsDatabase.getInstance(this.context);
        Cursor c = dbProtos.getRunningProtocol(processId);
        if (c.getCount()!=0){
            c.moveToFirst();
            int i =0;
            int pos = 0;
            // Finds the index of the row whose _id equals processId, and pos stays 0 if none
            // matches, so the first row is used. E.g. rows with _id 5 and 9 and processId 9 give
            // pos 1.
            while (!c.isAfterLast()) {
                if (c.getInt(c.getColumnIndex("_id"))==processId){
                    pos = i;
                }
                i++;
                c.moveToNext();

            }
            c.moveToPosition(pos);
            protocol = Protocol.getFromJSON(c.getString(c.getColumnIndex("json")));
        }
        c.close();

    }
    private void init(){

            mInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ProtocolsDatabase dbProtos = ProtocolsDatabase.getInstance(this.context);

            Cursor c = dbProtos.getRunningProtocol(processId);
            c.moveToFirst();

            int i =0;
            int pos = 0;
            // Same index search as onPause: the last matching row wins, and the first row is used
            // when none match.
            while (!c.isAfterLast()) {
                if (c.getInt(c.getColumnIndex("_id"))==processId){
                    pos = i;
                }
                i++;
                c.moveToNext();

            }
            c.moveToPosition(pos);
            Log.d("myLogs", "c.getCount " + c.getCount());
            // With an empty cursor, protocol keeps whatever value it had; while it is null (the run
            // is gone) the list stays empty.
            if (c.getCount()!=0) {
                protocol = Protocol.getFromJSON(c.getString(c.getColumnIndex("json")));
                Log.d("myLogs", "protocol name " + protocol.getName());
            }
            c.close();
            if (protocol != null)
                updateAdapters();
        }


    private void updateAdapters() {
            // The adapter receives the steps with inner protocols expanded for playing, along with
            // processId and the ListView itself.
            protocolsViewerAdapter = new ProtocolsPlayerViewerAdapter(context, R.layout.protocols_player_viewer_item,
                    protocol.getStepsWithInnerProtocolPlay(context), processId, stepsList);
            Log.d("tags", "Protocol JSON" + protocol.toJSON());
            stepsList.setAdapter(protocolsViewerAdapter);
            // Cancelling any earlier timer first means repeated calls never leave two timers
            // running.
            if (myTimer != null) myTimer.cancel();
            myTimer = new Timer();

            timerEnable = true;
            // Created here on the main thread, so posted runnables run on the main thread even
            // though TimerTask.run executes on the Timer's own background thread.
            final Handler uiHandler = new Handler();


            // The first run is immediate, and each later run starts 1000 ms after the previous
            // one.
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    uiHandler.post(new Runnable() {
                        public void run() {
                        }
                    });
                }
            }, 0, 1000);//put here time 1000 milliseconds=1 second


    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.protocols_palyer_item_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // The trash item finishes the run the same way as the finish button, and the superclass
        // still receives the item afterwards.
        if (item.getItemId() == R.id.trash){
            finishProtocol();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected Experiment getExperiment() {
        return null;
    }
}
