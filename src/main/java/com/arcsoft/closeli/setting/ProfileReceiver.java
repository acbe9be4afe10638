/*
 * Receives the camera profile broadcast that the fragment registers in onCreate. It replaces the
 * fragment's detailsInfo and refreshes the time zone and anti-flicker rows, then recomputes which
 * rows are editable.
 */
package com.arcsoft.closeli.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.utils.TimeZoneUtils;
import com.closeli.cotcloud.aws.R;

class ProfileReceiver extends BroadcastReceiver {
	final CameraSettingDetailsFragment fragment;

	ProfileReceiver(CameraSettingDetailsFragment fragment) { this.fragment = fragment; }

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts arriving after the fragment has finished are ignored.
		if (fragment.isFinished()) return;

		String action = intent.getAction();
		// Only broadcasts whose "src" matches this camera, ignoring case, are handled.
		if(!TextUtils.isEmpty(action)
				&& fragment.cameraInfo.getSrcId().equalsIgnoreCase(intent.getStringExtra("com.closeli.cotcloud.aws.src"))) {
			if(action.equalsIgnoreCase("com.closeli.cotcloud.aws.getprofile")) {
				Bundle bundle = intent.getBundleExtra("com.closeli.cotcloud.aws.paramprofile");
				// The profile is replaced outright, so a bundle without it leaves detailsInfo null
				// and the rows are turned off below.
				fragment.detailsInfo = bundle.getParcelable("com.closeli.cotcloud.aws.ResultActionCameraDetals");
				if(fragment.detailsInfo != null) {
					fragment.timeZoneItem.setSubtitleText(TimeZoneUtils.getDisplayName(fragment.getActivity(), fragment.detailsInfo.getTimeZone()));
					String str = "";

					// Only 60 and 50 get a label; any other value blanks the subtitle.
					if(fragment.detailsInfo.getAntiFlicker() == 60) {
						str = fragment.getString(R.string.setting_anti_flicker_60hz);
					} else if(fragment.detailsInfo.getAntiFlicker() == 50) {
						str = fragment.getString(R.string.setting_anti_flicker_50hz);
					}

					fragment.antiFlickerItem.setSubtitleText(str);
				}
				// This is what turns the editable rows on once the first profile arrives, since
				// updateEnabledState requires detailsInfo.
				fragment.updateEnabledState(DeviceManager.isOnline(fragment.cameraInfo.getSrcId()));
			}
		}
	}
}
