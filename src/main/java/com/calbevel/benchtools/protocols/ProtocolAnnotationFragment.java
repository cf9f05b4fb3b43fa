/*
 * Shows one annotation on a protocol or step and lets the user vote on it, edit its text or delete
 * it, keeping a local database copy in line with the server. onCreateView inflates and binds the
 * content views, onResume puts up a custom action bar with Back, Done and Delete, attaches the
 * listeners and fills the views from the fragment arguments, and onPause takes that bar down.
 * Every listener shares the annotation field and the pId, version and type values read from the
 * arguments, and sends them with each request, so loadDataFromBundle must have run before any
 * button is pressed. Server replies arrive in Retrofit callbacks and change the views or the local
 * record only when their request field equals "OK".
 */
package com.calbevel.benchtools.protocols;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.lornetec.utility.Functions;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.api.ResponseRequest;
import com.calbevel.benchtools.protocols.reponse.Annotation;
import com.calbevel.benchtools.protocols.reponse.AnnotationVote;
import com.calbevel.benchtools.pubchase.Options;
import com.calbevel.benchtools.settings.SignInMainFragment;

import java.sql.SQLException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * These fragments load annotations on to display
 */
public class ProtocolAnnotationFragment extends ContentFragment {

    /**
     * Kept from onCreateView so that onResume can inflate the action bar layout, which is why
     * onCreateView must run first.
     */
    LayoutInflater mInflater;


    //*******************************************************************
    // ANNOTATION TEXTFIELD
    //*******************************************************************
    @InjectView(R.id.annotation) TextView textView;
    /**
     * textView and editView carry the same text; updateField shows exactly one of them at a time.
     */
    @InjectView(R.id.annotation_edit) EditText editView;
    /**
     * header, deleteBtn, back and done belong to the custom action bar layout, not to the content
     * layout, so onResume looks them up by hand instead of having them injected.
     */
    TextView header;
    ImageButton deleteBtn ;
    /**
     * Argument keys read by loadDataFromBundle: ANNOTATION_ITEM holds the annotation as Gson JSON,
     * PROTOCOL_ID an int, IS_STEP a boolean and the others strings.
     */
    public static final String HEADER = "header";
    public static final String ANNOTATION_ITEM = "annotation_item";
    public static final String PROTOCOL_ID = "protocol_id";
    public static final String STEP_ID = "step_id";
    public static final String VERSION = "version";
    public static final String TYPE = "type";
    public static final String IS_STEP = "is_step";
    Button back, done ;
    /**
     * Rebuilt from JSON on each onResume; onResume first writes the current object back into the
     * arguments, so counts and text changed here survive the rebuild.
     */
    Annotation annotation;
    /**
     * pId, version and type go unchanged into every vote, edit and delete request; sId is not
     * assigned in this class.
     */
    private int sId, pId;
    private String version,type;
    //*******************************************************************
    // VOTE PROPERTIES
    //*******************************************************************
    boolean actionStatus = false;
    @InjectView(R.id.likeCount) TextView likeCount;
    @InjectView(R.id.dislikeCount) TextView dislikeCount;
    @InjectView(R.id.like) ImageButton likeBtn;
    @InjectView(R.id.dislike) ImageButton dislikeBtn;
    @InjectView(R.id.progressBar) ProgressBar progressBar;
    //isStep Bundle property
    private boolean isStep;

