package com.lornetec.utility;

import android.os.AsyncTask;

/**
 * Base for the app's one-off background API calls: subclasses do the work in doInBackground and
 * may react in onPreExecute/onPostExecute.
 */
public abstract class LoadingAPITask extends AsyncTask<Void, Void, Void> {
}
