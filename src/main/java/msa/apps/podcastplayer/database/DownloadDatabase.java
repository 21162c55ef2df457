/*
 * Keeps the download table of the shared SQLite database in step with episodes queued for
 * download, and reads those rows back joined to their episode and podcast rows. Writers build rows
 * through toContentValues and group multi-row changes in one transaction. They then call
 * DbManager.touch, and adds and deletes also recount the rows into downloadCount. Readers build
 * raw SQL whose column order readEpisode depends on: all episode columns, then the download
 * columns, then optionally the podcast title and image. New rows are placed after the current
 * maximum showOrder, which the sorted queries use as their secondary key.
 */
package msa.apps.podcastplayer.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import msa.app.downloader.DownloadState;
import msa.apps.podcastplayer.database2.DownloadListOrder;
import msa.apps.podcastplayer.feed.DownloadedEpisode;
import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.feed.FeedSetting;
import msa.apps.podcastplayer.settings.AppPreferences;

/**
 * The single enum constant gives one shared instance. It holds no database handle of its own and
 * goes through DbManager.database on every call.
 */
public enum DownloadDatabase {
    DOWNLOAD_DB;

    /**
     * Cached row count of the download table. It stays -1 until refreshDownloadCount first runs,
     * and it is refreshed after adds and deletes.
     */
    private int downloadCount = -1;

    //The total number of columns defined in the download table.
    public int getDownloadColumnCount() {
        // readEpisode adds this to the episode column count to find where the joined podcast
        // columns start, so it has to match the number of columns that download.* returns.
        return 10;
    }

