/*
 * Runs the alert settings screen for one camera: motion, sound, face, phone and email alerts, the
 * alerts-off schedule and the summary notification interval. Starting values come from Intent
 * extras in onCreate. When the screen is opened from the player, they come instead from a camera
 * Profile loaded in the background, and a later getprofile broadcast for the same camera can
 * replace them. Switch toggles go through checkedChangeListener to saveAlertValue or
 * setEmailAlerts, which send the change over the purchase channel or XMPP and reconcile the status
 * fields and switches when the reply arrives. The status fields are shared by these callbacks and
 * are handed back to the caller by setResultIntent when Back is pressed. updateControlsEnabled
 * decides which controls are usable, and it runs again whenever DeviceManager reports a change.
 */
package com.arcsoft.closeli.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.CameraDataListener;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.ProductType;
import com.arcsoft.closeli.analytics.StatsEvent;
import com.arcsoft.closeli.analytics.StatsStep;
import com.arcsoft.closeli.analytics.StatsTracker;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.data.FaceInfo;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.face.FaceManager;
import com.arcsoft.closeli.purchase.CloseliServiceActivity;
import com.arcsoft.closeli.purchase.DVRPlanActivity;
import com.arcsoft.closeli.purchase.HemuDVRPlanPurchaseActivity;
import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.upns.UpnsCallback;
import com.arcsoft.closeli.upns.UpnsManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity2;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.widget.SettingItemView;
import com.arcsoft.closeli.widget.SettingsSwitch;
import com.arcsoft.closeli.xmpp.ScheduleInfo;
import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppClient;
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.closeli.xmpp.XmppMessage2;
import com.arcsoft.closeli.xmpp.XmppResponse;
import com.arcsoft.esd.Profile;
import com.arcsoft.esd.Support;
import com.arcsoft.esd.ValueInfo;
import com.closeli.cotcloud.aws.R;

import java.text.DateFormat;
import java.util.ArrayList;

public class CameraSettingNotificationActivity extends BaseActivity2 {

	/**
	 * Last known alert states. The callbacks keep them in step with the switches, and
	 * setResultIntent returns them to the caller.
	 */
	boolean motionStatus;
	boolean soundStatus;
	boolean faceStatus;
	boolean emailStatus;
	boolean phoneNotificationStatus;
	/**
	 * Summary interval. A value of 0 ticks the knowall row, and 10, 30 and 60 select the three
	 * summary-time texts. The value 65535, or a camera without interval support, hides the whole
	 * preference row.
	 */
	int notificationInterval = 0;
	/**
	 * Alerts-off schedules. They are passed to the schedule screen and replaced by its result or
	 * by a loaded profile.
	 */
	ArrayList<ScheduleInfo> scheduleList;
	/**
	 * Mute schedules. They are passed to the camera sound screen and replaced by its result.
	 */
	ArrayList<ScheduleInfo> muteScheduleList;
	CameraInfo cameraInfo;
	/**
	 * Its isSoundOn() gates the sound switch, which is shown on only when both this and
	 * soundStatus are true.
	 */
	CameraSettingSoundActivity.CameraSoundInfo cameraSoundInfo;
	/**
	 * Rebuilt on every onResume and given the camera's time zone.
	 */
	DateFormat dateFormat;

	SettingsSwitch motionSwitch;
	SettingsSwitch soundSwitch;
	SettingsSwitch faceSwitch;
	SettingsSwitch emailSwitch;
	SettingsSwitch phoneSwitch;
	private TextView offAtText;
	TextView notifyTimeText;
	SettingItemView recognizedPeopleView;// Face recognition.
	SettingItemView sendToView;

	View alertsOffAtView;
	View emailView;
	View faceDetectionView; // Face detection.
	private View motionDetectionView; // Motion detection.
	private View soundDetectionView; // Sound detection.

	/**
	 * Set only from the service purchase result, and returned in setResultIntent.
	 */
	private String dvrServiceName;
	/**
	 * Holds the dialog from the latest showProgressDialog call. dismissProgressDialog clears it
	 * back to null.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set when the screen is opened from the player. In that case the preference row is hidden,
	 * the profile is loaded, and the controls stay disabled until the profile arrives.
	 */
	private boolean startFromPlayer = false;
	/**
	 * Once created, it gets the first chance to handle key-up events in onKeyUp.
	 */
	FaceRecognitionFragment faceRecognitionFragment;

	/**
	 * Null until the email query answers or the email screen returns a list.
	 */
	ArrayList<String> emailAddresses;
	/**
	 * One slot shared by every dialog on this screen. Each show method dismisses the dialog
	 * already in it before building a new one.
	 */
	AlertDialog alertDialog;

	/**
	 * These support flags default to true when the extra is absent.
	 */
	boolean supportNotificationInterval;
	boolean supportFaceDetection;
	boolean supportMotionDetection;
	boolean supportMotionSensitivity;
	boolean supportSoundDetection;
	boolean emailPending = false;
	/**
	 * Stays null unless loadProfile succeeds. In player mode, updateControlsEnabled keeps every
	 * control disabled while it is null.
	 */
	Profile profile = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tablets are locked to sensor landscape and phones to portrait.
		if (!AppUtils.isPhone(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.camera_setting_notification);
		// Registered here and removed in onDestroy, so device status changes reach the handler
		// only while the activity exists.
		DeviceManager.addListener(deviceListener);

		// Looks the camera up by the src extra. HemuPro builds fall back to findCamera. Every
		// later method dereferences cameraInfo without a check, so one of these lookups must find
		// the camera.
		cameraInfo = CameraManager.getInstance().getCamera(getIntent().getStringExtra("com.closeli.cotcloud.aws.src"));
		if (cameraInfo == null) {
			if (AppConfig.productType == ProductType.HemuPro) {
				cameraInfo = CameraManager.getInstance().findCamera(getIntent().getStringExtra("com.closeli.cotcloud.aws.src"));
			}
		}
		// Alert states default to false when the extra is missing.
		motionStatus = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.AlertsMotionStatus", false);
		soundStatus = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.AlertsSoundStatus", false);
		faceStatus = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.AlertsFaceStatus", false);
		emailStatus = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.AlertsEmailStatus", false);
		notificationInterval = getIntent().getIntExtra("com.closeli.cotcloud.aws.NotificationInterval", 0);
		phoneNotificationStatus = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.AlertsPhoneNotification", false);
		scheduleList = getIntent().getParcelableArrayListExtra("com.closeli.cotcloud.aws.ScheduleList");
		muteScheduleList = getIntent().getParcelableArrayListExtra("com.closeli.cotcloud.aws.muteScheduleList");
		dateFormat = AppUtils.getTimeFormat(this);
		cameraSoundInfo = getIntent().getParcelableExtra("com.closeli.cotcloud.aws.CameraSoundInfo");
		supportNotificationInterval = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.SupportNotificationInterval", true);
		supportFaceDetection = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.SupportFacedetection", true);
		supportMotionDetection = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.SupportMotionDetection", true);
		supportMotionSensitivity = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.SupportMotionSensitivity", true);
		supportSoundDetection = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.SupportSoundDetection", true);
		startFromPlayer = getIntent().getBooleanExtra("Start_from_player", false);

		// Must run after all the extras are read, because initViews seeds the switches and rows
		// from these fields.
		initViews();
		// From the player, the summary row is hidden and the profile fetched from the camera
		// overrides the extras once it loads.
		if (startFromPlayer) {
			findViewById(R.id.alerts_ll_preference).setVisibility(View.GONE);
			loadProfile();
		}
		// Registered here and unregistered in onDestroy.
		IntentFilter intent = new IntentFilter();
		intent.addAction("com.closeli.cotcloud.aws.getprofile");
		registerReceiver(profileReceiver, intent);
	}

