/*
 * A Runnable that shows the Wi-Fi setup failure dialog on the activity reached through the given
 * WifiDisconnectWaiter, replacing any dialog that activity holds.
 */
package com.arcsoft.closeli.discovery;

import com.closeli.cotcloud.aws.R;

/**
 * Shows the wifi setup failure message.
 */
class WifiDisconnectFailedNotifier implements Runnable {

    final WifiDisconnectWaiter waiter;

    WifiDisconnectFailedNotifier(WifiDisconnectWaiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public void run() {
        waiter.activity.showMessageDialog(waiter.activity.getString(R.string.set_wifi_failed));
    }
}
