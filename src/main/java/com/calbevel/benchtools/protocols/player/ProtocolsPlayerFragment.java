/*
 * Shows the list of running top-level protocols, loading them off the main thread. onCreateView
 * inflates the layout and keeps the activity and the ListView. onActivityCreated runs after it and
 * starts RunningProtocolsTask, so both fields are set before the task uses them. The task shows a
 * progress dialog, reads the running-protocol rows in the background, and parses each row's JSON
 * into a Protocol tagged with that row's _id. Back on the main thread, it hands the list to
 * ProtocolsPlayerAdapter and dismisses the dialog.
 */
package com.calbevel.benchtools.protocols.player;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevel.benchtools.R;
import com.calbevel.benchtools.protocols.Protocol;
import com.calbevel.benchtools.protocols.ProtocolsDatabase;

import java.util.LinkedList;
import java.util.List;

public class ProtocolsPlayerFragment extends Fragment {
    ListView protocolsList;
    /**
     * The hosting Activity, which the adapter built from it later casts back to Activity when a
     * row is clicked.
     */
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View v = inflater.inflate(R.layout.protocols_player_main, container, false);
        protocolsList = (ListView)v.findViewById(R.id.protocols);
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().setTitle("Running protocols");
        getActivity().getActionBar().setIcon(getResources().getDrawable(R.drawable.icon_protocols));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init(){
        new RunningProtocolsTask(context).execute();
    }




    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);

    }



    /**
     * The list is filled in doInBackground and read in onPostExecute; AsyncTask runs the latter on
     * the main thread only after the former returns, so the handoff needs no locking.
     */
    class RunningProtocolsTask extends AsyncTask<Void, Integer, Void> {
        ProgressDialog loading;
        TextView text;
        Context context;
        List <Protocol> list;

        RunningProtocolsTask(Context context){
            this.context = context;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading  = new ProgressDialog(context);
            text = new TextView(context);
            loading.show();
            // The dialog's whole content becomes this one TextView, whose text onProgressUpdate
            // rewrites as loading proceeds.
            loading.setContentView(text);
        }

        @Override
        protected Void doInBackground(Void... params) {
            publishProgress(-1);
            list = new LinkedList<Protocol>();
            ProtocolsDatabase dbProtos = ProtocolsDatabase.getInstance(context);

            publishProgress(0);
            Cursor c = dbProtos.getRunningProtocol(-1);
            Log.d("timer","begin get all");
            while (!c.isAfterLast()){
               String j = c.getString(c.getColumnIndex("json"));
               Protocol protocol = Protocol.getFromJSON(j);
                Log.d("reagent","setId "+c.getLong(c.getColumnIndex("_id")));
                // The row's _id becomes the run id, which the adapter later passes to the viewer
                // as its position argument.
                protocol.setRun_id(c.getLong(c.getColumnIndex("_id")));
                Log.d("reagent","protocol in running "+protocol.toJSON());
                // Only protocols with is_child equal to 0 are listed; other rows are skipped, but
                // the cursor still advances past them.
                if (protocol.getIs_child()==0){
                list.add(protocol);}
                c.moveToNext();
            }

            c.close();
            Log.d("timer","end get all");
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only code 0 has its own text; -1, sent first, and any other code fall through to
            // "Loading...".
            switch (values[0]){
                case 0:
                    text.setText("Running protocols...");
                    break;
                default:
                    text.setText("Loading...");
                    break;

            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d("reagent","list size "+list.size());

            // Built on the main thread with the fragment's activity as context, which the
            // adapter's click listener needs to be an Activity.
            ProtocolsPlayerAdapter protocolsAdapter = new ProtocolsPlayerAdapter(context,
                    R.layout.protocols_player_item, list);
            protocolsList.setAdapter(protocolsAdapter);
            loading.dismiss();
        }
    }
}