	// Listeners used in this Activity.
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Each branch follows the same pattern. A selected switch is locked (see
			// setViewEnabled), so the toggle is undone 50 ms later through the handler instead of
			// inside this callback. Otherwise the change is sent.
			int id = buttonView.getId();
			if (id == R.id.alerts_ss_motion_switcher) {
				if (motionSwitch.isSelected()) {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							motionSwitch.setChecked(!isChecked, false);
						}
					}, 50);
				} else {
					// Motion alerts are saved as setting 2 with the new state.
					saveAlertValue(2, isChecked);
				}
			} else if (id == R.id.alerts_ss_sound_switcher) {
				if (soundSwitch.isSelected()) {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							soundSwitch.setChecked(!isChecked, false);
						}
					}, 50);
				} else {
					if (isChecked) {
						// Sound alerts can only be turned on while cameraSoundInfo.isSoundOn() is true.
						// Otherwise a dialog offers the camera sound screen, and cancelling it
						// unchecks the switch again.
						if (!cameraSoundInfo.isSoundOn()) {
							showSoundOffDialog();
						} else {
							// Sound alerts are saved as setting 28.
							saveAlertValue(28, isChecked);
						}
					} else {
						saveAlertValue(28, isChecked);
					}
				}
			} else if (id == R.id.alerts_ss_face_switcher) {
				if (faceSwitch.isSelected()) {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							faceSwitch.setChecked(!isChecked, false);
						}
					}, 50);
				} else {
					// When cameraInfo.isServiceRequired() is true, enabling face alerts needs a service upgrade.
					// Both dialog buttons uncheck the switch, and nothing is saved.
					if (isChecked && cameraInfo.isServiceRequired()) {
						showServiceUpgradeDialog();
					} else {
						// The recognized-people row appears only while face alerts are on and the
						// face manager is supported. The padding and the row's click handler are
						// updated to match.
						recognizedPeopleView.setVisibility(isChecked && AppConfig.supportFaceManager ? View.VISIBLE : View.GONE);
						updateFaceControllerPadding();
						saveAlertValue(66, isChecked);
					}
				}
			} else if (id == R.id.alerts_ss_email_switcher) {
				if (emailSwitch.isSelected()) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							emailSwitch.setChecked(!isChecked, false);
						}

					}, 50);
				} else {
					// Email alerts go through setEmailAlerts rather than saveAlertValue.
					setEmailAlerts(isChecked);
				}
			} else if (id == R.id.alerts_ss_phone_notification) {
				if (phoneSwitch.isSelected()) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							phoneSwitch.setChecked(!isChecked, false);
						}

					}, 50);
				} else {
					// Phone notifications are saved as setting -4095.
					saveAlertValue(-4095, isChecked);
				}
			}
		}
	};

	/**
	 * Built with no Looper argument, so it runs on the thread that creates the activity. Every
	 * message, whatever its content, re-checks which controls are usable. The toggle reverts above
	 * are also posted through it.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			updateControlsEnabled(DeviceManager.isOnline(cameraInfo.getSrcId()));
		}
	};

	private CameraDataListener deviceListener = new CameraDataListener() {

		@Override
		public void updaeData(boolean status, Object params) {
			// Only a true status triggers a refresh. A false status is ignored.
			if (status) {
				handler.sendEmptyMessage(0);
			}
		}
	};

	private final BroadcastReceiver profileReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignored once finishing. It acts only on the getprofile action for this camera's src,
			// and a missing src extra never matches.
			if (!isFinishing()) {
				String action = intent.getAction();
				if (!TextUtils.isEmpty(action)
						&& cameraInfo.getSrcId().equalsIgnoreCase(intent.getStringExtra("com.closeli.cotcloud.aws.src"))
						&& action.equalsIgnoreCase("com.closeli.cotcloud.aws.getprofile")) {
					// Reads the same extras, with the same defaults, as onCreate.
					motionStatus = intent.getBooleanExtra("com.closeli.cotcloud.aws.AlertsMotionStatus", false);
					soundStatus = intent.getBooleanExtra("com.closeli.cotcloud.aws.AlertsSoundStatus", false);
					faceStatus = intent.getBooleanExtra("com.closeli.cotcloud.aws.AlertsFaceStatus", false);
					emailStatus = intent.getBooleanExtra("com.closeli.cotcloud.aws.AlertsEmailStatus", false);
					notificationInterval = intent.getIntExtra("com.closeli.cotcloud.aws.NotificationInterval", 0);
					phoneNotificationStatus = intent.getBooleanExtra("com.closeli.cotcloud.aws.AlertsPhoneNotification", false);
					scheduleList = intent.getParcelableArrayListExtra("com.closeli.cotcloud.aws.ScheduleList");
					muteScheduleList = intent.getParcelableArrayListExtra("com.closeli.cotcloud.aws.muteScheduleList");
					dateFormat = AppUtils.getTimeFormat(CameraSettingNotificationActivity.this);
					cameraSoundInfo = intent.getParcelableExtra("com.closeli.cotcloud.aws.CameraSoundInfo");
					supportNotificationInterval = intent.getBooleanExtra(
							"com.closeli.cotcloud.aws.SupportNotificationInterval", true);
					supportFaceDetection = intent.getBooleanExtra("com.closeli.cotcloud.aws.SupportFacedetection", true);
					supportMotionDetection = intent.getBooleanExtra("com.closeli.cotcloud.aws.SupportMotionDetection", true);
					supportMotionSensitivity = intent.getBooleanExtra("com.closeli.cotcloud.aws.SupportMotionSensitivity", true);
					supportSoundDetection = intent.getBooleanExtra("com.closeli.cotcloud.aws.SupportSoundDetection", true);
					// refreshViews redraws switches and rows silently. Calling onResume then
					// redraws the schedule text and the face subtitle.
					refreshViews();
					onResume();
				}
			}
		}
	};

	// Initialize views.
	private void initViews() {

		findViewById(R.id.alerts_tv_title).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title bar finishes without calling setResultIntent, unlike the Back key.
				finish();
			}
		});

		motionSwitch = (SettingsSwitch) findViewById(R.id.alerts_ss_motion_switcher);// Motion
		// detection.
		motionSwitch.setChecked(motionStatus);
		motionSwitch.setOnCheckedChangeListener(checkedChangeListener);

		soundSwitch = (SettingsSwitch) findViewById(R.id.alerts_ss_sound_switcher);// Sound
		// detection.
		soundSwitch.setChecked(soundStatus && cameraSoundInfo.isSoundOn());
		soundSwitch.setOnCheckedChangeListener(checkedChangeListener);

		faceSwitch = (SettingsSwitch) findViewById(R.id.alerts_ss_face_switcher);// face
		// detection.
		faceSwitch.setChecked(faceStatus && !cameraInfo.isServiceRequired());
		faceSwitch.setOnCheckedChangeListener(checkedChangeListener);

		phoneSwitch = (SettingsSwitch) findViewById(R.id.alerts_ss_phone_notification);// phone
		// alerts.
		phoneSwitch.setChecked(phoneNotificationStatus, false);
		phoneSwitch.setOnCheckedChangeListener(checkedChangeListener);
		// The phone notification row is made visible only under this flag. A loaded profile can
		// also show it.
		if (AppConfig.supportNotification) {
			findViewById(R.id.alerts_ll_phone_notification).setVisibility(View.VISIBLE);
		}

		emailSwitch = (SettingsSwitch) findViewById(R.id.alerts_ss_email_switcher);// Email
		// alerts.
		emailSwitch.setChecked(emailStatus);
		emailSwitch.setOnCheckedChangeListener(checkedChangeListener);

		sendToView = (SettingItemView) findViewById(R.id.camera_setting_siv_send_to);// Select
		// email.
		emailView = findViewById(R.id.alerts_ll_email);
		// Depends on sendToView's visibility, which setSwitchChecked keeps tied to the email
		// switch.
		updateEmailControllerPadding();

		// Load email alerts and phone alerts status.
		loadPhoneAlertStatus();
		// The email switch stays disabled until this query answers.
		loadEmailAlertStatus();

		faceDetectionView = findViewById(R.id.alerts_ll_face_detection);
		// The face row is hidden if either the app config or the camera lacks face support.
		if (!AppConfig.faceDetectionEnabled || !supportFaceDetection) {
			faceDetectionView.setVisibility(View.GONE);
		}

		motionDetectionView = findViewById(R.id.alerts_ll_motion_detection);
		if (!AppConfig.supportMotionDetection || !supportMotionDetection) {
			motionDetectionView.setVisibility(View.GONE);
		} else {
			motionDetectionView.setVisibility(View.VISIBLE);
		}

		soundDetectionView = findViewById(R.id.alerts_ll_sound_detection);
		// The sound row needs app support, a camera with sound detection and the support extra all
		// together.
		if (!AppConfig.supportSoundDetection || !cameraInfo.hasSoundDetection() || !supportSoundDetection) {
			soundDetectionView.setVisibility(View.GONE);
		} else {
			soundDetectionView.setVisibility(View.VISIBLE);
		}

		offAtText = (TextView) findViewById(R.id.alerts_tv_off_at);
		alertsOffAtView = findViewById(R.id.alerts_ll_alerts_off_at);
		alertsOffAtView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A locked row shows the failure dialog. Both schedule screens use request code 0,
				// and onActivityResult tells their result apart by its action.
				if (alertsOffAtView.isSelected()) {
					showOperationFailedDialog();
				} else if (AppConfig.supportAutoTurnOnOff) {
					Intent intent = new Intent(CameraSettingNotificationActivity.this,
							CameraSettingAutoTurnScheduleActivity.class);
					intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
					intent.putExtra("com.closeli.cotcloud.aws.ScheduleType", "com.closeli.cotcloud.aws.ScheduleAlerts");
					intent.putExtra("com.closeli.cotcloud.aws.ScheduleList", scheduleList);
					startActivityForResult(intent, 0);
				} else {
					Intent intent = new Intent(CameraSettingNotificationActivity.this, CameraSettingScheduleActivity.class);
					intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
					intent.putExtra("com.closeli.cotcloud.aws.ScheduleType", "com.closeli.cotcloud.aws.ScheduleAlerts");
					intent.putExtra("com.closeli.cotcloud.aws.ScheduleList", scheduleList);
					startActivityForResult(intent, 0);
				}
			}
		});
		// CloseliSMB hides both the alerts-off row and the email row. ChinaMobile hides only the
		// email row.
		if (AppConfig.productType == ProductType.CloseliSMB) {
			findViewById(R.id.alerts_ll_alerts_off_at).setVisibility(View.GONE);
			findViewById(R.id.alerts_ll_email).setVisibility(View.GONE);
		} else if (AppConfig.productType == ProductType.ChinaMobile) {
			emailView.setVisibility(View.GONE);
		}

		// Notification time and summary frequency.
		notifyTimeText = (TextView) findViewById(R.id.notify_time_txt);
		findViewById(R.id.notify_knowall).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends interval 0 only when summaries are currently on, so tapping an already
				// selected knowall row sends nothing.
				if (findViewById(R.id.notify_knowall).isSelected()) {
					showOperationFailedDialog();
				} else if (notificationInterval != 0) {
					saveAlertValue(67, 0);
				}
			}
		});
		findViewById(R.id.notify_summarize).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (findViewById(R.id.notify_summarize).isSelected()) {
					showOperationFailedDialog();
				} else {
					showSummaryFrequencyDialog();
				}
			}
		});

		// Intervals other than 10, 30 and 60, including 0 and 65535, leave the time text blank.
		if (notificationInterval == 10) {
			notifyTimeText.setText(getString(R.string.notification_summary_time1));
		} else if (notificationInterval == 30) {
			notifyTimeText.setText(getString(R.string.notification_summary_time2));
		} else if (notificationInterval == 60) {
			notifyTimeText.setText(getString(R.string.notification_summary_time3));
		} else {
			notifyTimeText.setText("");
		}
		// For example, an interval of 30 with support ticks summarize and hides the knowall tick.
		// An interval of 65535 hides the row whatever the support flag says.
		if (notificationInterval != 65535 && supportNotificationInterval) {
			if (notificationInterval == 0) {
				findViewById(R.id.notify_summarize_tick).setVisibility(View.INVISIBLE);
				findViewById(R.id.notification_knowall_tick).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.notify_summarize_tick).setVisibility(View.VISIBLE);
				findViewById(R.id.notification_knowall_tick).setVisibility(View.INVISIBLE);
			}
		} else {
			findViewById(R.id.alerts_ll_preference).setVisibility(View.GONE);
		}

		// Face recognition.
		recognizedPeopleView = (SettingItemView) findViewById(R.id.camera_setting_siv_recognized_people);
		// The subtitle is first drawn from whatever faces are cached, with no default. It is
		// redrawn with the send-all default after loadFaces finishes in the background.
		if (AppConfig.supportFaceManager) {
			recognizedPeopleView.setVisibility(faceSwitch.isChecked() ? View.VISIBLE : View.GONE);
			updateFaceControllerPadding();
			// / Update face subtitle.
			updateFaceSubtitle(false);
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					FaceManager.getInstance().loadFaces(cameraInfo.getSrcId(), false);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					updateFaceSubtitle(true);
				}
			}.execute();
		}
		// Runs last so that the enable pass covers every control set up above.
		updateControlsEnabled(DeviceManager.isOnline(cameraInfo.getSrcId()));
	}

	/**
	 * Repeats initViews' view setup from the current fields after a profile broadcast, without
	 * binding listeners again. Unlike initViews, it also makes rows visible again when support
	 * comes back.
	 */
	final void refreshViews() {
		// Passing false detaches the listener around each change, so redrawing sends no save
		// request.
		setSwitchChecked(motionSwitch, motionStatus, false);
		setSwitchChecked(soundSwitch, soundStatus && cameraSoundInfo.isSoundOn(), false);
		setSwitchChecked(faceSwitch, faceStatus && !cameraInfo.isServiceRequired(), false);
		setSwitchChecked(phoneSwitch, phoneNotificationStatus, false);
		setSwitchChecked(emailSwitch, emailStatus, false);
		updateEmailControllerPadding();
		// Load email alerts and phone alerts status.
		loadPhoneAlertStatus();
		loadEmailAlertStatus();

		if (!AppConfig.faceDetectionEnabled || !supportFaceDetection) {
			faceDetectionView.setVisibility(View.GONE);
		} else {
			faceDetectionView.setVisibility(View.VISIBLE);
		}

		if (!AppConfig.supportMotionDetection || !supportMotionDetection) {
			motionDetectionView.setVisibility(View.GONE);
		} else {
			motionDetectionView.setVisibility(View.VISIBLE);
		}

		if (!AppConfig.supportSoundDetection || !cameraInfo.hasSoundDetection() || !supportSoundDetection) {
			soundDetectionView.setVisibility(View.GONE);
		} else {
			soundDetectionView.setVisibility(View.VISIBLE);
		}

		if (notificationInterval == 10) {
			notifyTimeText.setText(getString(R.string.notification_summary_time1));
		} else if (notificationInterval == 30) {
			notifyTimeText.setText(getString(R.string.notification_summary_time2));
		} else if (notificationInterval == 60) {
			notifyTimeText.setText(getString(R.string.notification_summary_time3));
		} else {
			notifyTimeText.setText("");
		}
		if (notificationInterval != 65535 && supportNotificationInterval) {
			if (notificationInterval == 0) {
				// The preference row is made visible again here, because initViews or onCreate may
				// have hidden it earlier.
				findViewById(R.id.alerts_ll_preference).setVisibility(View.VISIBLE);
				findViewById(R.id.notify_summarize_tick).setVisibility(View.INVISIBLE);
				findViewById(R.id.notification_knowall_tick).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.alerts_ll_preference).setVisibility(View.VISIBLE);
				findViewById(R.id.notify_summarize_tick).setVisibility(View.VISIBLE);
				findViewById(R.id.notification_knowall_tick).setVisibility(View.INVISIBLE);
			}
		} else {
			findViewById(R.id.alerts_ll_preference).setVisibility(View.GONE);
		}

		// Face recognition.
		if (AppConfig.supportFaceManager) {
			recognizedPeopleView.setVisibility(faceSwitch.isChecked() ? View.VISIBLE : View.GONE);
			updateFaceControllerPadding();
			// / Update face subtitle.
			updateFaceSubtitle(false);
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					FaceManager.getInstance().loadFaces(cameraInfo.getSrcId(), false);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					updateFaceSubtitle(true);
				}
			}.execute();
		}
		updateControlsEnabled(DeviceManager.isOnline(cameraInfo.getSrcId()));
	}

	@Override
	public void onResume() {
		// Rebuilt on each resume, so a changed system time format or camera time zone shows up in
		// the schedule text.
		dateFormat = AppUtils.getTimeFormat(CameraSettingNotificationActivity.this);
		dateFormat.setTimeZone(cameraInfo.getTimeZone(getApplicationContext()));
		if (AppConfig.supportAutoTurnOnOff) {
			// The auto turn on/off layout counts enabled schedules. The plain layout summarises
			// the first one.
			setScheduleText(offAtText, scheduleList);
		} else {
			setScheduleSubtitle(scheduleList);
		}
		updateFaceSubtitle(true);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Undoes the two registrations from onCreate.
		DeviceManager.removeListener(deviceListener);
		unregisterReceiver(profileReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every child screen is started with request code 0, so the returned action decides which
		// branch runs. Cancelled or empty results are ignored.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
			String action = data.getAction();
			if ("com.closeli.cotcloud.aws.ResultActionAlertsSchedule".equalsIgnoreCase(action)) {
				scheduleList = data.getParcelableArrayListExtra("com.closeli.cotcloud.aws.ScheduleList");
				if (AppConfig.supportAutoTurnOnOff) {
					setScheduleText(offAtText, scheduleList);
				} else {
					setScheduleSubtitle(scheduleList);
				}
			} else if ("com.closeli.cotcloud.aws.ResultActionCloseliService".equalsIgnoreCase(action)) {
				dvrServiceName = data.getStringExtra("com.closeli.cotcloud.aws.DvrServiceName");
				// The service name is stored on the camera only when it is non-empty and not a
				// single space.
				if (TextUtils.isEmpty(dvrServiceName) || " ".equals(dvrServiceName)) {
				} else {
					cameraInfo.setDvrServiceName(dvrServiceName);
				}
			} else if ("com.closeli.cotcloud.aws.ResultActionCameraSound".equalsIgnoreCase(action)) {
				cameraSoundInfo = data.getParcelableExtra("com.closeli.cotcloud.aws.CameraSoundInfo");
				// When the camera sound is now on, the switch is checked. If the alert was off,
				// setting 28 is also saved as true, which completes the enable the user began
				// before the sound-off dialog.
				if (cameraSoundInfo.isSoundOn()) {
					if (soundStatus) {
						soundSwitch.setChecked(true, false);
					} else {
						soundSwitch.setChecked(true, false);
						saveAlertValue(28, true);
					}
					soundDetectionView.setVisibility(View.VISIBLE);
				} else {
					// With the sound off, the switch shows off no matter what soundStatus holds.
					soundSwitch.setChecked(cameraSoundInfo.isSoundOn() && soundStatus, false);
				}
				muteScheduleList = data.getParcelableArrayListExtra("com.closeli.cotcloud.aws.ScheduleList");
			} else if ("com.closeli.cotcloud.aws.ResultActionNotificationEmail".equalsIgnoreCase(action)) {
				ArrayList<String> emailList = data.getStringArrayListExtra("com.closeli.cotcloud.aws.AlertsNotificationEmail");
				// A returned list replaces the contents of emailAddresses in place. A null list
				// leaves the current addresses as they are.
				if (emailList != null) {
					if (emailAddresses == null) {
						emailAddresses = new ArrayList<String>();
					}
					emailAddresses.clear();
					emailAddresses.addAll(emailList);
					updateEmailSubtitle();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean re = true;
		// The face recognition fragment handles the key first. When it consumes the key, the
		// activity does nothing more.
		if (faceRecognitionFragment != null && faceRecognitionFragment.handleKeyUp(keyCode, event)) {
			return re;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result is set before finish so that the caller receives the current states.
			setResultIntent();
			finish();
		} else {
			re = super.onKeyUp(keyCode, event);
		}
		return re;
	}

	/**
	 * Packs every status field, the schedules, the sound info, the interval and the service name
	 * under the alerts result action.
	 */
	final void setResultIntent() {
		Intent intent = new Intent();
		intent.setAction("com.closeli.cotcloud.aws.ResultActionAlerts");
		intent.putExtra("com.closeli.cotcloud.aws.AlertsMotionStatus", motionStatus);
		intent.putExtra("com.closeli.cotcloud.aws.AlertsSoundStatus", soundStatus);
		intent.putExtra("com.closeli.cotcloud.aws.AlertsFaceStatus", faceStatus);
		intent.putExtra("com.closeli.cotcloud.aws.AlertsEmailStatus", emailStatus);
		intent.putExtra("com.closeli.cotcloud.aws.AlertsPhoneNotification", phoneNotificationStatus);
		intent.putExtra("com.closeli.cotcloud.aws.ScheduleList", scheduleList);
		intent.putExtra("com.closeli.cotcloud.aws.muteScheduleList", muteScheduleList);
		intent.putExtra("com.closeli.cotcloud.aws.CameraSoundInfo", cameraSoundInfo);
		intent.putExtra("com.closeli.cotcloud.aws.NotificationInterval", notificationInterval);
		intent.putExtra("com.closeli.cotcloud.aws.DvrServiceName", dvrServiceName);
		setResult(RESULT_OK, intent);
	}

	// Sets schedule subtitle.
	private void setScheduleSubtitle(ArrayList<ScheduleInfo> scheduleList) {
		// Uses the first non-null schedule's summary. The extra count is size - 1 of the whole
		// list, null entries included. For example, three entries give the first summary plus 2.
		boolean valueChecked = false;
		if (scheduleList != null) {
			for (ScheduleInfo schedule : scheduleList) {
				if (schedule != null) {
					valueChecked = true;
					int size = scheduleList.size();
					if (size > 1) {
						offAtText.setText(String.format(getString(R.string.setting_schedule_epitomize2),
								schedule.getSummary(false), size - 1));
					} else {
						offAtText.setText(schedule.getSummary(false));
					}
					break;
				}
			}
		}
		// A null list, or a list of only nulls, shows the repeat-none text.
		if (!valueChecked) {
			offAtText.setText(getString(R.string.setting_schedule_repeat_none));
		}
	}

	private void setScheduleText(TextView scheduleText, ArrayList<ScheduleInfo> scheduleList) {
		// With AppConfig.hideScheduleSubtitleOnPhone on a phone (AppUtils.isPhone), the text is left as it is.
		if (AppConfig.hideScheduleSubtitleOnPhone != false && AppUtils.isPhone(CameraSettingNotificationActivity.this) == true) {
		} else {
			// A null or empty list gives the no-schedule text. A non-empty list with nothing
			// enabled gives the repeat-none text.
			if (scheduleList != null && scheduleList.size() > 0) {
				ArrayList<ScheduleInfo> checkedValues = new ArrayList<ScheduleInfo>();
				for (int i = 0; i < scheduleList.size(); i++) {
					ScheduleInfo si = scheduleList.get(i);
					// Only schedules with isEnabled() true are counted. For example, two active out of
					// four show the "2 schedules" text.
					if (si.isEnabled() == true) {
						checkedValues.add(si);
					}
				}
				// One enabled schedule shows its own time text. Two or more show only the count.
				int size = checkedValues.size();
				if (size > 1) {
					scheduleText.setText(String.format(
							getString(R.string.setting_schedule_auto_turn_on_off_schedule_numbers), size));
				} else if (size == 1) {
					ScheduleInfo si = checkedValues.get(0);
					// A schedule whose getTurnType() is 1 uses the "send" wording. Any other value uses the
					// "do not send" wording.
					if (si.getTurnType() == 1)
						scheduleText.setText(String.format(
								getString(R.string.setting_schedule_stop_notification_schedule_subtitle_turn_type_send),
								si.getTimeText(false, true)));
					else
						scheduleText
								.setText(String
										.format(getString(R.string.setting_schedule_stop_notification_schedule_subtitle_turn_type_donotsend),
												si.getTimeText(false, true)));
				} else {
					scheduleText.setText(getString(R.string.setting_schedule_repeat_none));
				}
			} else {
				scheduleText.setText(getString(R.string.setting_schedule_no_schedule));
			}
		}
	}

	// Face recognition subtitle.
	private void updateFaceSubtitle(boolean defaultSendAll) {
		// Skipped once finishing, since it may be called from an AsyncTask that completes after
		// the activity ends.
		if (!isFinishing()) {
			String subTitle = null;
			ArrayList<FaceInfo> allFaces = FaceManager.getInstance().getFaces();
			// Compares all known faces with the alert faces for this camera. For example, 5 faces
			// with 3 chosen for alerts show the first nickname and 2.
			if (allFaces.size() > 0) {
				ArrayList<FaceInfo> sendFaces = FaceManager.getInstance().getAlertFaces(cameraInfo.getSrcId());
				if (allFaces.size() == sendFaces.size()) {
					subTitle = getString(R.string.setting_face_send_all_face);
				} else {
					if (sendFaces.size() == 0) {
						subTitle = getString(R.string.setting_face_send_alert_unrecognized);
					} else if (sendFaces.size() == 1) {
						subTitle = getString(R.string.setting_face_send_one_person, sendFaces.get(0).getNickname());
					} else if (sendFaces.size() == 2) {
						subTitle = getString(R.string.setting_face_send_two_person, sendFaces.get(0).getNickname(), sendFaces
								.get(1).getNickname());
					} else {
						subTitle = getString(R.string.setting_face_send_many_person, sendFaces.get(0).getNickname(),
								sendFaces.size() - 1);
					}
				}
			} else {
				// With no faces loaded, the subtitle is send-all only when defaultSendAll is true.
				// Otherwise it is set to null.
				if (defaultSendAll) {
					subTitle = getString(R.string.setting_face_send_all_face);
				}
			}
			recognizedPeopleView.setSubtitleText(subTitle);
		}
	}

	final void updateFaceControllerPadding() {
		// With the recognized-people row visible, the face controller loses its bottom padding and
		// the face row opens the recognition dialog. Setting a click listener also makes the row
		// clickable again after the else branch turned that off.
		if (recognizedPeopleView.getVisibility() == View.VISIBLE) {
			View faceController = findViewById(R.id.alerts_ll_face_controller);
			faceController.setPadding(faceController.getPaddingLeft(), faceController.getPaddingTop(),
					faceController.getPaddingRight(), 0);

			faceDetectionView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (faceDetectionView.isSelected()) {
						showOperationFailedDialog();
					} else {
						// Type 1 and the camera src are passed to the fragment as arguments. The
						// reference is kept so that onKeyUp can route keys to it.
						Bundle args = new Bundle();
						args.putString("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
						args.putInt("com.closeli.cotcloud.aws.FaceRecognitionType", 1);
						faceRecognitionFragment = new FaceRecognitionFragment(new FaceSettingListener() {

							@Override
							public void onFaceSetting(boolean result) {
								// A failure only shows a toast. The subtitle is redrawn either
								// way.
								if (!result) {// Failed
									AppUtils.showToast(CameraSettingNotificationActivity.this, R.string.setting_failed);
								}
								updateFaceSubtitle(false);
							}
						}, CameraSettingNotificationActivity.this);
						faceRecognitionFragment.setArguments(args);
						faceRecognitionFragment.showDialog();
					}
				}
			});
		} else {
			View faceController = findViewById(R.id.alerts_ll_face_controller);
			// Hidden row: the bottom padding is set equal to the top padding, and taps on the face
			// row stop.
			faceController.setPadding(faceController.getPaddingLeft(), faceController.getPaddingTop(),
					faceController.getPaddingRight(), faceController.getPaddingTop());

			faceDetectionView.setClickable(false);
		}
	}

	// ///////////////// Email alerts ///////////////////
	final void updateEmailControllerPadding() {
		// Same layout rule as the face controller. While sendToView shows, tapping the email row
		// opens the email screen with the current addresses, and its result returns as the
		// NotificationEmail action.
		if (sendToView.getVisibility() == View.VISIBLE) {
			View emailController = findViewById(R.id.alerts_ll_email_controller);
			emailController.setPadding(emailController.getPaddingLeft(), emailController.getPaddingTop(),
					emailController.getPaddingRight(), 0);
			emailView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (emailView.isSelected()) {
						showOperationFailedDialog();
					} else {
						Intent intent = new Intent(CameraSettingNotificationActivity.this,
								CameraSettingAlertsEmailActivity.class);
						intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
						intent.putExtra("com.closeli.cotcloud.aws.did", cameraInfo.getDeviceId());
						intent.putStringArrayListExtra("com.closeli.cotcloud.aws.AlertsNotificationEmail", emailAddresses);
						startActivityForResult(intent, 0);
					}
				}
			});
		} else {
			View emailController = findViewById(R.id.alerts_ll_email_controller);
			// The bottom padding is set to the top padding and the email row stops being
			// clickable.
			emailController.setPadding(emailController.getPaddingLeft(), emailController.getPaddingTop(),
					emailController.getPaddingRight(), emailController.getPaddingTop());
			emailView.setClickable(false);
		}
	}

	private void loadEmailAlertStatus() {
		// Disabled until the callback answers, so the email state cannot be toggled before the
		// addresses are known.
		emailSwitch.setEnabled(false);
		UpnsManager.a(cameraInfo.getSrcId(), new UpnsCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResult(int result, Object object) {
				emailSwitch.setEnabled(true);
				if (!isFinishing()) {
					// Any result that is not an ArrayList leaves emailAddresses null. Both null
					// and empty show the none subtitle.
					emailAddresses = object instanceof ArrayList ? (ArrayList<String>) object : null;
					if (emailAddresses != null) {
						if (emailAddresses.size() == 0) {
							sendToView.setSubtitleText(getString(R.string.schedule_none));
						} else {
							updateEmailSubtitle();
						}
					} else {
						sendToView.setSubtitleText(getString(R.string.schedule_none));
					}
					// Re-checks enablement once the answer is in.
					updateControlsEnabled(DeviceManager.isOnline(cameraInfo.getSrcId()));
				}
			}
		});
	}

	private void loadPhoneAlertStatus() {
		UpnsManager.b(cameraInfo.getSrcId(), new UpnsCallback() {

			@Override
			public void onResult(int result, Object object) {
			}
		});
	}

	final void updateEmailSubtitle() {
		// A null list leaves the subtitle unchanged. For example, three addresses show the first
		// address and 2.
		if (emailAddresses != null) {
			StringBuilder subTitle = new StringBuilder();
			if (emailAddresses.size() == 0) {
				subTitle.append(getString(R.string.schedule_none));
			} else if (emailAddresses.size() == 1) {
				subTitle.append(emailAddresses.get(0));
			} else {
				subTitle.append(getString(R.string.setting_face_send_me_alerts_many_email, emailAddresses.get(0),
						emailAddresses.size() - 1));
			}
			sendToView.setSubtitleText(subTitle.toString());
		}
	}

	final void setEmailAlerts(boolean value) {
		// With AppConfig.waitForResponse the switch state only changes once the camera answers. On a non-zero
		// result the switch is set back to !enabled and a failure toast is shown.
		if (AppConfig.waitForResponse) {
			showProgressDialog();
			emailPending = true;
			final boolean enabled = value;
			UpnsManager.setAlertStatus(cameraInfo.getSrcId(), enabled, new UpnsCallback() {

				@Override
				public void onResult(int result, Object object) {
					dismissProgressDialog();
					if (result != 0) {
						emailStatus = !enabled;
						setSwitchChecked(emailSwitch, emailStatus, false);
						AppUtils.showToast(CameraSettingNotificationActivity.this, R.string.setting_failed);
					} else {
						// On success the switch is set to the requested value without firing the
						// listener again.
						emailStatus = enabled;
						setSwitchChecked(emailSwitch, emailStatus, false);
					}
					emailPending = true;
				}
			});
		} else {
			applyEmailAlerts(value);
		}
	}

	private void applyEmailAlerts(boolean value) {
		// Applied at once. On failure the reply only shows a toast, and the switch keeps the new
		// value.
		emailPending = true;
		emailStatus = value;
		setSwitchChecked(emailSwitch, emailStatus, false);
		UpnsManager.setAlertStatus(cameraInfo.getSrcId(), value, new UpnsCallback() {

			@Override
			public void onResult(int result, Object object) {
				// Every reply, success or not, is broadcast with its result code as
				// SaveSettingCompleted.
				sendSaveResultBroadcast(result);
				if (result != 0) {
					AppUtils.showToast(CameraSettingNotificationActivity.this, R.string.setting_failed);
				}
			}
		});
	}

	private void setSwitchChecked(SettingsSwitch swh, boolean value, boolean ignoreCheckChange) {
		if (swh != null) {
			// With ignoreCheckChange true the listener stays attached and fires. With false it is
			// detached around setChecked, so the change is not sent back to the camera.
			if (ignoreCheckChange) {
				swh.setChecked(value);
			} else {// Set check state without notification.
				swh.setOnCheckedChangeListener(null);
				swh.setChecked(value);
				swh.setOnCheckedChangeListener(checkedChangeListener);
			}
			// The email switch also drives the send-to row and the email controller padding, so
			// both follow every change made through here.
			if (swh == emailSwitch) {
				sendToView.setVisibility(value ? View.VISIBLE : View.GONE);
				updateEmailControllerPadding();
			}
		}
	}

	private void sendSaveResultBroadcast(int result) {
		// Uses the application context, so the broadcast can still be sent after this activity has
		// finished.
		Context context = IPCamApplication.getContext();
		Intent intent = new Intent("com.closeli.cotcloud.aws.SaveSettingCompleted");
		intent.putExtra("com.closeli.cotcloud.aws.OperationResult", result);
		context.sendBroadcast(intent);
	}

	private void showProgressDialog() {
		// Made non-cancelable, so it stays up until a reply callback calls dismissProgressDialog.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.connecting_message), true, true);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
	}

	final void dismissProgressDialog() {
		// Any exception from dismiss is printed and swallowed. In that case progressDialog keeps
		// its reference.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ///////////////// General alerts ///////////////////
	// Alert types: 2 motion, 28 sound, 66 face, -4095 phone notification.
	private void applyAlertValue(int alert, Object value, boolean error) {
		// With error set, the stored state is the opposite of value. For example, value true with
		// error true stores false. Setting 67 is not handled here, so the interval changes only on
		// a successful reply.
		if (alert == 2) {
			motionStatus = error ? !(Boolean) value : (Boolean) value;
		} else if (alert == 28) {
			soundStatus = error ? !(Boolean) value : (Boolean) value;
		} else if (alert == 66) {
			faceStatus = error ? !(Boolean) value : (Boolean) value;
		} else if (alert == -4095) {
			phoneNotificationStatus = error ? !(Boolean) value : (Boolean) value;
		}
	}

	private void saveAlertValue(int alert, Object value) {
		final int alertType = alert;
		// With AppConfig.waitForResponse the local state waits for the camera's reply and a progress dialog
		// blocks input. Without it the new value is applied at once, and a failed reply must
		// invert it again (see the failure branch).
		if (AppConfig.waitForResponse) {
			showProgressDialog();
		} else {
			applyAlertValue(alert, value, false);
		}
		// Chooses the transport. Both paths share the same success and failure handling.
		if (AppConfig.usePurchaseChannel) {
			PurchaseManager.send(cameraInfo.getSrcId(), alert, value, new PurchaseCallback() {
				@Override
				public void onResult(String did, int type, int settingType, Object result, int stateCode) {
					// Replies are ignored once finishing, or when the camera, the type 1793 or the
					// setting type differ from this request. This stops replies for other settings
					// from closing the dialog.
					if (!isFinishing()
							&& cameraInfo.getSrcId().equalsIgnoreCase(did)
							&& type == 1793
							&& settingType == alertType) {
						dismissProgressDialog();
						if (stateCode == 0) {
							// On success the status field takes the sent value, whichever
							// waitForResponse mode is active.
							if (alertType == 2) {
								motionStatus = (Boolean) value;
							} else if (alertType == 28) {
								soundStatus = (Boolean) value;
							} else if (alertType == 66) {
								faceStatus = (Boolean) value;
							} else if (alertType == 67) {
								// Setting 67 carries an Integer. For example, 30 shows the
								// summarize tick and the second summary-time text. A value of 0
								// shows the knowall tick and clears the text.
								notificationInterval = (Integer) value;
								if (notificationInterval == 0) {
									findViewById(R.id.notify_summarize_tick).setVisibility(View.INVISIBLE);
									findViewById(R.id.notification_knowall_tick).setVisibility(View.VISIBLE);
									notifyTimeText.setText("");
								} else {
									findViewById(R.id.notify_summarize_tick).setVisibility(View.VISIBLE);
									findViewById(R.id.notification_knowall_tick).setVisibility(View.INVISIBLE);
									if (notificationInterval == 10) {
										notifyTimeText.setText(getString(R.string.notification_summary_time1));
									} else if (notificationInterval == 30) {
										notifyTimeText.setText(getString(R.string.notification_summary_time2));
									} else if (notificationInterval == 60) {
										notifyTimeText.setText(getString(R.string.notification_summary_time3));
									}
								}
							} else if (alertType == -4095) {
								phoneNotificationStatus = (Boolean) value;
							}
						} else {
							// Outside AppConfig.waitForResponse the value was already applied optimistically
							// before the request, so it is inverted here to match the camera
							// again.
							if (AppConfig.waitForResponse != true) {
								applyAlertValue(alertType, value, true);
							}
							AppUtils.showToast(CameraSettingNotificationActivity.this, R.string.setting_failed);
							if (alertType == 2) {
								// The switch is set back to the opposite of the sent value with
								// the listener detached, so no new request goes out.
								setSwitchChecked(motionSwitch, !(Boolean) value, false);
							} else if (alertType == 15) {
							} else if (alertType == 28) {
								setSwitchChecked(soundSwitch, !(Boolean) value, false);
							} else if (alertType == 66) {
								setSwitchChecked(faceSwitch, !(Boolean) value, false);
								// The recognized-people row and the padding follow the restored
								// face switch.
								recognizedPeopleView.setVisibility(faceSwitch.isChecked()
										&& AppConfig.supportFaceManager ? View.VISIBLE : View.GONE);
								updateFaceControllerPadding();
							} else if (alertType == 29) {
							} else if (alertType == -4095) {
								setSwitchChecked(phoneSwitch, !(Boolean) value, false);
							}
						}
					}
				}
			});
		} else {
			// Builds an XmppMessage2 with command 1793, the setting number as subtype and the raw
			// value.
			XmppMessage xm = new XmppMessage2(1793, alert, value);
			XmppClient.send(cameraInfo.getSrcId(), xm, new XmppCallback() {

				@Override
				public void onResponse(String did, XmppMessage xm, XmppResponse response) {
					// Matches the reply by camera, command 1793 and subtype, in the same way as
					// the purchase path.
					if (cameraInfo.getSrcId().equalsIgnoreCase(did)
							&& response.getCommand() == 1793
							&& response.getSubType() == alertType) {
						dismissProgressDialog();
						// The result code 0 branch updates the same fields and views as in the
						// purchase path.
						if (response.getResultCode() == 0) {// Success
							if (alertType == 2) {
								motionStatus = (Boolean) value;
							} else if (alertType == 28) {
								soundStatus = (Boolean) value;
							} else if (alertType == 66) {
								faceStatus = (Boolean) value;
							} else if (alertType == 67) {
								notificationInterval = (Integer) value;
								if (notificationInterval == 0) {
									findViewById(R.id.notify_summarize_tick).setVisibility(View.INVISIBLE);
									findViewById(R.id.notification_knowall_tick).setVisibility(View.VISIBLE);
									notifyTimeText.setText("");
								} else {
									findViewById(R.id.notify_summarize_tick).setVisibility(View.VISIBLE);
									findViewById(R.id.notification_knowall_tick).setVisibility(View.INVISIBLE);
									if (notificationInterval == 10) {
										notifyTimeText.setText(getString(R.string.notification_summary_time1));
									} else if (notificationInterval == 30) {
										notifyTimeText.setText(getString(R.string.notification_summary_time2));
									} else if (notificationInterval == 60) {
										notifyTimeText.setText(getString(R.string.notification_summary_time3));
									}
								}
							} else if (alertType == -4095) {
								phoneNotificationStatus = (Boolean) value;
							}
						} else {
							if (AppConfig.waitForResponse != true) {
								// The same inversion and switch restore as in the purchase path.
								applyAlertValue(alertType, value, true);
							}
							AppUtils.showToast(CameraSettingNotificationActivity.this, R.string.setting_failed);
							if (alertType == 2) {
								setSwitchChecked(motionSwitch, !(Boolean) value, false);
							} else if (alertType == 15) {
							} else if (alertType == 28) {
								setSwitchChecked(soundSwitch, !(Boolean) value, false);
							} else if (alertType == 66) {
								setSwitchChecked(faceSwitch, !(Boolean) value, false);
								recognizedPeopleView.setVisibility(faceSwitch.isChecked()
										&& AppConfig.supportFaceManager ? View.VISIBLE : View.GONE);
								updateFaceControllerPadding();
							} else if (alertType == 29) {
							} else if (alertType == -4095) {
								setSwitchChecked(phoneSwitch, !(Boolean) value, false);
							}
						}
					}
				}
			});
		}
	}

	final void updateControlsEnabled(boolean xmppStatus) {
		boolean cameraShared = cameraInfo.isShared();
		boolean ownerShip = cameraInfo.isOwner();
		if (!startFromPlayer) {
			// Controls are usable by the owner, or for a shared camera while the device connection
			// reported by DeviceManager.isOnline is up. The alerts-off row queries DeviceManager.isOnline
			// directly instead of using the xmppStatus argument.
			boolean enabled = (xmppStatus && cameraShared) || ownerShip;
			setViewEnabled(motionSwitch, enabled);
			setViewEnabled(soundSwitch, enabled);
			setViewEnabled(faceSwitch, enabled);
			setViewEnabled(phoneSwitch, enabled);
			setViewEnabled(findViewById(R.id.alerts_ll_motion_detection), enabled);
			setViewEnabled(findViewById(R.id.alerts_ll_sound_detection), enabled);
			setViewEnabled(findViewById(R.id.alerts_ll_face_detection), enabled);
			setViewEnabled(findViewById(R.id.notify_knowall), enabled);
			setViewEnabled(findViewById(R.id.notify_summarize), enabled);
			setViewEnabled(findViewById(R.id.notify_knowall_txt), enabled);
			setViewEnabled(findViewById(R.id.notify_summarize_txt), enabled);
			setViewEnabled(findViewById(R.id.notify_time_txt), enabled);
			setViewEnabled(alertsOffAtView, DeviceManager.isOnline(cameraInfo.getSrcId()) && cameraShared || ownerShip);
		} else {
			// In player mode the same rule applies, and the profile must also be loaded. For
			// example, an owner whose profile is still null sees every control disabled.
			boolean enabled = (xmppStatus && cameraShared) || ownerShip;
			enabled = enabled && profile != null;
			setViewEnabled(motionSwitch, enabled);
			setViewEnabled(soundSwitch, enabled);
			setViewEnabled(faceSwitch, enabled);
			setViewEnabled(phoneSwitch, enabled);
			setViewEnabled(findViewById(R.id.alerts_ll_motion_detection), enabled);
			setViewEnabled(findViewById(R.id.alerts_ll_sound_detection), enabled);
			setViewEnabled(findViewById(R.id.alerts_ll_face_detection), enabled);
			setViewEnabled(findViewById(R.id.notify_knowall), enabled);
			setViewEnabled(findViewById(R.id.notify_summarize), enabled);
			setViewEnabled(findViewById(R.id.notify_knowall_txt), enabled);
			setViewEnabled(findViewById(R.id.notify_summarize_txt), enabled);
			setViewEnabled(findViewById(R.id.notify_time_txt), enabled);
			setViewEnabled(alertsOffAtView, DeviceManager.isOnline(cameraInfo.getSrcId()) && cameraShared || ownerShip);
		}
	}

	private void setViewEnabled(View v, boolean enabled) {
		// Enabling also clears the selected lock.
		if (enabled) {
			v.setEnabled(true);
			v.setSelected(false);
		} else {
			// When AppConfig.lockDisabledSettings is set and cameraInfo.hasSettingPermission() is false, a disabled control stays
			// enabled but is marked selected. Taps then reach the click handlers, which check
			// isSelected() and either show the operation-failed dialog or undo the switch toggle.
			// Otherwise the control is plainly disabled.
			if (AppConfig.lockDisabledSettings && !cameraInfo.hasSettingPermission()) {
				v.setEnabled(true);
				v.setSelected(true);
			} else {
				v.setEnabled(false);
				v.setSelected(false);
			}
		}
	}

	final void showOperationFailedDialog() {
		// Replaces any open dialog. Both the button and cancelling close it.
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		alertDialog = DialogBuilder.newBuilder(this).setTitle(getResources().getString(R.string.hmm))
				.setMessage(R.string.setting_operation_failed)
				.setPositiveButton(getResources().getString(R.string.setting_face_got_it), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						alertDialog = null;
					}
				}).create();
		alertDialog.setCancelable(true);
		alertDialog.show();
	}

	final void showSoundOffDialog() {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		// Titled with the product's display name. The positive button opens the camera sound
		// screen with the mute schedule type, and its result comes back as the CameraSound action.
		AlertDialog dialog = DialogBuilder
				.newBuilder(this)
				.setTitle(AppConfig.productType.getDisplayName(getApplicationContext()))
				.setMessage(getString(R.string.setting_camera_sound_offtip1))
				.setPositiveButton(getResources().getString(R.string.setting_camera_sound), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(CameraSettingNotificationActivity.this,
								CameraSettingSoundActivity.class);
						intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
						intent.putExtra("com.closeli.cotcloud.aws.ScheduleType", "com.closeli.cotcloud.aws.ScheduleMute");
						intent.putExtra("com.closeli.cotcloud.aws.CameraSoundInfo", cameraSoundInfo);
						intent.putExtra("com.closeli.cotcloud.aws.ScheduleList", muteScheduleList);
						startActivityForResult(intent, 0);
						dialog.dismiss();
						alertDialog = null;
					}
				})
				.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel unchecks the sound switch silently, so nothing is sent.
						setSwitchChecked(soundSwitch, false, false);
						dialog.dismiss();
						alertDialog = null;
					}
				}).create();
		// The dialog is shown and stored only if create returned one.
		if (dialog != null) {
			alertDialog = dialog;
			alertDialog.setCancelable(true);
			alertDialog.show();
		}
	}

	final void showSummaryFrequencyDialog() {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		SummaryFrequencyAdapter adapter = new SummaryFrequencyAdapter(this);
		// Preselects 10 as index 0, 30 as 1 and 60 as 2. Any other interval, such as 0, starts
		// with nothing selected.
		int select = -1;
		if (notificationInterval == 10) {
			select = 0;
		} else if (notificationInterval == 30) {
			select = 1;
		} else if (notificationInterval == 60) {
			select = 2;
		}
		alertDialog = DialogBuilder.newBuilder(this).setTitle(R.string.notification_summary_frequency)
				.setSingleChoiceItems(adapter, select, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						int interval;
						if (which == 0) {
							// Setting 67 sends the chosen value; the reply handler stores it in
							// notificationInterval once the camera accepts it.
							interval = 10;
						} else if (which == 1) {
							interval = 30;
						} else if (which == 2) {
							interval = 60;
						} else {
							return;
						}
						// The dialog closes only after a valid choice. Other indices return and
						// leave it open.
						saveAlertValue(67, interval);
						dialog.dismiss();
						alertDialog = null;
					}
				}).create();
		alertDialog.setCancelable(true);
		alertDialog.show();
	}

	final void showServiceUpgradeDialog() {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		// Both buttons close the dialog and uncheck the face switch silently, so face alerts stay
		// off in either case.
		AlertDialog dialog = DialogBuilder
				.newBuilder(this)
				.setTitle(getResources().getString(R.string.uh_oh))
				.setMessage(
						getString(R.string.notification_need_service,
								AppUtils.getPlanName(getApplicationContext())))
				.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						alertDialog = null;
						setSwitchChecked(faceSwitch, false, false);
					}
				})
				.setPositiveButton(getResources().getString(R.string.upgrade), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						alertDialog = null;
						setSwitchChecked(faceSwitch, false, false);
						// DVRPlanActivity is the default target, replaced by setClass for the
						// product cases below.
						Intent intent = new Intent(CameraSettingNotificationActivity.this, DVRPlanActivity.class);
						// Closeli opens CloseliServiceActivity. Otherwise, with AppConfig.useHemuDvrPurchase set,
						// it opens HemuDVRPlanPurchaseActivity, else DVRPlanActivity.
						if (AppConfig.productType == ProductType.Closeli) {
							intent.setClass(CameraSettingNotificationActivity.this, CloseliServiceActivity.class);
						} else if (AppConfig.useHemuDvrPurchase) {
							intent.setClass(CameraSettingNotificationActivity.this, HemuDVRPlanPurchaseActivity.class);
						}
						// The src and device id go to the purchase screen. A returned service name
						// is then handled in onActivityResult.
						intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
						intent.putExtra("com.closeli.cotcloud.aws.did", cameraInfo.getDeviceId());
						startActivityForResult(intent, 0);
					}
				}).create();
		if (dialog != null) {
			alertDialog = dialog;
			alertDialog.setCancelable(true);
			alertDialog.show();
		}
	}

	/**
	 * Load camera profile for start from player.
	 */
	final void loadProfile() {
		// Logs the first stats step, then blocks input with the progress dialog while the profile
		// is fetched off the main thread.
		StatsTracker.track(StatsEvent.GetCameraInfo, StatsStep.Step1);
		showProgressDialog();
		AsyncTask<Void, Void, Profile> task = new AsyncTask<Void, Void, Profile>() {

			@Override
			protected Profile doInBackground(Void... params) {
				// The second argument is passed as true.
				return CameraManager.getInstance().getProfile(cameraInfo.getSrcId(), true);
			}

			@Override
			protected void onPostExecute(Profile result) {
				dismissProgressDialog();
				// A non-null profile is stored and applied. Null offers the retry dialog instead.
				if (result != null) {
					profile = result;
					applyProfile(profile);
				} else {
					showLoadProfileFailedDialog();
				}
			}
		};
		task.execute();
	}

	final void showLoadProfileFailedDialog() {
		try {
			if (alertDialog != null) {
				alertDialog.dismiss();
				alertDialog = null;
			}
			// Try again dismisses and reloads, and can repeat without limit. Cancel finishes the
			// activity. Exceptions while building or showing the dialog are printed and swallowed.
			alertDialog = DialogBuilder
					.newBuilder(CameraSettingNotificationActivity.this)
					.setTitle(getResources().getString(R.string.info_title))
					.setMessage(R.string.setting_loading_profile_failed)
					.setPositiveButton(getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							loadProfile();
						}
					})
					.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create();
			alertDialog.setCancelable(true);
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Apply camera profile to ui.
	 */
	private void applyProfile(Profile profile) {
		if (profile != null) {
			// A null cSupport skips every support-based visibility change.
			Support cSupport = profile.cSupport;// Check
			// configuration.
			if (cSupport != null) {
				cameraInfo.setOfflineConfig(cSupport.offlineConfig);
			}
			if (cSupport != null) {
				// Support flags only hide the face, motion and sound rows and never show them. The
				// phone row is only ever shown.
				if (!cSupport.faceDetection) {
					findViewById(R.id.alerts_ll_face_detection).setVisibility(View.GONE);
				}
				if (!cSupport.motionDetection) {
					motionDetectionView.setVisibility(View.GONE);
				}
				if (!cSupport.soundDetection) {
					soundDetectionView.setVisibility(View.GONE);
				}
				if (cSupport.phoneNotification) {
					findViewById(R.id.alerts_ll_phone_notification).setVisibility(View.VISIBLE);
				}
			}
			// Active notification.
			motionSwitch.setChecked(profile.bMotionDetection, false);
			// iVolumeMute == 1 maps to 1 and anything else to 0. This must happen before the sound
			// switch below, which reads cameraSoundInfo.isSoundOn().
			cameraSoundInfo.setSoundStatus(profile.iVolumeMute == 1 ? 1 : 0);
			soundSwitch.setChecked(profile.bSoundDetection && cameraSoundInfo.isSoundOn(), false);
			faceSwitch.setChecked(profile.bFaceDetection && !cameraInfo.isServiceRequired(), false);
			phoneSwitch.setChecked(profile.bPhoneNotification, false);
			// The status fields take the raw profile values, not the combined switch states. For
			// example, sound detection on with the camera sound off leaves the switch unchecked
			// but soundStatus true.
			motionStatus = profile.bMotionDetection;
			soundStatus = profile.bSoundDetection;
			faceStatus = profile.bFaceDetection;
			phoneNotificationStatus = profile.bPhoneNotification;
			// Notification time and summary frequency.
			if (profile.iNotificationInterval == 10) {
				notifyTimeText.setText(getString(R.string.notification_summary_time1));
			} else if (profile.iNotificationInterval == 30) {
				notifyTimeText.setText(getString(R.string.notification_summary_time2));
			} else if (profile.iNotificationInterval == 60) {
				notifyTimeText.setText(getString(R.string.notification_summary_time3));
			} else {
				notifyTimeText.setText("");
			}
			// Since && binds tighter than ||, the row hides when the interval is 65535, or when
			// cSupport exists and reports no interval support.
			if (profile.iNotificationInterval == 65535
					|| profile.cSupport != null && profile.cSupport.notificationInterval == false) {
				findViewById(R.id.alerts_ll_preference).setVisibility(View.GONE);
			} else {
				if (profile.iNotificationInterval == 0) {
					findViewById(R.id.alerts_ll_preference).setVisibility(View.VISIBLE);
					findViewById(R.id.notify_summarize_tick).setVisibility(View.INVISIBLE);
					findViewById(R.id.notification_knowall_tick).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.alerts_ll_preference).setVisibility(View.VISIBLE);
					findViewById(R.id.notify_summarize_tick).setVisibility(View.VISIBLE);
					findViewById(R.id.notification_knowall_tick).setVisibility(View.INVISIBLE);
				}
			}
			// Alerts off schedule.
			scheduleList = new ArrayList<ScheduleInfo>();
			if (profile.cScheduleNotSendAlerts != null) {
				ValueInfo[] schedules = profile.cScheduleNotSendAlerts.valueList;
				if (schedules != null) {
					for (ValueInfo info : schedules) {
						scheduleList.add(ScheduleInfo.fromValueInfo(info, cameraInfo));
					}
				}
			}
			if (AppConfig.supportAutoTurnOnOff) {
				setScheduleText(offAtText, scheduleList);
			} else {
				setScheduleSubtitle(scheduleList);
			}
			// Stored only after the views are drawn from the profile value.
			notificationInterval = profile.iNotificationInterval;
			// Runs with profile now set, so player mode can enable the controls.
			updateControlsEnabled(DeviceManager.isOnline(cameraInfo.getSrcId()));
		}
	}
}
