/*
 * Pushes local private-chemical changes to the server, applies the reply, and pulls private and
 * public chemical lists into the local database. callSync builds two JSON payloads with
 * generateChemicals and generateDeleteChemicals. Those two also fill the static chemicals and ids
 * lists, which the success callback later reads to store server-assigned ids and remove rows the
 * server has deleted. An OK reply stores the time the sync started, and generateChemicals compares
 * modification dates against it on the next run. Every network result arrives through an
 * asynchronous Retrofit callback.
 */
package com.calbevel.benchtools.molarity;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.lornetec.utility.Functions;
import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.TimeUtils;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.api.ClientV2;
import com.calbevel.benchtools.pubchase.Options;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MolaritySyncProcessor {

    /**
     * New rows (id 0) from the last upload, in iteration order; the success callback pairs them by
     * index with the ids in the reply.
     */
    private static ArrayList<PrivateChemical> chemicals = new ArrayList<>();
    /**
     * Local _id values of rows sent for server deletion; they are removed locally once the server
     * answers OK.
     */
    private static ArrayList<Integer> ids = new ArrayList<>();

    /**
     * With isSync false, the reply's ids are written to the uploaded rows; with isSync true, every
     * local private chemical is replaced by the server's list. Nothing is sent when offline or
     * logged out.
     */
    public static void callSync(final Context mContext, final boolean isSync) {
        if (Functions.isOnline(mContext) && Options.userIsLoggedIn(mContext)) {
                try {
                    // Captured before the request, so edits made while it is in flight carry a
                    // later date and are picked up by the next sync.
                    final Date syncStart = new Date();
                    ClientV2 client = ClientFactory.makeClientV2();
                    Callback<ChemicalResponse> cb = new Callback<ChemicalResponse>() {
                        @Override
                        public void success(final ChemicalResponse delta, Response response) {


                            // The timestamp only advances on an OK reply, so after any other reply
                            // the same modified rows are selected again next time.
                            if (delta.request.equals("OK")) {
                                ChemicalTimeUtils.setTimestamp(mContext, TimeUtils.unixTimestampFromDate(syncStart));
                                if (!isSync) {
                                    try {
                                        if (chemicals.size() > 0) {
                                            // Example: if two new rows were uploaded and the reply
                                            // ids are [41, 42], the first row gets 41 and the
                                            // second 42 before each is saved; one UpdateAdapter
                                            // event is posted per row.
                                            for (int i = 0; i < chemicals.size(); i++) {
                                                chemicals.get(i).id = delta.ids.get(i);
                                                ChemicalHelper.updateChemical(chemicals.get(i), mContext);
                                                MainBus.bus.post(new UpdateAdapter());
                                            }
                                        }

                                        if (ids.size() > 0) {
                                            for (Integer id : ids) {
                                                ChemicalHelper.deleteChemicalsById(id, mContext);
                                            }
                                        }
                                    } catch (NullPointerException e) {
                                        // A null, such as a reply without an ids list, ends the
                                        // update here; rows handled before it keep their changes.
                                        e.printStackTrace();
                                    }
                                } else {
                                    //delete all local Molarity chemicals and create the synced ones
                                    ChemicalHelper.deleteAllPrivateChemicals(mContext);
                                    // The fetch is asynchronous, so the table stays empty until
                                    // its callback creates the downloaded rows.
                                    MolaritySyncProcessor.getChemicalPrivate(mContext);
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {

                        }
                    };
                    // Java evaluates arguments left to right, so generateChemicals runs before
                    // generateDeleteChemicals removes never-synced deleted rows; generateChemicals
                    // already skips those rows, so neither payload carries them.
                    client.createchemical(Options.userID(mContext), generateChemicals(mContext), generateDeleteChemicals(mContext), cb);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
        }
    }


    /**
     * Serializes every private chemical modified at or after the last sync timestamp, except a
     * never-synced one flagged for deletion. Because the test is >=, a row modified in the same
     * second as the last sync is sent again.
     */
    protected static String generateChemicals(Context mContext) throws SQLException {
        chemicals.clear();
        Dao<PrivateChemical, Integer> dao = DBHelper.instance(mContext).getDao(PrivateChemical.class);
        ArrayList<ChemicalDelta> chemicalsDelta = new ArrayList<>();
        CloseableIterator<PrivateChemical> iterator = dao.iterator();
        while (iterator.hasNext()) {
            iterator.moveToNext();
            PrivateChemical p = iterator.current();
            // A row with id 0 and isDelete set is excluded here because generateDeleteChemicals
            // removes it locally without telling the server.
            if (TimeUtils.unixTimestampFromDate(p.modificationDate) >= ChemicalTimeUtils.getTimestamp(mContext) && !(p.id == 0 && p.isDelete)) {
                chemicalsDelta.add(ChemicalDelta.buildChemicalDelta(p));
                // id 0 marks a row that has no server id yet; only these go into chemicals,
                // keeping their order so the callback can match them to the returned ids.
                if (p.id == 0) {
                    chemicals.add(p);
                }
            }
        }
        Gson gson = new Gson();
        return gson.toJson(chemicalsDelta);
    }


    /**
     * Rows with a server id and isDelete set become delete entries and have their local _id queued
     * in ids; deleted rows that never reached the server are removed locally at once. Example:
     * rows (id 7, deleted) and (id 0, deleted) give one delete entry for the first and an
     * immediate local delete of the second.
     */
    protected static String generateDeleteChemicals(Context mContext) throws SQLException {
        // Cleared so the callback applies only this run's deletions.
        ids.clear();
        Dao<PrivateChemical, Integer> dao = DBHelper.instance(mContext).getDao(PrivateChemical.class);
        ArrayList<ChemicalDelta> chemicalsDelta = new ArrayList<>();
        CloseableIterator<PrivateChemical> iterator = dao.iterator();
        while (iterator.hasNext()) {
            iterator.moveToNext();
            PrivateChemical p = iterator.current();
            if (p.id > 0 && p.isDelete) {
                ids.add(p._id);
                chemicalsDelta.add(ChemicalDelta.buildDeleteChemicalDelta(p));
            } else if (p.id == 0 && p.isDelete) {
                ChemicalHelper.deleteChemicalsById(p._id, mContext);
            }
        }
        Gson gson = new Gson();
        return gson.toJson(chemicalsDelta);
    }


    /**
     * Inserts one local row per downloaded entry, copying server id, name, linear formula and
     * molar weight, and stamps the current time as modificationDate. A non-OK reply or an empty
     * list leaves the table as it is.
     */
    public static void getChemicalPrivate(final Context mContext) {
        Client client = ClientFactory.makeClient();
        Callback<MolarityResponse> cb = new Callback<MolarityResponse>() {
            @Override
            public void success(final MolarityResponse delta, Response response) {
                if (delta.request.equals("OK") && delta.chemicals.size() > 0) {
                    for(MolarityResponse.Chemicals chemicalDelta : delta.chemicals) {
                        PrivateChemical chemical = new PrivateChemical();
                        chemical.weight = chemicalDelta.molWeight;
                        chemical.chemicalName = chemicalDelta.chemicalName;
                        chemical.linearFormula = chemicalDelta.linearFormula;
                        chemical.modificationDate = new Date();
                        chemical.id = chemicalDelta.id;
                        ChemicalHelper.createPrivateChemical(chemical, mContext);
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        };
        client.getchemical(Options.userID(mContext), 0, 0, cb);
    }


    /**
     * Asks for public chemicals added since the time of the data in the assets.
     */
    public static void getChemicalPublic(final Context mContext) {
        Client client = ClientFactory.makeClient();
        Callback<MolarityResponse> cb = new Callback<MolarityResponse>() {
            @Override
            public void success(final MolarityResponse delta, Response response) {
                // A null chemicals list is caught below instead of stopping the callback.
                if (delta.request.equals("OK")) {
                    try {
                        if (delta.chemicals.size() > 0) {
                            ChemicalHelper.checkAndCreateChemicals(mContext, delta);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }


                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        };
        // The last argument is the stored public-chemical time from the default shared
        // preferences, or 0 when it was never set.
        client.getchemicalpublic(Options.userID(mContext), 0, 1, PreferenceManager.getDefaultSharedPreferences(mContext).getInt(Config.TIME_PUBLIC_CHEMICAL, 0), cb);
    }




}
