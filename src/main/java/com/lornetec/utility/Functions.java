/*
 * Static helpers used across the app: keyboard hiding, connectivity and running-service checks,
 * string joining, MD5 hex tokens, stream reading, alert dialogs, date and number formatting, and
 * file operations on external storage. The file helpers build paths by plain string concatenation
 * on the storage root, so callers must give folders with the slashes each expects.
 * checkAndCreateDirectory and openFile append the folder directly to the root. deleteFile,
 * deleteFilesInFolder and checkFile work under /benchtools/. The private constructor keeps the
 * class from being instantiated.
 */
package com.lornetec.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Collection;

public class Functions {
    private Functions() {
    }

    /**
     * With an Activity, the decor view's window token is used; any other context gets a newly
     * created View on that context, whose token is passed instead.
     */
    public static void hideSoftInput(Context ctx) {
        if (ctx instanceof Activity) {
            hideSoftInputForView(((Activity) ctx).getWindow().getDecorView());
            return;
        }
        hideSoftInputForView(new View(ctx));
    }

    public static void hideSoftInputForView(View view) {
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A flags value of 0 requests the hide without the implicit-only or not-always conditions.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The file path in the DATA column of the media provider's first row for uri, or null when the
     * uri has no such column or row. managedQuery ties the cursor to the activity, so it is not
     * closed here.
     */
    public static String getPath(Activity activity, Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index < 0 || !cursor.moveToFirst()) {
            return null;
        }
        return cursor.getString(column_index);
    }

    /**
     * A network that is still connecting counts as online; no active network gives false.
     */
    public static boolean isOnline(Context context) {
        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
            isConnected = true;
        return isConnected;
    }

    /**
     * The delimiter goes before every element except the first, because loopDelimiter starts empty
     * and takes the delimiter only after the first append. For example, [a, b, c] with ", " gives
     * "a, b, c", and an empty collection gives an empty string.
     */
    public static <T> String join(Collection<T> collection, String delimiter) {
        StringBuilder sb = new StringBuilder();

        String loopDelimiter = "";

        for (T s : collection) {
            sb.append(loopDelimiter);
            sb.append(s);
            loopDelimiter = delimiter;
        }

        return sb.toString();
    }

