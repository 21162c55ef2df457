// Stand-in for Google Play services Cast's MediaInfo (not served by any registry):
// a description of the media to cast, built by ab and holding only what the builder was given.
package com.google.android.gms.cast;

public class MediaInfo {
    String contentId;
    int streamType;
    String contentType;
    MediaMetadata metadata;

    MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public int getStreamType() {
        return streamType;
    }

    public String getContentType() {
        return contentType;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }
}
