/*
 * Purchase-callback counterpart of the XMPP time-zone handler: for the current sourceId it
 * dismisses progress, and for message group 1824, id 1, it broadcasts the time zone and closes the
 * activity on response code 0, or shows the failure alert on any other code.
 */
package com.arcsoft.closeli.discovery;

import android.content.Intent;

import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.closeli.cotcloud.aws.R;

class SetUpHorizontalPage$46 implements PurchaseCallback {
    final SetUpHorizontalPage page;

    SetUpHorizontalPage$46(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onResult(String srcId, int msgGroup, int msgId, Object data, int rspCode) {
        // Other sources are ignored; for the current source the progress indicator is dismissed
        // even when the message pair does not match.
        if (!"".equals(srcId) && this.page.sourceId.equals(srcId)) {
            this.page.dismissProgress();
            if (rspCode == 0) {
                if (msgGroup == 1824 && msgId == 1) {
                    Intent timezoneSetIntent = new Intent("com.closeli.cotcloud.aws.SetDeviceTimeZone");
                    timezoneSetIntent.putExtra("com.closeli.cotcloud.aws.src", srcId);
                    timezoneSetIntent.putExtra("com.closeli.cotcloud.aws.timezone", this.page.timeZoneId);
                    this.page.activity.sendBroadcast(timezoneSetIntent);
                    // The finishing flag keeps the close to a single call and makes the page's
                    // other callbacks stop.
                    if (!this.page.finishing) {
                        this.page.finishing = true;
                        this.page.activity.finish();
                    }
                }
            } else if (msgGroup == 1824 && msgId == 1) {
                this.page.showAlertDialog(R.string.dialog_title_darn, R.string.dialog_timezone_failed, false, new SetUpHorizontalPage$46$1(this));
            }
        }
    }
}
