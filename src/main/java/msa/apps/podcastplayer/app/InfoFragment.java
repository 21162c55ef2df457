/*
 * Shows the player's episode-info page. The layout is inflated, and once the activity exists two
 * NowPlayingFragment static helpers run in order: the first applies the text scale from
 * AppPreferences, the second binds the episode details. Both share one try, so a failure in
 * scaling also skips binding. When the pager makes the page visible, it reports INFO as the
 * current page.
 */
package msa.apps.podcastplayer.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydevex.app.R;

import msa.apps.podcastplayer.settings.AppPreferences;

public class InfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.pod_player_info, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View view = getView();
        try {
            NowPlayingFragment.applyTextScaleToItem(view, AppPreferences.getFontSizeChange());
            NowPlayingFragment.bindEpisodeInfo(view);
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            NowPlayingFragment.setPageIndicator(PlayerPage.INFO);
        }
    }
}
