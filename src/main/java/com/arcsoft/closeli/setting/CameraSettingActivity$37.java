/*
 * Handles the camera on/off switch: it updates the switch title, and while the item is selected it
 * posts a CameraSettingActivity$37$1 task carrying isChecked to run after 50 ms and stops there.
 * Otherwise it logs analytics, shows progress and sends command 1815 to the camera. The purchase
 * channel or XMPP carries the command, as AppConfig.usePurchaseChannel decides, with the
 * activity's purchaseCallback or xmppCallback as the receiver.
 */
package com.arcsoft.closeli.setting;

import android.widget.CompoundButton;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.analytics.StatsEvent;
import com.arcsoft.closeli.analytics.StatsStep;
import com.arcsoft.closeli.analytics.StatsTracker;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.xmpp.XmppClient;
import com.arcsoft.closeli.xmpp.XmppMessage2;
import com.closeli.cotcloud.aws.R;

class CameraSettingActivity$37 implements android.widget.CompoundButton.OnCheckedChangeListener {
    final CameraSettingActivity activity;
    CameraSettingActivity$37(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        if (AppConfig.showCameraOnOffTitle) {
            // The title follows the item's own checked state rather than the isChecked argument.
            // With showCameraOnOffTitle off, it is one fixed string whatever the state.
            this.activity.cameraSwitchItem.setTitleText(this.activity.getString(this.activity.cameraSwitchItem.isChecked() ? R.string.setting_camera_on : R.string.setting_camera_off));
        } else {
            this.activity.cameraSwitchItem.setTitleText(this.activity.getString(R.string.setting_block_camera_xunpuyi));
        }
        // A selected item means nothing is sent here. The posted task gets isChecked so it can act
        // on the same value 50 ms later.
        if (this.activity.cameraSwitchItem.isSelected()) {
            this.activity.handler.postDelayed(new CameraSettingActivity$37$1(this, isChecked), 50);
            return;
        }
        if (isChecked) {
            IPCamApplication.getInstance().trackEvent("1_Settings_TurnOn");
        } else {
            IPCamApplication.getInstance().trackEvent("1_Settings_TurnOff");
        }
        StatsTracker.track(StatsEvent.CameraTurnOnOff, StatsStep.Step1);
        this.activity.showProgress();
        if (AppConfig.usePurchaseChannel) {
            // Both branches send command 1815 with -1 and the value 1 for on or 4 for off. Only
            // the transport and the callback differ.
            PurchaseManager.send(this.activity.camera.getSrcId(), 1815, -1, Integer.valueOf(isChecked ? 1 : 4), this.activity.purchaseCallback);
        } else {
            XmppClient.send(this.activity.camera.getSrcId(), new XmppMessage2(1815, -1, Integer.valueOf(isChecked ? 1 : 4)), this.activity.xmppCallback);
        }
    }
}
