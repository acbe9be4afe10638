/*
 * Handles the popup's reboot item: the popup closes before the activity opens its reboot
 * confirmation.
 */
package com.arcsoft.closeli.setting;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup item "reboot": closes the popup and asks for confirmation.
 */
class CameraSettingActivity$36 implements View.OnClickListener {
    final CameraSettingActivity activity;
    final PopupWindow popupWindow;

    CameraSettingActivity$36(CameraSettingActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View view) {
        // Dismissing first keeps the popup from staying open over the confirmation dialog.
        this.popupWindow.dismiss();
        this.activity.showRebootDialog();
    }
}
