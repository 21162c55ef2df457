/*
 * Broadcast receiver that asks PlayBackService to start its Bluetooth polling.
 */
package msa.apps.podcastplayer.app.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A Bluetooth device connecting starts the poll that resumes playback once its audio route is
 * back. A disconnection reaches the service as audio becoming noisy (MediaButtonReceiver).
 */
class BluetoothReceiver extends BroadcastReceiver {
    final PlayBackService service;

    BluetoothReceiver(PlayBackService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only ACL_CONNECTED is acted on, and any other action delivered here is ignored. The
        // constant is the receiver of equals, so a null action does not throw.
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
            service.startBluetoothPolling();
        }
    }
}
