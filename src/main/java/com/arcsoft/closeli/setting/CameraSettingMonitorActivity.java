/*
 * Drives a pan-tilt camera and saves whether it returns to its watch position. onCreate resolves
 * the camera and binds all four arrows to one shared PtzButtonListener. The switch writes
 * monitorMode, and Save starts a SaveMonitorTask. loadMode sets the switch from the profile.
 * sendCommand picks the purchase channel or XMPP by AppConfig.usePurchaseChannel, and both
 * callbacks pass into onCommandResult, which only reports failures. beforeSave, showProgressDialog
 * and afterSave lock and unlock every control and manage a single reused progress dialog.
 */
package com.arcsoft.closeli.setting;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppClient;
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.closeli.xmpp.XmppMessage2;
import com.arcsoft.closeli.xmpp.XmppResponse;
import com.arcsoft.esd.Profile;
import com.closeli.cotcloud.aws.R;

/**
 * Aims a pan-tilt camera (src extra) with four arrows and saves its watch position. A tap moves one
 * step (command 5), a long press moves until release (command 82, then 82 with 0), see
 * PtzButtonListener. The switch chooses whether the camera returns to the saved position
 * (monitorMode 1) or not (0); Save sends it as command 96 through SaveMonitorTask.
 */
public class CameraSettingMonitorActivity extends BaseActivity {
	CameraInfo camera;
	boolean altPtzMode;
	/**
	 * 1 while the switch is checked, 0 otherwise; it stays 0 until the switch changes.
	 */
	int monitorMode;
	ImageButton leftButton;
	ImageButton rightButton;
	ImageButton upButton;
	ImageButton downButton;
	private CompoundButton modeSwitch;
	private View saveButton;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		camera = CameraManager.getInstance().getCamera(getIntent().getStringExtra("com.closeli.cotcloud.aws.src"));
		// An unknown camera closes the screen before any view is used.
		if (camera == null) {
			finish();
			return;
		}
		setContentView(R.layout.camera_setting_monitor);
		altPtzMode = AppConfig.supportAltPtzMode;

		findViewById(R.id.monitor_tv_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// One listener serves all four arrows and tells them apart by the view it receives.
		PtzButtonListener ptzListener = new PtzButtonListener(this);
		leftButton = bindArrow(R.id.ib_ptz_left, ptzListener);
		rightButton = bindArrow(R.id.ib_ptz_right, ptzListener);
		upButton = bindArrow(R.id.ib_ptz_up, ptzListener);
		downButton = bindArrow(R.id.ib_ptz_down, ptzListener);

		modeSwitch = (CompoundButton) findViewById(R.id.monitor_cb_mode);
		modeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				monitorMode = isChecked ? 1 : 0;
			}
		});
		saveButton = findViewById(R.id.monitor_btn_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SaveMonitorTask(CameraSettingMonitorActivity.this).execute();
			}
		});
		loadMode();
	}

	private ImageButton bindArrow(int id, PtzButtonListener listener) {
		ImageButton button = (ImageButton) findViewById(id);
		button.setOnClickListener(listener);
		button.setOnLongClickListener(listener);
		// Touch is registered as well as click and long click because only touch events report the
		// finger lifting.
		button.setOnTouchListener(listener);
		return button;
	}

	/**
	 * The switch starts from the saved watch state in the camera's profile.
	 */
	private void loadMode() {
		new AsyncTask<Void, Void, Profile>() {
			@Override
			protected Profile doInBackground(Void... params) {
				return CameraManager.getInstance().getProfile(camera.getSrcId(), false);
			}

			@Override
			protected void onPostExecute(Profile profile) {
				// If the profile or its cDeviceLensPTZ is missing, the switch keeps its layout
				// default.
				if (!isFinishing() && profile != null && profile.cDeviceLensPTZ != null) {
					// setChecked fires the change listener when the state changes, so monitorMode
					// follows the loaded state.
					modeSwitch.setChecked(profile.cDeviceLensPTZ.status);
				}
			}
		}.execute();
	}

	/**
	 * Sends one pan-tilt command to the camera (command 1793 with the type).
	 */
	final void sendCommand(int type, int value) {
		if (AppConfig.usePurchaseChannel) {
			// On this channel the type is passed as the command itself, with no 1793 around it.
			PurchaseManager.send(camera.getSrcId(), type, Integer.valueOf(value), purchaseCallback);
		} else {
			XmppClient.send(camera.getSrcId(), new XmppMessage2(1793, type, Integer.valueOf(value)), xmppCallback);
		}
	}

	final void showProgressDialog(String title, String message) {
		// The first call creates the dialog; later calls only update the message and show it again
		// until afterSave drops it.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, title, message, true, false);
		} else {
			progressDialog.setMessage(message);
			progressDialog.show();
		}
	}

	final void beforeSave() {
		// Disabling every control stops arrows and a second Save while a save is running.
		setControlsEnabled(false);
	}

	final void afterSave() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		setControlsEnabled(true);
	}

	private void setControlsEnabled(boolean enabled) {
		leftButton.setEnabled(enabled);
		rightButton.setEnabled(enabled);
		upButton.setEnabled(enabled);
		downButton.setEnabled(enabled);
		modeSwitch.setEnabled(enabled);
		saveButton.setEnabled(enabled);
	}

	final void onCommandResult(String srcId, final boolean success) {
		// Only failures for this camera are reported; success stays silent.
		if (camera.getSrcId().equalsIgnoreCase(srcId) && !success) {
			// Posted with runOnUiThread so the toast is shown on the main thread, whatever thread
			// the callback runs on.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppUtils.showToast(CameraSettingMonitorActivity.this, R.string.setting_failed);
				}
			});
		}
	}

	private final XmppCallback xmppCallback = new XmppCallback() {
		@Override
		public void onResponse(String srcId, XmppMessage message, XmppResponse response) {
			// A result code of 0 counts as success.
			onCommandResult(srcId, response.getResultCode() == 0);
		}
	};

	private final PurchaseCallback purchaseCallback = new PurchaseCallback() {
		@Override
		public void onResult(String srcId, int command, int type, Object data, int result) {
			onCommandResult(srcId, result == 0);
		}
	};
}
