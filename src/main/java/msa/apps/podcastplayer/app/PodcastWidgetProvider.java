/*
 * Answers home-screen widget update broadcasts by starting UpdateWidgetService, which does the
 * redrawing; the widget ids passed in are not used.
 */
package msa.apps.podcastplayer.app;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import msa.apps.podcastplayer.app.service.UpdateWidgetService;

public class PodcastWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// the widget update is done by a service
		context.startService(new Intent(context.getApplicationContext(),
				UpdateWidgetService.class));
	}
}
