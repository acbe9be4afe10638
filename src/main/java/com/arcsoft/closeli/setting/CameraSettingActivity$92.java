/*
 * Opens the cloud-recording schedule editor for the camera. Unless the item is selected, it
 * converts the profile's cScheduleCloudRecord values to ScheduleInfo. It then starts
 * CameraSettingScheduleActivity with the ScheduleCloudRecording type, the source id and the list,
 * expecting a result with request code 0.
 */
package com.arcsoft.closeli.setting;

import android.content.Intent;
import android.view.View;

import com.arcsoft.closeli.xmpp.ScheduleInfo;
import com.arcsoft.esd.ValueInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class CameraSettingActivity$92 implements android.view.View.OnClickListener {
    final CameraSettingActivity activity;
    CameraSettingActivity$92(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A selected item shows the operation-failed dialog instead of opening the editor.
        if (this.activity.cloudRecordingOffScheduleItem.isSelected()) {
            this.activity.showOperationFailedDialog();
            return;
        }
        List<ScheduleInfo> cloudRecordingSchedules = new ArrayList<>();
        // A null profile, cScheduleCloudRecord or valueList gives an empty list, and the screen
        // still opens.
        if (!(this.activity.profile == null || this.activity.profile.cScheduleCloudRecord == null || this.activity.profile.cScheduleCloudRecord.valueList == null)) {
            for (ValueInfo valueInfo : this.activity.profile.cScheduleCloudRecord.valueList) {
                cloudRecordingSchedules.add(ScheduleInfo.fromValueInfo(valueInfo, this.activity.camera));
            }
        }
        Intent intent = new Intent(this.activity, CameraSettingScheduleActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.src", this.activity.camera.getSrcId());
        // The turn-off schedule uses the same screen class, so only this type extra and the list
        // source differ here.
        intent.putExtra("com.closeli.cotcloud.aws.ScheduleType", "com.closeli.cotcloud.aws.ScheduleCloudRecording");
        intent.putExtra("com.closeli.cotcloud.aws.ScheduleList", (Serializable) cloudRecordingSchedules);
        this.activity.startActivityForResult(intent, 0);
    }
}
