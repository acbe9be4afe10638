package com.arcsoft.closeli.setting;

import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.closeli.cotcloud.aws.R;

/**
 * Reply handler for the cloud path. It ignores replies once the screen is closed or finishing, and
 * replies that belong to another camera.
 */
class CameraSettingSoundActivity$10 implements PurchaseCallback {
    final CameraSettingSoundActivity activity;

    CameraSettingSoundActivity$10(CameraSettingSoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String srcid, int iProductID, int messageID, Object messageObject, int responseStatus) {
        if (!this.activity.isClosed() && !this.activity.isFinishing() && this.activity.cameraInfo.getSrcId().equalsIgnoreCase(srcid)) {
            this.activity.dismissConnectingDialog();
            if (responseStatus == 0) {
                if (messageID == 37) {
                    this.activity.soundInfo.setSoundStatus(this.activity.soundItem.isChecked() ? 1 : 0);
                    if (this.activity.soundInfo.isSoundOn()) {
                        this.activity.scheduleItem.setEnabled(true);
                        return;
                    } else {
                        this.activity.scheduleItem.setEnabled(false);
                        return;
                    }
                }
                return;
            }
            CameraSettingSoundActivity.access$2900(this.activity, R.string.msg_18);
            if (messageID == 37) {
                // Sets the switch to the opposite of the value that was sent: sending 1 leaves it
                // unchecked, sending 0 checks it. soundInfo keeps its previous status.
                this.activity.soundItem.setChecked(Integer.parseInt(String.valueOf(messageObject)) != 1, false);
                if (this.activity.soundInfo.isSoundOn()) {
                    this.activity.scheduleItem.setEnabled(true);
                } else {
                    this.activity.scheduleItem.setEnabled(false);
                }
            }
        }
    }
}
