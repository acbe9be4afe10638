package com.arcsoft.ipcameratablet;

/**
 * Runs on the "WaitWifiDisconnect" thread after a camera in ad hoc setup took the home network.
 * The camera then leaves its own access point, so the tablet's connection to it drops; the
 * activity's network receiver records that in networkDown. When the drop comes within
 * WAIT_MILLIS, setup moves on to the ad hoc completed screen; otherwise the camera did not switch
 * and the Wi-Fi setup failure is shown (SearchDeviceTabletActivity$1$1$1).
 */
class SearchDeviceTabletActivity$1$1 implements Runnable {
	static final long WAIT_MILLIS = 30000L;
	static final long POLL_MILLIS = 500L;

	final SearchDeviceTabletActivity$1 receiver;
	/** Set once the wait is over; the same runnable then finishes on the UI thread. */
	private boolean waited = false;
	private boolean disconnected = false;

	SearchDeviceTabletActivity$1$1(SearchDeviceTabletActivity$1 receiver) {
		this.receiver = receiver;
	}

	public void run() {
		SearchDeviceTabletActivity activity = receiver.activity;
		if (!waited) {
			long deadline = System.currentTimeMillis() + WAIT_MILLIS;
			while (!activity.networkDown && !activity.finishing
					&& System.currentTimeMillis() < deadline) {
				try {
					Thread.sleep(POLL_MILLIS);
				} catch (InterruptedException e) {
					return;
				}
			}
			disconnected = activity.networkDown;
			waited = true;
			activity.runOnUiThread(this);
			return;
		}
		if (activity.isFinishing()) {
			return;
		}
		activity.dismissProgress();
		if (disconnected) {
			SearchDeviceTabletActivity.switchMode(activity, activity.modeWifi);
		} else {
			new SearchDeviceTabletActivity$1$1$1(this).run();
		}
	}
}
