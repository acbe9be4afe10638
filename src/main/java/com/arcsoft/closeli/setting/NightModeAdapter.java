package com.arcsoft.closeli.setting;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.closeli.cotcloud.aws.R;

/**
 * Rows of the night mode dialog; the row index is the night vision mode (0 off, 1 on, 2 auto).
 */
class NightModeAdapter extends ArrayAdapter<String> {
	NightModeAdapter(Context context) {
		super(context, R.layout.setting_option_item, new String[] {context.getString(R.string.setting_off), context.getString(R.string.setting_on),
				context.getString(R.string.setting_auto)});
	}
}
