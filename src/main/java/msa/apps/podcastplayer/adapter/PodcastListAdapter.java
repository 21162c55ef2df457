/*
 * Binds episode rows from a cursor into swipe and drag rows with quick buttons for download,
 * playlist, star and more, plus played and download progress pies. Rows are read through
 * DbManager's episodeTable. Extra values such as download progress and the podcast title come from
 * the cursor's trailing columns, found through a column count cached in lastColumnIndex.
 * Selection, progress overrides, played-percent overrides and the set of bound ids are static and
 * shared by all instances. bindItemView does the shared binding and returns the episode so
 * subclasses can bind more, and subclasses replace loadLogo and getProgressFor.
 */
package msa.apps.podcastplayer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydevex.app.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.image.ImageUtils;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.Theme;
import msa.apps.podcastplayer.media.MediaType;

import nls.apps.ui.ProgressPieView;
import nls.apps.ui.htmltextview.HtmlTextView;
import nls.apps.ui.swipe.DragSortItemView;
import nls.apps.ui.swipe.ItemActionListener;
import nls.apps.ui.swipe.ItemClickListener;
import nls.apps.ui.swipe.ItemDragHandler;
import nls.apps.ui.swipe.ItemViewInfo;
import nls.apps.ui.swipe.OnItemDragListener;

public class PodcastListAdapter extends SimpleCursorAdapter implements OnItemDragListener {

	/**
	 * Pixel size handed to ImageUtils.display for logos.
	 */
	final protected int imageSize = 60;
	protected View.OnClickListener clickListener;
	/**
	 * Holds the cursor's column count, not an index; -1 means not yet read. It is set on first use
	 * and kept for the adapter's lifetime, so every cursor bound must have the same column count.
	 */
	protected int lastColumnIndex = -1;
	protected boolean showDescription;
	/**
	 * When true, every row is treated as fully downloaded (progress 1000) and cannot be dragged,
	 * the same as virtual podcast rows.
	 */
	protected boolean selectAll = false;
	protected boolean showPodcastTitle = false;
	private ItemActionListener itemActionListener;
	private ItemClickListener viewTypeListener;
	private int accentColor;

	protected static Collection selectedItems = new LinkedList();
	/**
	 * Download progress per uuid on the 0 to 1000 scale, winning over the cursor value in
	 * getProgressFor.
	 */
	protected static HashMap progressOverrides = new HashMap();
	protected static HashMap playedPercentOverrides = new HashMap();
	/**
	 * Uuid of every row bound since the latest instance was constructed; bindItemView adds ids and
	 * none are removed here.
	 */
	protected static Set visibleIds = new HashSet();

	public PodcastListAdapter(Context context, Cursor c, int itemLayout) {
		super(context, itemLayout, c, new String[] {
				"title"
				}, new int[] {
				R.id.podcast_title
				});
		visibleIds.clear();
		accentColor = context.getResources().getColor(R.color.color_primary);
	}

	public PodcastListAdapter(Context context, Cursor c) {
		this(context, c, R.layout.pod_list_item);
	}

