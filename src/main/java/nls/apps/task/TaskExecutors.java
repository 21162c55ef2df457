/*
 * Factory that returns a new PoolExecutor, with the default pool size and task type, on each call.
 */
package nls.apps.task;

import java.util.concurrent.Executor;

public class TaskExecutors {
	private static Executor executor = new MainThreadExecutor();

	public static TaskExecutor newTaskExecutor() {
		return new PoolExecutor();
	}
}
