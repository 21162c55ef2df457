package msa.apps.podcastplayer.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;

import com.sydevex.app.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Turns a raw text changelog into HTML, and remembers the last seen version in SharedPreferences
 * under VERSION_KEY.
 */
public class ChangeLog 
{
	// this is the key for storing the version name in SharedPreferences
	private static final String VERSION_KEY = "PREFS_VERSION_KEY";

	/*
	 * the version-name from the previous run; this is empty upon
	 * first launch
	 */
	private String previousVersion;
	private String currentVersion;

	private final Context context;

	private int resourceId;

	// indicates how to build lists in HTML (ordered VS unordered - <ul> VS
	// <ol)
	private ListType listMode = ListType.NONE;

	// the HTML-formatted changelog
	private StringBuffer buffer = null;

	/**
	 * @param context
	 *            The context.
	 * @param resourceId
	 *            The resource id of the raw text file.
	 */
	public ChangeLog(Context context, int resourceId) 
	{
		this(context, PreferenceManager.getDefaultSharedPreferences(context), resourceId);
	}

	/**
	 * @param context
	 *            The context.
	 * @param sp
	 *            The {@link SharedPreferences} for keeping the persistent data.
	 * @param resourceId
	 *            The resource id of the raw text file.
	 */
	public ChangeLog(Context context, SharedPreferences sp, int resourceId) 
	{
		this.context = context;

		this.previousVersion = sp.getString(VERSION_KEY, "");
		try 
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			currentVersion = packageInfo.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			currentVersion = "";
			Log.e("ChangeLog", "could not get version name from manifest!");
			e.printStackTrace();
		}

