/*
 * Dispatches messages for the player activity by their what code. Once the activity is finishing,
 * every message is dropped. Codes 1 and 0 first refresh or clear the play state, and then the
 * switch maps the tip, talk, share-cancelled and flow-saver codes to calls on the activity.
 */
package com.arcsoft.closeli;

import android.view.View;
import android.os.Handler;
import android.os.Message;

import com.arcsoft.closeli.utils.AppUtils;
import com.closeli.cotcloud.aws.R;

class PublicCameraPlayerActivity$27 extends Handler {
    final /* synthetic */ PublicCameraPlayerActivity activity;

    PublicCameraPlayerActivity$27(PublicCameraPlayerActivity publicCameraPlayerActivity) {
        this.activity = publicCameraPlayerActivity;
    }

    public void handleMessage(Message msg) {
        // Checked before any code is read, so no message updates views or playback of an activity
        // that is already finishing.
        if (this.activity.isFinishing()) {
            return;
        }
        // Codes 1 and 0 have no case in the switch below, so after this step they reach default
        // and return.
        if (msg.what == 1) {
            this.activity.updatePlayState(null, this.activity.playState);
        } else if (msg.what == 0) {
            this.activity.clearPlayState();
        }
        switch (msg.what) {
            case 19:
                this.activity.showCaptureTip();
                return;
            case 20:
                this.activity.hideCaptureTip();
                return;
            case 21:
                // $7 sends 21 200 ms after a talk press and sends 22 at release, removing any
                // pending 21 and 22 first.
                this.activity.startTalking();
                return;
            case 22:
                this.activity.stopTalking();
                return;
            // Hides the talk tip that $21$3 and $21$4 showed five seconds earlier.
            case 31:
                this.activity.talkTipText.setVisibility(View.GONE);
                return;
            case 35:
                AppUtils.showToast(this.activity.getApplicationContext(), R.string.setting_camera_share_cancelled);
                this.activity.finish();
                return;
            // $3 and $5 queue this code after AppConfig.flowSaverDelay ms, each removing a pending
            // 10013 first. The saver therefore starts only after that much time has passed since
            // the last mute toggle or talk tap.
            case 10013:
                Logger.info("PublicCameraPlayerActivity", "StartFlowSaver");
                // With no controller, the message only logs and returns.
                if (this.activity.playerController != null) {
                    this.activity.playerController.setFlowSaverOn(true);
                    this.activity.playerController.refreshFlowSaverState();
                    this.activity.playerController.stopPlayback();
                    return;
                }
                Logger.info("PublicCameraPlayerActivity", "StartFlowSaver not playing");
                return;
            // Turns the saver off, then hands the current camera to startPreview, the same call
            // made after a peer connects.
            case 10014:
                Logger.info("PublicCameraPlayerActivity", "StopFlowSaver");
                this.activity.playerController.setFlowSaverOn(false);
                this.activity.playerController.refreshFlowSaverState();
                PublicCameraPlayerActivity.startPreview(this.activity, this.activity.cameraInfo);
                return;
            default:
                return;
        }
    }
}
