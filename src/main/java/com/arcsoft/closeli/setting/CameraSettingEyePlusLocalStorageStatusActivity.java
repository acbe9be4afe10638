package com.arcsoft.closeli.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.utils.BaseActivity;
import com.closeli.cotcloud.aws.R;

/**
 * Shows the SD-card state handed over in the Setting_sdcard_status extra: 2 abnormal, 3 normal,
 * anything else no card.
 */
public class CameraSettingEyePlusLocalStorageStatusActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_setting_local_storage_status);
		findViewById(R.id.local_storage_tv_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		int status = getIntent().getIntExtra("com.closeli.cotcloud.aws.Setting_sdcard_status", 1);
		((TextView) findViewById(R.id.local_storage_tv_status)).setText(statusText(status));
	}

	/**
	 * The text for an SD-card state as the profile reports it.
	 */
	static int statusText(int status) {
		if (status == 2) {
			return R.string.setting_sdcard_status_unnormal;
		} else if (status == 3) {
			return R.string.setting_sdcard_status_normal;
		}
		return R.string.setting_sdcard_status_none;
	}
}
