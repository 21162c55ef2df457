/*
 * Executor that queues each command on the main looper, so commands run on the main thread in the
 * order they were posted.
 */
package nls.apps.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

class MainThreadExecutor implements Executor {
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void execute(Runnable command) {
		handler.post(command);
	}

}
