/*
 * Stores and reads podcast episodes in the SQLite "episode" table through the shared
 * DbManager.database handle, converting between FeedEpisode objects and rows by fixed column
 * positions. Most writers finish with DbManager.touch() and then refreshCounts(), which recomputes
 * the favorite total and the per-podcast unplayed counts cached in this singleton's fields so the
 * getters can answer without a query. Several readers return open Cursors that append
 * download.downloadProgress (and, for cross-podcast lists, pod image and title) after the episode
 * columns; the caller owns and must close them. When rawQuery throws IllegalStateException,
 * several methods reopen a writable database through DatabaseHelper, store it in
 * DbManager.database and retry once.
 */
package msa.apps.podcastplayer.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import msa.apps.podcastplayer.feed.Enclosure;
import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.feed.FeedType;
import msa.apps.podcastplayer.media.EpisodeFilter;
import msa.apps.podcastplayer.media.MediaType;
import msa.apps.podcastplayer.model.DisplayLimit;
import msa.apps.podcastplayer.model.FileSortOrder;
import msa.apps.podcastplayer.model.SortOrder;
import msa.apps.podcastplayer.playlist.PlaylistSortOrder;
import msa.apps.podcastplayer.settings.AppPreferences;

/**
 * Single-constant enum used as a process-wide singleton, so the cached count fields below are
 * shared by every caller.
 */
public enum EpisodeDb {
    EPISODE_DB;

	/**
	 * Both totals stay -1 until refreshCounts first runs, so the getters report -1 before any
	 * refresh.
	 */
	private int unplayedCount = -1;
	private int favoriteCount = -1;
	/**
	 * Per-podcast unplayed counts keyed by poduuid, replaced in refreshUnplayedCounts by clear
	 * then putAll; a reader between those two calls sees no entry and gets 0.
	 */
	private Map<String, Integer> unplayedCountByPodcast = new ConcurrentHashMap<>();

	/**
	 * Matches the 21 positions 0 to 20 that toEpisode reads.
	 */
	public int getEpisodeColumnCount() {
		return 21;
	}


