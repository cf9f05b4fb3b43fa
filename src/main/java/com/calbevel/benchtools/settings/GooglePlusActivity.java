package com.calbevel.benchtools.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;

import signin.SocialSignIn;

/**
 * Google+ sign-in: gets the account from Google, keeps its id and signs in to the backend through
 * SocialLogin as login type 2. SocialLogin finishes this activity after the sync that follows.
 */
public class GooglePlusActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SocialSignIn.signIn(this, "Google", new SocialSignIn.Callback() {
            @Override
            public void onAccount(String id, String email, String firstName, String lastName, String imageUrl) {
                PreferenceManager.getDefaultSharedPreferences(GooglePlusActivity.this).edit()
                        .putString(SocialConstants.GOOGLE_ID, id).commit();
                SocialLogin.setTypeLogin(2, GooglePlusActivity.this);
                new SocialLogin(firstName, lastName, id, imageUrl).doLogin(email, "", GooglePlusActivity.this);
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }
}
