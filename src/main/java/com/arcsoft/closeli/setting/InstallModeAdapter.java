package com.arcsoft.closeli.setting;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.closeli.cotcloud.aws.R;

/**
 * Rows of the fisheye install mode dialog; row 0 is position 1 (ceiling), row 1 position 2 (wall).
 */
class InstallModeAdapter extends ArrayAdapter<String> {
	InstallModeAdapter(Context context) {
		super(context, R.layout.setting_option_item, new String[] {context.getString(R.string.setting_install_mode_top),
				context.getString(R.string.setting_install_mode_wall)});
	}
}
