/*
 * Builds the journal upload for the server and sends it. The four generateExperiments methods walk
 * every non-scratch project and keep experiments whose modification time, in Unix seconds, is at
 * or after the timestamp TimeUtils stores for the last successful sync. createJson packs those
 * lists, plus photo deltas, into a JournalDeltaResponse and serialises it with Gson. createJournal
 * snapshots the pending DeletionRecord rows and sends the payload through the Retrofit client. On
 * an HTTP 200 it advances the stored timestamp, runs the protocol sync and removes the snapshotted
 * deletions, so a failed upload leaves everything to be resent on the next call.
 */
package com.calbevel.benchtools.api;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.lornetec.utility.LoadingAPITask;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.Experiment;
import com.calbevel.benchtools.MainActivity;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.Project;
import com.calbevel.benchtools.ProtocolsEvent;
import com.calbevel.benchtools.TimeUtils;
import com.calbevel.benchtools.api.sync.JournalSyncProcessor;
import com.calbevel.benchtools.colony.ColonyCounterExperiment;
import com.calbevel.benchtools.growthcurves.GrowthCurvesExperiment;
import com.calbevel.benchtools.journal.SyncProcessor;
import com.calbevel.benchtools.journal.album.ImageDelta;
import com.calbevel.benchtools.journal.album.PhotoDBHelper;
import com.calbevel.benchtools.labcounter.LabCounterExperiment;
import com.calbevel.benchtools.protocols.ProtocolReport;
import com.calbevel.benchtools.protocols.ProtocolsDatabase;
import com.calbevel.benchtools.protocols.ProtocolsExperiments;
import com.calbevel.benchtools.protocols.api.ProtocolsSync;
import com.calbevel.benchtools.pubchase.Options;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class JSONRequestLC {

    public static ArrayList<ProtocolReport> generateExperimentsPR (Context context) throws SQLException{
        ArrayList<ProtocolReport> mExperiments = new ArrayList<>();

        List<Object> result = new ArrayList<Object>();

        Dao<Project, Integer> projectDao = DBHelper.instance(context).getDao(Project.class);
        CloseableIterator<Project> iterator = projectDao.iterator();
        Project project;
        result.clear();
        // Experiments from all non-scratch projects are gathered into one list first and filtered
        // afterwards; the instanceof Experiment test skips any element that is not an Experiment.
        while (iterator.hasNext()){
            project = iterator.next();
            if (!project.isScratchProject) {
                result.addAll(project.prExperiments);
            }
        }

        for(Object experiment : result) {
            if (experiment instanceof Experiment) {
                // Keeps only experiments changed at or after the last successful sync start. With
                // a stored timestamp of 1000, a modification at 1000 is included and one at 999 is
                // not, because the comparison is >=.
                if (TimeUtils.unixTimestampFromDate(((Experiment) experiment).modificationDate) >= TimeUtils.getTimestamp(context)) {
                    Log.d("debug", "modificationDate > timestamp");
                    Log.d("debug", TimeUtils.unixTimestampFromDate(((Experiment) experiment).modificationDate) + ":" + TimeUtils.getTimestamp(context));
                    ProtocolsExperiments expp =(ProtocolsExperiments)experiment;

                    Log.d("myJournal", "expp.getProcessID()" + expp.getProcessID());

                    ProtocolsDatabase dbProtocol = ProtocolsDatabase.getInstance(context);
                    // protocol experiments without a running protocol are skipped
                    boolean flagPar = true;
                    // The running-protocol lookup is keyed by the experiment's process ID, and the
                    // same ID later selects which ProtocolReport is built.
                    Cursor running = dbProtocol.getRunningProtocol(expp.getProcessID());
                    if (experiment instanceof ProtocolsExperiments && running.getCount() == 0) {
                        flagPar = false;
                        Log.d("myLogs", "row instanceof ProtocolsExperiments && db.getRunningProtocol(exp.getProcessID()).getCount()==0");
                    }
                    // The cursor is closed on each pass, before any report is built for that
                    // experiment.
                    running.close();

                    if (flagPar) {
                        mExperiments.add(ProtocolReport.getProtocolReport(expp.getProcessID(), context));
                    }

                }
            }
        }

        return mExperiments;
    }

    /**
     * Same project walk and timestamp test as generateExperimentsPR, over gcExperiments; every
     * match becomes a GrowthCurvesDelta with no further check.
     */
    public static ArrayList<GrowthCurvesDelta> generateExperimentsGC (Context context) throws SQLException{
        ArrayList<GrowthCurvesDelta> mExperiments = new ArrayList<>();
        JournalDeltaResponse JDResponse = new JournalDeltaResponse();

        mExperiments.clear();
        List<Object> result = new ArrayList<Object>();

        Dao<Project, Integer> projectDao = DBHelper.instance(context).getDao(Project.class);
        CloseableIterator<Project> iterator = projectDao.iterator();
        Project project;
        result.clear();
        while (iterator.hasNext()){
            project = iterator.next();
            if (!project.isScratchProject) {
                result.addAll(project.gcExperiments);
            }
        }

        for(Object experiment : result) {
            if(experiment instanceof Experiment) {
                if (TimeUtils.unixTimestampFromDate(((Experiment) experiment).modificationDate) >= TimeUtils.getTimestamp(context)) {
                    Log.d("debug","modificationDate > timestamp");
                    mExperiments.add(GrowthCurvesDelta.buildFromExperiment((GrowthCurvesExperiment) experiment, context));

                }
            }
        }


        return mExperiments;
    }

    /**
     * Same filter over ccExperiments; every match becomes a ColonyCounterReq.
     */
    public static ArrayList<ColonyCounterReq> generateExperimentsCC(Context context) throws SQLException {
        ArrayList<ColonyCounterReq> experiments = new ArrayList<>();
        // queryForAll loads every project into a list at once, unlike the iterator walk of the
        // other generators, and the typed loop over ccExperiments needs no instanceof check.
        for (Project project : DBHelper.instance(context).getDao(Project.class).queryForAll())
            if (!project.isScratchProject)
                for (ColonyCounterExperiment e : project.ccExperiments)
                    if (TimeUtils.unixTimestampFromDate(e.modificationDate) >= TimeUtils.getTimestamp(context))
                        experiments.add(ColonyCounterReq.buildFromExperiment(e, context));
        return experiments;
    }

    /**
     * Same walk over lcExperiments; each experiment changed since the stored timestamp becomes a
     * LabCounterReq carrying one sample name and its counters.
     */
    public static ArrayList<LabCounterReq> generateExperimentsLC (Context context) throws SQLException{
        ArrayList<LabCounterReq> Experiments = new ArrayList<>();
        JournalDeltaResponse JDResponse = new JournalDeltaResponse();

        Experiments.clear();
        Log.d("debug","зашли");
        List<Object> result = new ArrayList<Object>();

        Dao<Project, Integer> projectDao = DBHelper.instance(context).getDao(Project.class);
        CloseableIterator<Project> iterator = projectDao.iterator();
        Project project;
        result.clear();
        while (iterator.hasNext()){
            project = iterator.next();
            if (!project.isScratchProject) {
                result.addAll(project.lcExperiments);
            }
        }

        for(Object experiment : result) {
            if(experiment instanceof Experiment) {
                Log.d("debug","in if");


                if (TimeUtils.unixTimestampFromDate(((Experiment) experiment).modificationDate) >= TimeUtils.getTimestamp(context)) {
                    Experiments.add(LabCounterReq.buildFromExperiment((LabCounterExperiment) experiment, context));
                    Log.d("debug","modificationDate > timestamp");
                }
            }
        }


        return Experiments;
    }


    /**
     * Builds the JSON body for an upload. When addImages is false, the attached-photo records from
     * PhotoDBHelper are included; when it is true, images is sent as an empty list. A SQLException
     * from any generator is printed, and the method returns an empty string, which createJournal
     * treats as nothing to send.
     */
    public static String createJson(Context context, boolean addImages) {
        String sJson ="";
        JournalDeltaResponse JDResponse = new JournalDeltaResponse();
        try {
            ArrayList<ImageDelta> listImages = new ArrayList<>();
            if (!addImages) {
                listImages = PhotoDBHelper.getListAttachPhotos(PhotoDBHelper.attachPhotoRecord(context), context);
            }
            // setArray takes the lab counter, growth curve, protocol and image lists in that
            // order; the colony counter list is set directly on the cc field next.
            JDResponse.setArray(JSONRequestLC.generateExperimentsLC(context),JSONRequestLC.generateExperimentsGC(context), JSONRequestLC.generateExperimentsPR(context), listImages);
            JDResponse.cc = generateExperimentsCC(context);
            // This log line calls generateExperimentsPR a second time, so the project walk and
            // report building run again on each call.
            Log.d("wrongName", "generateExperimentsPR(context) "+ generateExperimentsPR(context));
            Gson gson = new Gson();
            sJson = gson.toJson(JDResponse);
            Log.d("GSON", "json"+sJson);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return sJson;
    }

    /**
     * Uploads the journal and finishes the sync only on HTTP 200. protocols is passed to
     * ProtocolsSync, and when it is true the SyncProcessor upload also runs; addImages is handed
     * to createJson.
     */
    public static void createJournal(final Context context, final boolean protocols, final boolean addImages) {

        final JournalSyncProcessor journal = new JournalSyncProcessor(context);
        Client client = ClientFactory.makeClient();
        // The start time is taken before the payload is built and is later stored as the new
        // timestamp. An experiment edited while the upload is in flight therefore has a
        // modification time at or after it and is picked up again by the next sync.
        final int syncStart = (int)(System.currentTimeMillis()/1000);
        final List<DeletionRecord> sentDeletions;
        try {
            // Rows present when the upload starts are the ones removed after success, and any
            // added later stay. If reading them fails, nothing is sent.
            sentDeletions = readDeletionRecords(context);
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }

        Callback<ResponseRequest> uploadAsset = new Callback<ResponseRequest>() {
            @Override
            public void success(ResponseRequest ResponseObject, Response response) {
                Log.e("code response", "response ids: " + response.getStatus());

                // Any other status, and the empty failure callback, leave the timestamp and the
                // deletion records untouched, so the same changes go into the next payload.
                if (response.getStatus() == 200) {
                    LoadingAPITask apiTask = new LoadingAPITask() {

                        @Override
                        protected Void doInBackground(Void... params) {


                            com.calbevel.benchtools.TimeUtils.setTimestamp(context, syncStart);

                            // isProtocolsReady stays false while ProtocolsSync and the optional
                            // SyncProcessor run, and is set back to true in onPostExecute.
                            MainActivity.isProtocolsReady=false;
                            ProtocolsSync protocolsSync = new ProtocolsSync(context, protocols);
                            protocolsSync.sync();
                            if (protocols) {
                                callSyncAPI(context);
                            }

                            try {
                                // The deletions sent in this upload are removed only
                                // after success. A failure here is logged and the records remain.
                                deleteSentRecords(context, sentDeletions);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);

                            // new Handler() binds to the looper of the thread running
                            // onPostExecute, so the flag and the event are applied as a later
                            // message on that thread.
                            final Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Marked here too: MainActivity, off the bus while paused, would miss the event.
                                    MainActivity.isProtocolsReady = true;
                                    MainBus.bus.post(new ProtocolsEvent());

                                }
                            });

                            Log.d("API TASK", "FINISHED");

                        }
                    };
                    apiTask.execute();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
            }

        };

        // The payload is built once; both log lines show the one that is sent.
        String payload = createJson(context, addImages);
        Log.d("ProtocolsAPI","JSONRequestLC createJournal is called "+payload);
        // An empty payload means createJson hit a database error, so no request is made and the
        // stored timestamp stays as it was.
        if (payload.isEmpty()) {
            return;
        }
        // The request carries the user ID from Options, the JSON payload and the deletion JSON
        // from JournalSyncProcessor; uploadAsset handles the reply.
        client.createJournal(Options.userID(context), payload,journal.deleteJSON(),uploadAsset);
        Log.d("wrongName", "create Journal is called createJSON= " + payload);
    }

    /**
     * Returns every DeletionRecord row; this list is the snapshot that deleteSentRecords removes
     * after a successful upload.
     */
    private static List<DeletionRecord> readDeletionRecords(Context context) throws SQLException {
        Dao<DeletionRecord, ?> dao = DBHelper.instance(context).getDao(DeletionRecord.class);
        return dao.queryForAll();
    }

    private static void deleteSentRecords(Context context, List<DeletionRecord> sent) throws SQLException {
        // DeletionRecord has no id column, so each row is removed by its record_id.
        Dao<DeletionRecord, ?> dao = DBHelper.instance(context).getDao(DeletionRecord.class);
        for (DeletionRecord record : sent) {
            // Each delete is a separate statement, so a failure partway leaves the earlier rows
            // removed and the rest in place for the next sync.
            dao.executeRaw("DELETE FROM deletion_records WHERE record_id = ?", record.recordID);
        }
    }


    /**
     * Runs the SyncProcessor upload. A SQLException is printed and swallowed, so the deletion
     * cleanup in the caller still runs.
     */
    private static void callSyncAPI(Context context) {

        SyncProcessor uploadtask;
        try {
            uploadtask = new SyncProcessor(context);
            uploadtask.sync();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }




}
