/*
 * Broadcast receiver that refreshes the service's network state and, when the network is connected
 * and no downloads are active, starts the host service again.
 */
package app.downloader.impl;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RestartReceiver extends BroadcastReceiver {
    final DownloaderService service;
    final Service hostService;

    RestartReceiver(DownloaderService aService, Service aHostService) {
        service = aService;
        hostService = aHostService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.networkState.refreshNetworkState();
        // Requiring activeCount at zero or below avoids relaunching while downloads run;
        // startService on a running service only delivers another start command.
        if ((service.networkState.isConnected() && service.activeCount.get() <= 0)) {
            Logger.debug("InnerBroadcastReceiver Called");
            context.startService(new Intent(context, hostService.getClass()));
        }
    }
}
