package com.calbevel.benchtools.protocols;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One protocol entry of a journal delta, mapped by Gson. Sample name i pairs with protocol i.
 * The deletion form (buildFromExperimentDelete) carries "protocol_delete" and "sample_name" and is
 * read back as a ProtocolDeltaDelete; Gson leaves out the null fields of either form.
 */
public class ProtocolDelta {

    @SerializedName("sample_names")
    String[] sampleNames;

    @SerializedName("experiment_name")
    String experimentName;

    @SerializedName("project_name")
    String projectName;

    /**
     * Epoch seconds as text.
     */
    @SerializedName("timestamp")
    String timestamp;

    @SerializedName("protocols")
    List<ProtocolDeltaItem> protocols;

    /**
     * Marks a deletion record; only the key matters. Null in received deltas.
     */
    @SerializedName("protocol_delete")
    String protocolDelete;

    @SerializedName("sample_name")
    String sampleName;

    public String[] getSampleNames() {
        return sampleNames;
    }

    public String getExperimentName() {
        return experimentName;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public List<ProtocolDeltaItem> getProtocols() {
        return protocols;
    }

    /**
     * Names the run by project, experiment and sample (the process id), stamped with the current
     * time.
     */
    public static ProtocolDelta buildFromExperimentDelete(ProtocolsExperiments experiment) {
        ProtocolDelta delta = new ProtocolDelta();
        delta.protocolDelete = "1";
        delta.projectName = experiment.project.name;
        delta.experimentName = experiment.name;
        delta.sampleName = experiment.samplename;
        delta.timestamp = String.valueOf(Protocol.getLondonTime());
        return delta;
    }

    public String toJSON() {
        return new Gson().toJson(this);
    }
}