    /**
     *  This listener sends a +1 vote to the server and stores the new counts locally
     */
    View.OnClickListener Like = new View.OnClickListener(){
        @Override
        public void onClick(View arg0) {
            Client client = ClientFactory.makeClient();
            Callback<AnnotationVote> cb = new Callback<AnnotationVote>() {
                @Override
                public void success(AnnotationVote ResponseObject, Response response) {
                    Log.d("Protocols annotation","Like");
                    // The shown and stored counts are replaced by the figures in the reply rather
                    // than changed locally. The reply carries them as strings, shown as received
                    // and parsed to int for the record.
                    if (ResponseObject.request.equals("OK")){
                        likeCount.setText(ResponseObject.score_up);
                        dislikeCount.setText(ResponseObject.score_down);
                        try {
                            annotation.score_up = Integer.valueOf(ResponseObject.score_up);
                            annotation.score_down = Integer.valueOf(ResponseObject.score_down);
                            AnnotationDBHelper.updateAnnotationRecord(annotation,getActivity());
                            // The bar shows the share of up votes as a truncated percentage: up 3,
                            // down 1 gives 3 / 4 * 100 = 75. With no down votes it is set to 100
                            // directly, which also avoids 0 / 0 when both counts are zero.
                            double up = annotation.score_up, down = annotation.score_down;
                            if(annotation.score_down != 0){
                                progressBar.setProgress( (int) (up / (up+down) * 100) );
                            }else {
                                progressBar.setProgress(100);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // On failure only a log entry is written; the counts on screen stay as they were.
                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.e("Protocols annotation", "Like not send" + retrofitError);
                }
            };
            // The vote value 1 is sent only when the user is signed in and the device is online;
            // if either check fails, the same sign-in dialog appears instead.
            if(Options.userIsLoggedIn(getActivity()) & Functions.isOnline(getActivity())) {
                client.voteannotation(Options.userID(getActivity()), pId, version, type, annotation.annotation_id, 1, cb);
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage("You have to sign in to vote").setNegativeButton(android.R.string.cancel,null).setPositiveButton("SignIn", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The sign-in screen replaces this one in content_frame and goes on the
                        // back stack, so back returns here; onPause restores the standard action
                        // bar on the way out.
                        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                        Fragment signIn = new SignInMainFragment();
                        ft.replace(R.id.content_frame, signIn);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });
                builder.show();
            }
        }
    };

    /**
     *  This listener sends a -1 vote to the server and stores the new counts locally
     */
    View.OnClickListener Dislike = new View.OnClickListener(){
        @Override
        public void onClick(View arg0) {
            // Same flow as Like except that the vote value sent is -1; the reply is handled
            // identically, including the progress calculation.
            Client client = ClientFactory.makeClient();
            Callback<AnnotationVote> cb = new Callback<AnnotationVote>() {
                @Override
                public void success(AnnotationVote ResponseObject, Response response) {
                    Log.d("Protocols annotation","Like");
                    if (ResponseObject.request.equals("OK")){
                        likeCount.setText(ResponseObject.score_up);
                        dislikeCount.setText(ResponseObject.score_down);
                        try {
                            annotation.score_up = Integer.valueOf(ResponseObject.score_up);
                            annotation.score_down = Integer.valueOf(ResponseObject.score_down);
                            AnnotationDBHelper.updateAnnotationRecord(annotation,getActivity());
                            double up = annotation.score_up, down = annotation.score_down;
                            if(annotation.score_down != 0){
                                progressBar.setProgress( (int) (up / (up+down) * 100) );
                            }else {
                                progressBar.setProgress(100);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.e("Protocols annotation", "Like not send" + retrofitError);
                }
            };
            if(Options.userIsLoggedIn(getActivity()) & Functions.isOnline(getActivity())) {
                client.voteannotation(Options.userID(getActivity()), pId, version, type, annotation.annotation_id, -1, cb);
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setMessage("You have to sign in to vote").setNegativeButton(android.R.string.cancel,null).setPositiveButton("SignIn", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                        Fragment signIn = new SignInMainFragment();
                        ft.replace(R.id.content_frame, signIn);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });
                builder.show();
            }
        }
    };

    /**
     *  This listener triggers the edit feature
     */
    View.OnClickListener Edit = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the text opens the editor only when can_edit is 1; any other value leaves
            // the screen unchanged.
            if (annotation.can_edit == 1){
                updateField();
            }
        }
    };

    /**
     *  This listener triggers the back feature
     */
    View.OnClickListener Back = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Back switches modes without sending anything; the unsent text stays in editView
            // until loadDataFromBundle next overwrites it.
            updateField();
        }
    };

