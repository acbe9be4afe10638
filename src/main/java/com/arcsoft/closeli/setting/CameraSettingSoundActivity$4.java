package com.arcsoft.closeli.setting;

import android.content.Intent;
import android.view.View;

class CameraSettingSoundActivity$4 implements View.OnClickListener {
    final CameraSettingSoundActivity activity;

    CameraSettingSoundActivity$4(CameraSettingSoundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        // Selected marks a restricted item (see setItemState), so the failure dialog opens instead
        // of the editor.
        if (this.activity.scheduleItem.isSelected()) {
            this.activity.showFailedDialog();
            return;
        }
        Intent intent = new Intent(this.activity, CameraSettingScheduleActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.src", this.activity.cameraInfo.getSrcId());
        // Always passes the fixed mute schedule type, not the scheduleType field.
        intent.putExtra("com.closeli.cotcloud.aws.ScheduleType", "com.closeli.cotcloud.aws.ScheduleMute");
        intent.putExtra("com.closeli.cotcloud.aws.ScheduleList", this.activity.scheduleList);
        // Request code 0 must match the check in onActivityResult.
        this.activity.startActivityForResult(intent, 0);
    }
}
