/*
 * Opens the device name editor when the name row is tapped, or shows the failure dialog when the
 * row is locked.
 */
package com.arcsoft.closeli.setting;

import android.content.Intent;
import android.view.View;

class DeviceNameClickListener implements View.OnClickListener {
	final CameraSettingDetailsFragment fragment;

	DeviceNameClickListener(CameraSettingDetailsFragment fragment) { this.fragment = fragment; }

	@Override
	public void onClick(View view) {
		// Selected marks a row locked by setItemEnabled.
		if(fragment.deviceNameItem.isSelected()) {
			fragment.showOperationFailedDialog();
		} else {
			Intent intent = new Intent(fragment.getActivity(), CameraSettingDeviceNameEditActivity.class);
			intent.putExtra("com.closeli.cotcloud.aws.src", fragment.cameraInfo.getSrcId());
			intent.putExtra("com.closeli.cotcloud.aws.devicename", fragment.cameraInfo.getDeviceName());
			// Request code 0; the edited name returns through the fragment's onActivityResult with
			// the ResultActionDeviceName action.
			fragment.startActivityForResult(intent, 0);
		}
	}
}
