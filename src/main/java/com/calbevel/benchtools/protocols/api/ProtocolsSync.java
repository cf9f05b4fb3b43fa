/*
 * Keeps the protocols stored in ProtocolsDatabase in step with the server through ProtocolsAPI,
 * and downloads protocol annotations through a Retrofit client. A sync first uploads local
 * protocols changed since the stored protocols timestamp, then sends queued deletions. Only if
 * both succeed does it, when downloading is requested, replace the local table with the server's
 * private protocols and reset the timestamp; the deletion queue is cleared in either case. Public
 * protocols are then downloaded again into the global table whenever downloading is requested,
 * whether or not a user is logged in. Both kinds are fetched page by page, from page 0 up to the
 * page count given in the first reply. ProtocolsSync runs this flow on the calling thread, while
 * UpdateProtocolsTask repeats it on an AsyncTask worker thread.
 */
package com.calbevel.benchtools.protocols.api;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lornetec.utility.Functions;
import com.calbevel.benchtools.TimeUtils;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.protocols.AnnotationDBHelper;
import com.calbevel.benchtools.protocols.Protocol;
import com.calbevel.benchtools.protocols.ProtocolsDatabase;
import com.calbevel.benchtools.protocols.reponse.Annotation;
import com.calbevel.benchtools.protocols.reponse.AnnotationList;
import com.calbevel.benchtools.pubchase.Options;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Construct with a context and a download flag, then call sync(). sync() blocks until every
 * request finishes, because the ProtocolsAPI calls used here return their results directly.
 */
public class ProtocolsSync {

    /**
     * Static, so every constructor call overwrites it, and all instances use the context of the
     * most recently constructed one. The static annotation methods below use their own context
     * parameter instead.
     */
    private static Context context;
    ProtocolsDatabase db;
    /**
     * When false, a sync still uploads changes, sends deletions and clears the deletion queue, but
     * downloads nothing and leaves the protocols timestamp unchanged.
     */
    boolean isGet;

