package msa.apps.podcastplayer.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final PodcastCategoryFragment owner;
    final Spinner spinner;

    SpinnerItemSelectedListener(PodcastCategoryFragment fragment, Spinner spinner2) {
        owner = fragment;
        spinner = spinner2;
    }

    @Override
    public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        // A tag marks a programmatic selection that should be ignored once
        if (spinner.getTag() != null) {
            spinner.setTag(null);
            return;
        }
        // selectedGenre is updated before the reload because the loader reads it to choose its
        // query.
        PodcastCategoryFragment.selectedGenre = owner.inflateView(position);
        owner.databaseCheckPending = true;
        owner.restartLoader();
        // The flag is true when the picked genre equals mySubscriptionsGenre, which matches the loader
        // branch that loads all feeds.
        owner.setRefreshMenuVisible(PodcastCategoryFragment.selectedGenre.equals(PodcastCategoryFragment.mySubscriptionsGenre));
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {
    }
}
