/*
 * Shows and edits one camera's alert settings (motion, sound, face and email alerts) and links to
 * the schedule, motion-region, email, sound and purchase screens. onCreate reads the starting
 * state from intent extras, initViews binds the switches and click handlers, and the shared
 * switchListener turns each user toggle into a request: motion, sound and face go through
 * sendRequest, and email goes through UpnsManager. The status fields change only when a reply
 * confirms the change or the status query returns; on failure the switch is set back with its
 * listener detached, so no new request fires. Child screens all report back through
 * onActivityResult with request code 0 and an action string, and buildResult packs the current
 * state into the result when the user leaves by the title or the back key. stateListener and
 * updateEnabledState keep controls enabled, disabled or locked as the camera's online state and
 * permission change.
 */
package com.arcsoft.closeli.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.CameraDataListener;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.ProductType;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.purchase.CloseliServiceActivity;
import com.arcsoft.closeli.purchase.DVRPlanActivity;
import com.arcsoft.closeli.purchase.HemuDVRPlanPurchaseActivity;
import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.upns.UpnsCallback;
import com.arcsoft.closeli.upns.UpnsManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.widget.SettingsSwitch;
import com.arcsoft.closeli.xmpp.MotionRegionInfo;
import com.arcsoft.closeli.xmpp.ScheduleInfo;
import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppClient;
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.closeli.xmpp.XmppMessage2;
import com.arcsoft.closeli.xmpp.XmppResponse;
import com.closeli.cotcloud.aws.R;

import java.text.DateFormat;
import java.util.ArrayList;

public class CameraSettingAlertsActivity extends BaseActivity
{
	/**
	 * Camera being edited, looked up by the source id extra; every later method reads it without a
	 * null check, so that id must resolve to a camera.
	 */
	CameraInfo cameraInfo;

	/**
	 * Confirmed motion-alert state: taken from the intent, then changed only when the camera
	 * accepts a MSG_ALERTS request, and returned by buildResult.
	 */
	boolean motionStatus;

	/**
	 * Confirmed sound-alert state, changed only by an accepted MSG_2_CAMERA_MUTE request; the
	 * switch shows it as on only while soundInfo also reports sound on.
	 */
	boolean soundStatus;

	/**
	 * Email alert state; seeded from the intent, then overwritten by the requestAlertStatus reply
	 * and by each setAlertsEnabled reply.
	 */
	boolean emailStatus;

	/**
	 * Confirmed face-alert state, changed only by an accepted MSG_ALERTS_FACE request.
	 */
	boolean faceStatus;

	/**
	 * Alert off-at schedules; replaced when the schedule screen returns, and summarised into
	 * offAtText by showSchedule.
	 */
	ArrayList<ScheduleInfo> schedules;

	/**
	 * Motion regions handed to the region screen and replaced by what it returns.
	 */
	ArrayList<MotionRegionInfo> motionRegions;
	
	/**
	 * Mute schedules handed to the sound screen and replaced by what it returns.
	 */
	ArrayList<ScheduleInfo> muteSchedules;
	
	/**
	 * Camera sound settings; when isSoundOn is false, turning the sound switch on opens
	 * showSoundOffDialog instead of sending a request.
	 */
	CameraSettingSoundActivity.CameraSoundInfo soundInfo;

	private DateFormat dateFormat;

	private boolean supportFaceDetection;

	/**
	 * True only for the Kenxen product when the intent also allows regions;
	 * AppConfig.supportMotionRegions must also hold before the region block is shown.
	 */
	boolean supportMotionRegions;
	
	private boolean supportMotionDetection;

	private boolean supportSoundDetection;

	/**
	 * Each switch reports to switchListener; setSwitchChecked detaches it so that changes made in
	 * code send no request.
	 */
	SettingsSwitch motionSwitch;

	SettingsSwitch soundSwitch;

	SettingsSwitch faceSwitch;

	SettingsSwitch emailSwitch;

	private TextView offAtText;

	/**
	 * Row that opens the off-at schedule screen; it is kept enabled only while at least one
	 * detection switch is on.
	 */
	View alertsOffAtView;

	/**
	 * Row that opens the motion-region screen; visible only while motion alerts are on and regions
	 * are supported.
	 */
	View motionRegionBlock;

