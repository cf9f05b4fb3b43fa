/*
 * Gson model of one step in a protocol report: its name, id, completion time and mixture run id,
 * plus the step's Original values and the ReportChanges made to them. An Original can be built
 * from a ProtocolExtendedRecord, and the getters of both nested classes replace a null field with
 * a default and store it, so reading a field can change the object. ReportChanges.equals(Original)
 * compares the two field by field. Reagent holds an id and a name.
 */
package com.calbevel.benchtools.protocols;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Step object of a protocol report
 */
public class ProtocolReportStep {

    /**
     * Returns this so the call can be chained.
     */
    public ProtocolReportStep setChanges(ReportChanges changes) {
        this.changes = changes;

        return this;
    }

    @SerializedName("step_name")    String stepName;
    /**
     * An int, so a report whose JSON lacks step_id reads as 0.
     */
    @SerializedName("step_id")      private int step_id;
    @SerializedName("completion_time")  String completionTime;
    @SerializedName("mixture_run_id")  String mixture_run_id;
    @SerializedName("changes")
    ReportChanges changes;
    @SerializedName("original") Original original;

    public String getMixture_run_id() {
        return mixture_run_id;
    }

    public void setMixture_run_id(String mixture_run_id) {
        this.mixture_run_id = mixture_run_id;
    }

    public ReportChanges getChanges() {
        return changes;
    }

    public String toJson()
    {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }


    public ProtocolReportStep(String completionTime,String stepName,int stepId)
    {
        this.completionTime = completionTime;
        this.stepName = stepName;
        this.step_id = stepId;
    }


    public ProtocolReportStep(String completionTime,String stepName,int step_id,Original original,ReportChanges changes)
    {
        this.completionTime = completionTime;
        this.stepName = stepName;
        this.step_id = step_id;
        this.original = original;
        this.changes = changes;
    }

    /**
     * Gson uses this constructor when it parses, so keys absent from the JSON leave the fields
     * null and step_id 0.
     */
    public ProtocolReportStep() {
        completionTime = null;
        stepName = null;
    }

    public void setOriginal(ProtocolReportStep.Original original) {
        this.original = original;
    }

    public ProtocolReportStep.Original getOriginal() {
        return original;
    }

    public String getCompletionTime() {
        return completionTime;
    }

