/*
 * Carries lab counter data for one experiment in delta form, with per-sample lists of names and
 * counters. applyToExperiment copies one sample's slot into a LabCounterExperiment, choosing the
 * sample name and the counter list by the same index. buildFromExperimentDelete fills in only the
 * names and the current time needed to describe a removed experiment.
 */
package com.calbevel.benchtools.api;

import com.google.gson.annotations.SerializedName;
import com.calbevel.benchtools.TimeUtils;
import com.calbevel.benchtools.labcounter.LabCounter;
import com.calbevel.benchtools.labcounter.LabCounterExperiment;

import java.util.ArrayList;

public final class LabCounterDelta {
    @SerializedName("project_name")
    public String project_name;

    @SerializedName("experiment_name")
    public String experiment_name;

    @SerializedName("sample_names")
    public ArrayList<String> sample_names;

    public String notes;
    public String note;

    //массив names count attribute and count
    public ArrayList<ArrayList<LabCounterValue>> counters;

    //эпоха в секундах
    public long timestamp;
    public String sample_name;

    public static class LabCounterValue {
        @SerializedName("name")
        public String name;
        @SerializedName("value")
        public int value;
    }

    /**
     * chamberAssignment must be a valid index into both sample_names and counters; for example, 1
     * takes the second sample name and the second counter list. The experiment's counters are
     * cleared first, so a null slot leaves it with none.
     */
    public void applyToExperiment(LabCounterExperiment experiment, int chamberAssignment){
        experiment.name = experiment_name;
        experiment.samplename = sample_names.get(chamberAssignment);
        if(notes==null)
        {
            experiment.notes="";
        }
        else {
            experiment.notes = notes;
        }

        experiment.counters.clear();

        //counters это все счетчики
        if(counters.get(chamberAssignment)!=null) {
            for (LabCounterValue counter2 : counters.get(chamberAssignment)) {
                LabCounter counter = new LabCounter();
                counter.name = counter2.name;
                counter.count = counter2.value;
                experiment.counters.add(counter);
            }
        }

        // timestamp is in Unix seconds and becomes the experiment's modification date.
        experiment.modificationDate = TimeUtils.dateFromUnixTimestamp(timestamp);
    }


    public static LabCounterDelta buildFromExperimentDelete(LabCounterExperiment experiment) {
        LabCounterDelta delta = new LabCounterDelta();

        delta.project_name = experiment.project.name;
        delta.experiment_name = experiment.name;
        delta.sample_name = experiment.samplename;
        long seconds = System.currentTimeMillis() / 1000L;
        delta.timestamp = seconds;
        return delta;
    }


}