    @SuppressWarnings("unchecked")
    public String[] addDownloads(String... uuids) {
        // Uuids already in the table are removed first, so the returned array holds only the
        // requested uuids that were new. Duplicates within the argument itself are not filtered
        // here.
        int maxShowOrder = getMaxShowOrder();
        Collection<String> existingUuids = getAllUuids();
        Collection<String> uuidsToAdd = new ArrayList<>(Arrays.asList(uuids));
        uuidsToAdd.removeAll(existingUuids);
        DbManager.database.beginTransaction();
        try {
        for (String uuid : uuidsToAdd) {
            // A failing insert is logged and skipped, so the rest of the batch and the transaction
            // still commit.
            try {
                DownloadedEpisode ep = new DownloadedEpisode();
                ep.setUuid(uuid);
                // The show order is one past the maximum read before the loop. With a current
                // maximum of 7, each uuid added in this call is stored with showOrder 8.
                ep.setIndex(maxShowOrder + 1);
                ep.setToday();
                ContentValues initialValues =  toContentValues(ep);
                DbManager.database.insertWithOnConflict("download", null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        DbManager.database.setTransactionSuccessful();
        } finally {
            DbManager.database.endTransaction();
        }
        // Touch and recount run once after the whole batch rather than once per row.
        DbManager.touch();
        refreshDownloadCount();
        return uuidsToAdd.toArray(new String[uuidsToAdd.size()]);
    }

    /**
     * Field names do not match column names: status goes to downloadProgress, queue position to
     * downloadId, notes to savedFileName, and play count and listen position go to DM_State and
     * DM_Reason. Any change here has to be mirrored in the column offsets in readEpisode.
     */
    private ContentValues toContentValues(DownloadedEpisode episode) {
        ContentValues values = new ContentValues();
        values.put("downloadProgress", episode.getStatus());
        values.put("downloadId", episode.getQueuePosition());
        values.put("showOrder", episode.getIndex());
        values.put("downloadDate", episode.getDateValue());
        values.put("totalSize", episode.getFileSize());
        values.put("savedFileName", episode.getNotes());
        values.put("uuid", episode.getUuid());
        values.put("DM_State", episode.getPlayCount());
        values.put("DM_Reason", episode.getListenPosition());
        return values;
    }

    public DownloadedEpisode[] getEpisodesByUuids(String... uuids) {
        // The inner join on uuid leaves out uuids that lack either an episode row or a download
        // row, so the array can be shorter than the input.
        String query = String.format("SELECT distinct %s.*, %s.* FROM %s, %s where %s.%s=%s.%s and %s.%s in (%s)",
                "episode", "download",
                "episode", "download",
                "episode", "uuid", "download", "uuid",
                "download", "uuid", DbManager.quoteAndJoin(uuids));
        Cursor c = DbManager.database.rawQuery(query, null);
        // The array is sized from the cursor count, so each row fills exactly one slot.
        DownloadedEpisode[] eps = new DownloadedEpisode[c.getCount()];
        if (c.moveToFirst()) {
            int ii = 0;
            do {
                DownloadedEpisode episode = readEpisode(c);
                eps[ii++] = episode;
            } while (c.moveToNext());
        }
        c.close();
        return eps;
    }

    /**
     * Adds a join to pod on poduuid and appends the podcast title and image, which readEpisode
     * stores as comment and link.
     */
    public DownloadedEpisode[] getEpisodesWithPodInfo(final String... uuids) {
        String uuidlist = DbManager.quoteAndJoin(uuids);
        String query = String.format(Locale.US,"SELECT distinct %s.*, %s.*, %s.%s, %s.%s FROM %s, %s, %s where %s.%s=%s.%s and %s.%s=%s.%s and %s.%s in (%s)",
                "episode", "download", "pod", "title", "pod", "image",
                "episode", "download", "pod",
                "episode", "uuid", "download", "uuid",
                "episode", "poduuid", "pod", "poduuid",
                "download", "uuid", uuidlist);
        Cursor c = DbManager.database.rawQuery(query, null);
        DownloadedEpisode[] eps = new DownloadedEpisode[c.getCount()];
        if (c.moveToFirst()) {
            int ii = 0;
            do {
                DownloadedEpisode episode = readEpisode(c);
                eps[ii++] = episode;
            } while (c.moveToNext());
        }
        c.close();
        return eps;
    }

    /**
     * Reads the current cursor row by position: episode columns through EpisodeDb, then download
     * columns at fixed offsets past them, with offsets 0 and 7 not read. If the episode column
     * count were 20, the download values would come from columns 21 to 29, and the podcast title
     * and image from columns 30 and 31. Returns null for a null or empty cursor.
     */
    private DownloadedEpisode readEpisode(Cursor c) {
        DownloadedEpisode episode = null;
        if (c != null && c.getCount() != 0) {
            FeedEpisode feedEpisode = EpisodeDb.EPISODE_DB.toEpisode(c);
            int col = EpisodeDb.EPISODE_DB.getEpisodeColumnCount();
            episode = new DownloadedEpisode(feedEpisode);
            episode.setQueuePosition(c.getInt(col + 1));
            episode.setStatus(c.getInt(col + 2));
            episode.setIndex(c.getInt(col + 3));
            episode.setDateValue(c.getInt(col + 4));
            episode.setFileSize(c.getLong(col + 5));
            episode.setNotes(c.getString(col + 6));
            episode.setPlayCount(c.getInt(col + 8));
            episode.setListenPosition(c.getInt(col + 9));
            col += getDownloadColumnCount();
            // The podcast columns follow the download columns when the query joined them
            if (c.getColumnCount() > col) {
                episode.setComment(c.getString(col));
                episode.setLink(c.getString(col + 1));
            }
        }
        return episode;
    }

    @SuppressWarnings("unchecked")
    public Collection<DownloadedEpisode> getDownloadsSorted(DownloadListOrder order) {
        // The two suffixes are always opposite. With the descending preference set, the primary
        // key sorts desc and showOrder sorts asc; otherwise the primary key sorts asc and
        // showOrder sorts desc.
        String descSuffix = AppPreferences.getSortDownloadDesc() ? " desc " : " asc ";
        String ascSuffix = AppPreferences.getSortDownloadDesc() ? " asc " : " desc ";
        String orderPodcastBy;
        String orderEpisodeBy;
        // Date order sorts on download.downloadDate. Any other order, including null, sorts on the
        // podcast title.
        if (order == DownloadListOrder.DLIST_BY_DATE) {
            orderPodcastBy = "download";
            orderEpisodeBy = "downloadDate";
        } else {
            orderPodcastBy = "pod";
            orderEpisodeBy = "title";
        }
        String query = String.format("SELECT distinct %s.*, %s.*, %s.%s, %s.%s FROM %s, %s, %s where %s.%s=%s.%s and %s.%s=%s.%s order by %s.%s %s, %s.%s %s",
                "episode", "download", "pod", "title", "pod", "image",
                "episode", "download", "pod",
                "episode", "uuid", "download", "uuid",
                "episode", "poduuid", "pod", "poduuid",
                orderPodcastBy, orderEpisodeBy, descSuffix,
                "download", "showOrder", ascSuffix);

        Cursor c = DbManager.database.rawQuery(query, null);
        Collection<DownloadedEpisode> eps = new ArrayList<>(c.getCount());
        if (c.moveToFirst()) {
            do {
                DownloadedEpisode episode = readEpisode(c);
                eps.add(episode);
            } while (c.moveToNext());
        }
        c.close();
        return eps;
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, Collection<FeedSetting>> getDownloadItemsByPodcast() {
        String orderPodcastBy;
        String orderEpisodeBy;
        String orderPriority;
        final String ascSuffix = " asc ";
        orderPodcastBy = "episode";
        orderEpisodeBy = "poduuid";
        orderPriority = "download";
        String query = String.format("SELECT distinct %s.%s, %s.%s, %s.%s FROM %s, %s where %s.%s=%s.%s order by %s.%s %s, %s.%s %s",
                "episode", "poduuid", "episode", "uuid", "download", "showOrder",
                "episode", "download",
                "episode", "uuid", "download", "uuid",
                orderPodcastBy, orderEpisodeBy, ascSuffix,
                orderPriority, "showOrder", ascSuffix);

        Cursor c = DbManager.database.rawQuery(query, null);
        HashMap<String, Collection<FeedSetting>> list = new HashMap<>(c.getCount());
        if (c.moveToFirst()) {
            do {
                String podId = c.getString(0);
                Collection<FeedSetting> episodes = list.get(podId);
                if (episodes == null) {
                    episodes = new ArrayList<>();
                    list.put(podId, episodes);
                }
                FeedSetting es = new FeedSetting();
                es.setLabel(c.getString(1));
                es.setPriority(c.getInt(2));
                episodes.add(es);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    public HashMap<String, String> getUuidToFileName() {
        String query = String.format("SELECT distinct %s, %s FROM %s order by %s asc",
                "uuid", "savedFileName", "download", "_id");
        Cursor c = DbManager.database.rawQuery(query, null);
        // LinkedHashMap keeps rows in ascending _id order. A uuid that appears twice keeps its
        // first position but takes the later file name.
        HashMap<String, String> list = new LinkedHashMap<>(c.getCount());
        if (c.moveToFirst()) {
            do {
                list.put(c.getString(0), c.getString(1));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Returns null rather than an empty array when no row matches. The order follows the database,
     * not the order of the arguments.
     */
    public String[] getSavedFileNames(final String... uuids) {
        String query = String.format("SELECT %s FROM %s where %s in (%s)", "savedFileName", "download", "uuid", DbManager.quoteAndJoin(uuids));
        Cursor c = DbManager.database.rawQuery(query, null);
        String[] file_names = null;
        int count = c.getCount();
        if (count > 0) {
            file_names = new String[count];
            if (c.moveToFirst()) {
                int index = 0;
                do {
                    file_names[index++] = c.getString(0);
                } while (c.moveToNext());
            }
            c.close();
        } else
            c.close();
        return file_names;
    }

    @SuppressWarnings("unchecked")
    public Collection<String> getAllUuids() {
        String query = String.format("SELECT distinct %s FROM %s order by %s asc",
                "uuid", "download", "showOrder");
        Cursor c = DbManager.database.rawQuery(query, null);
        Collection<String> list = new ArrayList<>(c.getCount());
        if (c.moveToFirst()) {
            do {
                list.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Returns null, without running a query, when quoteAndJoin gives null. Otherwise it returns
     * the table's uuids that are not in the given collection.
     */
    public String[] getUuidsNotIn(Collection<String> uuids) {
        String string_uuids = DbManager.quoteAndJoin(uuids);
        String[] retVal = null;
        if (string_uuids != null) {
            String query = String.format("select distinct %s from %s where %s not in (%s)",
                    "uuid", "download", "uuid", string_uuids);
            Cursor c = DbManager.database.rawQuery(query, null);
            retVal = new String[c.getCount()];
            if (c.moveToFirst()) {
                int ii = 0;
                do
                    retVal[ii++] = c.getString(0);
                while (c.moveToNext());
            }
            c.close();
        }
        return retVal;
    }

    @SuppressWarnings("unchecked")
    public Collection<String> getAllSavedFileNames() {
        String query = String.format("SELECT distinct %s FROM %s",
                "savedFileName", "download");
        Cursor c = DbManager.database.rawQuery(query, null);
        Collection<String> list = new ArrayList<>(c.getCount());
        if (c.moveToFirst()) {
            do {
                list.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    @SuppressWarnings("unchecked")
    public Collection<DownloadedEpisode> getIncompleteEpisodes() {
        String query = String.format(Locale.US, "SELECT distinct * FROM %s where %s=%d",
                "download", "downloadProgress", 0);
        Cursor c = DbManager.database.rawQuery(query, null);
        Collection<DownloadedEpisode> list = new ArrayList<>(c.getCount());
        if (c.moveToFirst()) {
            do {
                FeedEpisode feedEpisode = new FeedEpisode();
                DownloadedEpisode episode = new DownloadedEpisode(feedEpisode);
                episode.setFileSize(c.getLong(5));
                episode.setNotes(c.getString(6));
                episode.setUuid(c.getString(7));
                list.add(episode);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Sets rows back to progress 0 and the idle state when their saved file name matches and their
     * progress is above 0. Null names are skipped, and rows already at 0 are left untouched. The
     * row count does not change, so no recount is done.
     */
    public void resetDownloads(Collection<String> fileNames) {
        DbManager.database.beginTransaction();
        try {
        for (String file : fileNames) {
            if (file != null) {
                ContentValues values = new ContentValues();
                values.put("downloadProgress", 0);
                values.put("downloadId", DownloadState.STATE_IDLE.getCode());
                String where = "savedFileName=? and downloadProgress > 0";
                DbManager.database.update("download", values, where, new String[]{file});
            }
        }
        DbManager.database.setTransactionSuccessful();
        } finally {
            DbManager.database.endTransaction();
        }
        DbManager.touch();
    }

    public long getTotalDurationSeconds() {
        // Sums durations over download rows joined to their episode row, so a download with no
        // episode row adds nothing.
        String query = String.format("SELECT sum(%s.%s) FROM %s, %s where %s.%s=%s.%s",
                "episode", "durationTimeInSeconds",
                "download", "episode",
                "episode", "uuid", "download", "uuid");
        return DbManager.database.compileStatement(query).simpleQueryForLong();
    }

    public void updateEpisodes(DownloadedEpisode... episodes) {
        // Episodes with index -1 receive fresh indices after the current maximum, in argument
        // order. With a maximum of 4, two such episodes get 5 and 6, and the objects passed in
        // keep these values. Rows are matched by uuid, so an episode with no row changes nothing.
        int index = getMaxShowOrder() + 1;
        DbManager.database.beginTransaction();
        try {
        for (DownloadedEpisode episode : episodes) {
            if (episode != null) {
                ContentValues values;

                if (episode.getIndex() == -1)
                    episode.setIndex(index++);
                values = toContentValues(episode);
                String where = "uuid=?";
                DbManager.database.update("download", values, where, new String[]{String.valueOf(episode.getUuid())});
            }
        }
        DbManager.database.setTransactionSuccessful();
        } finally {
            DbManager.database.endTransaction();
        }
        DbManager.touch();
    }

    /**
     * Writes progress, state code and size for one uuid. Reason must not be null because its code
     * is read, and a null uuid does nothing.
     */
    public void updateProgress(final String uuid, final int progress, final long fileSize, final DownloadState reason) {
        if (uuid != null) {
            ContentValues values = new ContentValues();
            values.put("downloadProgress", progress);
            values.put("downloadId", reason.getCode());
            values.put("totalSize", fileSize);
            String where = "uuid=?";
            DbManager.database.update("download", values, where, new String[]{uuid});
            DbManager.touch();
        }
    }

    @SuppressWarnings("unchecked")
    public void updateProgressMap(HashMap<String, Integer> updateMap) {
        if (updateMap == null) {
            return;
        }
        DbManager.database.beginTransaction();
        try {
        for (String uuid : updateMap.keySet()) {
            if (uuid != null) {
                ContentValues values = new ContentValues();
                int writeProgress = updateMap.get(uuid);
                values.put("downloadProgress", writeProgress);
                // Progress 1000 counts as complete and also sets downloadId to the completed state
                // code. Any other value changes only downloadProgress.
                if (writeProgress == 1000)
                    values.put("downloadId", DownloadState.STATE_COMPLETED.getCode());
                String where = "uuid=?";
                DbManager.database.update("download", values, where, new String[]{uuid});
            }
        }
        DbManager.database.setTransactionSuccessful();
        } finally {
            DbManager.database.endTransaction();
        }
        DbManager.touch();
    }

    /**
     * Each call touches the database and recounts. deleteDownloads calls this per row and then
     * repeats both after its batch.
     */
    public void deleteDownload(final String uuid) {
        String where = "uuid=?";
        DbManager.database.delete("download", where, new String[]{String.valueOf(uuid)});
        DbManager.touch();
        refreshDownloadCount();
    }

    public void deleteDownloads(String... uuids) {
        if (uuids != null) {
            // The per-row deletes run inside one transaction. A failing delete is logged, and the
            // rest still commit.
            DbManager.database.beginTransaction();
            try {
            for (String uuid : uuids) {
                try {
                    deleteDownload(uuid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            DbManager.database.setTransactionSuccessful();
            } finally {
                DbManager.database.endTransaction();
            }
            DbManager.touch();
            refreshDownloadCount();
        }
    }

    private int getMaxShowOrder() {
        String query = String.format("SELECT MAX(%s) FROM %s", "showOrder", "download");
        // Highest showOrder in the table, read as a long and narrowed to int.
        return (int) DbManager.database.compileStatement(query).simpleQueryForLong();
    }

    public int countDownloads() {
        String query = String.format("SELECT COUNT(*) FROM %s", "download");
        return (int) DbManager.database.compileStatement(query).simpleQueryForLong();
    }

    public void refreshDownloadCount() {
        downloadCount = countDownloads();
    }
}
