/*
 * Runs on the UI thread after a camera-info change, reloading the firmware and app version rows
 * from the camera's update info. It then shows the update row, if one exists, only while an update
 * is pending.
 */
package com.arcsoft.closeli.setting;

import com.arcsoft.closeli.data.CameraUpdateInfo;
import com.arcsoft.closeli.widget.SettingItemView;
import com.closeli.cotcloud.aws.R;

class FirmwareInfoRefresh implements Runnable {
    final CameraSettingDetailsActivity activity;

    FirmwareInfoRefresh(CameraSettingDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CameraUpdateInfo info = this.activity.camera.getUpdateInfo();
        if (info != null) {
            ((SettingItemView) this.activity.findViewById(R.id.camera_details_siv_firmware)).setSubtitleText(info.getFirmwareVersion());
            ((SettingItemView) this.activity.findViewById(R.id.camera_details_siv_embedded_app)).setSubtitleText(info.getAppVersion());
        }
        if (this.activity.updateView != null) {
            boolean flag = this.activity.camera.hasFirmwareUpdate();
            // 0 and 8 are the values of View.VISIBLE and View.GONE.
            this.activity.updateView.setVisibility(flag ? 0 : 8);
        }
    }
}
