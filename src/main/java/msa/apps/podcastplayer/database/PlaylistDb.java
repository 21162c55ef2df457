/*
 * Manages the "playlist" table, where each row ties an episode uuid to a playlist_state (the
 * playlist id it was added with), a showOrder position and a publication time, and reads those
 * rows back joined with the "episode" and "pod" tables. New rows are numbered after the table-wide
 * maximum showOrder, and reorderItems can renumber one state into a compact 1..n sequence that
 * follows the current sort. Most writes call DbManager.touch and then refreshCounts, which
 * rebuilds the shared stateCounts map and the total that getStateCounts and getTotalCount expose.
 * Some methods are synchronized on the enum instance, but the others use the same connection
 * without taking that lock.
 */
package msa.apps.podcastplayer.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.feed.StreamingEpisode;
import msa.apps.podcastplayer.playlist.PlaylistEntry;
import msa.apps.podcastplayer.playlist.PlaylistSortOrder;
import msa.apps.podcastplayer.settings.AppPreferences;

/**
 * Playlist table
 */
public enum PlaylistDb {

    PLAYLIST_DB;

    /**
     * Row count per playlist_state, keyed by Long. refreshCounts rebuilds it in place, and
     * getStateCounts hands out this same map, so callers see later refreshes.
     */
    private final HashMap stateCounts = new HashMap();
    /**
     * Number of rows outside state 1, as computed by refreshCounts; it stays -1 until the first
     * refresh.
     */
    private int count = -1;

    /**
     * Returns the value of SQLiteDatabase.CONFLICT_REPLACE; readEntry adds it to the episode
     * column count to find the optional stream URL and link columns.
     */
    public int getPlaylistColumnCount() {
        return SQLiteDatabase.CONFLICT_REPLACE;
    }

