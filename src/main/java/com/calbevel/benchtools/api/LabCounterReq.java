/*
 * Request form of one lab counter experiment for the journal upload, built by buildFromExperiment
 * and serialised by Gson as one entry of the lc list.
 */
package com.calbevel.benchtools.api;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.calbevel.benchtools.TimeUtils;
import com.calbevel.benchtools.labcounter.LabCounter;
import com.calbevel.benchtools.labcounter.LabCounterExperiment;

import java.util.ArrayList;

public class LabCounterReq {
    @SerializedName("project_name")
    public String project_name;

    @SerializedName("experiment_name")
    public String experiment_name;

    @SerializedName("sample_names")
    public ArrayList<String> sample_names;

    public String notes;
    public String note;
    public ArrayList<LabCounterValue> counters;
    public long timestamp;

    public static class LabCounterValue {
        @SerializedName("name")
        public String name;
        @SerializedName("value")
        public int value;
    }


    /**
     * Wraps the single samplename in a one-element sample_names list, writes notes to the note
     * field, and copies each LabCounter name and count into a LabCounterValue in the same order.
     */
    public static LabCounterReq buildFromExperiment(LabCounterExperiment experiment, Context appContext) {
        LabCounterReq delta = new LabCounterReq();

        delta.project_name = experiment.project.name;
        delta.experiment_name = experiment.name;
        delta.sample_names = new ArrayList<String>();
        delta.sample_names.add(experiment.samplename);
        // This is the modification date in Unix seconds, the same value the generators compare
        // with the stored sync mark.
        delta.timestamp = TimeUtils.unixTimestampFromDate(experiment.modificationDate);
        delta.note = experiment.notes;
        ArrayList<LabCounterValue> counters = new ArrayList<LabCounterValue>();
        for (LabCounter counter : experiment.counters) {
            LabCounterValue labCounterDetail = new LabCounterValue();
            labCounterDetail.name = counter.name;
            labCounterDetail.value = counter.count;
            counters.add(labCounterDetail);
        }
        delta.counters = counters;
        return delta;
       }

}
