/*
 * Shows the Lab Chat enable screen and picks which of its sections are visible from network state,
 * login state and stored preferences. onCreateView inflates the layout, binds the views and loads
 * the default SharedPreferences. The click handler and onResume both read those preferences, so
 * onCreateView must run first. Tapping activate either asks the server to enable chat, when a full
 * name is stored, or shows a dialog that leads to sign-in. onResume sets the action bar, leaves
 * the screen when a chat ID already exists, and shows the offline message, the signed-in profile,
 * or the register and sign-in prompt.
 */
package com.calbevel.benchtools.labchat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lornetec.utility.RoundedImageView;
import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.pubchase.Options;
import com.calbevel.benchtools.settings.RegisterMainFragment;
import com.calbevel.benchtools.settings.SignInMainFragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LabChatEnableFragment extends ContentFragment {

    @InjectView(R.id.user_image)
    RoundedImageView mUserView;
    @InjectView(R.id.full_name)
    TextView mFullNameField;
    @InjectView(R.id.activate_button)
    Button mActivateButton;
    @InjectView(R.id.enable_chat_section)
    ViewGroup mChatSection;
    @InjectView(R.id.empty_section)
    ViewGroup mEmptySection;
    @InjectView(android.R.id.empty)
    TextView mEmptyField;
    @InjectView(R.id.empty_register_button)
    Button mRegisterButton;
    @InjectView(R.id.empty_sign_button)
    Button mSignInButton;
    @InjectView(R.id.login_section)
    ViewGroup mLoginSection;
    private IntentFilter mNetworkStateChangedFilter;
    private BroadcastReceiver mNetworkStateIntentReceiver;
    /**
     * Assigned in onCreateView from the activity's default preferences; the activate handler and
     * onResume read FULL_NAME and CHAT_ID from it.
     */
    SharedPreferences mPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cl_enable_fragment, container, false);
        ButterKnife.inject(this, view);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mActivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored name is trimmed before the check, so a name of only spaces counts as
                // missing and shows the warning dialog instead of enabling chat.
                if (!mPreferences.getString(Config.FULL_NAME, "").trim().isEmpty()) {
                    chatEnable();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Warning");
                    // setCancelable(false) keeps the dialog from being dismissed with back or an
                    // outside tap, so the user must choose Show Settings or Cancel.
                    builder.setMessage("You need to set up your name and affiliation to enable chat")
                            .setCancelable(false)
                            .setPositiveButton("Show Settings",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            getMainActivity().setContentFragment(new SignInMainFragment());
                                        }
                                    })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
        return view;
    }

    /**
     * Sends the user ID from Options to the enableChat endpoint and returns at once. The outcome
     * arrives later through the Retrofit callback.
     */
    private void chatEnable() {
        Client client = ClientFactory.makeClient();
        Callback<ChatIDResponse> cb = new Callback<ChatIDResponse>() {
            @Override
            public void success(ChatIDResponse ResponseObject, Response response) {
                // Only an exact 200 status asks the main activity to switch chat state. Any other
                // status in success changes nothing.
                if (response.getStatus() == 200) {


                    getMainActivity().chatEnableOrDisable();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        };
        client.enableChat(Options.userID(getActivity()), cb);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().setTitle(R.string.lab_chat);
        getActivity().getActionBar().setIcon(getResources().getDrawable(R.drawable.icon_labchat));
        // A non-empty stored chat ID means this screen is not needed, so it is popped off the back
        // stack. The rest of the method still runs on the current views.
        if (!mPreferences.getString(Config.CHAT_ID, "").isEmpty()) {
            getFragmentManager().popBackStack();
        }
        // When online, the sections depend on login state. When offline, the chat and login
        // sections are hidden and only the empty section with the no-network text is shown.
        if (com.lornetec.utility.Functions.isOnline(getActivity())) {
            setEmptyView();
        } else {
            mChatSection.setVisibility(ViewGroup.GONE);
            mChatSection.setVisibility(ViewGroup.GONE);
            mEmptySection.setVisibility(ViewGroup.VISIBLE);
            mLoginSection.setVisibility(ViewGroup.GONE);
            mEmptyField.setText(R.string.no_network_connection);
        }
    }

    /**
     * Chooses between the profile view and the sign-in prompt using Options.userIsLoggedIn. The
     * signed-in branch does not set mLoginSection, so that section keeps whatever visibility it
     * already had.
     */
    private void setEmptyView() {

        if (Options.userIsLoggedIn(getActivity())) {
            mChatSection.setVisibility(ViewGroup.VISIBLE);
            mEmptySection.setVisibility(ViewGroup.GONE);
            mFullNameField.setText(mPreferences.getString(Config.FULL_NAME, ""));
            // Drawable.createFromPath returns null when the file cannot be decoded, and passing
            // null here leaves the image view without a drawable.
            mUserView.setImageDrawable(Drawable.createFromPath(com.lornetec.utility.Functions.openFile("/benchtools/system/", "avatar.png")));
        } else {
            mChatSection.setVisibility(ViewGroup.GONE);
            mEmptySection.setVisibility(ViewGroup.VISIBLE);
            mEmptyField.setText(R.string.please_sign_in_to_use_the_chat);
            mLoginSection.setVisibility(ViewGroup.VISIBLE);
            // These listeners are set again on each resume while signed out; each call replaces
            // the previous listener rather than adding another.
            mRegisterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().setContentFragment(new RegisterMainFragment());
                }
            });
            mSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().setContentFragment(new SignInMainFragment());
                }
            });
        }
    }
}