	/**
	 * Inserts the batch in one transaction and returns only the episodes the table accepted;
	 * CONFLICT_IGNORE makes a conflicting row return id -1 instead of throwing. Null or empty
	 * input returns null, not an empty list, and skips touch and the count refresh.
	 */
	public List<FeedEpisode> insertEpisodes(final List<FeedEpisode> episodes, final String poduuid) {
		final List<FeedEpisode> newEpisodes;
		if (episodes != null && episodes.size() != 0) {
			newEpisodes = new ArrayList<>(episodes.size());
			// Episodes without an index get the next number after the podcast's current highest
			// showOrder, and maxOrder advances only when an insert succeeds.
			int maxOrder = getMaxShowOrder(poduuid);
			// If anything throws before setTransactionSuccessful, endTransaction in the finally
			// block rolls back the whole batch.
			DbManager.database.beginTransaction();
			try {
			for (FeedEpisode episode : episodes) {
				// Example: max showOrder 10 and three unindexed episodes where the second
				// conflicts: the first gets 11 (maxOrder 11), the second gets 12 and is ignored
				// (maxOrder stays 11), the third also gets 12.
				if (episode.getIndex() == -1) {
					episode.setIndex(maxOrder + 1);
				}
				ContentValues values = toContentValues(episode);
				long id = DbManager.database.insertWithOnConflict("episode", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                if (id != -1) {
                    maxOrder++;
                    newEpisodes.add(episode);
                }
			}
			DbManager.database.setTransactionSuccessful();
			} finally {
				DbManager.database.endTransaction();
			}
			// Runs after the commit so the refreshed counts include the new rows.
			DbManager.touch();
			refreshCounts();
		} else {
			newEpisodes = null;
		}
        return newEpisodes;
	}

	/**
	 * Builds the insert row; the getter feeding each column is fixed here (for example guid from
	 * getFileName, poduuid from getName, showOrder from getIndex), and toEpisode reads the same
	 * data back by position, so a change on one side needs the matching change on the other.
	 * Booleans are stored as 1 or 0.
	 */
	private ContentValues toContentValues(FeedEpisode episode) {
		ContentValues values = new ContentValues();
		values.put("title", episode.getTitle());
		values.put("description", episode.getDescription());
		values.put("pubDate", episode.getPubDate());
		values.put("guid", episode.getFileName());
		if (episode.isDownloaded())
			values.put("favorite", 1);
		else
			values.put("favorite", 0);
		values.put("poduuid", episode.getName());
		values.put("showOrder", episode.getIndex());
		// getMediaType() and, below, getType() must be non-null, since their code getters are
		// called directly.
		values.put("media_type", episode.getMediaType().getValue());
		values.put("duration", episode.getAuthor());
		values.put("uuid", episode.getUuid());
		if (episode.isPlayable())
			values.put("hide", 1);
		else
			values.put("hide", 0);
		values.put("mostRecent", episode.getRank());
		values.put("pubDateInSecond", episode.getDateMillis());
		values.put("episodeImageUrl", episode.getImage());
		values.put("durationTimeInSeconds", episode.getSizeBytes());
		values.put("isPlayed", episode.getDuration());
		values.put("playedTime", episode.getPriority());
		values.put("episodeType", episode.getType().getCode());
		values.put("summary", episode.getItunesSummary());
		values.put("comments", episode.getFileUrl());

		return values;
	}


	
	/**
	 * Deletes the given podcast's episodes whose guid is in the collection. Null arguments, or a
	 * null result from quoteAndJoin, return early; SQL errors are printed and swallowed, yet touch
	 * and the count refresh still run.
	 */
	public void deleteEpisodes(final String poduuid, final Collection<String> guids) {
		if (guids == null || poduuid == null)
			return;

		// The value is spliced into the SQL text, so sqlEscapeString wraps it in single quotes and
		// doubles any embedded quote.
		final String sqlPoduuid = DatabaseUtils.sqlEscapeString(poduuid);
		final String inQoutes = DbManager.quoteAndJoin(guids);
		if (inQoutes == null)
			return;
			
        try {
            final String sql = String.format("delete from %s where %s=%s and %s in (%s)",
                                                    "episode", "poduuid", sqlPoduuid, "guid", inQoutes);
            DbManager.database.execSQL(sql);
            
        } catch (Exception e) {
			e.printStackTrace();
		}

		DbManager.touch();		
		refreshCounts();
	}

    /**
     * Looks up one episode by uuid with a bound argument and returns null when no row matches.
     */
    public FeedEpisode getEpisode(String uuid) {
        String sql = String.format("SELECT distinct * FROM %s WHERE %s=?",
				"episode", "uuid");
        Cursor cursor = DbManager.database.rawQuery(sql, new String[]{uuid});
        FeedEpisode feedEpisode = null;
        if (cursor.moveToFirst()) {
            feedEpisode = toEpisode(cursor);
            // Copies the row's last column, whatever its index, into the episode's link after
            // toEpisode has filled the positional fields.
            feedEpisode.setLink(cursor.getString(cursor.getColumnCount() - 1));
        }
        cursor.close();
        return feedEpisode;
    }

	/**
	 * Returns lightweight summaries of one podcast's episodes, highest showOrder first, with guid
	 * placed in the file name; the list is empty when the podcast has no episodes.
	 */
	public ArrayList<Enclosure> getEpisodeSummaries(String poduuid) {
		String sql = String.format(
				"SELECT distinct %s, %s, %s, %s FROM %s WHERE %s=%s order by %s desc",
				"title", "guid", "pubDate", "media_type", "episode",
				"poduuid", DatabaseUtils.sqlEscapeString(poduuid), "showOrder");
		Cursor cursor = DbManager.database.rawQuery(sql, null);
        ArrayList<Enclosure> summaries = new ArrayList<>(cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				Enclosure episode = new Enclosure();
				episode.setTitle(cursor.getString(0));
				episode.setFileName(cursor.getString(1));
				episode.setPubDate(cursor.getString(2));
				episode.setMediaTypeCode(cursor.getInt(3));
				summaries.add(episode);
			} while (cursor.moveToNext());
		}
		cursor.close();
        return summaries;
	}

	/**
	 * Sets episodeType to the VirtualPodcast code for every episode of the listed podcasts; it
	 * does not call touch or refresh the counts.
	 */
	public void setVirtualPodcast(Collection<String> poduuids) {
        final String inQoutes = DbManager.quoteAndJoin(poduuids);
        final String sql = String.format(Locale.US,
				"update %s set %s=%d WHERE %s in (%s)", "episode",
				"episodeType", FeedType.VirtualPodcast.getCode(), "poduuid", inQoutes);
		DbManager.database.execSQL(sql);
	}


