/*
 * Maps a selected navigation tab to the fragment's content: the podcast category code switches to
 * podcasts and the radio code switches to radio. Any other code does nothing, and thrown
 * exceptions are only printed.
 */
package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.model.Category;
import msa.apps.podcastplayer.ui.NavigationCallback;

class BluetoothKeyMapClickListener implements NavigationCallback {
  final DiscoverFragment fragment;

  BluetoothKeyMapClickListener(final DiscoverFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onTabSelected(int categoryNumber) {
    try {
      if (categoryNumber == Category.CATEGORY_POD.getCode()) {
        fragment.selectPodcasts();
      } else if (categoryNumber == Category.CATEGORY_RADIO.getCode()) {
        fragment.selectRadio();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
