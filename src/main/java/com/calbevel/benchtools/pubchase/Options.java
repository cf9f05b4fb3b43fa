/*
 * Reads and writes the app's user and sorting settings in the default SharedPreferences, keyed by
 * Config constants, and offers a sign-in prompt for the library. Each accessor opens the
 * preferences afresh, so this class keeps no state, and any later getter with the same key sees
 * what a setter wrote. Getters return fixed defaults when nothing is stored. Writers use apply,
 * which returns before the data reaches disk, except setUserID, which uses commit and blocks until
 * the write finishes.
 */
package com.calbevel.benchtools.pubchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.Installation;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.settings.SignInMainFragment;

public class Options {

    /**
     * The private constructor means the class is used only through its static members.
     */
    private Options() {}

    /**
     * context must be an Activity, because the OK button casts it to reach its FragmentManager.
     */
    public static void showLibrarySignInDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.library_sign_in));
        builder.setMessage(context.getString(R.string.please_sign_in_to_use_the_library))
                   .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialogInterface, int i) {
                           FragmentManager fm = ((Activity) context).getFragmentManager();
                           FragmentTransaction ft = fm.beginTransaction();
                           // Added to the back stack so Back returns from sign-in to the screen
                           // that showed the dialog.
                           ft.addToBackStack("content");
                           // Swaps whatever fragment fills content_frame for a new sign-in screen.
                           ft.replace(R.id.content_frame, new SignInMainFragment());
                           ft.commit();
                       }
                   })
                   .setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                       // Cancel only dismisses the dialog.
                       @Override
                       public void onClick(DialogInterface dialogInterface, int i) {

                       }
                   })
                   .show();
    }

    public static boolean userIsLoggedIn(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // "logged_in" is a literal key, not a Config constant; when it is absent the user counts
        // as signed out.
        return preferences.getBoolean("logged_in", false);
    }

    public static String userID(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "" when no id has been stored; setUserID is the matching writer.
        return preferences.getString(Config.USER_ID, "");
    }

    public static void setUserID(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // The id comes from Installation.id, not from any sign-in.
        editor.putString(Config.USER_ID, Installation.id(context));
        editor.commit();
    }

    public static int getTypeSort(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 0 when unset; LibraryFragment keeps the saved library search only when this
        // value is 2.
        return preferences.getInt(Config.TYPE_SORT, 0);
    }

    public static void setTypeSort(Context context, int type_sort) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(Config.TYPE_SORT, type_sort);
        editor.apply();
    }

    /**
     * Field and list position are written in one edit, so they are saved together.
     */
    public static void setPositionSortRecommended(Context context, int position, String sort_field) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Config.SORT_FIELD_RECOMMENDED, sort_field);
        editor.putInt(Config.SORT_POSITION_RECOMMENDED, position);
        editor.apply();
    }

    public static String getFieldSortRecommended(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing stored, the field defaults to "date" and the position to 0.
        return preferences.getString(Config.SORT_FIELD_RECOMMENDED, "date");
    }

    public static int getPositionSortRecommended(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(Config.SORT_POSITION_RECOMMENDED, 0);
    }

    /**
     * Mirrors the recommended pair under separate library keys; here the field defaults to
     * "added".
     */
    public static void setPositionSortLibrary(Context context, int position, String sort_field) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Config.SORT_FIELD_LIBRARY, sort_field);
        editor.putInt(Config.SORT_POSITION_LIBRARY, position);
        editor.apply();
    }

    public static String getFieldSortLibrary(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(Config.SORT_FIELD_LIBRARY, "added");
    }

    public static int getPositionSortLibrary(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(Config.SORT_POSITION_LIBRARY, 0);
    }

    public static void setTimeFrameSearch(Context context, int time_position) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(Config.TIME_FRAME, time_position);
        editor.apply();
    }

    public static int getTimeFrameSearch(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to position 8 when none is stored.
        return preferences.getInt(Config.TIME_FRAME, 8);
    }

    public static void setSearchFieldLibrary(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Config.SEARCH_LIBRARY_KEY, key);
        editor.apply();
    }

    public static String getSearchFieldLibrary(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "" when unset, which LibraryFragment treats as no search.
        return preferences.getString(Config.SEARCH_LIBRARY_KEY, "");
    }

    public static void setStartApp(Context context, boolean flag) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(Config.START, flag);
        editor.apply();
    }

    public static boolean getStartApp(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads false until setStartApp has stored a value.
        return preferences.getBoolean(Config.START, false);
    }
}
