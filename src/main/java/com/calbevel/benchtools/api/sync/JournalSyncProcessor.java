/*
 * Builds one JSON text from every stored DeletionRecord, sorting each record's recordID string
 * into one of four arrays by substring tests. deleteJSON reads the records through the DBHelper
 * DAO in a single query. Protocol deletions are re-serialised through ProtocolDeltaDelete. All
 * other records are copied into the output as they are.
 */
package com.calbevel.benchtools.api.sync;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.api.DeletionRecord;
import com.calbevel.benchtools.protocols.ProtocolDeltaDelete;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JournalSyncProcessor {
    private Context mContext = null;
    ArrayList<String> lc;
    ArrayList<String> gc;

    public void setLC(ArrayList<String> Experiments) {
        lc = Experiments;
    }

    public void setGC(ArrayList<String> mExperiments) {
        gc = mExperiments;
    }

    public JournalSyncProcessor(Context context) {

        this.mContext = context;


    }

    /**
     * Each record goes to the first bucket it matches: "protocol_delete" to pr, a "type":"cc" pair
     * to cc, "sample_name" to lc, and anything else to gc. A record holding both "protocol_delete"
     * and "sample_name" therefore lands only in pr.
     */
    public String deleteJSON(){

        String json = "";

        ArrayList<String> Experiment = new ArrayList<String>();
        ArrayList<String> mExperiment = new ArrayList<String>();
        ArrayList<String> cExperiment = new ArrayList<String>();
        ArrayList<String> protocols = new ArrayList<String>();

        try {
            Dao<DeletionRecord, Integer> daoExp = DBHelper.instance(mContext).getDao(DeletionRecord.class);

            List<DeletionRecord> experiments = daoExp.queryForAll();

            for (DeletionRecord exp : experiments) {

                if (exp.recordID.contains("protocol_delete")) {
                    ProtocolDeltaDelete delta = ProtocolDeltaDelete.getFromJSON(exp.recordID);
                    // The protocol delete payload is cleared before re-serialising, so pr carries
                    // the delta without it.
                    delta.setProtocolDelete(null);
                    protocols.add(delta.toJSON());
                } else if (exp.recordID.contains("\"type\":\"cc\"")) {
                    cExperiment.add(exp.recordID);
                } else if (exp.recordID.contains("sample_name")) {
                    Experiment.add(exp.recordID);
                } else {
                    mExperiment.add(exp.recordID);
                }
            }
            // ArrayList.toString joins items as [a, b], so each recordID is embedded raw. Two lc
            // records {x} and {y} give "lc":[{x}, {y}], and an empty bucket gives [].
            json = "{\"lc\":" + Experiment + ",\"cc\":" + cExperiment + ",\"gc\":" + mExperiment+ ",\"pr\":"+ protocols + "}";
            Log.d("json", json);

        } catch (SQLException e) {
            // json is assigned only after the loop, so a SQLException returns the empty string
            // rather than partial output.
            e.printStackTrace();
        }

        return json;
    }

}
