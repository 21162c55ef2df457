/*
 * Wraps the playlist table, printing and swallowing most failures, and keeps playlists sorted
 * after inserts. addItems and addEntry insert entries and then call updatePlaylistOrder, which
 * reorders by the preferred sort option. queryPlaylist remembers the last sort option so the table
 * can be told when it changed. findEpisodeAfter walks a sorted cursor to find the episode that
 * follows a given uuid.
 */
package msa.apps.podcastplayer.playlist;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.feed.StreamingEpisode;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.util.DebugLog;

public enum PlaylistManager {
    INSTANCE;

    /**
     * Null until the first queryPlaylist, so that first call always reports a changed order.
     */
    private PlaylistSortOrder sortOrder;

    /**
     * query the playlist and remember the current sort order
     *
     * @param playlistId
     */
    public Cursor queryPlaylist(long playlistId) {
        // The preference is compared before it overwrites the field, so the flag says whether the
        // order differs from the previous query.
        boolean sortOrderChanged = false;
        if (AppPreferences.getPlaylistSortOption() != sortOrder) {
            sortOrderChanged = true;
        }
        sortOrder = AppPreferences.getPlaylistSortOption();
        return DbManager.INSTANCE.playlistTable.queryEpisodes(playlistId, sortOrder, sortOrderChanged);
    }

    /**
     * Null or empty input does nothing. A failed insert is only logged, and re-sorting still
     * runs.
     */
    public void addItems(Collection items) {
        if (items != null && !items.isEmpty()) {
            try {
                DbManager.INSTANCE.playlistTable.addEntries(items);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Using a set means each playlist is reordered once; for example, entries in tags 5, 5
            // and 7 trigger two reorders.
            HashSet playlistIds = new HashSet();
            Iterator itr = items.iterator();
            while (itr.hasNext()) {
                PlaylistEntry pe = (PlaylistEntry) itr.next();
                playlistIds.add(pe.getPlaylistTagId());
            }
            itr = playlistIds.iterator();
            while (itr.hasNext()) {
                Long id = (Long) itr.next();
                updatePlaylistOrder(id);
            }
        }
    }

    /**
     * A null uuid does nothing. The playlist is re-sorted even if the insert threw.
     */
    public void addEntry(String episodeUuid, long pubDateInSecond, long playlistTagId) {
        if (episodeUuid != null) {
            try {
                DbManager.INSTANCE.playlistTable.addEntry(episodeUuid, pubDateInSecond, playlistTagId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            updatePlaylistOrder(playlistTagId);
        }
    }

    /**
     * Reassigns the episode to another playlist tag. Unlike the add methods, it does not re-sort,
     * and failures are only printed.
     */
    public void moveToPlaylist(String episodeUuid, long playlistTagId) {
        try {
            DbManager.INSTANCE.playlistTable.setStateByUuid(episodeUuid, playlistTagId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateItems(Collection items, boolean isList) {
        try {
            DbManager.INSTANCE.playlistTable.saveEpisodes(items, isList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized like findEpisodeAfter and listItems, so a delete does not run during one of
     * their walks.
     */
    public synchronized void deleteItems(Collection playlists) {
        try {
            DbManager.INSTANCE.playlistTable.deleteUuids(playlists);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // returns the episode after the one with the given uuid, else the first episode unless it has that uuid
    public synchronized StreamingEpisode findEpisodeAfter(String uuid, long playlistId) {
        StreamingEpisode result = null;
        StreamingEpisode firstOne = null;
        // A null uuid returns null without querying.
        if (uuid != null) {
            // Reads the current preference directly and passes false for the changed flag, leaving
            // the remembered sortOrder untouched.
            Cursor cursor = DbManager.INSTANCE.playlistTable.queryEpisodes(playlistId, AppPreferences.getPlaylistSortOption(), false);
            if (cursor.moveToFirst()) {
                boolean matchFound = false;
                do {
                    StreamingEpisode item = DbManager.INSTANCE.playlistTable.readEntry(cursor);
                    if (firstOne == null)
                        firstOne = item;

                    // A row that reads as null ends the walk and returns null.
                    if (item == null) {
                        cursor.close();
                        return null;
                    } else if (uuid.equalsIgnoreCase(item.getUuid())) {
                        matchFound = true;
                        continue;
                    }
                    if (matchFound) {
                        result = item;
                        break;
                    }
                } while (cursor.moveToNext());

                // No row follows the match (it was last, or nothing matched), so wrap to the first
                // row. A first row whose uuid matches case-insensitively gives null, e.g. in a
                // one-item playlist.
                if (result == null) {
                    if (firstOne != null) {
                        if (!uuid.equalsIgnoreCase(firstOne.getUuid()))
                            result = firstOne;
                    }
                }
            }
            cursor.close();
        }
        return result;
    }

    public synchronized Collection listItems(long playlistId) {
        return DbManager.INSTANCE.playlistTable.getUuidsByState(playlistId);
    }

    /**
     * The table reports -1 when the total is unknown. The counts are then refreshed and read once
     * more, and a second -1 becomes 0. If the first read throws, 0 is returned.
     */
    public int getCount() {
        int ret = 0;
        try {
            ret = DbManager.INSTANCE.playlistTable.getTotalCount();
            if (ret != -1)
                return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return ret;
        }

        // count is -1: refresh it and read it again
        try {
            DbManager.INSTANCE.playlistTable.refreshCounts();
            ret = DbManager.INSTANCE.playlistTable.getTotalCount();
            if (ret == -1)
                ret = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The unchecked cast is on the stored sort list. Without that list, only playlistId is
     * reordered; with it, each listed tag is reordered instead.
     */
    @SuppressWarnings("unchecked")
    private void updatePlaylistOrder(long playlistId) {
        try {
            ArrayList sortItems = AppPreferences.getSortItems();
            if (sortItems == null)
                DbManager.INSTANCE.playlistTable.reorderItems(AppPreferences.getPlaylistSortOption(),
                        playlistId);
            else {
                for (PlaylistTag tag : (ArrayList<PlaylistTag>) sortItems) {
                    DbManager.INSTANCE.playlistTable.reorderItems(AppPreferences.getPlaylistSortOption(),
                            tag.getId());
                }
            }
        } catch (Exception e) {
            DebugLog.warn("fail to sort playlist " + playlistId);
            e.printStackTrace();
        }
    }
}
