package msa.apps.podcastplayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import msa.apps.podcastplayer.model.DisplayLimit;
import msa.apps.podcastplayer.model.EpisodeLimit;
import msa.apps.podcastplayer.model.FeedType;
import msa.apps.podcastplayer.model.FileSortOrder;
import msa.apps.podcastplayer.model.FeedDetails;
import msa.apps.podcastplayer.model.PodcastSortType;
import msa.apps.podcastplayer.model.RefreshInterval;
import msa.apps.podcastplayer.model.SortOrder;
import msa.apps.podcastplayer.model.Subscription;
import msa.apps.podcastplayer.model.TriStateSetting;
import msa.apps.podcastplayer.settings.AppPreferences;

/**
 * Podcast database class that wraps DbManager.
 * 
 * Singleton class.
 */
public enum PodDatabase {
  /**
   * The single enum constant. The class keeps no state of its own and works only through
   * DbManager.database.
   */
  POD_DB;

  /**
   * Gets the podcast update information for all podcasts.
   *
   * @return the podcast update info map
   */
  public HashMap getPodcastUpdateInfoMap() {
    // The select list order fixes the indices 0 to 6 read below, so adding or reordering a column
    // means changing every getX index. If DISTINCT still returns two rows for one uuid, put keeps
    // the last one.
    String sql = String.format("SELECT distinct %s, %s, %s, %s, %s, %s, %s FROM %s",
        "poduuid", "last_update", "new_count_added",
        "autoDownloadOption", "image", "favorite",
        "pubDateInSecond", "pod");
    Cursor cursor = DbManager.database.rawQuery(sql, null);
    HashMap podcasts = new HashMap(cursor.getCount());
    if (cursor.moveToFirst()) {
      do {
        FeedDetails feed = new FeedDetails();
        String uuid = cursor.getString(0);
        feed.setLastSyncTime(cursor.getLong(1));
        feed.setViewMode(cursor.getInt(2));
        feed.setThemeMode(cursor.getInt(3));
        feed.setFilterText(cursor.getString(4));
        int fav = cursor.getInt(5);
        // Only exactly 1 counts as set. 0, any other number, or NULL (which getInt reads as 0)
        // gives false.
        if (fav == 1) {
          feed.setAutoDownload(true);
        } else {
          feed.setAutoDownload(false);
        }
        feed.setCreatedTime(cursor.getLong(6));

        podcasts.put(uuid, feed);
      } while (cursor.moveToNext());
    }
    cursor.close();
    return podcasts;
  }// end getPodcastUpdateInfoMap

  /**
   * Deletes the episodes of unsubscribed podcasts that have no downloaded, playlisted or
   * favorite episodes.
   *
   * @param episodeUuid uuid of an episode whose podcast is kept, may be null
   * @return the uuids of the podcasts whose episodes were deleted
   */
  public Collection deleteEpisodesOfUnsubscribedPodcasts(String episodeUuid) {
    // The lookups and the final delete run inside one transaction on the shared connection, so the
    // delete is committed together with the reads it is based on.
    DbManager.database.beginTransaction();
    // get a distinct list of feeds that are not subscribed
    String sql = String.format(Locale.US, "SELECT distinct %s FROM %s WHERE %s=0",
        "poduuid", "pod", "favorite");

    Cursor cursor = DbManager.database.rawQuery(sql, null);
    // Starts as every unsubscribed podcast, and podcasts still in use are subtracted later. Null
    // uuids are skipped.
    HashSet podcastsWithoutChildren = new HashSet(cursor.getCount());

    if (cursor.moveToFirst()) {
      do {
        String title = cursor.getString(0);
        if (title != null) {
          podcastsWithoutChildren.add(title);
        }

      } while (cursor.moveToNext());
    }

    cursor.close();

    // Get feeds that have downloaded episodes, that are in both the epi and download tables.
    String sql3 = String.format(Locale.US, "SELECT distinct %s.%s FROM %s, %s WHERE %s.%s=%s.%s",
        "episode", "poduuid", "episode", "download", "episode",
        "uuid", "download", "uuid");

    Cursor downloadCurser = DbManager.database.rawQuery(sql3, null);
    // Collects the podcasts to keep: those with an episode in download or playlist, a favorited
    // episode, or owning episodeUuid. Example: unsubscribed {A, B, C}, where A has a download and
    // C owns episodeUuid; only B's episodes are deleted, and {B} is returned.
    HashSet podcastsHaveDownloads = new HashSet(downloadCurser.getCount());

    if (downloadCurser.moveToFirst()) {
      do {
        String title = downloadCurser.getString(0);
        if (title != null) {
          podcastsHaveDownloads.add(title);
        }

      } while (downloadCurser.moveToNext());
    }

    downloadCurser.close();

    // Get feeds that have playlisted episodes, that are in both the epi and playlist tables.
    String sql4 = String.format(Locale.US, "SELECT distinct %s.%s FROM %s, %s WHERE %s.%s=%s.%s",
        "episode", "poduuid", "episode", "playlist", "episode",
        "uuid", "playlist", "uuid");
    Cursor downloadCurser2 = DbManager.database.rawQuery(sql4, null);

    if (downloadCurser2.moveToFirst()) {
      do {
        String title = downloadCurser2.getString(0);
        if (title != null) {
          podcastsHaveDownloads.add(title);
        }
      } while (downloadCurser2.moveToNext());
    }

    downloadCurser2.close();

    // Get feeds that have favorited episodes
    String sql5 = String.format(Locale.US,
        "SELECT distinct %s FROM %s WHERE %s=1", "poduuid",
        "episode", "favorite");
    Cursor downloadCurser3 = DbManager.database.rawQuery(sql5, null);

    if (downloadCurser3.moveToFirst()) {
      do {
        String title = downloadCurser3.getString(0);
        if (title != null) {
          podcastsHaveDownloads.add(title);
        }
      } while (downloadCurser3.moveToNext());
    }

    downloadCurser3.close();
    // Keep the feed of the given episode
    if (episodeUuid != null) {
      String sql6 = String.format(Locale.US, "SELECT distinct %s FROM %s WHERE %s=%s",
          "poduuid", "episode", "uuid", DatabaseUtils.sqlEscapeString(episodeUuid));
      Cursor cursor6 = DbManager.database.rawQuery(sql6, null);

      if (cursor6.moveToFirst()) {
        do {
          String pod = cursor6.getString(0);
          if (pod != null) {
            podcastsHaveDownloads.add(pod);
          }
        } while (cursor6.moveToNext());
      }

      cursor6.close();
    }
    // drop the feeds that still have episodes in use
    podcastsWithoutChildren.removeAll(podcastsHaveDownloads);
    String quoteAndJoin = DbManager.quoteAndJoin(podcastsWithoutChildren);
    String sql7 = String.format(Locale.US, "delete from %s where %s in (%s)", "episode",
        "poduuid", quoteAndJoin);
    DbManager.database.execSQL(sql7);
    DbManager.database.setTransactionSuccessful();
    DbManager.database.endTransaction();
    DbManager.touch();
    return podcastsWithoutChildren;
  }

