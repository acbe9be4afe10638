package com.arcsoft.closeli.setting;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.closeli.cotcloud.aws.R;

/**
 * Rows of the video quality dialog, from High (row 0) to Low (row 2).
 */
class VideoQualityAdapter extends ArrayAdapter<String> {
	VideoQualityAdapter(Context context) {
		super(context, R.layout.setting_option_item, new String[] {context.getString(R.string.setting_high), context.getString(R.string.setting_medium),
				context.getString(R.string.setting_low)});
	}
}
