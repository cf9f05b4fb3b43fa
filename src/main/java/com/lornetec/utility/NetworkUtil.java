/*
 * Maps the device's active network to a small code that callers compare against 0 to 3. It keeps
 * no state and cannot be instantiated.
 */
package com.lornetec.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    private NetworkUtil() {
    }

    /**
     * @return 0 when there is no connection, 1 on Wi-Fi, 2 on mobile data, 3 on any other network
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null active network and one that is not even connecting both count as offline, while
        // one that is still connecting already counts as connected.
        if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
            return 0;
        }
        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        return 3;
    }
}
