/*
 * Reads and writes one long in the default shared preferences under Config.CHEMICALS_TIMESTAMP.
 * Reads fall back to a fixed default until a value has been stored.
 */
package com.calbevel.benchtools.molarity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calbevel.benchtools.Config;

public class ChemicalTimeUtils {

    public static long getTimestamp(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This default is returned until setTimestamp is first called.
        return prefs.getLong(Config.CHEMICALS_TIMESTAMP, 1356998400);
    }

    public static void setTimestamp(Context context, long timestamp) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(Config.CHEMICALS_TIMESTAMP, timestamp);
        // apply writes to disk in the background, but the in-memory preferences update at once, so
        // a following getTimestamp already sees the new value.
        editor.apply();
    }

}
