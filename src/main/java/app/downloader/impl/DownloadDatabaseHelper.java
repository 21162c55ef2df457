/*
 * Creates and versions the SQLite file that holds the download tables. A fresh file gets both
 * tables built from their schema arrays, and a version 1 file gets the POD column added.
 */
package app.downloader.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class DownloadDatabaseHelper extends SQLiteOpenHelper
{
    DownloadDatabaseHelper(Context context)
    {
        // Version 2: opening an older file makes SQLiteOpenHelper call onUpgrade with the old
        // number.
        super(context, "downloadsDB.sqlite", null, 2);
    }

    /**
     * Turns {name, type} pairs into DDL; {{"_id","INTEGER PRIMARY
     * KEY"},{"DOWNLOADFLAGS","INTEGER"}} gives CREATE TABLE if not exists T ( _id INTEGER PRIMARY
     * KEY, DOWNLOADFLAGS INTEGER);.
     */
    private String buildCreateTable(String tableName, String[][] schema)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE if not exists ").append(tableName).append(" (");
        for (String[] r : schema) {
            sb.append(' ').append(r[0]).append(' ').append(r[1]).append(',');
        }
        // Drops the trailing comma; with an empty schema this would cut the opening parenthesis
        // instead, so at least one column is expected.
        sb.setLength(sb.length() - 1);
        sb.append(");");
        return sb.toString();
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {
        database.execSQL(buildCreateTable("MetadataColumns", MetadataTableSchema.columns));
        database.execSQL(buildCreateTable("DownloadColumns", DownloadTableSchema.columns));
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // Only a version 1 file needs work; any other old version runs no statement.
        if (oldVersion == 1) {
            addPodColumn(database);
        }
    }

    private void addPodColumn(SQLiteDatabase database)
    {
        database.execSQL(String.format(Locale.US,
            "ALTER TABLE %s ADD COLUMN %s TEXT",
            "DownloadColumns", "POD"));
    }

}
