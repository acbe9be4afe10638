package com.arcsoft.closeli.setting;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.closeli.cotcloud.aws.R;

/**
 * Rows of the anti-flicker dialogs: 60 Hz (row 0) and 50 Hz (row 1).
 */
class AntiFlickerAdapter extends ArrayAdapter<String> {
	AntiFlickerAdapter(Context context) {
		super(context, R.layout.setting_option_item, new String[] {context.getString(R.string.setting_anti_flicker_60hz),
				context.getString(R.string.setting_anti_flicker_50hz)});
	}
}
