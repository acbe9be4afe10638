package com.arcsoft.closeli.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.arcsoft.closeli.utils.DialogBuilder;
import com.closeli.cotcloud.aws.R;

/**
 * Opens the confirmation dialog before deleting the selected schedules.
 */
class CameraSettingAutoTurnScheduleActivity$4 implements View.OnClickListener
{
    final CameraSettingAutoTurnScheduleActivity activity;

    CameraSettingAutoTurnScheduleActivity$4(CameraSettingAutoTurnScheduleActivity settingautoturnschedulelistactivity)
    {
        activity = settingautoturnschedulelistactivity;
    }

    public void onClick(View v)
    {
        AlertDialog alertDialog = DialogBuilder.newBuilder(activity).create();

        alertDialog.setTitle(activity.getString(R.string.delete));
        // The count shown is read from the activity when the button is clicked.
        alertDialog.setMessage(String.format(activity.getString(R.string.setting_schedule_auto_turn_on_off_add_delete_confirm), new StringBuilder("")
                .append(activity.selectedCount)
                .toString()));
        // Both button handlers get this listener, and through it the activity.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.delete), new CameraSettingAutoTurnScheduleActivity$4$1(this));
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new CameraSettingAutoTurnScheduleActivity$4$2(this));
        alertDialog.show();
    }
}
