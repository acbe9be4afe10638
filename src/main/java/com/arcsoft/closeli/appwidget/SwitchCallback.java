/*
 * Handles the reply to the switch request sent by applySwitchState and re-enables every widget
 * that was disabled for it.
 */
package com.arcsoft.closeli.appwidget;

import android.content.Context;

import com.arcsoft.closeli.data.CameraWidgetItem;
import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.utils.AppUtils;
import com.closeli.cotcloud.aws.R;

import java.util.List;

class SwitchCallback implements PurchaseCallback {
	final HomeScreenWidget owner;
	final List widgets;
	final int mode;
	final Context context;
	final CameraWidgetItem item;

	SwitchCallback(HomeScreenWidget owner, List widgets, int mode, Context context,
			CameraWidgetItem item) {
		this.owner = owner;
		this.widgets = widgets;
		this.mode = mode;
		this.context = context;
		this.item = item;
	}

	@Override
	public void onResult(String src, int id, int preResult, Object result,
			int errorCode) {
		boolean success = false;
		// Only errorCode 0 counts as success; any other value is a failure.
		if (errorCode == 0) {
			success = true;
		}

		// update the items and their widget views
		int size = widgets.size();
		for (int i = 0; i < size; i++) {
			CameraWidgetItem item = (CameraWidgetItem) widgets.get(i);
			if (success) {
				// On success each item takes the requested mode as its state. On failure the state
				// is kept, but the items are still re-enabled so the switch can be tapped again.
				item.setState(mode);
			}
			owner.enableWidget(context, item, true);
		}

		// show error message
		if (!success) {
			// Request mode 1 selects the turn-on failure text and any other mode the turn-off
			// text. The name comes from the item field, which is the first widget in the list.
			int resId = (mode == 1) ? 
					R.string.widget_turn_on_failed : R.string.widget_turn_off_failed;
			AppUtils.showToast(context,
					String.format(context.getString(resId), item.getName()));
		}
	}
}
