/*
 * Shows a text form for a new annotation on a protocol or on one of its steps, with a custom
 * action bar holding Done and Back buttons. onCreateView inflates the form, binds the input with
 * ButterKnife and installs the custom bar. onResume then reads the protocol id, step flag, step
 * id, type and version from the arguments, so the fragment must be created with them. Done sends
 * the text to the server for a logged-in user; on an "OK" reply it fills the shared annotation
 * object from the reply and the preferences and saves it locally. onPause takes the custom bar
 * down and restores the default bar flags.
 */
package com.calbevel.benchtools.protocols;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lornetec.utility.Functions;
import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.protocols.reponse.Annotation;
import com.calbevel.benchtools.protocols.reponse.NewAnnotation;
import com.calbevel.benchtools.pubchase.Options;

import java.sql.SQLException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Screen with an input form for a New annotation
 */
public class ProtocolNewAnnotation extends ContentFragment
{

    /**
     * Keys of the argument Bundle read in onResume; PROTOCOL_ID is read as an int, but STEP_ID is
     * read as a String and parsed.
     */
    public final static String PROTOCOL_ID = "protocol_id";
    public final static String STEP_ID = "step_id";
    public final static String TYPE = "type";
    public final static String VERSION = "version";
    public final static String IS_STEP = "is_step";
    public final static String HEADER = "header";
    Button done;
    Button back;
    ActionBar actionBar;
    TextView header;
    /**
     * Chooses both the server call used by Done and whether fillAnnotationField stores sId or 0 as
     * the step id.
     */
    boolean isStep;
    Context mContext;
    /**
     * Created empty in onCreateView and filled only by fillAnnotationField, once the server has
     * answered.
     */
    Annotation annotation;
    @InjectView(R.id.annotationInput) EditText annotationText;

