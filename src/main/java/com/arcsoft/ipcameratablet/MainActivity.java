/*
 * Hosts the main tablet screen: it picks the orientation, inflates the layout, and hands all work
 * to MainTabletPage. Each lifecycle call, key press, new intent and activity result is forwarded
 * to that controller, and most steps log a timestamp.
 */
package com.arcsoft.ipcameratablet;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.closeli.cotcloud.aws.R;

@SuppressWarnings("deprecation")
@TargetApi(11)
public class MainActivity extends BaseActivity {
	private final String tag = "MainActivity";
	private MainTabletPage controller;

	@Override
	public void onCreate(Bundle bundle) {
		Logger.info(tag, "TimeTest MainActivity onCreate end: " + System.currentTimeMillis());
		Logger.info(tag, "TimeTest MainActivity onCreate start: " + System.currentTimeMillis());
		// Set before super.onCreate and the layout, so phones stay in portrait and tablets follow
		// the sensor in landscape.
		setRequestedOrientation(AppUtils.isPhone(this) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		super.onCreate(bundle);
		setContentView(R.layout.tbmain);
		// Passed through as a start result code, with 0 when the launching intent gives none.
		int mStartResult = getIntent().getIntExtra("com.closeli.cotcloud.aws.startresult", 0);
		controller = new MainTabletPage(this, findViewById(R.id.main_container), mStartResult);
		controller.onCreate();
		Logger.info(tag, "TimeTest MainActivity onCreate end: " + System.currentTimeMillis());
	}

	@Override
	public boolean onKeyDown(int i, KeyEvent keyevent) {
		// Returns false, leaving the key unhandled, when no controller exists yet; otherwise the
		// controller decides.
		return (controller != null) && controller.onKeyDown(i, keyevent);
	}

	@Override
	public void onStart() {
		Logger.info(tag, "TimeTest MainActivity onStart end: " + System.currentTimeMillis());
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		controller.onResume();
		Logger.info(tag, "TimeTest MainActivity onResume end: " + System.currentTimeMillis());
	}

	@Override
	public void onPause() {
		Logger.info(tag, "TimeTest MainActivity onPause end: " + System.currentTimeMillis());
		super.onPause();
		controller.onPause();
	}

	@Override
	public void onStop() {
		Logger.info(tag, "TimeTest MainActivity onStop end: " + System.currentTimeMillis());
		super.onStop();
		controller.onStop();
	}

	@Override
	public void onDestroy() {
		Logger.info(tag, "TimeTest MainActivity onDestroy end: " + System.currentTimeMillis() + " is finished by user : " + isFinishing());
		super.onDestroy();
		// The controller is torn down after the activity's own onDestroy, and it relies on
		// onCreate having set it.
		controller.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.info(tag, "TimeTest MainActivity onNewIntent end: " + System.currentTimeMillis());
		super.onNewIntent(intent);
		controller.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The controller sees the result before the base class does.
		controller.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
