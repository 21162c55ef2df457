/*
 * Lists {name, SQL type} pairs that DownloadDatabaseHelper turns into the MetadataColumns table
 * when the database is created.
 */
package app.downloader.impl;

import android.provider.BaseColumns;

public class MetadataTableSchema implements BaseColumns
{
    public static final String[][] columns = {
        {"_id", "INTEGER PRIMARY KEY"},
        {"DOWNLOADFLAGS", "INTEGER"},
        {"DOWNLOADEXTPATH", "TEXT"}
    };
}
