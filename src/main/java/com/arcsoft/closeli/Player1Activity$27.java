/*
 * Runnable that gets activity info for the current camera from PurchaseManager, using the cloud
 * token, and stores it on the activity. Unless the prompt has been turned off, it then posts
 * message 21 so the handler shows the dialog on its own thread.
 */
package com.arcsoft.closeli;

import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.PreferenceStore;

class Player1Activity$27 implements Runnable {
    final Player1Activity activity;

    Player1Activity$27(Player1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String token = CloudService.getToken();
        String srcId = this.activity.cameraInfo.getSrcId();
        this.activity.cmccActivityInfo = PurchaseManager.getActivityInfo(token, srcId);
        // The flag defaults to true, so the dialog is requested until something writes false under
        // this key, as the decline-button handler does.
        if (PreferenceStore.getInstance(this.activity.getApplicationContext(), "GeneralInfo").getBoolean("com.closeli.cotcloud.aws.CMCCActivityCall", true)) {
            this.activity.handler.sendEmptyMessage(21);
        }
    }
}
