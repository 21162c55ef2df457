// Stand-in for the Cast Companion Library's cast controller listener (obfuscated as `cast.player.d`; not served).
package com.google.android.libraries.cast.companionlibrary.cast.player;

public interface d {
    /** Configuration changed. */
    void a();
}
