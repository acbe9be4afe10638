/*
 * Handler that updates the settings screen for message codes 2, 3, 4, 6, 7 and 8 and ignores all
 * other codes. Code 4 ends a camera removal that timed out, and 6 shows the fisheye install
 * position and returns it as the activity result. Codes 7 and 8 turn the SD card's record model
 * and status into text.
 */
package com.arcsoft.closeli.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.arcsoft.closeli.Logger;
import com.closeli.cotcloud.aws.R;

class CameraSettingActivity$91 extends Handler {
    final CameraSettingActivity activity;
    CameraSettingActivity$91(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // 2 and 3 differ only in the flag passed to updateAccessState. Both then refresh the controls
        // by version.
        if (msg.what == 2) {
            CameraSettingActivity.updateAccessState(this.activity, true);
            this.activity.updateControlsByVersion();
        } else if (msg.what == 3) {
            CameraSettingActivity.updateAccessState(this.activity, false);
            this.activity.updateControlsByVersion();
        } else if (msg.what == 4) {
            // A timeout still leads to the delete-camera broadcast, the same step a successful
            // unregister takes.
            Logger.info("CameraSetting", "removecamera--receive: RemoveCameraTimeout");
            this.activity.hideProgress();
            this.activity.sendDeleteCameraBroadcast();
        } else if (msg.what == 6) {
            if (this.activity.installModeText != null && this.activity.profile != null) {
                // An iFisheyeInstallPos of 1 shows setting_install_mode_top; any other value shows
                // the wall text.
                this.activity.installModeText.setText(this.activity.profile.iFisheyeInstallPos == 1 ? R.string.setting_install_mode_top : R.string.setting_install_mode_wall);
                Intent intent = new Intent();
                intent.putExtra("com.closeli.cotcloud.aws.FisheyeInstallPos", this.activity.profile.iFisheyeInstallPos);
                // RESULT_OK with the FisheyeInstallPos extra lets the caller read the position
                // when this screen finishes. Nothing is set when the text view or profile is null.
                this.activity.setResult(Activity.RESULT_OK, intent);
            }
        } else if (msg.what == 7) {
            if (this.activity.recordModeText == null || this.activity.profile == null || this.activity.profile.cSDCard == null) {
                this.activity.recordModeText.setText(R.string.setting_record_mode_event);
            } else {
                // A recordModel of 1, 2 or 3 shows none, event or continuous, and any other value
                // falls back to event.
                switch (this.activity.profile.cSDCard.recordModel) {
                    case 1:
                        this.activity.recordModeText.setText(R.string.setting_record_mode_none);
                        return;
                    case 2:
                        this.activity.recordModeText.setText(R.string.setting_record_mode_event);
                        return;
                    case 3:
                        this.activity.recordModeText.setText(R.string.setting_record_mode_continuous);
                        return;
                    default:
                        this.activity.recordModeText.setText(R.string.setting_record_mode_event);
                        return;
                }
            }
        } else if (msg.what == 8) {
            if (this.activity.sdcardStatusText == null || this.activity.profile == null || this.activity.profile.cSDCard == null) {
                this.activity.sdcardStatusText.setText(R.string.setting_sdcard_status_none);
                return;
            }
            // A status of 1 shows none, 2 shows unnormal and 3 shows normal, and any other value
            // shows none.
            switch (this.activity.profile.cSDCard.status) {
                case 1:
                    this.activity.sdcardStatusText.setText(R.string.setting_sdcard_status_none);
                    return;
                case 2:
                    this.activity.sdcardStatusText.setText(R.string.setting_sdcard_status_unnormal);
                    return;
                case 3:
                    this.activity.sdcardStatusText.setText(R.string.setting_sdcard_status_normal);
                    return;
                default:
                    this.activity.sdcardStatusText.setText(R.string.setting_sdcard_status_none);
                    return;
            }
        }
    }
}
