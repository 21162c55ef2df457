// Stand-in for the ExoPlayer-1 player wrapper's renderer builder (obfuscated as
// com.google.android.exoplayer.c.a.a.b, named b_2 in the code; not served): the source to play.
package com.google.android.exoplayer.c.a.a;

import android.content.Context;
import android.net.Uri;

public class b_2 {
    final Uri uri;

    /** The third argument is always null in the code. */
    public b_2(Context context, Uri uri, String userAgent) {
        this.uri = uri;
    }
}
