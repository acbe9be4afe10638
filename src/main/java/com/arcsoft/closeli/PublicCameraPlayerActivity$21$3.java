/*
 * Shows the audio_talk_try_again tip, then queues message 31 on the activity's handler 5000 ms
 * later; in $27 that message hides the talk tip text.
 */
package com.arcsoft.closeli;

import com.closeli.cotcloud.aws.R;

class PublicCameraPlayerActivity$21$3 implements Runnable {
    final /* synthetic */ PublicCameraPlayerActivity$21 this$1;

    PublicCameraPlayerActivity$21$3(PublicCameraPlayerActivity$21 publicCameraPlayerActivity$21) {
        this.this$1 = publicCameraPlayerActivity$21;
    }

    public void run() {
        this.this$1.activity.showTalkTip(this.this$1.activity.getResources().getString(R.string.audio_talk_try_again));
        this.this$1.activity.handler.sendEmptyMessageDelayed(31, 5000);
    }
}