  /**
   * Insert podcasts.
   *
   * @param podcasts the podcasts
   */
  public void insertPodcasts(Subscription... podcasts) {
    if (podcasts == null || podcasts.length == 0) {
      return;
    }
    // Read before the transaction starts. On an empty table MAX is NULL, which simpleQueryForLong
    // reads as 0, so the first numbered podcast gets 1.
    int showOrder = getMaxShowOrder();
    DbManager.database.beginTransaction();
    try {
    for (Subscription podcast : podcasts) {
      // -1 means no position yet. Each such podcast gets the next number after the current max, in
      // argument order; for example, with max 7, three new podcasts at -1 get 8, 9 and 10. Other
      // values are kept as given.
      if (podcast.getLastPosition() == -1) {
        podcast.setLastPosition(++showOrder);
      }
      ContentValues cv = toContentValues(podcast);
      // CONFLICT_IGNORE skips a row the table rejects by a constraint and goes on with the rest,
      // leaving an existing row unchanged.
      DbManager.database.insertWithOnConflict("pod", null, cv,
          SQLiteDatabase.CONFLICT_IGNORE);
    }

    DbManager.database.setTransactionSuccessful();
    } finally {
      DbManager.database.endTransaction();
    }
    DbManager.touch();
    // Episode table listeners are notified only after the commit.
    DbManager.INSTANCE.episodeTable.refreshCounts();
  }

  /**
   * Save podcasts.
   *
   * @param podcasts the podcasts
   */
  public void savePodcasts(Collection podcasts) {
    if (podcasts == null || podcasts.size() == 0) {
      return;
    }
    int showOrder = getMaxShowOrder();
    DbManager.database.beginTransaction();
    try {
    for (Subscription podcast : (Collection<Subscription>) podcasts) {
      ContentValues cv = null;
      // Every saved podcast gets a new position past the current max, including ones already in
      // the table, so saving moves them to the end of the manual order. The new position is also
      // written back into the object.
      podcast.setLastPosition(++showOrder);
      cv = new ContentValues();
      cv.put("image", podcast.getDescription());
      if (podcast.isAutoDownload()) {
        cv.put("favorite", 1);
      } else {
        cv.put("favorite", 0);
      }
      cv.put("description", podcast.getImagePath());
      cv.put("autoDownloadOption", podcast.getSetting().getValue());
      cv.put("feedUpdateTimer", podcast.getRefreshInterval().getHours());
      cv.put("showOrder", podcast.getLastPosition());

      // update the other fields that could have changed
      String where = "poduuid=" + DatabaseUtils.sqlEscapeString(
          podcast.getUrl());
      // Update first. Only the columns in cv change, so last_update and the other settings of an
      // existing row keep their values.
      int numUpdated = DbManager.database.update("pod", cv, where, null);
      // insert the podcast if no row was updated
      if (numUpdated <= 0) {
        cv.put("poduuid", podcast.getUrl());
        cv.put("title", podcast.getTitle());
        DbManager.database.insertWithOnConflict("pod", null, cv,
            SQLiteDatabase.CONFLICT_IGNORE);
      }
    }
    DbManager.database.setTransactionSuccessful();
    } finally {
      DbManager.database.endTransaction();
    }
    DbManager.touch();
  }

  /**
   * Convert a Podcast instance to a ContentValues instance.
   *
   * @param podcast the podcast
   * @return the content values
   */
  private ContentValues toContentValues(Subscription podcast) {
    ContentValues cv;
    cv = new ContentValues();
    // The key and title are included too, so updatePodcasts rewrites poduuid with the same value
    // it matches on.
    cv.put("title", podcast.getTitle());// title
    cv.put("poduuid", podcast.getUrl());
    cv.put("last_update", podcast.getLastUpdate());// last sync
    cv.put("image", podcast.getDescription());// image
    // Stored as 1 or 0. Readers treat only 1 as true.
    if (podcast.isAutoDownload()) {
      cv.put("favorite", 1);
    } else {
      cv.put("favorite", 0);
    }
    cv.put("new_count_added", podcast.getItemCount());
    cv.put("description", podcast.getImagePath());
    cv.put("autoDownloadOption",
        podcast.getSetting().getValue());// autodownload option
    cv.put("feedUpdateTimer",
        podcast.getRefreshInterval().getHours());// feed refreshing
    cv.put("feedLastUpdateTime", podcast.getSortCount());// feed last
    // update
    cv.put("feedMostRecentUUID", podcast.getAuthor());
    cv.put("feedDisplayNumber",
        podcast.getItemLimit().getCount());// display number
    cv.put("episodeSort", podcast.getSortOrder().getValue());
    cv.put("autoDownloadLimit",
        podcast.getEpisodeLimit().getValue());
    cv.put("skipTime", podcast.getFeedType());
    cv.put("defaultPlaylist", podcast.getLastRefresh());
    cv.put("showOrder", podcast.getLastPosition());
    cv.put("keepDownloadLimit", podcast.getUnread());
    cv.put("pubDateInSecond", podcast.getDetails().getCreatedTime());
    return cv;
  }

