/*
 * A process-wide singleton keeps one absolute stop time and a self-rescheduling tick on a
 * main-thread handler. startSleepTimer sets the stop time and runs the first tick at once. Each
 * later tick reports the remaining milliseconds to the registered callbacks and posts itself again
 * a second later, until the time runs out. At that point the tick sends the stop action to
 * PlayBackService and calls stop(). cancelSleepTimer and stop both remove the pending tick, zero
 * the stop time and notify the callbacks.
 */
package msa.apps.podcastplayer.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import msa.apps.podcastplayer.settings.AppPreferences;

/**
 * The sleep timer: counts down AppPreferences.getSleepModeTimer() minutes once a second on the main
 * thread, reports to the registered callbacks and stops playback at zero.
 */
public class PlayBackServiceController {
    private static PlayBackServiceController instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PlaybackCallback> callbacks = new ArrayList<>();
    /** When playback stops, in SystemClock.elapsedRealtime() terms; 0 while no timer runs. */
    private long stopTime = 0;

    /**
     * The remaining time is recomputed from the clock on every run, so late ticks do not make the
     * countdown drift.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = stopTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                stopTime = 0;
                // The same stop as the notification's stop button; handleStop then calls stop().
                Intent intent = new Intent(context, PlayBackService.class);
                intent.setAction("msa.playback.action.stop");
                context.startService(intent);
                stop();
                return;
            }
            // Iterating over a copy lets a callback register or unregister from inside
            // updateCountdown without causing a ConcurrentModificationException.
            for (PlaybackCallback callback : new ArrayList<>(callbacks)) {
                callback.updateCountdown(left);
            }
            handler.postDelayed(this, 1000);
        }
    };

    private PlayBackServiceController(Context context) {
        // Only the application context is kept, because the singleton outlives whatever activity
        // first asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized PlayBackServiceController getInstance(Context context) {
        if (instance == null) {
            instance = new PlayBackServiceController(context);
        }
        return instance;
    }

    /** A callback registered while the timer runs is shown the countdown at once. */
    public void register(PlaybackCallback callback) {
        // Null and duplicate callbacks are ignored, so each registered callback is notified once
        // per event.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
            if (stopTime > 0) {
                callback.showCountdown();
                callback.updateCountdown(stopTime - SystemClock.elapsedRealtime());
            }
        }
    }

    public void unregister(PlaybackCallback callback) {
        callbacks.remove(callback);
    }

    /** Starts the countdown, or starts it again from the set minutes when it already runs. */
    public void startSleepTimer() {
        // Removing any pending tick first keeps a single chain running. Without this, each restart
        // would add another tick every second.
        handler.removeCallbacks(tick);
        // The 60000L literal makes the multiplication long. For example, 30 minutes puts the stop
        // time 1,800,000 ms ahead. With 0 minutes, the first tick finds nothing left and sends the
        // stop action at once.
        stopTime = SystemClock.elapsedRealtime() + AppPreferences.getSleepModeTimer() * 60000L;
        for (PlaybackCallback callback : new ArrayList<>(callbacks)) {
            callback.showCountdown();
        }
        // Running the tick directly gives the callbacks their first value without waiting a
        // second.
        tick.run();
    }

    public void cancelSleepTimer() {
        handler.removeCallbacks(tick);
        stopTime = 0;
        for (PlaybackCallback callback : new ArrayList<>(callbacks)) {
            callback.hideCountdown();
        }
    }

    /** Playback stopped: the timer ends and its on/off flag goes off. */
    public void stop() {
        handler.removeCallbacks(tick);
        stopTime = 0;
        AppPreferences.setLocationPromptShown(false);
        for (PlaybackCallback callback : new ArrayList<>(callbacks)) {
            // Calling hideCountdownOnStop rather than hideCountdown lets callbacks tell an expired
            // or stopped timer apart from a cancelled one.
            callback.hideCountdownOnStop();
        }
    }
}
