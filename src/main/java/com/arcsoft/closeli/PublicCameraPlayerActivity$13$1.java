/*
 * Puts the result of a capture into the activity's tip text and then shows the tip. A result of 0
 * reports the saved file path and a result of 2 shows the no_sdcard_img string. Any other result,
 * or a null result, shows msg_18.
 */
package com.arcsoft.closeli;

import com.arcsoft.closeli.capture.CaptureResult;
import com.closeli.cotcloud.aws.R;

class PublicCameraPlayerActivity$13$1 implements Runnable {
    final /* synthetic */ CaptureResult val$info;
    final /* synthetic */ PublicCameraPlayerActivity$13 this$1;

    PublicCameraPlayerActivity$13$1(PublicCameraPlayerActivity$13 publicCameraPlayerActivity$13, CaptureResult captureResult) {
        this.this$1 = publicCameraPlayerActivity$13;
        this.val$info = captureResult;
    }

    public void run() {
        if (this.val$info != null) {
            if (this.val$info.result == 0) {
                // capture_saved is used as a format string, and filePath is its only argument.
                this.this$1.activity.captureTipText.setText(String.format(this.this$1.activity.getString(R.string.capture_saved), new Object[]{this.val$info.filePath}));
            } else if (2 == this.val$info.result) {
                this.this$1.activity.captureTipText.setText(this.this$1.activity.getString(R.string.no_sdcard_img));
            } else {
                this.this$1.activity.captureTipText.setText(this.this$1.activity.getString(R.string.msg_18));
            }
        } else {
            this.this$1.activity.captureTipText.setText(this.this$1.activity.getString(R.string.msg_18));
        }
        // Runs after every branch, including the null case, so each capture ends with a visible
        // tip.
        this.this$1.activity.showCaptureTip();
    }
}
