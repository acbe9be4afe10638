/*
 * Handles the mute toggle. Each change restarts the flow-saver countdown when a delay is set, sets
 * the player volume to 0 or 1 and stores the choice under LivePreviewMute. It then sets the volume
 * icon to match muteCheckBox.
 */
package com.arcsoft.closeli;

import android.widget.CompoundButton;

import com.arcsoft.closeli.player.VideoPlayer;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.closeli.cotcloud.aws.R;

class PublicCameraPlayerActivity$3 implements CompoundButton.OnCheckedChangeListener {
    final /* synthetic */ PublicCameraPlayerActivity activity;
    final /* synthetic */ PreferenceStore val$prefs;

    PublicCameraPlayerActivity$3(PublicCameraPlayerActivity publicCameraPlayerActivity, PreferenceStore preferenceStore) {
        this.activity = publicCameraPlayerActivity;
        this.val$prefs = preferenceStore;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The player may be null. Then only the volume call is skipped, and the preference and
        // icon are still updated.
        VideoPlayer mVideoPlayer = this.activity.playerController.videoPlayer;
        // A delay of 0 or less turns the countdown off. Otherwise any pending 10013 is removed
        // before the new one is queued, so at most one is pending; with a delay of 30000, the
        // saver starts 30 s after the last toggle.
        if (AppConfig.flowSaverDelay > 0) {
            this.activity.handler.removeMessages(10013);
            this.activity.handler.sendEmptyMessageDelayed(10013, AppConfig.flowSaverDelay);
        }
        if (isChecked) {
            if (mVideoPlayer != null) {
                mVideoPlayer.setVolume(0.0f);
            }
            this.val$prefs.putBoolean("LivePreviewMute", true).commit();
        } else {
            this.val$prefs.putBoolean("LivePreviewMute", false).commit();
            if (mVideoPlayer != null) {
                mVideoPlayer.setVolume(1.0f);
            }
        }
        // Reads muteCheckBox itself rather than the isChecked argument.
        if (this.activity.muteCheckBox.isChecked()) {
            this.activity.volumeIcon.setImageResource(R.drawable.hemu_mute_style);
        } else {
            this.activity.volumeIcon.setImageResource(R.drawable.hemu_volume_style);
        }
    }
}
