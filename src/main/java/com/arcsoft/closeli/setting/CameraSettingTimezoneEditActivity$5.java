package com.arcsoft.closeli.setting;

import android.content.Intent;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.utils.AppUtils;
import com.closeli.cotcloud.aws.R;

class CameraSettingTimezoneEditActivity$5 implements PurchaseCallback {
    final CameraSettingTimezoneEditActivity activity;

    CameraSettingTimezoneEditActivity$5(CameraSettingTimezoneEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String srcid, int iProductID, int messageID, Object messageObject, int responseStatus) {
        // Replies for other devices are dropped before any other check.
        if (this.activity.deviceId.equalsIgnoreCase(srcid)) {
            // While the screen is open, a reply is handled the same way as on the XMPP path.
            if (!this.activity.isClosed() && !this.activity.isFinishing()) {
                this.activity.dismissProgressDialog();
                if (responseStatus != 0) {
                    Logger.info("", "setup--failed: response.getResponse()=" + responseStatus);
                    AppUtils.showToast(this.activity, this.activity.getString(R.string.msg_18));
                } else if (iProductID == this.activity.requestType && messageID == this.activity.responseType) {
                    Logger.info("", "setup--receive: timezone=" + this.activity.timezone);
                    Intent intent = new Intent("com.closeli.cotcloud.aws.SetDeviceTimeZone");
                    intent.putExtra("com.closeli.cotcloud.aws.src", srcid);
                    intent.putExtra("com.closeli.cotcloud.aws.timezone", this.activity.timezone);
                    this.activity.sendBroadcast(intent);
                    this.activity.returnResult();
                    this.activity.finish();
                }
            } else if (!AppConfig.waitForResponse) {
                CameraSettingTimezoneEditActivity.access$3100(this.activity, srcid, responseStatus == 0 && iProductID == this.activity.requestType && messageID == this.activity.responseType);
            }
        }
    }
}
