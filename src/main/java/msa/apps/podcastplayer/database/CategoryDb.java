/*
 * Converts Podcast objects to and from rows of the "category" table and runs the category lookups,
 * all through the shared DbManager.database connection. Writes build their column values with
 * toValues, and readers rebuild a Podcast from a positioned cursor with readCategory, which
 * depends on the table's column order. Every write method calls DbManager.touch afterwards.
 * Listing queries join category to the "pod" table on poduuid and take their ordering from
 * AppPreferences, while findEpisodeInfo also joins the "episode" table.
 */
package msa.apps.podcastplayer.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import msa.apps.podcastplayer.audio.MediaItem;
import msa.apps.podcastplayer.model.FeedType;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.model.PodcastSortType;
import msa.apps.podcastplayer.settings.AppPreferences;

public enum CategoryDb {
    /**
     * Single enum constant, so all callers share one instance; the enum keeps no state of its own.
     */
    CATEGORY_DB;

    /**
     * Adds one row. A row that conflicts with an existing one is skipped rather than replacing it,
     * and the row id reported by insertWithOnConflict is returned.
     */
    public long insertCategory(Podcast podcast) {
        ContentValues cv;
        cv = toValues(podcast);
        long result = DbManager.database.insertWithOnConflict("category", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        DbManager.touch();
        return result;
    }

    public void insertCategories(Podcast[] podcasts) {
        if (podcasts == null)
            return;
        // Delegates to the variant that takes a connection, passing the shared one.
        insertCategoriesWith(podcasts, DbManager.database);
    }

    /**
     * Inserts every podcast inside one transaction on the given connection, so callers can fill a
     * database other than the shared one.
     */
    public void insertCategoriesWith(Podcast[] podcasts, SQLiteDatabase db) {
        if (podcasts == null)
            return;

        db.beginTransaction();
        try {
        for (int i = 0; i < podcasts.length; i++) {
            Podcast podcast = podcasts[i];
            // Plain insert reports a failed row by returning -1 instead of throwing, so one
            // rejected row does not abort the batch.
            db.insert("category", null, toValues(podcast));
        }
        // The transaction is marked successful only after the loop, so an exception thrown inside
        // it, such as from a null element, rolls back every row inserted so far.
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        DbManager.touch();
    }

    /**
     * Works like insertCategories but with CONFLICT_IGNORE: rows that already exist keep their
     * stored values, and only new ones are added.
     */
    public void replaceCategories(Podcast[] podcasts) {
        if (podcasts == null)
            return;

        DbManager.database.beginTransaction();
        try {
        for (int i = 0; i < podcasts.length; i++) {
            Podcast podcast = podcasts[i];
            ContentValues cv = toValues(podcast);
            DbManager.database.insertWithOnConflict("category", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        }
        DbManager.database.setTransactionSuccessful();
        } finally {
            DbManager.database.endTransaction();
        }
        DbManager.touch();
    }

    /**
     * Column mapping used by every insert; readCategory reads the same fields back from columns 1
     * to 13, so both must change together. The pairings as written are: genres holds getAuthor,
     * network holds getSummary, radio_freq holds getPubDate, xmlUrl holds getMediaUrl, description
     * holds getThumbnailUrl, country holds getDescription, city holds getLink, program_list holds
     * getLogoUrl and poduuid holds getFeedUrl.
     */
    private ContentValues toValues(Podcast podcast) {
        ContentValues cv = new ContentValues();

        cv.put("title", podcast.getTitle());
        cv.put("genres", podcast.getAuthor());
        cv.put("network", podcast.getSummary());
        cv.put("radio_freq", podcast.getPubDate());
        cv.put("xmlUrl", podcast.getMediaUrl());
        cv.put("image", podcast.getImageUrl());
        cv.put("description",
                podcast.getThumbnailUrl());
        cv.put("type", podcast.getType().getValue());

        cv.put("country",
                podcast.getDescription());
        cv.put("city", podcast.getLink());
        cv.put("program_list", podcast.getLogoUrl());

        cv.put("poduuid", podcast.getFeedUrl());
        // Stored as 1 or 0 because SQLite has no boolean type; readCategory treats only 1 as
        // subscribed.
        cv.put("user_defined",
                podcast.isSubscribed() ? 1 : 0);

        return cv;
    }

    /**
     * The cursor must already be on a row; a null or empty cursor gives null. Columns are read by
     * position, so any change in the table's column order breaks this mapping.
     */
    public Podcast readCategory(Cursor c) {
        if (c == null || c.getCount() == 0)
            return null;

        Podcast podcast = new Podcast();
        // Column 0 is parsed from text, so a null or non-numeric value throws
        // NumberFormatException to the caller.
        podcast.setSortOrder(Integer.parseInt(c.getString(0)));
        podcast.setTitle(c.getString(1));
        podcast.setAuthor(c.getString(2));
        podcast.setSummary(c.getString(3));
        podcast.setPubDate(c.getString(4));
        podcast.setMediaUrl(c.getString(5));
        podcast.setImageUrl(c.getString(6));
        podcast.setThumbnailUrl(c.getString(7));
        podcast.setType(Integer.parseInt(c.getString(8)));
        podcast.setDescription(c.getString(9));
        podcast.setLink(c.getString(10));
        podcast.setLogoUrl(c.getString(11));
        podcast.setFeedUrl(c.getString(12));
        int custom;
        try {
            // A failure reading column 13 is logged and treated as not subscribed instead of
            // aborting the read.
            custom = c.getInt(13);
        }  catch (Exception e) {
            e.printStackTrace();
            custom = 0;
        }
        podcast.setSubscribed(custom == 1);
        return podcast;
    }

    /**
     * Queries database for categories of the given type in the given genre.
     *
     * @param type  feed type
     * @param genre genre name
     * @return cursor ordered by genre and title
     */
    public Cursor queryByGenre(FeedType type, String genre) {
        // sqlEscapeString wraps the value in single quotes and doubles any inner quotes, which is
        // why the format string puts no quotes around it.
        genre = DatabaseUtils.sqlEscapeString(genre);
        String query = String.format(Locale.US, "SELECT * FROM %s " +
                        "where %s=%d and %s=%s order by %s, %s",
                "category",
                "type", type.getValue(),
                "genres", genre,

                "genres",
                "title");
        return DbManager.database.rawQuery(query, null);
    }

    /**
     * Only searchBy 0 selects a column, which is title. The search is a substring match within one
     * feed type: for the query "jazz" the pattern becomes '%jazz%'.
     */
    public Cursor searchCategories(String query, int searchBy, FeedType type) {
        String field = null;
        if (searchBy == 0)
            field = "title";
        String pattern = DatabaseUtils.sqlEscapeString("%" + query + "%");
        String sQuery = String.format(Locale.US, "SELECT * FROM %s where %s=%d and %s like %s",
                "category", "type", type.getValue(),
                field, pattern);
        Cursor c = DbManager.database.rawQuery(sQuery, null);
        return c;
    }

    /**
     * Returns the distinct genres of one feed type in ascending order, preceded by
     * DbManager.mySubscriptionsTitle as element 0. The list therefore has at least one item even
     * when no rows match.
     */
    public List getGenres(FeedType type) {
        String query = String.format(Locale.US,
                "SELECT distinct %s FROM %s " +
                        "where %s=%d order by %s asc",
                "genres",
                "category",
                "type", type.getValue(),
                "genres");
        Cursor c = DbManager.database.rawQuery(query, null);
        // Capacity is one more than the row count to leave room for the leading entry.
        List list = new ArrayList(c.getCount() + 1);
        list.add(DbManager.mySubscriptionsTitle);
        if (c.moveToFirst()) {
            do {
                String op = c.getString(0);
                list.add(op);
            } while (c.moveToNext());
        }
        return list;
    }

    /**
     * Looks up a category by xmlUrl and type. Returns null when no row matches, because
     * readCategory sees a zero count, or when the query throws, because the exception is only
     * logged.
     */
    public Podcast findByUrl(String url, FeedType type) {
        Podcast po = null;
        try {
            String query = String.format(Locale.US, "SELECT * FROM %s where %s=%s and %s=%d",
                    "category",
                    "xmlUrl", DatabaseUtils.sqlEscapeString(url),
                    "type",
                    type.getValue());
            Cursor c = DbManager.database.rawQuery(query, null);
            if (c != null) {
                // When several rows match, only the first one is read.
                c.moveToFirst();
                po = readCategory(c);
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return po;
    }

    /**
     * Same lookup pattern as findByUrl, keyed on poduuid alone, with the value passed as a bound
     * argument instead of escaped into the SQL text.
     */
    public Podcast findByPoduuid(String uuid) {
        Podcast po = null;
        try {
            String query = String.format(Locale.US, "SELECT * FROM %s where %s=?",
                    "category",
                    "poduuid");
            Cursor c = DbManager.database.rawQuery(query, new String[]{uuid});
            if (c != null) {
                c.moveToFirst();
                po = readCategory(c);
            }
        }   catch (Exception e) {
            e.printStackTrace();
        }
        return po;
    }

    /**
     * Clears the subscribed mark (user_defined) of the row; the row stays.
     */
    public void unmarkSubscribed(String poduuid) {
        ContentValues cv = new ContentValues();
        cv.put("user_defined", 0);
        DbManager.database.update("category", cv, "poduuid=?", new String[]{poduuid});
        DbManager.touch();
    }

    /**
     * touch runs even when the delete throws, since the exception is caught and logged before it.
     */
    public void deleteByPoduuid(String poduuid) {
        try {
            String where = "poduuid" + "=" +
                    DatabaseUtils.sqlEscapeString(poduuid);
            DbManager.database.delete("category", where, null);
        }  catch (Exception e) {
            e.printStackTrace();
        }
        DbManager.touch();
    }


    /**
     * Lists favorite categories of every type except radio; passing PODCAST makes queryJoined use
     * the podcast sort settings.
     */
    public Cursor queryPodcasts() {
        String condition = String.format(Locale.US, " and %s.%s!=%d",
                "category", "type",
                FeedType.RADIO.getValue());
        return queryJoined(condition, FeedType.PODCAST);
    }

    /**
     * Lists favorite categories of exactly the given type, sorted by that type's settings.
     */
    public Cursor queryByType(FeedType type) {
        String condition = String.format(Locale.US, " and %s.%s=%d",
                "category", "type",
                type.getValue());
        return queryJoined(condition, type);
    }

    /**
     * Joins category to pod on poduuid, keeps rows whose pod.favorite is 1, and appends the
     * caller's extra condition, which must begin with " and". distinct drops repeated category
     * rows when several pod rows share a poduuid.
     */
    private Cursor queryJoined(String condition, FeedType type) {
        String query = String.format(Locale.US, "SELECT distinct %s.* " +
                        "FROM %s, %s where %s.%s=%s.%s and %s.%s=%d %s",
                "category",
                "category", "pod",
                "category", "poduuid",
                "pod", "poduuid",
                "pod", "favorite",
                1, condition);

        PodcastSortType sort = AppPreferences.getSubscriptionSortOption();
        // Radio uses its own sort option and its own direction flag; every other type uses the
        // subscription sort and the podcast direction flag.
        if (type == FeedType.RADIO)
            sort = AppPreferences.getRadioCategorySort();

        String order = "";
        if (AppPreferences.getSortPodcastDesc())
            order = " desc ";
        else
            order = " asc ";
        if (type == FeedType.RADIO) {
            if (AppPreferences.getSortRadioDesc())
                order = " desc ";
            else
                order = " asc ";
        }

        // Example: for RADIO with BY_TITLE and the radio descending flag set, the query ends in
        // "order by pod.title desc". A sort value that matches none of these branches leaves the
        // result unordered.
        if (sort == PodcastSortType.BY_TITLE)
            query += String.format(Locale.US, "  order by %s.%s %s",
                    "pod",
                    "title", order);
        else if (sort == PodcastSortType.BY_LATEST_EPISODE)
            query += String.format(Locale.US, "  order by %s.%s %s",
                    "pod",
                    "pubDateInSecond", order);
        else if (sort == PodcastSortType.BY_MOST_RECENT_COUNT)
            query += String.format(Locale.US, "  order by %s.%s %s",
                    "pod",
                    "new_count_added", order);
        else if (sort == PodcastSortType.BY_UNPLAYED_COUNT)
            query += String.format(Locale.US, "  order by %s.%s %s",
                    "pod",
                    "new_count", order);
        else if (sort == PodcastSortType.BY_MANUAL)
            query += String.format(Locale.US, "  order by %s.%s %s",
                    "pod",
                    "showOrder", order);

        return DbManager.database.rawQuery(query, null);
    }

    /**
     * Returns every category with user_defined set to 1, in an array sized by the cursor's row
     * count; an empty result gives an empty array.
     */
    public Podcast[] getUserDefined() {
        String query = String.format(Locale.US, "SELECT * FROM %s where %s=1",
                "category",
                "user_defined");
        Cursor c = DbManager.database.rawQuery(query, null);
        Podcast[] podcasts = new Podcast[c.getCount()];
        if (c.moveToFirst()) {
            int count = 0;
            do {
                Podcast podcast = readCategory(c);
                podcasts[count++] = podcast;
            } while (c.moveToNext());
        }
        c.close();
        return podcasts;
    }


    /**
     * Extracts details of an episode and its category from the episode uuid
     * @param uuid episode uuid
     */
    public MediaItem findEpisodeInfo(String uuid) {
        // Joins episode to category on poduuid and finds the episode by its uuid. The four
        // selected values go into MediaItem by position: episode _id as id, episode title as local
        // path, category title as url and category network as title. Returns null when no episode
        // matches.
        String query = String.format(Locale.US,
                "SELECT distinct %s.%s, %s.%s, %s.%s, %s.%s " +
                        "FROM %s, %s WHERE %s.%s=? and %s.%s=%s.%s",
                "episode","_id",
                "episode","title",
                "category","title",
                "category","network",

                "episode", "category",
                "episode", "uuid",
                "episode", "poduuid",
                "category", "poduuid");
        Cursor c = DbManager.database.rawQuery(query, new String[]{uuid});
        MediaItem obj = null;
        if (c.moveToFirst()) {
            obj = new MediaItem();
            obj.setId(c.getLong(0));
            obj.setLocalPath(c.getString(1));
            obj.setUrl(c.getString(2));
            obj.setTitle(c.getString(3));
        }
        c.close();
        return obj;
    }

    /**
     * Extracts details of a category from its poduuid
     * @param poduuid category poduuid
     */
    public MediaItem findCategoryInfo(String poduuid) {
        // Uses the same MediaItem layout as findEpisodeInfo, filled from one category row: _id as
        // id, title as local path, city as url and network as title. Returns null when no row
        // matches.
        String query = String.format(Locale.US,
                "SELECT distinct %s, %s, %s, %s FROM %s WHERE %s=?",
                "_id", "title",
                "city", "network",
                "category",
                "poduuid");
        Cursor c = DbManager.database.rawQuery(query, new String[]{poduuid});
        MediaItem obj = null;
        if (c.moveToFirst()) {
            obj = new MediaItem();
            obj.setId(c.getLong(0));
            obj.setLocalPath(c.getString(1));
            obj.setUrl(c.getString(2));
            obj.setTitle(c.getString(3));
        }
        c.close();
        return obj;
    }
}
