/*
 * Backs up and restores the app's two private SQLite databases and its default shared preferences.
 * startBackup hands the work to BackupTask, and showRestoreConfirmation hands it to RestoreTask
 * through RestoreConfirmListener; exportBackup runs a backup inline and posts a notification. All
 * three paths meet in transferDatabases, which uses DbFileCopier for each database copy,
 * writePreferences or readPreferences for the settings, and FileUtils to zip or unzip them. One
 * shared instance holds the context that these helpers read through the package-visible context
 * field.
 */
package msa.apps.utility.backup;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.sydevex.app.SydeVexActivity;
import com.sydevex.app.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.List;
import java.util.Map;
import java.util.Set;

import msa.apps.podcastplayer.settings.CenteredToast;
import msa.apps.podcastplayer.util.DateUtils;
import msa.apps.podcastplayer.util.DebugLog;
import msa.apps.podcastplayer.util.FileUtils;
import msa.apps.podcastplayer.util.TextStyles;

public class DataBackupManager {
	/**
	 * A fixed id, so each later backup notification replaces the earlier one instead of adding
	 * another.
	 */
	static private final int notificationId = "DataBackupHelper".hashCode();
	
	/**
	 * Creates the shared instance on the first call; later calls keep it and only swap in the new
	 * context, so dialogs, toasts and tasks use the context passed most recently.
	 */
	public static DataBackupManager getInstance(Context c) {
		if (instance == null)
			instance = new DataBackupManager(c);
		else
			instance.context = c;
		return instance;
	}
	
	private static DataBackupManager instance = null;
	Context context = null;
	private String packageName;
	
	private final String backupFolderName = "public.radio.podcast.data";

	/**
	 * Constructor to create a new DataBackupManager
	 * 
	 * @param c
	 *            context. (activity)
	 */
	private DataBackupManager(Context c) {
		this.context = c;
		this.packageName = c.getPackageName();
	}

	/**
	 * Ask for confirmation before restoring from the given path.
	 */
	public void showRestoreConfirmation(String path) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

		alertDialog
				.setMessage(R.string.erase_data_and_restore_from_backup_)
				.setTitle(R.string.restore_settings_database);

		// OK starts restoreFromFile with path; Cancel only closes the dialog.
		alertDialog.setPositiveButton(R.string.ok, new RestoreConfirmListener(
				this, path));

		alertDialog.setNegativeButton(R.string.cancel, new CancelClickListener(
				this));

