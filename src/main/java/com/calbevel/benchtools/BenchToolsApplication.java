/*
 * Application startup. It creates the app's folders on external storage and loads the default
 * preferences. When online, it starts a background task that syncs protocols and fetches vendors,
 * and it re-authenticates a logged-in user with the login method stored in preferences.
 * MainActivity.isProtocolsReady is cleared before the sync and set again, together with a
 * ProtocolsEvent on MainBus, by markProtocolsReady when the vendor request fails, yields nothing
 * to store, or reaches its last vendor. An accepted login refreshes the stored profile and avatar;
 * a rejected one clears them and marks the user logged out.
 */
package com.calbevel.benchtools;

import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.lornetec.utility.Functions;
import com.lornetec.utility.LoadingAPITask;
import com.testflightapp.acra.annotation.ReportsCrashes;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.api.JSONRequestLC;
import com.calbevel.benchtools.api.LoginResponse;
import com.calbevel.benchtools.api.VendorDelta;
import com.calbevel.benchtools.labchat.events.StopPresence;
import com.calbevel.benchtools.protocols.api.ProtocolsSync;
import com.calbevel.benchtools.pubchase.APIClient;
import com.calbevel.benchtools.pubchase.LibraryFragment;
import com.calbevel.benchtools.pubchase.Options;
import com.calbevel.benchtools.settings.SocialConstants;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@ReportsCrashes( formKey = "" )
public class BenchToolsApplication extends MultiDexApplication {
    /**
     * Default shared preferences, assigned in onCreate before the login request is built; read to
     * choose the login method and written by the login callback.
     */
    SharedPreferences mPreferences;

