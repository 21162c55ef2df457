// Stand-in for Google Play services Cast's MediaInfo builder (obfuscated as `ab` in the code; not served).
package com.google.android.gms.cast;

public class ab {
    private final MediaInfo info;

    public ab(String contentId) {
        info = new MediaInfo(contentId);
    }

    /** Stream type: 1 buffered, 2 live. */
    public ab a(int streamType) {
        info.streamType = streamType;
        return this;
    }

    /** Content type, e.g. "audio" or "video". */
    public ab a(String contentType) {
        info.contentType = contentType;
        return this;
    }

    public ab a(MediaMetadata metadata) {
        info.metadata = metadata;
        return this;
    }

    public MediaInfo a() {
        return info;
    }
}
