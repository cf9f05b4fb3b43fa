/*
 * Holds, under Gson field names, one experiment's attached images: the project and experiment
 * names, one file id and file name pair per photo, and the build time in whole seconds since the
 * epoch.
 */
package com.calbevel.benchtools.journal.album;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ImageDelta {

    @SerializedName("timestamp") public long timestamp;
    @SerializedName("project_name") public String project_name;
    @SerializedName("experiment_name") public String experiment_name;
    public ArrayList<ImageValue> images;

    public static ImageDelta buildExperiment(ArrayList<PhotoDelta> photoDeltas) {
        ImageDelta delta = new ImageDelta();
        ArrayList<PhotoDelta> project = new ArrayList<>();
        project.addAll(photoDeltas);
        // The names come from the first delta only, so the list must be non-empty and is taken to
        // hold a single experiment.
        delta.experiment_name = project.get(0).experimentName;
        delta.project_name = project.get(0).projectName;
        ArrayList<ImageValue> values = new ArrayList<>();
        for (PhotoDelta photo : photoDeltas) {
            ImageValue imageDetail = new ImageValue();
            imageDetail.file_id = photo.fileID;
            imageDetail.file_name = photo.amazonUrl;
            values.add(imageDetail);
        }
        delta.images = values;
        delta.timestamp = System.currentTimeMillis() / 1000;
        return delta;
    }

    public static class ImageValue {
        @SerializedName("file_id") public int file_id;
        @SerializedName("file_name") public String file_name;
    }

}
