/*
 * Opens the auto turn on/off schedule editor, CameraSettingAutoTurnScheduleActivity, with the
 * camera's turn-off schedules. It reads the same cScheduleTurnOff data and uses the same
 * ScheduleCameraTurnOnOff type as the plain schedule editor, converting each value with
 * ScheduleInfo.fromValueInfo.
 */
package com.arcsoft.closeli.setting;

import android.content.Intent;
import android.view.View;

import com.arcsoft.closeli.xmpp.ScheduleInfo;
import com.arcsoft.esd.ValueInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class CameraSettingActivity$70 implements android.view.View.OnClickListener {
    final CameraSettingActivity activity;
    CameraSettingActivity$70(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // While autoTurnOnOffItem is selected, the operation-failed dialog is shown and nothing is
        // opened.
        if (this.activity.autoTurnOnOffItem.isSelected()) {
            this.activity.showOperationFailedDialog();
            return;
        }
        List<ScheduleInfo> turnOnoffSchedules = new ArrayList<>();
        // A null profile, schedule or valueList yields an empty list, and the screen still opens.
        if (!(this.activity.profile == null || this.activity.profile.cScheduleTurnOff == null || this.activity.profile.cScheduleTurnOff.valueList == null)) {
            for (ValueInfo valueInfo : this.activity.profile.cScheduleTurnOff.valueList) {
                turnOnoffSchedules.add(ScheduleInfo.fromValueInfo(valueInfo, this.activity.camera));
            }
        }
        Intent intent = new Intent(this.activity, CameraSettingAutoTurnScheduleActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.src", this.activity.camera.getSrcId());
        intent.putExtra("com.closeli.cotcloud.aws.ScheduleType", "com.closeli.cotcloud.aws.ScheduleCameraTurnOnOff");
        intent.putExtra("com.closeli.cotcloud.aws.ScheduleList", (Serializable) turnOnoffSchedules);
        this.activity.startActivityForResult(intent, 0);
    }
}
