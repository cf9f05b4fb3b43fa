/*
 * Converts a growth-curve experiment to and from its serialized form. buildFromExperiment sends
 * only the filled grid: values, dates and doubling times become strings, and dates become Unix
 * seconds. buildFromExperimentDelete carries just the names and the current time.
 * applyToExperiment parses a received record back and pads the sample lists to 24 entries.
 */
package com.calbevel.benchtools.api;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.calbevel.benchtools.TimeUtils;
import com.calbevel.benchtools.growthcurves.GrowthCurvesExperiment;

import java.util.ArrayList;
import java.util.Arrays;

public final class GrowthCurvesDelta {
    public long timestamp;

    @SerializedName("project_name")
    public String project_name;
    @SerializedName("experiment_name")
    public String experiment_name;
    public String notes;

    public String[] doubling_times;
    @SerializedName("sample_names")
    public ArrayList<String> sample_names;

    @SerializedName("sample_dates")
    public ArrayList<String> sample_dates;
    public String[][] data;

    public static GrowthCurvesDelta buildFromExperiment(
            GrowthCurvesExperiment experiment, Context context) {

        GrowthCurvesDelta delta = new GrowthCurvesDelta();


        delta.project_name = experiment.project.name;
        delta.experiment_name = experiment.name;


        delta.notes = experiment.notes;
        delta.timestamp = TimeUtils
                .unixTimestampFromDate(experiment.modificationDate);

        // Only the filled part of the grid is sent
        GrowthCurvesExperiment tempExperiment = new GrowthCurvesExperiment();
        // gridSize.rows bounds the sample names and data rows. gridSize.columns bounds the dates,
        // doubling times and data columns. experiment.sampleNames, sampleDates and doublingTimes
        // must hold at least that many entries.
        GrowthCurvesExperiment.GridSize gridSize = tempExperiment.nonzeroSampleRange(experiment
                .getData());

        String[] sampleNames = new String[gridSize.rows];
        for (int row = 0; row < gridSize.rows; row++) {
            sampleNames[row] = experiment.sampleNames.get(row);
        }
        delta.sample_names = new ArrayList<String>(
                Arrays.asList(sampleNames));

        String[] sampleDates = new String[gridSize.columns];
        delta.doubling_times = new String[gridSize.columns];

        for (int col = 0; col < gridSize.columns; col++) {
            // Dates go out as decimal Unix seconds, which applyToExperiment reads back with
            // Long.parseLong.
            sampleDates[col] = String.valueOf(TimeUtils
                    .unixTimestampFromDate(experiment.sampleDates.get(col)));
            delta.doubling_times[col] = String
                    .valueOf(experiment.doublingTimes[col]);

        }
        delta.sample_dates = new ArrayList<String>(
                Arrays.asList(sampleDates));

        delta.data = new String[gridSize.rows][gridSize.columns];
        for (int row = 0; row < gridSize.rows; row++) {
            for (int col = 0; col < gridSize.columns; col++) {

                float value = experiment.getValue(row, col);
                // Negative cells are sent as empty strings, so 0.35 becomes "0.35" and -1.0
                // becomes "".
                if (value >= 0) {
                    delta.data[row][col] = String.valueOf(value);
                } else {
                    delta.data[row][col] = "";
                }
            }
        }
        return delta;
    }

    public static GrowthCurvesDelta buildFromExperimentDelete(
            GrowthCurvesExperiment experiment) {

        GrowthCurvesDelta delta = new GrowthCurvesDelta();


        delta.project_name = experiment.project.name;
        delta.experiment_name = experiment.name;


        delta.timestamp = System.currentTimeMillis() / 1000;


        return delta;
    }

    /**
     * sample_dates and sample_names must be non-null, and every date string must parse as a long.
     */
    public void applyToExperiment(GrowthCurvesExperiment experiment) {
        experiment.setData(data);
        experiment.sampleDates = new ArrayList<>();
        for (String sampleDate : sample_dates) {
            experiment.sampleDates.add(TimeUtils
                    .dateFromUnixTimestamp(Long.parseLong(sampleDate)));
        }
        // Pad the sample lists up to 24 entries
        for (int i = sample_dates.size(); i < 24; i++) {
            experiment.sampleDates.add(null);
        }
        // sampleNames becomes this same list object, so the padding below also adds "" entries to
        // sample_names.
        experiment.sampleNames = sample_names;
        experiment.samplename = experiment.getNumberSamples();
        for (int i = sample_names.size(); i < 24; i++) {
            experiment.sampleNames.add("");
        }
        if (notes == null) {
            experiment.notes = "";
        } else {
            experiment.notes = notes;
        }
        experiment.name = experiment_name;


        experiment.modificationDate = TimeUtils
                .dateFromUnixTimestamp(timestamp);
    }
}
