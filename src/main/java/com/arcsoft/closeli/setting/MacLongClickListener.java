/*
 * Copies the camera's MAC address to the clipboard on a long press and confirms it with a toast;
 * initViews installs it only when AppConfig.copyMacAddress is set.
 */
package com.arcsoft.closeli.setting;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import com.arcsoft.closeli.utils.AppUtils;
import com.closeli.cotcloud.aws.R;

class MacLongClickListener implements View.OnLongClickListener {
	final CameraSettingDetailsFragment fragment;

	MacLongClickListener(CameraSettingDetailsFragment fragment) { this.fragment = fragment; }

	@Override
	public boolean onLongClick(View v) {
		ClipboardManager cmb = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(fragment.cameraInfo.getMacAddress());
		AppUtils.showToast(fragment.getActivity(), fragment.getResources().getString(R.string.copy_macaddress_success));
		// Returning true consumes the long press.
		return true;
	}
}
