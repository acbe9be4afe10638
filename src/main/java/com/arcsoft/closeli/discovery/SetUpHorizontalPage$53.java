/*
 * Receives the camera check result and, unless the page already handled a response, passes it to
 * the page and moves the scan on to its success state.
 */
package com.arcsoft.closeli.discovery;

import android.view.View;
import com.arcsoft.closeli.update.CameraCheckCallback;
import com.arcsoft.esd.CheckCameraRet;
import com.closeli.cotcloud.aws.R;

import java.util.List;

class SetUpHorizontalPage$53 extends CameraCheckCallback {
    final SetUpHorizontalPage page;

    SetUpHorizontalPage$53(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onCheckResult(List<String> audiences, CheckCameraRet[] response, boolean receivedAll, boolean isTimeout) {
        if (!this.page.checkResponded) {
            // Results are used only when both collections exist and hold exactly one entry each;
            // otherwise the code skips straight to the success step below.
            if (!(audiences == null || response == null || audiences.size() != response.length || audiences.size() != 1)) {
                for (int i = 0; i < audiences.size(); i++) {
                    this.page.onCheckCameraResult(response[i]);
                }
            }
            // If the success view is not shown yet, the timeout is cancelled and code 1 is posted,
            // so success is reported even when the result was skipped.
            if (this.page.findViewById(R.id.scan_qrcode_suc).getVisibility() != View.VISIBLE) {
                this.page.handler.removeMessages(4);
                this.page.handler.sendEmptyMessage(1);
            }
        }
    }
}