    public void setCompletionTime(String completionTime) {
        this.completionTime = completionTime;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    /**
     * Maps unit codes "0" to "6" to unit names, e.g. "4" gives "mg"; any other code gives the text
     * "null", not a null reference, and a null argument throws NullPointerException.
     */
    private static String unitToString(String unitValue)
    {
        String result;

        result = unitValue.equals("0") ? "μl" : unitValue.equals("1") ? "ml" : unitValue.equals("2") ? "L" :
                        unitValue.equals("3") ? "μg" : unitValue.equals("4") ? "mg" : unitValue.equals("5") ? "g" :
                                unitValue.equals("6") ? "kg" : "null";

        return result;
    }

    public int getStep_id() {
        return step_id;
    }

    public void setStep_id(int step_id) {
        this.step_id = step_id;
    }


    public static class Original{

        @SerializedName("duration") private String duration;
        @SerializedName("amount") private String amount;
        @SerializedName("reagent") private Reagent reagent;
        @SerializedName("unit_id") private String unit_id;
        @SerializedName("warning") private String warning;
        @SerializedName("description") private String description;

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setReagent(Reagent reagent) {
            this.reagent = reagent;
        }

        public void setUnit_id(String unit_id) {
            this.unit_id = unit_id;
        }

        public void setWarning(String warning) {
            this.warning = warning;
        }

        /**
         * Each Original getter stores its default in the field, so a later toJSON writes "" or "0"
         * instead of leaving the key out.
         */
        public String getDescription() {
            if (description == null) description = "";

            return description;
        }

        /**
         * Duration is the one field whose default is "0" rather than "".
         */
        public String getDuration() {
            if (duration == null) duration = "0";
            return duration;
        }

        public String getAmount() {
            if (amount == null) amount="";

            return amount;
        }

        /**
         * The default reagent has an empty id and name.
         */
        public Reagent getReagent() {
            if (reagent == null) reagent = new Reagent("","");

            return reagent;
        }

        public String getUnit_id() {
            if (unit_id == null) unit_id="";

            return unit_id;
        }

        public String getWarning() {
            if (warning == null ) warning="";

            return warning;
        }

        /**
         * Copies the record's values; the reagent gets only the name, with an empty id.
         */
        public Original(ProtocolExtendedRecord step)
        {

            this.description = step.getDescription();
            this.duration = step.getDuration();
            this.amount = step.getReagentAmount();
            Reagent mReagent = new Reagent("",step.getReagentName());
            this.reagent = mReagent;
            this.unit_id = step.getReagentUnits();
            this.warning = step.getWarning();
        }

        public Original(){}
    }

    /**
     * Fields start as empty strings, an empty Reagent and applied 0. Gson keeps these for absent
     * keys, but a JSON null or a null setter argument sets the field to null, which the getters
     * turn back into defaults.
     */
    public static class ReportChanges{

        @SerializedName("description") private String description="";
        @SerializedName("duration") private String duration ="";
        @SerializedName("amount") private String amount="";
        @SerializedName("reagent") private Reagent reagent = new Reagent("","");
        @SerializedName("unit_id") private String unit_id="";
        @SerializedName("warning") private String warning="";
        @SerializedName("note") private String note="";
        @SerializedName("applied") private int applied=0;
        /**
         * Both timestamps are ints and stay 0 unless set.
         */
        @SerializedName("timestamp") private int timestamp;
        @SerializedName("applied_timestamp") private int applied_timestamp;

        public String getDescription() {
            if (description == null) description = "";

            return description;
        }

        /**
         * A new object returns "" from its initializer; only after the field becomes null does
         * this return "0".
         */
        public String getDuration() {
            if (duration == null) duration = "0";
            return duration;
        }

        public String getAmount() {
            if (amount == null) amount="";

            return amount;
        }

        public Reagent getReagent() {
            if (reagent == null) reagent = new Reagent("", "");

            return reagent;
        }

        public String getUnit_id() {
            if (unit_id == null) unit_id="";

            return unit_id;
        }

        public String getWarning() {
            if (warning == null ) warning="";

            return warning;
        }

        public String getNote() {
            if (note == null ) note="";

            return note;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setReagent(Reagent reagent) {
            this.reagent = reagent;
        }

        public void setUnit_id(String unit_id) {
            this.unit_id = unit_id;
        }

        public void setWarning(String warning) {
            this.warning = warning;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public void setTimestamp(int timestamp) {
            this.timestamp = timestamp;
        }

        public void setApplied(int applied) {
            this.applied = applied;
        }

        public void setApplied_timestamp(int applied_timestamp) {
            this.applied_timestamp = applied_timestamp;
        }

        public int getTimestamp() {
            return timestamp;
        }

        public int getApplied() {
            return applied;
        }

        public int getApplied_timestamp() {
            return applied_timestamp;
        }

        public ReportChanges()
        {
        }

        public String toJSON()
        {
            Gson myGson = new Gson();
            String myObject = myGson.toJson(this);
            return myObject;
        }

        /**
         * An overload taking Original, not an override of Object.equals, so collections do not use
         * it. This object's fields are read directly, so a null one throws, while the Original
         * side goes through its defaulting getters; e.g. duration "" against a null Original
         * duration, read as "0", is unequal. Reagents compare by name only, and any note makes the
         * result false.
         */
        public boolean equals(Original myOriginal)
        {
            return (description.equals(myOriginal.getDescription()) && duration.equals(myOriginal.getDuration()) &&
                    amount.equals(myOriginal.getAmount()) && reagent.name.equals(myOriginal.getReagent().getReagentName()) &&
                    unit_id.equals(myOriginal.getUnit_id()) && warning.equals(myOriginal.getWarning()) && note.equals(""));
        }
    }

    /**
     * Reagent is written to JSON as id and name; equals above compares only the name.
     */
    public static class Reagent{

        @SerializedName("id") private String id ;

        @SerializedName("name") private String name;

        public Reagent(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getReagentName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

}
