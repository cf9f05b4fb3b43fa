// Stand-in for the Google Analytics v3 SDK (com.google.analytics.tracking.android): only the
// members this app calls. One shared Tracker that records and sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends Tracker {
    private static final EasyTracker sInstance = new EasyTracker();

    private EasyTracker() {
    }

    public static EasyTracker getInstance(Context context) {
        return sInstance;
    }
}
