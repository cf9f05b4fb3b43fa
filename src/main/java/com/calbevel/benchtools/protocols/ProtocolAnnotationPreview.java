/*
 * Shows a protocol step's annotations in a list and lets the user open, add or delete them.
 * onResume reads the protocol id, type, version and step flags from the fragment arguments and
 * installs a custom action bar with header, back and add controls. loadAnnotations then fills the
 * list from the local annotation store using the static pid and sid. Tapping an item passes it as
 * JSON to ProtocolAnnotationFragment, and long-pressing an editable item asks for confirmation
 * before deleting it on the server and then locally. annotationList is shared by the adapter, both
 * item handlers and the saved-state bundle, and onCreateView must run before onResume so the
 * injected views and mContext exist.
 */
package com.calbevel.benchtools.protocols;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.api.ResponseRequest;
import com.calbevel.benchtools.protocols.reponse.Annotation;
import com.calbevel.benchtools.pubchase.Options;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProtocolAnnotationPreview extends ContentFragment
{
    /**
     * Bundle keys used both to read this fragment's arguments and to build arguments for the
     * screens it opens; the value of ANNOTATION_LIST also keys the saved-instance JSON.
     */
    public static final String HEADER = "header";
    public static final String STEP_ID = "step_id";
    public static final String PROTOCOL_ID = "protocol_id";
    public static final String VERSION = "version";
    public static final String TYPE = "type";
    public static final String ANNOTATION_LIST = "annotation_list";
    public static final String IS_STEP = "is_step";

    @InjectView(R.id.list)
    ListView mListView;

    @InjectView(R.id.view_steps)
    Button mViewSteps;

    ImageView addNewAnnotation;
    LayoutInflater mInflater;
    /**
     * pId, type and version are set from the arguments in onResume and sent with open, add and
     * delete requests; sId is set only when IS_STEP is true.
     */
    private int pId;
    private int sId;
    private String type;
    private String version;
    private boolean isStep;

    /**
     * Backs the adapter: each database load replaces it, a successful delete removes from it, and
     * onSaveInstanceState serializes it.
     */
    List<Annotation> annotationList;
    Button back;
    Button done;
    TextView header;

    Context mContext;
    /**
     * Static, so shared by every instance; this class reads pid and sid for the header, the add
     * button and loadAnnotations but never assigns them.
     */
    public static int pid;
    public static int sid;
    ProtocolAnnotationListAdapter adapter;
    /**
     * Pops this fragment off the back stack, returning to the previous screen.
     */
    View.OnClickListener Back = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            getFragmentManager().popBackStack();
        }
    };
    /**
     * The position arg2 indexes annotationList, so the list must stay in the same order as the
     * rows the adapter shows.
     */
    AdapterView.OnItemClickListener Open = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                long arg3)
        {
            Log.d("Protocols annotation", "Inside Open listener");
            Bundle bundle = new Bundle();
            bundle.putInt(PROTOCOL_ID,pId);
            bundle.putString(VERSION,version);
            bundle.putString(TYPE,type);
            bundle.putString(HEADER,header.getText().toString());
            // The tapped annotation travels as Gson JSON under "annotation_item", which the
            // receiving fragment has to parse back into an Annotation.
            bundle.putString("annotation_item", new Gson().toJson(annotationList.get(arg2)));
            ProtocolAnnotationFragment fragment = new ProtocolAnnotationFragment();
            fragment.setArguments(bundle);
            getMainActivity().setContentFragment(fragment);
        }

    };


    AdapterView.OnItemLongClickListener DeleteLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2,
                                       long arg3)
        {
            Log.d("Protocols annotation", "Long click!");
            Log.d("Protocols annotation", "Item: " + arg2);
            Log.d("Protocols annotation", "UserID: "+ Options.userID(getActivity()));
            Log.d("Protocols annotation","Can edit: "+ annotationList.get(arg2).can_edit);

            // Only annotations whose can_edit equals 1 offer deletion; for any other value the
            // long press only logs.
            if(annotationList.get(arg2).can_edit ==1)
            {
                AlertDialog.Builder pDialog = new AlertDialog.Builder(mContext);
                pDialog.setTitle("Choose");
                pDialog.setMessage("Do you want to delete an annotation?");
                pDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {

                        // The server is asked to delete first; the local record and the list row
                        // go only in the success callback.
                        Client client = ClientFactory.makeClient();
                        Callback<ResponseRequest> cb = new Callback<ResponseRequest>() {
                            @Override
                            public void success(ResponseRequest ResponseObject, Response response)
                            {
                                Log.d("Protocols annotation", "response: " + response.getStatus());
                                try {
                                    // The database delete reads get(arg2) before remove(arg2)
                                    // shifts later items down, and notifyDataSetChanged then
                                    // redraws the list; on SQLException the row stays in the list.
                                    AnnotationDBHelper.findAndDeleteAnnotation(annotationList.get(arg2), mContext);
                                    annotationList.remove(arg2);
                                    adapter.notifyDataSetChanged();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                // A failed request is only logged, so the list and the local store
                                // keep the annotation.
                                Log.e("Protocols annotation", "FAILURE: " + retrofitError);
                            }
                        };

                        client.removeannotation(Options.userID(getActivity()), pId, version, type, annotationList.get(arg2).annotation_id, cb);
                    }
                });

                pDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1)
                    {
                        // do nothing
                    }
                });
                pDialog.show();
            }
            return false;
        }

    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Kept because onResume inflates the custom action bar layout with this inflater.
        mInflater = inflater;

        // On recreation the list is first rebuilt from the JSON that onSaveInstanceState stored,
        // then replaced by the database records for pId and type.
        if (savedInstanceState != null)
        {
            String jsonMyObject;
            jsonMyObject = savedInstanceState.getString("annotation_list");
            Type listType = new TypeToken<List<Annotation>>() {}.getType();
            annotationList = new Gson().fromJson(jsonMyObject, listType);

            Log.d(getClass().getName(), "annotation " + annotationList);
            try {
              annotationList = AnnotationDBHelper.getAnnotationRecordsForProtocol(pId,type,mContext);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        View view = inflater.inflate(R.layout.protocols_annotation_list, container, false);
        // Binding must follow inflation so the list and button exist in the view; it throws
        // IllegalStateException if either id is missing.
        ButterKnife.inject(this, view);
        // mContext is used later by the delete dialog, the adapter and the fragment transactions.
        mContext = getActivity();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as Gson JSON under "annotation_list", the key onCreateView reads back.
        outState.putString("annotation_list", new Gson().toJson(annotationList));
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Inflated without a parent; the MATCH_PARENT width and height in the layout parameters
        // make the custom view fill the action bar.
        ViewGroup actionBarLayout = (ViewGroup) mInflater.inflate(R.layout.protocols_new_annotation_actionbar, null);
        RelativeLayout.LayoutParams linnear_lay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ActionBar.LayoutParams ActBarParams = new ActionBar.LayoutParams(linnear_lay);
        // Home, title and logo are turned off so only the custom view shows; onPause turns title
        // and home back on.
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
        getActivity().getActionBar().setHomeButtonEnabled(false);
        getActivity().getActionBar().setDisplayShowHomeEnabled(false);
        getActivity().getActionBar().setDisplayShowTitleEnabled(false);
        getActivity().getActionBar().setDisplayShowCustomEnabled(true);
        getActivity().getActionBar().setDisplayUseLogoEnabled(false);
        getActivity().getActionBar().setCustomView(actionBarLayout, ActBarParams);
        header = (TextView) actionBarLayout.findViewById(R.id.AnnotationHeader);
        done = (Button) actionBarLayout.findViewById(R.id.Done);
        done.setVisibility(View.GONE);
        back = (Button) actionBarLayout.findViewById(R.id.Back);
        back.setOnClickListener(Back);

        Bundle args = getArguments();

        // Without arguments, pId, type and version keep their current values, zero or null on
        // first use, and only the static pid and sid drive the code below.
        if(args != null)
        {
            pId = args.getInt(this.PROTOCOL_ID);
            String jsonMyObject;
            jsonMyObject = args.getString(this.ANNOTATION_LIST);
            Type listType = new TypeToken<List<Annotation>>() {}.getType();
            // The argument list must be present, because logAnnotationList iterates over it right
            // away.
            annotationList = new Gson().fromJson(jsonMyObject, listType);

            logAnnotationList(annotationList);
            isStep = args.getBoolean(this.IS_STEP);
            // The step id arrives as a String, for example "12" giving 12; a missing or
            // non-numeric value throws NumberFormatException.
            if(isStep)sId = Integer.valueOf((args.getString(this.STEP_ID)));
            type = args.getString(this.TYPE);
            version = args.getString(this.VERSION);

            /*REFRESH ANNOTATION LIST*/
            final String stepID = args.getString(STEP_ID);
            try {
                // The list parsed from the arguments is replaced by the database records for this
                // protocol and type.
                annotationList = AnnotationDBHelper.getAnnotationRecordsForProtocol(pId,type,mContext);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // this.header names the action-bar TextView; the local declared next has the same name
            // and captures the argument text for the click listeners.
            this.header.setText(args.getString(HEADER));
            final String header = args.getString(HEADER);
            addNewAnnotation = (ImageView) actionBarLayout.findViewById(R.id.add_annotation);
            addNewAnnotation.setVisibility(View.VISIBLE);

            if(isStep)
            {

                // For a step, the new-annotation screen gets version "0", a header prefixed with
                // "Annotation for Step " and the step id exactly as received.
                addNewAnnotation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {


                        Fragment fragment = new ProtocolNewAnnotation();
                        Bundle bundle = new Bundle();
                        bundle.putInt(PROTOCOL_ID, pId);
                        bundle.putString(TYPE, type);
                        bundle.putString(VERSION, "0");
                        bundle.putString(HEADER, "Annotation for Step " + header);
                        bundle.putString(STEP_ID, stepID);
                        bundle.putBoolean(IS_STEP,true);
                        fragment.setArguments(bundle);
                        FragmentTransaction ft = ((Activity) mContext).getFragmentManager().beginTransaction();
                        ft.replace(R.id.content_frame, fragment);
                        ft.addToBackStack(null);
                        ft.commit();

                    }
                });

            }
            else addNewAnnotation.setOnClickListener( new View.OnClickListener(){

                @Override
                public void onClick(View v)
                {
                    // Outside a step, the new-annotation screen is opened through
                    // ProtocolsFragment with the protocol's own version.
                    ProtocolsFragment.showNewAnnotationFragment(pId, type, version, header);
                }
            });
        }



        // Built from the static sid; with sid 4 the header reads "Annotation for Step 4".
        header.setText("Annotation for Step "+sid);

        // The viewer receives the protocol id under the key "position", along with the type.
        mViewSteps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                FragmentTransaction ft = ((Activity) mContext).getFragmentManager().beginTransaction();
                Fragment protocol = new ProtocolsViewerFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("position", pId);
                bundle.putString("type", type);

                protocol.setArguments(bundle);
                ft.replace(R.id.content_frame, protocol);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        addNewAnnotation = (ImageView) actionBarLayout.findViewById(R.id.add_annotation);
        addNewAnnotation.setVisibility(View.VISIBLE);
        // Opens ProtocolNewAnnotation for the static pid and sid with version "0"; the step id is
        // sent as text, so sid 4 becomes "4".
        addNewAnnotation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Fragment fragment = new ProtocolNewAnnotation();
                Bundle bundle = new Bundle();
                bundle.putInt(PROTOCOL_ID, pid);
                bundle.putString(TYPE, type);
                bundle.putString(VERSION, "0");
                bundle.putString(HEADER,"Annotation for Step "+sid);
                bundle.putString(STEP_ID, String.valueOf(sid));
                bundle.putBoolean(IS_STEP,true);
                fragment.setArguments(bundle);
                FragmentTransaction ft = ((Activity) mContext).getFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        // The button is hidden right after its listener is set, so the listener only runs if
        // something makes it visible again.
        mViewSteps.setVisibility(View.GONE);

        // Runs last, after mContext and the action bar are set up, because the adapter and the
        // handlers rely on them.
        loadAnnotations();

        Log.d("Protocols annotation", "PROTOCOL_ID: " + pId);
        Log.d("Protocols annotation", "STEP_ID: " + sId);
        Log.d("Protocols annotation", "TYPE: " + type);
        Log.d("Protocols annotation", "VERSION: " + version);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Undoes onResume's action-bar changes so the next fragment gets the standard bar back.
        // The next screen may already have put up its own bar; only this screen's is taken down.
        if (getActivity().getActionBar().getCustomView() == header.getParent())
            getActivity().getActionBar().setCustomView(null);

        getActivity().getActionBar().setDisplayShowTitleEnabled(true);
        getActivity().getActionBar().setDisplayShowHomeEnabled(true);
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Reloads the list from the local store for the static pid and sid, and attaches a new adapter
     * along with the open and delete handlers.
     */
    public void loadAnnotations()
    {
        try {
            annotationList = AnnotationDBHelper.getAnnotationRecordsForStep(pid,sid,getActivity());
            Log.d(getClass().getName(), "size of annotations " + annotationList.size() + " pid " + pid + " sid " + sid);
            adapter = new ProtocolAnnotationListAdapter(mContext, annotationList);
            // Each call replaces the previous adapter; on SQLException the list view keeps
            // whatever adapter it already had.
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(Open);
            mListView.setOnItemLongClickListener(DeleteLongClick);
        } catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * aList must be non-null, because the for-each loop dereferences it; an empty list logs
     * nothing.
     */
    static void logAnnotationList(List<Annotation> aList)
    {
        for(Annotation i : aList )
        {
                Log.d("Protocols annotation","AnnotationID = "+ i.annotation_id +" Annotation = "+ i.annotation +" Affilation = " +i.affiliation);
        }
    }

}
