package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

/**
 * Cancel on the confirmation: nothing is deleted and the selection stays.
 */
class CameraSettingAutoTurnScheduleActivity$4$2 implements DialogInterface.OnClickListener
{
    final CameraSettingAutoTurnScheduleActivity$4 listener;

    CameraSettingAutoTurnScheduleActivity$4$2(CameraSettingAutoTurnScheduleActivity$4 listener)
    {
        this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
