/*
 * Starts ProtocolsTimerService on every broadcast it gets; repeated starts are harmless because a
 * running service schedules its poller only once.
 */
package com.calbevel.benchtools.protocols;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ProtocolsTimerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("PROTOCOLS", "RECEIVER GET MESSAGE");
        context.startService(new Intent(context, ProtocolsTimerService.class));
    }
}
