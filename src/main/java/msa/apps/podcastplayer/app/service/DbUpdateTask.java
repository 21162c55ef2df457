/*
 * Fetches an update feed on a background thread, then downloads and runs each listed SQL script
 * newer than the stored lastDBUpdateTime. FeedParser yields the pending entries, which are kept on
 * the service. Each entry's script is cached by title through the service and executed by
 * DbManager. The success flag and a log of entry paths are built in the background and passed to
 * showResult, which posts a message and a notification only on success.
 */
package msa.apps.podcastplayer.app.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.InputStreamReader;
import java.nio.charset.Charset;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.data.model.FeedParser;
import msa.apps.podcastplayer.data.model.MediaEntry;
import msa.apps.podcastplayer.settings.MessageType;
import msa.apps.podcastplayer.settings.SnackbarHelper;
import msa.apps.podcastplayer.settings.ThreadPoolTask;
import msa.apps.podcastplayer.util.StreamFetcher;

class DbUpdateTask extends ThreadPoolTask<Void, Void, Boolean> {
	final DBUpdateService service;
    final String url;
    /**
     * Written in runUpdate on the worker thread and read in showResult after it finishes.
     */
    StringBuilder log = new StringBuilder();
  
    DbUpdateTask(DBUpdateService service, String url) { 
    	this.service = service; 
    	this.url = url; 
    }
    @Override protected Boolean doInBackground(Void... voids) {
    	return runUpdate(voids);
    }
    @Override protected void onPostExecute(Boolean result) {
    	showResult(result);
    }

  protected Boolean runUpdate(Void... voids) {
    boolean ok;
    try {
      Charset charset = Charset.forName("utf-8");
      InputStreamReader reader = new InputStreamReader(StreamFetcher.fetchStream(url),charset);
      SharedPreferences sps = 
    		  PreferenceManager.getDefaultSharedPreferences(service.appContext);
      // Zero on the first run, so every entry the parser returns counts as pending.
      long lastUpdate = sps.getLong("lastDBUpdateTime", 0);
      service.pendingUpdates = FeedParser.parse(reader, lastUpdate);
      if(null != service.pendingUpdates && service.pendingUpdates.size()>0){
    	  	DbManager.INSTANCE.init(service.appContext);
        // Becomes true once at least one script executes successfully.
        ok=false;
        for(MediaEntry update : service.pendingUpdates){
          try {
            service.downloadToCache(sps.getString("dbScriptServer", "http://podcast-db.example")
                + "/" + update.getTitle(), update.getTitle());
           
			if(DbManager.INSTANCE.executeCacheSqlScript(service.appContext, 
					update.getTitle())){
				ok=true;
				SharedPreferences.Editor ed = sps.edit();
			    // After each successful script, the entry's length value becomes the new cutoff,
			    // so the next run starts after it.
			    ed.putLong("lastDBUpdateTime", update.getLength());
			    ed.commit();
			}
            log.append("\n").append(update.getPath());
          } catch (Exception ex){ ex.printStackTrace(); return false; }
        }
      } else {
        ok=false;
      }
    } catch (Exception ex) {
      ex.printStackTrace(); ok=false;
    } 
    return ok;
  }

  protected void showResult(Boolean ok) {
    
    if(ok) {
      String logText = log.toString();
      try {
  		SnackbarHelper.postMessage("Database updated:" + logText,
    			0, MessageType.Info);
      } catch(Exception ex) {
    	  ex.printStackTrace();
      }
      ((NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE))
              .notify(DBUpdateService.notificationId, service.buildUpdateNotification(logText));
    }
  }

}
