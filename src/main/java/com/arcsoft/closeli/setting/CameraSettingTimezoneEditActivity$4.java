package com.arcsoft.closeli.setting;

import android.content.Intent;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.closeli.xmpp.XmppResponse;
import com.closeli.cotcloud.aws.R;

/**
 * XMPP reply handler. It acts on matching replies even while the activity is finishing.
 */
class CameraSettingTimezoneEditActivity$4 implements XmppCallback {
    final CameraSettingTimezoneEditActivity activity;

    CameraSettingTimezoneEditActivity$4(CameraSettingTimezoneEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String srcid, XmppMessage message, XmppResponse response) {
        if (this.activity.deviceId.equalsIgnoreCase(srcid)) {
            this.activity.dismissProgressDialog();
            // Any non-zero status shows an error, and the screen stays open.
            if (response.getResultCode() != 0) {
                Logger.info("", "setup--failed: response.getResultCode()=" + response.getResultCode());
                AppUtils.showToast(this.activity, this.activity.getString(R.string.msg_18));
            } else if (response.getCommand() == this.activity.requestType && response.getSubType() == this.activity.responseType) {
                Logger.info("", "setup--receive: timezone=" + this.activity.timezone);
                Intent intent = new Intent("com.closeli.cotcloud.aws.SetDeviceTimeZone");
                intent.putExtra("com.closeli.cotcloud.aws.src", srcid);
                intent.putExtra("com.closeli.cotcloud.aws.timezone", this.activity.timezone);
                this.activity.sendBroadcast(intent);
                this.activity.returnResult();
                this.activity.finish();
            }
        }
    }
}
