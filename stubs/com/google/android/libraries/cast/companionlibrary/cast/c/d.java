// Stand-in for the Cast Companion Library's transient network disconnection exception
// (obfuscated as `cast.c.d`; not served).
package com.google.android.libraries.cast.companionlibrary.cast.c;

public class d extends Exception {
}
