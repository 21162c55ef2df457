/*
 * Shows playlist rows from a database cursor as swipe and drag rows, and writes new playlist
 * positions back when a row is dropped somewhere else. Each row is read through DbManager's
 * playlistTable. It is then bound with title, date, media icon, played percent, logo and a playing
 * indicator. Selection ids, the playing item id and the played-percent overrides are static, so
 * every instance shares them, and the constructor wipes the overrides. A drop first reads the
 * affected rows, then lets the superclass remap positions, then saves the new indices through
 * PlaylistManager and swaps in the requeried cursor.
 */
package msa.apps.podcastplayer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;
import com.sydevex.app.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.feed.StreamingEpisode;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.image.ImageUtils;
import msa.apps.podcastplayer.playlist.PlaylistManager;
import msa.apps.podcastplayer.playlist.PlaylistSortOrder;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.media.MediaType;

import nls.apps.ui.EqualizerView;
import nls.apps.ui.ProgressPieView;
import nls.apps.ui.swipe.DragSortItemView;
import nls.apps.ui.swipe.ItemActionListener;
import nls.apps.ui.swipe.ItemClickListener;
import nls.apps.ui.swipe.ItemDragHandler;
import nls.apps.ui.swipe.ItemViewInfo;
import nls.apps.ui.swipe.OnItemDragListener;

public class PlaylistAdapter extends SimpleDragSortCursorAdapter implements OnItemDragListener {
	private ItemActionListener itemActionListener;
	private ItemClickListener viewTypeListener;
	/**
	 * Compared case-insensitively with each row's getUuid; null marks no row as playing.
	 */
	private static String playingItemId;

	/**
	 * Ids of rows checked in selection mode, shared by all instances; setSelectedIds replaces this
	 * collection outright when given a non-null one.
	 */
	private static Collection selectedIds = new LinkedList();
	private static HashMap durationOverrides = new HashMap();
	/**
	 * Played percent per uuid that wins over the stored value in getPlayedPercent; cleared on
	 * construction and whenever the playing item changes.
	 */
	private static HashMap playedPercentOverrides = new HashMap();

	public PlaylistAdapter(Context context, Cursor c) {
		// Maps the uuid column onto the podcast_title view for the superclass, but bindView sets
		// that view's text itself.
		super(context, R.layout.playlist_item, c, new String[] {
				"uuid"
				}, new int[] {
				R.id.podcast_title
				});
		// Because the maps are static, a new adapter discards overrides left by any earlier
		// instance.
		durationOverrides.clear();
		playedPercentOverrides.clear();
	}

	public static Collection getSelectedIds() {
		return selectedIds;
	}

	public static void setSelectedIds(Collection items) {
		// Null empties the current collection in place; otherwise the caller's collection itself
		// becomes the shared selection, so later changes through either reference are seen by
		// both.
		if (items == null) selectedIds.clear();
		else selectedIds = items;
	}

	public static void addSelected(String id) {
		selectedIds.add(id);
	}

	public static void removeSelected(String id) {
		selectedIds.remove(id);
	}

	public static void clearSelected() {
		selectedIds.clear();
	}

	public static void toggleSelected(String id) {
		// Adds the id if absent and removes it if present; with a list, a duplicate added
		// elsewhere needs two toggles to disappear.
		if (selectedIds.contains(id)) selectedIds.remove(id);
		else selectedIds.add(id);
	}

	public static int getSelectedCount() {
		return selectedIds.size();
	}