	boolean changed = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Non-phone devices are held in landscape; phones are held in portrait.
		if (!AppUtils.isPhone(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.camera_setting_alerts);

		// Registered before the views exist and removed in onDestroy, so online-state changes for
		// this camera update the enabled state.
		DeviceManager.addListener(stateListener);
		
		cameraInfo = CameraManager.getInstance().getCamera(getIntent().getStringExtra("com.closeli.cotcloud.aws.src"));
		if ((null == cameraInfo) && (AppConfig.productType == ProductType.HemuPro)) {
			// For HemuPro, a camera missing from getCamera is looked up again with findCamera
			// using the same source id.
			cameraInfo = CameraManager.getInstance().findCamera(getIntent().getStringExtra("com.closeli.cotcloud.aws.src"));
		}
		motionStatus = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.AlertsMotionStatus", false);
		soundStatus = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.AlertsSoundStatus", false);
		emailStatus = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.AlertsEmailStatus", false);
		faceStatus = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.AlertsFaceStatus", false);
		schedules = getIntent().getParcelableArrayListExtra("com.closeli.cotcloud.aws.ScheduleList");
		motionRegions = getIntent().getParcelableArrayListExtra("com.closeli.cotcloud.aws.MotionRegionList");
		muteSchedules = getIntent().getParcelableArrayListExtra("com.closeli.cotcloud.aws.muteScheduleList");
		dateFormat = AppUtils.getTimeFormat(this);
		supportFaceDetection = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.SupportFacedetection", false);
		supportMotionRegions = (AppConfig.productType == ProductType.Kenxen)
				&& getIntent().getBooleanExtra("com.closeli.cotcloud.aws.SupportMotionRegions", false);
		supportMotionDetection = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.SupportMotionDetection", false);
		supportSoundDetection = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.SupportSoundDetection", false);
		soundInfo = getIntent().getParcelableExtra("com.closeli.cotcloud.aws.CameraSoundInfo");
		// initViews runs last because it reads every field filled in above.
		initViews();
	}

