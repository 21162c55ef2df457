/*
 * Lists the three values a wired-headset state can take, including UNKNOW.
 */
package msa.apps.podcastplayer.app.service;

/**
 * Wired-headset state as PlayBackService$HeadsetConnectionReceiver last saw it.
 */
enum HeadsetState {
    UNKNOW,
    CONNECTED,
    DISCONNECTED
}
