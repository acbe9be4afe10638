package com.arcsoft.ipcameratablet;

import com.arcsoft.closeli.widget.PullToRefreshListView;

/**
 * Pulling the list down refreshes it: the Wi-Fi screen asks the cameras for their networks again
 * (with no camera found there is nothing to ask, and the pull ends), any other screen searches
 * again. There is never more to load at the end of the list.
 */
class SearchDeviceTabletActivity$26 implements PullToRefreshListView.XListViewListener {
	final SearchDeviceTabletActivity activity;

	SearchDeviceTabletActivity$26(SearchDeviceTabletActivity activity) {
		this.activity = activity;
	}

	public void onRefresh() {
		if (activity.currentMode == activity.modeWifi) {
			activity.loadWifiList();
			if (activity.devices.isEmpty()) {
				activity.stopRefreshing();
			}
		} else {
			activity.uiHandler.sendEmptyMessage(activity.firstIndex);
		}
	}

	public void onLoadMore() {
		activity.stopRefreshing();
	}
}