		this.resourceId = resourceId;
	}

	/**
	 * @return <code>true</code> if no version has been saved yet, i.e. the
	 *         app is started the first time.
	 */
	public boolean isFirstRun() 
	{
		return "".equals(previousVersion);
	}

	/**
	 * @return <code>true</code> if the version of your app changed since last
	 *         run.
	 */
	public boolean isVersionChanged() 
	{
		return !previousVersion.equals(currentVersion);
	}

	/**
	 * Shows the Changelog.
	 */
	public void showChangeLog() 
	{
		// The HTML is built on a pool thread, and the dialog is shown from onPostExecute on the UI
		// thread.
		new ShowChangeLogTask(this).executeOnPool((Object[]) new Void[0]);
	}

	/**
	 * Shows the full Changelog.
	 */
	public void showFullChangeLog()
	{
		new ShowFullChangeLogTask(this).executeOnPool((Object[]) new Void[0]);
	}

	/**
	 * 
	 * @param full
	 * @param changeLog
	 * @return an {@link AlertDialog} containing the (full) changelog
	 */
	final AlertDialog createDialog(boolean full, String changeLog) 
	{
		WebView wv = new WebView(context);
		wv.setBackgroundColor(Color.TRANSPARENT);
		wv.loadDataWithBaseURL(null, buildHtml(full), "text/html", "UTF-8", null);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The dialog cannot be cancelled, so the version is saved only through the close button.
		builder.setTitle(context.getResources().getString(full ? R.string.changelog_full_title : R.string.changelog_title))
				.setView(wv).setCancelable(false)
				// OK button
				.setPositiveButton(R.string.close, new SaveVersionListener(this));
		if (!full) 
		{
			// Only the short dialog offers the full log. Closing the full dialog also saves the
			// version.
			builder.setNegativeButton(R.string.changelog_show_full, new ShowFullListener(this));
		}

		return builder.create();
	}

	final void saveVersion() 
	{
		// save the new version number to the preferences
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(VERSION_KEY, currentVersion);
		// commit writes synchronously on the calling thread, which here is the UI thread via the
		// click listener.
		editor.commit();
	}

	/**
	 * 
	 * @param showAllVersions
	 *            wheter to include all versions above the current app-version
	 *            (<code>true</code>) or only the changes for the current
	 *            version (<code>false</code>)
	 * 
	 * @return the HTML for the ChangeLog.
	 */
	String buildHtml(boolean showAllVersions) 
	{
		// Line markers: $ starts a version, % title, _ subtitle, ! free text, # ordered item, *
		// unordered item. Other lines are copied as raw HTML.
		buffer = new StringBuffer();

		try 
		{
			InputStream ins = context.getResources().openRawResource(resourceId);
			BufferedReader br = new BufferedReader(new InputStreamReader(ins));
			String line = null;
			boolean advanceToEOVS = false; // if true: ignore further version
											// sections
			while ((line = br.readLine()) != null) 
			{
				line = line.trim();
				// Blank lines get marker 0 and fall through to default, adding only a newline.
				char marker = line.length() > 0 ? line.charAt(0) : 0;
				if (marker == '$') 
				{
					// begin of a version section
					closeList();
					String version = line.substring(1).trim();
					// stop output?
					if (!showAllVersions) 
					{
						// For new changes only, lines from the previously seen version section up
						// to "$ END_OF_CHANGE_LOG" are skipped, so the newest versions must come
						// first in the file.
						if (previousVersion.equals(version)) 
						{
							advanceToEOVS = true;
						} 
						else if (version.equals("END_OF_CHANGE_LOG")) 
						{
							advanceToEOVS = false;
						}
					}
				} 
				else 
				{
					if (advanceToEOVS)
					{
						continue;
					}
					
					switch (marker)
					{
						case '%':
							// title
							closeList();
							String version = line.substring(1).trim();
							buffer.append("<div class='title'>" + version + "</div>\n");
							break;
    
						case '_':
							// sub-title
							closeList();
							String subtitle = line.substring(1).trim();
							buffer.append("<div class='subtitle'>" + subtitle + "</div>\n");
							break;
     
						case '!':
							// free text line
							closeList();
							String freetext = line.substring(1).trim();
							buffer.append("<div class='freetext'>" + freetext + "</div>\n");
							break;
    
						case '#':
							// Consecutive items of the same kind share one list; switching kind
							// closes the old list first.
							setListMode(ListType.ORDERED);
							line = line.substring(1).trim();
							buffer.append("<li>" + line + "</li>\n");
							break;
    
						case '*':
							setListMode(ListType.UNORDERED);
							line = line.substring(1).trim();
							buffer.append("<li>" + line + "</li>\n");
							break;

						default:
							closeList();
							buffer.append(line + "\n");
							break;
						}
					}
			}
			// Closes any list still open at the end of the file.
			closeList();
			br.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}

		String changeLog = buffer.toString();
		// Adjust the text color to the light theme
		Theme uiTheme = AppPreferences.getUiTheme();
    	if (uiTheme == Theme.Light)
    	{
    		// Only the exact uppercase string #FFFFFF is replaced.
    		changeLog = changeLog.replace("#FFFFFF", "#000000"); // Text in black
    	}
    	else if (uiTheme == Theme.Dark)
    	{
    	}
    	
		return changeLog;
	}

	private void setListMode(ListType mode) 
	{
		// The same mode keeps the current list open instead of starting a new one.
		if (this.listMode == mode) 
		{
			return;
		}
		closeList();
		if (mode == ListType.ORDERED) 
		{
			buffer.append("<div class='list'><ol>\n");
		} 
		else if (mode == ListType.UNORDERED) 
		{
			buffer.append("<div class='list'><ul>\n");
		}
		this.listMode = mode;
	}

	/**
	 * Closes <ul> or <ol> HTML tags (depending on listMode).
	 */
	private void closeList() 
	{
		if (listMode == ListType.ORDERED) 
		{
			buffer.append("</ol></div>\n");
		} 
		else if (listMode == ListType.UNORDERED) 
		{
			buffer.append("</ul></div>\n");
		}
		// After this call no list tag is open, whatever the previous mode was.
		listMode = ListType.NONE;
	}
}
