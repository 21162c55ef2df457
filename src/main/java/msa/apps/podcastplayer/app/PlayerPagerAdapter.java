package msa.apps.podcastplayer.app;

import android.support.v4.app.Fragment;

/**
 * Position 1 is info and any other position is artwork. Each fragment is created once and then
 * reused.
 */
class PlayerPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    final NowPlayingFragment owner;
    private ArtworkFragment artworkFragment;
    private InfoFragment infoFragment;

    public PlayerPagerAdapter(final NowPlayingFragment owner1, final android.support.v4.app.FragmentManager fm) {
        super(fm);
        owner = owner1;
    }

    @Override
    public Fragment getItem(final int position) {
        Fragment fragmentPage;
        if (position == 1) {
            if (infoFragment == null) {
                infoFragment = new InfoFragment();
            }

            fragmentPage = infoFragment;
        }
        else {
            if (artworkFragment == null) {
                artworkFragment = new ArtworkFragment();
            }

            fragmentPage = artworkFragment;
        }

        return fragmentPage;
    }

    /**
     * Keep this in step with getItem(int), which only tells position 1 apart from all others.
     */
    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public int getItemPosition(final Object object) {
        // no fixed position, so pages are rebuilt on every data change
        return -2;
    }
}
