// Stand-in for the Cast Companion Library's preference helper (`a.c`, reached through the cast
// manager's v(); not served): stores values in the app's default shared preferences.
package com.google.android.libraries.cast.companionlibrary.a;

import android.content.Context;
import android.preference.PreferenceManager;

public class c {
    private final Context context;

    public c(Context context) {
        this.context = context;
    }

    public void a(String key, Boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