	/**
	 * Returns uuids of the podcast's episodes with isPlayed 0, playedTime 0 and mostRecent 1,
	 * highest showOrder first; maxNum of zero or less means no limit.
	 */
	public String[] getUnplayedUuids(String poduuid, int maxNum) {
        String sql1 = String
				.format("SELECT distinct %s FROM %s WHERE %s=%s AND %s=0 and %s=0 and %s=1 order by %s desc",
						"uuid", "episode", "poduuid",
						DatabaseUtils.sqlEscapeString(poduuid), "isPlayed",
						"playedTime", "mostRecent", "showOrder");

		if (maxNum > 0)
			sql1 = sql1 + " limit " + maxNum;

		Cursor cursor = DbManager.database.rawQuery(sql1, null);
		// Sized from the cursor's row count so the loop fills the array exactly.
		String[] uuids = new String[cursor.getCount()];
		int index = 0;
		if (cursor.moveToFirst()) {
			do {
				uuids[index++] = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return uuids;
	}


	/**
	 * Writes val into mostRecent for every episode of the podcast; errors are swallowed. The
	 * counts are not refreshed because neither count query reads mostRecent.
	 */
	public void updateMostRecent(String poduuid, int val) {
		if (poduuid == null)
			return;

		try {

			String where = "poduuid=" + DatabaseUtils.sqlEscapeString(poduuid);
			ContentValues values = new ContentValues();
			values.put("mostRecent", val);
			DbManager.database.update("episode", values, where, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		DbManager.touch();
	}
	
	/**
	 * Returns uuids of the podcast's visible (hide=0) episodes matching the filter, highest
	 * showOrder first; limit of zero or less means no limit.
	 */
	public ArrayList<String> getEpisodeUuids(String poduuid, EpisodeFilter episodeFilter, int limit) {
		// Read on every call, so a changed mark-as-played threshold applies to the next query; an
		// episode is unplayed while isPlayed is at or below it.
		int minUnplayedProgress = AppPreferences.getMarkAsPlayedThreshold();
		String sql = null;
		String sqlPoduuid = DatabaseUtils.sqlEscapeString(poduuid);
		if (episodeFilter == EpisodeFilter.All) {
			sql = String.format(
					"SELECT distinct %s FROM %s WHERE %s=%s and %s=0 order by %s desc",
					"uuid", "episode" , "poduuid", sqlPoduuid, "hide", "showOrder");
		} else if (episodeFilter == EpisodeFilter.Unplayed) {
			sql = String.format(
					Locale.US, "SELECT distinct %s FROM %s WHERE %s=%s AND %s<=%d and %s=0 order by %s desc",
					"uuid", "episode", "poduuid", sqlPoduuid, "isPlayed", minUnplayedProgress, "hide",
					"showOrder");
		} else if (episodeFilter == EpisodeFilter.Favorite) {
			sql = String
					.format(Locale.US, "SELECT distinct %s FROM %s WHERE %s=%s AND %s=%d and %s=0 order by %s desc",
							"uuid", "episode", "poduuid", sqlPoduuid,
							"favorite", 1, "hide", "showOrder");
		} else if (episodeFilter == EpisodeFilter.Played) {
			// Played here means isPlayed+playedTime is above zero, so a partly heard episode
			// counts, unlike queryEpisodes, which compares isPlayed with the threshold.
			sql = String
					.format(Locale.US,
							"SELECT %s FROM %s where %s=%s and (%s+%s>0) and %s=0 order by %s desc",
							"uuid", "episode" , "poduuid",
							sqlPoduuid, "isPlayed", "playedTime", "hide",
							"showOrder");
		} else if (episodeFilter == EpisodeFilter.Downloaded) {
			// Although this is a left join, the where test on download.downloadProgress=1000 drops
			// episodes with no download row, since NULL never equals 1000.
			sql = String
					.format(Locale.US,
							"SELECT %s.%s FROM %s left join %s on %s.%s=%s.%s where %s.%s=%s and %s.%s=%d and %s.%s=0 order by %s.%s desc",
							"episode", "uuid", "episode" , "download", "episode", "uuid",
							"download", "uuid", "episode", "poduuid",
							sqlPoduuid, "download", "downloadProgress", 1000,
							"episode", "hide", "episode", "showOrder");
		}

		if (limit > 0)
			sql = sql + " limit " + limit;

		Cursor cursor = DbManager.database.rawQuery(sql, null);
        ArrayList<String> uuids = new ArrayList<>(cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				uuids.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
        return uuids;
	}
	
	/**
	 * Returns (podcast title, episode title) pairs for the given uuids; the left join yields a
	 * null podcast title when no pod row matches. With no ORDER BY, the pairs need not follow the
	 * argument order.
	 */
	public Collection<Pair<String, String>> getEpisodeTitlePairs(final String... uuids) {
		final String inQoutes = DbManager.quoteAndJoin(uuids);
		final String sql = String
				.format(Locale.US,
						"SELECT %s.%s, %s.%s FROM %s left join %s on %s.%s=%s.%s WHERE %s.%s in (%s)",
						"pod", "title", "episode", "title", "episode" , "pod",
						"episode", "poduuid", "pod", "poduuid", "episode", "uuid", inQoutes);
		Cursor cursor = DbManager.database.rawQuery(sql, null);
		Collection<Pair<String, String>> pairs = new LinkedList<>();
		if (cursor.moveToFirst()) {
			do {
				pairs.add(new Pair<>(cursor.getString(0),
				                              cursor.getString(1)));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return pairs;
	}

    /**
     * Retrieve full information for an episode from the database.
     *
     * @param cursor Created by querying the database with a SELECT statement.
     * @return Return null if the cursor is null, otherwise an episode object.
     */
    public FeedEpisode toEpisode(Cursor cursor) {
        FeedEpisode episode = null;
        if (cursor != null) {
            episode = new FeedEpisode();
            // Every later read is by position, so any query handed here must put the episode
            // columns first, as the SELECT * and episode.* queries in this class do.
            episode.setPosition(cursor.getInt(0));
            episode.setTitle(cursor.getString(1));
            episode.setDescription(cursor.getString(2));
            episode.setPubDate(cursor.getString(3));
            episode.setFileName(cursor.getString(4));
            if (cursor.getInt(5) == 0)
                episode.setDownloaded(false);
            else
                episode.setDownloaded(true);
            episode.setDuration(cursor.getInt(6));
            episode.setName(cursor.getString(7));
            episode.setIndex(cursor.getInt(8));
            episode.setMediaTypeCode(cursor.getInt(9));
            episode.setAuthor(cursor.getString(10));
            episode.setUuid(cursor.getString(11));

            // If reading one of the later columns throws, filling stops there and the partly
            // filled episode is still returned, with the exception only printed.
            try {
                if (cursor.getInt(12) == 0)
                    episode.setPlayable(false);
                else
                    episode.setPlayable(true);
                episode.setRank(cursor.getInt(13));
                episode.setLastUpdated(cursor.getLong(14));
                episode.setImage(cursor.getString(15));
                episode.setSizeBytes(cursor.getLong(16));
                episode.setPriority(cursor.getInt(17));
                // Converts the stored code back into the FeedType that toContentValues wrote with
                // getCode().
                episode.setType(FeedType.fromCode(cursor.getInt(18)));
                episode.setItunesSummary(cursor.getString(19));
                episode.setFileUrl(cursor.getString(20));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return episode;
    }


	/**
	 * Returns an open cursor the caller must close, over the podcast's visible episodes plus
	 * downloadProgress appended after the episode columns, filtered, optionally matched by title,
	 * ordered by showOrder in the sort's direction and capped by the display limit.
	 */
	public Cursor queryEpisodes(String poduuid, EpisodeFilter episodeFilter, DisplayLimit limit, SortOrder sort, String titleFilter) {
        String sqlPoduuid = DatabaseUtils.sqlEscapeString(poduuid);
        int minUnplayedProgress = AppPreferences.getMarkAsPlayedThreshold();
		String sql = null;
        String titleClause = "";
		// The text is wrapped in % signs for a substring LIKE match and then quoted, so "news"
		// becomes '%news%'; % or _ typed by the user still act as wildcards.
		if (titleFilter != null && titleFilter.length() > 0)
			titleClause = String.format(" and %s.%s like %s ",
                    "episode", "title", DatabaseUtils.sqlEscapeString("%" + titleFilter + "%"));
        if (episodeFilter == EpisodeFilter.All) {
			sql = String
					.format("SELECT %s.*, %s.%s FROM %s left join %s on %s.%s=%s.%s where %s.%s=%s and %s.%s=0 %s order by %s %s",
                    "episode", "download", "downloadProgress", "episode" , "download",
                    "episode", "uuid", "download", "uuid", "episode", "poduuid",
                    sqlPoduuid, "episode", "hide", titleClause, "showOrder", sort.getSqlOrder());
		} else if (episodeFilter == EpisodeFilter.Unplayed) {
			sql = String
					.format(Locale.US, "SELECT %s.*, %s.%s FROM %s left join %s on %s.%s=%s.%s where %s.%s=%s and %s.%s<=%d and %s.%s=0 %s order by %s %s",
                    "episode", "download", "downloadProgress", "episode" , "download",
                    "episode", "uuid", "download", "uuid", "episode", "poduuid",
                    sqlPoduuid, "episode", "isPlayed", minUnplayedProgress,
					"episode", "hide", titleClause, "showOrder", sort.getSqlOrder());
		} else if (episodeFilter == EpisodeFilter.Favorite) {
			sql = String
                    .format(Locale.US, "SELECT %s.*, %s.%s FROM %s left join %s on %s.%s=%s.%s where %s.%s=%s and %s.%s=%d and %s.%s=0 %s order by %s %s",
                    "episode", "download", "downloadProgress", "episode" , "download",
                    "episode", "uuid", "download", "uuid", "episode", "poduuid",
                    sqlPoduuid, "episode", "favorite", 1,
                    "episode", "hide", titleClause, "showOrder", sort.getSqlOrder());
		} else if (episodeFilter == EpisodeFilter.Played) {
			// Played is the complement of Unplayed by isPlayed alone: with a threshold of 95,
			// isPlayed 95 is unplayed and 96 is played.
			sql = String
                    .format(Locale.US,
                    "SELECT %s.*, %s.%s FROM %s left join %s on %s.%s=%s.%s where %s.%s=%s and %s.%s>%d and %s.%s=0 %s order by %s %s",
                    "episode", "download", "downloadProgress", "episode" , "download",
                    "episode", "uuid", "download", "uuid", "episode", "poduuid",
                    sqlPoduuid, "episode", "isPlayed", minUnplayedProgress,
					"episode", "hide", titleClause, "showOrder", sort.getSqlOrder());
		} else if (episodeFilter == EpisodeFilter.Downloaded) {
			sql = String
					.format(Locale.US,
							"SELECT %s.*, %s.%s FROM %s left join %s on %s.%s=%s.%s where %s.%s=%s and %s.%s=%d and %s.%s=0 %s order by %s.%s %s",
                            "episode", "download", "downloadProgress", "episode" , "download",
                            "episode", "uuid", "download", "uuid", "episode", "poduuid",
                            sqlPoduuid, "download", "downloadProgress", 1000,
							"episode", "hide", titleClause, "episode",
							"showOrder", sort.getSqlOrder());
		}

        // A count of zero or less leaves the query unlimited.
        final int limitedCount = limit.getCount();
        if (limitedCount > 0) {
			sql = sql + " limit " + limitedCount;
		}

		Cursor cursor = null;

		// IllegalStateException is treated as a closed handle: a writable database is reopened and
		// stored for all later callers, and the query is retried once; a second failure
		// propagates.
		try {
			cursor = DbManager.database.rawQuery(sql, null);
		} catch (IllegalStateException e) {
			// open database
			DbManager.database = DatabaseHelper.getInstance(DbManager.appContext)
					.getWritableDatabase();
			// retry
			cursor = DbManager.database.rawQuery(sql, null);
		}
		return cursor;
	}

	
	/**
	 * Returns an open cursor over visible favorite episodes of all podcasts, with
	 * downloadProgress, pod image and pod title appended, ordered by podcast title ascending and
	 * then showOrder in the sort's direction. The comma join with pod excludes episodes that have
	 * no pod row.
	 */
	public Cursor queryFavoriteEpisodes(SortOrder sort) {
        String orderByClause = String.format(Locale.US, " order by %s.%s %s, %s.%s %s",
				"pod", "title", " asc ", "episode", "showOrder", sort.getSqlOrder());

		String sql = String.format(Locale.US,
                "SELECT %s.*, %s.%s, %s.%s, %s.%s FROM %s, %s left join %s on %s.%s=%s.%s where %s.%s=%s.%s and %s.%s=%d and %s.%s=0 %s",
                "episode", "download", "downloadProgress", "pod", "image", "pod", "title", "episode", "pod", "download",
				"episode", "uuid", "download", "uuid", "episode", "poduuid",
				"pod", "poduuid", "episode", "favorite", 1, "episode", "hide", orderByClause);

		Cursor cursor = null;
		try {
			cursor = DbManager.database.rawQuery(sql, null);
		} catch (IllegalStateException e) {
			// open database
			DbManager.database = DatabaseHelper.getInstance(DbManager.appContext)
					.getWritableDatabase();
			// retry
			cursor = DbManager.database.rawQuery(sql, null);
		}
		return cursor;
	}

	/**
	 * Returns uuids of visible favorite episodes across all podcasts, in no set order.
	 */
	public ArrayList<String> getFavoriteUuids() {
        final String sql = String.format(Locale.US, "SELECT %s FROM %s where %s=%d and %s=0",
                "uuid", "episode", "favorite", 1, "hide");
		Cursor cursor = null;
		try {
			cursor = DbManager.database.rawQuery(sql, null);
		} catch (IllegalStateException e) {
			DbManager.database = DatabaseHelper.getInstance(DbManager.appContext).getWritableDatabase();
			cursor = DbManager.database.rawQuery(sql, null);
		}
		ArrayList<String> uuids = new ArrayList<>(cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				uuids.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
        return uuids;
	}

	/**
	 * Returns an open cursor over unplayed, visible episodes of podcasts whose pod.favorite is 1,
	 * with downloadProgress, pod image and pod title appended. BY_SHOW orders by podcast title
	 * then showOrder, BY_PUBDATE by pubDateInSecond; any other value adds no ORDER BY.
	 */
	public Cursor queryUnplayedEpisodes(PlaylistSortOrder playlistOrder, boolean descending) {
        int minUnplayedProgress = AppPreferences.getMarkAsPlayedThreshold();
        String sql = String.format(Locale.US,
                "SELECT %s.*, %s.%s, %s.%s, %s.%s FROM %s, %s left join %s on %s.%s=%s.%s where %s.%s=1 and %s.%s=%s.%s and %s.%s<=%d and %s.%s=0 ",
                "episode", "download", "downloadProgress", "pod", "image", "pod", "title", "episode", "pod", "download",
                "episode", "uuid", "download", "uuid", "pod", "favorite", "episode", "poduuid",
                "pod", "poduuid", "episode", "isPlayed", minUnplayedProgress, "episode", "hide");
        // The direction only affects showOrder or pubDateInSecond; podcast title always sorts
        // ascending.
        String order = " asc ";
		if (descending)
			order = "desc";
		if (playlistOrder == PlaylistSortOrder.BY_SHOW) {
			sql = sql + String.format(Locale.US, " order by %s.%s %s, %s.%s %s", "pod", "title", " asc ",
					"episode", "showOrder", order);
		} else if (playlistOrder == PlaylistSortOrder.BY_PUBDATE) {
			sql = sql + String.format(Locale.US, " order by %s.%s %s", "episode", "pubDateInSecond", order);
		}

		Cursor cursor = null;

		try {
			cursor = DbManager.database.rawQuery(sql, null);
		} catch (IllegalStateException e) {
			// open database
			DbManager.database = DatabaseHelper.getInstance(DbManager.appContext)
					.getWritableDatabase();
			// retry
			cursor = DbManager.database.rawQuery(sql, null);
		}
		return cursor;
	}	
	
	/**
	 * Uses the same filter as refreshUnplayedCounts, so with an unchanged threshold its size
	 * matches getUnplayedCount after a refresh.
	 */
	public ArrayList<String> getUnplayedFavoriteUuids() {

        int minUnplayedProgress = AppPreferences.getMarkAsPlayedThreshold();
        String sql = String.format(Locale.US,
                "SELECT %s.%s FROM %s, %s where %s.%s=1 and %s.%s=%s.%s and %s.%s<=%d and %s.%s=0 ", "episode", "uuid",
                "episode", "pod", "pod", "favorite", "episode", "poduuid",
                "pod", "poduuid", "episode", "isPlayed", minUnplayedProgress, "episode", "hide");

		Cursor cursor = null;
		try {
			cursor = DbManager.database.rawQuery(sql, null);
		} catch (IllegalStateException e) {
			DbManager.database = DatabaseHelper.getInstance(DbManager.appContext)
					.getWritableDatabase();

			cursor = DbManager.database.rawQuery(sql, null);
		}
		ArrayList<String> uuids = new ArrayList<>(cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				uuids.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
        return uuids;
	}	
	
	/**
	 * Renumbers the podcast's showOrder as 0, 1, 2 and so on in the chosen order: guid descending
	 * by default, pubDateInSecond ascending for BY_PUB_DATE. Lists here sort showOrder descending,
	 * so the last row numbered shows first; for pub dates t1<t2<t3 the orders become 0, 1, 2 and
	 * t3 is listed on top.
	 */
	public void reorderEpisodes(final String poduuid, final FileSortOrder sortOrder) {
        String order = "guid desc";
		if (sortOrder == FileSortOrder.BY_PUB_DATE) {
			order = "pubDateInSecond asc";
		}
        String sqlPoduuid = DatabaseUtils.sqlEscapeString(poduuid);
        String sql = String.format(Locale.US, "SELECT %s FROM %s where %s=%s order by %s", "uuid", "episode",
                "poduuid", sqlPoduuid, order);

		Cursor cursor = null;
		try {
			cursor = DbManager.database.rawQuery(sql, null);
		} catch (IllegalStateException e) {
			// open database
			DbManager.database = DatabaseHelper.getInstance(DbManager.appContext)
					.getWritableDatabase();
			// retry
			cursor = DbManager.database.rawQuery(sql, null);
		}
		ArrayList<String> uuids = new ArrayList<>(cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				uuids.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		if (uuids.isEmpty())
			return;
		
		// All updates share one transaction, so a failure leaves the old numbering intact; counts
		// are not refreshed because they do not read showOrder.
		DbManager.database.beginTransaction();
		try {
		int index = 0;
		for (String uuid : uuids) {
			String where = "uuid=?";
			ContentValues values = new ContentValues();
			values.put("showOrder", index++);
			DbManager.database.update("episode", values, where, new String[]{uuid});
		}
		DbManager.database.setTransactionSuccessful();
		} finally {
			DbManager.database.endTransaction();
		}
		
		DbManager.touch();
	}
	
	/**
	 * Returns playedTime for the uuid, or 0 when no row exists, which callers cannot tell apart
	 * from a stored 0.
	 */
	public int getPlayedTime(String uuid) {
        String sql = String.format(Locale.US, "SELECT %s FROM %s WHERE %s=?", "playedTime", "episode" ,
                "uuid");
		String[] args = new String[]{uuid};
		int progress = 0;
		Cursor cursor = null;
		try {
			cursor = DbManager.database.rawQuery(sql, args);
		} catch (IllegalStateException e) {
			// open database
			DbManager.database = DatabaseHelper.getInstance(DbManager.appContext)
					.getWritableDatabase();
			// retry
			cursor = DbManager.database.rawQuery(sql, args);
		}
		if (cursor.moveToFirst()) {
			progress = cursor.getInt(0);			
		}
		cursor.close();
        return progress;
	}
	
	/**
	 * Returns 0 when no episode has this uuid.
	 */
	public long getPubDateInSecond(final String uuid) {
        final String sql = String.format(Locale.US, "SELECT %s FROM %s WHERE %s=?",
                "pubDateInSecond", "episode" , "uuid");
		Cursor cursor = DbManager.database.rawQuery(sql, new String[]{uuid});
		long pubDate = 0;
		if (cursor.moveToFirst()) {
			pubDate = cursor.getLong(0);
		}
		cursor.close();
		return pubDate;
	}

	/**
	 * Reads skipTime from the episode's podcast row through the poduuid join; 0 when either row is
	 * missing.
	 */
	public int getSkipTime(final String uuid) {
		final String sql = String.format(
				"SELECT %s.%s FROM %s, %s WHERE %s.%s=? and %s.%s=%s.%s",
				"pod", "skipTime", "pod", "episode", "episode", "uuid",
				"episode", "poduuid", "pod", "poduuid");
		Cursor cursor = DbManager.database.rawQuery(sql, new String[]{uuid});
		int skipTime = 0;
		if (cursor.moveToFirst()) {
			skipTime = cursor.getInt(0);
		}
		cursor.close();
        return skipTime;
	}
	
	/**
	 * Returns 0 when no episode has this uuid.
	 */
	public int getIsPlayed(final String uuid) {
		final String sql = String.format(Locale.US, "SELECT %s FROM %s WHERE %s=?",
                "isPlayed", "episode" , "uuid");
		Cursor cursor = DbManager.database.rawQuery(sql, new String[]{uuid});
		int isPlayed = 0;
		if (cursor.moveToFirst()) {
			isPlayed = cursor.getInt(0);
		}
		cursor.close();
        return isPlayed;
	}
	
	/**
	 * Counts visible favorites only; the statement is compiled anew on each call.
	 */
	private int countFavorites() {
        final String sql = String.format("SELECT COUNT(*) FROM %s where %s=1 and %s=0", "episode",
                "favorite", "hide");
		SQLiteStatement getCount = DbManager.database.compileStatement(sql);
        return (int) getCount.simpleQueryForLong();
	}

	/**
	 * True when at least one row with this uuid has favorite 1; unlike countFavorites, the hide
	 * flag is not checked.
	 */
	public boolean isFavorite(final String uuid) {
        final String sql = String.format(Locale.US, "SELECT count(%s) FROM %s WHERE %s=? and %s=%d",
                "favorite", "episode", "uuid", "favorite", 1);
		SQLiteStatement statement = DbManager.database.compileStatement(sql);
		statement.bindString(1, uuid);
        final long count = statement.simpleQueryForLong();
        return (int) count > 0;
	}


	/**
	 * Errors are printed and swallowed, but touch and the count refresh still run.
	 */
	public void setFavorite(final String uuid, final boolean favorite) {
		try {
			String where = "uuid=?";
			ContentValues values = new ContentValues();
			if (favorite)
				values.put("favorite", 1);
			else
				values.put("favorite", 0);

			DbManager.database.update("episode", values, where, new String[]{uuid});
		} catch (Exception e) {
			e.printStackTrace();
		}
		DbManager.touch();
		refreshCounts();
	}				

	/**
	 * Does no touch or count refresh itself; setHiddenForAll does both once after the whole batch.
	 */
	private void setHidden(final String uuid, final boolean val) {
		try {
			String where = "uuid=?";
			ContentValues values = new ContentValues();

			if (val)
				values.put("hide", 1);
			else
				values.put("hide", 0);

			DbManager.database.update("episode", values, where, new String[]{uuid});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Stores the duration text and sizeSeconds into durationTimeInSeconds for the uuid; counts are
	 * not refreshed since neither column enters them.
	 */
	public void updateDuration(final String uuid, final String duration, final long sizeSeconds) {
		try {
			String where = "uuid=?";
			ContentValues values = new ContentValues();
			values.put("duration", duration);
			values.put("durationTimeInSeconds", sizeSeconds);
			DbManager.database.update("episode", values, where, new String[]{uuid});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		DbManager.touch();		
	}
	
	/**
	 * Returns 0 when no episode has this uuid.
	 */
	public long getDurationInSeconds(final String uuid) {
        final String sql = String.format(Locale.US, "SELECT %s FROM %s WHERE %s=?",
                "durationTimeInSeconds", "episode" , "uuid");
		Cursor cursor = DbManager.database.rawQuery(sql, new String[]{uuid});
		long duration = 0;
		if (cursor.moveToFirst()) {
			duration = cursor.getLong(0);
		}
		cursor.close();
        return duration;
	}

	/**
	 * Refreshes counts after the write because isPlayed decides which episodes count as unplayed.
	 */
	public void setPlayed(final String uuid, int playedTime, int isPlayed) {
		updatePlayedState(uuid, playedTime, isPlayed);

		DbManager.touch();
		refreshCounts();
	}

	/**
	 * Because exceptions are caught here, a failed row does not abort the surrounding transaction
	 * in setPlayedForAll.
	 */
	private void updatePlayedState(final String uuid, int playedTime, int isPlayed) {
		try {
			String where = "uuid=?";
			ContentValues values = new ContentValues();
			values.put("isPlayed", isPlayed);
			values.put("playedTime", playedTime);

			DbManager.database.update("episode", values, where, new String[]{uuid});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * true writes isPlayed 100 and false writes 0, resetting playedTime to 0 either way. isPlayed
	 * 100 drops out of the unplayed counts only while the threshold is below 100.
	 */
	public void setPlayedForAll(Collection<String> uuids, boolean val) {
        if (uuids == null || uuids.size() == 0)
			return;
			
		DbManager.database.beginTransaction();
		try {
		if (val) {
			for (String uuid : uuids)
				updatePlayedState(uuid, 0, 100);
		} else {
			for (String uuid : uuids)
				updatePlayedState(uuid, 0, 0);
		}
		DbManager.database.setTransactionSuccessful();
		} finally {
			DbManager.database.endTransaction();
		}
		DbManager.touch();
		refreshCounts();
	}

	/**
	 * Marks every episode of the podcast played (isPlayed 100) and clears its playedTime.
	 */
	public void markPodcastPlayed(String poduuid) {
		if (poduuid == null)
			return;

		try {
			String where = "poduuid=" + DatabaseUtils.sqlEscapeString(poduuid);
			ContentValues values = new ContentValues();
			values.put("isPlayed", 100);
			values.put("playedTime", 0);
			DbManager.database.update("episode", values, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DbManager.touch();
		refreshCounts();
	}

	/**
	 * Clears hide on all the podcast's episodes so they reappear in every query here that filters
	 * on hide=0.
	 */
	public void unhidePodcastEpisodes(String poduuid) {
		if (poduuid == null)
			return;

		try {
			String where = "poduuid=" + DatabaseUtils.sqlEscapeString(poduuid);
			ContentValues values = new ContentValues();
			values.put("hide", 0);
			DbManager.database.update("episode", values, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DbManager.touch();
		refreshCounts();
	}

	/**
	 * One transaction for the batch, then a single touch and count refresh instead of one per
	 * uuid.
	 */
	public void setHiddenForAll(final Collection<String> uuids, final boolean val) {
        if (uuids == null || uuids.size() == 0)
			return;

		DbManager.database.beginTransaction();
		try {
		for (String uuid : uuids)
			setHidden(uuid, val);
		DbManager.database.setTransactionSuccessful();
		} finally {
			DbManager.database.endTransaction();
		}
		DbManager.touch();		
		
		refreshCounts();
	}	
	
	/**
	 * Updates episodes matched by guid, across all podcasts, with the entries at the same index in
	 * the parallel arrays, which must be at least as long as guids; an out-of-range index or a
	 * null media type throws and rolls back the batch. No touch or count refresh follows.
	 */
	public void updateEpisodeMedia(ArrayList<String> guids, String[] titles, String[] urls, long[] lengths, String[] durations, MediaType[] mediaTypes) {
		if (guids != null) {
			DbManager.database.beginTransaction();
			try {
            int index = 0;
			for (String guid : guids) {
				String where = "guid=" + DatabaseUtils.sqlEscapeString(guid);
				ContentValues values = new ContentValues();
				values.put("episodeImageUrl", urls[index]);
				values.put("durationTimeInSeconds", lengths[index]);
				// A null or empty title leaves the stored title unchanged, while the other columns
				// are overwritten, nulls included.
				if (titles[index] != null && !titles[index].isEmpty())
					values.put("title", titles[index]);
				values.put("duration", durations[index]);
				values.put("media_type", mediaTypes[index].getValue());

				DbManager.database.update("episode", values, where, null);
				index++;
			}
			DbManager.database.setTransactionSuccessful();
			} finally {
				DbManager.database.endTransaction();
			}
		}
	}	
	

	/**
	 * Finds the highest showOrder among the podcast's rows. LIKE treats % and _ in the poduuid as
	 * wildcards and, by SQLite default, compares ASCII letters case-insensitively; the long result
	 * is cast to int.
	 */
	private int getMaxShowOrder(String poduuid) {
		String sql = String.format("SELECT MAX(%s) FROM %s WHERE %s LIKE %s",
                "showOrder", "episode" , "poduuid", DatabaseUtils.sqlEscapeString(poduuid));

		long count = DbManager.database.compileStatement(sql).simpleQueryForLong();
		return (int) count;
	}

	/**
	 * Counts unplayed, visible episodes per podcast among podcasts with pod.favorite 1, hands the
	 * map to podTable.resetNewCounts, replaces the cache and returns the total. Podcasts with no
	 * such episodes are absent from the map, so their cached count reads as 0.
	 */
	private int refreshUnplayedCounts() {
		HashMap<String, Integer> podcastCountMap  = new HashMap<>();
		String sql = String.format(Locale.US,
				"SELECT %s.%s, COUNT(*) FROM %s, %s  where %s.%s=1 and %s.%s=%s.%s and %s.%s<=%d and %s.%s=0  group by %s.%s ",
                "episode", "poduuid", "episode", "pod", "pod", "favorite", "episode",
                "poduuid", "pod", "poduuid", "episode", "isPlayed",
				AppPreferences.getMarkAsPlayedThreshold(), "episode", "hide", "episode", "poduuid");
		Cursor cursor = DbManager.database.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				podcastCountMap.put(cursor.getString(0), cursor.getInt(1));
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		// The total is built here from the map values and assigned again by refreshCounts from the
		// return value.
		unplayedCount = 0;
		for (String poduuid : podcastCountMap.keySet()) {
			unplayedCount += podcastCountMap.get(poduuid);
		}

        DbManager.INSTANCE.podTable.resetNewCounts(podcastCountMap);

		unplayedCountByPodcast.clear();
		unplayedCountByPodcast.putAll(podcastCountMap);

		return unplayedCount;
	}
	
	/**
	 * Favorite count first, then unplayed; the two fields are written separately with no locking.
	 */
	public void refreshCounts() {
		favoriteCount = countFavorites();
		unplayedCount = refreshUnplayedCounts();
	}
	
	public int getFavoriteCount() {
		return favoriteCount;
	}
	
	public int getUnplayedCount() {
		return unplayedCount;
	}

	/**
	 * Returns 0 for a podcast missing from the cache, not -1; a null poduuid makes
	 * ConcurrentHashMap.containsKey throw NullPointerException.
	 */
	public int getUnplayedCountForPodcast(String poduuid) {
		int count = 0;
		if (unplayedCountByPodcast.containsKey(poduuid)) {
			count = unplayedCountByPodcast.get(poduuid);
		}
		return count;
	}

}
