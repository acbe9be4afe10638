package com.arcsoft.closeli.setting;

import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.closeli.xmpp.XmppMessage2;
import com.arcsoft.closeli.xmpp.XmppResponse;
import com.closeli.cotcloud.aws.R;

/**
 * Reply handler for the XMPP path. It matches the cloud handler, except that it does not check
 * whether the screen is closing.
 */
class CameraSettingSoundActivity$9 implements XmppCallback {
    final CameraSettingSoundActivity activity;

    CameraSettingSoundActivity$9(CameraSettingSoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String srcid, XmppMessage message, XmppResponse response) {
        if (this.activity.cameraInfo.getSrcId().equalsIgnoreCase(srcid)) {
            this.activity.dismissConnectingDialog();
            if (response.getResultCode() == 0) {
                if (response.getSubType() == 37) {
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
            if (response.getSubType() == 37) {
                // The cast holds because sendSettingRequest sends only XmppMessage2 through this
                // listener.
                XmppMessage2 msg2 = (XmppMessage2) message;
                // Sets the switch to the opposite of the value that was sent. soundInfo keeps its
                // previous status.
                this.activity.soundItem.setChecked(Integer.parseInt(String.valueOf(msg2.getValue())) != 1, false);
                if (this.activity.soundInfo.isSoundOn()) {
                    this.activity.scheduleItem.setEnabled(true);
                } else {
                    this.activity.scheduleItem.setEnabled(false);
                }
            }
        }
    }
}
