/*
 * Media kinds with fixed integer codes, plus lookups from a code or from a MIME-like string.
 */
package msa.apps.podcastplayer.media;

public enum MediaType {
    /**
     * Audio file.
     */
    AUDIO(0),
    /**
     * Video file.
     */
    VIDEO(1),
    /**
     * Text-based type.
     */
    TEXT(2),
    /**
     * Unknow type.
     */
    UNKNOW(3);

    private int value;

    MediaType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Codes 0 to 2 map to their constants; any other value, e.g. 7, gives UNKNOW.
     */
    public static MediaType fromValue(int value) {
        return value == 0 ? AUDIO :
                value == 1 ? VIDEO :
                        value == 2 ? TEXT :
                                UNKNOW;
    }

    /**
     * A case-insensitive substring test that checks for audio first: "audio/mpeg" gives AUDIO,
     * "video/mp4" gives VIDEO and "text/html" gives UNKNOW, so TEXT is never returned.
     */
    public static MediaType fromString(String value) {
        return value == null ? UNKNOW :
                value.toLowerCase().contains("audio") ? AUDIO :
                        value.toLowerCase().contains("video") ? VIDEO :
                                UNKNOW;
    }
}
