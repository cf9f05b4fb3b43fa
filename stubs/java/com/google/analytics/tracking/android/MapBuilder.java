// Stand-in for the Google Analytics v3 SDK (com.google.analytics.tracking.android): only the
// members this app calls. Builds the parameters of one hit; Tracker sends nothing with them.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    /** A builder for a screen view hit. */
    public static MapBuilder createAppView() {
        return new MapBuilder();
    }

    /** The hit's parameters; this stand-in adds none. */
    public Map<String, String> build() {
        return new HashMap<String, String>();
    }
}