    /**
     * Set in onResume; sId is only assigned for a step, so otherwise it keeps its previous value,
     * 0 at first.
     */
    private int pId,sId;
    private String type,version;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState ) {
        View view = inflater.inflate(R.layout.protocols_new_annotation, container, false);
            // Must run before Done reads annotationText, which stays null until this call binds
            // it.
            ButterKnife.inject(this, view);
        // The application context is what the callbacks, the toast, the preferences and the
        // database save use.
        mContext = getMainActivity().getApplicationContext();



        // Inflated with no parent, so its size comes from ActBarParams passed to setCustomView
        // below.
        ViewGroup actionBarLayout = (ViewGroup) inflater.inflate(R.layout.protocols_new_annotation_actionbar,null);

        // MATCH_PARENT in both directions makes the custom bar fill the whole action bar.
        RelativeLayout.LayoutParams linnear_lay = new RelativeLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        ActionBar.LayoutParams ActBarParams = new ActionBar.LayoutParams(linnear_lay);

        // Home, up, title and logo are switched off so only the custom bar shows; onPause turns
        // the first four back on.
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
        getActivity().getActionBar().setHomeButtonEnabled(false);
        getActivity().getActionBar().setDisplayShowHomeEnabled(false);

        getActivity().getActionBar().setDisplayShowTitleEnabled(false);
        getActivity().getActionBar().setDisplayShowCustomEnabled(true);
        getActivity().getActionBar().setDisplayUseLogoEnabled(false);

        getActivity().getActionBar().setCustomView(actionBarLayout, ActBarParams);

        annotation = new Annotation();

        // These views live in the action bar layout, not in the fragment view, so ButterKnife does
        // not bind them.
        header = (TextView) actionBarLayout.findViewById(R.id.AnnotationHeader);
        done = (Button) actionBarLayout.findViewById(R.id.Done);
        back = (Button) actionBarLayout.findViewById(R.id.Back);

        done.setOnClickListener(Done);
        back.setOnClickListener(Back);



        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // A fragment created without arguments gets a null Bundle here and throws on the next
        // line.
        Bundle args=getArguments();
        pId = args.getInt(PROTOCOL_ID);
        isStep = args.getBoolean(IS_STEP);
        // STEP_ID is text, e.g. "12" gives 12; a missing or non-numeric value throws
        // NumberFormatException.
        if (isStep)
            sId = Integer.valueOf(args.getString(STEP_ID));
        type = args.getString(TYPE);
        version = args.getString(VERSION);
        header.setText("New annotation");
        Log.d("Protocols annotation","PROTOCOL_ID: "+pId);
        Log.d("Protocols annotation","STEP_ID: "+sId);
        Log.d("Protocols annotation", "TYPE: "+type);
        Log.d("Protocols annotation","VERSION: "+version);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The next screen may already have put up its own bar; only this screen's is taken down.
        if (getActivity().getActionBar().getCustomView() == header.getParent())
            getActivity().getActionBar().setCustomView(null);
        // These flags are restored even when the check above left another screen's custom view in
        // place.
        getActivity().getActionBar().setDisplayShowTitleEnabled(true);
        getActivity().getActionBar().setDisplayShowHomeEnabled(true);
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setHomeButtonEnabled(true);
    }


    /**
     * Sends the annotation and, on an "OK" reply, saves it locally and leaves the screen; the
     * server call runs only for a logged-in user.
     */
    View.OnClickListener Done = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("Protocols annotation","Done pushed");

            if (Options.userIsLoggedIn(getActivity())) {
                Client client = ClientFactory.makeClient();
                Callback<NewAnnotation> cb = new Callback<NewAnnotation>() {
                    @Override
                    public void success(NewAnnotation ResponseObject, Response response) {
                        // Any other request value is only logged; nothing is saved and the form
                        // stays open.
                        if (ResponseObject.request.equals("OK")) {
                            try {
                                Log.d("Protocols annotation","response: "+response.getStatus());
                                // Must come before the save, since the stored annotation takes its
                                // annotation_id from the reply's aid.
                                fillAnnotationField(ResponseObject);
                                // The annotation is stored locally before leaving. A SQLException
                                // skips popBackStack, so the screen stays open; a screen the user
                                // already left is not popped again.
                                AnnotationDBHelper.saveAnnotationForProtocol(annotation,mContext);
                                if (isAdded())
                                    getFragmentManager().popBackStack();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("Protocols annotation", "response not ok: " + ResponseObject.request);
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Log.e("Protocols annotation", "FAILURE: " + retrofitError);
                        Toast.makeText(mContext,"Having connection problems",Toast.LENGTH_LONG).show();
                    }
                };
                Log.d("Protocols annotation","UserID: "+Options.userID(mContext)+" pId: "+pId+" type: "+type+" annotationText.getText().toString(): "+annotationText.getText().toString());
                // Protocol annotations use the overload without a step id; step annotations also
                // pass sId. The text is read when the user clicks.
                if (!isStep) {
                    client.saveannotation(Options.userID(mContext), pId, version, type, annotationText.getText().toString(), cb);
                } else {

                    client.saveannotation(Options.userID(mContext),pId,sId,version,type,annotationText.getText().toString(),cb);
                }
            }
            else{
                // A user who is not logged in gets an alert, and no request is made.
                Functions.showAlertMessage(getActivity(), R.string.sign_in_to_create_an_annotation);
            }


        }
    };

    /**
     * Builds the local copy of the annotation the server just accepted, using the screen's ids and
     * text, the reply's id and the user's profile from default preferences.
     */
    void fillAnnotationField(NewAnnotation newAnnotation){

        SharedPreferences mPreferences;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        annotation.protocol_id = pId;
        // Step id 0 is stored for an annotation on the whole protocol.
        if (isStep)
            annotation.step_id = sId;
        else
            annotation.step_id = 0;
        annotation.annotation = annotationText.getText().toString();
        // A new annotation starts editable, with zero up and down scores.
        annotation.can_edit = 1;
        annotation.annotation_id = newAnnotation.aid;
        annotation.score_down = 0;
        annotation.score_up = 0;
        // type arrives as text from the arguments; a non-numeric value throws
        // NumberFormatException, which the SQLException catch in Done does not handle.
        annotation.type =Integer.parseInt(type);
        // update_date gets the seconds value first, and the int cast of that assignment goes to
        // last_updated and created_date, so all three hold the same second; e.g. 1234567 ms gives
        // 1234.
        annotation.created_date = annotation.last_updated = (int) (annotation.update_date = System.currentTimeMillis() / 1000L);




        // A profile value missing from preferences is stored as an empty string.
        annotation.profile_image = mPreferences.getString(Config.PROFILE_IMAGE, "");
        annotation.full_name = mPreferences.getString(Config.FULL_NAME, "");
        annotation.affiliation = mPreferences.getString(Config.AFFILIATION, "");
        annotation.chat_id = mPreferences.getString(Config.CHAT_ID, "");
    }

    /**
     * Leaves without sending anything, so the typed text is lost.
     */
    View.OnClickListener Back = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getFragmentManager().popBackStack();
        }
    };

}
