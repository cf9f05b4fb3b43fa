package com.calbevel.benchtools.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;

import signin.SocialSignIn;

/**
 * Facebook sign-in: gets the account from Facebook, keeps its id and signs in to the backend
 * through SocialLogin as login type 4. SocialLogin finishes this activity after the sync that follows.
 */
public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SocialSignIn.signIn(this, "Facebook", new SocialSignIn.Callback() {
            @Override
            public void onAccount(String id, String email, String firstName, String lastName, String imageUrl) {
                PreferenceManager.getDefaultSharedPreferences(FacebookActivity.this).edit()
                        .putString(SocialConstants.FACEBOOK_ID, id).commit();
                SocialLogin.setTypeLogin(4, FacebookActivity.this);
                new SocialLogin(firstName, lastName, id, imageUrl).doLogin(email, "", FacebookActivity.this);
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }
}
