package com.arcsoft.ipcameratablet;

import com.arcsoft.closeli.utils.BackgroundTask;

/**
 * Checks whether the found camera has joined the account (SearchDeviceTabletActivity$6$1). A
 * camera needs a while to register after it reaches the home network, so the check runs up to
 * ATTEMPTS times, INTERVAL_MILLIS apart; only the last attempt reports the timeout. A match sends
 * the user on to the main screen, which ends the attempts.
 */
class SearchDeviceTabletActivity$6 extends BackgroundTask<Void, Void, Void> {
	static final int ATTEMPTS = 6;
	static final long INTERVAL_MILLIS = 5000L;

	final SearchDeviceTabletActivity activity;
	/** True on the last attempt, which reports a timeout when the camera is still missing. */
	volatile boolean reportTimeout = false;

	SearchDeviceTabletActivity$6(SearchDeviceTabletActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		for (int i = 0; i < ATTEMPTS; i++) {
			if (i > 0) {
				try {
					Thread.sleep(INTERVAL_MILLIS);
				} catch (InterruptedException e) {
					return null;
				}
			}
			if (activity.finishing || Thread.currentThread().isInterrupted()) {
				return null;
			}
			reportTimeout = i == ATTEMPTS - 1;
			new SearchDeviceTabletActivity$6$1(this).run();
		}
		return null;
	}
}
