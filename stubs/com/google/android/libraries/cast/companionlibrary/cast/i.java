// Stand-in for the Cast Companion Library's video cast manager (obfuscated as `cast.i`; not served).
// No cast device is ever found here: the manager is never connected, so the app plays locally.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.c.b_2;
import com.google.android.libraries.cast.companionlibrary.widgets.a_2;

/**
 * Only the volume step and the preference helper are kept; feature flags, consumers, mini
 * controllers and disconnecting do nothing here, unlike the library's manager.
 */
public class i {
    private static i instance;
    private final com.google.android.libraries.cast.companionlibrary.a.c preferences;
    private double volumeStep;

    private i(Context context) {
        preferences = new com.google.android.libraries.cast.companionlibrary.a.c(context);
    }

    /** Initializes the manager (receiver app id, controller activity, data namespace) and returns it. */
    public static synchronized i a(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
        if (instance == null) {
            // The application id, target activity and data namespace are ignored here, while the
            // library's manager uses them to launch the receiver and open the controller.
            instance = new i(context);
        }
        return instance;
    }

    /** The manager made by a(Context, String, Class, String). */
    public static i y() {
        if (instance == null) {
            throw new IllegalStateException("cast manager not initialized");
        }
        return instance;
    }

    public void d(double step) {
        volumeStep = step;
    }

    public double W() {
        return volumeStep;
    }

    /** Enables features (bit set). */
    public void d(int features) {
    }

    public void c(boolean stopOnDisconnect) {
    }

    public com.google.android.libraries.cast.companionlibrary.a.c v() {
        return preferences;
    }

    /** Connected to a cast device: never. */
    public boolean g() {
        // Always false here, whereas the library's manager reports whether a cast device is
        // connected, so callers always take their local path.
        return false;
    }

    /** Disconnects. */
    public void i() {
    }

    /** Name of the connected device: none. */
    public String j() {
        return null;
    }

    /** Volume keys are only taken while connected. */
    public boolean a(KeyEvent event, double step) {
        return false;
    }

    /** The cast button's menu item. */
    public MenuItem a(Menu menu, int menuResourceId) {
        // Only finds the item here; the library's manager also attaches its route selector to the
        // item.
        return menu.findItem(menuResourceId);
    }

    public void a(a_2 miniController) {
    }

    public void b(a_2 miniController) {
    }

    public void a(com.google.android.libraries.cast.companionlibrary.cast.a.d consumer) {
    }

    public void b(com.google.android.libraries.cast.companionlibrary.cast.a.d consumer) {
    }

    /** UI became visible. */
    public void c() {
    }

    /** UI went away. */
    public void d() {
    }

    public MediaInfo F() throws b_2, com.google.android.libraries.cast.companionlibrary.cast.c.d {
        throw new b_2();
    }

    public long K() throws b_2, com.google.android.libraries.cast.companionlibrary.cast.c.d {
        throw new b_2();
    }

    public long I() throws b_2, com.google.android.libraries.cast.companionlibrary.cast.c.d {
        throw new b_2();
    }

    /** Remote media playing. */
    public boolean C() throws b_2, com.google.android.libraries.cast.companionlibrary.cast.c.d {
        throw new b_2();
    }
}
