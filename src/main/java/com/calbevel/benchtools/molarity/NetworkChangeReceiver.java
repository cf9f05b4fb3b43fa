/*
 * Listens for broadcasts and, when NetworkUtil reports a non-zero connectivity status and a user
 * is logged in, writes a debug log line.
 */
package com.calbevel.benchtools.molarity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lornetec.utility.NetworkUtil;
import com.calbevel.benchtools.pubchase.Options;

public class NetworkChangeReceiver extends BroadcastReceiver
{

  @Override
  public void onReceive(final Context context, final Intent intent)
  {

    int status = NetworkUtil.getConnectivityStatus(context);
    // 0 means no connection
    if ((status != 0) && Options.userIsLoggedIn(context)) {
        Log.d("debug", "receiver start");

    }
  }
}
