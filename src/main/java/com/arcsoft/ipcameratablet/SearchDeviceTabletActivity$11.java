package com.arcsoft.ipcameratablet;

import android.content.DialogInterface;

import com.arcsoft.closeli.discovery.WifiDialogHelper;

/**
 * When the connect dialog shows, its helper sets the dialog up for input (focus and keyboard).
 */
class SearchDeviceTabletActivity$11 implements DialogInterface.OnShowListener {
	final SearchDeviceTabletActivity activity;
	final WifiDialogHelper helper;

	SearchDeviceTabletActivity$11(SearchDeviceTabletActivity activity, WifiDialogHelper helper) {
		this.activity = activity;
		this.helper = helper;
	}

	public void onShow(DialogInterface dialog) {
		helper.onDialogShown();
	}
}
