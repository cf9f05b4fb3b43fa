/*
 * Adds step-level fields to ProtocolRecord, each mapped by Gson to a JSON key. Most getters
 * normalize missing values: null or empty text reads as "", and amount, units and duration read as
 * "0". The literal "undefined" counts as missing for units and warning. stepPrefix and
 * step_protocol_id have no @SerializedName, so Gson uses their Java field names as keys.
 */
package com.calbevel.benchtools.protocols;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ProtocolExtendedRecord extends ProtocolRecord {

    public long getProcessId() {
        return processId;
    }

    public void setProcessId(long processId) {
        this.processId = processId;
    }

    @SerializedName("process")
    private long processId  =0;


    public String getReagentName() {
        // Null or empty gives "", so callers never receive null.
        if(reagentName!=null&& !reagentName.equals(""))return reagentName;
        else return "";
    }

    public void setReagentName(String name) {
        this.reagentName = name;
    }

    public int getStep_protocol_id() {
        return step_protocol_id;
    }

    public void setStep_protocol_id(int step_protocol_id) {
        this.step_protocol_id = step_protocol_id;
    }

    @SerializedName("reagent_name")
    private String reagentName;

    @SerializedName("step_id")
    private String id;

    public String getId() {
        // The step id may be absent from the JSON; null or empty gives "".
        if(id!=null&& !id.equals(""))return id;
        else return "";
    }

    @SerializedName("version_id")
    private String versionID;

    @SerializedName("mixture_run_id")
    private String mixture_run_id;

    public String getMixture_run_id() {
        return mixture_run_id;
    }

    public int getProduct_type_id() {
        return product_type_id;
    }

    public void setProduct_type_id(int product_type_id) {
        this.product_type_id = product_type_id;
    }

    public String getMixture_id() {
        return mixture_id;
    }

    public String getStepPrefix() {
        return stepPrefix;
    }

    private String stepPrefix = "";

    public void setId(String id) {
        this.id = id;
    }

    @SerializedName("product_type_id")
    private int product_type_id;

    public void setMixture_id(String mixture_id) {
        this.mixture_id = mixture_id;
    }

    @SerializedName("mixture_id")
    private String mixture_id;

    public void setMixture_run_id(String mixture_run_id) {
        this.mixture_run_id = mixture_run_id;
    }

    public void setStepPrefix(String stepPrefix) {
        this.stepPrefix = stepPrefix;
    }


    public String getReagentUnits() {
        // Null, empty or "undefined" gives "0"; for example "undefined" returns "0" and "5"
        // returns "5".
        if(reagentUnits!=null&& !reagentUnits.equals("")&&!reagentUnits.equals("undefined"))return reagentUnits;
        else return "0";
    }

    public void setReagentUnits(String units) {
        this.reagentUnits = units;
    }

    @SerializedName("unit_id")
    private String reagentUnits;
    @SerializedName("warning")
    private String warning;

    public String getWarning() {
        // Null, empty or "undefined" gives "", so a missing warning reads as no warning.
        if(warning!=null&& !warning.equals("")&&!warning.equals("undefined"))return warning;
        else return "";
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }


    public String getDuration() {
        // A stored "0" is treated like a missing value, and either way the result is "0"; for
        // example "" gives "0" and "30" gives "30".
        if(duration!=null&& !duration.equals("")&&!duration.equals("0"))return duration;
        else return "0";

    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    @SerializedName("duration")
    private String duration;


    @SerializedName("amount")
    private String reagentAmount;

    public String getReagentAmount() {
        // Null or empty gives "0"; any other text, including non-numeric text, is returned
        // unchanged.
        if(reagentAmount!=null&& !reagentAmount.equals(""))return reagentAmount;
        else return "0";
    }

    public void setReagentAmount(String amount) {
        this.reagentAmount = amount;
    }

    @SerializedName("reagent_linfor")
    private String reagentLinFor;

    public String getReagentLinFor() {
        // Unlike the other getters, this one returns null rather than "" for a missing value, so
        // callers must check for null.
        if(reagentLinFor!=null && !reagentLinFor.equals(""))return reagentLinFor;
        else return null;
    }

    public void setReagentLinFor(String reagent) {
        this.reagentLinFor = reagent;
    }


    public String getDescription() {
        if(description!=null&& !description.equals(""))return description;
        else return "";
    }

    @SerializedName("description")
    private String description;

    public void setDescription(String description) {
        this.description = description;
    }

    private int step_protocol_id = 0;


    public static ProtocolExtendedRecord getFromOriginal(ProtocolReportStep.Original record){
            return null;

    }
    @Override
    public boolean getFromJSON(String record) {
        return false;

    }

    /**
     * Static, and separate from the overridden instance getFromJSON. The class declares no
     * no-argument constructor, so Gson builds the object without running constructors or field
     * initializers, and stepPrefix stays null unless the JSON has a stepPrefix key.
     */
    public static ProtocolExtendedRecord getFromJson(String json)
    {
        ProtocolExtendedRecord protocol = new Gson().fromJson(json, ProtocolExtendedRecord.class);
        return protocol;
    }


    public ProtocolExtendedRecord(String name) {
        super(name);
    }
    @SerializedName("note")
    private String note;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
