// Stand-in for the Cast Companion Library's utilities (obfuscated as `a.d`; not served):
// time text for the controller's labels and a MediaInfo as a Bundle for the controller's extras.
package com.google.android.libraries.cast.companionlibrary.a;

import android.os.Bundle;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.Locale;

public class d {
    /** Milliseconds as h:mm:ss. */
    public static String a(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** The MediaInfo's content id, stream and content type, and its metadata strings and image URLs. */
    public static Bundle a(MediaInfo info) {
        Bundle b = new Bundle();
        b.putString("content-id", info.getContentId());
        b.putInt("stream-type", info.getStreamType());
        b.putString("content-type", info.getContentType());
        MediaMetadata md = info.getMetadata();
        if (md != null) {
            b.putInt("media-type", md.getMediaType());
            for (String key : new String[]{"com.google.android.gms.cast.metadata.TITLE",
                    "com.google.android.gms.cast.metadata.SUBTITLE", "com.google.android.gms.cast.metadata.STUDIO"}) {
                b.putString(key, md.getString(key));
            }
            ArrayList<String> images = new ArrayList<>();
            for (WebImage image : md.getImages()) {
                images.add(image.getUrl().toString());
            }
            b.putStringArrayList("images", images);
        }
        return b;
    }
}
