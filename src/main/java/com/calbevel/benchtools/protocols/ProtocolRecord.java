/*
 * Holds a step name, written to JSON as step_name, and an optional event; doEvent hands the record
 * and a context to that event and returns its result, or false when no event is set. toJSON writes
 * the record with a default Gson.
 */
package com.calbevel.benchtools.protocols;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Generic ProtocolRecord : this is the most basic record object.
 */
public class ProtocolRecord {

    private ProtocolRecordEvent event;

    @SerializedName("step_name")
    private String name;

    public ProtocolRecord(String newName)
    {
        name = newName;
    }

    public ProtocolRecordEvent getEvent() {
        return event;
    }

    public void setEvent(ProtocolRecordEvent event) {
        this.event = event;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean doEvent(Context context)
    {
        if (event != null)
            return event.event(this, context);

        return false;
    }

    /**
     * Default Gson leaves out null fields, so a record without an event gives only step_name.
     */
    public String toJSON()
    {
        Gson gson = new Gson();
        String myObject = gson.toJson(this);
        return myObject;
    }

    /**
     * Reads nothing from jsonData and always returns false.
     */
    public boolean getFromJSON(String jsonData){
        return false;
    }


}