    /**
     * Concatenates with no separator, e.g. [a, b] gives "ab"; an empty collection gives an empty
     * string.
     */
    public static String join(Collection<String> c) {

        StringBuilder sb = new StringBuilder();

        for (String s : c) {
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Hashes input's bytes in the platform default encoding and writes each digest byte as
     * lowercase hex.
     */
    public static String md5(String input) throws NoSuchAlgorithmException {
        String md5 = null;

        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(input.getBytes());
        byte messageDigest[] = digest.digest();
        StringBuilder hexString = new StringBuilder();
        for (byte aMessageDigest : messageDigest)
            hexString.append(Integer.toHexString(0xFF & aMessageDigest));
        md5 = hexString.toString();

        return md5;
    }

    /**
     * Reads in 4096-character chunks, decoding with the platform default charset, until read
     * reports no more data. The finally block closes the reader, and with it the given stream,
     * even when reading throws.
     */
    public static String readStream(InputStream stream) throws IOException {
        char[] buffer = new char[0x1000];
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder str = new StringBuilder();
        try {
            while (true) {
                int count = reader.read(buffer, 0, buffer.length);
                if (count <= 0) break;
                str.append(buffer, 0, count);
            }
        } finally {
            reader.close();
        }
        return str.toString();
    }

    public static void showAlertMessage(Context context, int titleResourceID) {
        CharSequence title = context.getResources().getString(titleResourceID);
        showAlertMessage(context, title, null);
    }

    public static void showAlertMessage(Context context, int titleResourceID, int messageResourceID) {
        CharSequence title = context.getResources().getString(titleResourceID);
        CharSequence message = context.getResources().getString(messageResourceID);
        showAlertMessage(context, title, message);
    }

    public static void showAlertMessage(Context context, CharSequence title) {
        showAlertMessage(context, title, null);
    }

    /**
     * Every overload ends here. The dialog has only an OK button with no listener, which just
     * dismisses it, and the message is left out when null. show needs a context that can display
     * windows, such as an Activity.
     */
    public static void showAlertMessage(Context context, CharSequence title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setPositiveButton("OK", null);
        if (message != null)
            builder.setMessage(message);
        builder.show();
    }

    /**
     * dirName is appended straight to the storage root path, so it needs a leading slash, as in
     * "/benchtools/system". mkdirs also creates any missing parent folders, and its result is not
     * checked.
     */
    public static void checkAndCreateDirectory(Context context, String dirName) {
        File rootDir = Environment.getExternalStorageDirectory();
        File new_dir = new File(rootDir + dirName);
        if (!new_dir.exists())
            new_dir.mkdirs();
    }

    /**
     * Formats as day.month.year hour:minute:second in the default time zone. MONTH is zero-based,
     * hence the +1, and no field is zero-padded, so minute 7 appears as 7, not 07.
     */
    public static String getDate() {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH) + 1;
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        int mSecond = c.get(Calendar.SECOND);
        String date = String.valueOf(mDay) + "." + String.valueOf(mMonth) + "." + String.valueOf(mYear) + " " + String.valueOf(mHour) + ":" + String.valueOf(mMinute) + ":" + String.valueOf(mSecond);
        return date;
    }

    /**
     * Wraps each digit in its own sub tag before HTML parsing, so "H2O" becomes H<sub>2</sub>O.
     * Other characters are passed through unescaped and are parsed as markup.
     */
    public static Spanned subscriptDigits(String str) {
        Spanned str_html;
        String str_formula = "";
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                str_formula = str_formula + "<sub>" + str.charAt(i) + "</sub>";
            } else
                str_formula = str_formula + str.charAt(i);

        }
        str_html = Html.fromHtml(str_formula);
        return str_html;
    }

    /**
     * Looks for <articleID>.pdf in /benchtools/pubchase by listing the folder and comparing names
     * exactly; a missing or unlistable folder gives false.
     */
    public static boolean checkFile(String articleID) {
        boolean status_file = false;
        File root = Environment.getExternalStorageDirectory();
        String file_name = articleID + ".pdf";
        File new_directory = new File(root + "/benchtools/pubchase/");
        File[] files = new_directory.listFiles();
        if (files == null) {
            return false;
        }
        for (int i = 0; i < files.length; i++) {
            String file_name_array = files[i].getName();
            if (file_name_array.equals(file_name)) {
                status_file = true;
                break;
            }
        }
        return status_file;
    }

    /**
     * folder is relative to /benchtools/ and must end with a slash, as in deleteFile("avatar.png",
     * "system/"). A missing file is ignored because delete's result is discarded.
     */
    public static void deleteFile(String file_name, String folder) {
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory()).append("/benchtools/").append(folder).append(file_name);
        File new_dir = new File(sb.toString());
        String path = new_dir.getAbsolutePath();
        File file = new File(path);
        file.delete();

    }

    /**
     * Deletes only the plain files directly inside the folder; subfolders and their contents
     * remain, and a missing folder does nothing.
     */
    public static void deleteFilesInFolder(String folder) {
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory()).append("/benchtools/").append(folder);
        File file1 = new File(sb.toString());
        File[] temp = file1.listFiles();
        if (temp == null) {
            return;
        }
        for (File temp1 : temp) {
            if (temp1.isFile()) {
                temp1.delete();
            }
        }
    }

    /**
     * Gives at most three fractional digits with trailing zeros dropped, and always uses '.' as
     * the separator regardless of locale. For example, 2.5 gives "2.5", 1.23456 gives "1.235", 3.0
     * gives "3", and 1234.5 gives "1234.5" since the pattern has no grouping.
     */
    public static String decimalFormat(double input) {
        DecimalFormatSymbols s = new DecimalFormatSymbols();
        s.setDecimalSeparator('.');
        DecimalFormat f = new DecimalFormat("0.###", s);
        String result = new String(f.format(input));
        return result;
    }

    /**
     * Returns the MD5 hex of the arguments joined with no separator, so ("ab", "c") and ("a",
     * "bc") give the same token. A missing MD5 provider is rethrown as an unchecked
     * RuntimeException.
     */
    public static String createToken(String first, String second) {
        String token;
        try {
            token = Functions.md5(first + second);
            return token;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static String createToken(String first, String second, String third, String fourth) {
        String token;
        try {
            token = Functions.md5(first + second + third + fourth);
            return token;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Clears the field's error as soon as a change leaves it non-empty; a change that empties the
     * field keeps any error that is shown.
     */
    public static void setClearError(final EditText editText) {
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence != null && charSequence.length() > 0) {
                    editText.setError(null);
                }
            }
        });
    }

    /**
     * Only builds the absolute path root + folder + file_name and does not open or check the file,
     * so folder needs both leading and trailing slashes.
     */
    public static String openFile(String folder, String file_name) {
        File root = Environment.getExternalStorageDirectory();
        File new_dir = new File(root + folder + file_name);
        return new_dir.getAbsolutePath();
    }

    /**
     * Compares the class name of service with the component class name of each running service,
     * asking for up to Integer.MAX_VALUE entries; returns true on the first match.
     */
    public static boolean isServiceRunning(Context context, Class service) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(runningServiceInfo.service.getClassName())) {
                Log.d("ChatService", "start");
                return true;
            }
        }
        Log.d("ChatService", "no start");
        return false;
    }

}
