/*
 * Declares the download table as pairs of column name and SQLite type, one pair per column, with
 * _id first as the integer primary key.
 */
package app.downloader.impl;

import android.provider.BaseColumns;

/**
 * Name and type pairs for DownloadColumns, the columns DownloadStore reads and writes.
 */
public class DownloadTableSchema implements BaseColumns
{
    /**
     * ItemDownloader writes values under the ETAG name, so that entry here must keep the same
     * spelling.
     */
    public static final String[][] columns = {
        {"_id", "INTEGER PRIMARY KEY"},
        {"FN", "TEXT"},
        {"URI", "TEXT"},
        {"ETAG", "TEXT"},
        {"TOTALBYTES", "INTEGER"},
        {"CURRENTBYTES", "INTEGER"},
        {"LASTMOD", "INTEGER"},
        {"STATUS", "INTEGER"},
        {"CONTROL", "INTEGER"},
        {"FAILCOUNT", "INTEGER"},
        {"RETRYAFTER", "INTEGER"},
        {"REDIRECTCOUNT", "INTEGER"},
        {"UUID", "TEXT"},
        {"POD", "TEXT"}
    };
}
