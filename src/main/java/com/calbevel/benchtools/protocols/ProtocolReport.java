/*
 * Gson model of the report for one protocol run, with names, ids and flags kept as strings, plus
 * steps and images. getProtocolReport builds one from a stored running-protocol row: it parses the
 * row's protocol JSON and its saved report JSON, then overwrites the header fields from the row
 * and the protocol. getFromDelta builds one from a single protocol entry of a ProtocolDelta
 * archive. toJSON and getFromJSON convert with a default Gson.
 */
package com.calbevel.benchtools.protocols;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Report object of a protocol run, serialized with Gson
 */
public class ProtocolReport {

    /**
     * The SerializedName keys are the JSON field names, so renaming a Java field leaves the JSON
     * unchanged.
     */
    @SerializedName("sample_names") String[] sampleNames;
    @SerializedName("experiment_name") String experimentName;
    @SerializedName("project_name") String projectName;
    @SerializedName("protocol_name") String protocol_name;
    @SerializedName("protocol_id") String protocolID;
    @SerializedName("version_id") String versionID;
    @SerializedName("public") String isPublic;
    @SerializedName("timestamp") String timestamp;
    @SerializedName("finished") String finished;
    @SerializedName("steps") List<ProtocolReportStep> steps;
    @SerializedName("images") ArrayList<Images> images;
    /**
     * Gson builds this class through its no-arg constructor, so these defaults stay when the JSON
     * lacks the key.
     */
    @SerializedName("is_child") int is_child = 0;
    @SerializedName("should_archive") int should_archive = 1;

    public int getShould_archive() {
        return should_archive;
    }

    public void setShould_archive(int should_archive) {
        this.should_archive = should_archive;
    }

    public String[] getSampleNames() {
        return sampleNames;
    }

    public void setSampleNames(String[] sampleNames) {
        this.sampleNames = sampleNames;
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

    public String getProtocolID() {
        return protocolID;
    }

    public String getProtocolName(){return protocol_name;};

    public void setProtocolName(String protocol_name){this.protocol_name = protocol_name;};

    public void setProtocolID(String protocolID) {
        this.protocolID = protocolID;
    }

    public String getVersionID() {
        return versionID;
    }

    public int getIs_child() {
        return is_child;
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

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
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

    public void setIs_child(int is_child) {
        this.is_child = is_child;
    }

    public String toJSON()
    {
        Gson gson = new Gson();
        String protocol = gson.toJson(this);
        return protocol;
    }

    /**
     * Gson returns null for null or empty input.
     */
    public static ProtocolReport getFromJSON(String json)
    {
        Gson gson = new Gson();
        ProtocolReport protocol = gson.fromJson(json,ProtocolReport.class);
        return protocol;
    }

    public static ProtocolReport getProtocolReport(long process_id,Context context)
    {
        ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);
        // The loop finds the cursor position whose _id equals process_id; e.g. rows with _id 3 and
        // 7 and process_id 7 give targetPos 1. With several matches the last wins, and with none
        // targetPos stays 0, the first row.
        Cursor cursor =  db.getRunningProtocol(process_id);
        int i = 0;
        int targetPos = 0;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            int idn = cursor.getInt(cursor.getColumnIndex("_id"));

            if (idn == process_id) {targetPos = i;}
            i++;
            cursor.moveToNext();
        }

        cursor.moveToPosition(targetPos);
        String protocol_json = cursor.getString(cursor.getColumnIndex("json"));
        String projectName = cursor.getString(cursor.getColumnIndex("project"));
        String experiment = cursor.getString(cursor.getColumnIndex("experiment"));
        cursor.getInt(cursor.getColumnIndex("version"));
        // A type value of 1 becomes "1"; any other value becomes "0".
        int isPublic = cursor.getInt(cursor.getColumnIndex("type"));
        int stepID = cursor.getInt(cursor.getColumnIndex("step"));
        String reportJSON = cursor.getString(cursor.getColumnIndex("report"));
        cursor.close();
        Protocol runningProtocol = Protocol.getFromJSON(protocol_json);
        int stepsCount = runningProtocol.getSteps().size();

        // The report already saved in the row supplies the steps and images; the fields set below
        // replace its header values.
        ProtocolReport protocolReport = ProtocolReport.getFromJSON(reportJSON);


        // The only sample name is the process id as text, e.g. 42 gives {"42"}.
        String[] samples = new String[]{String.valueOf(process_id)};
        protocolReport.setSampleNames(samples);
        protocolReport.setExperimentName(experiment);
        protocolReport.setProjectName(projectName);

        protocolReport.setProtocolName(runningProtocol.getName());
        protocolReport.setProtocolID(String.valueOf(runningProtocol.getId()));
        protocolReport.setVersionID(runningProtocol.getVersion());
        protocolReport.setIsPublic(isPublic == 1 ? "1" : "0");
        protocolReport.setTimestamp(String.valueOf(Protocol.getLondonTime()));
        // finished is "1" only when step + 1 equals the step count; e.g. with 5 steps only step 4
        // gives "1".
        protocolReport.setFinished(stepID + 1 == stepsCount ? "1" : "0");
        // A saved report without steps gets an empty list, so getSteps does not return null.
        if (protocolReport.getSteps() == null)
        {
            List<ProtocolReportStep> steps = new LinkedList<ProtocolReportStep>();
            protocolReport.setSteps(steps);
        }
        return protocolReport;
    }

    /**
     * Copies the archive-wide fields and those of the protocol at position; is_child and
     * should_archive keep their defaults of 0 and 1, and images stays null.
     */
    public static ProtocolReport getFromDelta(ProtocolDelta deltaArchive,int position)
    {
        ProtocolReport report = new ProtocolReport();
        report.sampleNames = deltaArchive.getSampleNames();
        report.experimentName = deltaArchive.getExperimentName();
        report.projectName = deltaArchive.getProjectName();
        report.timestamp = deltaArchive.getTimestamp();
        ProtocolDeltaItem protocol = deltaArchive.getProtocols().get(position);
        report.protocolID = protocol.getProtocolID();
        report.protocol_name = protocol.getProtocolName();
        report.versionID = protocol.getVersionID();
        report.isPublic = protocol.getIsPublic();
        report.finished = protocol.getFinished();
        report.steps = protocol.getSteps();
        return report;
    }

    /**
     * One image entry in the report, with its file name and numeric file id.
     */
    static public class Images{

        @SerializedName("file_name")
        public String file_name;

        @SerializedName("file_id")
        public int file_id;
    }



}
