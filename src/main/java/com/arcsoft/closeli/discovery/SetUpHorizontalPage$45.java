/*
 * XMPP callback for the time-zone command sent to the camera being added. Only responses for the
 * current sourceId are handled: they dismiss the progress indicator, and for command 1824 subtype
 * 1 a result of 0 broadcasts the new time zone and closes the activity, while any other result
 * shows a failure alert.
 */
package com.arcsoft.closeli.discovery;

import android.content.Intent;

import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.closeli.xmpp.XmppResponse;
import com.closeli.cotcloud.aws.R;

class SetUpHorizontalPage$45 implements XmppCallback {
    final SetUpHorizontalPage page;

    SetUpHorizontalPage$45(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onResponse(String srcId, XmppMessage msg, XmppResponse rsp) {
        // Empty ids are skipped first; the equals call then needs sourceId to be non-null.
        if (!"".equals(srcId) && this.page.sourceId.equals(srcId)) {
            this.page.dismissProgress();
            if (rsp.getResultCode() == 0) {
                if (rsp.getCommand() == 1824 && rsp.getSubType() == 1) {
                    // The broadcast uses the same source and time-zone extra keys that the
                    // time-zone editor is given.
                    Intent timezoneSetIntent = new Intent("com.closeli.cotcloud.aws.SetDeviceTimeZone");
                    timezoneSetIntent.putExtra("com.closeli.cotcloud.aws.src", srcId);
                    timezoneSetIntent.putExtra("com.closeli.cotcloud.aws.timezone", this.page.timeZoneId);
                    this.page.activity.sendBroadcast(timezoneSetIntent);
                    if (!this.page.finishing) {
                        this.page.finishing = true;
                        this.page.activity.finish();
                    }
                }
            } else if (rsp.getCommand() == 1824 && rsp.getSubType() == 1) {
                // Responses to other commands change nothing beyond the dismissed progress
                // indicator, whatever their result.
                this.page.showAlertDialog(R.string.dialog_title_darn, R.string.dialog_timezone_failed, false, new SetUpHorizontalPage$45$1(this));
            }
        }
    }
}
