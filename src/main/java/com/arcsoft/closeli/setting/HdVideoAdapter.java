package com.arcsoft.closeli.setting;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.closeli.cotcloud.aws.R;

/**
 * Rows of the video format dialog; the row index is the HD video level (0 SD, 1 HD, 2 auto).
 */
class HdVideoAdapter extends ArrayAdapter<String> {
	HdVideoAdapter(Context context) {
		super(context, R.layout.setting_option_item, new String[] {context.getString(R.string.setting_video_format_sd),
				context.getString(R.string.setting_video_format_hd), context.getString(R.string.setting_video_format_auto)});
	}
}
