/*
 * Opens the time zone editor when the time zone row is tapped, or shows the failure dialog when
 * the row is locked.
 */
package com.arcsoft.closeli.setting;

import android.content.Intent;
import android.view.View;

class TimezoneClickListener implements View.OnClickListener {
	final CameraSettingDetailsFragment fragment;

	TimezoneClickListener(CameraSettingDetailsFragment fragment) { this.fragment = fragment; }

	@Override
	public void onClick(View view) {
		// Selected marks a row locked by setItemEnabled.
		if(fragment.timeZoneItem.isSelected()) {
			fragment.showOperationFailedDialog();
		} else {
			Intent intent = new Intent(fragment.getActivity(), CameraSettingTimezoneEditActivity.class);
			intent.putExtra("com.closeli.cotcloud.aws.src", fragment.cameraInfo.getSrcId());
			// Reaching here means the row is enabled and not locked, which updateEnabledState
			// allows only while detailsInfo is set; the result returns with request code 0.
			intent.putExtra("com.closeli.cotcloud.aws.timezone", fragment.detailsInfo.getTimeZone());
			fragment.startActivityForResult(intent, 0);
		}
	}
}
