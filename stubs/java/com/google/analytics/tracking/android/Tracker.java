// Stand-in for the Google Analytics v3 SDK (com.google.analytics.tracking.android): only the
// members this app calls. It records and sends nothing.
package com.google.analytics.tracking.android;

import java.util.Map;

public class Tracker {

    /** Would set a field (a Fields name) for the hits sent after it; ignored here. */
    public void set(String key, String value) {
    }

    /** Would send one hit built by MapBuilder; ignored here. */
    public void send(Map<String, String> params) {
    }
}
