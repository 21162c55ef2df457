/*
 * Runnable posted to the main thread that passes a background result to onPostExecute unless the
 * task was cancelled in the meantime.
 */
package nls.apps.task;

class ResultDelivery implements Runnable {
	final Object result;
	final BackgroundTask outer;

	ResultDelivery(BackgroundTask outer, Object result) {
		this.outer = outer;
		this.result = result;
	}

	@Override
	public void run() {
		if (!outer.isCancelled()) {
			outer.onPostExecute(result);
		}

	}

}
