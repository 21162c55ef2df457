/*
 * Forwards a logo URL picked in the radio settings screen to the fragment's loadLogo, printing any
 * failure instead of passing it to the settings screen.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.app.preferences.StringResultListener;

class RadioSettingsListener implements StringResultListener {
    final RadioPlayerFragment fragment;

    RadioSettingsListener(RadioPlayerFragment owner) {
        this.fragment = owner;
    }

    @Override
    public void onStringSelected(String logoUrl) {
        try {
            fragment.loadLogo(logoUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
