/*
 * Handles a camera on/off switch that can warn about turn-off schedules before acting. After
 * updating the title, it defers to a 50 ms delayed task while the item is selected. Otherwise it
 * scans the profile's cScheduleTurnOff values and may show a heads-up dialog whose buttons receive
 * isChecked. With no warning shown, it logs analytics, shows progress and sends command 1815 over
 * the purchase channel or XMPP.
 */
package com.arcsoft.closeli.setting;

import android.app.AlertDialog;
import android.widget.CompoundButton;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.analytics.StatsEvent;
import com.arcsoft.closeli.analytics.StatsStep;
import com.arcsoft.closeli.analytics.StatsTracker;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.xmpp.ScheduleInfo;
import com.arcsoft.closeli.xmpp.XmppClient;
import com.arcsoft.closeli.xmpp.XmppMessage2;
import com.arcsoft.esd.ValueInfo;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;
import java.util.List;

class CameraSettingActivity$48 implements android.widget.CompoundButton.OnCheckedChangeListener {
    final CameraSettingActivity activity;
    CameraSettingActivity$48(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        // The flag stays false when cScheduleTurnOff or its valueList is null, so no warning
        // appears in that case.
        boolean bHasAutoOnOffSchedule = false;
        this.activity.cameraSwitchItem.setTitleText(this.activity.getString(this.activity.cameraSwitchItem.isChecked() ? R.string.setting_camera_on : R.string.setting_camera_off));
        if (this.activity.cameraSwitchItem.isSelected()) {
            this.activity.handler.postDelayed(new CameraSettingActivity$48$1(this, isChecked), 50);
            return;
        }
        ScheduleInfo schedule;
        List<ScheduleInfo> tmp = new ArrayList<>();
        if (this.activity.profile.cScheduleTurnOff != null && this.activity.profile.cScheduleTurnOff.valueList != null) {
            for (ValueInfo valueInfo : this.activity.profile.cScheduleTurnOff.valueList) {
                schedule = ScheduleInfo.fromValueInfo(valueInfo, this.activity.camera);
                // One enabled schedule is enough to set the flag. The camera reporting
                // hasAutoTurnOnOff also sets it, but only when at least one value exists to loop
                // over.
                if (schedule.isEnabled() || this.activity.camera.hasAutoTurnOnOff()) {
                    bHasAutoOnOffSchedule = true;
                }
                tmp.add(schedule);
            }
        }
        // isChecked is not tested here, so the warning appears when turning the camera on as well
        // as off.
        if (AppConfig.warnScheduleOnManualTurnOff && bHasAutoOnOffSchedule) {
            AlertDialog.Builder dialogBuilder = DialogBuilder.newBuilder(this.activity);
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setTitle(this.activity.getString(R.string.heads_up));
            alertDialog.setMessage(this.activity.getString(R.string.setting_schedule_auto_turn_on_off_turn_off_camera_by_manual));
            // -1 and -2 are AlertDialog's positive and negative button ids. The return below
            // leaves any command to the $48$2 and $48$3 listeners.
            alertDialog.setButton(-1, this.activity.getString(R.string.setting_face_got_it), new CameraSettingActivity$48$2(this, isChecked));
            alertDialog.setButton(-2, this.activity.getString(R.string.cancel), new CameraSettingActivity$48$3(this, isChecked));
            alertDialog.show();
            return;
        }
        StatsTracker.track(StatsEvent.CameraTurnOnOff, StatsStep.Step1);
        this.activity.showProgress();
        if (AppConfig.usePurchaseChannel) {
            PurchaseManager.send(this.activity.camera.getSrcId(), 1815, -1, Integer.valueOf(isChecked ? 1 : 4), this.activity.purchaseCallback);
        } else {
            // Value 1 is sent when the switch is turned on and 4 when it is turned off.
            XmppClient.send(this.activity.camera.getSrcId(), new XmppMessage2(1815, -1, Integer.valueOf(isChecked ? 1 : 4)), this.activity.xmppCallback);
        }
    }
}
