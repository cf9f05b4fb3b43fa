/*
 * Carries one colony-count record between an experiment and its serialized form.
 * buildFromExperimentDelete copies the project, experiment and sample names and the count,
 * stamping the current time in seconds. applyToExperiment writes a received record back into an
 * experiment.
 */
package com.calbevel.benchtools.api;

import com.google.gson.annotations.SerializedName;
import com.calbevel.benchtools.TimeUtils;
import com.calbevel.benchtools.colony.ColonyCounterExperiment;

import java.util.ArrayList;

public class ColonyCounterDelta {
    public long timestamp;

    @SerializedName("project_name")
    public String project_name;
    @SerializedName("experiment_name")
    public String experiment_name;
    /**
     * Always "cc" here; Gson still serializes package-private fields, so it travels with the
     * record.
     */
    String type = "cc";
    @SerializedName("sample_names")
    public ArrayList<String> sample_names;
    public int counter;

    public String notes;
    public String note;

    public String sample_name;

    public static ColonyCounterDelta buildFromExperimentDelete(
            ColonyCounterExperiment experiment) {

        ColonyCounterDelta delta = new ColonyCounterDelta();


        delta.project_name = experiment.project.name;
        delta.experiment_name = experiment.name;
        delta.sample_name = experiment.samplename;


        delta.counter = experiment.count;


        delta.timestamp = System.currentTimeMillis() / 1000;


        return delta;
    }

    /**
     * sample_names must be non-null and i a valid index into it. A null notes becomes an empty
     * string, and timestamp is read as Unix seconds.
     */
    public void applyToExperiment(ColonyCounterExperiment experiment, int i) {
        experiment.name = experiment_name;
        experiment.samplename = sample_names.get(i);
        if (notes == null) {
            experiment.notes = "";
        } else {
            experiment.notes = notes;
        }
        experiment.count = counter;


        experiment.modificationDate = TimeUtils
                .dateFromUnixTimestamp(timestamp);
    }
}