    @Override
    public void onCreate() {
        // Runs before any request because every API call here passes Options.userID.
        Options.setUserID(this);
        // The system and system/vendors folders must exist before the avatar and vendor logos are
        // saved into them below.
        Functions.checkAndCreateDirectory(getApplicationContext(), "/benchtools/system");
        Functions.checkAndCreateDirectory(getApplicationContext(), "/benchtools/system/vendors");
        Functions.checkAndCreateDirectory(getApplicationContext(), "/benchtools/pubchase");
        Functions.checkAndCreateDirectory(getApplicationContext(), "/benchtools/journal/thumb");
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        APIClient.updateFileIDs();
        // doInBackground performs the online check, protocol sync and vendor request off the main
        // thread; onPostExecute only defers to the base class.
        LoadingAPITask loadingAPITask = new LoadingAPITask() {
            @Override
            protected Void doInBackground(Void... params) {
                if (Functions.isOnline(getApplicationContext())) {
                    // Cleared before syncing so MainActivity sees protocols as not ready until
                    // markProtocolsReady sets the flag again; when offline the flag keeps its
                    // previous value.
                    MainActivity.isProtocolsReady = false;
                    new ProtocolsSync(getApplicationContext(), true).sync();
                    getVendors();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        };
        loadingAPITask.execute();
        // Checked again independently of the task; no login request is sent when offline or when
        // the user is not logged in.
        if (Functions.isOnline(getApplicationContext())) {
            if (Options.userIsLoggedIn(getApplicationContext())) {
                Client client = ClientFactory.makeClient();
                Callback<LoginResponse> cb = new Callback<LoginResponse>() {
                    @Override
                    public void success(LoginResponse loginObject, Response response) {
                        // Any status other than OK is treated as a rejected login and logs the
                        // user out locally.
                        if (loginObject.status.equals("OK")) {
                            // The old avatar is removed before a fresh one is downloaded from
                            // profileImage to the same path.
                            Functions.deleteFile("avatar.png", "system/");
                            String fullName;
                            // Null or empty profile fields are stored as empty strings so the
                            // saved values are never null.
                            if (loginObject.fullName != null && !loginObject.fullName.isEmpty())
                                fullName = loginObject.fullName;
                            else fullName = "";

                            String affiliation;
                            if (loginObject.affiliation != null && !loginObject.affiliation.isEmpty())
                                affiliation = loginObject.affiliation;
                            else affiliation = "";

                            String firstName;
                            if (loginObject.firstName != null && !loginObject.firstName.isEmpty())
                                firstName = loginObject.firstName;
                            else firstName = "";

                            String lastName;
                            if (loginObject.lastName != null && !loginObject.lastName.isEmpty())
                                lastName = loginObject.lastName;
                            else lastName = "";

                            DownloadImage downloadImage = new DownloadImage() {

                            };
                            // Target path is the external storage root plus
                            // /benchtools/system/avatar.png, the same file that
                            // deleteFile("avatar.png", "system/") removes.
                            downloadImage.execute(loginObject.profileImage, new File(Environment.getExternalStorageDirectory() + "/benchtools/system/avatar.png").getAbsolutePath());
                            SharedPreferences.Editor editor = mPreferences.edit();
                            editor.putString(Config.FULL_NAME, fullName);
                            editor.putString(Config.AFFILIATION, affiliation);
                            editor.putString(Config.PROFILE_IMAGE, loginObject.profileImage);
                            editor.putString(Config.FIRST_NAME, firstName);
                            editor.putString(Config.LAST_NAME, lastName);
                            // logged_in uses a literal key rather than a Config constant; commit
                            // writes synchronously, so the new profile is stored before the
                            // library IDs and journal are refreshed.
                            editor.putBoolean("logged_in", true);
                            editor.commit();
                            LibraryFragment.updateLibraryIDs(getApplicationContext());
                            JSONRequestLC.createJournal(getApplicationContext(), true, true);
                        } else {
                            // Local logout: posts StopPresence, blanks the name, chat id and image
                            // keys, resets the installation id and deletes the saved avatar.
                            MainBus.bus.post(new StopPresence());

                            SharedPreferences.Editor editor = mPreferences.edit();
                            editor.putBoolean("logged_in", false);
                            editor.putString(Config.FULL_NAME, "");
                            editor.putString(Config.FIRST_NAME, "");
                            editor.putString(Config.LAST_NAME, "");
                            editor.putString(Config.CHAT_ID, "");
                            editor.putString(Config.PROFILE_IMAGE, "");
                            editor.commit();
                            Installation.resetID(getApplicationContext());
                            Functions.deleteFile("avatar.png", "system/");
                        }
                    }

                    // A network failure leaves the stored login state and profile as they were.
                    @Override
                    public void failure(RetrofitError retrofitError) {

                    }
                };

                // SOCIAL_LOGIN selects the request and defaults to 1, username and password.
                // Values 2, 3 and 4 send the stored GOOGLE_ID, the TWITTER_TOKEN and TWITTER_ID,
                // or FACEBOOK_ID, each along with the saved names and image. Any other value sends
                // no request.
                if (mPreferences.getInt(Config.SOCIAL_LOGIN, 1) == 1) {

                    client.authenticate(Options.userID(getApplicationContext()), mPreferences.getString("username", ""), mPreferences.getString("password", ""), cb);

                } else if (mPreferences.getInt(Config.SOCIAL_LOGIN, 1) == 2) {

                    client.authenticate_google(Options.userID(getApplicationContext()), mPreferences.getString("username", ""), mPreferences.getString(SocialConstants.GOOGLE_ID, ""), mPreferences.getString(Config.FIRST_NAME, ""), mPreferences.getString(Config.LAST_NAME, ""), mPreferences.getString(Config.PROFILE_IMAGE, ""), cb);

                } else if (mPreferences.getInt(Config.SOCIAL_LOGIN, 1) == 3) {

                    client.authenticate_twitter(Options.userID(getApplicationContext()), mPreferences.getString("username", ""), mPreferences.getString(SocialConstants.TWITTER_TOKEN, ""), mPreferences.getString(SocialConstants.TWITTER_ID, ""), mPreferences.getString(Config.FIRST_NAME, ""), mPreferences.getString(Config.LAST_NAME, ""), mPreferences.getString(Config.PROFILE_IMAGE, ""), cb);
                } else if (mPreferences.getInt(Config.SOCIAL_LOGIN, 1) == 4) {

                    client.authenticate_facebook(Options.userID(getApplicationContext()), mPreferences.getString("username", ""), mPreferences.getString(SocialConstants.FACEBOOK_ID, ""), mPreferences.getString(Config.FIRST_NAME, ""), mPreferences.getString(Config.LAST_NAME, ""), mPreferences.getString(Config.PROFILE_IMAGE, ""), cb);
                }
            }

            Log.d("Syyync", "BenchToolsApplication sync is called");
        }
    }

    /**
     * Requests the vendor list. On an OK reply with at least one vendor, it clears the stored
     * vendors, stores each one and downloads the logo of each vendor whose showLogo is 1 to
     * system/vendors/vendor_<id>.png. A failure, a non-OK reply or an empty list goes straight to
     * markProtocolsReady.
     */
    private void getVendors() {
        Client client = ClientFactory.makeClient();
        Callback<VendorDelta> cb = new Callback<VendorDelta>() {
            @Override
            public void success(final VendorDelta vendorDelta, Response response) {
                if (vendorDelta.request.equals("OK")) {
                    if (vendorDelta.vendors.size() > 0) {
                        VendorsHelper.clearVendors(getApplicationContext());
                        // i counts from 1, so position equals vendors.size() only for the last
                        // vendor; with 3 vendors, only the third triggers markProtocolsReady,
                        // either directly or after its own logo download if showLogo is 1.
                        int i = 0;
                        for (final VendorDelta.VendorDetail vendorDetail : vendorDelta.vendors) {
                            i++;
                            final Vendor vendor = new Vendor();
                            vendor.vendorName = vendorDetail.vendorName;
                            vendor.vendorLogo = vendorDetail.vendorLogo;
                            vendor.showLogo = vendorDetail.showLogo;
                            vendor.vendorId = vendorDetail.vendorId;
                            vendor.vendorLink = vendorDetail.vendorLink;
                            vendor.vendorShortName = vendorDetail.vendorShortName;
                            VendorsHelper.createVendor(vendor, getApplicationContext());
                            // Copied into a final local so the anonymous DownloadImage can still
                            // read this vendor's position after the loop has moved on.
                            final int position = i;
                            if (vendorDetail.showLogo == 1) {

                                DownloadImage downloadImage = new DownloadImage() {
                                    @Override
                                    protected void onPostExecute(String file_url) {
                                        super.onPostExecute(file_url);
                                        if (position == vendorDelta.vendors.size()) {
                                            markProtocolsReady();
                                            Log.d("API TASK", "FINISHED");
                                        }
                                    }
                                };
                                downloadImage.execute(ClientFactory.host("http://www.vendor-logos.example") + vendorDetail.vendorLogo, new File(Environment.getExternalStorageDirectory() + "/benchtools/system/vendors/" + "vendor_" + vendor.vendorId + ".png").getAbsolutePath());
                            } else if (position == vendorDelta.vendors.size()) {
                                markProtocolsReady();
                            }
                        }


                    } else {
                        markProtocolsReady();
                    }
                } else {
                    markProtocolsReady();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                markProtocolsReady();
            }
        };

        client.mgetvendors(Options.userID(getApplicationContext()), cb);
    }

    /**
     * Posts to the main looper so the flag and the ProtocolsEvent are set on the main thread,
     * whichever thread the callback or download finishes on.
     */
    private void markProtocolsReady() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Marked here too: MainActivity, off the bus while paused, would miss the event.
                MainActivity.isProtocolsReady = true;
                MainBus.bus.post(new ProtocolsEvent());
            }
        });
    }
}