	/**
	 * Setting the click listener also drops all progress and played-percent overrides.
	 */
	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
		playedPercentOverrides.clear();
		progressOverrides.clear();
	}

	public void setShowDescription(boolean showDescription) {
		this.showDescription = showDescription;
	}

	public static void putProgressOverride(String itemId, int progress) {
		progressOverrides.put(itemId, progress);
	}

	public static void putPlayedPercentOverride(String itemId, int percent) {
		playedPercentOverrides.put(itemId, percent);
	}

	public static Collection getSelectedItems() {
		return selectedItems;
	}

	public static void setSelectedItems(Collection items) {
		// Null empties the shared selection in place; otherwise the caller's collection itself
		// becomes the shared selection.
		if (items == null) selectedItems.clear();
		else selectedItems = items;

	}

	public static void clearSelectedItems() {
		selectedItems.clear();
	}

	public static void toggleSelected(String id) {
		if (selectedItems.contains(id)) selectedItems.remove(id);
		else selectedItems.add(id);
	}

	public static boolean isVisibleId(String id) {
		return visibleIds.contains(id);
	}

	public static int getSelectedCount() {
		return selectedItems.size();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Wraps the inflated row in a DragSortItemView whose handler reports swipe actions to
		// onItemAction; the view-type listener sees viewInfo first.
		View ret = super.newView(context, cursor, parent);
		// assign a drag handler to the root item view
		ItemViewInfo viewInfo = new ItemViewInfo(mContext);
		viewInfo.setViewType(getItemViewType(cursor.getPosition()));
		notifyViewCreated(viewInfo);
		ItemDragHandler dragHandler = new ItemDragHandler(viewInfo);
		dragHandler.setOnItemDragListener(this);
		DragSortItemView itemView = new DragSortItemView(ret, dragHandler);
		return itemView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The episode list edit-mode preference picks selection mode, and rows here always count
		// as a single feed.
		bindItemView(view, context, cursor, AppPreferences.getEpisodeListEditMode(), true);
	}

	/**
	 * Returns null when the cursor row cannot be converted, after only the click listeners and
	 * description visibility have been set; callers must handle that null.
	 */
	protected FeedEpisode bindItemView(View view, Context context, Cursor cursor, boolean selectionMode,
			boolean isSingleFeed) {
		ImageView iv = (ImageView) ViewHolders.findCachedView(view, R.id.imageView_logo_small);
		TextView titleTv = (TextView) ViewHolders.findCachedView(view, R.id.episode_title);
		TextView podcastTitleTv = (TextView) ViewHolders.findCachedView(view, R.id.podcast_title);
		TextView dateTv = (TextView) ViewHolders.findCachedView(view, R.id.item_date);
		TextView yellowTv = (TextView) ViewHolders.findCachedView(view, R.id.item_duration);
		HtmlTextView descTv = (HtmlTextView) ViewHolders.findCachedView(view,
				R.id.item_description);
		CheckBox checkBox = (CheckBox) ViewHolders.findCachedView(view, R.id.checkBox_selection);
		View itemLayout = ViewHolders.findCachedView(view, R.id.layout_quick_buttons);
		ProgressPieView playProgressView = (ProgressPieView) ViewHolders.findCachedView(view,
				R.id.playProgressPieView);
		TextView playProgressTv = (TextView) ViewHolders.findCachedView(view,
				R.id.item_play_progress_text);
		ProgressPieView playDownloadProgressView = (ProgressPieView) ViewHolders.findCachedView(
				view, R.id.downloadProgressPieView);
		TextView playDownloadProgressTv = (TextView) ViewHolders.findCachedView(view,
				R.id.item_download_progress_text);
		ImageButton downloadBn = (ImageButton) ViewHolders.findCachedView(view,
				R.id.imageView_item_download);
		ProgressBar downloadProgress = (ProgressBar) ViewHolders.findCachedView(view,
				R.id.item_download_progress);
		ImageButton addPlaylistBn = (ImageButton) ViewHolders.findCachedView(view,
				R.id.imageView_item_add_playlist);
		ImageButton starBn = (ImageButton) ViewHolders.findCachedView(view,
				R.id.imageView_item_star);
		ImageButton moreBn = (ImageButton) ViewHolders.findCachedView(view,
				R.id.imageView_item_more);
		// Layouts without the more button are treated as the tablet layout, and the more button is
		// skipped wherever it is used.
		boolean isTablet = moreBn == null;

		// One shared click listener serves every button; each button is tagged with the row's uuid
		// below so the listener can tell rows apart.
		itemLayout.setOnClickListener(clickListener);
		downloadBn.setOnClickListener(clickListener);
		addPlaylistBn.setOnClickListener(clickListener);
		starBn.setOnClickListener(clickListener);
		if (!isTablet) {
			moreBn.setOnClickListener(clickListener);
		}

		if (showDescription) descTv.setVisibility(View.VISIBLE);
		else descTv.setVisibility(View.GONE);

		// The logo stays hidden unless loadLogo shows it for select-all or virtual podcast rows.
		iv.setVisibility(View.GONE);
		FeedEpisode episodeItem = null;
		try {
			episodeItem = DbManager.INSTANCE.episodeTable.toEpisode(cursor);
		} catch (Exception e) {
			Log.i("PodcastListAdapter", "getView Exception:" + e.toString());
			return episodeItem;
		}
		// drag view
		int position = cursor.getPosition();
		DragSortItemView itemView = (DragSortItemView) view;
		// Recycled views are closed if left swiped open and given their new position.
		if (itemView.isOpen()) itemView.close();
		itemView.setPosition(position);
		String id = episodeItem.getUuid();

		visibleIds.add(id);
		// The result decides below whether the description html is rebuilt for this view.
		boolean isViewReused = ViewTagUtils.setTagIfChanged(view, id);

		if (itemView != null) itemView.setTag(episodeItem.getUuid());
		view.setTag(id);
		descTv.setTag(id);
		itemLayout.setTag(id);
		downloadBn.setTag(id);
		addPlaylistBn.setTag(id);
		starBn.setTag(id);
		if (!isTablet) {
			moreBn.setTag(id);
		}
		// Progress uses a 0 to 1000 scale where 1000 means downloaded.
		int progress = getProgressFor(cursor, id);
		if (selectAll || episodeItem.isVirtualPodcast()) progress = 1000;
		// Selection mode hides the quick buttons and disables drag, showing a checkbox checked
		// from selectedItems.
		if (selectionMode) {
			itemView.setDragEnabled(false);
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(selectedItems.contains(id));
			itemLayout.setVisibility(View.GONE);
		} else {
			if (selectAll || episodeItem.isVirtualPodcast()) itemView.setDragEnabled(false);
			else itemView.setDragEnabled(true);
			checkBox.setVisibility(View.GONE);
			itemLayout.setVisibility(View.VISIBLE);
			// Rows counted as complete hide the download button block and show the logo instead;
			// other rows show a checked icon at 1000 and the download icon below that.
			if (selectAll || episodeItem.isVirtualPodcast()) {
				View buttonView = ViewHolders.findCachedView(view,
						R.id.RelativeLayoutProgressButton_download);
				buttonView.setVisibility(View.INVISIBLE);
				loadLogo(iv, episodeItem.getImage());
			} else {
				ViewHolders.findCachedView(view, R.id.RelativeLayoutProgressButton_download)
						.setVisibility(View.VISIBLE);
				if (progress == 1000) downloadBn.setImageResource(R.drawable.ic_checked_36);
				else downloadBn.setImageResource(R.drawable.download);
			}
			if (episodeItem.isDownloaded()) starBn.setImageResource(R.drawable.starred);
			else starBn.setImageResource(R.drawable.star);
		}

		// The thin bar shows only for partial progress strictly between 0 and 1000; at 1000 it is
		// reset to 0 and hidden.
		if (progress == 1000) {
			downloadProgress.setProgress(0);
			downloadProgress.setVisibility(View.INVISIBLE);
		} else {
			if (progress > 0 && progress < 1000) downloadProgress.setVisibility(View.VISIBLE);
			else downloadProgress.setVisibility(View.INVISIBLE);
			downloadProgress.setProgress(progress);
		}

		// Only single-feed rows recolor text: grey once getDuration exceeds the mark-as-played
		// threshold, otherwise black on the light theme and light grey on the others.
		if (isSingleFeed) {
			if (episodeItem.getDuration() > AppPreferences.getMarkAsPlayedThreshold()) {
				titleTv.setTextColor(Color.GRAY);
				if (showPodcastTitle) podcastTitleTv.setTextColor(Color.GRAY);
				descTv.setTextColor(Color.GRAY);
				yellowTv.setTextColor(Color.GRAY);
				dateTv.setTextColor(Color.GRAY);
				playProgressTv.setTextColor(Color.GRAY);
				playDownloadProgressTv.setTextColor(Color.GRAY);
			} else if (AppPreferences.getUiTheme() == Theme.Light) {
				titleTv.setTextColor(Color.BLACK);
				if (showPodcastTitle) podcastTitleTv.setTextColor(Color.BLACK);
				dateTv.setTextColor(Color.BLACK);
				descTv.setTextColor(Color.BLACK);
				yellowTv.setTextColor(Color.BLACK);
				playProgressTv.setTextColor(Color.BLACK);
				playDownloadProgressTv.setTextColor(Color.BLACK);
			} else {
				titleTv.setTextColor(Color.LTGRAY);
				if (showPodcastTitle) podcastTitleTv.setTextColor(Color.LTGRAY);
				dateTv.setTextColor(Color.LTGRAY);
				descTv.setTextColor(Color.LTGRAY);
				yellowTv.setTextColor(Color.LTGRAY);
				playProgressTv.setTextColor(Color.LTGRAY);
				playDownloadProgressTv.setTextColor(Color.LTGRAY);
			}
		}

		titleTv.setText(episodeItem.getTitle());

		if (showPodcastTitle) {// the last cursor column holds the podcast title
			try {
				// Column count minus 1 is the last column.
				if (lastColumnIndex == -1) lastColumnIndex = cursor.getColumnCount();
				podcastTitleTv.setText(cursor.getString(lastColumnIndex - 1));
				podcastTitleTv.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			podcastTitleTv.setVisibility(View.GONE);
		}

		// The html description is set only when setTagIfChanged returned true for this row's id.
		if (isViewReused) descTv.setHtmlFromString(episodeItem.getDisplayDescription(false), false);
		dateTv.setText(episodeItem.getDisplayDate());
		String duration = episodeItem.getAuthor();
		// A null value shows as empty text.
		if (duration == null) duration = "";
		MediaType episodeType = episodeItem.getMediaType();
		if (episodeType == MediaType.AUDIO)
			yellowTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.speaker_orange_24, 0, 0, 0);
		else if (episodeType == MediaType.VIDEO)
			yellowTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video_play_orange_24, 0, 0, 0);
		else yellowTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		yellowTv.setCompoundDrawablePadding(8);
		yellowTv.setText(duration);

		int playProgress = getPlayedPercent(episodeItem);
		playProgressView.setProgress(playProgress);
		playProgressTv.setText(String.format("%s%%", playProgress));
		// Example: progress 537 shows 53.7%; values outside 0 to 1000 show --% and an empty pie.
		if (progress >= 0 && progress <= 1000) {
			playDownloadProgressView.setProgress(progress);
			playDownloadProgressTv.setText(String.format("%.1f%%", progress * 0.1));
		} else {
			playDownloadProgressView.setProgress(0);
			playDownloadProgressTv.setText("--%");
		}
		return episodeItem;
	}

	protected void loadLogo(ImageView iv, String logoUrl) {
		// A null url leaves the logo hidden.
		if (logoUrl != null) {
			iv.setVisibility(View.VISIBLE);
			ImageUtils.display(mContext, iv, imageSize, null, new String[] {
				logoUrl
			});
		}
	}

	/**
	 * Reads download progress from the cursor's last column, replaced by any override for the id;
	 * an exception leaves 0.
	 */
	protected int getProgressFor(Cursor cursor, String id) {
		int progress = 0;
		try {
			if (lastColumnIndex == -1) lastColumnIndex = cursor.getColumnCount();
			progress = cursor.getInt(lastColumnIndex - 1);
			if (progressOverrides.get(id) != null) progress = (Integer) progressOverrides.get(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return progress;
	}

	/**
	 * Starts from getDuration and replaces it with the override for the uuid if present; an
	 * exception leaves 0.
	 */
	protected int getPlayedPercent(FeedEpisode episodeItem) {
		int percent = 0;
		try {
			String id = episodeItem.getUuid();
			percent = episodeItem.getDuration();
			if (playedPercentOverrides.get(id) != null)
				percent = (Integer) playedPercentOverrides.get(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return percent;
	}

	public String getItemIdAt(int index) {
		String id = null;
		// Indices outside 0 to getCount() - 1 give null without touching the cursor.
		if (index >= 0 && index < getCount()) {
			Cursor c = (Cursor) getItem(index);
			FeedEpisode episodeItem = DbManager.INSTANCE.episodeTable.toEpisode(c);
			id = episodeItem.getUuid();
		}
		return id;
	}

	/**
	 * @return the selectAll
	 */
	public boolean getSelectAll() {
		return selectAll;
	}

	/**
	 * @param selectAll
	 *            the selectAll to set
	 */
	public void setSelectAll(boolean selectAll) {
		// Takes effect only on rows bound after this call.
		this.selectAll = selectAll;
	}

	// ---------------- Drag listener
	@Override
	public void onItemAction(ItemDragHandler handler, ItemViewInfo itemView, int hittingPosition) {
		if (itemActionListener != null) {
			// Forwards the row position rather than the handler itself.
			itemActionListener.onItemAction(handler.getPosition(), itemView, hittingPosition);
		}
	}

	public void setItemActionListener(ItemActionListener listener) {
		this.itemActionListener = listener;
	}

	// only listen to view type changes
	public void setViewTypeListener(ItemClickListener listener) {
		this.viewTypeListener = listener;
	}

	private void notifyViewCreated(ItemViewInfo viewInfo) {
		// Called once for each new row view, from newView.
		if (viewTypeListener != null) {
			viewTypeListener.onItemClick(viewInfo);
		}
	}
}
