/*
 * Two-value Allowed or Blocked setting with integer codes; fromCode falls back to Allowed for any
 * code but 0 or 1, e.g. 7 gives Allowed. The two key strings are public and non-final.
 */
package msa.app.downloader;

public enum WifiAccessType {

    Allowed(0),
    Blocked(1);

    public static String wifiAccessingTypeKey = "WifiAccessingType";
    public static String selectedWifiListKey = "selectedWifiList";
    private int code;

    WifiAccessType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static WifiAccessType fromCode(int code) {
        for (WifiAccessType type : WifiAccessType.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        // Default value.
        return Allowed;
    }
}
