/*
 * Re-reads the camera's update info to refresh the firmware and embedded app version rows and to
 * show or hide the update row. It is posted through the fragment's handler by updateListener and
 * cameraInfoListener, so it runs on that handler's thread.
 */
package com.arcsoft.closeli.setting;

import android.view.View;

import com.arcsoft.closeli.data.CameraUpdateInfo;
import com.arcsoft.closeli.widget.SettingItemView;
import com.closeli.cotcloud.aws.R;

class FirmwareRefreshRunnable implements Runnable {
	final CameraSettingDetailsFragment fragment;

	FirmwareRefreshRunnable(CameraSettingDetailsFragment fragment) { this.fragment = fragment; }

	@Override
	public void run() {
		final CameraUpdateInfo updateInfo = fragment.cameraInfo.getUpdateInfo();
		if (updateInfo != null)
		{
			((SettingItemView) fragment.rootView.findViewById(R.id.camera_details_siv_firmware)).setSubtitleText(updateInfo.getFirmwareVersion());
			((SettingItemView) fragment.rootView.findViewById(R.id.camera_details_siv_embedded_app)).setSubtitleText(updateInfo.getAppVersion());
		}
		// Null when firmware updates are unsupported or the product is CloseliSMB, because
		// initViews assigns it only otherwise.
		if (fragment.firmwareUpdateItem != null)
		{
			fragment.firmwareUpdateItem.setVisibility(fragment.cameraInfo.hasFirmwareUpdate() ? View.VISIBLE : View.GONE);
		}
	}
}
