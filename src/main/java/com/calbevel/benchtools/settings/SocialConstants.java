package com.calbevel.benchtools.settings;

/**
 * Preference keys for the social logins, and the Twitter app credentials. The credentials are
 * empty placeholders: fill in the app's own key and secret to enable Twitter login.
 */
public class SocialConstants {
    public static final String GOOGLE_ID = "google_id";
    public static final String FACEBOOK_ID = "facebook_id";
    public static final String TWITTER_ID = "twitter_id";
    public static final String TWITTER_TOKEN = "twitter_token";

    public static final String TWITTER_CONSUMER_KEY = "";
    public static final String TWITTER_CONSUMER_SECRET = "";
}
