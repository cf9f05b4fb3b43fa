// Stand-in for the Google Analytics v3 SDK (com.google.analytics.tracking.android): only the
// members this app calls. Names of hit fields for Tracker.set.
package com.google.analytics.tracking.android;

public class Fields {
    /** The screen name of screen view hits; the app also passes it as the literal "&cd". */
    public static final String SCREEN_NAME = "&cd";
}
