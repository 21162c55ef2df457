/*
 * Spinner listener that forwards the selected position to the fragment's section selection. When
 * the selection is cleared it does nothing, so the previous section stays.
 */
package msa.apps.podcastplayer.app;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

	
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		fragment.selectSection(position);

	}

	
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	final EpisodeListFragment fragment ;
	SpinnerSelectionListener(EpisodeListFragment fragment) {
		this.fragment=fragment ;
	}

}
