/*
 * Stores playlist tags in the "playlist_tag" table, each with a title, a playlist_state value that
 * identifies the tag, and a showOrder used for listing. New tags go after the current highest
 * showOrder, and updateTagOrders rewrites those positions, matching tags by playlist_state. Every
 * write calls DbManager.touch.
 */
package msa.apps.podcastplayer.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import msa.apps.podcastplayer.playlist.PlaylistTag;

/**
 * Playlist tag table
 */
public enum PlaylistTagDb {
    PLAYLIST_TAG_DB;

    /**
     * event_id is stored as playlist_state. With CONFLICT_IGNORE, a tag that conflicts with an
     * existing row is dropped without an error.
     */
    public void addTag(String title, long event_id) {
        ContentValues cv = buildValues(title, event_id, getMaxShowOrder()
                + 1);
        DbManager.database.insertWithOnConflict("playlist_tag", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        DbManager.touch();
    }

    public Cursor queryTags() {
        String query = String.format("SELECT * FROM %s order by %s",
                "playlist_tag",
                "showOrder");
        // If the shared connection throws IllegalStateException, a writable database is reopened
        // through DatabaseHelper and replaces DbManager.database for all callers, and the query
        // runs once more.
        try {
            return DbManager.database.rawQuery(query, null);
        } catch (IllegalStateException ex) {
            DbManager.database = DatabaseHelper.getInstance(DbManager.appContext).getWritableDatabase();
            return DbManager.database.rawQuery(query, null);
        }
    }

    /**
     * Expects a positioned cursor from queryTags or getAllTags. Columns 1 to 3 go to the
     * PlaylistTag constructor, and column 0 is not read.
     */
    public PlaylistTag readTag(Cursor c) {
        if (c == null || c.getCount() == 0)
            return null;
        return new PlaylistTag(c.getString(1), c.getLong(2), c.getInt(3));
    }

    private ContentValues buildValues(String title, long state,
                                      int show_order) {
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("playlist_state", state);
        cv.put("showOrder", show_order);
        return cv;
    }

    /**
     * Removes only the tag row; playlist rows with this state are left in place.
     */
    public void deleteTag(long playlist_state){
        String where = "playlist_state" + "=" + playlist_state;
        DbManager.database.delete("playlist_tag", where, null);
        DbManager.touch();
    }

    /**
     * Same ordering as queryTags, but the rows are copied into a list and the cursor is closed.
     */
    public ArrayList getAllTags() {
        String query = String.format("SELECT * FROM %s order by %s",
                "playlist_tag",
                "showOrder");
        Cursor c = DbManager.database.rawQuery(query, null);
        ArrayList list = new ArrayList(c.getCount());
        if (c.moveToFirst()) {
            do {
                PlaylistTag tag = readTag(c);
                list.add(tag);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Each tag's getId is matched against playlist_state. All updates share one
     * transaction, and a failing one is logged and skipped.
     */
    public void updateTagOrders(Collection tags) {
        DbManager.database.beginTransaction();
        try {
        for (Iterator iterator = tags.iterator(); iterator
                .hasNext(); ) {
            PlaylistTag tag = (PlaylistTag) iterator.next();
            try {
                String where = "playlist_state"
                        + "=" + tag.getId();
                ContentValues cv = new ContentValues();
                cv.put("showOrder", tag.getShowOrder());
                DbManager.database.update("playlist_tag", cv, where,
                        null);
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
     * Highest showOrder over all tags, which addTag increments for a new tag.
     */
    private synchronized int getMaxShowOrder() {
        String query = String.format("SELECT MAX(%s) FROM %s",
                "showOrder",
                "playlist_tag");
        SQLiteStatement statement = DbManager.database.compileStatement(query);
        return (int) statement.simpleQueryForLong();
    }
}
