package msa.apps.podcastplayer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Common database utilities.
 * 
 * 
 */
public class DbUtils {

	/**
	 * Execute statements from an SQL script contained in an asset.
	 * 
	 * @param context
	 *            the context.
	 * @param database
	 *            the database.
	 * @param script
	 *            the name of the asset containing the SQL script.
	 * @param inTransaction
	 *            true to execute the statements within a single transaction.
	 * @return the number of statements that were executed.
	 * @throws IOException
	 *             if an error occurs while opening or reading the script.
	 */
	public static int executeAssetScript(Context context, SQLiteDatabase database, String script, boolean inTransaction)
			throws IOException {
		byte[] scriptBytes = DbUtils.readAsset(context, script);
		// A statement ends at a semicolon followed by optional whitespace and a line break, so
		// "A;\nB;  \r\nC" splits into A, B and C. A semicolon followed by a line break inside a
		// string literal also splits there. The last statement keeps its semicolon when no line
		// break follows it.
		String[] statements = new String(scriptBytes, "UTF-8").split(";(\\s)*[\n\r]");
		int executed = inTransaction ? DbUtils.executeInTransaction(database, statements) :
			DbUtils.executeStatements(database, statements);

		Log.i("DbUtils","Executed " + executed + " statements from SQL script '" + script + "'");
		return executed;
	}
	/**
	 * Execute statements from an SQL script contained in a file of the cache directory.
	 * 
	 * @param context
	 *            the context.
	 * @param database
	 *            the database.
	 * @param script
	 *            the name of the cache file containing the SQL script.
	 * @param inTransaction
	 *            true to execute the statements within a single transaction.
	 * @return the number of statements that were executed.
	 * @throws IOException
	 *             if an error occurs while opening or reading the script.
	 */
	public static int executeCacheScript(Context context, SQLiteDatabase database, String script, boolean inTransaction)
			throws IOException {
		byte[] scriptBytes = DbUtils.readCacheFile(context, script);
		String[] statements = new String(scriptBytes, "UTF-8").split(";(\\s)*[\n\r]");
		int executed = inTransaction ? DbUtils.executeInTransaction(database, statements) :
			DbUtils.executeStatements(database, statements);
		
		Log.i("DbUtils","Executed " + executed + " statements from SQL script '" + script + "'");
		return executed;
	}

	/**
	 * All statements run in one transaction. If any execSQL throws, endTransaction runs without
	 * setTransactionSuccessful, so every statement is rolled back and the exception propagates.
	 */
	public static int executeInTransaction(SQLiteDatabase database, String[] statements) {
		int executed;

		database.beginTransaction();
		try {
			executed = DbUtils.executeStatements(database, statements);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return executed;
	}

	/**
	 * Blank fragments are skipped and not counted. Without a surrounding transaction, a failing
	 * statement leaves the earlier ones applied.
	 */
	public static int executeStatements(SQLiteDatabase database, String[] statements) {
		int executed = 0;
		String sql;
		String trimmedSql;

		for (int i = 0; i < statements.length; i++) {
			sql = statements[i];
			trimmedSql = sql.trim();
			if (trimmedSql.length() > 0) {
				database.execSQL(trimmedSql);
				executed++;
			}
		}
		return executed;
	}

	/**
	 * Copies in 4096-byte chunks until end of stream and returns the number of bytes. Neither
	 * stream is closed here, so the caller owns both.
	 */
	public static int copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[4096];
		int count = 0;
		int n;

		while ((n = input.read(buffer)) != -1) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DbUtils.copyStream(in, out);
		return out.toByteArray();
	}

	public static byte[] readAsset(Context context, String assetName) throws IOException {
		InputStream in = context.getResources().getAssets().open(assetName);

		try {
			return DbUtils.readStream(in);
		} finally {
			in.close();
		}
	}
	

	/**
	 * The name is resolved inside the app cache directory. The stream is closed even when reading
	 * fails.
	 */
	public static byte[] readCacheFile(Context context, String assetName) throws IOException {
		FileInputStream in = new FileInputStream(new File(context.getCacheDir(),new File(assetName).getName()));

		try {
			return DbUtils.readStream(in);
		} finally {
			in.close();
		}
	}
	
}
