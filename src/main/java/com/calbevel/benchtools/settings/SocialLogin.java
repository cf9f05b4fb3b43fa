/*
 * Signs a user in to the backend either by email and password or through one of three social
 * providers, chosen by an integer login type kept in default shared preferences (1 email, 2
 * Google, 3 Twitter, 4 Facebook, and 1 when unset). doLogin shows a progress dialog on the main
 * thread and sends the matching authenticate request. On an OK reply it stores the profile in
 * preferences, hands off the avatar download and starts both syncs, and syncJournal then closes
 * the sign-in screen and dismisses that dialog. A SOCIAL reply offers the provider's login or a
 * password reset instead. setTypeLogin must run before doLogin so the right request is chosen.
 */
package com.calbevel.benchtools.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lornetec.utility.Functions;
import com.lornetec.utility.LoadingSyncAPI;
import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.DownloadImage;
import com.calbevel.benchtools.Installation;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.api.JSONRequestLC;
import com.calbevel.benchtools.api.LoginResponse;
import com.calbevel.benchtools.api.ResponseRequest;
import com.calbevel.benchtools.api.sync.SyncLog;
import com.calbevel.benchtools.molarity.MolaritySyncProcessor;
import com.calbevel.benchtools.pubchase.LibraryFragment;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SocialLogin {

    /**
     * Progress dialog created on the main thread by doLogin and dismissed by whichever reply path
     * ends the login; it stays null until the posted runnable has run.
     */
    ProgressDialog dialog;
    /**
     * Default shared preferences, assigned only at the start of doLogin; syncJournal reads it too,
     * so syncJournal must follow a doLogin call on the same instance.
     */
    public SharedPreferences mPreferences;
    /**
     * Provider profile values sent with the Google, Twitter and Facebook requests; twitterToken is
     * read only by the Twitter request and stays null when the four-argument constructor is used.
     */
    public String firstName, lastName, userID, imgUrl, twitterToken;
    /**
     * Formats the last-sync time as day, full month name, year, the literal word at, and a 24-hour
     * hours:minutes time.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd MMMM yyyy 'at' HH:mm");

    public SocialLogin(String firstName, String lastName, String userID, String imgUrl, String twitterToken) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.userID = userID;
        this.imgUrl = imgUrl;
        this.twitterToken = twitterToken;
    }

    public SocialLogin(String firstName, String lastName, String userID, String imgUrl) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.userID = userID;
        this.imgUrl = imgUrl;

    }

    /**
     * Leaves every profile field null, which suits the email and password path because it sends
     * none of them.
     */
    public SocialLogin(){

    }

    /**
     * The request is chosen from the stored login type: type 1 sends userEmail and password, types
     * 2 to 4 send the profile fields held by this instance, and any other value sends no request.
     * The mContext passed in is cast to Activity by later steps.
     */
    public void doLogin(final String userEmail, final String password, final Context mContext) {
        this.mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Posting to the main looper keeps the dialog creation on the UI thread whatever thread
        // calls doLogin.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {

                dialog = new ProgressDialog(mContext);
                dialog.setTitle("Logging In");
                dialog.setMessage("Logging In to BenchTools");
                dialog.setCancelable(true);
                dialog.show();
            }
        });

        final Client client = ClientFactory.makeClient();
        Callback<LoginResponse> cb = new Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse loginObject, Response response) {

                // OK means the credentials were accepted, SOCIAL means the account belongs to a
                // social provider, and any other status is shown as a login error.
                if (loginObject.status.equals("OK")) {
                    String fullName,affiliation,firstName,lastName;

                    // Each missing or empty profile field becomes an empty string, so the
                    // preference keys written below always receive a string.
                    if (loginObject.fullName != null && !loginObject.fullName.isEmpty()){
                        fullName = loginObject.fullName;
                    }else{
                        fullName = "";
                    }

                    if (loginObject.affiliation != null && !loginObject.affiliation.isEmpty()){
                        affiliation = loginObject.affiliation;
                    }else{
                        affiliation = "";
                    }

                    if (loginObject.firstName != null && !loginObject.firstName.isEmpty()){
                        firstName = loginObject.firstName;
                    }else{
                        firstName = "";
                    }

                    if (loginObject.lastName != null && !loginObject.lastName.isEmpty()){
                        lastName = loginObject.lastName;
                    }else{
                        lastName = "";
                    }

                    DownloadImage downloadImage = new DownloadImage() {
                    };

                    // Hands the profile image address and the avatar file path under external
                    // storage to DownloadImage.
                    downloadImage.execute(loginObject.profileImage,new File(Environment.getExternalStorageDirectory() +
                            "/benchtools/system/avatar.png").getAbsolutePath());

                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putString("username", userEmail);
                    editor.putString("password", password);
                    // The stored user id is this installation's id, not a value taken from the
                    // login reply.
                    editor.putString(Config.USER_ID, Installation.id(mContext));
                    editor.putString(Config.FULL_NAME, fullName);
                    editor.putString(Config.FIRST_NAME, firstName);
                    editor.putString(Config.LAST_NAME, lastName);
                    editor.putString(Config.AFFILIATION, affiliation);
                    editor.putString(Config.PROFILE_IMAGE, loginObject.profileImage);
                    editor.putBoolean("logged_in", true);
                    // commit writes synchronously, so the logged_in flag and profile are saved
                    // before the sync steps below run.
                    editor.commit();

                    LibraryFragment.updateLibraryIDs(mContext);

                    MolaritySyncProcessor.callSync(mContext, true); // call http sync
                    // With isClose true, syncJournal is what closes the sign-in screen and
                    // dismisses the progress dialog on this path.
                    syncJournal(mContext, true);
                } else if (loginObject.status.equals("SOCIAL")) {
                    // This dismisses the progress dialog field; the local builder declared below
                    // is also named dialog and shadows the field for the rest of this branch.
                    dialog.dismiss();

                    StringBuilder sb = new StringBuilder();
                    sb.append("You used ")
                            .append(loginObject.typeSocial)
                            .append(" to create your account, please press [Login with ")
                            .append(loginObject.typeSocial)
                            .append("] to login or [reset your password] to login with CalbeVel account.");

                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setMessage(sb);
                    dialog.setPositiveButton("Login with " + loginObject.typeSocial,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int arg1) {
                                    // typeSocial is matched by substring, so a value containing
                                    // twitter starts the Twitter flow; a value matching none of
                                    // the three makes the button only close the alert.
                                    if (loginObject.typeSocial.contains("google")) {
                                        ((Activity) mContext).startActivity(new Intent(((Activity) mContext), GooglePlusActivity.class));
                                    } else if (loginObject.typeSocial.contains("twitter")) {
                                        // Passing true selects the branch of loginToTwitter that
                                        // is not marked as signing in with another account.
                                        new TwitterLogin(mContext, "").loginToTwitter(true);
                                    } else if (loginObject.typeSocial.contains("facebook")) {
                                        ((Activity) mContext).startActivity(new Intent(((Activity) mContext), FacebookActivity.class));
                                    }

                                }
                            });
                    dialog.setNegativeButton("Reset your password",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int arg1) {
                                    // The outcome is reported only through resetPassword's own
                                    // alerts.
                                    resetPassword(mContext);
                                }
                            });
                    dialog.show();

                    } else {
                        Functions.showAlertMessage(mContext, R.string.error_login);
                        dialog.dismiss();

                    }

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Any network or parsing failure clears logged_in, which also lets TwitterLogin
                // start a new flow later because it checks the same flag.
                dialog.dismiss();

                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean("logged_in", false);
                editor.commit();

                Functions.showAlertMessage(mContext, R.string.error_login);

            }
        };

        // The default of 1 treats an unset login type as email and password.
        if (mPreferences.getInt(Config.SOCIAL_LOGIN,1)==1) {
            client.authenticate(Installation.id(mContext), userEmail, password, cb);
        } else if (mPreferences.getInt(Config.SOCIAL_LOGIN,1) == 2) {
            client.authenticate_google(Installation.id(mContext), userEmail, userID, this.firstName, this.lastName,
                    this.imgUrl, cb);
        } else if (mPreferences.getInt(Config.SOCIAL_LOGIN,1) == 3) {
            client.authenticate_twitter(Installation.id(mContext), userEmail, this.twitterToken,
                    userID, this.firstName, this.lastName, this.imgUrl, cb);
        } else if (mPreferences.getInt(Config.SOCIAL_LOGIN,1) == 4) {
            client.authenticate_facebook(Installation.id(mContext), userEmail, this.userID,
                    this.firstName, this.lastName, this.imgUrl, cb);
        }
    }


    /**
     * Runs journal creation through LoadingSyncAPI, bound to the sign-in fragment's sync message
     * field, and refreshes that field when done; isClose decides whether the sign-in screen and
     * progress dialog are closed afterwards.
     */
    protected void syncJournal(final Context mContext,final boolean isClose) {
        LoadingSyncAPI loadingSyncAPI = new LoadingSyncAPI(mContext, SignInMainFragment.mSyncMessageField) {
            @Override
            protected Boolean doInBackground(String... params) {
                JSONRequestLC.createJournal(mContext, true, isClose);
                // The result is ignored; onPostExecute behaves the same whatever createJournal
                // did.
                return null;
            }

            protected void onPostExecute(Boolean res) {
                // The field shows the last_synchronized string followed by the date read from a
                // new SyncLog, formatted with DATE_FORMAT.
                final SyncLog syncLog = new SyncLog();
                SignInMainFragment.mSyncMessageField.setText(mContext.getString(R.string.last_synchronized) +
                        DATE_FORMAT.format(syncLog.getSyncDate()));
                //if sync and close was checked - close dialog

                if (isClose) {
                    // Types 2 and 4 finish the whole Activity, type 1 pops the fragment back stack
                    // and type 3 leaves the screen open; the progress dialog is dismissed in every
                    // case.
                    if (mPreferences.getInt(Config.SOCIAL_LOGIN,1)== 2 || mPreferences.getInt(Config.SOCIAL_LOGIN,1) == 4) {
                        ((Activity) mContext).finish();
                    } else if (mPreferences.getInt(Config.SOCIAL_LOGIN,1) == 1) {
                        ((Activity) mContext).getFragmentManager().popBackStack();
                    }
                    dialog.dismiss();
                }
            }
        };
        loadingSyncAPI.execute();
    }

    /**
     * Sends the reset request keyed only by installation id; a reply other than OK shows nothing,
     * and a failed call shows the generic error alert.
     */
    private void resetPassword(final Context mContext) {
        Client client = ClientFactory.makeClient();

        Callback<ResponseRequest> cb = new Callback<ResponseRequest>() {
            @Override
            public void success(ResponseRequest result, Response response) {
                //check result
                if (result.request.equals("OK")) {
                    Functions.showAlertMessage(mContext, R.string.reset_password);
                }
            }


            @Override
            public void failure(RetrofitError error) {
                Functions.showAlertMessage(mContext, R.string.error_dialog);
            }
        };

        client.mresetpassword(Installation.id(mContext), cb);

    }
    /**
     * Stores the login type read by doLogin and syncJournal; apply updates the in-memory
     * preferences at once and writes to disk later, so a following doLogin already sees the new
     * value.
     */
    public static void setTypeLogin(int typeLogin, Context context){
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(Config.SOCIAL_LOGIN, typeLogin);
        editor.apply();
    }

}
