/*
 * Creates and migrates the app's SQLite database "prpdb.sqlite" at schema version 17 through one
 * shared SQLiteOpenHelper. A fresh install runs onCreate, which builds six tables whose SQL
 * already holds every column. An older database goes through onUpgrade, which first tries to
 * export a backup and then enters a chain of migration steps at the step matching the old version.
 * Each step adds its own columns or table and then calls the step for the next version, ending
 * with the episode summary and comments columns. columnExists lets a few steps skip a column that
 * an earlier step in the same chain may already have added.
 */
package msa.apps.podcastplayer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

import msa.apps.podcastplayer.util.DebugLog;
import msa.apps.utility.backup.DataBackupManager;

class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Shared helper handed out by getInstance; only renewInstance replaces it.
	 */
	private static DatabaseHelper instance = null;
	/**
	 * Kept so onUpgrade can pass it to the backup manager.
	 */
	private Context context;

	/**
	 * Creates the helper lazily on the first call; later calls return the same object and ignore
	 * the context they pass.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (instance == null)
			instance = new DatabaseHelper(context);
		return instance;
	}
	
	/**
	 * Closes the current helper, if any, and installs a new one, so the next getInstance returns
	 * the new object while any code still holding the old reference holds a closed helper.
	 */
	public static DatabaseHelper renewInstance(Context context) {
		if (instance != null)
			instance.close();
		instance = new DatabaseHelper(context);
		return instance;
	}

	private DatabaseHelper(Context context) {
    	// Version 17 must stay in step with onUpgrade: SQLiteOpenHelper calls onUpgrade when the
    	// stored version is lower, and the highest branch there moves a version-16 database to 17.
    	super(context, 
    						"prpdb.sqlite", 
    						null, 
							17);
    	this.context = context;
    }
	
	// ************************************
	// episode
	// ************************************
	private String episodeTableSql() {
		StringBuilder sb = new StringBuilder();
		// The column list is the full version-17 schema, so a new install needs no migration; uuid
		// is unique, so a second row with the same uuid is rejected under SQLite's default
		// conflict handling.
		sb.append("CREATE TABLE if not exists ").append("episode").append("(")
		.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append("title").append(" TEXT,")
		.append("description").append(" TEXT,")
		.append("pubDate").append(" TEXT,")
		.append("guid").append(" TEXT,")
		.append("favorite").append(" INTEGER,")
		.append("isPlayed").append(" INTEGER,")
		.append("poduuid").append(" TEXT,")
		.append("showOrder").append(" INTEGER,")
		.append("media_type").append(" INTEGER,")
		.append("duration").append(" TEXT,")
		.append("uuid").append(" TEXT,")
		.append("hide").append(" INTEGER,")
		.append("mostRecent").append(" INTEGER DEFAULT 0,")
		.append("pubDateInSecond").append(" INTEGER DEFAULT 0,")
		.append("episodeImageUrl").append(" TEXT,")
		.append("durationTimeInSeconds").append(" INTEGER DEFAULT 0,")
		.append("playedTime").append(" INTEGER DEFAULT 0,")
		.append("episodeType").append(" INTEGER,")
		.append("summary").append(" TEXT,")
		.append("comments").append(" TEXT,")
		.append(" UNIQUE(").append("uuid").append("))");
		return sb.toString();
	}

	// ************************************
	// Download
	// ************************************
	private String downloadTableSql() {
		StringBuilder sb = new StringBuilder();
		// LONG is not a SQLite type name; by SQLite's affinity rules downloadId and totalSize get
		// NUMERIC affinity. The unique uuid allows one download row per uuid.
		sb.append("CREATE TABLE if not exists ").append("download").append("(")
		.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append("downloadId").append(" LONG,")
		.append("downloadProgress").append(" INTEGER,")
		.append("showOrder").append(" INTEGER,")
		.append("downloadDate").append(" INTEGER,")
		.append("totalSize").append(" LONG,")
		.append("savedFileName").append(" TEXT,")
		.append("uuid").append(" TEXT,")
		.append("DM_State").append(" INTEGER,")
		.append("DM_Reason").append(" INTEGER,")
		.append(" UNIQUE(").append("uuid").append("))");
		return sb.toString();
	}
	
	// ************************************
	// playlist
	// ************************************
	private String playlistTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE if not exists ").append("playlist").append("(")
		.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append("showOrder").append(" INTEGER,")
		.append("playlist_state").append(" INTEGER,")
		.append("uuid").append(" TEXT,")
		.append("pubDateInSecond").append(" INTEGER,")
		.append(" UNIQUE(").append("uuid").append("))");
		return sb.toString();
	}
	
	// ************************************
	// Playstate
	// ************************************
	private String playstateTableSql() {
		StringBuilder sb = new StringBuilder();
		// Holds one play_position per uuid; the version-14 migration copies these values into
		// episode.playedTime.
		sb.append("CREATE TABLE if not exists ").append("playstate").append("(")
		.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append("uuid").append(" TEXT,")
		.append("play_position").append(" INTEGER,")
		.append(" UNIQUE(").append("uuid").append("))");
		return sb.toString();
	}
	
	
	private String podTableSql() {
		StringBuilder sb = new StringBuilder();
		// Pods are unique by poduuid, not by a uuid column like the other tables.
		sb.append("CREATE TABLE if not exists ").append("pod").append("(")
		.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append("title").append(" TEXT,")
		.append("poduuid").append(" TEXT,")
		.append("favorite").append(" INTEGER,")
		.append("last_update").append(" LONG,")
		.append("new_count").append(" INTEGER,")
		.append("image").append(" TEXT,")
		.append("new_count_added").append(" INTEGER,")
		.append("description").append(" TEXT,")
		.append("autoDownloadOption").append(" INTEGER,")
		.append("feedUpdateTimer").append(" INTEGER,")
		.append("feedLastUpdateTime").append(" INTEGER,")
		.append("feedMostRecentUUID").append(" TEXT,")
		.append("feedDisplayNumber").append(" INTEGER,")
		.append("episodeSort").append(" INTEGER DEFAULT 0,")
		.append("skipTime").append(" INTEGER DEFAULT 0,")
		.append("autoDownloadLimit").append(" INTEGER DEFAULT 0,")
		.append("defaultPlaylist").append(" INTEGER DEFAULT 0,")
		.append("showOrder").append(" INTEGER,")
		.append("keepDownloadLimit").append(" INTEGER DEFAULT 0,")
		.append("pubDateInSecond").append(" INTEGER,")
		.append(" UNIQUE(").append("poduuid").append("))");
		return sb.toString();
	}
	
	// ************************************
	// playlist_tag
	// ************************************
	private String playlistTagTableSql() {
		StringBuilder sb = new StringBuilder();
		// Unique on title, so two tags cannot share a title. The version-12 migration reuses this
		// SQL, and IF NOT EXISTS keeps it from failing when the table is already there.
		sb.append("CREATE TABLE if not exists ").append("playlist_tag").append("(")
		.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
		.append("title").append(" TEXT,")
		.append("playlist_state").append(" INTEGER,")
		.append("showOrder").append(" INTEGER,")
		.append(" UNIQUE(").append("title").append("))");
		return sb.toString();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// None of these tables declares a foreign key, so their creation order carries no
		// dependency.
		db.execSQL(podTableSql());
		db.execSQL(episodeTableSql());
		db.execSQL(downloadTableSql());
		db.execSQL(playlistTableSql());
		db.execSQL(playstateTableSql());
		db.execSQL(playlistTagTableSql());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DebugLog.debug("Database old version: " + oldVersion);
		DebugLog.debug("Database new version: " + newVersion);
		
		try {
			// A backup is tried before any schema change; a false result or an exception is only
			// logged, so the migration goes ahead either way.
			File sd = Environment.getExternalStorageDirectory();
			boolean backupDBSuccessful = DataBackupManager.getInstance(context).exportBackup(sd.getAbsolutePath());
			if(backupDBSuccessful)
				DebugLog.debug("Backup database before upgarde successful.");
			else
				DebugLog.debug("Backup database before upgarde failed.");
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.debug("Backup database before upgarde failed.");
		}
		
		// each step chains into the following ones up to the current version
		if(oldVersion == 1) {
			// Entering at 1 runs all sixteen steps in order; an oldVersion outside 1 to 16 matches
			// no branch and changes nothing.
			addHideAndAutoDownloadColumns(db);
		} else if(oldVersion == 2) {
			addFeedUpdateColumns(db);
		} else if(oldVersion == 3) {
			addPlaylistPubDate(db);
		} else if(oldVersion == 4) {
			addPodFeedDisplayNumber(db);
		} else if(oldVersion == 5) {
			addMostRecentAndFeedDisplay(db);
		} else if(oldVersion == 6) {
			addPodSortAndSkipColumns(db);
		} else if(oldVersion == 7) {
			addPodShowOrder(db);
		} else if(oldVersion == 8) {
			addKeepDownloadLimit(db);
		} else if(oldVersion == 9) {
			addCategoryUserDefined(db);
		} else if(oldVersion == 10) {
			addPodPubDateColumn(db);
		} else if(oldVersion == 11) {
			addPodPubDateIfMissing(db);
		} else if(oldVersion == 12) {
			createPlaylistTagTable(db);
		} else if(oldVersion == 13) {
			addPubDateAndImageColumns(db);
		} else if(oldVersion == 14) {
			// Example: oldVersion 14 runs addPlayedTimeColumn, which calls addEpisodeTypeColumn,
			// which calls addEpisodeSummaryColumns, leaving the schema at version 17.
			addPlayedTimeColumn(db);
		} else if(oldVersion == 15) {
			addEpisodeTypeColumn(db);
		} else if(oldVersion == 16) {
			addEpisodeSummaryColumns(db);
		}
	}

	
	/**
	 * Final step, reached from every branch of onUpgrade; both columns are added as TEXT with no
	 * default, so existing episodes read null.
	 */
	private void addEpisodeSummaryColumns (SQLiteDatabase db) {
		String sql = String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s TEXT",
				"episode",
				"summary");
		db.execSQL(sql);
		
		sql = String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s TEXT",
				"episode",
				"comments");
		db.execSQL(sql);
	}
	
	/**
	 * Existing episodes get episodeType 0 from the column default.
	 */
	private void addEpisodeTypeColumn (SQLiteDatabase db) {
		String sql = String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
				"episode",
				"episodeType");
		db.execSQL(sql);
		
		addEpisodeSummaryColumns(db);
	}
	
	private void addPlayedTimeColumn (SQLiteDatabase db) {
		String sql = String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
				"episode",
				"playedTime");
		db.execSQL(sql);
		
		// Scales every isPlayed value by 100, so 1 becomes 100 and 0 stays 0; it runs before the
		// copy below and before markPlayedFromPositions.
		sql = String.format(Locale.US, "update %s set %s=%s*100",
				"episode",
				"isPlayed",
				"isPlayed");
		db.execSQL(sql);
		
		// add episode playstate info from playstate table
		sql = String.format(
				Locale.US,
				"update %s set %s=(select %s from %s where %s.%s=%s.%s) where exists (select * from %s where %s.%s=%s.%s)",
				"episode",
				"playedTime",
				"play_position",
				"playstate",
				"playstate",
				"uuid",
				"episode",
				"uuid",
				"playstate",
				"playstate",
				"uuid",
				"episode",
				"uuid"
		);
		// Copies play_position into playedTime for each episode whose uuid has a playstate row;
		// the WHERE EXISTS keeps episodes without a match at the default 0 instead of setting them
		// to null.
		db.execSQL(sql);
	
		// Runs on the same db handed to onUpgrade, after playedTime has been filled.
		DbManager.INSTANCE.playStateTable.markPlayedFromPositions(db);
		
		addEpisodeTypeColumn(db);
	}
	
	
	private void addPubDateAndImageColumns (SQLiteDatabase db) {
		String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
				"episode",
				"pubDateInSecond");
		// Existing episodes get pubDateInSecond 0; episodeImageUrl has no default and reads null.
		db.execSQL(sql);
		
		sql = String.format("ALTER TABLE %s ADD COLUMN %s TEXT",
				"episode",
				"episodeImageUrl");
		db.execSQL(sql);
		
		addPlayedTimeColumn(db);
	}
	
	private void createPlaylistTagTable (SQLiteDatabase db) {
		// Same SQL as onCreate, so an upgraded playlist_tag matches a freshly created one.
		db.execSQL(playlistTagTableSql());
		addPubDateAndImageColumns(db);
	}
	
	private void addPodPubDateIfMissing (SQLiteDatabase db) {
		// Guarded because the version-10 step adds this same column just before calling here;
		// without the check that path would run a second ALTER for an existing column.
		if(!columnExists(db, "pod", "pubDateInSecond")) {
			String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER",
					"pod",
					"pubDateInSecond");
			db.execSQL(sql);
		}
		createPlaylistTagTable(db);
	}
	
	private void addPodPubDateColumn (SQLiteDatabase db) {
		String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER",
				"pod",
				"pubDateInSecond");

		db.execSQL(sql);
		addPodPubDateIfMissing(db);
	}
	
	private void addCategoryUserDefined (SQLiteDatabase db) {
		// columnExists also returns false when its query fails for any other reason, such as the
		// table being absent.
		if(!columnExists(db, "category", "user_defined")) {
			String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
					"category",
					"user_defined");
			db.execSQL(sql);
		}
		addPodPubDateColumn(db);
	}
	
	private void addKeepDownloadLimit (SQLiteDatabase db) {
		String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
				"pod",
				"keepDownloadLimit");

		db.execSQL(sql);
		addCategoryUserDefined(db);
	}
	
	private void addPodShowOrder (SQLiteDatabase db) {
		String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
				"pod",
				"showOrder");

		db.execSQL(sql);
		
		sql = String.format("update %s set %s=%s",
				"pod",
				"showOrder",
				"_id");

		// Copies _id into showOrder, so existing pods keep their insertion order, e.g. pods with
		// _id 1, 2, 5 get showOrder 1, 2, 5.
		db.execSQL(sql);
		addKeepDownloadLimit(db);
	}
	
	private void addPodSortAndSkipColumns (SQLiteDatabase db) {
		String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
				"pod",
				"episodeSort");

		db.execSQL(sql);
		
		sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
				"pod",
				"skipTime");

		db.execSQL(sql);
		
		sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
				"pod",
				"autoDownloadLimit");

		db.execSQL(sql);
		
		sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
				"pod",
				"defaultPlaylist");

		db.execSQL(sql);
		
		// The four new pod columns all start at 0 for existing rows.
		addPodShowOrder(db);
	}
	
	private void addMostRecentAndFeedDisplay (SQLiteDatabase db) {
		// add COLUMN to episode table
		String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
				"episode",
				"mostRecent");

		db.execSQL(sql);
		
		try {
			// Guarded because entering at version 4 has already added feedDisplayNumber; an
			// exception from the check or the ALTER is printed and swallowed so the chain still
			// reaches addPodSortAndSkipColumns.
			if(!columnExists(db, "pod", "feedDisplayNumber")) {
				sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
						"pod",
						"feedDisplayNumber");
				db.execSQL(sql);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		addPodSortAndSkipColumns(db);
	}
	
	private void addPodFeedDisplayNumber (SQLiteDatabase db) {
		// add COLUMN to pod table
		String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
				"pod",
				"feedDisplayNumber");

		// Unguarded: this step is reached only by entering at version 4, where the column is not
		// yet present.
		db.execSQL(sql);
		
		addMostRecentAndFeedDisplay(db);
	}
	
	private void addPlaylistPubDate (SQLiteDatabase db) {
		// add COLUMN to playlist table
		String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
				"playlist",
				"pubDateInSecond");

		// Existing playlist rows get pubDateInSecond 0.
		db.execSQL(sql);
		
		addPodFeedDisplayNumber(db);
	}
	
	public void addFeedUpdateColumns (SQLiteDatabase db) {
		// add COLUMN to pod table
		String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 3",
				"pod",
				"feedUpdateTimer");

		// Existing pods are filled from the defaults: feedUpdateTimer 3, feedLastUpdateTime 1 and
		// feedMostRecentUUID null.
		db.execSQL(sql);
		
		sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 1",
				"pod",
				"feedLastUpdateTime");

		db.execSQL(sql);
		
		sql = String.format("ALTER TABLE %s ADD COLUMN %s TEXT",
				"pod",
				"feedMostRecentUUID");

		db.execSQL(sql);
		addPlaylistPubDate(db);
	}
	
	public void addHideAndAutoDownloadColumns (SQLiteDatabase db) {
		// add COLUMN to episode table
		String sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
				"episode",
				"hide");

		// Existing episodes get hide 0 and existing pods get autoDownloadOption 0.
		db.execSQL(sql);
		
		// add COLUMN to pod table
		sql = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
				"pod",
				"autoDownloadOption");

		db.execSQL(sql);
		
		addFeedUpdateColumns(db);
	}
	
	private boolean columnExists (SQLiteDatabase db, String tblName, String colName) {    
	    // query 1 row
	    Cursor cursor = null;
	    try {		    
	    	// Selecting the column by name makes SQLite reject the statement when the column or
	    	// table is absent; rawQuery then throws and the catch returns false. An empty table
	    	// still yields a one-column cursor, so the column counts as present.
	    	cursor = db.rawQuery(
	    			String.format("SELECT %s FROM %s limit 1", colName, tblName), 
	    			null
	    	);
		    // the query fails if the column does not exist
	        if (cursor != null && cursor.getColumnCount() == 1) {
	        	cursor.close();
	        	return true;
	        }
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
	    
	    return false;
	}
	
}
