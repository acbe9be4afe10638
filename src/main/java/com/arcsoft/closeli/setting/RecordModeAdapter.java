package com.arcsoft.closeli.setting;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.closeli.cotcloud.aws.R;

/**
 * Rows of the SD-card record mode dialog; row N is mode N + 1 (none, event, continuous).
 */
class RecordModeAdapter extends ArrayAdapter<String> {
	RecordModeAdapter(Context context) {
		super(context, R.layout.setting_option_item, new String[] {context.getString(R.string.setting_record_mode_none),
				context.getString(R.string.setting_record_mode_event), context.getString(R.string.setting_record_mode_continuous)});
	}
}
