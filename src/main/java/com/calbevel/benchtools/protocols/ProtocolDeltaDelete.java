/*
 * Gson payload for a protocol deletion, with each field mapped to a snake_case JSON key.
 * protocol_delete and should_archive carry field defaults, and the implicit no-argument
 * constructor lets Gson run those initializers, so keys absent from the JSON keep them.
 * getFromJSON and toJSON convert between this object and its JSON text.
 */
package com.calbevel.benchtools.protocols;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ProtocolDeltaDelete {

    @SerializedName("protocol_delete")
    String protocolDelete = ":-)";

    @SerializedName("should_archive")
    int should_archive = 1;

    @SerializedName("experiment_name")
    String experimentName;

    @SerializedName("project_name")
    String projectName;

    @SerializedName("timestamp")
    String timestamp;
    @SerializedName("sample_name")
    String sampleName;

    public String getSampleName() {
        return sampleName;
    }

    public void setSampleName(String sampleName) {
        this.sampleName = sampleName;
    }

    public int getShould_archive() {
        return should_archive;
    }


    public void setShould_archive(int should_archive) {
        this.should_archive = should_archive;
    }

    public String getExperimentName() {
        return experimentName;
    }

    public void setExperimentName(String experimentName) {
        this.experimentName = experimentName;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }


    public void setProtocolDelete(String protocolDelete) {
        this.protocolDelete = protocolDelete;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public static ProtocolDeltaDelete getFromJSON(String json)
    {
        ProtocolDeltaDelete protocol = new Gson().fromJson(json, ProtocolDeltaDelete.class);
        return protocol;
    }

    /**
     * Null fields such as an unset timestamp are left out, because a default Gson instance does
     * not serialize nulls.
     */
    public String toJSON() {
        Gson gson = new Gson();
        String protocol = gson.toJson(this);
        return protocol;
    }
}
