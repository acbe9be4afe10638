package com.arcsoft.closeli.setting;

import android.widget.CompoundButton;

import com.arcsoft.closeli.utils.PreferenceStore;
import com.closeli.cotcloud.aws.R;

class CameraSettingSoundActivity$5 implements CompoundButton.OnCheckedChangeListener {
    final CameraSettingSoundActivity activity;

    CameraSettingSoundActivity$5(CameraSettingSoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // A restricted switch is handed to a task that runs 50 ms later, and no preference is
        // stored.
        if (this.activity.backgroundAudioItem.isSelected()) {
            this.activity.backgroundAudioItem.postDelayed(new CameraSettingSoundActivity$5$1(this, checked), 50L);
            return;
        }
        PreferenceStore store = PreferenceStore.getInstance(this.activity.getApplicationContext(), "GeneralInfo");
        int status = checked ? 1 : 0;
        // commit writes synchronously and reports success. On failure the switch is flipped back
        // and an error message is shown.
        boolean res = store.putInt("BackgroundAudio", status).commit();
        if (res) {
            this.activity.soundInfo.setBackgroundAudioStatus(status);
            return;
        }
        this.activity.backgroundAudioItem.setChecked(!checked, false);
        CameraSettingSoundActivity.access$2900(this.activity, R.string.msg_18);
    }
}
