/*
 * Runs doInBackground at background thread priority on whichever thread calls run, then posts the
 * result to the main looper, where ResultDelivery passes it to onPostExecute.
 */
package nls.apps.task;

import android.os.Handler;
import android.os.Looper;

public abstract class BackgroundTask extends AbstractTask implements Task {
	protected static Handler mainHandler = new Handler(Looper.getMainLooper());

	public BackgroundTask() {
	}

	public void run() {
		if (!isCancelled()) {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			Object result = doInBackground();
			// Cancellation is checked again so that a result finishing after cancel is never
			// posted.
			if (!isCancelled()) {
				mainHandler.post(new ResultDelivery(this, result));
			}
		}
	}

	protected abstract void onPostExecute(Object result);

	protected abstract Object doInBackground();
}
