package com.arcsoft.closeli.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.closeli.cotcloud.aws.R;

/**
 * The schedule editor of the on/off schedule list (CameraSettingAutoTurnScheduleActivity): as
 * CameraSettingScheduleEditActivity, and a schedule may also be one that only switches back at its
 * end time. An edited row's 1-based SchedulePosition names it in the title.
 */
public class CameraSettingAddAndEditScheduleActivity extends CameraSettingScheduleEditActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTurnTypeShown(true);
        int position = getIntent().getIntExtra("com.closeli.cotcloud.aws.SchedulePosition", 0);
        if (schedule != null && position > 0) {
            ((TextView) findViewById(R.id.schedule_edit_tv_title)).setText(getString(R.string.schedule_edit_title_position, position));
        }
    }
}
