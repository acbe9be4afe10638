/*
 * Click handler that closes any open popup and opens the camera notification settings screen for
 * the current camera. The intent carries the camera's src ID, a sound-info object seeded with the
 * stored background-audio value, and a flag marking that the launch came from the player.
 */
package com.arcsoft.closeli;

import android.content.Intent;
import android.view.View;

import com.arcsoft.closeli.setting.CameraSettingNotificationActivity;
import com.arcsoft.closeli.setting.CameraSettingSoundActivity;
import com.arcsoft.closeli.utils.PreferenceStore;

class Player1Activity$24 implements View.OnClickListener {
    final Player1Activity activity;

    Player1Activity$24(Player1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The reference is cleared after dismissing, so later checks on popupWindow see that no
        // popup is open.
        if (this.activity.popupWindow != null) {
            this.activity.popupWindow.dismiss();
            this.activity.popupWindow = null;
        }
        Intent intent = new Intent();
        intent.putExtra("com.closeli.cotcloud.aws.src", this.activity.cameraInfo.getSrcId());
        CameraSettingSoundActivity.CameraSoundInfo soundInfo = new CameraSettingSoundActivity.CameraSoundInfo();
        // -1 is the value used when no background-audio setting has been stored.
        soundInfo.setBackgroundAudioStatus(PreferenceStore.getInstance(this.activity.getApplicationContext(), "GeneralInfo").getInt("BackgroundAudio", -1));
        intent.putExtra("com.closeli.cotcloud.aws.CameraSoundInfo", soundInfo);
        intent.putExtra("Start_from_player", true);
        intent.setClass(this.activity, CameraSettingNotificationActivity.class);
        this.activity.startActivity(intent);
    }
}
