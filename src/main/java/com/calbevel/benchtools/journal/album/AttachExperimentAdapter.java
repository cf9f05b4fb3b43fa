package com.calbevel.benchtools.journal.album;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One plain text row per "project > experiment" string; callers read the choice by position.
 */
public class AttachExperimentAdapter extends ArrayAdapter<String> {

    public AttachExperimentAdapter(Context context, ArrayList<String> experiments) {
        super(context, android.R.layout.simple_list_item_1, experiments);
    }
}