	public static void putPlayedPercentOverride(String itemId, int percent) {
		playedPercentOverrides.put(itemId, percent);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Wraps the inflated row in a DragSortItemView whose ItemDragHandler reports swipe actions
		// back to this adapter through onItemAction.
		View ret = super.newView(context, cursor, parent);
		// assign a drag handler to the root item view
		ItemViewInfo viewInfo = new ItemViewInfo(mContext);
		viewInfo.setViewType(getItemViewType(cursor.getPosition()));
		// The view-type listener sees viewInfo before the drag handler is built from it.
		notifyViewCreated(viewInfo);
		ItemDragHandler dragHandler = new ItemDragHandler(viewInfo);
		dragHandler.setOnItemDragListener(this);
		DragSortItemView itemView = new DragSortItemView(ret, dragHandler);
		return itemView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView titleTv = (TextView) ViewHolders.findCachedView(view, R.id.episode_title);
		TextView podcastTitleTv = (TextView) ViewHolders.findCachedView(view, R.id.podcast_title);
		TextView dateTv = (TextView) ViewHolders.findCachedView(view, R.id.item_date);
		TextView yellowTv = (TextView) ViewHolders.findCachedView(view, R.id.item_duration);
		EqualizerView visualizerListView = (EqualizerView) ViewHolders.findCachedView(view,
				R.id.imageView_playing);
		CheckBox checkBox = (CheckBox) ViewHolders.findCachedView(view, R.id.checkBox_selection);
		ProgressPieView progressPieView = (ProgressPieView) ViewHolders.findCachedView(view,
				R.id.progressPieView);
		ImageView iv = (ImageView) ViewHolders.findCachedView(view, R.id.imageView_logo_small);
		TextView progressTv = (TextView) ViewHolders.findCachedView(view,
				R.id.item_playback_progress_text);

		StreamingEpisode streamingEpisode = null;
		// A row that cannot be read keeps whatever the recycled view showed before, and nothing
		// else is bound.
		try {
			streamingEpisode = DbManager.INSTANCE.playlistTable.readEntry(cursor);
			if (streamingEpisode == null) return;
		} catch (Exception e) {
			Log.i("PlaylistAdapter", "getView Exception:" + e.toString());
			return;
		}
		// drag view
		int position = cursor.getPosition();
		DragSortItemView itemView = (DragSortItemView) view;
		// Views are recycled, so a row left swiped open is closed and given its new position
		// before reuse.
		if (itemView.isOpen()) itemView.close();
		itemView.setPosition(position);
		boolean isPlaying = false;
		try {
			if (playingItemId != null
					&& playingItemId.equalsIgnoreCase(streamingEpisode.getUuid()))
				isPlaying = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the playing row shows the equalizer, and it animates only while the player reports
		// playing; INVISIBLE keeps its layout space on the other rows.
		if (isPlaying) {
			visualizerListView.setVisibility(View.VISIBLE);
			PodcastPlayer podcastPlayer = PodcastPlayer.getInstance();
			if (podcastPlayer != null && podcastPlayer.isPlaying()) visualizerListView.start();
			else visualizerListView.stop();
		} else {
			visualizerListView.setVisibility(View.INVISIBLE);
			visualizerListView.stop();
		}

		// When getKeepAwake is true, rows switch to selection mode: dragging is off and the
		// checkbox reflects whether the uuid is in selectedIds.
		if (AppPreferences.getKeepAwake()) {
			itemView.setDragEnabled(false);
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(selectedIds.contains(streamingEpisode.getUuid()));
		} else {
			itemView.setDragEnabled(true);
			checkBox.setVisibility(View.GONE);
		}

		// Tags the row with getUuid, the same id used for the selection and playing checks.
		view.setTag(streamingEpisode.getUuid());
		if (itemView != null) itemView.setTag(streamingEpisode.getUuid());
		titleTv.setText(streamingEpisode.getTitle());
		podcastTitleTv.setText(streamingEpisode.getStreamUrl());
		dateTv.setText(streamingEpisode.getDisplayDate());
		String duration = streamingEpisode.getAuthor();
		MediaType episodeType = streamingEpisode.getMediaType();
		// Audio and video get their own icon beside the text; any other media type clears the
		// icon.
		if (episodeType == MediaType.AUDIO)
			yellowTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.speaker_orange_24, 0, 0, 0);
		else if (episodeType == MediaType.VIDEO)
			yellowTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video_play_orange_24, 0, 0, 0);
		else yellowTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		yellowTv.setCompoundDrawablePadding(8);
		yellowTv.setText(duration);

