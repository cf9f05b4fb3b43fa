/*
 * Abstract AsyncTask base for sync jobs that take String parameters and report a Boolean. The
 * constructor stores the context and status TextView and loads the rotate animation. Before the
 * job starts, onPreExecute shows the synchronizing string in that field on the UI thread.
 * doInBackground is left to subclasses.
 */
package com.lornetec.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.calbevel.benchtools.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public abstract class LoadingSyncAPI extends AsyncTask<String, Void, Boolean> {
    private Context mContext;
    final Animation animationRotateCenter;
    private TextView mSyncField;
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd MMMM yyyy 'at' HH:mm");

    public LoadingSyncAPI(Context context, TextView syncField) {
        this.mContext = context;
        this.mSyncField = syncField;
        animationRotateCenter = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
    }

    @Override
    protected void onPreExecute() {
        this.mSyncField.setText(mContext.getString(R.string.synchronizing));
    }
}
