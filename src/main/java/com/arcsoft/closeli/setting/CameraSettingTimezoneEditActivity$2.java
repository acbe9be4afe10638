package com.arcsoft.closeli.setting;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * A picked time zone is sent to the camera as "<id> <offset text> offset <seconds>", the form the
 * cameras carry (see TimeZoneUtils); the reply handlers then return it to the caller.
 */
class CameraSettingTimezoneEditActivity$2 implements AdapterView.OnItemClickListener {
    final CameraSettingTimezoneEditActivity activity;
    final TimezoneListAdapter adapter;

    CameraSettingTimezoneEditActivity$2(CameraSettingTimezoneEditActivity activity, TimezoneListAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, Object> zone = this.adapter.getItem(position);
        this.activity.timezone = zone.get("id") + " " + zone.get("gmt") + " offset "
                + (((Integer) zone.get("offset")).intValue() / 1000);
        this.activity.timezoneName = (String) zone.get("name");
        this.activity.sendTimezoneRequest(this.activity.deviceId, this.activity.responseType, this.activity.timezone);
    }
}