		// For example, an override of 40 shows the pie at 40 and the text 40%.
		int playedPercent = getPlayedPercent(streamingEpisode);
		progressPieView.setProgress(playedPercent);
		progressTv.setText(String.format("%s%%", playedPercent));
		try {
			String[] imgUrls = new String[] {
					streamingEpisode.getImage(), streamingEpisode.getLink()
			};

			// The image is requested only when ViewTagUtils.needsImageReload reports that this
			// uuid and url pair is not already shown in iv.
			boolean reloadImage = streamingEpisode != null ? ViewTagUtils.needsImageReload(iv, streamingEpisode.getUuid(), imgUrls) : true;
			if (reloadImage) {
				try {
					ImageUtils.display(mContext, iv, 60, null, imgUrls);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getPlayingItemId() {
		return playingItemId;
	}

	public static void setPlayingItemId(String theItemId) {
		// Changing the playing item drops every played-percent override, so bound rows fall back
		// to getDuration until new overrides are put.
		playingItemId = theItemId;
		playedPercentOverrides.clear();
	}

	/**
	 * Starts from getDuration and replaces it with the override for the uuid if one exists; any
	 * exception yields 0.
	 */
	private int getPlayedPercent(FeedEpisode streamingEpisode) {
		int percent = 0;
		try {
			String id = streamingEpisode.getUuid();
			percent = streamingEpisode.getDuration();
			if (playedPercentOverrides.get(id) != null)
				percent = (Integer) playedPercentOverrides.get(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return percent;
	}

	// -----------------------
	@Override
	public void drop(int the, int to) {
		// The sort option becomes manual even when the row is dropped where it started.
		AppPreferences.setPlaylistSortOption(mContext, PlaylistSortOrder.MANUALLY);
		if (the == to) return;
		// The moved items are read before super.drop remaps the list positions.
		Collection items = collectMovedItems(the, to);
		super.drop(the, to);
		// Nothing is saved when collecting failed (null) or found no rows.
		if (items == null || items.size() == 0) return;
		Cursor playlistCursor = saveMovedItems(the, to, items);
		if (playlistCursor != null) changeCursor(playlistCursor);
	}

	/**
	 * Reassigns the playlist indices of the items between the two positions.
	 * 
	 * @param from
	 * @param to
	 * @return the items with their new indices, or null on error
	 */
	private Collection collectMovedItems(int from, int to) {
		Collection ret = null;
		try {
			ret = new LinkedList();
			Cursor fromCursor = (Cursor) getItem(from);
			StreamingEpisode fromItem = DbManager.INSTANCE.playlistTable
					.readEntry(fromCursor);
			int fromIndex = fromItem.getIndex();

			Cursor toCursor = (Cursor) getItem(to);
			StreamingEpisode toItem = DbManager.INSTANCE.playlistTable.readEntry(
					toCursor);
			fromItem.setIndex(toItem.getIndex());

			ret.add(fromItem);

			// Each row between the two positions takes the index of its neighbour nearer the moved
			// row, and the moved row takes the target's index. Example: rows 1 to 4 hold indices
			// 11 to 14 and row 4 moves to 1; the moved row gets 11, then rows 3, 2 and 1 get 14,
			// 13 and 12.
			if (from > to) {// from larger than to, i.e., move from bottom to top
				int i = from - 1;
				while (i >= to) {
					// At i == to, the toItem already read is reused, so its changed index is the
					// one kept in the returned list.
					StreamingEpisode item = toItem;
					if (i != to) {
						Cursor itemCursor = (Cursor) getItem(i);
						item = DbManager.INSTANCE.playlistTable
								.readEntry(itemCursor);
					}
					int currentIndex = item.getIndex();
					item.setIndex(fromIndex);
					fromIndex = currentIndex;
					ret.add(item);
					i--;
				}
			} else {// from smaller than to, i.e., move from top to bottom
				// Example: rows 1 to 3 hold indices 11 to 13 and row 1 moves to 3; the moved row
				// gets 13, row 2 gets 11 and row 3 gets 12.
				int i = from + 1;
				while (i <= to) {
					StreamingEpisode item = toItem;
					if (i != to) {
						Cursor itemCursor = (Cursor) getItem(i);
						item = DbManager.INSTANCE.playlistTable
								.readEntry(itemCursor);
					}
					int currentIndex = item.getIndex();
					item.setIndex(fromIndex);
					fromIndex = currentIndex;
					ret.add(item);
					i++;
				}
			}
		} catch (Exception e) {
			// Any read failure discards the partial list, so drop saves nothing.
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	/**
	 * Runs after super.drop, so getItem(from) reads whichever row is now at that position; that
	 * row's getResumePosition value is the playlist id used for the requery, and drop installs the
	 * returned cursor.
	 */
	private synchronized Cursor saveMovedItems(int from, int to, Collection items) {
		Cursor fromCursor = (Cursor) getItem(from);
		StreamingEpisode srcPlaylistItem = DbManager.INSTANCE.playlistTable.readEntry(fromCursor);
		long playlistId = srcPlaylistItem.getResumePosition();
		PlaylistManager.INSTANCE.updateItems(items, false);
		return PlaylistManager.INSTANCE.queryPlaylist(playlistId);
	}

	@Override
	public void drag(int the, int to) {

	}

	@Override
	public void remove(int of) {

	}

	/**
	 * Returns the ids of the items at the given positions. Invalid positions are skipped.
	 * 
	 * @return the items' ids, or null if no positions are given
	 */
	public Collection getIdsAt(int... positions) {
		Collection ret = null;
		// Positions other than INVALID_POSITION are read without a range check, and the result
		// keeps the order and duplicates of the arguments.
		if (positions != null && positions.length != 0) {
			ret = new LinkedList();
			for (int position : positions) {
				if (position == ListView.INVALID_POSITION) continue;
				Cursor cursor = (Cursor) getItem(position);
				StreamingEpisode streamingEpisode = DbManager.INSTANCE.playlistTable
						.readEntry(cursor);
				String id = streamingEpisode.getUuid();
				ret.add(id);
			}
		}
		return ret;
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

	/**
	 * Called once for each new row view, from newView.
	 */
	private void notifyViewCreated(ItemViewInfo viewInfo) {
		if (viewTypeListener != null) {
			viewTypeListener.onItemClick(viewInfo);
		}
	}
}
