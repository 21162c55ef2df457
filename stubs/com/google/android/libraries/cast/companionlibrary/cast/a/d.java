// Stand-in for the Cast Companion Library's video cast consumer base class (obfuscated as `cast.a.d`;
// not served): empty callbacks, overridden by the app. No device connects here, so none is called.
package com.google.android.libraries.cast.companionlibrary.cast.a;

import com.google.android.gms.cast.ApplicationMetadata;

public class d {
    /** Application connected. */
    public void a(ApplicationMetadata applicationMetadata, String sessionId, boolean wasLaunched) {
    }

    /** Connection suspended. */
    public void a(int cause) {
    }

    /** Application disconnected. */
    public void e(int errorCode) {
    }

    /** Disconnected. */
    public void b() {
    }

    /** Connectivity recovered. */
    public void c() {
    }

    /** Remote media metadata updated. */
    public void d() {
    }

    /** Failed. */
    public void a(int resourceId, int statusCode) {
    }
}
