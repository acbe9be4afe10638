package com.arcsoft.closeli.setting;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.closeli.cotcloud.aws.R;

/**
 * Rows of the alert summary frequency dialog; rows 0, 1 and 2 are a summary every 10, 30 and 60
 * minutes.
 */
class SummaryFrequencyAdapter extends ArrayAdapter<String> {
	SummaryFrequencyAdapter(Context context) {
		super(context, R.layout.setting_option_item, new String[] {context.getString(R.string.notification_summary_time1),
				context.getString(R.string.notification_summary_time2), context.getString(R.string.notification_summary_time3)});
	}
}
