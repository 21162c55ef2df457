/*
 * Shows the player's artwork page. The view is inflated from a layout, and once the activity
 * exists NowPlayingFragment.loadArtwork fills it, using the application context. If loading fails,
 * the error is printed and the page stays as inflated. When the pager makes the page visible, it
 * reports ARTWORK as the current page indicator.
 */
package msa.apps.podcastplayer.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydevex.app.R;

public class ArtworkFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.pod_player_artwork, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the view from onCreateView here, because that method has already
        // returned it.
        final Context context = getActivity().getApplicationContext();
        try {
            NowPlayingFragment.loadArtwork(context, getView());
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            NowPlayingFragment.setPageIndicator(PlayerPage.ARTWORK);
        }
    }
}
