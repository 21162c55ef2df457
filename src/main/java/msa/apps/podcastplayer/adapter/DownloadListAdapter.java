/*
 * Backs a swipe-and-drag list of downloaded episodes: setItems stores the list and builds a
 * uuid-to-position index, and getView inflates or recycles a row, wraps it in a DragSortItemView,
 * and binds either a section header or an episode with its play progress, download progress, media
 * icon and logo. Selection, progress overrides, bound keys and the view generation counter are
 * static, so every instance shares them, and constructing an adapter wipes the overrides and seen
 * keys. After invalidateViews, getView discards older recycled rows and builds new ones. Drag
 * actions go to the listener from setListener, and the decorator from setDecorator is applied to
 * each newly built row's view info.
 */
package msa.apps.podcastplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydevex.app.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import msa.app.downloader.DownloadState;
import msa.apps.podcastplayer.feed.DownloadedEpisode;
import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.media.MediaType;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.image.ImageUtils;
import nls.apps.ui.ProgressPieView;
import nls.apps.ui.swipe.DragSortItemView;
import nls.apps.ui.swipe.ItemActionListener;
import nls.apps.ui.swipe.ItemClickListener;
import nls.apps.ui.swipe.ItemDragHandler;
import nls.apps.ui.swipe.ItemViewInfo;
import nls.apps.ui.swipe.OnItemDragListener;

public class DownloadListAdapter extends BaseAdapter implements OnItemDragListener {

    private List items;
    /**
     * Maps each episode uuid to its position in items as the list stood when setItems last ran.
     */
    private HashMap indexByKey = new HashMap();

    private ItemActionListener listener;
    private ItemClickListener decorator;

    @Override
    public Object getItem(int position) {
        return getEpisode(position);
    }

    private Context context;

    /**
     * Keys of checked rows, shared by all instances; setSelected can make the caller's own
     * collection the shared selection, after which toggles change that collection.
     */
    private static Collection selectedKeys = new LinkedList();

    /**
     * Space, bullet, space; joins the download percentage and the formatted file size in the
     * download text.
     */
    private static String separator = " " + String.valueOf('\u2022') + " ";

    /**
     * Bumped by invalidateViews; rows whose holder carries an older value are rebuilt instead of
     * reused.
     */
    private static int generation = 0;

    public static void invalidateViews() {
        generation++;
    }

    /**
     * Play progress per episode key that replaces the episode's own value in resolveProgress until
     * an adapter is constructed again.
     */
    private static HashMap progressOverrides = new HashMap();

    /**
     * Keys that getView has bound since an adapter was last constructed; read by isSeen.
     */
    private static Set seenKeys = new HashSet();

    public DownloadListAdapter(Context context) {
        items = null;
        this.context = context;
        // Both collections are static, so this clears entries recorded through any other instance
        // as well.
        seenKeys.clear();
        progressOverrides.clear();
    }

    public static Collection getSelected() {
        return selectedKeys;
    }

    public static void setSelected(Collection selected) {
        // Null empties the current collection in place rather than replacing it; a non-null
        // argument becomes the shared selection itself.
        if (selected == null)
            selectedKeys.clear();
        else
            selectedKeys = selected;
    }

    public static void clearSelected() {
        selectedKeys.clear();
    }

    /**
     * Adds the key if absent and removes it if present; with the default LinkedList each contains
     * and remove scans every selected key.
     */
    public static void toggleSelected(String key) {
        if (selectedKeys.contains(key))
            selectedKeys.remove(key);
        else
            selectedKeys.add(key);
    }

    public static int selectedCount() {
        return selectedKeys.size();
    }

    public static void setProgressOverride(String key, int progress) {
        // Takes precedence over the episode's getDuration value the next time its row is bound.
        progressOverrides.put(key, progress);
    }

    public void setItems(List items) {
        this.items = items;
        // Cleared even when items is null, so findEpisode then returns null for every key.
        indexByKey.clear();
        if (items != null) {
            int index = 0;
            Iterator it = items.iterator();
            while (it.hasNext()) {
                DownloadedEpisode episode = (DownloadedEpisode) it.next();
                // With duplicate uuids the later position overwrites the earlier, e.g. a key at
                // positions 2 and 5 maps to 5.
                indexByKey.put(episode.getUuid(), index);
                index++;
            }
        }
    }

