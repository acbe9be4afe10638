package com.arcsoft.closeli.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.geofence.GeofenceRemover;
import com.arcsoft.closeli.utils.AppUtils;
import com.closeli.cotcloud.aws.R;

/**
 * Hears from GeofenceRemover for the schedule screen (registered with LocalBroadcastManager while
 * the screen is in front). Once the camera's geofence is gone, this phone's location rule is
 * switched off on the server too; when it could not be removed the location stays set, and the
 * switch shows that again.
 */
public class GeofenceReceiver extends BroadcastReceiver {
    private final CameraSettingScheduleActivity activity;

    public GeofenceReceiver(CameraSettingScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("Geofence Detection", "GeofenceReceiver: " + action);
        if (GeofenceRemover.ACTION_GEOFENCES_DELETED.equals(action)) {
            activity.dismissProgress();
            if (activity.lbsStatus != null && activity.lbsStatus.enable) {
                activity.disableLbsStatus(activity.lbsStatus, true);
            }
        } else if (GeofenceRemover.ACTION_GEOFENCES_ERROR.equals(action)) {
            activity.dismissProgress();
            AppUtils.showToast(activity, activity.getString(R.string.msg_18));
            if (activity.lbsStatus != null && activity.lbsStatus.enable) {
                activity.locationSwitch.setChecked(true, false);
                activity.locationContent.setVisibility(View.VISIBLE);
            }
        }
    }
}
