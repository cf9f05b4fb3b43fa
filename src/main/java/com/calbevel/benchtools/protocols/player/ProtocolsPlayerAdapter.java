/*
 * Shows each running Protocol as a list row with its name, plus a progress bar and a current/total
 * step count, and opens that run's viewer fragment when the row is tapped. getView stores the
 * Protocol as the row's tag, and the one shared click listener reads it back to build the viewer's
 * arguments, so the tag set in getView is what a click depends on. The context given to the
 * constructor must be an Activity, because the listener casts it to one to reach the fragment
 * manager.
 */
package com.calbevel.benchtools.protocols.player;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbevel.benchtools.R;
import com.calbevel.benchtools.protocols.Protocol;
import com.calbevel.benchtools.protocols.ProtocolsDatabase;

import java.util.List;

public class ProtocolsPlayerAdapter extends ArrayAdapter<Protocol> {
    int resId;
    LayoutInflater mInflater;
    public ProtocolsPlayerAdapter(Context context, int resource, List<Protocol> objects) {
        super(context, resource, objects);
        resId = resource;
        mInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ProtocolsDatabase dbProtos = ProtocolsDatabase.getInstance(getContext());
        Cursor c = dbProtos.getRunningProtocol(-1);
        c.moveToFirst();
        c.close();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d("timerProtocol","getview");
        View item = mInflater.inflate(resId, parent, false);
        final Protocol current = getItem(position);
        TextView tv = (TextView) item.findViewById(R.id.name);
        tv.setText(current.getName());
        item.setTag(current);
        item.setOnClickListener(click);
        ProtocolsDatabase dbProtos = ProtocolsDatabase.getInstance(getContext());
        // A negative run id is flipped to positive on the shared Protocol object itself, e.g. -7
        // becomes 7, so the click listener later passes 7 as the viewer's position argument.
        if (current.getRun_id()<0){ current.setRun_id(current.getRun_id()*-1);}
        Log.d("reagent","after replace current id="+current.getRun_id());
        dbProtos.getRunningProtocol(current.getRun_id()).close();

        // progress bar and step counters
        final TextView maxTV = (TextView)item.findViewById(R.id.max);
        final TextView stepText =(TextView)item.findViewById(R.id.step);
        final ProgressBar progressBar = (ProgressBar)item.findViewById(R.id.progress);
        // The bar's max is set before its progress so that setProgress is not clamped against an
        // older, smaller max.
        final int max = Protocol.getStepSize(current, getContext());
        final int step = current.getProgress(getContext());
        progressBar.setMax(max);
        progressBar.setProgress(step);
        maxTV.setText(String.valueOf(max));
        stepText.setText(String.valueOf(step));


        return item;
    }
    /**
     * Every row shares this one listener, which tells rows apart only by the Protocol in the
     * clicked view's tag.
     */
    View.OnClickListener click=new View.OnClickListener() {
        public void onClick(View v) {
            FragmentTransaction ft =((Activity)getContext())
                    .getFragmentManager().beginTransaction();
            Fragment frag_pub = new ProtocolsPlayerViewerFragment();
            Protocol p = (Protocol)v.getTag();
            Bundle bundle = new Bundle();
            bundle.putLong("position", p.getRun_id());
            bundle.putString("type", p.getType());
            frag_pub.setArguments(bundle);
            ft.replace(R.id.content_frame, frag_pub);
            // The back-stack entry lets Back return from the viewer to this list, and the viewer's
            // finish path relies on that when it calls onBackPressed.
            ft.addToBackStack(null);
            ft.commit();
        }
    };
}
