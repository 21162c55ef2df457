// Stand-in for Google Play services Cast's MediaMetadata (not served by any registry):
// the media type, the strings put under their keys and the images added.
package com.google.android.gms.cast;

import android.os.Bundle;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

public class MediaMetadata {
    private final int mediaType;
    private final Bundle values = new Bundle();
    private final List<WebImage> images = new ArrayList<>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    /** Puts a string under a key. */
    public void a(String key, String value) {
        // Any key is stored here, while MediaMetadata.putString throws for a well-known key whose
        // type is not string.
        values.putString(key, value);
    }

    /** Adds an image. */
    public void a(WebImage image) {
        images.add(image);
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getString(String key) {
        return values.getString(key);
    }

    public List<WebImage> getImages() {
        return images;
    }
}
