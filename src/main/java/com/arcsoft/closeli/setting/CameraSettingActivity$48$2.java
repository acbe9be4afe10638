/*
 * Confirms a power change after the schedule warning: it records the event, shows progress and
 * sends command 1815 to the camera over one of two channels.
 */
package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.analytics.StatsEvent;
import com.arcsoft.closeli.analytics.StatsStep;
import com.arcsoft.closeli.analytics.StatsTracker;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.xmpp.XmppClient;
import com.arcsoft.closeli.xmpp.XmppMessage2;

/**
 * "Got it" on the schedule warning: the power change is sent as the switch asked (1815 with 1 to
 * turn on, 4 to turn off).
 */
class CameraSettingActivity$48$2 implements DialogInterface.OnClickListener {
    final CameraSettingActivity$48 listener;
    final boolean isChecked;

    CameraSettingActivity$48$2(CameraSettingActivity$48 listener, boolean isChecked) {
        this.listener = listener;
        this.isChecked = isChecked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        CameraSettingActivity activity = this.listener.activity;
        // The tracker records step 1 of the turn-on/off event before the command goes out.
        StatsTracker.track(StatsEvent.CameraTurnOnOff, StatsStep.Step1);
        activity.showProgress();
        // AppConfig.usePurchaseChannel picks the channel; both paths send 1815 with -1 and a value
        // of 1 when the switch was turned on and 4 when it was turned off, so a false isChecked
        // sends 4.
        if (AppConfig.usePurchaseChannel) {
            PurchaseManager.send(activity.camera.getSrcId(), 1815, -1, Integer.valueOf(this.isChecked ? 1 : 4), activity.purchaseCallback);
        } else {
            XmppClient.send(activity.camera.getSrcId(), new XmppMessage2(1815, -1, Integer.valueOf(this.isChecked ? 1 : 4)), activity.xmppCallback);
        }
    }
}