    public ProtocolsSync(Context context, boolean isGet) {
        this.context = context;
        this.db = ProtocolsDatabase.getInstance(context);
        this.isGet = isGet;
        // permitAll turns off StrictMode detection for the calling thread, so the blocking network
        // and disk work in sync() raises no StrictMode violation even on the main thread. The
        // policy stays in force on that thread after the constructor returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Does nothing while offline. The order matters: getPrivateProtocols empties the local table
     * before refilling it from the server. It therefore runs only after local changes have been
     * uploaded and the deletions accepted; otherwise edits that were never sent would be wiped.
     */
    public void sync() {
        if (Functions.isOnline(context)) {

            if (Options.userIsLoggedIn(context)) {
                // && short-circuits, so deletions are not sent when the upload fails. Either
                // failure leaves the deletion queue and the timestamp as they were for the next
                // run.
                if (sendPrivateProtocols() && deleteProtocols()) {
                    if (isGet) {
                        getPrivateProtocols();
                        // Set after the download, so on the next run sendPrivateProtocols uploads
                        // only rows whose last_mod is at or after this value.
                        TimeUtils.setProtocolsTimestamp(context, Protocol.getLondonTime());
                    }
                    // Cleared even when isGet is false, as soon as the server has accepted both
                    // the upload and the deletions.
                    db.clearDeletionProtocols();
                }
            }
            // Sits outside the login check, so a logged-out user still receives the public
            // protocols.
            if (isGet) {
                getPublicProtocols();
            }
        }
    }


    /**
     * Private delete attempt for deleting protocols from delete table and server
     */
    private boolean deleteProtocols() {
        // Each queued deletion row becomes a Protocol carrying only its id and version.
        ArrayList<Protocol> request = new ArrayList<>();
        Cursor deletions = db.getDeletions();

        // moveToFirst is never called before the first read, so the loop relies on getDeletions
        // returning a cursor already placed on its first row.
        while (!deletions.isAfterLast()) {
            String protocolID = deletions.getString(deletions.getColumnIndex("protocol_id"));
            String versionID = deletions.getString(deletions.getColumnIndex("version_id"));


            Protocol p = new Protocol("");
            // Name, steps, last_mod and time are nulled. Gson leaves null fields out by default,
            // so each request entry holds only what identifies the protocol.
            p.setName(null);
            p.setSteps((List) null);
            p.setLast_mod(null);
            p.time = null;

            // Integer.valueOf throws NumberFormatException if the stored protocol_id is not
            // numeric.
            p.setId(Integer.valueOf(protocolID));
            p.setVersion(versionID);

            request.add(p);
            deletions.moveToNext();
        }
        deletions.close();


        // With an empty queue, no request is made and true is returned, so the sync carries on.
        // Otherwise the result of the delete call decides whether private protocols are downloaded
        // again and the queue is cleared.
        return (request.size() > 0) ? ProtocolsAPI.delMBTSetProtocols(false, Options.userID(context), new Gson().toJson(request)) : true;
    }

    /**
     * Private send attempt for new/updated private protocols found in local tables.
     */
    private boolean sendPrivateProtocols() {
        // Collects every local protocol whose last_mod is not older than the stored protocols
        // timestamp and uploads them in one request.
        ArrayList<Protocol> request = new ArrayList<>();
        Cursor allPrivate = db.getLocalProtocol(-1);
        while (!allPrivate.isAfterLast()) {
            String json = allPrivate.getString(allPrivate.getColumnIndex("json"));
            Protocol protocol = Protocol.getFromJSON(json);
            String lastModified = protocol.getLast_mod();

            // The comparison is inclusive. With a timestamp of 500, a row with last_mod 500 is
            // sent and a row with 499 is skipped. A non-numeric last_mod throws
            // NumberFormatException.
            if (Integer.valueOf(lastModified) >= TimeUtils.getProtocolsTimestamp(context)) {
                Log.d("Protocols", "modificationDate > timestamp +");
                Log.d("Protocols", Integer.valueOf(lastModified) + " > " + String.valueOf(TimeUtils.getProtocolsTimestamp(context)));
                // type is nulled so that Gson leaves it out of the upload.
                protocol.setType(null);

                request.add(protocol);
            } else {
                Log.d("Protocols", "modificationDate < timestamp -");
                Log.d("Protocols", Integer.valueOf(lastModified) + " < " + String.valueOf(TimeUtils.getProtocolsTimestamp(context)));
            }
            allPrivate.moveToNext();
        }
        allPrivate.close();

        if (request.size() > 0) {
            Log.d("Syyync", "ProtocolsSync sendPrivateProtocols 1 " + new Gson().toJson(request));
        }
        // Returns true without a request when nothing changed, so an idle sync still goes on to
        // the deletions.
        return (request.size() > 0) ? ProtocolsAPI.sendMBTSetProtocols(false, Options.userID(context), new Gson().toJson(request)) : true;
    }

    /**
     * Assuming request is synced, sends GET and inserts all new GLOBAL protocols
     */
    private void getPublicProtocols() {


        // The global table is emptied before the request. If the first page cannot be parsed, the
        // table stays empty until a later sync succeeds.
        db.clearGlobalProtocols();
        Log.d("ProtocolsSync", "userID public " + Options.userID(context));
        // true selects public protocols and 0 the first page. The reply is a JSON string returned
        // synchronously.
        String request = ProtocolsAPI.getInstance().getMBTSetProtocols(true, Options.userID(context), 0);
        Log.d("ProtocolsSync", "request public" + request);

        // Gson returns null for a null or empty reply, which skips all storing below.
        ProtocolsRequestPage firstPage = new Gson().fromJson(request, ProtocolsRequestPage.class);


        if (firstPage != null) {
            // Runs getTotalProtocols() times, indexing getProtocols() of this page.
            for (int i = 0; i < Integer.valueOf(firstPage.getTotalProtocols()); i++) {
                Protocol p = firstPage.getProtocols()[i];
                // Each stored protocol gets type "1". Missing steps are replaced by an empty list
                // before clear() and serialization.
                p.setType("1");
                if (p.getSteps() == null) p.setSteps(new ArrayList<>());
                p.clear();


                Log.d("ProtocolsSync", "global json " + p.toJSON());

                db.updateGlobalProtocol(p.getId(), p.toJSON(), p.getVersion(), p.getLast_mod());


                // add to recent if not there already
                Cursor publicProtocol = db.getGlobalProtocol(-1);

                // The last row of the global table is taken as the row just written. Its _id, not
                // the server id from p.getId(), is what the recent list records.
                publicProtocol.moveToLast();
                int id = publicProtocol.getInt(publicProtocol.getColumnIndex("_id"));


                Cursor allRecent = db.getRecentGlobal();
                allRecent.moveToFirst();
                boolean label = false;
                // The scan does not stop at the first match; label ends true if any recent row has
                // this id, and then no recent entry is added.
                while (!allRecent.isAfterLast()) {
                    int mId = allRecent.getInt(allRecent.getColumnIndex("id"));
                    if (mId == id) {
                        label = true;
                    }
                    allRecent.moveToNext();
                }
                if (label == false) {
                    // The vendor id is parsed from the protocol, so a non-numeric value throws
                    // NumberFormatException.
                    db.addRecentProtocol(id, "1", Integer.valueOf(p.getVendor_id()), p.getName());
                }
                allRecent.close();
                publicProtocol.close();
            }

            // Page 0 is already handled. With 3 total pages this requests pages 1 and 2; with 1 or
            // 0 no further request is made.
            int pages = Integer.valueOf(firstPage.getTotalPages());
            for (int i = 1; i < pages; i++) {
                request = ProtocolsAPI.getInstance().getMBTSetProtocols(true, Options.userID(context), i);
                ProtocolsRequestPage page = new Gson().fromJson(request, ProtocolsRequestPage.class);
                // A page that cannot be parsed is skipped, and the remaining pages are still
                // fetched.
                if (page == null) continue;

                // Same handling as for the first page: type "1", steps defaulted, stored, then
                // added to recents when absent.
                for (int j = 0; j < Integer.valueOf(page.getTotalProtocols()); j++) {
                    Protocol p = page.getProtocols()[j];
                    if (p.getSteps() == null) p.setSteps(new ArrayList<>());
                    p.setType("1");
                    p.clear();


                    Log.d("ProtocolsSync", "global json " + p.toJSON());
                    db.updateGlobalProtocol(p.getId(), p.toJSON(), p.getVersion(), p.getLast_mod());


                    // add to recent if not there already
                    Cursor publicProtocol = db.getGlobalProtocol(-1);

                    publicProtocol.moveToLast();
                    int id = publicProtocol.getInt(publicProtocol.getColumnIndex("_id"));


                    Cursor allRecent = db.getRecentGlobal();
                    allRecent.moveToFirst();
                    boolean label = false;
                    while (!allRecent.isAfterLast()) {
                        int mId = allRecent.getInt(allRecent.getColumnIndex("id"));
                        if (mId == id) {
                            label = true;
                        }
                        allRecent.moveToNext();
                    }
                    if (label == false) {
                        db.addRecentProtocol(id, "1", Integer.valueOf(p.getVendor_id()), p.getName());
                    }
                    allRecent.close();
                    publicProtocol.close();
                }
            }
        }

        Cursor globalProtocols = db.getGlobalProtocol(-1);

        while (!globalProtocols.isAfterLast()) {
            String json = globalProtocols.getString(globalProtocols.getColumnIndex("json"));
            Protocol protocol = Protocol.getFromJSON(json);

            // getting the id from the database and setting it to the protocol json object
            protocol.setId(globalProtocols.getInt(globalProtocols.getColumnIndex("_id")));

            protocol.setType("1");
            globalProtocols.moveToNext();
        }
        globalProtocols.close();
    }

    /**
     * Assuming request is synced, sends GET and inserts all new LOCAL protocols
     */
    private void getPrivateProtocols() {
        // Checked again here, although sync() only calls this method when logged in. When logged
        // out, the local table is left untouched.
        if (Options.userIsLoggedIn(context)) {

            // Local rows are deleted before the download, which is why callers run this only after
            // the upload and the deletions succeeded.
            db.clearLocalProtocols();
            Log.d("ProtocolsSync", "userID private " + Options.userID(context));

            // false selects the user's private protocols, starting with page 0.
            String request = ProtocolsAPI.getInstance().getMBTSetProtocols(false, Options.userID(context), 0);
            Log.d("ProtocolsSync", "request private  " + request);

            ProtocolsRequestPage firstPage = new Gson().fromJson(request, ProtocolsRequestPage.class);
            HashMap<Integer, Integer> uniqueRecents = new HashMap<>();

            if (firstPage != null) {
                Log.d("ProtocolsSync", "total protocols= "+ Integer.valueOf(firstPage.getTotalProtocols()));
                for (int i = 0; i < Integer.valueOf(firstPage.getTotalProtocols()); i++) {
                    Protocol p = firstPage.getProtocols()[i];
                    Log.d("ProtocolsSync", "Protocol "+ p.toJSON());
                    p.setType("0");
                    if (p.getSteps() == null) p.setSteps(new ArrayList<>());

                    // 8 * 3600 is 28800 seconds, so a last_mod of "1000000" is stored as "971200".
                    // A non-numeric last_mod throws NumberFormatException.
                    p.setLast_mod(String.valueOf(Integer.valueOf(p.getLast_mod()) - (8 * 3600))); // shift back 8 hours before storing in DB
                    p.clear();

                    // The version is parsed to an int here, so it must be numeric.
                    db.addLocalProtocol(p.getId(), p.toJSON(), Integer.valueOf(p.getVersion()), p.getLast_mod());
                    Log.d("ProtocolsSync", "add in local id= "+ p.getId()+ "json "+ p.toJSON());

                    // On the first page, the recent entry is keyed by the server id. It is added
                    // with type "0" and vendor 1 when getRecentLocal finds no row for that id.
                    Cursor recent = db.getRecentLocal(p.getId());
                    if (recent.getCount() == 0)
                        db.addRecentProtocol(p.getId(), "0", 1, p.getName());
                    recent.close();
                }

                   // As with public protocols, pages 1 to totalPages - 1 are requested one at a
                   // time after page 0.
                   int pages = Integer.valueOf(firstPage.getTotalPages());
                for (int i = 1; i < pages; i++) {
                    request = ProtocolsAPI.getInstance().getMBTSetProtocols(false, Options.userID(context), i);
                    ProtocolsRequestPage page = new Gson().fromJson(request, ProtocolsRequestPage.class);
                    if (page == null) continue;

                    for (int j = 0; j < Integer.valueOf(page.getTotalProtocols()); j++) {
                        Protocol p = page.getProtocols()[j];
                        p.setType("0");
                        if (p.getSteps() == null) p.setSteps(new ArrayList<>());

                        p.setLast_mod(String.valueOf(Integer.valueOf(p.getLast_mod()) - (8 * 3600)));
                        p.clear();

                        db.addLocalProtocol(p.getId(), p.toJSON(), Integer.valueOf(p.getVersion()), p.getLast_mod());

                        // Add to recent if not there already
                        Cursor publicProtocol = db.getLocalProtocol(-1);

                        // Later pages key the recent entry by the _id of the last local row, taken
                        // as the row just added. Existence is checked by scanning the whole recent
                        // local list.
                        publicProtocol.moveToLast();
                        int id = publicProtocol.getInt(publicProtocol.getColumnIndex("_id"));


                        Cursor allRecent = db.getRecentLocal();
                        allRecent.moveToFirst();
                        boolean label = false;



                        while (!allRecent.isAfterLast()) {
                            int mId = allRecent.getInt(allRecent.getColumnIndex("id"));
                            if (mId == id) {
                                label = true;
                            }
                            allRecent.moveToNext();
                        }
                        if (label == false) {
                            db.addRecentProtocol(id, "0", 1, p.getName());
                        }
                        allRecent.close();
                        publicProtocol.close();
                        Log.d("ProtocolsSync","--------");
                        Log.d("ProtocolsSync","JSON= "+ p.toJSON());
                    }
                }

            }
        }

        Cursor localProtocols = db.getLocalProtocol(-1);

        while (!localProtocols.isAfterLast()) {
            String json = localProtocols.getString(localProtocols.getColumnIndex("json"));
            Protocol protocol = Protocol.getFromJSON(json);

            // getting the id from the database and setting it to the protocol json object
            protocol.setId(localProtocols.getInt(localProtocols.getColumnIndex("_id")));

            localProtocols.moveToNext();
        }
        localProtocols.close();
    }


    /**
     * one time annotation update task to be executed only on case one annotation screen loaded
     */
    public static void showAnnotationListFragment(final int id, final String type, String version, final Context context) {
        Log.d("Annotation bug", "get annotations from showAnnotationListFragment");
        Client client = ClientFactory.makeClient();
        // After the request, Retrofit calls success or failure. success replaces the stored
        // annotations for this protocol id and type.
        Callback<AnnotationList> cb = new Callback<AnnotationList>() {
            @Override
            public void success(AnnotationList ResponseObject, retrofit.client.Response response) {
                Log.d("Protocols annotation", "isStep = false response: " + response.getStatus());

                List<Annotation> annotationList = ResponseObject.annotations;
                saveAnnotationInDB(annotationList, id, type, context);
            }

            @Override
            // called if errors occurs
            public void failure(RetrofitError retrofitError) {
                Log.e("Protocols annotation", "FAILURE: " + retrofitError);

                // The toast uses the context passed to this method, which the callback keeps until
                // the reply arrives.
                Toast.makeText(context, "Having connection problems", Toast.LENGTH_LONG).show();
            }
        };

        // Defaults to false, so an SQLException from the check means no request is made.
        boolean updateRequired = false;
        try {
            updateRequired = AnnotationDBHelper.updateIsRequired(id, context);
            Log.d("Protocols annotation", "updst: " + updateRequired);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // & evaluates both sides, so the online check runs even when no update is needed. The
        // request is sent only when both are true.
        if (Functions.isOnline(context) & updateRequired) {
            Log.d("Protocols annotation", "updst: " + updateRequired);
            // Because the call takes a Callback, it returns at once and the result arrives later
            // in cb.
            client.getprotocolannotations(Options.userID(context), id, version, type, cb);
        }
    }

    /**
     * method is called to save from List<Annotation> data from internet to DB
     *
     * @param aList  list of Annotation from internet
     * @param pId:   id of protocol for which annotations was downloaded
     * @param type
     * @param context
     */
    static void saveAnnotationInDB(List<Annotation> aList, int pId, String type, Context context) {
        try {
            // Existing annotations for this protocol and type are removed first, so the stored set
            // matches the download. If an SQLException stops the loop, the annotations saved
            // before it stay and the rest are not stored.
            AnnotationDBHelper.deleteAnnotationForProtocol(pId, type, context);
            for (Annotation i : aList) {
                i.protocol_id = pId;
                // A non-numeric type throws NumberFormatException, which the SQLException handler
                // does not catch.
                i.type = Integer.parseInt(type);
                // Seconds since the epoch, from integer division: 1700000000123 ms becomes
                // 1700000000.
                i.update_date = System.currentTimeMillis()/1000;
                AnnotationDBHelper.updateAnnotationRecord(i, context);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs the same sync flow as ProtocolsSync.sync() inside doInBackground, on the AsyncTask
     * worker thread, and sets no StrictMode policy. It keeps its own context, database and flag
     * rather than the outer class's static context.
     */
    public static class UpdateProtocolsTask extends AsyncTask<Void, Integer, Void> {

        Context context;

        ProtocolsDatabase db;

        boolean isGet;

        public UpdateProtocolsTask(Context context, boolean isGet) {
            this.context = context;
            this.db = ProtocolsDatabase.getInstance(context);
            this.isGet = isGet;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (Functions.isOnline(context)) {

                if (Options.userIsLoggedIn(context)) {
                    if (sendPrivateProtocols() && deleteProtocols()) {
                        if (isGet) {
                            getPrivateProtocols();
                            TimeUtils.setProtocolsTimestamp(context, Protocol.getLondonTime());
                        }
                        db.clearDeletionProtocols();
                    }
                }
                if (isGet) {
                    getPublicProtocols();
                }
            }
            return null;
        }

        /**
         * Private delete attempt for deleting protocols from delete table and server
         */
        private boolean deleteProtocols() {
            // Builds the same id-and-version deletion request as the outer class, with null fields
            // left out of the JSON.
            ArrayList<Protocol> request = new ArrayList<>();
            Cursor deletions = db.getDeletions();

            while (!deletions.isAfterLast()) {
                String protocolID = deletions.getString(deletions.getColumnIndex("protocol_id"));
                String versionID = deletions.getString(deletions.getColumnIndex("version_id"));


                Protocol p = new Protocol("");
                p.setName(null);
                p.setSteps((List) null);
                p.setLast_mod(null);
                p.time = null;

                p.setId(Integer.valueOf(protocolID));
                p.setVersion(versionID);

                request.add(p);
                deletions.moveToNext();
            }


            // An empty queue gives true without a request; otherwise the server's answer decides
            // the rest of the sync.
            return (request.size() > 0) ? ProtocolsAPI.delMBTSetProtocols(false, Options.userID(context), new Gson().toJson(request)) : true;
        }

        /**
         * Private send attempt for new/updated private protocols found in local tables.
         */
        private boolean sendPrivateProtocols() {
            ArrayList<Protocol> request = new ArrayList<>();
            Cursor allPrivate = db.getLocalProtocol(-1);

            while (!allPrivate.isAfterLast()) {
                String json = allPrivate.getString(allPrivate.getColumnIndex("json"));
                Protocol protocol = Protocol.getFromJSON(json);
                String lastModified = protocol.getLast_mod();

                // Inclusive comparison against the stored timestamp, as in the outer version:
                // equal values are uploaded.
                if (Integer.valueOf(lastModified) >= TimeUtils.getProtocolsTimestamp(context)) {
                    Log.d("Protocols", "modificationDate > timestamp +");
                    Log.d("Protocols", Integer.valueOf(lastModified) + " > " + String.valueOf(TimeUtils.getProtocolsTimestamp(context)));
                    protocol.setType(null);

                    request.add(protocol);
                } else {
                    Log.d("Protocols", "modificationDate < timestamp -");
                    Log.d("Protocols", Integer.valueOf(lastModified) + " < " + String.valueOf(TimeUtils.getProtocolsTimestamp(context)));
                }
                allPrivate.moveToNext();
            }

            if (request.size() > 0) {
                Log.d("Syyync", "ProtocolsSync sendPrivateProtocols 2" + new Gson().toJson(request));
            }
            // Returns true without a request when no local row qualifies.
            return (request.size() > 0) ? ProtocolsAPI.sendMBTSetProtocols(false, Options.userID(context), new Gson().toJson(request)) : true;
        }

        /**
         * Assuming request is synced, sends GET and inserts all new GLOBAL protocols
         */

        private void getPublicProtocols() {
            // Unlike the outer version, this stores the public protocols without touching the
            // recent list.
            db.clearGlobalProtocols();

            String request = ProtocolsAPI.getInstance().getMBTSetProtocols(true, Options.userID(context), 0);
            Log.d("vendor", "getPublic uid= " + Options.userID(context));
            ProtocolsRequestPage firstPage = new Gson().fromJson(request, ProtocolsRequestPage.class);


            if (firstPage != null) {
                for (int i = 0; i < Integer.valueOf(firstPage.getTotalProtocols()); i++) {
                    Protocol p = firstPage.getProtocols()[i];
                    p.setType("1");
                    if (p.getSteps() == null) p.setSteps(new ArrayList<>());
                    p.clear();


                    Log.d("vendor", p.toJSON());

                    db.updateGlobalProtocol(p.getId(), p.toJSON(), p.getVersion(), p.getLast_mod());
                }

                int pages = Integer.valueOf(firstPage.getTotalPages());
                // Pages after the first are requested one by one, up to the page count from the
                // first reply.
                for (int i = 1; i < pages; i++) {
                    request = ProtocolsAPI.getInstance().getMBTSetProtocols(true, Options.userID(context), i);
                    ProtocolsRequestPage page = new Gson().fromJson(request, ProtocolsRequestPage.class);

                    for (int j = 0; j < Integer.valueOf(page.getTotalProtocols()); j++) {
                        Protocol p = page.getProtocols()[j];
                        if (p.getSteps() == null) p.setSteps(new ArrayList<>());
                        p.setType("1");
                        p.clear();


                        Log.d("vendor", p.toJSON());
                        db.updateGlobalProtocol(p.getId(), p.toJSON(), p.getVersion(), p.getLast_mod());
                    }
                }
            }

            Cursor globalProtocols = db.getGlobalProtocol(-1);

            while (!globalProtocols.isAfterLast()) {
                String json = globalProtocols.getString(globalProtocols.getColumnIndex("json"));
                Protocol protocol = Protocol.getFromJSON(json);

                // getting the id from the database and setting it to the protocol json object
                protocol.setId(globalProtocols.getInt(globalProtocols.getColumnIndex("_id")));

                protocol.setType("1");
                globalProtocols.moveToNext();
            }
        }

        /**
         * Assuming request is synced, sends GET and inserts all new LOCAL protocols
         */
        private void getPrivateProtocols() {
            if (Options.userIsLoggedIn(context)) {

                // The local table is emptied before the download, so callers run this only after
                // uploads and deletions succeeded.
                db.clearLocalProtocols();

                String request = ProtocolsAPI.getInstance().getMBTSetProtocols(false, Options.userID(context), 0);
                Log.d("vendor", "String request  " + request);

                ProtocolsRequestPage firstPage = new Gson().fromJson(request, ProtocolsRequestPage.class);

                if (firstPage != null) {
                    // Opened right after the table is cleared, but first moved only after every
                    // page has been stored.
                    Cursor all = db.getLocalProtocol(-1);

                    // Collects the server id of every downloaded protocol across all pages, for
                    // the pass over the local table below.
                    HashSet<Integer> allIds = new HashSet<>();

                    for (int i = 0; i < Integer.valueOf(firstPage.getTotalProtocols()); i++) {
                        Protocol p = firstPage.getProtocols()[i];
                        p.setType("0");
                        if (p.getSteps() == null) p.setSteps(new ArrayList<>());

                        // Subtracts 28800 seconds, so "1000000" is stored as "971200".
                        p.setLast_mod(String.valueOf(Integer.valueOf(p.getLast_mod()) - (8 * 3600))); // shift back 8 hours before storing in DB
                        p.clear();

                        allIds.add(p.getId());
                        Log.d("vendor", "add in local table " + p.toJSON());

                        db.addLocalProtocol(p.getId(), p.toJSON(), Integer.valueOf(p.getVersion()), p.getLast_mod());
                    }

                    int pages = Integer.valueOf(firstPage.getTotalPages());
                    // Pages 1 to totalPages - 1 follow page 0, with the same per-protocol
                    // handling.
                    for (int i = 1; i < pages; i++) {
                        request = ProtocolsAPI.getInstance().getMBTSetProtocols(false, Options.userID(context), i);
                        ProtocolsRequestPage page = new Gson().fromJson(request, ProtocolsRequestPage.class);

                        for (int j = 0; j < Integer.valueOf(page.getTotalProtocols()); j++) {
                            Protocol p = page.getProtocols()[j];
                            p.setType("0");
                            if (p.getSteps() == null) p.setSteps(new ArrayList<>());

                            p.setLast_mod(String.valueOf(Integer.valueOf(p.getLast_mod()) - (8 * 3600)));
                            p.clear();
                            allIds.add(p.getId());
                            Log.d("vendor", "add in local table " + p.toJSON());

                            db.addLocalProtocol(p.getId(), p.toJSON(), Integer.valueOf(p.getVersion()), p.getLast_mod());
                        }
                    }

                    // For each local row whose _id matches a downloaded server id, the row's json,
                    // version and last_mod are passed to addLocalProtocol again with id -1.
                    all.moveToFirst();
                    while (!all.isAfterLast()) {
                        int id = all.getInt(all.getColumnIndex("_id"));
                        if (allIds.contains(id)) {
                            String json = all.getString(all.getColumnIndex("json"));
                            int version = all.getInt(all.getColumnIndex("version"));
                            String last_mod = all.getString(all.getColumnIndex("last_mod"));

                            db.addLocalProtocol(-1, json, version, last_mod);
                        }

                        all.moveToNext();
                    }
                }
            }

            Cursor localProtocols = db.getLocalProtocol(-1);

            while (!localProtocols.isAfterLast()) {
                String json = localProtocols.getString(localProtocols.getColumnIndex("json"));
                Protocol protocol = Protocol.getFromJSON(json);

                // getting the id from the database and setting it to the protocol json object
                protocol.setId(localProtocols.getInt(localProtocols.getColumnIndex("_id")));

                localProtocols.moveToNext();
            }
        }

    }

}