		alertDialog.create().show();
	}

	/**
	 * Restore databases from the given directory
	 * 
	 * @param path
	 *            backup location
	 */
	final void restoreFromFile(String path) {
		RestoreTask backup = new RestoreTask(this, path);
		backup.executeOnPool();
	}

	public void showRestoreResult(boolean sucess) {
		if (sucess) {
			DebugLog.warn(context.getString(R.string.restore_sucessful));
			CenteredToast.makeCentered(context,
					context.getString(R.string.restore_sucessful),
					Toast.LENGTH_SHORT).show();
		} else {
			DebugLog.warn(context.getString(R.string.restore_failed));
			CenteredToast.makeCentered(context,
					context.getString(R.string.restore_failed),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Backup the databases into the given directory.
	 * 
	 * @param dir
	 *            directory to backup to
	 */
	public void startBackup(String dir) {
		// Writability is checked up front, so an unwritable location gives a failure toast at once
		// instead of starting the task.
		File d = new File(dir);
		if (!d.canWrite()) {
			DebugLog.warn("backup location can not write. " + dir);
			CenteredToast.makeCentered(context,
					context.getString(R.string.backup_failed),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		BackupTask backup = new BackupTask(this, dir);
		backup.executeOnPool();
	}
	
	/**
	 * Backup the databases into the given directory. The backup file will be
	 * compressed into one zip archive.
	 * 
	 * @param targetDir
	 *            directory to backup to
	 */
	public boolean exportBackup(String targetDir) {
		// Unlike startBackup, this runs on the caller's thread and returns the result; an
		// unwritable target returns false with no message.
		File target = new File(targetDir);
		if (!target.canWrite())
			return false;
		
		// determine name of backup
		File destination = new File(backupFolderName + File.separator
				+ "backup_" + DateUtils.getCurrentTimestamp());
		// Same naming as BackupTask: a target ending in the data folder name, with or without a
		// trailing separator, gets only backup_<time> added, and any other target gets the data
		// folder name plus backup_<time>.
		if (targetDir.endsWith(File.separator)) {
			if (targetDir.endsWith(backupFolderName + File.separator))
				destination = new File("backup_" + DateUtils.getCurrentTimestamp());
		} else {
			if (targetDir.endsWith(backupFolderName))
				destination = new File("backup_" + DateUtils.getCurrentTimestamp());
		}
		destination = new File(targetDir, destination.getPath());
		
		// Only a successful backup posts the notification with the absolute folder path.
		boolean sucess = transferDatabases(true, destination);
		if (sucess)
			showBackupNotification(destination.getAbsolutePath());
		return sucess;
	}
	
	/**
	 * Copy the databases from and to given directory.
	 * 
	 * @param backup
	 *            true to backup, false to restore
	 * @param dir
	 *            backup folder
	 */
	final boolean transferDatabases(boolean backup, File dir) {
		// Any exception in either direction is logged and turns into false, and files already
		// copied before it stay where they are.
		try {
			if (backup) {
				// For a backup the destination folder is created first, because the database
				// copies and the zip are written straight into it.
				if (!dir.exists())
					try {
						dir.mkdirs();
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
			}
	
			// the directory where our private database will be found.
			String PATH = context.getDatabasePath("prpdb.sqlite").getParent() + File.separator;
			
			// Restore prefers a zip archive: the first .zip among the listed files is copied into
			// the cache folder, unzipped there, and restored from the cache, while a folder with
			// no zip is restored from its loose copies.
			if (!backup) {
				List<File> srcFiles = FileUtils.listFiles(dir, false);
				if (srcFiles == null)
					return false;
				File zipFile = null;
				for (File f : srcFiles) {
					if (f != null && f.getName().endsWith(".zip")) {
						zipFile = f;
						break;
					}
				}
				if (zipFile != null) {
					String cacheLocation = context.getCacheDir().getAbsolutePath();
					File cacheZipFile = new File(context.getCacheDir(), zipFile.getName());
					FileUtils.copyFile(zipFile, cacheZipFile, true);
					FileUtils.unzipFile(cacheZipFile, context.getCacheDir().getAbsolutePath());
					
					// Each DbFileCopier pairs a private database file name with the fixed name of
					// its copy, and PATH ends with a separator because DbFileCopier joins it to
					// the database name by plain concatenation; restoreFromBackup overwrites the
					// private file only when the copy exists, so an archive lacking one database
					// leaves that database as it is.
					DbFileCopier prpdb = new DbFileCopier(this, "prpdb.sqlite",
							PATH, "4153cf0e3c8763282e0481df915dd673eeed5f05", cacheLocation);
					DbFileCopier downloadsDB = new DbFileCopier(this,
							"downloadsDB.sqlite", PATH,
							"b256e749f8763b82e0481ed02d5d6a3ed0251a37", cacheLocation);
					File pref = new File(cacheLocation,
							"d0251787b256e749c966299f29c8e2d8a82adba0");
					
					prpdb.restoreFromBackup();
					downloadsDB.restoreFromBackup();
					// The preferences copy is optional; when it is absent, the current settings
					// are kept.
					if (pref.exists())
						readPreferences(pref);
				} else {
					DbFileCopier prpdb = new DbFileCopier(this, "prpdb.sqlite",
							PATH, "4153cf0e3c8763282e0481df915dd673eeed5f05", dir.getAbsolutePath());
					DbFileCopier downloadsDB = new DbFileCopier(this,
							"downloadsDB.sqlite", PATH,
							"b256e749f8763b82e0481ed02d5d6a3ed0251a37", dir.getAbsolutePath());
					File pref = new File(dir,
							"d0251787b256e749c966299f29c8e2d8a82adba0");
					// A folder holding none of the copies has nothing to restore.
					if (!pref.exists() && !new File(dir, "4153cf0e3c8763282e0481df915dd673eeed5f05").exists()
							&& !new File(dir, "b256e749f8763b82e0481ed02d5d6a3ed0251a37").exists())
						return false;
	
					prpdb.restoreFromBackup();
					downloadsDB.restoreFromBackup();
					if (pref.exists())
						readPreferences(pref);
				}
			} else {
				// Backup writes each database copy and the serialized preferences into dir, zips
				// them into backup_<time>.zip there, and then deletes the loose copies.
				DbFileCopier prpdb = new DbFileCopier(this, "prpdb.sqlite",
						PATH, "4153cf0e3c8763282e0481df915dd673eeed5f05", dir.getAbsolutePath());
				DbFileCopier downloadsDB = new DbFileCopier(this,
						"downloadsDB.sqlite", PATH,
						"b256e749f8763b82e0481ed02d5d6a3ed0251a37", dir.getAbsolutePath());
				File pref = new File(dir,
						"d0251787b256e749c966299f29c8e2d8a82adba0");
				
				// Each call gives null when its source database does not exist.
				File prpdbFile = prpdb.exportToBackup();
				File downloadDbFile = downloadsDB.exportToBackup();
				writePreferences(pref);
				
				// Slot 0 holds the prpdb copy, slot 1 the downloads copy and slot 2 the
				// preferences; a database that does not exist leaves its slot null.
				File[] srcFiles = new File[3];
				if (prpdbFile != null)
					srcFiles[0] = prpdbFile;
				if (downloadDbFile != null)
					srcFiles[1] = downloadDbFile;
				if (pref != null)
					srcFiles[2] = pref;
				// The archive name carries a timestamp, so a restore finds it by its .zip ending
				// rather than by name.
				File zipFile = new File(dir, "backup_" + DateUtils.getCurrentTimestamp()
						+ ".zip");
				FileUtils.zipFiles(srcFiles, zipFile.getAbsolutePath());
				for (File f : srcFiles) {
					if (f != null)
						f.delete();
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Serializes the whole default SharedPreferences map as one object; readPreferences reads it
	 * back. Failures are logged and give false, and the stream is flushed and closed whenever it
	 * was opened.
	 */
	private boolean writePreferences(File backupFile) {
		boolean sucess = true;
		ObjectOutputStream output = null;
		try {
			output = new ObjectOutputStream(new FileOutputStream(backupFile));
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(context);
			output.writeObject(pref.getAll());
		} catch (FileNotFoundException e) {
			sucess = false;
			e.printStackTrace();
		} catch (IOException e) {
			sucess = false;
			e.printStackTrace();
		} finally {
			try {
				if (output != null) {
					output.flush();
					output.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return sucess;
	}

	@SuppressWarnings("unchecked")
	private boolean readPreferences(File backupFile) {
		boolean sucess = true;
		ObjectInputStream input = null;
		try {
			// Only class names accepted by isPreferenceValueClass may be resolved and proxy
			// classes never are, so any other type in the file makes readObject throw
			// InvalidClassException and the method return false.
			input = new ObjectInputStream(new FileInputStream(backupFile)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					if (!isPreferenceValueClass(desc.getName()))
						throw new InvalidClassException(desc.getName(),
								"unexpected class in preferences file");
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces)
						throws IOException, ClassNotFoundException {
					throw new InvalidClassException("proxy",
							"unexpected class in preferences file");
				}
			};
			SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(
					context).edit();
			// clear is only staged here and lands at commit, so a file that fails to read leaves
			// the current preferences unchanged.
			prefEdit.clear();
			Map<String, ?> entries = (Map<String, ?>) input.readObject();
			for (Map.Entry<String, ?> entry : entries.entrySet()) {
				Object v = entry.getValue();
				String key = entry.getKey();

				// Values of any other type are dropped without error.
				if (v instanceof Boolean)
					prefEdit.putBoolean(key, (Boolean) v);
				else if (v instanceof Float)
					prefEdit.putFloat(key, (Float) v);
				else if (v instanceof Integer)
					prefEdit.putInt(key, (Integer) v);
				else if (v instanceof Long)
					prefEdit.putLong(key, (Long) v);
				else if (v instanceof String)
					prefEdit.putString(key, ((String) v));
				else if (v instanceof Set)
					prefEdit.putStringSet(key, (Set<String>) v);
			}
			prefEdit.commit();
		} catch (FileNotFoundException e) {
			sucess = false;
			e.printStackTrace();
		} catch (IOException e) {
			sucess = false;
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			sucess = false;
			e.printStackTrace();
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return sucess;
	}

	/**
	 * Accepts the map and set classes plus String, Boolean, Integer, Long and Float, and also
	 * Number, which serialized Integer, Long and Float carry as their superclass.
	 */
	private static boolean isPreferenceValueClass(String name) {
		return "java.util.HashMap".equals(name)
				|| "java.util.HashSet".equals(name)
				|| "java.lang.String".equals(name)
				|| "java.lang.Boolean".equals(name)
				|| "java.lang.Number".equals(name)
				|| "java.lang.Integer".equals(name)
				|| "java.lang.Long".equals(name)
				|| "java.lang.Float".equals(name);
	}
	
	/**
	 * Posts an auto-cancelling notification with the backup path; tapping it opens
	 * SydeVexActivity, reusing an existing instance and clearing activities above it rather than
	 * stacking a new one.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showBackupNotification(final String backupLocation) {
		String notificationMessage = context.getString(R.string.auto_backup_saved_to_);
		notificationMessage += backupLocation;
		
		Notification.Builder builder = new Notification.Builder(context)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(notificationMessage)
				.setSmallIcon(R.drawable.prp_status_logo_48)
				.setAutoCancel(true)
				.setOnlyAlertOnce(true);
		
		Intent mainIntent = new Intent(context, SydeVexActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code, so only
		// the newest one stays valid.
		final PendingIntent pendingMainIntent = PendingIntent.getActivity(context, 141104,
				mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(pendingMainIntent);
		
		// Get an instance of the NotificationManager service
		NotificationManager notificationManager = 
		  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Add big style.
		Notification.BigTextStyle bigStyle = new Notification.BigTextStyle();
		bigStyle.bigText(notificationMessage);
		builder.setStyle(bigStyle);
		
		// Lollipop and up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Color and lock-screen visibility need Lollipop, so they sit behind a runtime version
			// check.
			builder.setColor(TextStyles.getHighlightColor())
			.setVisibility(Notification.VISIBILITY_PUBLIC);
		}
		final Notification notification = builder.build();
		
		// Build the notification and issues it with notification manager.
		notificationManager.notify(notificationId, notification);
	}
}
