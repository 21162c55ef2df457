/*
 * Keeps download tasks in the DownloadColumns SQLite table, one row per task keyed by its UUID
 * tag, behind a single instance returned by getInstance. Full-row reads share the columns
 * projection and decode rows through fromCursor and copyFromCursor, which read by position. Writes
 * go through toContentValues, transactional bulk updates, or two lazily compiled statements reused
 * across calls. Several writes call touch to record when the table last changed. Many methods
 * catch database errors, print them and return a fallback such as null, false, -1 or a default
 * code instead of throwing.
 */
package app.downloader.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

public class DownloadStore
{
    /**
     * The one shared store; it is set by getInstance and also by the constructor itself.
     */
    private static DownloadStore instance;

    /**
     * Compiled lookup of _id by UUID, built on first use and reused, so every caller must clear
     * and rebind it before running it.
     */
    SQLiteStatement idStatement;

    /**
     * Compiled CURRENTBYTES update, built on first use and shared in the same way as idStatement.
     */
    SQLiteStatement updateBytesStatement;

    final SQLiteOpenHelper helper;

    // time of the last change made to the downloads table
    private static long lastTouchMillis = 0;

    /**
     * Lazily creates the store on first call; synchronized so that concurrent first calls build
     * only one instance, and later calls ignore their context argument.
     */
    public static synchronized DownloadStore getInstance(Context context)
    {
        if (instance == null) {
            instance = new DownloadStore(context);
        }
        return instance;
    }

    /**
     * Called by byte, status, total and delete updates, and by save.
     */
    private static void touch()
    {
        lastTouchMillis = System.currentTimeMillis();
    }

