// Stand-in for the Crashlytics SDK (com.crashlytics.android): only the members this app calls.
// It records and reports nothing.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    /** Would start crash reporting for the app; does nothing here. */
    public static void start(Context context) {
    }
}
