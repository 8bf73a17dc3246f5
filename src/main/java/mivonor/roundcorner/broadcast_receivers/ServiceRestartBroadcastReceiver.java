/*
 * Starts CornersService when this receiver fires, skipping the start call whenever AppUtils
 * reports that the service is already running.
 */
package mivonor.roundcorner.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mivonor.roundcorner.services.CornersService;
import mivonor.roundcorner.utils.AppUtils;

public class ServiceRestartBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AppUtils.isServiceRunning(context.getApplicationContext(), CornersService.class)) {
            context.getApplicationContext().startService(new Intent(context, CornersService.class));
        }
    }
}