    /**
     *  This listener updates the text on the server and then in the local DB
     */
    View.OnClickListener Done = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("Protocols annotation", "Done pushed");
            Client client = ClientFactory.makeClient();
            Callback<ResponseRequest> cb = new Callback<ResponseRequest>() {
                @Override
                public void success(ResponseRequest ResponseObject, Response response) {
                    // textView gets the new text before updateField switches back to display mode,
                    // so the saved text is visible as soon as the editor hides. The record is then
                    // saved with that text and the current protocol id; if the save throws, the
                    // server already holds the change and only a toast reports the local failure.
                    if (ResponseObject.request.equals("OK")){
                        Log.d("Protocols annotation","response: " + response.getStatus());
                        textView.setText(editView.getText().toString());
                        updateField();
                        annotation.protocol_id = pId;
                        annotation.annotation = editView.getText().toString();
                        try {
                            AnnotationDBHelper.updateAnnotationRecord(annotation,getActivity());
                        } catch (SQLException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Annotation could not be saved on this device", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Log.e("Protocols annotation","response not ok: " + ResponseObject.request);
                    }
                }
                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.e("Protocols annotation", "FAILURE: " + retrofitError);
                    Toast.makeText(getActivity(), "Having connection problems", Toast.LENGTH_LONG).show();
                }
            };
            // The text is read at click time and sent as is; nothing changes locally until the
            // server confirms.
            client.editannotation(Options.userID(getActivity()), pId, version, type, annotation.annotation_id, editView.getText().toString(), cb);
        }
    };

    /**
     *  This listener deletes the annotation from the server
     *  and on success deletes it from the local DB
     */
    View.OnClickListener Delete = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("Protocols annotation", "Long click!");
            Log.d("Protocols annotation", "Item: " + annotation.annotation_id);
            Log.d("Protocols annotation", "UserID: " + Options.userID(getActivity()));
            Log.d("Protocols annotation","Can edit: " +  annotation.can_edit);
            AlertDialog.Builder pDialog = new AlertDialog.Builder(getActivity());
            pDialog.setTitle("Choose");
            pDialog.setMessage("Do you want to delete an annotation?");
            // Nothing is deleted until the user answers Yes; the server is asked first and the
            // local copy is removed only if the reply is OK.
            pDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Client client = ClientFactory.makeClient();
                    Callback<ResponseRequest> cb = new Callback<ResponseRequest>() {
                        @Override
                        public void success(ResponseRequest ResponseObject, Response response) {
                            Log.d("Protocols annotation", "response: " + response.getStatus());
                            if (!ResponseObject.request.equals("OK")){
                                Log.e("Protocols annotation","response not ok: " + ResponseObject.request);
                                return;
                            }
                            try {
                                AnnotationDBHelper.findAndDeleteAnnotation(annotation, getActivity());
                            } catch (SQLException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Annotation could not be removed on this device", Toast.LENGTH_LONG).show();
                            }
                            // The screen is left even when the local delete failed, since by then
                            // the server has accepted the removal.
                            getFragmentManager().popBackStack();
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            // On failure only a log entry is written and the screen stays open.
                            Log.e("Protocols annotation", "FAILURE: " + retrofitError);
                        }
                    };
                    client.removeannotation(Options.userID(getActivity()), pId, version, type, annotation.annotation_id, cb);
                }
            });
            // No closes the dialog and does nothing else.
            pDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            pDialog.show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View view = inflater.inflate(R.layout.protocols_annotation, container, false);
        // Any missing id throws here, before onResume uses the injected views.
        ButterKnife.inject(this,view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Create a sandwitch of layout views on the action view
        ViewGroup actionBarLayout = (ViewGroup) mInflater.inflate(R.layout.protocols_new_annotation_actionbar, null);
        // The custom layout is sized to fill the action bar in both directions.
        RelativeLayout.LayoutParams linnear_lay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        ActionBar.LayoutParams ActBarParams = new ActionBar.LayoutParams(linnear_lay);
        // Listeners are attached on each resume; setting one again replaces the previous one, so
        // repeated resumes do not stack handlers.
        textView.setOnClickListener(Edit);
        // Title, logo and home elements are switched off so only the custom layout shows; onPause
        // switches title, home and up back on but leaves the logo setting alone.
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
        getActivity().getActionBar().setHomeButtonEnabled(false);
        getActivity().getActionBar().setDisplayShowHomeEnabled(false);
        getActivity().getActionBar().setDisplayShowTitleEnabled(false);
        getActivity().getActionBar().setDisplayShowCustomEnabled(true);
        getActivity().getActionBar().setDisplayUseLogoEnabled(false);
        getActivity().getActionBar().setCustomView(actionBarLayout, ActBarParams);

        deleteBtn = (ImageButton) actionBarLayout.findViewById(R.id.Delete);
        header = (TextView)  actionBarLayout.findViewById(R.id.AnnotationHeader);
        done = (Button)  actionBarLayout.findViewById(R.id.Done);
        // header and done start hidden; deleteBtn is made visible by loadDataFromBundle only when
        // can_edit is 1.
        header.setVisibility(View.GONE);
        done.setVisibility(View.GONE);
        deleteBtn.setOnClickListener(Delete);
        done.setOnClickListener(Done);
        back = (Button)  actionBarLayout.findViewById(R.id.Back);
        back.setOnClickListener(Back);

        //*******************************************************************
        // LIKE DISLIKE HANDLERS
        //*******************************************************************
        likeBtn.setOnClickListener(Like);
        dislikeBtn.setOnClickListener(Dislike);
        //*******************************************************************
        // TRANSFER BUNDLE VALUES
        //*******************************************************************
        Bundle args = getArguments();
        // Without arguments nothing is loaded and annotation keeps its previous value, null on
        // first resume.
        if(args != null){
            // On a later resume the in-memory annotation, with any vote or edit applied,
            // overwrites the JSON first passed in, so the reload below does not bring back the old
            // figures.
            if (annotation != null) args.putString(ANNOTATION_ITEM, new Gson().toJson(annotation));
            loadDataFromBundle(args);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remove custom action bar layout
        // The next screen may already have put up its own bar; only this screen's is taken down.
        if (getActivity().getActionBar().getCustomView() == header.getParent())
            getActivity().getActionBar().setCustomView(null);
        getActivity().getActionBar().setDisplayShowTitleEnabled(true);
        getActivity().getActionBar().setDisplayShowHomeEnabled(true);
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setHomeButtonEnabled(true);
    }

    /**
     *  Reads the annotation and its server parameters from the arguments and fills the views
     * @param args
     */
    private void loadDataFromBundle(Bundle args) {
        // A missing ANNOTATION_ITEM ends in a NullPointerException, as Gson returns null for null
        // input.
        header.setText("Annotation for " + args.getString(HEADER));
        String jsonMyObject = args.getString(ANNOTATION_ITEM);
        Log.d("Protocols annotation",jsonMyObject);
        annotation = new Gson().fromJson(jsonMyObject,Annotation.class);
        if (annotation.can_edit == 1){deleteBtn.setVisibility(View.VISIBLE);}
        textView.setText(annotation.annotation);
        editView.setText(annotation.annotation);
        //Set counts
        likeCount.setText(String.valueOf(annotation.score_up));
        dislikeCount.setText(String.valueOf(annotation.score_down));
        // Same percentage rule as the vote callbacks: up 0, down 2 gives 0, and no down votes
        // gives 100.
        double up = annotation.score_up, down = annotation.score_down;
        if(annotation.score_down != 0){
            progressBar.setProgress( (int) (up / (up+down) * 100) );
        }else {
            progressBar.setProgress(100);
        }
        // these values are neaded to update on the server
        pId = args.getInt(PROTOCOL_ID);
        version = args.getString(VERSION);
        type = args.getString(TYPE);
        isStep = args.getBoolean(IS_STEP);
    }

    /**
     * Toggles between display mode (actionStatus false: text shown, Delete visible) and edit mode
     * (actionStatus true: editor, Done and Back shown, Delete hidden). Each call flips the flag,
     * so every switch needs exactly one call; Done's success path relies on this to leave edit
     * mode. header stays hidden in both modes.
     */
    void updateField(){
        if(!actionStatus){
            actionStatus = true;
            editView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            done.setVisibility(View.VISIBLE);
            header.setVisibility(View.GONE);
            back.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.GONE);
        }
        else{
            actionStatus = false;
            editView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            done.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.VISIBLE);
            back.setVisibility(View.GONE);
        }
    }
}