    /**
     * If compiling throws SQLException the error is printed and null is returned; the next call
     * tries to compile again.
     */
    private SQLiteStatement getIdStatement()
    {
        if (idStatement == null) {
            try {
                idStatement = helper.getReadableDatabase().compileStatement(
                    "SELECT _id FROM DownloadColumns WHERE UUID = ?");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return idStatement;
    }

    private SQLiteStatement getUpdateBytesStatement()
    {
        if (updateBytesStatement == null) {
            try {
                updateBytesStatement = helper.getReadableDatabase().compileStatement(
                    "UPDATE DownloadColumns SET CURRENTBYTES = ? WHERE UUID = ?");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return updateBytesStatement;
    }

    /**
     * Opening the database here runs table creation or upgrade up front; a failure is only logged,
     * so later calls try to open it again.
     */
    private DownloadStore(Context context)
    {
        helper = new DownloadDatabaseHelper(context);
        try {
            helper.getReadableDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.error("getReadableDatabase failed");
        }
        instance = this;
    }

    /**
     * Projection for every full-row query. copyFromCursor and fromCursor read by index into this
     * array: 0 is FN, 2 is ETAG, 11 is UUID and 12 is POD. Reordering or inserting a name here
     * shifts all of those reads.
     */
    private static final String[] columns = {
        "FN", "URI", "ETAG",
        "TOTALBYTES", "CURRENTBYTES",
        "LASTMOD", "STATUS",
        "CONTROL", "FAILCOUNT",
        "RETRYAFTER", "REDIRECTCOUNT",
        "UUID",
        "POD"
    };

    /**
     * Loads the rows whose UUID is in the given list. Returns null for a null array or on any
     * database error; otherwise it returns an array sized to the cursor's row count, in the order
     * SQLite gives the rows.
     */
    public DownloadTask[] getByUuids(String[] uuids)
    {
        String qIds = joinQuoted(uuids);
        if (qIds != null) {
            Cursor cursor = null;
            try {
                cursor = helper.getReadableDatabase().query("DownloadColumns", columns,
                    String.format(Locale.US, "%s in (%s)", "UUID", qIds),
                    null, null, null, null);
                DownloadTask[] retVal = new DownloadTask[cursor.getCount()];
                int i = 0;
                if (cursor.moveToFirst()) {
                    do {
                        retVal[i++] = fromCursor(cursor);
                    } while (cursor.moveToNext());
                }
                return retVal;
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }


    /**
     * Returns the first row with a matching UUID, or null when none matches or the query fails.
     */
    public DownloadTask getByUuid(String uuid)
    {
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query("DownloadColumns", columns,
                "UUID = ?", new String[]{uuid}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                return fromCursor(cursor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }


    /**
     * Finds the row id by the task's tag; the result is -1 when no row has that tag.
     */
    public long getId(DownloadTask task)
    {
        return findIdByUuid(task.tag);
    }

    /**
     * simpleQueryForLong throws SQLiteDoneException when no row matches, which leaves the -1
     * default in place.
     */
    public long findIdByUuid(String uuid)
    {
        SQLiteStatement statement = getIdStatement();
        long order = -1;
        statement.clearBindings();
        statement.bindString(1, uuid);
        try {
            order = statement.simpleQueryForLong();
        } catch (SQLiteDoneException e) {}
        return order;
    }

    /**
     * Writes only CURRENTBYTES for the row that matches the task's tag, then records the change
     * time.
     */
    public void updateCurrentBytes(DownloadTask task)
    {
        SQLiteStatement statement = getUpdateBytesStatement();
        statement.clearBindings();
        statement.bindLong(1, task.downloadedBytes);
        statement.bindString(2, task.tag);
        statement.execute();
        touch();
    }

    /**
     * Returns true only when exactly one row was deleted; no match or an error gives false. The
     * change time is recorded before the delete, even if the delete fails. A null id is sent as
     * the text "null".
     */
    public boolean deleteByUuid(String dataHash)
    {
        touch();
        try {
            return helper.getWritableDatabase().delete("DownloadColumns",
                "UUID=?", new String[]{String.valueOf(dataHash)}) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Pairs task fields with columns as listed below, and copyFromCursor and fromCursor reverse
     * the same pairing. For example, lastUpdate is stored in TOTALBYTES, totalBytes in LASTMOD and
     * retryCount in STATUS. Any new field must be added on both sides.
     */
    private ContentValues toContentValues(DownloadTask task)
    {
        ContentValues values = new ContentValues();
        values.put("UUID", task.tag);
        values.put("FN", task.url);
        values.put("URI", task.getTitle());
        values.put("ETAG", task.fileName);

        values.put("TOTALBYTES", task.lastUpdate);
        values.put("CURRENTBYTES", task.downloadedBytes);
        values.put("LASTMOD", task.totalBytes);

        values.put("STATUS", task.retryCount);

        values.put("CONTROL", task.maxRetries);
        values.put("FAILCOUNT", task.connectTimeout);

        values.put("RETRYAFTER", task.readTimeout);
        values.put("REDIRECTCOUNT", task.bufferSize);

        values.put("POD", task.destination);

        return values;
    }

    /**
     * Same as addAllOrUpdate with update set to false, so rows already stored have their STATUS
     * reset.
     */
    public void addAll(
        String[] tags, String[] urls, String[] titles, String[] destinations)
    {
        addAllOrUpdate(tags, urls, titles, destinations, false);
    }

    /**
     * Inserts one row for each tag not yet stored, matching the arrays by index, all in one
     * transaction. Any null array, or a urls or titles array whose length differs from tags, makes
     * the call do nothing. When update is false, existing rows get STATUS 190 unless their STATUS
     * is already 200. An error before commit rolls back every change and is printed.
     */
    public void addAllOrUpdate(
        String[] tags, String[] urls, String[] titles, String[] destinations, boolean update)
    {
        if (tags == null || urls == null || titles == null || destinations == null) {
            return;
        }
        int length = tags.length;
        if ((length != urls.length) || (length != titles.length)) {
            return;
        }

        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            database.beginTransaction();
            try {
            for (int idx = 0; idx < length; ++idx) {
                DownloadTask task = new DownloadTask(tags[idx], urls[idx], titles[idx], destinations[idx]);
                DownloadTask storedTask = getByUuid(tags[idx]);
                if (storedTask == null) {
                    // CONFLICT_IGNORE skips a row that a constraint rejects instead of aborting
                    // the whole batch.
                    database.insertWithOnConflict("DownloadColumns", null, toContentValues(task), SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    if (!update) {
                        if (storedTask.retryCount != 200) {
                            storedTask.retryCount = 190;
                            ContentValues cv = new ContentValues();
                            cv.put("STATUS", storedTask.retryCount);
                            database.update("DownloadColumns", cv, "UUID = ?", new String[]{storedTask.tag});
                        }
                    }
                }
            }

            database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the whole task, updating its row or inserting a new one; the change time is recorded
     * first.
     */
    public boolean save(DownloadTask task)
    {
        ContentValues values = toContentValues(task);
        touch();
        return saveValues(task, values);
    }

    /**
     * Looks up the row by the task's tag and updates it by _id, returning true only when exactly
     * one row changed. With no match, or a null task, the values are inserted and true means a row
     * id came back. URI is the null-column hack, so an empty ContentValues still inserts. SQLite
     * errors give false.
     */
    public boolean saveValues(DownloadTask task, ContentValues values)
    {
        long id = task != null ? getId(task) : -1;
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            if (id != -1) {
                return 1 == database.updateWithOnConflict("DownloadColumns", values,
                    "DownloadColumns._id = " + id,
                    null, SQLiteDatabase.CONFLICT_IGNORE);
            }
            return -1 != database.insert("DownloadColumns", "URI", values);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Writes TOTALBYTES through the row id found for this UUID; when there is no match, the
     * lookup's -1 is used as the id. copyFromCursor reads this column back into lastUpdate.
     */
    public void setTotalBytes(String uuid, long totalBytes)
    {
        long id = findIdByUuid(uuid);
        ContentValues values = new ContentValues();
        values.put("TOTALBYTES", totalBytes);
        helper.getWritableDatabase().update("DownloadColumns", values,
            "DownloadColumns._id = " + id, null);
        touch();
    }

    /**
     * Sets CONTROL and STATUS on each listed UUID in one transaction; each element is cast to
     * String. A null or empty collection returns before the transaction starts. An exception rolls
     * back and propagates, and touch is skipped.
     */
    public void setControlAndStatusAll(Collection objects, int controlValue, int statusValue)
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        if (objects == null || objects.size() == 0) {
            return;
        }

        // A single ContentValues is reused, and both keys are rewritten with the same values on
        // each pass.
        ContentValues values = new ContentValues();
        database.beginTransaction();
        try {
        String whereClause = "UUID=?";
        String tag;
        Iterator it = objects.iterator();
        while (it.hasNext()) {
            tag = (String) it.next();
            values.put("CONTROL", controlValue);
            values.put("STATUS", statusValue);
            database.update("DownloadColumns", values, whereClause, new String[]{String.valueOf(tag)});
        }
        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        touch();
    }

    /**
     * Single-row form of setControlAndStatusAll, with no transaction and no error handling; a null
     * uuid is matched as the text "null".
     */
    public void setControlAndStatus(String uuid, int controlValue, int statusValue)
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        String whereClause = "UUID=?";
        ContentValues values = new ContentValues();
        values.put("CONTROL", controlValue);
        values.put("STATUS", statusValue);
        database.update("DownloadColumns", values, whereClause, new String[]{String.valueOf(uuid)});
        touch();
    }

    /**
     * Same flow as setControlAndStatusAll, but it writes only STATUS.
     */
    public void setStatusAll(Collection uuids, int value)
    {
        SQLiteDatabase database = helper.getReadableDatabase();
        if (uuids == null || uuids.size() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        database.beginTransaction();
        try {
        Iterator iterator = uuids.iterator();
        String tag;
        String whereClause = "UUID=?";
        while (iterator.hasNext()) {
            tag = (String) iterator.next();
            values.put("STATUS", value);
            database.update("DownloadColumns", values, whereClause, new String[]{String.valueOf(tag)});
        }
        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        touch();
    }


    /**
     * Refreshes the task's stored fields in place from its row, leaving tag, url, title and
     * destination as they are. Returns false when no row matches or the query fails.
     */
    public boolean reload(DownloadTask task)
    {
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query("DownloadColumns", columns,
                "UUID= ?", new String[]{task.tag}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                copyFromCursor(task, cursor);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }


    /**
     * Reads by position in the columns projection, so the cursor must come from a query that uses
     * that array; indices 0, 1, 11 and 12 are handled by fromCursor.
     */
    public void copyFromCursor(DownloadTask task, Cursor cursor)
    {
        task.fileName = cursor.getString(2);

        task.lastUpdate = cursor.getLong(3);
        task.downloadedBytes = cursor.getLong(4);
        task.totalBytes = cursor.getLong(5);
        task.retryCount = cursor.getInt(6);
        task.maxRetries = cursor.getInt(7);
        task.connectTimeout = cursor.getInt(8);
        task.readTimeout = cursor.getInt(9);
        task.bufferSize = cursor.getInt(10);
    }


    /**
     * Passes UUID, FN, URI and POD (indices 11, 0, 1 and 12) to the constructor as tag, url, title
     * and destination, then fills in the remaining fields.
     */
    public DownloadTask fromCursor(Cursor cursor)
    {
        DownloadTask task = new DownloadTask(cursor.getString(11),
            cursor.getString(0), cursor.getString(1), cursor.getString(12));
        copyFromCursor(task, cursor);
        return task;
    }


    /**
     * Returns null when the table is empty or the query fails, whereas getAllUuids returns an
     * empty list in those cases.
     */
    public DownloadTask[] getAll()
    {
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query("DownloadColumns", columns,
                null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                DownloadTask[] list = new DownloadTask[cursor.getCount()];
                int i = 0;
                do {
                    DownloadTask task = fromCursor(cursor);
                    list[i++] = task;
                } while (cursor.moveToNext());
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Never returns null; after an error it returns whatever UUIDs were read before the failure.
     */
    public Collection getAllUuids()
    {
        Cursor cursor = null;
        ArrayList<String> list = new ArrayList<String>();
        try {
            cursor = helper.getReadableDatabase().query("DownloadColumns",
                new String[]{"UUID"}, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    /**
     * Returns 490 when no row matches or the query fails, so a missing row looks the same as a
     * stored 490.
     */
    public int getStatus(String uuid)
    {
        Cursor cursor = null;
        final int defaultStatus = 490;
        String query;

        query = String.format(Locale.US,
            "SELECT %s FROM %s WHERE %s=?",
            "STATUS",
            "DownloadColumns",
            "UUID");

        try {
            SQLiteDatabase database = helper.getReadableDatabase();
            cursor = database.rawQuery(query, new String[]{String.valueOf(uuid)});

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defaultStatus;
    }


    /**
     * Reads CONTROL for one UUID, falling back to 1 when no row matches or the query fails.
     */
    public int getControl(String uuid)
    {
        Cursor cursor = null;
        final int defaultStatus = 1;
        String query;

        query = String.format(Locale.US,
            "SELECT %s FROM %s WHERE %s=?",
            "CONTROL",
            "DownloadColumns",
            "UUID");

        try {
            SQLiteDatabase database = helper.getReadableDatabase();
            cursor = database.rawQuery(query, new String[]{String.valueOf(uuid)});

            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defaultStatus;
    }

    // builds a comma separated list of SQL string literals
    private static String joinQuoted(String... args)
    {
        // Each value is quoted, with embedded quotes doubled, and the final comma is cut: {"a'b",
        // "c"} becomes 'a''b','c'. A null element becomes 'null', and an empty array gives an
        // empty string.
        if (args == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (String uuid : args) {
            sb.append("'").append(String.valueOf(uuid).replace("'", "''")).append("',");
        }
        String tmp = sb.toString();
        return tmp.isEmpty() ? tmp : tmp.substring(0, tmp.length() - 1);
    }

    /**
     * Removes every row whose UUID is not listed, in one statement; a null array does nothing, and
     * the change time is recorded only if the statement succeeds.
     */
    public void deleteExcept(String[] uuids)
    {
        String qIds = joinQuoted(uuids);
        if (qIds != null) {
            try {
                helper.getReadableDatabase().execSQL(
                    String.format(Locale.US, "delete from %s where %s not in (%s)",
                        "DownloadColumns",
                        "UUID",
                        qIds));
                touch();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the table and records the change time; errors are printed, not thrown.
     */
    public void deleteAll()
    {
        try {
            helper.getReadableDatabase().delete("DownloadColumns", null, null);
            touch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
