// Stand-in for the Cast Companion Library's tracks chooser dialog (obfuscated as `cast.tracks.a.a`,
// named a_2 in the code; not served). No device is connected, so there are no tracks to choose.
package com.google.android.libraries.cast.companionlibrary.cast.tracks.a;

import android.support.v4.app.DialogFragment;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.a.d;

public class a_2 extends DialogFragment {
    public static a_2 a(MediaInfo mediaInfo) {
        a_2 dialog = new a_2();
        dialog.setArguments(d.a(mediaInfo));
        return dialog;
    }
}
