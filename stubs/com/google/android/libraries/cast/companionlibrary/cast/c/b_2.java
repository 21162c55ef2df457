// Stand-in for the Cast Companion Library's "no connection" exception (obfuscated as `cast.c.b`,
// named b_2 in the code; not served).
package com.google.android.libraries.cast.companionlibrary.cast.c;

public class b_2 extends Exception {
}
