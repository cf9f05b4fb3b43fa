/*
 * Shows the account part of settings and switches it between a signed-out form and a signed-in
 * profile; the stored logged_in flag in the default SharedPreferences decides which one shows.
 * onCreateView binds the views, loads mPreferences and wires the buttons. After that, onStart sets
 * the action bar and onResume fills the profile, so mPreferences must already be loaded when those
 * two run. Signing in hands the typed credentials to SocialLogin on a background task; signing out
 * clears stored profile data, local tables and the avatar. The edit button re-authenticates
 * through getInfoUser with the stored credentials, then refreshes the profile and opens
 * SettingsEditFragment.
 */
package com.calbevel.benchtools.settings;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lornetec.utility.Functions;
import com.lornetec.utility.LoadingAPITask;
import com.lornetec.utility.RoundedImageView;
import com.calbevel.benchtools.AutoImageButton;
import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.DownloadImage;
import com.calbevel.benchtools.Installation;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.api.JSONRequestLC;
import com.calbevel.benchtools.api.LoginResponse;
import com.calbevel.benchtools.api.sync.SyncLog;
import com.calbevel.benchtools.journal.album.PhotoDBHelper;
import com.calbevel.benchtools.labchat.PeopleDbHelper;
import com.calbevel.benchtools.labchat.events.StopPresence;
import com.calbevel.benchtools.protocols.ProtocolsDatabase;
import com.calbevel.benchtools.pubchase.Options;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * getMainActivity is used both to check connectivity and to swap the visible fragment.
 */
public class SignInMainFragment extends ContentFragment {
    /**
     * Each field with this annotation is filled by ButterKnife.inject in onCreateView and stays
     * null until then.
     */
    @InjectView(R.id.bt_login_button)
    Button mLoginButton;

    @InjectView(R.id.password_field)
    EditText mPasswordField;

    @InjectView(R.id.username_field)
    EditText mUsernameField;

    @InjectView(R.id.start_sync_button)
    Button mStartSyncButton;

    @InjectView(R.id.section_sync)
    ViewGroup mSyncSectionView;

    @InjectView(R.id.section_user)
    ViewGroup mSectionUser;

    @InjectView(R.id.section_logout)
    ViewGroup mSectionLogOut;

    @InjectView(R.id.user_image)
    RoundedImageView mUserImageView;

    @InjectView(R.id.user_fullname)
    TextView mFullNameField;

    @InjectView(R.id.user_email)
    TextView mEmailField;

    @InjectView(R.id.backup_messsage)
    TextView mBackupField;

    @InjectView(R.id.bt_edit_button)
    Button mEditButton;

    @InjectView(R.id.user_affiliation)
    TextView mAffiliationField;

    @InjectView(R.id.google_button)
    AutoImageButton mGoogleButton;

    @InjectView(R.id.social_login)
    ViewGroup mSocialLoginSection;

    @InjectView(R.id.twitter_button)
    AutoImageButton mTwitterButton;

    @InjectView(R.id.facebook_button)
    AutoImageButton mFacebookButton;

    /**
     * The field is public and static, so it can be reached without a fragment instance. Each
     * onCreateView points it at the newest layout's view.
     */
    public static TextView mSyncMessageField;
    /**
     * This key holds the login name. Logout keeps it, so the next onCreateView prefills the field
     * with it.
     */
    public static final String USERNAME_KEY = "username";
    /**
     * Logout removes this key. The edit dialog reads the same key through the literal "password".
     */
    public static final String PASSWORD_KEY = "password";

