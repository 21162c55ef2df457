// Stand-in for the Cast Companion Library's mini controller interface (obfuscated as `widgets.a`,
// named a_2 in the code; not served).
package com.google.android.libraries.cast.companionlibrary.widgets;

public interface a_2 {
}
