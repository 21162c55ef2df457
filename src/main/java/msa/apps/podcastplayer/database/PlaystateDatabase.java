/*
 * Turns the stored play positions into an isPlayed value on episode rows, using a database handle
 * passed in by the caller. It reads every playstate position, looks up the durations of the
 * matching episodes, and writes each ratio inside one transaction before calling DbManager.touch.
 */
package msa.apps.podcastplayer.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Locale;

public enum PlaystateDatabase {
    PLAYSTATE_DB;

    public void markPlayedFromPositions(SQLiteDatabase db) {
        String query = String.format("SELECT %s, %s FROM %s", "uuid", "play_position", "playstate");
        final Cursor c = db.rawQuery(query, null);
        HashMap<String, Integer> map = new HashMap<>();
        if (c.moveToFirst()) {
            do {
                map.put(c.getString(0), c.getInt(1));
            } while (c.moveToNext());
        }
        c.close();
        // If either query returns nothing, the method stops early with no write and no touch.
        if (map == null || map.isEmpty())
            return;
        String uuids = DbManager.quoteAndJoin(map.keySet());
        query = String.format(Locale.US, "SELECT distinct %s, %s FROM %s where %s in (%s)",
                "uuid", "durationTimeInSeconds", "episode", "uuid", uuids);
        final Cursor c2 = db.rawQuery(query, null);
        HashMap<String, Integer> map2 = new HashMap<>();
        if (c2.moveToFirst()) {
            do {
                map2.put(c2.getString(0), c2.getInt(1));
            } while (c2.moveToNext());
        }
        c2.close();
        if (map2 == null || map2.isEmpty())
            return;
        db.beginTransaction();
        try {
        // map2 holds only uuids taken from map's keys, so each lookup into map finds the position
        // read earlier.
        for (String uuid : map2.keySet()) {

            String where = "uuid=?";
            int duration = map2.get(uuid);
            // Zero or negative durations are skipped so the division stays defined. For example,
            // position 90 with duration 300 stores 100 * 90 / 300 = 30, truncated to an int.
            if (duration > 0) {
                ContentValues values = new ContentValues();
                values.put("isPlayed", (int) (100 * (float) map.get(uuid) / duration));
                db.update("episode", values, where, new String[]{uuid});
            }
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        DbManager.touch();
    }
}
