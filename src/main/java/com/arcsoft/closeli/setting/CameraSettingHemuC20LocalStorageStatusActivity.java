/*
 * Fetches the camera's profile off the main thread and shows its SD-card state. The status number
 * is turned into text by CameraSettingEyePlusLocalStorageStatusActivity.statusText, so both
 * screens map the numbers the same way.
 */
package com.arcsoft.closeli.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.esd.Profile;
import com.closeli.cotcloud.aws.R;

/**
 * Shows the state of the local storage (SD card) of the camera named by the src extra, read from
 * its profile.
 */
public class CameraSettingHemuC20LocalStorageStatusActivity extends BaseActivity {
	private String srcId;
	private TextView statusText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_setting_local_storage_status);
		srcId = getIntent().getStringExtra("com.closeli.cotcloud.aws.src");
		findViewById(R.id.local_storage_tv_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		statusText = (TextView) findViewById(R.id.local_storage_tv_status);
		// Shows the loading text until the task returns.
		statusText.setText(R.string.loading);
		new AsyncTask<Void, Void, Profile>() {
			@Override
			protected Profile doInBackground(Void... params) {
				return CameraManager.getInstance().getProfile(srcId, false);
			}

			@Override
			protected void onPostExecute(Profile profile) {
				if (isFinishing()) {
					return;
				}
				// A failed load clears the loading text and shows a toast, so no state is shown.
				if (profile == null) {
					statusText.setText("");
					AppUtils.showToast(CameraSettingHemuC20LocalStorageStatusActivity.this, R.string.load_camera_failed);
					return;
				}
				// A profile without cSDCard uses 1, which statusText maps to the no-card text, as
				// the other screen does when its extra is missing.
				statusText.setText(CameraSettingEyePlusLocalStorageStatusActivity.statusText(
						profile.cSDCard != null ? profile.cSDCard.status : 1));
			}
		}.execute();
	}
}
