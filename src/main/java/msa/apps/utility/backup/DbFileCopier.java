package msa.apps.utility.backup;

import java.io.File;
import java.io.IOException;

import msa.apps.podcastplayer.util.FileUtils;

/**
 * Copies one database file between the private databases folder and a backup folder.
 */
class DbFileCopier{
	final DataBackupManager owner;
	String dbName;
	String dir;
	String backupName;
	String directory;
	
	/**
	 * A contructor to create a new DbFileCopier.
	 * 
	 * @param dbName
	 *            private database filename
	 * @param bdDir
	 *            private databases folder
	 * @param backupName
	 *            name of the database copy
	 * @param backupDir
	 *            folder of the database copy
	 */
	public DbFileCopier(DataBackupManager o, String dbName, String bdDir, String backupName,
			String backupDir) {
		this.owner = o;
		this.dbName = dbName;
		this.dir = bdDir;
		this.backupName = backupName;
		this.directory = backupDir;
	}

	/**
	 * Copy the private database to backup folder.
	 * 
	 * @return destination file, or null when there is no database to copy
	 * @throws IOException
	 */
	File exportToBackup() throws IOException {
		// dir is concatenated, not joined, so it must end with a separator, as PATH in
		// transferDatabases does.
		File src = new File(dir + dbName);
		File backupDb = new File(directory, backupName);
		// A missing source is skipped without error and gives null, so it takes no slot in the zip.
		if (!src.exists())
			return null;
		FileUtils.copyFile(src, backupDb, true);
		return backupDb;
	}

	/**
	 * Copy the database copy from backup folder to private folder.
	 * 
	 * @return the private database file
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	File restoreFromBackup() throws IOException {
		File dest = new File(dir + dbName);
		File backup = new File(directory, backupName);
		// A missing copy leaves the existing database as it is.
		if (backup.exists()) {
			FileUtils.copyFile(backup, dest, true);
		}
		return dest;
	}
}
