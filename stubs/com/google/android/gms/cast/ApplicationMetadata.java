// Stand-in for Google Play services Cast's ApplicationMetadata (not served by any registry):
// only a parameter type of the cast callbacks; no device is ever connected, so none is made.
package com.google.android.gms.cast;

public class ApplicationMetadata {
}
