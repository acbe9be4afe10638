package com.arcsoft.ipcameratablet;

import android.view.View;
import android.widget.AdapterView;

import com.arcsoft.closeli.data.WifiEntry;

/**
 * A tap on a network of the Wi-Fi list opens its connect dialog. Position 0 is the list's pull
 * header, so the networks start at position 1.
 */
class SearchDeviceTabletActivity$25 implements AdapterView.OnItemClickListener {
	final SearchDeviceTabletActivity activity;

	SearchDeviceTabletActivity$25(SearchDeviceTabletActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (activity.currentMode != activity.modeWifi) {
			return;
		}
		int index = position - 1;
		if (index >= 0 && index < activity.wifiList.size()) {
			WifiEntry wifi = activity.wifiList.get(index);
			if (wifi != null) {
				SearchDeviceTabletActivity.showWifiDialog(activity, wifi);
			}
		}
	}
}
