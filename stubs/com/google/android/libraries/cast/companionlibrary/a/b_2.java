// Stand-in for the Cast Companion Library's log helper (obfuscated as `a.b`, named b_2 in the code; not served).
package com.google.android.libraries.cast.companionlibrary.a;

import android.util.Log;

public class b_2 {
    /** Log tag for a class. */
    public static String a(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static void a(String tag, String message) {
        Log.d(tag, message);
    }

    public static void b(String tag, String message) {
        Log.e(tag, message);
    }
}
