/*
 * Opens the turn-off schedule editor. It converts the profile's cScheduleTurnOff values into
 * ScheduleInfo objects and passes them as a serializable list, along with the camera source id and
 * the ScheduleCameraTurnOnOff type.
 */
package com.arcsoft.closeli.setting;

import android.content.Intent;
import android.view.View;

import com.arcsoft.closeli.xmpp.ScheduleInfo;
import com.arcsoft.esd.ValueInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class CameraSettingActivity$59 implements android.view.View.OnClickListener {
    final CameraSettingActivity activity;
    CameraSettingActivity$59(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // While the item is selected, the editor is not opened and the operation-failed dialog is
        // shown instead.
        if (this.activity.offScheduleItem.isSelected()) {
            this.activity.showOperationFailedDialog();
            return;
        }
        List<ScheduleInfo> offSchedules = new ArrayList<>();
        // A null profile, cScheduleTurnOff or valueList leaves the list empty, so the editor still
        // opens with no schedules.
        if (!(this.activity.profile == null || this.activity.profile.cScheduleTurnOff == null || this.activity.profile.cScheduleTurnOff.valueList == null)) {
            for (ValueInfo valueInfo : this.activity.profile.cScheduleTurnOff.valueList) {
                offSchedules.add(ScheduleInfo.fromValueInfo(valueInfo, this.activity.camera));
            }
        }
        Intent intent = new Intent(this.activity, CameraSettingScheduleActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.src", this.activity.camera.getSrcId());
        intent.putExtra("com.closeli.cotcloud.aws.ScheduleType", "com.closeli.cotcloud.aws.ScheduleCameraTurnOnOff");
        // The cast selects the Serializable overload of putExtra, which the ArrayList satisfies.
        intent.putExtra("com.closeli.cotcloud.aws.ScheduleList", (Serializable) offSchedules);
        this.activity.startActivityForResult(intent, 0);
    }
}
