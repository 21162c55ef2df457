/*
 * Runnable that calls PlayBackService.pollBluetoothReconnected with the PodcastPlayer singleton,
 * which is fetched when the runnable runs rather than when it is constructed.
 */
package msa.apps.podcastplayer.app.service;

import msa.apps.podcastplayer.audio.PodcastPlayer;

/**
 * Runs PlayBackService.pollBluetoothReconnected on its own thread.
 */
class BluetoothPoller implements Runnable {
    final PlayBackService service;

    BluetoothPoller(PlayBackService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.pollBluetoothReconnected(PodcastPlayer.getInstance());
    }
}
