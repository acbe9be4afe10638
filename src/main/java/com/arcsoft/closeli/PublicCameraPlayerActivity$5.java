/*
 * Handles the talk button. It restarts the flow-saver countdown and, in landscape, releases the
 * orientation lock. Unless operations are blocked, it then either opens the talk view on the first
 * tap or shows the start tip and turns talking on.
 */
package com.arcsoft.closeli;

import android.view.View;

import com.closeli.cotcloud.aws.R;

class PublicCameraPlayerActivity$5 implements View.OnClickListener {
    final /* synthetic */ PublicCameraPlayerActivity activity;
    final /* synthetic */ View val$audio_view;

    PublicCameraPlayerActivity$5(PublicCameraPlayerActivity publicCameraPlayerActivity, View view) {
        this.activity = publicCameraPlayerActivity;
        this.val$audio_view = view;
    }

    public void onClick(View view) {
        if (AppConfig.flowSaverDelay > 0) {
            this.activity.handler.removeMessages(10013);
            this.activity.handler.sendEmptyMessageDelayed(10013, AppConfig.flowSaverDelay);
        }
        // In landscape the lock is released. The listener is then disabled unless
        // AppConfig.productType equals the one type tested here, in which case it is enabled.
        if (this.activity.isLandscape) {
            this.activity.orientationListener.setLocked(false);
            if (AppConfig.productType != ProductType.ChinaMobile) {
                this.activity.orientationListener.disable();
            } else {
                this.activity.orientationListener.enable();
            }
        }
        // The countdown and orientation steps above run even when operations are blocked; nothing
        // below does.
        if (!this.activity.isOperationBlocked()) {
            if (this.activity.isLandscape && this.activity.autoRotate) {
                // Value 1 is portrait in ActivityInfo, so landscape with auto-rotate returns to
                // portrait before the talk view is used.
                this.activity.setRequestedOrientation(1);
            }
            if (!this.activity.talkViewShown) {
                PublicCameraPlayerActivity.showTalkView(this.activity, this.val$audio_view);
            } else {
                if (this.activity.talkTipText != null) {
                    // Pending 31 messages are removed so that an earlier delayed hide cannot clear
                    // the start tip just shown.
                    this.activity.handler.removeMessages(31);
                    this.activity.talkTipText.setText(this.activity.getResources().getString(R.string.audio_talk_start));
                    this.activity.talkTipText.setVisibility(View.VISIBLE);
                }
                // talkEnabled makes repeated taps call enableTalk(true) only once until it is
                // reset.
                if (!this.activity.talkEnabled) {
                    this.activity.talkEnabled = true;
                    this.activity.enableTalk(true);
                }
            }
        }
    }
}
