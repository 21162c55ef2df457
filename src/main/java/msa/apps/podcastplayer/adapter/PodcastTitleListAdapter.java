/*
 * Shows episodes from several podcasts in one list, adding each row's podcast logo to the base
 * binding and turning on its podcast title. It expects the cursor's last three columns to hold,
 * from the end, the podcast title, a logo url and the download progress, all found through the
 * inherited lastColumnIndex. Logo loading moves out of loadLogo into bindView, so rows outside
 * edit mode get a logo.
 */
package msa.apps.podcastplayer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.sydevex.app.R;

import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.image.ImageUtils;
import msa.apps.podcastplayer.settings.AppPreferences;

public class PodcastTitleListAdapter extends PodcastListAdapter {

	public PodcastTitleListAdapter(Context context, Cursor c) {
		super(context, c, R.layout.pod_list_item);
		// Makes bindItemView show the podcast title from the last cursor column.
		showPodcastTitle = true;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Passing false for single feed makes bindItemView leave text colors unchanged; the
		// title-list edit-mode preference picks selection mode.
		FeedEpisode episodeItem = bindItemView(view, context, cursor,
				AppPreferences.getTitleListEditMode(), false);
		ImageView iv = (ImageView) ViewHolders.findCachedView(view, R.id.imageView_logo_small);
		if (AppPreferences.getTitleListEditMode()) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setVisibility(View.VISIBLE);
			// Slot 0 holds the episode image for virtual podcasts and slot 1 the logo from the
			// cursor; a slot left null is passed through as is.
			String[] imgUrls = new String[] {
					null, null
			};
			if (episodeItem != null && episodeItem.isVirtualPodcast()) imgUrls[0] = episodeItem.getImage();
			try {
				// fallback image url from the third to last cursor column
				if (lastColumnIndex == -1) lastColumnIndex = cursor.getColumnCount();
				// Column count minus 2 is the second-to-last column, just before the podcast
				// title.
				imgUrls[1] = cursor.getString(lastColumnIndex - 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The image is requested only when needsImageReload reports that this uuid and urls
			// are not already shown; a null episode always reloads.
			boolean reloadImage = episodeItem != null ? ViewTagUtils.needsImageReload(iv,
					episodeItem.getUuid(), imgUrls) : true;
			if (reloadImage) {
				try {
					ImageUtils.display(mContext, iv, imageSize, null, imgUrls);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void loadLogo(ImageView iv, String logoUrl) {
		// do nothing here, the logo is loaded in bindView
	}

	@Override
	protected int getProgressFor(Cursor cursor, String id) {
		int progress = 0;
		try {
			if (lastColumnIndex == -1) lastColumnIndex = cursor.getColumnCount();
			progress = cursor.getInt(lastColumnIndex - 3);
			if (progressOverrides.get(id) != null) progress = (Integer) progressOverrides.get(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return progress;
	}

}
