/*
 * Runs the Twitter sign-in in two steps that share the static twitter client and request token.
 * loginToTwitter builds the OAuth client, gets a request token and opens the authentication page
 * in a browser. A later instance created with the returned verifier calls loginTwitter, which
 * trades the token for an access token, fills the inherited profile fields, saves the Twitter id
 * and token and asks the server whether an email is known. With an email it calls the inherited
 * doLogin directly; otherwise dialogTwitter asks the user for one first. Both steps are skipped
 * once the app-wide logged_in flag is set.
 */
package com.calbevel.benchtools.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lornetec.utility.Functions;
import com.calbevel.benchtools.Installation;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;

import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterLogin extends SocialLogin{

    // Twitter
    public static Twitter twitter;
    /**
     * Static so the token from loginToTwitter outlives that instance until a new one runs
     * loginTwitter with the verifier; if loginToTwitter has not run in this process, loginTwitter
     * only logs an error.
     */
    public static RequestToken requestToken;

    Context mContext;
    /**
     * A separate field from the inherited mPreferences that doLogin assigns; both hold the same
     * default preferences.
     */
    SharedPreferences mPreferences;
    String verifier;
    /**
     * Android's standard email address pattern, used to accept the address typed in dialogTwitter.
     */
    final Pattern emailPattern;

    public TwitterLogin(Context context, String verifier){
        this.mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.verifier = verifier;
        emailPattern = Patterns.EMAIL_ADDRESS;
    }

    public void loginTwitter() {

        if (!isTwitterLoggedInAlready()) {

            try {
                // Exchanges the saved request token and the verifier from the browser callback for
                // an access token; any failure in this block is only logged.
                AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);

                Log.e("Twitter OAuth Token", "> obtained");

                this.userID = String.valueOf(accessToken.getUserId());
                User user = twitter.showUser(accessToken.getUserId());
                // Splits the display name at its first space, so Anna Maria Lopez gives first name
                // Anna and last name Maria Lopez, while a name with no space becomes the first
                // name with an empty last name.
                int position = user.getName().indexOf(" ");
                if (position >= 0) {
                    this.firstName = user.getName().substring(0,position).trim();
                    this.lastName = user.getName().substring(position+1).trim();
                } else {
                    this.firstName = user.getName().trim();
                    this.lastName = "";
                }
                this.twitterToken = accessToken.getToken();
                this.imgUrl = user.getOriginalProfileImageURL();
                // Type 3 makes the inherited doLogin send the Twitter authenticate request with
                // these fields.
                setTypeLogin(3, this.mContext);

                // Shared Preferences
                SharedPreferences.Editor e = mPreferences.edit();

                e.putString(SocialConstants.TWITTER_ID, this.userID);
                e.putString(SocialConstants.TWITTER_TOKEN, this.twitterToken);
                e.commit();

                // validate twitter user
                validateTwitter(mContext);

                Log.d("Twitter Login ", "userID " + this.userID + "firstName:" + this.firstName
                        + "-lastName:" + this.lastName + "-profileImage " + user.getMiniProfileImageURL());



            } catch (Exception e) {

                Log.e("Twitter Login Error", "> " + e.getMessage());
            }
        }
    }

    /**
     * Reads the app-wide logged_in flag, not a Twitter-specific one, so any completed login blocks
     * both Twitter steps.
     */
    protected boolean isTwitterLoggedInAlready() {

        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("logged_in", false);
    }

    /**
     * isLoggedIn picks the callback passed with the request-token call; the false branch is the
     * one marked for signing in with another account.
     */
    public void loginToTwitter(boolean isLoggedIn) {
        // Check if already logged in
        if (!isTwitterLoggedInAlready()) {

            ConfigurationBuilder builder = new ConfigurationBuilder();

            builder.setOAuthConsumerKey(SocialConstants.TWITTER_CONSUMER_KEY);
            builder.setOAuthConsumerSecret(SocialConstants.TWITTER_CONSUMER_SECRET);
            builder.setOAuthRequestTokenURL(ClientFactory.host("https://api.twitter.com/oauth/request_token"));
            builder.setOAuthAuthorizationURL(ClientFactory.host("https://api.twitter.com/oauth/authorize"));
            builder.setOAuthAuthenticationURL(ClientFactory.host("https://api.twitter.com/oauth/authenticate"));
            builder.setOAuthAccessTokenURL(ClientFactory.host("https://api.twitter.com/oauth/access_token"));
            builder.setRestBaseURL(ClientFactory.host("https://api.twitter.com/1.1/"));

            Configuration configuration = builder.build();

            TwitterFactory factory = new TwitterFactory(configuration);
            twitter = factory.getInstance();

            try {
                if (isLoggedIn) {

                    requestToken = twitter.getOAuthRequestToken("oauth://callback.example");
                } else {
                    //Sign In with other Account
                    requestToken = twitter.getOAuthRequestToken("api.twitter.com/oauth/authorize?force_login=true");

                }
                ((Activity) mContext).startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(configuration.getOAuthAuthenticationURL() + "?oauth_token=" + requestToken.getToken())));

            } catch (TwitterException e) {
                // A token failure is only printed, so no browser opens and the user sees nothing.
                e.printStackTrace();
            }
        } else {
            Toast.makeText(mContext, "Already Logged into twitter", Toast.LENGTH_LONG).show();

        }
    }


    /**
     * Confirm ignores input that fails the email pattern and keeps the prompt open; a valid
     * address starts doLogin with an empty password, using the Twitter fields already set on this
     * instance.
     */
    public void dialogTwitter(){
        final View view = LayoutInflater.from(mContext).inflate(R.layout.twitter_dialog_email, null);

        final EditText mEmailField = (EditText) view.findViewById(R.id.email_field);
        Button mCancelButton = (Button) view.findViewById(R.id.cancel_button);
        Button mConfirmationButton = (Button) view.findViewById(R.id.confirmation_button);



        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);
        builder.setTitle("Please provide your email address to complete sign in.");
        final AlertDialog dlg = builder.create();
        mConfirmationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emailPattern.matcher(mEmailField.getText().toString()).matches()) {
                    doLogin(mEmailField.getText().toString(),"",mContext);
                    dlg.dismiss();
                }

            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                Functions.hideSoftInputForView(mEmailField);
            }
        });

        // With cancel turned off, only the two buttons close the prompt.
        dlg.setCancelable(false);
        dlg.show();
    }

    /**
     * Asks the server whether this Twitter id and token are linked to an email; an OK reply with
     * an email logs in directly, OK without one prompts, and any other reply or a failure does
     * nothing.
     */
    private void validateTwitter(final Context mContext) {
        Client client = ClientFactory.makeClient();

        Callback<ValidateTwitter> cb = new Callback<ValidateTwitter>() {
            @Override
            public void success(ValidateTwitter result, Response response) {
                if (result.request.equals("OK")) {
                    if (result.email != null && !result.email.isEmpty()) {
                        doLogin(result.email, "", mContext);
                    } else {
                        dialogTwitter();
                    }
                }
            }


            @Override
            public void failure(RetrofitError error) {
            }
        };

        client.mvalidateTwitter(Installation.id(mContext), this.userID, this.twitterToken, cb);

    }


}
