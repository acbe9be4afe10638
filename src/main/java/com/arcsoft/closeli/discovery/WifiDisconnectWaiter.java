package com.arcsoft.closeli.discovery;

import android.os.SystemClock;

import com.arcsoft.closeli.network.NetworkUtils;

/**
 * Runs after a camera of DeviceSearchActivity took a home network while the phone is on the
 * camera's own network: the camera then leaves that network, so the phone's Wi-Fi drops. When it
 * drops within the wait, the sending tips close and Next shows; when it does not, the camera did
 * not switch and the failure is shown.
 */
class WifiDisconnectWaiter implements Runnable {
    private static final long WAIT_MILLIS = 10000L;
    private static final long POLL_MILLIS = 500L;

    final DeviceSearchActivity activity;

    WifiDisconnectWaiter(DeviceSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        long deadline = SystemClock.uptimeMillis() + WAIT_MILLIS;
        while (SystemClock.uptimeMillis() < deadline) {
            if (!NetworkUtils.isWifiConnected(this.activity)) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideSendingConfigTips(true);
                    }
                });
                return;
            }
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
        this.activity.runOnUiThread(new WifiDisconnectFailedNotifier(this));
    }
}
