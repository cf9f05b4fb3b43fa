/*
 * Holds the journal upload that Gson turns into JSON. createJson fills the package-private lc, cc,
 * gc, pr and images lists through setArray and the cc field, and Gson writes them under those
 * field names. status goes out as request, and modifications and deletions go out as mod and del,
 * which Gson skips when null. ModList, DeleteOp and DelList are the nested shapes for that
 * modification and deletion data.
 */
package com.calbevel.benchtools.api;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.calbevel.benchtools.journal.album.ImageDelta;
import com.calbevel.benchtools.protocols.ProtocolDelta;
import com.calbevel.benchtools.protocols.ProtocolReport;

import java.util.ArrayList;

/**
 * Класс, который собирает из принятых обьектов json строку, которую в дальнейшем используем при запросе.
 */
public class JournalDeltaResponse {
    @SerializedName("request")
    public String status;

    public static class ModList {
        public LabCounterDelta[] lc;
        public ColonyCounterDelta[] cc;
        public GrowthCurvesDelta[] gc;
        public ProtocolDelta[] pr;
        public ImageDelta[] images;

        public String toJSON() {
            Gson gson = new Gson();
            String JSON = gson.toJson(this);
            return JSON;
        }
    }

    public static class DeleteOp {
        @SerializedName("experiment_name")
        public String experimentName;

        @SerializedName("project_name")
        public String projectName;

        public long timestamp;
    }

    public static class DelList {
        public DeleteOp lc[];
        public DeleteOp gc[];
        public DeleteOp pr[];
    }


    ArrayList<LabCounterReq> lc;
    ArrayList<ColonyCounterReq> cc;
    ArrayList<GrowthCurvesDelta> gc;
    ArrayList<ProtocolReport> pr;
    ArrayList<ImageDelta> images;


    @SerializedName("mod")
    public ModList modifications;

    @SerializedName("del")
    public DelList deletions;

    public ModList getMod() {
        return modifications;
    }
    /**
     * Assigns the lists by argument position: lab counters, growth curves, protocol reports, then
     * images; cc is not set here.
     */
    public void setArray(ArrayList<LabCounterReq> result1, ArrayList<GrowthCurvesDelta> result2,
                         ArrayList<ProtocolReport> result3,
                         ArrayList<ImageDelta> result4) {
        gc=result2;
        lc=result1;
        pr = result3;
        images=result4;
    }

    public String toJSON() {
        Gson gson = new Gson();
        String JSON = gson.toJson(this);
        return JSON;
    }
}