	private void initViews()
	{
		// head bar
		findViewById(R.id.alerts_tv_title).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// buildResult must run before finish so the caller receives the current statuses
				// and lists.
				buildResult();
				CameraSettingAlertsActivity.this.finish();
			}

		});

		// alerts switch
		motionSwitch = (SettingsSwitch)findViewById(R.id.alerts_ss_motion_switcher);
		motionSwitch.setChecked(motionStatus);
		motionSwitch.setOnCheckedChangeListener(switchListener);

		soundSwitch = (SettingsSwitch)findViewById(R.id.alerts_ss_sound_switcher);
		// The sound switch needs all three sound-detection flags; otherwise it is hidden and gets
		// no listener.
		if (AppConfig.supportSoundDetection && cameraInfo.hasSoundDetection() && supportSoundDetection) {
			// For example, soundStatus true with sound turned off on the camera shows the switch
			// as unchecked.
			soundSwitch.setChecked(soundStatus && soundInfo.isSoundOn());
			soundSwitch.setOnCheckedChangeListener(switchListener);
		} else {
			soundSwitch.setVisibility(View.GONE);
		}

		faceSwitch = (SettingsSwitch)findViewById(R.id.alerts_ss_face_switcher);
		// Face alerts show as on only if the camera needs no paid service; otherwise the switch
		// starts unchecked whatever faceStatus says.
		faceSwitch.setChecked(faceStatus && (false == cameraInfo.isServiceRequired()));
		faceSwitch.setOnCheckedChangeListener(switchListener);

		emailSwitch = (SettingsSwitch)findViewById(R.id.alerts_ss_email_switcher);
		emailSwitch.setChecked(emailStatus);
		emailSwitch.setOnCheckedChangeListener(switchListener);
		// Queries the email alert state asynchronously; its reply overwrites the emailStatus value
		// taken from the intent.
		requestAlertStatus();
		
		if (!AppConfig.supportSoundDetection || !cameraInfo.hasSoundDetection() || !supportSoundDetection) {
			findViewById(R.id.alerts_ll_sound_detection).setVisibility(View.GONE);
		}

		if (!AppConfig.faceDetectionEnabled || !supportFaceDetection) {
			findViewById(R.id.alerts_ll_face_detection).setVisibility(View.GONE);
		}

		motionRegionBlock = findViewById(R.id.alerts_ll_motion_region_block);
		motionRegionBlock.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// A selected row is locked by setViewEnabled: it stays clickable but only shows
				// the failure dialog.
				if(motionRegionBlock.isSelected()){
					showFailureDialog();
				} else {
					Intent intent = new Intent(CameraSettingAlertsActivity.this, CameraSettingMotionRegionActivity.class);
					intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
					intent.putExtra("com.closeli.cotcloud.aws.MotionRegionList", motionRegions);
					// Every child screen uses request code 0; onActivityResult tells the replies
					// apart by their action string.
					startActivityForResult(intent, 0);
				}
			}

		});

		// The region block starts visible only if motion alerts are already on and both region
		// flags hold.
		if (motionStatus && AppConfig.supportMotionRegions && supportMotionRegions) {
			motionRegionBlock.setVisibility(View.VISIBLE);
		} else {
			motionRegionBlock.setVisibility(View.GONE);
		}

		offAtText = (TextView)findViewById(R.id.alerts_tv_off_at);
		alertsOffAtView = findViewById(R.id.alerts_ll_alerts_off_at);
		alertsOffAtView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(alertsOffAtView.isSelected()) {
					showFailureDialog();
				} else {
					IPCamApplication.getInstance().trackEvent("1_Settings_AlertSchedule");
					Intent intent = new Intent(CameraSettingAlertsActivity.this, CameraSettingScheduleActivity.class);
					intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
					intent.putExtra("com.closeli.cotcloud.aws.ScheduleType", "com.closeli.cotcloud.aws.ScheduleAlerts");
					intent.putExtra("com.closeli.cotcloud.aws.ScheduleList", schedules);
					startActivityForResult(intent, 0);
				}
			}

		});
		// Starting enabled state; updateEnabledState recomputes it at the end of this method from
		// the switches and the permission.
		alertsOffAtView.setEnabled((motionSwitch.isChecked() || soundSwitch.isChecked()) && DeviceManager.isOnline(cameraInfo.getSrcId()));

		findViewById(R.id.alerts_ll_email).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The email row is looked up again here and follows the same selected-means-locked
				// rule as the other rows.
				if(findViewById(R.id.alerts_ll_email).isSelected()){
					showFailureDialog();
				}else {
					Intent intent = new Intent(CameraSettingAlertsActivity.this, CameraSettingAlertsEmailActivity.class);
					intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
					intent.putExtra("com.closeli.cotcloud.aws.did", cameraInfo.getDeviceId());
					startActivity(intent);
				}
			}

		});

		// special
		if (AppConfig.productType == ProductType.CloseliSMB) {
			findViewById(R.id.alerts_ll_alerts_off_at).setVisibility(View.GONE);
			findViewById(R.id.alerts_ll_email).setVisibility(View.GONE);
		} else if (AppConfig.productType == ProductType.ChinaMobile) {
			findViewById(R.id.alerts_ll_email).setVisibility(View.GONE);
		}
		if (AppConfig.productType == ProductType.HemuPro) {
			findViewById(R.id.alerts_ll_email).setVisibility(View.GONE);
		}

		// update enabled state
		updateEnabledState(DeviceManager.isOnline(cameraInfo.getSrcId()));
	}

	@Override
	public void onResume()
	{
		dateFormat = AppUtils.getTimeFormat(this);
		// Schedule times are formatted in the camera's own time zone, and the format is refreshed
		// on each resume.
		dateFormat.setTimeZone(cameraInfo.getTimeZone(getApplicationContext()));

		// Rewrites the off-at summary with the current schedules.
		showSchedule(schedules);

		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		DeviceManager.removeListener(stateListener);
		// Drops a pending timeout so it cannot hide a dialog or show a toast after the activity is
		// gone.
		handler.removeMessages(MSG_TIMEOUT);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only successful replies are read; a cancelled child screen leaves every field as it was.
		if (0 == requestCode && RESULT_OK == resultCode) {
			if (null != data) {
				String action = data.getAction();
				if ("com.closeli.cotcloud.aws.ResultActionAlertsSchedule".equalsIgnoreCase(action)) {
					schedules = data.getParcelableArrayListExtra("com.closeli.cotcloud.aws.ScheduleList");
					showSchedule(schedules);
				}
				if ("com.closeli.cotcloud.aws.ResultActionMotionRegion".equalsIgnoreCase(action)) {
					motionRegions = data.getParcelableArrayListExtra("com.closeli.cotcloud.aws.MotionRegionList");
				}
				if("com.closeli.cotcloud.aws.ResultActionCameraSound".equalsIgnoreCase(action)){
					soundInfo = data.getParcelableExtra("com.closeli.cotcloud.aws.CameraSoundInfo");
					// Sound was turned on in the sound screen: the switch is checked, and if the
					// sound alert was not yet confirmed on, a MSG_2_CAMERA_MUTE request with true
					// is sent to turn it on.
					if(soundInfo.isSoundOn()){
						if (soundStatus){
							soundSwitch.setChecked(true, false);
						}else{
							soundSwitch.setChecked(true, false);
							sendRequest(MSG_2_CAMERA_MUTE, true);
						}
					}else{
						// With sound off, this expression is always false, so the switch is
						// unchecked.
						soundSwitch.setChecked(soundInfo.isSoundOn() && soundStatus, false);
					}
					muteSchedules = data.getParcelableArrayListExtra("com.closeli.cotcloud.aws.ScheduleList");
				}
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean result;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back builds the result and finishes; returning true stops the default back handling.
			buildResult();
			finish();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}

	final void buildResult()
	{
		// The statuses packed here are the last confirmed values; a request still waiting for its
		// reply is not reflected.
		Intent intent = new Intent();
		intent.setAction("com.closeli.cotcloud.aws.ResultActionAlerts");
		intent.putExtra("com.closeli.cotcloud.aws.AlertsMotionStatus", motionStatus);
		intent.putExtra("com.closeli.cotcloud.aws.AlertsSoundStatus", soundStatus);
		intent.putExtra("com.closeli.cotcloud.aws.AlertsFaceStatus", faceStatus);
		intent.putExtra("com.closeli.cotcloud.aws.AlertsEmailStatus", emailStatus);
		intent.putExtra("com.closeli.cotcloud.aws.ScheduleList", schedules);
		intent.putExtra("com.closeli.cotcloud.aws.MotionRegionList", motionRegions);
		intent.putExtra("com.closeli.cotcloud.aws.muteScheduleList", muteSchedules);
		intent.putExtra("com.closeli.cotcloud.aws.CameraSoundInfo", soundInfo);
		setResult(RESULT_OK, intent);
	}

	// switch listener; a selected (locked) switch only reverts the change
	private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener()
	{
		// Dispatches on the switch id. A locked (selected) switch only has its change undone;
		// otherwise the UI is updated and a request is sent.
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			int id = buttonView.getId();
			if (id == R.id.alerts_ss_motion_switcher) {
				if(motionSwitch.isSelected()){
					// isChecked is the new value, so the Runnable, run 50 ms later, sets the
					// switch back to the opposite value.
					handler.postDelayed(new Runnable(){
						public void run(){
							if (true == isChecked) {
								motionSwitch.setChecked(false, false);
							} else {
								motionSwitch.setChecked(true, false);
							}
						}
					}, 50);
				} else {
					// 无论开关，都通知服务器
					if (true == isChecked) {
						// Turning motion on enables the off-at row; the region block is shown
						// again only when updateMotionRegionOnToggle is set.
						alertsOffAtView.setEnabled(true);
						if(AppConfig.updateMotionRegionOnToggle)
							motionRegionBlock.setVisibility(AppConfig.supportMotionRegions && supportMotionRegions ? View.VISIBLE : View.GONE);
					} else {
						IPCamApplication.getInstance().trackEvent("1_Settings_TurnOffMotionDetection");
						// Motion off keeps the off-at row enabled only if sound or face alerts are
						// still on.
						alertsOffAtView.setEnabled(soundSwitch.isChecked() || faceSwitch.isChecked());
						motionRegionBlock.setVisibility(View.GONE);
					}
					sendRequest(MSG_ALERTS, isChecked);
				}
			} else if (id == R.id.alerts_ss_sound_switcher) {
				if(soundSwitch.isSelected()){
					handler.postDelayed(new Runnable(){
						public void run(){
							if(true == isChecked){
								soundSwitch.setChecked(false, false);
							}else{
								soundSwitch.setChecked(true, false);
							}
						}
					}, 50);
				}else {
					if (true == isChecked) {
						// Sound alerts cannot be turned on while camera sound is off; the dialog
						// is shown and no request is sent here.
						if (!soundInfo.isSoundOn()) {
							showSoundOffDialog();
						} else {
							alertsOffAtView.setEnabled(true);
							sendRequest(MSG_2_CAMERA_MUTE, isChecked);
						}
					} else {
						IPCamApplication.getInstance().trackEvent("1_Settings_TurnOffSoundDetection");
						alertsOffAtView.setEnabled(motionSwitch.isChecked()||faceSwitch.isChecked());
						// Turning sound off still sends MSG_2_CAMERA_MUTE, with false as its
						// value.
						sendRequest(MSG_2_CAMERA_MUTE, isChecked);
					}
				}
			} else if (id == R.id.alerts_ss_face_switcher) {
				if(faceSwitch.isSelected()){
					handler.postDelayed(new Runnable(){
						public void run(){
							if(true == isChecked){
								faceSwitch.setChecked(false, false);
							}else{
								faceSwitch.setChecked(true, false);
							}
						}
					}, 50);
				} else {
					if (true == isChecked) {
						if (cameraInfo.isServiceRequired()) {
							showServiceDialog();
							// Returns before sendRequest; the service dialog resets the switch
							// whichever button is pressed.
							return;
						} else {
							alertsOffAtView.setEnabled(true);
						}
					} else {
						alertsOffAtView.setEnabled(soundSwitch.isChecked() || motionSwitch.isChecked());
					}
					sendRequest(MSG_ALERTS_FACE, isChecked);
				}
			} else if (id == R.id.alerts_ss_email_switcher) {
				if(emailSwitch.isSelected()){
					handler.postDelayed(new Runnable(){
						public void run(){
							if(true == isChecked){
								emailSwitch.setChecked(false, false);
							}else{
								emailSwitch.setChecked(true, false);
							}
						}
					}, 50);
				} else {
					// Email alerts go through UpnsManager, not the camera command channel, so they
					// use no timeout message.
					setAlertsEnabled(isChecked);
				}
			}
		}

	};
	/**
	 * Holds at most one dialog; each show method dismisses the previous one first.
	 */
	AlertDialog alertDialog;

	/**
	 * Handles only MSG_TIMEOUT, which sendRequest posts and hideProgress removes.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			// No reply arrived within TIMEOUT_MILLIS: the progress dialog goes away and a failure
			// toast is shown, but the switch is not set back.
			case MSG_TIMEOUT: {
				CameraSettingAlertsActivity.this.hideProgress();
				AppUtils.showToast(CameraSettingAlertsActivity.this, R.string.setting_failed);

				break;
			}

			default:
				break;
			}
		}

	};

	/**
	 * Example: a list of three schedules whose first entry is set gives that schedule's summary
	 * plus the count 2; a null or all-null list gives the none text.
	 */
	private void showSchedule(ArrayList<ScheduleInfo> schList)
	{
		boolean hasSchecule = false;
		if (null != schList) {
			for (ScheduleInfo scheduleInfo : schList) {
				if (null != scheduleInfo) {
					hasSchecule = true;

					// summary of the first schedule, plus the count of the others
					int schListSize = schList.size();
					// The count uses the full list size, so null entries are counted among the
					// others.
					if (schListSize > 1) {
						offAtText.setText(String.format(getString(R.string.setting_schedule_epitomize2),
														scheduleInfo.getSummary(false), schListSize - 1));
					} else {
						offAtText.setText(scheduleInfo.getSummary(false));
					}

					break;
				}

			}

		}

		if (!hasSchecule) {
			offAtText.setText(getString(R.string.setting_schedule_repeat_none));
		}
	}

	/**
	 * Asks UpnsManager for the email alert state; a non-zero error code leaves the switch and
	 * emailStatus unchanged.
	 */
	private void requestAlertStatus()
	{
		UpnsManager.getAlertStatus(cameraInfo.getSrcId(), new UpnsCallback()
		{
			public void onResult(int errCode, final Object result)
			{
				if (errCode == 0) {
					if (result != null) {
						// The result is an Integer; 1 means on, and any other value means off.
						int enableStatus = (Integer)result;
						emailStatus = (1 == enableStatus);
					}
					// Syncs the switch without the listener, so the update does not send a new
					// request.
					setSwitchChecked(emailSwitch, emailStatus, false);
				}
			}

		});
	}

	/**
	 * Shows progress until the callback arrives; unlike sendRequest, no timeout is posted.
	 */
	private void setAlertsEnabled(final boolean enabled)
	{
		// send request
		showProgress();
		changed = true;
		UpnsManager.setAlertStatus(cameraInfo.getSrcId(), enabled, new UpnsCallback()
		{
			public void onResult(int errCode, Object result)
			{
				hideProgress();

				if (errCode != 0) {
					//restore
					emailStatus = !enabled;
					setSwitchChecked(emailSwitch, emailStatus, false);
					AppUtils.showToast(CameraSettingAlertsActivity.this, R.string.setting_failed);
				} else {
					emailStatus = enabled;
					setSwitchChecked(emailSwitch, emailStatus, false);
				}
				changed = true;
			}

		});
	}

	/**
	 * With raiseEvent false the listener is removed around setChecked, so switchListener does not
	 * react and no request is sent.
	 */
	final void setSwitchChecked(SettingsSwitch switchView, final boolean isChecked, final boolean raiseEvent){
		if (null != switchView) {
			if (raiseEvent) {
				switchView.setChecked(isChecked);
			} else {
				switchView.setOnCheckedChangeListener(null);
				switchView.setChecked(isChecked);
				switchView.setOnCheckedChangeListener(switchListener);
			}
		}
	}

	private ProgressDialog progressDialog;

	private void showProgress()
	{
		// Replaces any earlier reference, so hideProgress dismisses only the most recent dialog.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.connecting_message), true, true);
		// The dialog can't be cancelled, so it stays until a response or MSG_TIMEOUT calls
		// hideProgress.
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
	}

	final void hideProgress()
	{
		// Removing the timeout first means a reply that arrives in time stops the failure toast.
		handler.removeMessages(MSG_TIMEOUT);
		try {
			if (null != progressDialog) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			// Exceptions from dismiss are printed and swallowed, so a reply after the window is
			// gone does not crash.
			e.printStackTrace();
		}
	}

	private static final int MSG_TIMEOUT = 0;

	/** How long a request waits for the camera's reply before MSG_TIMEOUT. */
	private static final int TIMEOUT_MILLIS = 60000;

	/**
	 * Subtype ids sent with the APP_2_CAMERA command; a reply is matched to its request by this
	 * id.
	 */
	private static final int MSG_ALERTS = 2;

	private static final int MSG_ALERTS_FACE = 66;

	private static final int MSG_2_CAMERA_MUTE = 28;

	private static final int APP_2_CAMERA = 1793;

	/**
	 * value must be a Boolean, since both reply paths cast it. Only one request per subtype can be
	 * told apart, because replies are matched by camera and subtype alone.
	 */
	private void sendRequest(final int id, final Object value)
	{
		showProgress();
		// If no matching reply arrives within 60000 ms, the handler hides progress and shows a
		// failure toast.
		handler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_MILLIS);

		// AppConfig.usePurchaseChannel picks the transport; both branches handle the reply the
		// same way.
		if(AppConfig.usePurchaseChannel){
			PurchaseManager.send(cameraInfo.getSrcId(), id, value,
					new PurchaseCallback() {
						public void onResult(String did, int type, int subType, Object data, int status) {
							// Replies for other cameras or other subtypes are ignored, and
							// progress stays up for them.
							if(cameraInfo.getSrcId().equalsIgnoreCase(did)) {
								if ((type == APP_2_CAMERA) && (subType == id)) {
									hideProgress();
									if (status == 0) {
										// keep the new setting
										if (id == MSG_ALERTS) {
											// Status 0 confirms the change, so only then is the
											// new value stored in the matching status field.
											motionStatus = (Boolean) value;
										} else if (id == MSG_2_CAMERA_MUTE) {
											soundStatus = (Boolean) value;
										} else if (id == MSG_ALERTS_FACE) {
											faceStatus = (Boolean) value;
										}
									} else {
										AppUtils.showToast(CameraSettingAlertsActivity.this, R.string.setting_failed);
										if (id == MSG_ALERTS) {
											// On failure the switch is set back to the opposite of
											// value, and the off-at row and the region block are
											// recomputed from the switches.
											setSwitchChecked(motionSwitch, !(Boolean) value, false);
											alertsOffAtView.setEnabled((motionSwitch.isChecked() || soundSwitch.isChecked() || faceSwitch.isChecked()) ? true : false);
											if(motionSwitch.isChecked() && AppConfig.updateMotionRegionOnToggle)
												motionRegionBlock.setVisibility(AppConfig.supportMotionRegions && supportMotionRegions ? View.VISIBLE : View.GONE);
											else
												motionRegionBlock.setVisibility(View.GONE);
										} else if (id == MSG_2_CAMERA_MUTE) {
											setSwitchChecked(soundSwitch, !(Boolean) value, false);
											alertsOffAtView.setEnabled((motionSwitch.isChecked() || soundSwitch.isChecked() || faceSwitch.isChecked()) ? true : false);
										} else if (id == MSG_ALERTS_FACE) {
											setSwitchChecked(faceSwitch, !(Boolean) value, false);
											alertsOffAtView.setEnabled((motionSwitch.isChecked() || soundSwitch.isChecked() || faceSwitch.isChecked()) ? true : false);
										}
									}
								}
							}

						}
					});
		}else {
			// XmppMessage2 carries the APP_2_CAMERA command, the subtype id and the value; the
			// reply is filtered by source, command and subtype.
			XmppClient.send(cameraInfo.getSrcId(), new XmppMessage2(APP_2_CAMERA, id, value), new XmppCallback() {
				public void onResponse(String source, XmppMessage msg, XmppResponse response) {
					if (cameraInfo.getSrcId().equalsIgnoreCase(source)) {
						if ((response.getCommand() == APP_2_CAMERA) && (response.getSubType() == id)) {
							hideProgress();
							if (response.getResultCode() == 0) {
								// keep the new setting
								if (id == MSG_ALERTS) {
									motionStatus = (Boolean) value;
								} else if (id == MSG_2_CAMERA_MUTE) {
									soundStatus = (Boolean) value;
								} else if (id == MSG_ALERTS_FACE) {
									faceStatus = (Boolean) value;
								}
							} else {
								AppUtils.showToast(CameraSettingAlertsActivity.this, R.string.setting_failed);
								if (id == MSG_ALERTS) {
									setSwitchChecked(motionSwitch, !(Boolean) value, false);
									alertsOffAtView.setEnabled((motionSwitch.isChecked() || soundSwitch.isChecked() || faceSwitch.isChecked()) ? true : false);
									if (motionSwitch.isChecked() && AppConfig.updateMotionRegionOnToggle)
										motionRegionBlock.setVisibility(AppConfig.supportMotionRegions && supportMotionRegions ? View.VISIBLE : View.GONE);
									else
										motionRegionBlock.setVisibility(View.GONE);
								} else if (id == MSG_2_CAMERA_MUTE) {
									setSwitchChecked(soundSwitch, !(Boolean) value, false);
									alertsOffAtView.setEnabled((motionSwitch.isChecked() || soundSwitch.isChecked() || faceSwitch.isChecked()) ? true : false);
								} else if (id == MSG_ALERTS_FACE) {
									setSwitchChecked(faceSwitch, !(Boolean) value, false);
									alertsOffAtView.setEnabled((motionSwitch.isChecked() || soundSwitch.isChecked() || faceSwitch.isChecked()) ? true : false);
								}
							}
						}
					}
				}

			});
		}
	}

	final void updateEnabledState(boolean camOnline)
	{
		// Example: permission true, camera offline and no offline config give false, so every
		// control below is disabled or locked.
		boolean alertsEnabled = (cameraInfo.hasSettingPermission() && camOnline) || cameraInfo.isOfflineConfig();
		setViewEnabled(motionSwitch, alertsEnabled);
		setViewEnabled(soundSwitch, alertsEnabled);
		setViewEnabled(faceSwitch, alertsEnabled);
		setViewEnabled(findViewById(R.id.alerts_ll_motion_detection), alertsEnabled);
		setViewEnabled(findViewById(R.id.alerts_ll_sound_detection), alertsEnabled);
		// The off-at row needs permission or offline config and at least one checked detection
		// switch.
		setViewEnabled(alertsOffAtView, (motionSwitch.isChecked()||soundSwitch.isChecked() || faceSwitch.isChecked()) && alertsEnabled);
	}

	// a disabled view may stay clickable but selected, so a click shows the failure dialog
	private void setViewEnabled(View view, boolean enabled)
	{
		if (enabled) {
			view.setEnabled(true);
			view.setSelected(false);
		} else {
			// Example: with lockDisabledSettings set and no setting permission, the view stays
			// enabled but is selected, so its click handler shows the failure dialog.
			if (AppConfig.lockDisabledSettings && !cameraInfo.hasSettingPermission()) {
				view.setEnabled(true);
				view.setSelected(true);
			} else {
				view.setEnabled(false);
				view.setSelected(false);
			}
		}
	}

	final void showFailureDialog(){
		// Dismisses any dialog already showing so only one is on screen.
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}

		alertDialog = DialogBuilder.newBuilder(this)
				.setTitle(getResources().getString(R.string.hmm))
				.setMessage(R.string.setting_operation_failed)
				.setPositiveButton(getResources().getString(R.string.setting_face_got_it), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
						arg0.dismiss();
						alertDialog = null;
					}
				}).create();

		alertDialog.setCancelable(true);
		alertDialog.show();
	}


	final void showSoundOffDialog(){

		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}

		alertDialog = DialogBuilder.newBuilder(this)
				.setTitle(AppConfig.productType.getDisplayName((getApplicationContext())))
				.setMessage(getString(R.string.setting_camera_sound_offtip1))
				.setPositiveButton(getResources().getString(R.string.setting_camera_sound), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
						// Opens the sound screen with the mute schedules; its reply comes back as
						// ResultActionCameraSound in onActivityResult.
						Intent intent = new Intent(CameraSettingAlertsActivity.this, CameraSettingSoundActivity.class);
						intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
						intent.putExtra("com.closeli.cotcloud.aws.ScheduleType", "com.closeli.cotcloud.aws.ScheduleMute");
						intent.putExtra("com.closeli.cotcloud.aws.CameraSoundInfo", soundInfo);
						intent.putExtra("com.closeli.cotcloud.aws.ScheduleList", muteSchedules);
						startActivityForResult(intent, 0);
						arg0.dismiss();
						alertDialog = null;
					}
				}).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel unchecks the sound switch without the listener, so no request is
						// sent.
						setSwitchChecked(soundSwitch, false, false);
						dialog.dismiss();
						alertDialog = null;
					}
				}).create();

		if(null != alertDialog) {
			alertDialog.setCancelable(true);
			alertDialog.show();
		}
	}

	/**
	 * Offers an upgrade when face alerts need a paid service; both buttons leave the face switch
	 * unchecked.
	 */
	final void showServiceDialog(){

		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}

		alertDialog = DialogBuilder.newBuilder(this)
				.setTitle(getResources().getString(R.string.uh_oh))
				.setMessage(getString(R.string.notification_need_service, AppUtils.getPlanName(getApplicationContext())))
				.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
						arg0.dismiss();
						alertDialog = null;

						// restore the switch
						setSwitchChecked(faceSwitch, false, false);
					}
				})
				.setPositiveButton(getResources().getString(R.string.upgrade), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface arg0, int arg1)
					{
						arg0.dismiss();
						alertDialog = null;

						// restore the switch
						setSwitchChecked(faceSwitch, false, false);

						// DVRPlanActivity is the default target; Closeli uses
						// CloseliServiceActivity, and other products use the Hemu purchase screen
						// when useHemuDvrPurchase is set.
						Intent intent = new Intent(CameraSettingAlertsActivity.this, DVRPlanActivity.class);
						if (AppConfig.productType == ProductType.Closeli) {
							intent.setClass(CameraSettingAlertsActivity.this, CloseliServiceActivity.class);
						} else if (AppConfig.useHemuDvrPurchase) {
							intent.setClass(CameraSettingAlertsActivity.this, HemuDVRPlanPurchaseActivity.class);
						}
						intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
						intent.putExtra("com.closeli.cotcloud.aws.did", cameraInfo.getDeviceId());
						startActivityForResult(intent, 0);
					}
				})
				.create();

		if(null != alertDialog) {
			alertDialog.setCancelable(true);
			alertDialog.show();
		}
	}

	/**
	 * Reacts only to successful data for this camera; failures and timeouts are ignored.
	 */
	private CameraDataListener stateListener = new CameraDataListener(){

		@Override
		public void onCameraDataSuccess(String source,int action, Object data) {
			// Source ids are compared ignoring case, and the enabled state is recomputed with the
			// current online status.
			if(cameraInfo.getSrcId().equalsIgnoreCase(source)){
				updateEnabledState(DeviceManager.isOnline(cameraInfo.getSrcId()));
			}
		}

		@Override
		public void onCameraDataFail(String source, int action, int errCode) {

		}

		@Override
		public void onCameraDataTimeout(String source, int action) {

		}
	};
}
