/*
 * Executor whose setTaskType returns a TaskExecutor so calls can be chained.
 */
package nls.apps.task;

import java.util.concurrent.Executor;

public interface TaskExecutor extends Executor {
	TaskExecutor setTaskType(String taskType);
}
