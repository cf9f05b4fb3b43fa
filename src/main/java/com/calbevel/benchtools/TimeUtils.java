/*
 * Converts between Unix seconds and java.util.Date, and stores and reads two int timestamps in the
 * default SharedPreferences under Config.TIMESTAMP and Config.PROTOCOLS_TIMESTAMP, each falling
 * back to the same fixed default when unset.
 */
package com.calbevel.benchtools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

public final class TimeUtils {
    private TimeUtils() {
        // Not instantiable
    }

    public static long currentUnixTimeStamp() {
        // Integer division drops the milliseconds; for example, 1500 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    public static Date dateFromUnixTimestamp(long timeStamp) {
        // The multiplication is done in long, so large second counts convert without int overflow.
        return new Date(timeStamp * 1000);
    }

    public static long unixTimestampFromDate(Date modificationDate) {
        // A null date maps to 0.
        long mod = 0;
        if (modificationDate != null) {
            mod  = modificationDate.getTime()/1000;
        }
        return mod;
    }

    public static void setTimestamp(Context context, int timestamp) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(Config.TIMESTAMP, timestamp);
        // apply makes the value visible to getTimestamp at once but writes it to disk
        // asynchronously.
        editor.apply();
    }

    public static void setProtocolsTimestamp(Context context, int timestamp) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(Config.PROTOCOLS_TIMESTAMP, timestamp);
        editor.apply();
    }


    public static int getTimestamp(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the fixed default until setTimestamp has stored a value; getProtocolsTimestamp
        // below uses the same default.
        return preferences.getInt(Config.TIMESTAMP, 1356998400);
    }

    public static int getProtocolsTimestamp(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(Config.PROTOCOLS_TIMESTAMP, 1356998400);
    }
}
