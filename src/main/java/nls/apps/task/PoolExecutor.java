/*
 * Hands tasks to a fixed-size thread pool that is looked up by pool size and task type in a static
 * map, so every PoolExecutor with the same type shares one pool.
 */
package nls.apps.task;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class PoolExecutor implements TaskExecutor {
	private static Map pools = new HashMap();
	private int poolSize = 3;
	private String taskType = "default";

	public TaskExecutor setTaskType(String taskType) {
		if (taskType == null) {
			throw new IllegalArgumentException("Task type cannot be null");
		}
		this.taskType = taskType;
		return this;
	}

	public void execute(Runnable task) {

		getPool().execute(task);

	}

	Executor getPool() {
		final ExecutorKey key = new ExecutorKey(poolSize, taskType);
		// The class lock makes the get-then-put atomic, so two threads cannot create two pools for
		// one key.
		synchronized (PoolExecutor.class) {
			Executor pool = (Executor) pools.get(key);
			if (pool == null) {
				pool = Executors.newFixedThreadPool(poolSize);
				pools.put(key, pool);

			}

			return pool;

		}
	}
}
