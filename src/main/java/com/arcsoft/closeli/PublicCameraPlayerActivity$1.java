/*
 * Passes network broadcasts to the player activity. A state-change broadcast calls
 * onNetworkDisconnected or onNetworkConnected according to its boolean extra, and a
 * connected-change broadcast calls onNetworkConnected.
 */
package com.arcsoft.closeli;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PublicCameraPlayerActivity$1 extends BroadcastReceiver {
    final /* synthetic */ PublicCameraPlayerActivity activity;

    PublicCameraPlayerActivity$1(PublicCameraPlayerActivity publicCameraPlayerActivity) {
        this.activity = publicCameraPlayerActivity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.closeli.cotcloud.aws.NetworkStateChanged")) {
            // A state-change intent without this extra defaults to true, so it is treated as
            // connected.
            Boolean netState = Boolean.valueOf(intent.getBooleanExtra("com.closeli.cotcloud.aws.NetworkCurrentState", true));
            if (!netState.booleanValue()) {
                this.activity.onNetworkDisconnected();
            } else if (netState.booleanValue()) {
                this.activity.onNetworkConnected();
            }
        } else if (action.equals("com.closeli.cotcloud.aws.NetworkConnectedChanged")) {
            this.activity.onNetworkConnected();
        }
    }
}
