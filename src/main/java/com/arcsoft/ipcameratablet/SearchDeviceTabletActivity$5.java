package com.arcsoft.ipcameratablet;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.Logger;

/**
 * The "go to Wi-Fi" button of the ad hoc setup: opens the system Wi-Fi settings, where the user
 * joins the camera's own network. The pending flag is cleared when the screen comes back.
 */
class SearchDeviceTabletActivity$5 implements View.OnClickListener {
	final SearchDeviceTabletActivity activity;

	SearchDeviceTabletActivity$5(SearchDeviceTabletActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		AppConfig.adHocConnecting = true;
		try {
			activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
		} catch (ActivityNotFoundException e) {
			AppConfig.adHocConnecting = false;
			Logger.error("SearchDeviceActivity", "Wi-Fi settings not found");
		}
	}
}
