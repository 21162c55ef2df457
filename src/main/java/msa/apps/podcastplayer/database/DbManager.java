/*
 * Holds one shared writable SQLite database and the table accessor objects, all in a single enum
 * instance. The handle, application context, last-touch time and subscriptions title are static
 * fields shared across the package. init must run first: it opens the database through
 * DatabaseHelper if none is open, loads the category table from the bundled category.sql asset
 * when that table has no rows, and reads the subscriptions title from resources. Later calls can
 * swap the handle (reopenDatabase), reload categories while keeping user-defined ones
 * (mergeCategories) or run a cached script.
 */
package msa.apps.podcastplayer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.sydevex.app.R;

import java.util.Collection;

import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.util.DebugLog;

/**
 * Holds the shared database and its table accessors.
 * 
 * 
 */
public enum DbManager {

	INSTANCE;
	
	/**
	 * Static, so every accessor in the package uses the same handle; it stays null if opening
	 * fails in init.
	 */
	static SQLiteDatabase database;
	static Context appContext;
	static long lastTouchTime = 0;
	static String mySubscriptionsTitle;
	
	public PodDatabase podTable = PodDatabase.POD_DB;
	public EpisodeDb episodeTable = EpisodeDb.EPISODE_DB;
	public DownloadDatabase downloadTable = DownloadDatabase.DOWNLOAD_DB;
	public PlaylistDb playlistTable = PlaylistDb.PLAYLIST_DB;
	public PlaystateDatabase playStateTable = PlaystateDatabase.PLAYSTATE_DB;
	public CategoryDb categoryTable = CategoryDb.CATEGORY_DB;
	public PlaylistTagDb playlistTagTable = PlaylistTagDb.PLAYLIST_TAG_DB;
	
	/**
	 * Failures while opening or importing are printed and swallowed, so after init the database
	 * may still be null while the title is set anyway.
	 */
	public void init(Context context)
	{
		appContext = context;
		
        try {
	        if (null == database || !database.isOpen()) {
	    		database = DatabaseHelper.getInstance(context).getWritableDatabase();
	        }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        
        if (null!=database) {
        try {
       	
        // isTableExists also returns false for an empty table, so an empty category table is
        // reloaded from the asset here.
        if (!isTableExists(appContext,"category",true)) {
        	importCategoryTable(context);
        }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        }
        
        mySubscriptionsTitle = context.getString(R.string.my_subscriptions);
	}

	/**
	 * Acts only when a handle is open; a null or closed handle is left unchanged. If renewal
	 * throws after the close, the handle stays closed.
	 */
	public void reopenDatabase(Context context)
	{
		appContext = context;
		
        if (null != database && database.isOpen()) {
            try {
    			database.close();
        		database = DatabaseHelper.renewInstance(context).getWritableDatabase();
            } catch (Exception ex) {
            	ex.printStackTrace();
            }
        }
	}
	
	/**
	 * User-defined categories are read before the asset script runs and are inserted again
	 * afterward. If reading them fails, sources stays null and the table is reloaded without them.
	 */
	public void mergeCategories(Context context)
	{
		Podcast sources[] = null;
		
		
		DebugLog.debug("mergeCategoryTable called");
		try {
			sources = this.categoryTable.getUserDefined();
			DebugLog.debug("mergeCategoryTable userSources size " + sources);
		} catch (Exception ex) {
			ex.printStackTrace();
			DebugLog.debug("mergeCategoryTable getUserDefinedSources failed");
		}
		importCategoryTable(context);
		try {
		if (null != sources && sources.length>0) {
			this.categoryTable.insertCategories(sources);
		}
		DebugLog.debug("mergeCategoryTable addPodsourceItem");
		} catch (Exception ex) {
			ex.printStackTrace();
			DebugLog.debug("mergeCategoryTable addPodsourceItem failed");
		}
	}
	
	private boolean importCategoryTable(Context context)
	{
		boolean result = true;
		
		DebugLog.warn("importCategoryTable called");
		try {
			// Runs all statements in one transaction, so a failing statement rolls back the whole
			// script and the method returns false.
			DbUtils.executeAssetScript(context, database, "category.sql", true);
       } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.debug("executeSqlScript failed");
            result = false;
        }
		DebugLog.debug("executeSqlScript successed");
		
		return result;
	}
	

	/**
	 * Reads the named script from the app cache directory and runs it in one transaction on the
	 * shared handle. Returns false if reading the file or any statement throws.
	 */
	public boolean executeCacheSqlScript(Context context, String file)
	{
		boolean result = true;
		
		try {
			DbUtils.executeCacheScript(context, database, file, true);
       } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.debug("executeSqlScriptFromCacheFile failed");
            result = false;
        }
		DebugLog.debug("executeSqlScriptFromCacheFile successed");
		
		return result;
	}
	
	// A table only counts as existing when it holds at least one row.
	public boolean isTableExists(Context context, String tableName, boolean openDb)
	{
		 Cursor cursor ;
		 
        if (openDb) {
	        if (null == database || !database.isOpen()) {
	    		database = DatabaseHelper.getInstance(context).getWritableDatabase();
	        }
        }
		 boolean tableExists = false;
        try {
	        // A missing table, or a null handle when openDb is false, makes this throw; the
	        // exception is caught and the result stays false.
	        cursor  = database.query(tableName , null, null, null, null, null, null);
        	if (null !=cursor ) {
        		tableExists = cursor.getCount()>0;
        		cursor.close();
        	} else {
        		tableExists = false;
        	}
        } catch (Exception ex) {
        	DebugLog.error("isTableExists failed");
        	ex.printStackTrace();
        }
 
        return tableExists ;
        
	}

	/**
	 * Escapes each value as an SQL string literal and joins them with commas, so ("a", "b'c")
	 * gives 'a','b''c'. Null or empty input returns null, not an empty string.
	 */
	static String quoteAndJoin(String... values) {
		if (values == null || values.length == 0) return null;
        StringBuilder builder = new StringBuilder();
        for (String s : values) {
            builder.append(DatabaseUtils.sqlEscapeString(s));
            builder.append(",");
        }
        String result = builder.toString();
        // Drops the trailing comma added after the last value.
        return result.substring(0, result.length() - 1);
    }

	/**
	 * Works like the array form, but each element is cast to String, so a non-String element
	 * throws ClassCastException.
	 */
	static String quoteAndJoin(Collection values) {
		if (values == null || values.isEmpty()) return null;
        StringBuilder builder = new StringBuilder();
        for (String s : (Collection<String>) values) {
            builder.append(DatabaseUtils.sqlEscapeString(s));
            builder.append(",");
        }
        String result = builder.toString();
        return result.substring(0, result.length() - 1);
    }
    public long getLastTouchTime() {
        return lastTouchTime;
    }

	/**
	 * Records the current wall-clock milliseconds that getLastTouchTime returns.
	 */
	static void touch() {
		lastTouchTime = System.currentTimeMillis();
	}	
	
}
