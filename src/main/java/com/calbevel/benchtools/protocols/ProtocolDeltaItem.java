/*
 * Gson-mapped protocol entry of a delta: protocol and version ids, public and finished flags kept
 * as strings, an is_child int and the protocol's steps as ProtocolReportStep objects. Getters and
 * setters expose each field, except is_child, which has a getter only.
 */
package com.calbevel.benchtools.protocols;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProtocolDeltaItem {
    public String getProtocolID() {
        return protocolID;
    }

    public void setProtocolID(String protocolID) {
        this.protocolID = protocolID;
    }

    public String getVersionID() {
        return versionID;
    }

    public void setVersionID(String versionID) {
        this.versionID = versionID;
    }

    public String getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    public String getFinished() {
        return finished;
    }

    public void setFinished(String finished) {
        this.finished = finished;
    }

    public List<ProtocolReportStep> getSteps() {
        return steps;
    }

    public void setSteps(List<ProtocolReportStep> steps) {
        this.steps = steps;
    }


    public String getProtocolName() {
        return protocolName;
    }

    public int getIs_child() {
        return is_child;
    }

    public void setProtocolName(String protocolName) {
        this.protocolName = protocolName;
    }

    @SerializedName("protocol_id")
    String protocolID;
    @SerializedName("version_id")
    String versionID;
    /**
     * "public" is a Java keyword, so the JSON key is mapped onto the field isPublic.
     */
    @SerializedName("public")
    String isPublic;
    @SerializedName("finished")
    String finished;
    @SerializedName("is_child")
    int is_child = 0;

    @SerializedName("steps")
    List<ProtocolReportStep> steps;

    @SerializedName("protocol_name")
    String protocolName;


}