  /**
   * Reads the current row in the cursor and creates a new podcast object from the data.
   * If there is no data in the cursor, null is returned
   *
   * @param cursor the cursor
   * @return the podcast
   */
  public Subscription cursorToPodcast(Cursor cursor) {
    Subscription podcast = null;
    // Columns are read by position in the pod table's column order. This works for SELECT * and
    // for pod.* followed by extra columns, but not for a narrower select list; columns 0 and 5 are
    // not read. The caller must already have moved to a row, and a cursor with no rows yields
    // null.
    if (cursor != null && cursor.getCount() != 0) {
      podcast = new Subscription();
      podcast.setTitle(cursor.getString(1));
      podcast.setUrl(cursor.getString(2));
      int fav = cursor.getInt(3);
      if (fav == 1) {
        podcast.setAutoDownload(true);
      } else {
        podcast.setAutoDownload(false);
      }
      podcast.setLastChecked(cursor.getLong(4));
      podcast.setDescription(cursor.getString(6));
      podcast.setItemCount(cursor.getInt(7));
      podcast.setImagePath(cursor.getString(8));
      podcast.setSetting(cursor.getInt(9));
      podcast.setRefreshInterval(cursor.getInt(10));
      podcast.setSortCount(cursor.getInt(11));
      podcast.setAuthor(cursor.getString(12));
      podcast.setItemLimit(cursor.getInt(13));
      podcast.setSortOrder(cursor.getInt(14));
      podcast.setFeedType(cursor.getInt(15));
      podcast.setEpisodeLimit(cursor.getInt(16));
      podcast.setLastRefreshTime(cursor.getLong(17));
      // If reading the last three columns throws, the exception is printed and the podcast is
      // returned with those fields left at their defaults.
      try {
        podcast.setLastPosition(cursor.getInt(18));
        podcast.setUnread(cursor.getInt(19));
        podcast.setLastUpdate(cursor.getLong(20));
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return podcast;
  }

  /**
   * Checks if is favorite.
   *
   * @param podUuid the pod url
   * @return true, if is favorite
   */
  public boolean isFavorite(String podUuid) {
    String query = String.format(Locale.US, "SELECT COUNT(%s) FROM %s where %s=%s and %s=%d",
        "favorite", "pod", "poduuid",
        DatabaseUtils.sqlEscapeString(podUuid), "favorite", 1);
    // COUNT always returns one row, so simpleQueryForLong has a value even with no match, and 0
    // gives false.
    SQLiteStatement statement = DbManager.database.compileStatement(query);
    int count = (int) statement.simpleQueryForLong();
    return (count > 0);
  }

  /**
   * Gets the image by episode uuid.
   *
   * @param uuid the episode uuid
   * @return the image by episode uuid
   */
  public String getImageByEpisodeUuid(String uuid) {
    // A null uuid becomes the SQL literal NULL. Since a comparison with NULL never matches in SQL,
    // the method then returns null without error.
    String escapedUuid = uuid != null ? DatabaseUtils.sqlEscapeString(uuid) : "NULL";
    String sql = String.format("SELECT distinct %s.%s FROM %s, %s WHERE %s.%s=%s "
        + "and %s.%s=%s.%s", "pod", "image", "episode", "pod",
        "episode", "uuid", escapedUuid, "episode", "poduuid",
        "pod", "poduuid");
    Cursor c = DbManager.database.rawQuery(sql, null);
    String imagePath = null;
    // Only the first image is returned if the join yields several rows.
    if (c.moveToFirst()) {
      imagePath = c.getString(0);
    }
    c.close();
    return imagePath;
  }

  /**
   * Gets the last update.
   *
   * @param podUuid the pod url
   * @return the last update
   */
  public long getLastUpdate(String podUuid) {
    // 0 when the podcast is absent, the same as a stored 0.
    long lastUpdate = 0;
    String query = String.format("SELECT %s FROM %s where %s=%s", "last_update",
        "pod", "poduuid", DatabaseUtils.sqlEscapeString(podUuid));
    Cursor c = DbManager.database.rawQuery(query, null);
    if (c.moveToFirst()) {
      lastUpdate = c.getLong(0);
      c.close();
    }
    c.close();
    return lastUpdate;
  }

  /**
   * Gets the number of new episodes added that need to be displayed for the given podcast.
   *
   * @param podUuid the pod url
   * @return the new count added
   */
  public int getNewCountAdded(String podUuid) {
    int lastUpdate = 0;
    String sql = String.format("SELECT %s FROM %s where %s=%s", "new_count_added",
        "pod", "poduuid", DatabaseUtils.sqlEscapeString(podUuid));
    Cursor c = DbManager.database.rawQuery(sql, null);
    if (c.moveToFirst()) {
      lastUpdate = c.getInt(0);
    }
    c.close();
    return lastUpdate;
  }

  /**
   * Gets the title for a given podcast.
   *
   * @param podUuid the pod url
   * @return the title
   */
  public String getTitle(String podUuid) {
    String url = DatabaseUtils.sqlEscapeString(podUuid);
    String query = String.format(Locale.US, "SELECT %s FROM %s where %s=%s",
        "title", "pod", "poduuid", url);
    Cursor c = DbManager.database.rawQuery(query, null);
    // Returns "" when no podcast matches, but null when the row exists with a NULL title.
    String title = "";
    if (c.moveToFirst()) {
      title = c.getString(0);
    }
    c.close();
    return title;
  }

  /**
   * Gets the image for a given podcast.
   *
   * @param podUuid the pod url
   * @return the image
   */
  public String getImage(String podUuid) {
    String sql = String.format("SELECT %s FROM %s where %s=%s", "image", "pod",
        "poduuid", DatabaseUtils.sqlEscapeString(podUuid));
    Cursor cursor = DbManager.database.rawQuery(sql, null);
    // null when no podcast matches.
    String image = null;
    if (cursor.moveToFirst()) {
      image = cursor.getString(0);
    }
    cursor.close();
    return image;
  }

  /**
   * Gets the stored feed description of a podcast, null when no podcast matches.
   *
   * @param podUuid the pod url
   * @return the description
   */
  public String getAcceptedDate(String podUuid) {
    Cursor cursor = DbManager.database.rawQuery(
        "SELECT description FROM pod where poduuid=?", new String[]{podUuid});
    String description = null;
    if (cursor.moveToFirst()) {
      description = cursor.getString(0);
    }
    cursor.close();
    return description;
  }

  /**
   * Gets the information for a podcast based on the given Url.
   *
   * @param podUuid the pod url
   * @return the podcast
   */
  public Subscription getPodcast(String podUuid) {
    String query = String.format("SELECT * FROM %s where %s=%s", "pod",
        "poduuid", DatabaseUtils.sqlEscapeString(podUuid));
    Cursor cursor = DbManager.database.rawQuery(query, null);
    Subscription podcast = null;
    // cursorToPodcast needs the cursor on a row, hence moveToFirst first. The result is null when
    // no row matches.
    if (cursor.moveToFirst()) {
      podcast = cursorToPodcast(cursor);
    }
    cursor.close();
    return podcast;
  }

  /**
   * Gets the podcasts with given IDs.
   *
   * @param ids the Url or id list
   * @return the podcasts by queries
   */
  public Collection getPodcastsByUuids(Collection ids) {
    String quoteAndJoin = DbManager.quoteAndJoin(ids);
    String query = String.format(Locale.US, "SELECT distinct * FROM %s WHERE %s in (%s)", "pod",
        "poduuid", quoteAndJoin);
    Cursor cursor = DbManager.database.rawQuery(query, null);
    // Inside the loop the cursor has rows, so cursorToPodcast never returns null and the list
    // holds no nulls.
    List podcasts = new ArrayList(cursor.getCount());
    if (cursor.moveToFirst()) {
      do {
        Subscription podcast = cursorToPodcast(cursor);
        podcasts.add(podcast);
      } while (cursor.moveToNext());
    }
    cursor.close();
    return podcasts;
  }

  /**
   * Gets the favorite podcasts.
   *
   * @return the favorite podcasts
   */
  public List getFavoritePodcasts() {
    // Only subscribed podcasts (favorite=1), sorted by title ascending.
    String sql = String.format(Locale.US, "SELECT distinct * FROM %s where %s=%d order by %s asc", "pod",
        "favorite", 1, "title");
    Cursor cursor = DbManager.database.rawQuery(sql, null);
    List podcasts = new ArrayList(cursor.getCount());
    if (cursor.moveToFirst()) {
      do {
        Subscription podcast = cursorToPodcast(cursor);
        podcasts.add(podcast);
      } while (cursor.moveToNext());
    }
    cursor.close();
    return podcasts;
  }

  /**
   * Reset all show orders by rowid if any show order is -1.
   */
  public void resetShowOrderIfNeeded() {
    // Checks only for a single -1 row. If one exists, every row is renumbered from _id, which
    // drops the manual order for all podcasts; rows with _id 3, 5 and 9 get showOrder 3, 5 and 9,
    // gaps included.
    String query = String.format("SELECT 1 from %s where %s=-1 limit 1", "pod",
        "showOrder");
    Cursor cursor = DbManager.database.rawQuery(query, null);
    if (cursor.getCount() > 0) {
      cursor.close();
      query = String.format("update %s set %s=%s", "pod", "showOrder",
          "_id");
      DbManager.database.execSQL(query);
    } else {
      cursor.close();
    }
  }

  /**
   * Queries the subscribed podcasts of the given type, sorted by the user's preference.
   *
   * @param category the feed type
   * @return the cursor
   */
  public Cursor queryFavoritePodcasts(FeedType category) {
    String sql = "";
    // Restricts to category rows of the requested type. The join keeps only podcasts that have a
    // category row.
    String whereClause = String.format(Locale.US, " and %s.%s=%d",
        "category", "type", category.getValue());

    // Appends category.network after pod.*, so pod columns keep their positions for
    // cursorToPodcast.
    String query = String.format(
        Locale.US, "SELECT distinct %s.*, %s.%s FROM %s, %s where %s.%s=%s.%s and %s.%s=%d %s",
        // select */field
        "pod",
        "category", "network", // field
        "category", "pod", // from
        "category", "poduuid", "pod", "poduuid",
        "pod", "favorite", 1, whereClause);

    // Radio lists use their own sort option and direction, and both replace the podcast ones.
    PodcastSortType sortOption = AppPreferences.getSubscriptionSortOption();
    if (category == FeedType.RADIO) {
      sortOption = AppPreferences.getRadioCategorySort();
    }

    String orderStr = " asc ";
    if (AppPreferences.getSortPodcastDesc()) {
      orderStr = " desc ";
    }
    if (category == FeedType.RADIO) {
      if (AppPreferences.getSortRadioDesc()) {
        orderStr = " desc ";
      } else {
        orderStr = " asc ";
      }
    }
    if (sortOption == PodcastSortType.BY_TITLE) {
      sql = query + String.format("  order by %s.%s %s", "pod", "title", orderStr);
    } else if (sortOption == PodcastSortType.BY_LATEST_EPISODE) {
      sql = query + String.format("  order by %s.%s %s", "pod", "pubDateInSecond",
          orderStr);
    } else if (sortOption == PodcastSortType.BY_MOST_RECENT_COUNT) {
      sql = query + String.format("  order by %s.%s %s", "pod", "new_count_added",
          orderStr);
    } else if (sortOption == PodcastSortType.BY_UNPLAYED_COUNT) {
      sql = query + String.format("  order by %s.%s %s", "pod", "new_count",
          orderStr);
    } else if (sortOption == PodcastSortType.BY_MANUAL) {
      sql = query + String.format("  order by %s.%s %s", "pod", "showOrder",
          orderStr);
    } else {
      // A sort type not listed above adds no ORDER BY, so the row order is whatever SQLite
      // returns.
      sql = query;
    }
    // The caller owns the returned cursor and must close it.
    Cursor c = DbManager.database.rawQuery(sql, null);
    return c;
  }

  /**
   * Select all podcasts that use subscription and rss.
   *
   * @param context the context
   * @return the cursor
   */
  public Cursor queryFavoritePodcastUrls(Context context) {
    String whereClause = String.format(Locale.US, " and %s.%s=%d",
        "category", "type", FeedType.PODCAST.getValue());

    String query = String.format(
        Locale.US, "SELECT distinct %s.%s, %s.%s FROM %s, %s where %s.%s=%s.%s and %s.%s=%d %s",
        // select */field
        "pod", "poduuid",
        "category", "xmlUrl", // field
        "category", "pod", // from
        "category", "poduuid", "pod", "poduuid",
        "pod", "favorite", 1, whereClause);

    try {
      // Reopens the shared database through DatabaseHelper when it is null or closed. A failure
      // here is printed, and the query below still runs.
      if (DbManager.database == null || !DbManager.database.isOpen()) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        DbManager.database = dbHelper.getWritableDatabase();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The caller must close the returned cursor. Its columns are pod.poduuid, then
    // category.xmlUrl.
    Cursor c = DbManager.database.rawQuery(query, null);
    return c;
  }

  /**
   * Delete podcast.
   *
   * @param podUuid the pod url
   */
  public void deletePodcast(String podUuid) {
    String where = "poduuid=" + DatabaseUtils.sqlEscapeString(podUuid);
    DbManager.database.delete("pod", where, null);
    DbManager.touch();
    DbManager.INSTANCE.episodeTable.refreshCounts();
  }

  /**
   * Updates the show order of all of the given podcasts.
   *
   * @param podcasts the podcasts
   */
  public void updateShowOrders(Collection podcasts) {
    DbManager.database.beginTransaction();
    try {
    // A failure for one podcast is printed and skipped. The transaction is still marked
    // successful, so the other rows commit.
    for (Subscription podcast : (Collection<Subscription>) podcasts) {
      try {
        String where = "poduuid=" + DatabaseUtils.sqlEscapeString(
            podcast.getUrl());
        ContentValues cv = new ContentValues();
        cv.put("showOrder", podcast.getLastPosition());
        DbManager.database.update("pod", cv, where, null);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    DbManager.database.setTransactionSuccessful();
    } finally {
      DbManager.database.endTransaction();
    }
    DbManager.touch();
    DbManager.INSTANCE.episodeTable.refreshCounts();
  }

  /**
   * Sets the favorite.
   *
   * @param podUuid the pod url
   * @param isChecked the is checked
   */
  public void setFavorite(String podUuid, boolean isChecked) {
    try {
      String whereClause = "poduuid=" + DatabaseUtils.sqlEscapeString(podUuid);
      ContentValues values = new ContentValues();
      if (isChecked) {
        values.put("favorite", 1);
      } else {
        values.put("favorite", 0);
      }
      DbManager.database.update("pod", values, whereClause, null);

    } catch (Exception e) {
      e.printStackTrace();
    }
    // touch and notifyDataChanged run even when the update threw.
    DbManager.touch();
    DbManager.INSTANCE.episodeTable.refreshCounts();
  }// end setFavorite

  /**
   * Gets the default playlist of a feed.
   *
   * @param podUuid the pod url
   * @return the default playlist
   */
  public long getDefaultPlaylist(String podUuid) {
    // 0 when the podcast is absent, the same as a stored 0.
    long playlistId = 0;
    String query = String.format("SELECT %s FROM %s where %s=%s",
        "defaultPlaylist", "pod", "poduuid",
        DatabaseUtils.sqlEscapeString(podUuid));
    Cursor c = DbManager.database.rawQuery(query, null);
    if (c.moveToFirst()) {
      playlistId = c.getLong(0);
      c.close();
    } else {
      c.close();
    }
    return playlistId;
  }

  /**
   * Sets the default playlist of a feed.
   *
   * @param podUuid the pod url
   * @param playListId the play list id
   */
  public void setDefaultPlaylist(String podUuid, long playListId) {
    try {
      String whereClause = "poduuid=" + DatabaseUtils.sqlEscapeString(podUuid);
      ContentValues values = new ContentValues();
      values.put("defaultPlaylist", playListId);
      DbManager.database.update("pod", values, whereClause, null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    DbManager.touch();
  }

  /**
   * Gets the keep download limit setting of a podcast pod.
   *
   * @param podUuid the pod url
   * @return the keep download limit
   */
  public int getKeepDownloadLimit(String podUuid) {
    int numEpisodesCanDwnload = 0;
    String query = String.format("SELECT %s FROM %s where %s=%s",
        "keepDownloadLimit", "pod", "poduuid",
        DatabaseUtils.sqlEscapeString(podUuid));
    Cursor c = DbManager.database.rawQuery(query, null);
    if (c.moveToFirst()) {
      numEpisodesCanDwnload = c.getInt(0);
      c.close();
    } else {
      c.close();
    }
    return numEpisodesCanDwnload;
  }

  /**
   * Gets the keep download limit for the given feed ids.
   *
   * @param urls the urls
   * @return the keep download limits
   */
  public HashMap getKeepDownloadLimits(String... urls) {
    // A null argument returns null, not an empty map. Values are boxed ints keyed by poduuid.
    HashMap limits = null;
    if (urls != null) {
      String query = String.format("SELECT %s, %s FROM %s where %s in (%s)",
          "poduuid", "keepDownloadLimit",
          "pod", "poduuid", DbManager.quoteAndJoin(urls));
      Cursor c = DbManager.database.rawQuery(query, null);
      limits = new HashMap(c.getCount());
      if (c.moveToFirst()) {
        do {
          limits.put(c.getString(0), c.getInt(1));
        } while (c.moveToNext());
      }
      c.close();
    }
    return limits;
  }

  /**
   * Sets the keep download limit.
   *
   * @param podUuid the pod url
   * @param num the keep download limit
   */
  public void setKeepDownloadLimit(String podUuid, int num) {
    try {

      String whereClause = "poduuid=" + DatabaseUtils.sqlEscapeString(podUuid);
      ContentValues values = new ContentValues();
      values.put("keepDownloadLimit", num);
      DbManager.database.update("pod", values, whereClause, null);

    } catch (Exception e) {
      e.printStackTrace();
    }
    DbManager.touch();
  }

  /**
   * Gets the sort order of a feed.
   *
   * @param podUuid the pod url
   * @return the sort order
   */
  public SortOrder getEpisodeSort(String podUuid) {
    int num = 0;
    String query = String.format("SELECT %s FROM %s where %s=%s",
        "episodeSort", "pod", "poduuid",
        DatabaseUtils.sqlEscapeString(podUuid));
    Cursor c = DbManager.database.rawQuery(query, null);
    if (c.moveToFirst()) {
      num = c.getInt(0);
      c.close();
    } else {
      c.close();
    }
    // No row gives 0, which is passed through SortOrder.fromValue like a stored 0.
    return SortOrder.fromValue(num);
  }

  /**
   * Sets the sort order of a feed.
   *
   * @param podUuid the pod url
   * @param num the sort order code
   */
  public void setEpisodeSort(String podUuid, SortOrder num) {
    try {
      String whereClause = "poduuid=" + DatabaseUtils.sqlEscapeString(podUuid);
      ContentValues values = new ContentValues();
      values.put("episodeSort", num.getValue());
      DbManager.database.update("pod", values, whereClause, null);

    } catch (Exception e) {
      e.printStackTrace();
    }
    DbManager.touch();
  }

  /**
   * Gets the auto download sort order  of a feed.
   *
   * @param podUuid the pod url
   * @return the auto download option
   */
  public FileSortOrder getAutoDownloadOption(String podUuid) {
    int autoDownloadOption = 0;
    String sql = String.format(Locale.US, "SELECT %s FROM %s where %s=%s",
        "autoDownloadOption", "pod", "poduuid",
        DatabaseUtils.sqlEscapeString(podUuid));
    Cursor c = DbManager.database.rawQuery(sql, null);
    if (c.moveToFirst()) {
      autoDownloadOption = c.getInt(0);
      c.close();
    } else {
      c.close();
    }

    // setAutoDownloadMode writes this same column as a TriStateSetting value, and
    // getAutoDownloadMode reads it back; this method reads it as a FileSortOrder code.
    return FileSortOrder.fromCode(autoDownloadOption);
  }

  /**
   * Sets the auto download option  for a feed.
   *
   * @param podUuid the pod url
   * @param autoDownloadOption the new auto download option
   */
  public void setAutoDownloadOption(String podUuid, FileSortOrder autoDownloadOption) {
    try {
      String where = "poduuid=" + DatabaseUtils.sqlEscapeString(podUuid);
      ContentValues cv = new ContentValues();
      cv.put("autoDownloadOption", autoDownloadOption.getCode());
      DbManager.database.update("pod", cv, where, null);
      // Unlike the other setters, touch runs only when the update did not throw.
      DbManager.touch();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sets the auto download limit of a feed.
   *
   * @param podUuid the pod url
   * @param limit the new auto download limit
   */
  public void setAutoDownloadLimit(String podUuid, EpisodeLimit limit) {
    try {
      ContentValues cv = new ContentValues();
      cv.put("autoDownloadLimit", limit.getValue());
      DbManager.database.update("pod", cv, "poduuid=?", new String[] { podUuid });
      DbManager.touch();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Gets the auto download limit of a feed.
   *
   * @param podUuid the pod url
   * @return the auto download limit
   */
  public EpisodeLimit getAutoDownloadLimit(String podUuid) {
    int numEpisodesCanDwnload = 0;
    String query = String.format("SELECT %s FROM %s where %s=%s",
        "autoDownloadLimit", "pod", "poduuid",
        DatabaseUtils.sqlEscapeString(podUuid));
    Cursor c = DbManager.database.rawQuery(query, null);

    if (c.moveToFirst()) {
      numEpisodesCanDwnload = c.getInt(0);
      c.close();

    } else {
      c.close();
    }
    return EpisodeLimit.fromValue(numEpisodesCanDwnload);
  }

  /**
   * Gets the skip time of a feed.
   *
   * @param podUuid the pod url
   * @return the skip time
   */
  public int getSkipTime(String podUuid) {
    int skipTime = 0;
    String query = String.format("SELECT %s FROM %s where %s=%s", "skipTime",
        "pod", "poduuid", DatabaseUtils.sqlEscapeString(podUuid));
    Cursor cursor = DbManager.database.rawQuery(query, null);

    if (cursor.moveToFirst()) {
      skipTime = cursor.getInt(0);
      cursor.close();
    } else {
      cursor.close();
    }
    return skipTime;
  }

  /**
   * Sets the skip time for a feed.
   *
   * @param podUuid the pod url
   * @param skipTime the new skip time
   */
  public void setSkipTime(String podUuid, int skipTime) {
    try {
      String whereClause = "poduuid=" + DatabaseUtils.sqlEscapeString(podUuid);
      ContentValues values = new ContentValues();
      values.put("skipTime", skipTime);
      DbManager.database.update("pod", values, whereClause, null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    DbManager.touch();
  }

  /**
   * Sets the auto download mode.
   *
   * @param podUuid the pod url
   * @param mode the new auto download mode
   */
  public void setAutoDownloadMode(String podUuid, TriStateSetting mode) {
    try {
      String whereClause = "poduuid=" + DatabaseUtils.sqlEscapeString(podUuid);
      ContentValues values = new ContentValues();
      values.put("autoDownloadOption", mode.getValue());
      DbManager.database.update("pod", values, whereClause, null);

    } catch (Exception e) {
      e.printStackTrace();
    }
    DbManager.touch();
  }

  /**
   * Gets the auto download mode of a feed.
   *
   * @param podUuid the pod url
   * @return the auto download mode
   */
  public TriStateSetting getAutoDownloadMode(String podUuid) {
    int mode = 0;
    String query = String.format("SELECT %s FROM %s where %s=%s",
        "autoDownloadOption", "pod", "poduuid",
        DatabaseUtils.sqlEscapeString(podUuid));

    Cursor c = DbManager.database.rawQuery(query, null);
    if (c.moveToFirst()) {
      mode = c.getInt(0);
      c.close();
    } else {
      c.close();
    }
    return TriStateSetting.fromValue(mode);
  }

  /**
   * Sets the most recent episode uuid of a feed.
   *
   * @param feedUrl the feed url
   * @param uuid the most recent episode uuid, ignored if null
   */
  public void setMostRecentEpisodeUuid(String feedUrl, String uuid) {
    // A null uuid leaves the stored value and skips touch.
    if (uuid != null) {
      try {
        String whereClause = "poduuid=" + DatabaseUtils.sqlEscapeString(
            feedUrl);
        ContentValues values = new ContentValues();
        values.put("feedMostRecentUUID", uuid);
        DbManager.database.update("pod", values, whereClause, null);
      } catch (Exception e) {
        e.printStackTrace();
      }
      DbManager.touch();
    }
  }

  /**
   * Sets the update interval of a feed in hours.
   *
   * @param podUuid the pod url
   * @param timeHours the new feed update timer in hours
   */
  public void setFeedUpdateTimer(String podUuid, RefreshInterval timeHours) {
    try {
      String whereClause = "poduuid=" + DatabaseUtils.sqlEscapeString(podUuid);
      ContentValues values = new ContentValues();
      values.put("feedUpdateTimer", timeHours.getHours());
      DbManager.database.update("pod", values, whereClause, null);

    } catch (Exception e) {
      e.printStackTrace();
    }
    DbManager.touch();
  }

  /**
   * Gets the update interval of a feed in hours.
   *
   * @param podUuid the pod url
   * @return the feed update timer
   */
  public RefreshInterval getFeedUpdateTimer(String podUuid) {
    int numEpisodesCanDwnload = 0;
    String query = String.format("SELECT %s FROM %s where %s=%s",
        "feedUpdateTimer", "pod", "poduuid",
        DatabaseUtils.sqlEscapeString(podUuid));

    Cursor c = DbManager.database.rawQuery(query, null);
    if (c.moveToFirst()) {
      numEpisodesCanDwnload = c.getInt(0);
      c.close();

    } else {
      c.close();
    }

    return RefreshInterval.fromHours(numEpisodesCanDwnload);
  }

  public RefreshInterval getMinFeedUpdateTimer() {
    int minTimerHour = 0;
    String sql = String.format("SELECT MIN(%s) FROM %s", "feedUpdateTimer",
        "pod");
    SQLiteStatement statement = DbManager.database.compileStatement(sql);
    // MIN covers all podcasts, subscribed or not. An empty table gives NULL, which is read as 0
    // hours.
    minTimerHour = (int) statement.simpleQueryForLong();
    return RefreshInterval.fromHours(minTimerHour);
  }

  /**
   * Checks whether any feed uses the system default update timer.
   *
   * @return true, if at least one feed has the system default timer
   */
  public boolean hasSystemDefaultUpdateTimer() {
    // Locale.US keeps the formatted hours as ASCII digits in the SQL text. A failing query gives
    // false.
    String query = String.format(Locale.US, "SELECT %s FROM %s where %s=%d limit 1",
        "feedUpdateTimer", "pod",
        "feedUpdateTimer",
        RefreshInterval.SYSTEM_DEFAULT.getHours());
    try {
      Cursor c = DbManager.database.rawQuery(query, null);
      if (c != null) {
        boolean found = c.getCount() > 0;
        c.close();
        return found;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return false;
  }

  /**
   * Gets the last update time of a feed.
   *
   * @param podUuid the pod url
   * @return the feed last update time
   */
  public int getFeedLastUpdateTime(String podUuid) {
    int lastSyncTime = 0;
    String query = String.format("SELECT %s FROM %s where %s=%s",
        "feedLastUpdateTime", "pod", "poduuid",
        DatabaseUtils.sqlEscapeString(podUuid));
    Cursor cursor = DbManager.database.rawQuery(query, null);
    if (cursor.moveToFirst()) {
      lastSyncTime = cursor.getInt(0);
    }
    cursor.close();
    return lastSyncTime;
  }

  /**
   * Sets the feed last update time for a feed.
   *
   * @param podUuid the pod url
   * @param time the new feed last update time
   */
  public void setFeedLastUpdateTime(String podUuid, int time) {
    try {
      String whereClause = "poduuid=" + DatabaseUtils.sqlEscapeString(podUuid);
      ContentValues values = new ContentValues();
      values.put("feedLastUpdateTime", time);
      DbManager.database.update("pod", values, whereClause, null);

    } catch (Exception e) {
      e.printStackTrace();
    }
    DbManager.touch();
  }

  /**
   * Gets the display number limit of a feed.
   *
   * @param feedUrl the feed url
   * @return the feed display number
   */
  public DisplayLimit getFeedDisplayNumber(String feedUrl) {
    int num = 0;
    String query = String.format("SELECT %s FROM %s where %s=%s",
        "feedDisplayNumber", "pod", "poduuid",
        DatabaseUtils.sqlEscapeString(feedUrl));

    Cursor c = DbManager.database.rawQuery(query, null);
    if (c.moveToFirst()) {
      num = c.getInt(0);
      c.close();
    } else {
      c.close();

    }
    return DisplayLimit.fromCount(num);
  }

  /**
   * Sets the display number limit for a feed.
   *
   * @param podUuid the pod uuid
   * @param num the feed display number
   */
  public void setFeedDisplayNumber(String podUuid, DisplayLimit num) {
    try {
      String whereClause = "poduuid=" + DatabaseUtils.sqlEscapeString(podUuid);
      ContentValues values = new ContentValues();
      values.put("feedDisplayNumber", num.getCount());
      DbManager.database.update("pod", values, whereClause, null);

    } catch (Exception e) {
      e.printStackTrace();
    }
    DbManager.touch();
  }

  /**
   * Updates the given podcast in the database.
   *
   * @param podcasts Podcast entries to update
   */
  public void updatePodcasts(Subscription... podcasts) {
    // A null array does nothing. An empty one still opens and commits an empty transaction and
    // notifies listeners.
    if (podcasts != null) {
      DbManager.database.beginTransaction();
      try {
      for (Subscription pod : podcasts) {
        try {
          ContentValues cv = toContentValues(pod);
          String where = "poduuid=" + DatabaseUtils.sqlEscapeString(
              pod.getUrl());
          // Update only, so podcasts without a row are not inserted. Per-row failures are printed
          // and skipped, and the rest still commit.
          DbManager.database.update("pod", cv, where, null);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      DbManager.database.setTransactionSuccessful();
      } finally {
          DbManager.database.endTransaction();
      }
      DbManager.touch();
      DbManager.INSTANCE.episodeTable.refreshCounts();
    }
  }

  /**
   * Sets the new image for a podcast.
   *
   * @param podUuid the pod url
   * @param imageUrl the image url
   */
  public void setImage(String podUuid, String imageUrl) {
    try {
      String whereClause = "poduuid=" + DatabaseUtils.sqlEscapeString(podUuid);
      ContentValues values = new ContentValues();
      values.put("image", imageUrl);
      DbManager.database.update("pod", values, whereClause, null);

    } catch (Exception e) {
      e.printStackTrace();
    }
    DbManager.touch();
  }

  /**
   * Gets the latest publish date in second for one podcast.
   *
   * @param podUuid the pod url
   * @return the latest publish date in second
   */
  public long getPubDateInSecond(String podUuid) {
    long pubDate = 0;
    String query = String.format("SELECT %s FROM %s where %s=%s",
        "pubDateInSecond", "pod", "poduuid",
        DatabaseUtils.sqlEscapeString(podUuid));
    Cursor cursor = DbManager.database.rawQuery(query, null);
    if (cursor.moveToFirst()) {
      pubDate = cursor.getLong(0);
    }
    cursor.close();
    return pubDate;
  }

  /**
   * Sets the pub date in second for a feed.
   *
   * @param podUuid the pod url
   * @param pubDate the latest publish date in second
   */
  public void setPubDateInSecond(String podUuid, long pubDate) {
    try {
      String whereClause = "poduuid=" + DatabaseUtils.sqlEscapeString(podUuid);
      ContentValues values = new ContentValues();
      values.put("pubDateInSecond", pubDate);
      DbManager.database.update("pod", values, whereClause, null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    DbManager.touch();

  }

  /**
   * Update new count.
   *
   * @param podUuid the pod uuid
   * @param syncTime the sync time
   * @param count the count
   */
  public void updateNewCountAndLastUpdate(String podUuid, long syncTime, int count) {
    try {
      String whereClause = "poduuid=" + DatabaseUtils.sqlEscapeString(podUuid);
      ContentValues values = new ContentValues();
      values.put("new_count_added", count);
      // Count and sync time change in one update, so they always move together.
      values.put("last_update", syncTime);
      DbManager.database.update("pod", values, whereClause, null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    DbManager.touch();
  }

  /**
   * Sets the unplayed counts of the given podcasts, resetting all others to 0.
   *
   * @param newCounts the unplayed counts keyed by pod uuid
   */
  public void resetNewCounts(HashMap newCounts) {
    DbManager.database.beginTransaction();
    try {
    // set the new count of everything to 0
    ContentValues cv = new ContentValues();
    // All rows first drop to 0, so podcasts missing from newCounts end at 0. Both steps commit
    // together.
    cv.put("new_count", 0);
    DbManager.database.update("pod", cv, null, null);
    for (String podUuid : (Set<String>) newCounts.keySet()) {
      // Every value must be a non-null Integer, because a null fails on unboxing.
      int count = (Integer) newCounts.get(podUuid);
      String whereClause = "poduuid=" + DatabaseUtils.sqlEscapeString(podUuid);
      ContentValues values = new ContentValues();
      values.put("new_count", count);
      // last_update is set only for podcasts in the map, to the time of the last touch.
      values.put("last_update", DbManager.lastTouchTime);
      DbManager.database.update("pod", values, whereClause, null);
    }
    DbManager.database.setTransactionSuccessful();
    } finally {
      DbManager.database.endTransaction();
    }

  }

  /**
   * Sets the last update time of a podcast pod.
   *
   * @param podUuid the pod url
   * @param lastUpdate the last update
   * @return true, if successful
   */
  public boolean setLastUpdate(String podUuid, long lastUpdate) {
    boolean updated = false;
    try {
      String where = "poduuid=" + DatabaseUtils.sqlEscapeString(podUuid);
      ContentValues cv = new ContentValues();
      cv.put("last_update", lastUpdate);
      // true only when at least one row matched. touch runs whether or not any row changed.
      int numUpdated = DbManager.database.update("pod", cv, where, null);
      DbManager.touch();
      if (numUpdated > 0) {
        updated = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return updated;
  }

  /**
   * Update podcast info.
   *
   * @param podUuid the pod uuid
   * @param lastUpdate the last update
   * @param imageUrl the image url, ignored if null
   * @param description the description
   * @return true, if is successful
   */
  public boolean updatePodcastInfo(String podUuid, long lastUpdate,
      String imageUrl, String description) {
    boolean updated = false;
    try {
      String where = "poduuid=" + DatabaseUtils.sqlEscapeString(podUuid);
      ContentValues cv = new ContentValues();
      cv.put("last_update", lastUpdate);
      // A null imageUrl keeps the stored image, while description is written even when null.
      if (imageUrl != null) {
        cv.put("image", imageUrl);
      }
      cv.put("description", description);
      int numUpdated = DbManager.database.update("pod", cv, where, null);
      DbManager.touch();
      if (numUpdated > 0) {
        updated = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return updated;
  }

  /**
   * Mark all episodes as played and reset the new counts of all podcasts.
   */
  public void resetPlayedAndNewCounts() {
    DbManager.database.beginTransaction();
    try {
    // set the isPlayed to 100 and the playedTime to 0 for all episodes
    ContentValues cv = new ContentValues();
    // Applies to every episode. isPlayed is set to 100 and playedTime to 0.
    cv.put("isPlayed", 100);
    cv.put("playedTime", 0);
    DbManager.database.update("episode", cv, null, null);
    // reset the new count and the new count added to 0
    cv = new ContentValues();
    cv.put("new_count", 0);
    cv.put("new_count_added", 0);
    // Clears both counts on every podcast, subscribed or not.
    DbManager.database.update("pod", cv, null, null);

    DbManager.database.setTransactionSuccessful();
    } finally {
      DbManager.database.endTransaction();
    }
    DbManager.INSTANCE.episodeTable.refreshCounts();
    DbManager.touch();

  }

  /**
   * Gets the maximum show order.
   *
   * @return the max show order
   */
  private synchronized int getMaxShowOrder() {
    // Synchronized on the enum instance, but callers read it outside their own transaction. MAX
    // covers every row, including -1 values.
    String query = String.format("SELECT MAX(%s) FROM %s", "showOrder", "pod");
    SQLiteStatement statement = DbManager.database.compileStatement(query);
    int maxShowOrder = (int) statement.simpleQueryForLong();
    return maxShowOrder;
  }

}
