/*
 * Handles the OK button of the open-failure dialog. It dismisses the dialog and clears the
 * activity's reference to it, shows a toast when there is no network connection, and finishes the
 * activity unless it holds several items.
 */
package com.arcsoft.closeli;

import android.content.DialogInterface;

import com.arcsoft.closeli.network.NetworkUtils;
import com.arcsoft.closeli.utils.AppUtils;
import com.closeli.cotcloud.aws.R;

/**
 * error dialog click listener
 */
class ErrorDialogClickListener implements DialogInterface.OnClickListener{
	final VideoViewActivity activity;

	ErrorDialogClickListener(VideoViewActivity videoViewActivity)
	{
		activity = videoViewActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Dismissing also runs the dismiss listener set in showOpenFailedDialog, and that listener
		// calls finish().
		dialog.dismiss();
		activity.errorDialog = null;
		// Check wifi network
		if (!NetworkUtils.isConnected()) {
			AppUtils.showToast(activity, activity
					.getString(R.string.check_wifi_done));
		}
		if (!activity.hasMultipleItems()) {
			activity.finish();
		}
	}
}
