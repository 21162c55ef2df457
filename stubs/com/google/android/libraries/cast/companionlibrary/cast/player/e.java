// Stand-in for the Cast Companion Library's cast controller UI contract (obfuscated as `cast.player.e`;
// not served), implemented by the app's VideoCastControllerActivity.
package com.google.android.libraries.cast.companionlibrary.cast.player;

import android.graphics.Bitmap;

public interface e {
    /** Artwork. */
    void a(Bitmap bitmap);

    /** Title. */
    void a(String title);

    /** Subtitle. */
    void b(String subtitle);

    /** Playback status, 1 to 4. */
    void a(int status);

    /** Stream type. */
    void a_(int status);

    /** Closed-caption state, 1 to 3. */
    void c(int status);

    /** Next/previous policy, 1 to 3. */
    void d(int policy);

    /** Controls visible. */
    void a_(boolean visible);

    /** Loading spinner. */
    void b(boolean show);

    /** Live-stream layout. */
    void c(boolean isLive);

    /** Seek bar position and duration. */
    void a(int position, int duration);

    /** Queue length and position. */
    void b(int queueLength, int position);

    /** Close the controller. */
    void a();
}
