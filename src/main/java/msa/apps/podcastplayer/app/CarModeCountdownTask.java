package msa.apps.podcastplayer.app;

import msa.apps.podcastplayer.settings.ThreadPoolTask;

class CarModeCountdownTask extends ThreadPoolTask<Void, Void, Boolean> {
	final CarModeActivity activity;

	public CarModeCountdownTask(CarModeActivity activity) {
		this.activity = activity;
        // The counter is reset on construction, so each new task starts a full countdown.
        activity.resetIdleCounter();
    }

    @Override
	protected Boolean doInBackground(Void... voids) {
		// counts the activity's idle counter down once per second
		try {
			// Post-decrement: a counter of 3 sleeps three times, about 3 seconds, and ends at -1.
			// Cancellation or an exception ends the wait early.
			while (activity.idleCounter-- > 0 && !isCancelled()) {
				Thread.sleep(1000);
			}
		} catch (Exception x) {
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The idle time ran out: the screen is dimmed, however the loop ended.
		activity.dimScreen(true);
	}
}