    private SharedPreferences mPreferences;
    /**
     * The one shared instance is used only in onResume, on the main thread.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd MMMM yyyy 'at' HH:mm");
    /**
     * The Activity captured in onCreateView; the logout handler passes it to the journal and
     * protocol calls.
     */
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.settings_signin, container, false);
        // Must run before any injected field is touched below, since all of them are null until
        // then.
        ButterKnife.inject(this, view);
        // The sync message view has no @InjectView field, so it is found by hand in the same
        // inflated tree.
        mSyncMessageField = (TextView) view.findViewById(R.id.sync_message_field);
        Functions.setClearError(mUsernameField);
        Functions.setClearError(mPasswordField);
        // updateFields on the next lines and the later onStart and onResume calls all read
        // mPreferences, so it has to be set here first.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mUsernameField.setText(mPreferences.getString(USERNAME_KEY, ""));
        // Sets the button text and social section from the stored flag before the view is first
        // shown.
        updateFields();

        context = getActivity();

        // Starts a journal sync through SocialLogin when online; offline it only shows a toast.
        mStartSyncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Functions.isOnline(getMainActivity())) {
                    SocialLogin socialLogin = new SocialLogin();
                    socialLogin.syncJournal(getActivity(), false);
                } else {
                    Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_LONG).show();
                }
            }
        });
        // When SOCIAL_LOGIN is 1, or unset, since 1 is the default, the user must retype the
        // stored password before getInfoUser runs. Other login types go straight to getInfoUser.
        // Offline, an alert is shown instead.
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Functions.isOnline(getActivity())) {
                    if (mPreferences.getInt(Config.SOCIAL_LOGIN,1) == 1) {
                        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_password, null);
                        // This local shadows the fragment's mPasswordField. Inside this dialog the
                        // name means the dialog's own EditText.
                        final EditText mPasswordField = (EditText) v.findViewById(R.id.password_field);
                        Button mCancelButton = (Button) v.findViewById(R.id.cancel_button);
                        Button mConfirmationButton = (Button) v.findViewById(R.id.confirmation_button);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setView(v);
                        builder.setTitle("Input password");
                        final AlertDialog dlg = builder.create();
                        mConfirmationButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // On a match, getInfoUser starts the request before the dialog
                                // closes. On a mismatch, a second dialog opens on top, and the
                                // outer one stays up for another try.
                                if (mPasswordField.getText().toString().equals(mPreferences.getString("password", ""))) {
                                    getInfoUser();
                                    dlg.dismiss();
                                } else {
                                    AlertDialog.Builder dialog =new AlertDialog.Builder(getActivity());
                                    dialog.setMessage("Wrong password");
                                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int arg1) {
                                            // Clears the typed text so the next attempt starts
                                            // from empty.
                                            mPasswordField.setText("");
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        });
                        mCancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dlg.dismiss();
                                Functions.hideSoftInputForView(mPasswordField);
                            }
                        });

                        // The dialog can't be dismissed with back or an outside tap, so only
                        // Confirm, on a match, or Cancel closes it.
                        dlg.setCancelable(false);
                        dlg.show();
                    } else {
                        getInfoUser();
                    }
                } else {
                        Functions.showAlertMessage(getActivity(), R.string.error_dialog);
                }
            }
        });
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button logs out when logged_in is true and logs in otherwise.
                // updateFields sets its label to match.
                if (mPreferences.getBoolean("logged_in", false)) {
                    JSONRequestLC.createJournal(context, false, false);
                    ProtocolsDatabase db = ProtocolsDatabase.getInstance(context);
                    db.clearLocalProtocols();
                    db.deleteRecentLocal();

                    // StopPresence is posted before the credentials are cleared below.
                    MainBus.bus.post(new StopPresence());
                    // The username is kept while the password and all profile strings are blanked.
                    // After logout the login form still shows the last name, and onResume finds no
                    // profile to show.
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putBoolean("logged_in", false);
                    editor.remove(PASSWORD_KEY);

                    editor.putString(Config.FULL_NAME, "");
                    editor.putString(Config.FIRST_NAME, "");
                    editor.putString(Config.LAST_NAME, "");
                    editor.putString(Config.AFFILIATION, "");
                    editor.putString(Config.CHAT_ID, "");
                    editor.putString(Config.PROFILE_IMAGE, "");
                    // commit writes synchronously, so the updateFields call below already sees
                    // logged_in as false.
                    editor.commit();

                    Toast.makeText(getActivity(), R.string.you_have_been_logged_out, Toast.LENGTH_LONG).show();

                    Installation.resetID(getActivity());
                    Functions.deleteFile("avatar.png", "system/");
                    PeopleDbHelper.clearTable(getActivity());
                    PhotoDBHelper.clearTable(getActivity());

                    // Both answers switch the login type back to 1, and YES also deletes the
                    // journal images and thumbnails. In each branch, SOCIAL_LOGIN is checked for 3
                    // before setTypeLogin(1, ...) runs, so loginToTwitter(false) still runs for a
                    // user who signed in that way.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage("Do you want to delete all images?");
                    dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            Functions.deleteFilesInFolder("journal/");
                            Functions.deleteFilesInFolder("journal/thumb/");
                            if (mPreferences.getInt(Config.SOCIAL_LOGIN, 1) == 3) {
                                TwitterLogin twitter = new TwitterLogin(getActivity(), "");
                                twitter.loginToTwitter(false);
                            }
                            SocialLogin.setTypeLogin(1, getActivity());
                        }
                    });
                    dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mPreferences.getInt(Config.SOCIAL_LOGIN, 1) == 3) {
                                TwitterLogin twitter = new TwitterLogin(getActivity(), "");
                                twitter.loginToTwitter(false);
                            }
                            SocialLogin.setTypeLogin(1, getActivity());
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    // show does not block, so the screen and action bar switch to the signed-out
                    // state right away, while the question is still open.
                    updateFields();
                    updateActionBar();
                } else
                if (Functions.isOnline(getMainActivity())) {
                    // The two checks are separate, so when both fields are blank both get an error
                    // at once.
                    if (mPasswordField.getText().toString().isEmpty()) {
                        mPasswordField.setError(getString(R.string.enter_password));
                    }
                    if (mUsernameField.getText().toString().isEmpty()) {
                        mUsernameField.setError(getString(R.string.enter_email));
                    }
                    // Despite its name, isEmpty is true only when both fields have text. The
                    // single & evaluates both sides.
                    final boolean isEmpty = !mPasswordField.getText().toString().isEmpty() &
                            !mUsernameField.getText().toString().isEmpty();
                    if (isEmpty) {
                        // The login type is reset to 1 before the request, since this form is the
                        // password path.
                        SocialLogin.setTypeLogin(1, getActivity());
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        // doLogin runs in doInBackground, off the main thread. This handler does
                        // not redraw the screen afterwards; onResume and updateFields show the new
                        // state when they next run.
                        LoadingAPITask task = new LoadingAPITask() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                SocialLogin socialLogin = new SocialLogin();
                                socialLogin.doLogin(mUsernameField.getText().toString(), mPasswordField.getText().toString(), getActivity());
                                return null;
                            }
                        };
                        task.execute();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Each social button checks connectivity first. mGoogleButton and mFacebookButton open
        // their own activities, while mTwitterButton starts TwitterLogin in place with true, where
        // logout passes false.
        mGoogleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Functions.isOnline(getActivity())) {
                    startActivity(new Intent(getActivity(), GooglePlusActivity.class));
                } else {
                    Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_LONG).show();
                }
            }
        });
        mTwitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Functions.isOnline(getActivity())) {
                    TwitterLogin twitter = new TwitterLogin(getActivity(), "");
                    twitter.loginToTwitter(true);
                } else {
                    Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_LONG).show();
                }
            }
        });
        mFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Functions.isOnline(getActivity())) {
                    startActivity(new Intent(getActivity(), FacebookActivity.class));
                } else {
                    Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }

    /**
     * In the logged-in case this only changes the button text, the edit button and the social
     * section. onResume shows the user and sync sections before calling it. In the logged-out case
     * every section is set here.
     */
    private void updateFields() {
        if (mPreferences.getBoolean("logged_in", false)) {
            mLoginButton.setText(R.string.logout);
            mEditButton.setVisibility(View.VISIBLE);
            mSocialLoginSection.setVisibility(View.GONE);
        } else {
            mLoginButton.setText(R.string.login);
            mSectionUser.setVisibility(View.GONE);
            mSectionLogOut.setVisibility(View.VISIBLE);
            mSyncSectionView.setVisibility(View.GONE);
            mBackupField.setVisibility(View.VISIBLE);
            mEditButton.setVisibility(View.GONE);
            mSocialLoginSection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on every return to the screen, so values saved elsewhere, such as by
     * SettingsEditFragment, appear without rebuilding the view.
     */
    @Override
    public void onResume(){
        super.onResume();
        if (mPreferences.getBoolean("logged_in", false)) {
            mSectionUser.setVisibility(View.VISIBLE);
            mSectionLogOut.setVisibility(View.GONE);
            mSyncSectionView.setVisibility(View.VISIBLE);
            mBackupField.setVisibility(View.GONE);
            // The name is trimmed before the check. A FULL_NAME of "   " counts as empty, which
            // hides the name and moves the email down 30 pixels. A value of "Ann" shows the name,
            // and the email margin is 0.
            if (!mPreferences.getString(Config.FULL_NAME, "").trim().isEmpty()) {
                mFullNameField.setText(mPreferences.getString(Config.FULL_NAME, ""));
                ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                marginParams.setMargins(0, 0, 0, 0);
                // The params are LinearLayout.LayoutParams, which assumes the email field's parent
                // is a LinearLayout.
                mEmailField.setLayoutParams(new LinearLayout.LayoutParams(marginParams));
            } else {
                mFullNameField.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                marginParams.setMargins(0, 30, 0, 0);
                mEmailField.setLayoutParams(new LinearLayout.LayoutParams(marginParams));
            }
            if (mPreferences.getString(Config.AFFILIATION, "").isEmpty()) {
                mAffiliationField.setVisibility(View.GONE);
            } else {
                mAffiliationField.setVisibility(View.VISIBLE);
                mAffiliationField.setText(mPreferences.getString(Config.AFFILIATION, ""));
            }
            // This is the same path getInfoUser downloads the profile image to. If no file is
            // there, createFromPath returns null and the image view shows nothing.
            final File new_dir = new File(Environment.getExternalStorageDirectory() + "/benchtools/system/avatar.png");
            mEmailField.setText(mPreferences.getString(USERNAME_KEY, ""));
            mUserImageView.setImageDrawable(Drawable.createFromPath(new_dir.getAbsolutePath()));

            SyncLog syncLog = new SyncLog();
            // The text is the localized label followed by the sync date in DATE_FORMAT.
            mSyncMessageField.setText(getString(R.string.last_synchronized) + DATE_FORMAT.format(syncLog.getSyncDate()));
            // Runs after the sections above are shown, to set the logout label and hide the social
            // login section.
            updateFields();
        } else {
            // Signed out: only the three sections are switched here; updateFields from
            // onCreateView or logout has set the rest.
            mSectionUser.setVisibility(View.GONE);
            mSectionLogOut.setVisibility(View.VISIBLE);
            mSyncSectionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next screen may already have put up its own bar; only this screen's is taken down.
        if (getActivity().getActionBar().getCustomView() == cView) {
            // The title was hidden by the signed-out branch of updateActionBar, so it is turned
            // back on here.
            getActivity().getActionBar().setCustomView(null);
            getActivity().getActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Holds the custom bar view inflated by the most recent signed-out updateActionBar call. It
     * stays null if that branch never ran, and onDestroyView compares against it.
     */
    View cView;

    /**
     * onStart comes after onCreateView, so mPreferences is set when updateActionBar reads it.
     */
    @Override
    public void onStart() {
        super.onStart();
        updateActionBar();
    }


    /**
     * When signed in, the title and icon are set. When signed out, the title is hidden, and a new
     * custom bar holding a register button is inflated on every call.
     */
    private void updateActionBar() {
        if (mPreferences.getBoolean("logged_in", false)) {
            getActivity().getActionBar().setTitle(R.string.settings);
            getActivity().getActionBar().setIcon(getResources().getDrawable(R.drawable.ic_launcher));
        } else {
            getActivity().getActionBar().setIcon(getResources().getDrawable(R.drawable.ic_launcher));
            getActivity().getActionBar().setDisplayShowTitleEnabled(false);
            getActivity().getActionBar().setDisplayShowCustomEnabled(true);

            LayoutInflater inflator = getActivity().getLayoutInflater();
            cView = inflator.inflate(R.layout.settings_actionbar_signin, null);

            // MATCH_PARENT in both directions makes the custom view fill the whole bar.
            RelativeLayout.LayoutParams LayoutParams1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            ActionBar.LayoutParams ActBarParams = new ActionBar.LayoutParams(LayoutParams1);
            getActivity().getActionBar().setCustomView(cView, ActBarParams);
            Button registerButton = (Button) cView.findViewById(R.id.action_register_button);

            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // Swaps in RegisterMainFragment, then hides the keyboard for whatever view has
                   // focus.
                   getMainActivity().setContentFragment(new RegisterMainFragment());
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            });
        }
    }

    /**
     * Sends a login request built from the stored credentials of the current SOCIAL_LOGIN type. On
     * status "OK" it stores the returned profile and opens SettingsEditFragment. Any other status
     * does nothing, and a request failure shows an alert.
     */
    private void getInfoUser() {
        Client client = ClientFactory.makeClient();
        Callback<LoginResponse> cb = new Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse loginObject, Response response) {
                if (loginObject.status.equals("OK")) {
                    Functions.deleteFile("avatar.png", "system/");
                    String full_name;
                    // Each of the four profile strings turns null or empty into "". A null
                    // fullName is saved as "", so onResume then hides the name.
                    if (loginObject.fullName != null && !loginObject.fullName.isEmpty()) {
                        full_name = loginObject.fullName;
                    } else {
                        full_name = "";
                    }
                    String affiliation;
                    if (loginObject.affiliation != null && !loginObject.affiliation.isEmpty()) {
                        affiliation = loginObject.affiliation;
                    } else {
                        affiliation = "";
                    }
                    String first_name;
                    if (loginObject.firstName != null && !loginObject.firstName.isEmpty()) {
                        first_name = loginObject.firstName;
                    } else {
                        first_name = "";
                    }
                    String last_name;
                    if (loginObject.lastName != null && !loginObject.lastName.isEmpty()) {
                        last_name = loginObject.lastName;
                    } else {
                        last_name = "";
                    }
                    DownloadImage downloadImage = new DownloadImage() {
                    };
                    File new_dir = new File(Environment.getExternalStorageDirectory() + "/benchtools/system/avatar.png");
                    // The image URL and the avatar path are handed to DownloadImage; the old
                    // avatar file was deleted above.
                    downloadImage.execute(loginObject.profileImage, new_dir.getAbsolutePath());
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putString(Config.FULL_NAME, full_name);
                    editor.putString(Config.AFFILIATION, affiliation);
                    // profileImage is stored as returned, without the null-to-empty step used for
                    // the other four values.
                    editor.putString(Config.PROFILE_IMAGE, loginObject.profileImage);
                    editor.putString(Config.FIRST_NAME, first_name);
                    editor.putString(Config.LAST_NAME, last_name);
                    // The profile is written before the screen switch below, and it is written
                    // even if the fragment is no longer added.
                    editor.commit();
                    // The user may have left the screen before the reply: the edit screen opens only from it.
                    if (!isAdded()) return;
                    getMainActivity().setContentFragment(new SettingsEditFragment());
                    // Here mPasswordField is the fragment's own login field, not the dialog's.
                    Functions.hideSoftInputForView(mPasswordField);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // The reply can arrive after the fragment is detached, when getActivity returns
                // null, so the alert is then skipped.
                if (getActivity() != null) {
                    Functions.showAlertMessage(getActivity(), R.string.error_dialog);
                }
            }
        };
        // Login type: 1 = password, 2 = Google, 3 = Twitter
        if (mPreferences.getInt(Config.SOCIAL_LOGIN, 1) == 1) {
            // Password login sends the user id, the stored username and the stored password.
            client.authenticate(Options.userID(getActivity()), mPreferences.getString(USERNAME_KEY, ""), mPreferences.getString(PASSWORD_KEY, ""), cb);
        } else
        if (mPreferences.getInt(Config.SOCIAL_LOGIN, 1) == 2) {
            // Login type 2 sends the stored GOOGLE_ID and the first name, last name and image URL
            // saved from earlier logins.
            client.authenticate_google(Options.userID(getActivity()), mPreferences.getString(USERNAME_KEY, ""), mPreferences.getString(SocialConstants.GOOGLE_ID, ""),
                    mPreferences.getString(Config.FIRST_NAME, ""), mPreferences.getString(Config.LAST_NAME, ""), mPreferences.getString(Config.PROFILE_IMAGE, ""), cb);
        } else
        if (mPreferences.getInt(Config.SOCIAL_LOGIN, 1) == 3) {
            // Login type 3 sends the stored token and id. Any SOCIAL_LOGIN value other than 1, 2
            // or 3 matches no branch, so no request is made and cb never runs.
            client.authenticate_twitter(Options.userID(getActivity()), mPreferences.getString(USERNAME_KEY, ""), mPreferences.getString(SocialConstants.TWITTER_TOKEN, ""),
                    mPreferences.getString(SocialConstants.TWITTER_ID, ""), mPreferences.getString(Config.FIRST_NAME, ""),
                    mPreferences.getString(Config.LAST_NAME, ""), mPreferences.getString(Config.PROFILE_IMAGE, ""), cb);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API level 15 up, the calling thread's StrictMode policy is replaced with one that
        // permits every check, so disk and network calls on that thread are not flagged.
        if (android.os.Build.VERSION.SDK_INT > 14) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

    }
}
