/*
 * Listens for the app's network broadcasts and refreshes the page's Wi-Fi list only when the
 * device is on Wi-Fi; every other case is only logged.
 */
package com.arcsoft.closeli.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.network.NetworkUtils;

class SetUpHorizontalPage$12 extends BroadcastReceiver {
    final SetUpHorizontalPage page;

    SetUpHorizontalPage$12(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null or empty action is ignored, which also keeps the equals calls below from running
        // on null.
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("com.closeli.cotcloud.aws.NetworkStateChanged")) {
                // The state extra defaults to true, so a broadcast without it is treated as
                // connected.
                if (intent.getBooleanExtra("com.closeli.cotcloud.aws.NetworkCurrentState", true)) {
                    // Connected but not on Wi-Fi, for example on mobile data, only logs and leaves
                    // the list as it is.
                    if (NetworkUtils.isWifiConnected(this.page.activity)) {
                        Logger.info("SetUpHorizontalPage", "com.closeli.cotcloud.aws.NetworkCurrentState connected");
                        this.page.refreshWifiList(false);
                        return;
                    }
                    Logger.info("SetUpHorizontalPage", "com.closeli.cotcloud.aws.NetworkCurrentState connected 3g");
                    return;
                }
                Logger.info("SetUpHorizontalPage", "com.closeli.cotcloud.aws.NetworkCurrentState inconnected");
            } else if (!action.equals("com.closeli.cotcloud.aws.NetworkConnectedChanged")) {
            } else {
                // The connection-changed broadcast does the same Wi-Fi check without reading the
                // state extra; any other action does nothing.
                if (NetworkUtils.isWifiConnected(this.page.activity)) {
                    Logger.info("SetUpHorizontalPage", "com.closeli.cotcloud.aws.NetworkConnectedChanged wifi");
                    this.page.refreshWifiList(false);
                    return;
                }
                Logger.info("SetUpHorizontalPage", "com.closeli.cotcloud.aws.NetworkConnectedChanged 3g");
            }
        }
    }
}
