package com.arcsoft.ipcameratablet;

import com.arcsoft.closeli.utils.BackgroundTask;

/**
 * Started when Next leaves the camera grid with cameras found: it gives the cameras
 * SETTLE_MILLIS to finish answering the search, then redraws the list the next screen shows.
 */
class SearchDeviceTabletActivity$28$1 extends BackgroundTask<Void, Integer, Boolean> {
	static final long SETTLE_MILLIS = 2000L;

	final SearchDeviceTabletActivity activity;

	SearchDeviceTabletActivity$28$1(SearchDeviceTabletActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			Thread.sleep(SETTLE_MILLIS);
		} catch (InterruptedException e) {
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
	}

	@Override
	protected void onPostExecute(Boolean settled) {
		if (settled.booleanValue() && !activity.isFinishing() && activity.adapter != null) {
			activity.refreshAdapter();
		}
	}
}
