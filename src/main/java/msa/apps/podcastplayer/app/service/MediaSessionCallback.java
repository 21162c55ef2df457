/*
 * Turns MediaSession callbacks into start-service intents for PlayBackService, so session commands
 * reach it through onStartCommand like any other action request.
 */
package msa.apps.podcastplayer.app.service;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Build;

import msa.apps.podcastplayer.settings.ActionMapping;
import msa.apps.podcastplayer.settings.PlaybackAction;

/**
 * Media buttons and lock-screen controls reach PlayBackService as its own actions; next, previous,
 * rewind and forward go through the key mapping as in MediaButtonReceiver.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class MediaSessionCallback extends MediaSession.Callback {
    final PlayBackService service;

    MediaSessionCallback(PlayBackService service) {
        this.service = service;
    }

    /**
     * Builds an explicit intent to PlayBackService with only an action set. The service must
     * therefore recognise every action string sent from here.
     */
    private void send(String action) {
        Intent intent = new Intent(service, PlayBackService.class);
        intent.setAction(action);
        service.startService(intent);
    }

    @Override
    public void onPlay() {
        send("msa.playback.action.play");
    }

    @Override
    public void onPause() {
        send("msa.playback.action.pause");
    }

    @Override
    public void onStop() {
        send("msa.playback.action.stop");
    }

    @Override
    public void onSkipToNext() {
        // Skip, rewind and forward are resolved through ActionMapping at call time, so a changed
        // mapping takes effect at once. Play, pause and stop always send fixed action strings.
        send(ActionMapping.resolve(PlaybackAction.Next).getAction());
    }

    @Override
    public void onSkipToPrevious() {
        send(ActionMapping.resolve(PlaybackAction.Previous).getAction());
    }

    @Override
    public void onFastForward() {
        send(ActionMapping.resolve(PlaybackAction.Forward).getAction());
    }

    @Override
    public void onRewind() {
        send(ActionMapping.resolve(PlaybackAction.Rewind).getAction());
    }
}
