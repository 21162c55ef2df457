package nls.apps.task;

/**
 * Background tasks check this flag before running and before delivering results.
 */
abstract class AbstractTask implements Task {
	private boolean cancelled;

	/**
	 * Returns true if this task has been cancelled.
	 * 
	 */
	public boolean isCancelled(){
		return cancelled;
	}
}
