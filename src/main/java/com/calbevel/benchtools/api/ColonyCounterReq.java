/*
 * Builds the request form of a colony-count experiment. buildFromExperiment wraps the single
 * sample name in a one-element sample_names list and converts the modification date to a Unix
 * timestamp. It puts the notes in note and leaves the notes field null.
 */
package com.calbevel.benchtools.api;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.calbevel.benchtools.TimeUtils;
import com.calbevel.benchtools.colony.ColonyCounterExperiment;

import java.util.ArrayList;

public class ColonyCounterReq {
	public long timestamp;

	@SerializedName("project_name")
	public String project_name;
	@SerializedName("experiment_name")
	public String experiment_name;
	@SerializedName("sample_names")
	public ArrayList<String> sample_names;
	public int counter;

	public String notes;
	public String note;

	public static ColonyCounterReq buildFromExperiment(
			ColonyCounterExperiment experiment, Context context) {

		ColonyCounterReq delta = new ColonyCounterReq();


		delta.project_name = experiment.project.name;
		delta.experiment_name = experiment.name;


		delta.sample_names = new ArrayList<String>();
		delta.sample_names.add(experiment.samplename);
		delta.timestamp = TimeUtils.unixTimestampFromDate(experiment.modificationDate);

        delta.note = experiment.notes;
		delta.counter = experiment.count;




		return delta;
	}

}
