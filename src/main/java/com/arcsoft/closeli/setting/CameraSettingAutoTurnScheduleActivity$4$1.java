package com.arcsoft.closeli.setting;

import android.content.DialogInterface;
import android.view.View;

import com.arcsoft.closeli.xmpp.ScheduleInfo;

import java.util.ArrayList;

/**
 * Delete on the confirmation: the list without the selected schedules is sent whole, and the
 * screen leaves selection mode.
 */
class CameraSettingAutoTurnScheduleActivity$4$1 implements DialogInterface.OnClickListener
{
    final CameraSettingAutoTurnScheduleActivity$4 listener;

    CameraSettingAutoTurnScheduleActivity$4$1(CameraSettingAutoTurnScheduleActivity$4 listener)
    {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    public void onClick(DialogInterface dialog, int which)
    {
        CameraSettingAutoTurnScheduleActivity activity = listener.activity;
        dialog.dismiss();
        ArrayList<ScheduleInfo> newList = (ArrayList<ScheduleInfo>) activity.scheduleList.clone();
        for (int j = newList.size() - 1; j >= 0; j--)
        {
            if (newList.get(j).isSelected())
            {
                newList.remove(j);
            }
        }
        activity.sendSchedules(newList);
        activity.topBar.setVisibility(View.VISIBLE);
        activity.selectionBar.setVisibility(View.GONE);
        activity.addButtonLayout.setVisibility(View.VISIBLE);
        activity.selectionMode = false;
        for (int i = 0; i < activity.scheduleList.size(); i++)
        {
            activity.scheduleList.get(i).setSelected(false);
        }
    }
}
