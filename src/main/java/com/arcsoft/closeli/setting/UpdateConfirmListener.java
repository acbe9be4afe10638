package com.arcsoft.closeli.setting;

import android.content.DialogInterface;

import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.update.CameraCheckClient;
import com.arcsoft.closeli.utils.AppUtils;
import com.closeli.cotcloud.aws.R;

/**
 * On confirm, starts the firmware update off the main thread and finishes the activity if the
 * camera is connected. Otherwise it shows a lost-connection toast and stays.
 */
class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final CameraSettingDetailsFragment fragment;

	UpdateConfirmListener(CameraSettingDetailsFragment fragment) { this.fragment = fragment; }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Clears the fragment's reference so later show methods don't dismiss an already closed
		// dialog.
		fragment.dialog = null;
		if(DeviceManager.isOnline(fragment.cameraInfo.getSrcId())) {
			final CameraInfo camera = fragment.cameraInfo;
			new Thread(() -> CameraCheckClient.updateFirmware(camera)).start();
			fragment.getActivity().finish();
		} else {
			AppUtils.showToast(fragment.getActivity(), fragment.getString(R.string.lost_connection));
		}
	}
}