    /**
     * Appends one entry after the highest showOrder in the whole table. Because of
     * CONFLICT_REPLACE, a row that conflicts with the new one is replaced rather than kept.
     */
    public synchronized void addEntry(String episodeId, long pubDateInSecond,
                                      long playlistId) {
        ContentValues cv = buildValues(getMaxShowOrder() + 1, episodeId,
                pubDateInSecond, playlistId);
        DbManager.database.insertWithOnConflict("playlist", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        DbManager.touch();
        refreshCounts();
    }

    public synchronized void addEntries(Collection entries) {
        if (entries == null)
            return;
        // The maximum is read once before the loop, and the counter advances only after a
        // successful insert, so a failing entry leaves no gap. With a maximum of 4 and three
        // entries, they get 5, 6 and 7.
        int count = getMaxShowOrder();
        DbManager.database.beginTransaction();
        try {
        for (Iterator iterator = entries.iterator(); iterator
                .hasNext(); ) {
            // Elements must be PlaylistEntry; a failed cast happens outside the inner catch, so it
            // ends the loop and the whole transaction rolls back.
            PlaylistEntry entry = (PlaylistEntry) iterator.next();
            try {
                ContentValues cv;
                cv = buildValues(count + 1, entry.getEpisodeUuid(),
                        entry.getPubDateInSecond(), entry.getPlaylistTagId());
                DbManager.database.insertWithOnConflict("playlist", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                count++;
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }

        DbManager.database.setTransactionSuccessful();
        } finally {
            DbManager.database.endTransaction();
        }
        DbManager.touch();
        refreshCounts();
    }

    /**
     * Used by saveEpisodes. As written, the episode index becomes showOrder, the resume position
     * goes into playlist_state and getDateMillis goes into pubDateInSecond.
     */
    private ContentValues toValues(StreamingEpisode episode) {
        ContentValues cv = new ContentValues();
        cv.put("showOrder", episode.getIndex());
        cv.put("playlist_state", episode.getResumePosition());
        cv.put("uuid", episode.getUuid());
        cv.put("pubDateInSecond", episode.getDateMillis());
        return cv;
    }

    /**
     * The fourth argument is stored in the playlist_state column.
     */
    private ContentValues buildValues(int showOrder, String uuid,
                                      long pubDateInSecond, long playlistState) {
        ContentValues cv = new ContentValues();
        cv.put("showOrder", showOrder);
        cv.put("playlist_state", playlistState);
        cv.put("uuid", uuid);
        cv.put("pubDateInSecond", pubDateInSecond);
        return cv;
    }

    /**
     * Reads one row of a queryEpisodes cursor, which must already be positioned. Episode columns
     * come first, and the value from EpisodeDb.getEpisodeColumnCount is used as the column offset.
     * With an offset of 20, showOrder is column 21 and resume position is column 22.
     */
    public StreamingEpisode readEntry(Cursor c) {
        // The episode part of the row is built by EpisodeDb before the playlist columns are read.
        if (c == null || c.getCount() == 0)
            return null;
        FeedEpisode ep = EpisodeDb.EPISODE_DB.toEpisode(c);
        StreamingEpisode stEp = new StreamingEpisode(ep);
        int i = EpisodeDb.EPISODE_DB.getEpisodeColumnCount();
        stEp.setIndex(c.getInt(i + 1));
        stEp.setResumePosition(c.getLong(i + 2));
        i += getPlaylistColumnCount();
        // The two extra columns are read only when the cursor is wider than the computed offset,
        // so cursors without them still work.
        if(c.getColumnCount() > i) {
            stEp.setStreamUrl(c.getString(i + 0));
            stEp.setLink(c.getString(i + 1));
        }
        return stEp;
    }

    /**
     * Returns the live map rather than a copy; its contents change whenever refreshCounts runs.
     */
    public HashMap getStateCounts() {
        return stateCounts;
    }

    /**
     * Returns the rows of one playlist state together with their episode data and the pod title
     * and image. With compactPlaylist, showOrder is first renumbered by reorderItems, so the
     * stored numbers follow the order this query returns.
     */
    public Cursor queryEpisodes(long playlist_state, PlaylistSortOrder sortOrder, boolean compactPlaylist) {
        String order = "";
        if (AppPreferences.getSortPlaylistDesc())
            order = " desc ";
        else
            order = " asc ";

        if (compactPlaylist)
            reorderItems(sortOrder, playlist_state);

        String query = String
                .format(Locale.US, "SELECT distinct %s.*, %s.*, %s.%s, %s.%s "
                                + "FROM %s, %s, %s "
                                + "where %s.%s=%s.%s and %s.%s=%s.%s and %s.%s=%d ",

                        "episode", "playlist",
                        "pod",
                        "title", "pod",
                        "image",

                        "episode", "playlist",
                        "pod",

                        "episode", "uuid",
                        "playlist", "uuid",
                        "episode",
                        "poduuid", "pod",
                        "poduuid",

                        "playlist",
                        "playlist_state", playlist_state);

        // The direction is appended again after every branch. For BY_SHOW with descending set, the
        // clause becomes "order by pod.title desc , playlist.pubDateInSecond desc"; BY_PUBDATE and
        // the default each sort on a single column in that direction.
        if (sortOrder == PlaylistSortOrder.BY_SHOW)
            query += String.format(" order by %s.%s %s, %s.%s ",
                    "pod",
                    "title", order,
                    "playlist",
                    "pubDateInSecond");

        else if (sortOrder == PlaylistSortOrder.BY_PUBDATE)
            query += String.format(" order by %s.%s ",
                    "playlist",
                    "pubDateInSecond");

        else
            query += String.format(" order by %s.%s ",
                    "playlist",
                    "showOrder");

        query += order;

        return DbManager.database.rawQuery(query, null);
    }

    /**
     * Returns the uuids of one state in ascending showOrder, whatever the descending preference
     * is; a state with no rows gives an empty list.
     */
    public Collection getUuidsByState(long state_id) {
        String query = String
                .format(Locale.US, "SELECT distinct %s FROM %s "
                                + "where %s=%d order by %s asc",

                        "uuid", "playlist",

                        "playlist_state", state_id,

                        "showOrder");

        Cursor c = DbManager.database.rawQuery(query, null);
        Collection l = null;
        if (c != null) {
            l = new LinkedList();
            if (c.moveToFirst()) {
                do {
                    String uuid = c.getString(0);
                    l.add(uuid);
                } while (c.moveToNext());
            }
        }
        c.close();
        return l;
    }

    /**
     * Renumbers showOrder for one state in the same order the matching queryEpisodes sort returns.
     * Ascending numbering starts at 1. Descending numbering starts at the row count and counts
     * down, so with three rows the first one returned gets 3 and the last gets 1, and reading back
     * in descending order keeps that order.
     */
    public void reorderItems(PlaylistSortOrder sortOrder, long playlist_state) {
        String order = "";
        if (AppPreferences.getSortPlaylistDesc())
            order = " desc ";
        else
            order = " asc ";

        String query;

        if (sortOrder == PlaylistSortOrder.BY_SHOW)
            query = String
                    .format(Locale.US, "SELECT distinct %s.%s FROM %s, %s, %s where %s.%s=%s.%s and %s.%s=%s.%s and %s.%s=%d ",
                            "playlist",
                            "uuid",
                            "episode", "playlist",
                            "pod",
                            "episode",
                            "uuid",
                            "playlist",
                            "uuid",
                            "episode",
                            "poduuid",
                            "pod",
                            "poduuid",
                            "playlist",
                            "playlist_state", playlist_state)

                            + String.format(" order by %s.%s %s, %s.%s ",
                            "pod",
                            "title", order,
                            "playlist",
                            "pubDateInSecond");
        else if (sortOrder == PlaylistSortOrder.BY_PUBDATE)
            query = String.format(Locale.US, "SELECT distinct %s FROM %s "
                            + "where %s=%d order by %s  ",
                    "uuid",
                    "playlist",
                    "playlist_state", playlist_state,
                    "pubDateInSecond");
        else
            query = String.format(Locale.US, "SELECT distinct %s FROM %s "
                            + "where %s=%d order by %s  ",
                    "uuid",
                    "playlist",
                    "playlist_state", playlist_state,
                    "showOrder");

        query += order;
        Cursor c = DbManager.database.rawQuery(query, null);

        int i = 1;
        if (AppPreferences.getSortPlaylistDesc())
            i = c.getCount();

        // All updates share one transaction, so an exception midway keeps the old numbering.
        DbManager.database.beginTransaction();
        try {
        if (c.moveToFirst()) {
            do {
                String where = "uuid" + "=?";
                ContentValues cv = new ContentValues();
                if (AppPreferences.getSortPlaylistDesc())
                    cv.put("showOrder", i--);
                else
                    cv.put("showOrder", i++);
                // The update matches on uuid alone, so rows with that uuid in any state receive
                // the number.
                DbManager.database.update("playlist", cv, where, new String[]{c.getString(0)});
            } while (c.moveToNext());
        }
        DbManager.database.setTransactionSuccessful();
        } finally {
            DbManager.database.endTransaction();
        }
        c.close();
    }

    /**
     * True when any row has this uuid, in any state.
     */
    public boolean containsUuid(String uuid) {
        String query = String.format("SELECT %s FROM %s WHERE %s=?",
                "playlist_state", "playlist",
                "uuid");
        Cursor c = DbManager.database.rawQuery(query, new String[]{uuid});
        boolean r = false;
        if (c.getCount() > 0)
            r = true;
        c.close();
        return r;
    }

    /**
     * Returns 0 when the uuid has no row, and the first row's state when several rows match.
     */
    public long getStateByUuid(String uuid) {
        String query = String.format("SELECT %s FROM %s WHERE %s=?",
                "playlist_state", "playlist",
                "uuid");
        Cursor c = DbManager.database.rawQuery(query, new String[]{uuid});
        long r = 0;
        if (c.moveToFirst())
            r = c.getLong(0);
        c.close();
        return r;
    }

    /**
     * Map keys are uuids and values are Integer showOrder positions. Rows are updated in one
     * transaction, and a failing update is logged and skipped. refreshCounts is not needed because
     * no state changes.
     */
    public void updateShowOrders(Map map) {
        DbManager.database.beginTransaction();
        try {

        for (Iterator iterator = map.keySet().iterator(); iterator
                .hasNext(); ) {
            String uuid = (String) iterator.next();
            try {
                String where = "uuid" + "=?";
                ContentValues cv = new ContentValues();
                cv.put("showOrder", (Integer) map.get(uuid));
                DbManager.database.update("playlist", cv, where, new String[]{uuid});
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }

        DbManager.database.setTransactionSuccessful();
        } finally {
            DbManager.database.endTransaction();
        }
        DbManager.touch();
    }

    /**
     * Moves every row of oldState into newState, merging the two, and then rebuilds the counts.
     */
    public void updateStateByState(long oldState, long newState) {
        try {
            String where = "playlist_state" + "=" + oldState;
            ContentValues cv = new ContentValues();
            cv.put("playlist_state", newState);
            DbManager.database.update("playlist", cv, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DbManager.touch();
        refreshCounts();
    }

    /**
     * An unknown uuid updates nothing. Errors are logged, and the counts are rebuilt in every
     * case.
     */
    public void setStateByUuid(String uuid, long state_id) {
        try {
            String where = "uuid" + "=?";
            ContentValues cv = new ContentValues();
            cv.put("playlist_state", state_id);
            DbManager.database.update("playlist", cv, where, new String[]{uuid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        DbManager.touch();
        refreshCounts();
    }

    /**
     * Applies setStateByUuid to many uuids inside one transaction, logging and skipping each
     * failing update.
     */
    public void setStatesByUuids(Collection uuids, long state_id) {
        DbManager.database.beginTransaction();
        try {

        for (Iterator iterator = uuids.iterator(); iterator
                .hasNext(); ) {
            String uuid = (String) iterator.next();
            try {
                String where = "uuid" + "=?";
                ContentValues cv = new ContentValues();
                cv.put("playlist_state", state_id);
                DbManager.database.update("playlist", cv, where, new String[]{uuid});
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }

        DbManager.database.setTransactionSuccessful();
        } finally {
            DbManager.database.endTransaction();
        }
        DbManager.touch();
        refreshCounts();
    }

    /**
     * With compactList, episodes whose index is -1 are numbered after the current maximum in
     * iteration order, changing the passed objects. With max 7, two such episodes get 8 and 9.
     * Rows are then updated by getUuid; episodes with no row are not inserted.
     */
    public void saveEpisodes(Collection episodes, boolean compactList) {
        if (compactList) {
            int count = getMaxShowOrder();
            for (Iterator iterator = episodes.iterator(); iterator
                    .hasNext(); ) {
                StreamingEpisode episode = (StreamingEpisode) iterator.next();
                if (episode.getIndex() == -1)
                    episode.setIndex(++count);
            }
        }
        DbManager.database.beginTransaction();
        try {

        for (Iterator iterator = episodes.iterator(); iterator
                .hasNext(); ) {
            StreamingEpisode episode = (StreamingEpisode) iterator.next();
            try {
                // Each update writes all four toValues columns, playlist_state included, to the
                // rows with this uuid.
                ContentValues cv = toValues(episode);
                String where = "uuid" + "=?";
                DbManager.database.update("playlist", cv, where, new String[]{episode.getUuid()});
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }

        DbManager.database.setTransactionSuccessful();
        } finally {
            DbManager.database.endTransaction();
        }
        DbManager.touch();
        refreshCounts();
    }

    /**
     * Deletes every row of each uuid in one transaction; a null collection does nothing.
     */
    public synchronized void deleteUuids(Collection uuids) {
        if (uuids == null)
            return;
        DbManager.database.beginTransaction();
        try {
        for (Iterator iterator = uuids.iterator(); iterator
                .hasNext(); ) {
            String uuid = (String) iterator.next();
            String where = "uuid" + "=?";
            DbManager.database.delete("playlist", where, new String[]{uuid});
        }
        DbManager.database.setTransactionSuccessful();
        } finally {
            DbManager.database.endTransaction();
        }
        DbManager.touch();
        refreshCounts();
    }

    /**
     * Varargs form of deleteUuids with the same transaction, touch and refresh.
     */
    public synchronized void removeUuids(String... uuids) {
        if (uuids == null)
            return;
        DbManager.database.beginTransaction();
        try {
        for (String uuid : uuids) {
            String where = "uuid" + "=?";
            DbManager.database.delete("playlist", where, new String[]{uuid});
        }
        DbManager.database.setTransactionSuccessful();
        } finally {
            DbManager.database.endTransaction();
        }
        DbManager.touch();
        refreshCounts();
    }

    /**
     * Highest showOrder across all states, not just one playlist, so new entries sort after every
     * existing row.
     */
    private synchronized int getMaxShowOrder() {
        String query = String.format("SELECT MAX(%s) FROM %s",
                "showOrder",
                "playlist");
        SQLiteStatement statement = DbManager.database.compileStatement(query);
        return (int) statement.simpleQueryForLong();
    }


    /**
     * Rebuilds stateCounts from a GROUP BY on playlist_state, then adds up every state except 1
     * into count. Example: state 1 with 3 rows, state 2 with 4 and state 5 with 2 give a total of
     * 6.
     */
    public void refreshCounts() {
        stateCounts.clear();
        String query = String.format("SELECT %s, count(*) FROM %s group by %s",
                "playlist_state",
                "playlist",
                "playlist_state");
        Cursor c = DbManager.database.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                long op = c.getLong(0);
                int count = c.getInt(1);
                // The key is boxed as Long, so lookups in this map must use Long keys.
                stateCounts.put(op, count);
            } while (c.moveToNext());
        }
        c.close();
        count = 0;
        for (Iterator iterator = stateCounts.keySet()
                .iterator(); iterator.hasNext(); ) {
            Long key = (Long) iterator.next();
            // Unboxing compares the numeric value, with the literal 1 widened to long.
            if (key != 1)
                count = count + (Integer) stateCounts.get(key);
        }
    }

    public int getTotalCount() {
        return count;
    }
}
