/*
 * Handles the popup's remove camera item: the popup closes, then the activity asks for
 * confirmation before any removal.
 */
package com.arcsoft.closeli.setting;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup item "remove camera": closes the popup and asks for confirmation.
 */
class CameraSettingActivity$38 implements View.OnClickListener {
    final CameraSettingActivity activity;
    final PopupWindow popupWindow;

    CameraSettingActivity$38(CameraSettingActivity activity, PopupWindow popupWindow) {
        this.activity = activity;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View view) {
        // No lock check is made here, unlike in the remove camera row's own listener.
        this.popupWindow.dismiss();
        this.activity.showRemoveCameraDialog();
    }
}