    /**
     * Looks the key up in indexByKey and fetches that position; a missing key gives null, and any
     * exception during the lookup or cast is printed and also yields null.
     */
    public DownloadedEpisode findEpisode(String subtitle) {
        DownloadedEpisode result = null;
        try {
            Object item = indexByKey.get(subtitle);
            if (item != null) {
                int index = (Integer) item;
                result = (DownloadedEpisode) items.get(index);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    public DownloadedEpisode getEpisode(int position) {
        return (items == null) ? null : (DownloadedEpisode) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id changes whenever it moves in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadItemHolder holder;
        DragSortItemView dview;

        View view;
        boolean createNew = false;
        // A recycled row is reused only if built in the current generation, so rows built before
        // invalidateViews are never rebound.
        if (convertView == null)
            createNew = true;
        else {
            holder = (DownloadItemHolder) convertView.getTag();
            if (holder.generation != generation)
                createNew = true;
        }
        if (createNew) {
            // Inflate a new view and setup the view holder for future use
            view = LayoutInflater.from(context).inflate(R.layout.download_list_item, parent, false);

            holder = new DownloadItemHolder(this);
            holder.groupTitle = (TextView) view.findViewById(R.id.group_title);
            holder.layout = view.findViewById(R.id.layout_ditem);

            holder.episodeTitle = (TextView) view.findViewById(R.id.episode_title);
            holder.podcastTitle = (TextView) view.findViewById(R.id.podcast_title);

            holder.itemDate = (TextView) view.findViewById(R.id.item_date);
            holder.progressText = (TextView) view.findViewById(R.id.item_progress);
            holder.logo = (ImageView) view.findViewById(R.id.imageView_logo_small);

            holder.downloadBar = (ProgressBar) view.findViewById(R.id.progressBar_download);

            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox_selection);

            // download progress

            holder.downloadPie = (ProgressPieView) view
                    .findViewById(R.id.downloadProgressPieView);
            holder.downloadProgressText = (TextView) view
                    .findViewById(R.id.item_download_progress_text);

            // play progress
            holder.playPie = (ProgressPieView) view.findViewById(R.id.playProgressPieView);
            holder.playProgressText = (TextView) view.findViewById(R.id.item_play_progress_text);
            // download status

            holder.downloadStatus = (TextView) view.findViewById(R.id.item_download_status);

            holder.downloadBar.setMax(999);

            holder.generation = generation;

            ItemViewInfo info = new ItemViewInfo(context);
            info.setViewType(getItemViewType(position));
            // The decorator runs once per inflated row, before the drag handler is built from the
            // same info.
            applyDecoration(info);

            ItemDragHandler dh = new ItemDragHandler(info);
            dh.setOnItemDragListener(this);

            dview = new DragSortItemView(view, dh);
            dview.setPosition(position);
            // Store the holder with the wrapping view.
            dview.setTag(holder);
        }
        else {
            // We are being asked to modify an existing view.
            // Use view holder pattern to quickly access and
            // update it.

            view = convertView;
            dview = (DragSortItemView) view;
            // A recycled row may still be swiped open from its previous item; closing it keeps the
            // new item from appearing open.
            if (dview.isOpen())
                dview.close();
            dview.setPosition(position);
            // convertView must be a DragSortItemView built by this adapter, whose tag is the
            // holder.
            holder = (DownloadItemHolder) view.getTag();
        }

        // Set all of the custom data for the item!

        if (items != null) {
            DownloadedEpisode episode = (DownloadedEpisode) items.get(position);
            if (episode != null) {

                String subtitle = episode.getUuid();
                // Recorded before the header check, so the header key is reported by isSeen too.
                seenKeys.add(subtitle);

                // Section headers carry this fixed uuid; they show only the group title taken from
                // the description and cannot be dragged.
                if (subtitle.equals("HEAD_[[SECTION]]_HEAD")) {
                    // This is a header item
                    // Mark it as non-draggable

                    dview.setDragEnabled(false);

                    try {
                        holder.groupTitle.setVisibility(View.VISIBLE);
                        holder.layout.setVisibility(View.GONE);
                        holder.groupTitle.setText(episode.getDescription());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                else {

                    try {

                        holder.groupTitle.setVisibility(View.GONE);
                        holder.layout.setVisibility(View.VISIBLE);

                        // The uuid is tagged on both the inner row and the wrapper under the same
                        // id, so either view maps back to its episode.
                        view.setTag(R.id.linearLayout_episode_content, subtitle);
                        dview.setTag(R.id.linearLayout_episode_content, subtitle);
                        // With the preference on, rows show selection checkboxes and dragging is
                        // off; otherwise checkboxes hide and dragging is on.
                        if (AppPreferences.getPlayerExpanded()) {
                            holder.checkBox.setVisibility(View.VISIBLE);
                            holder.checkBox.setChecked(selectedKeys.contains(subtitle));
                            dview.setDragEnabled(false);
                        }
                        else {
                            dview.setDragEnabled(true);
                            holder.checkBox.setVisibility(View.GONE);
                        }
                        holder.episodeTitle.setText(episode.getTitle());
                        holder.podcastTitle.setText(episode.getComment());
                        holder.itemDate.setText(episode.getDisplayDate());

                        // Override if one was set for this key, else the episode's duration value;
                        // shown as a percentage, e.g. 42 becomes "42%".
                        int playing = resolveProgress(episode);

                        holder.playPie.setProgress(playing);
                        holder.playProgressText.setText(String.format("%s%%", playing));

                        // download progress

                        int status = episode.getStatus();
                        // Status is in tenths of a percent and clamped to 1000, e.g. 456 shows as
                        // "45.6%" and 1200 becomes 1000, "100.0%".
                        if (status > 1000)
                            status = 1000;
                        holder.downloadBar.setProgress(status);

                        // The episode's queue position field is decoded as a download state code.
                        DownloadState state = DownloadState.fromCode(episode.getQueuePosition());
                        String downloadProgress;
                        String statusLabel;

                        // A row counts as finished if the state is completed or the episode
                        // reports itself complete; then the bar and status label hide and the pie
                        // is filled.
                        if (state != DownloadState.STATE_COMPLETED && !episode.isComplete()) {

                            // A negative status means no known progress and prints "--%".
                            if (status >= 0)
                                downloadProgress = String.format("%.1f%%", (double) status / 10.0);
                            else
                                downloadProgress = "--%";
                            // The label is the string resource for the state's group.
                            statusLabel = context.getString(state.getGroup());
                            downloadProgress += separator + episode.getFormattedSize();
                            holder.downloadBar.setVisibility(View.VISIBLE);
                            holder.downloadStatus.setVisibility(View.VISIBLE);
                            holder.downloadStatus.setText(statusLabel);
                        }
                        else {
                            downloadProgress = "100.0%" + separator + episode.getFormattedSize();
                            status = 1000;
                            holder.downloadBar.setVisibility(View.GONE);
                            holder.downloadStatus.setVisibility(View.GONE);
                        }

                        holder.downloadPie.setProgress(status);
                        holder.downloadProgressText.setText(downloadProgress);

                        MediaType type = episode.getMediaType();
                        if (type == MediaType.AUDIO) {
                            holder.progressText.setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.speaker_orange_24, 0, 0, 0);
                        }
                        else if (type == MediaType.VIDEO) {
                            holder.progressText.setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.video_play_orange_24, 0, 0, 0);
                        }
                        else {
                            holder.progressText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                        // Padding is applied even when no icon is set.
                        holder.progressText.setCompoundDrawablePadding(8);

                        String progressLabel = episode.getAuthor();
                        if (progressLabel == null)
                            progressLabel = "-";
                        holder.progressText.setText(progressLabel);

                        try {
                            String[] urls = { episode.getImage(), episode.getLink() };
                            // needsImageReload stores the uuid on the logo and returns false only
                            // when it matches the stored key and the logo already has a URL tag,
                            // so rebinding the same episode skips the image load.
                            if (ViewTagUtils.needsImageReload(holder.logo, subtitle, urls)) {
                                ImageUtils.display(this.context, holder.logo, 60, null, urls);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception exx) {
                        exx.printStackTrace();
                    }
                }
            }
        }

        // The wrapper, not the inflated row, is what the list receives and later passes back as
        // convertView.
        return dview;
    }
    private int resolveProgress(FeedEpisode episode) {
        int playing = 0;
        try {
            String subtitle = episode.getUuid();
            playing = episode.getDuration();

            // If reading an override fails, e.g. a non-Integer value, the exception is printed and
            // the duration already read is returned; if getUuid fails, 0 is returned.
            playing = (progressOverrides.get(subtitle) == null) ? playing
                    : (Integer) progressOverrides.get(subtitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playing;
    }

    /**
     * True once getView has bound a row for the key since an adapter was last constructed.
     */
    public static boolean isSeen(String subtitle) {
        return seenKeys.contains(subtitle);
    }

    @Override
    public void onItemAction(ItemDragHandler dragHandler, ItemViewInfo viewInfo, int position) {
        // Forwards with the handler's stored position as the first argument and the callback's
        // position as the last.
        if (listener != null)
            listener.onItemAction(dragHandler.getPosition(), viewInfo, position);
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setDecorator(ItemClickListener decorator) {
        this.decorator = decorator;
    }

    private void applyDecoration(ItemViewInfo viewInfo) {
        if (decorator != null)
            decorator.onItemClick(viewInfo);
    }

}
