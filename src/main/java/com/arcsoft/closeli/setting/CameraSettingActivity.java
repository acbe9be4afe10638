/*
 * Builds and runs the settings screen for one camera. onCreate looks up the camera from the
 * intent's source id, and initViews then shows or hides each row from AppConfig flags and the
 * camera's own capabilities. Each onResume calls loadProfile to fetch the camera's Profile again.
 * applyProfile, which code outside the instance reaches through its static forwarder, copies a
 * loaded Profile into the rows and into the cached profile field. User changes go out through
 * sendCommand or sendCommandWithParam on the purchase channel or over XMPP. Results from child
 * screens come back through onActivityResult, which edits the cached profile in place.
 * updateAccessState, updateControlsByVersion and setItemEnabled enable and disable rows again
 * whenever the online state or the firmware-update state changes.
 */
package com.arcsoft.closeli.setting;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.CameraNameListener;
import com.arcsoft.closeli.CameraDataListener;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.ProductType;
import com.arcsoft.closeli.analytics.StatsEvent;
import com.arcsoft.closeli.analytics.StatsStep;
import com.arcsoft.closeli.analytics.StatsTracker;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.data.CameraInfoListener;
import com.arcsoft.closeli.data.FaceInfo;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.face.FaceManager;
import com.arcsoft.closeli.feature.FeatureSession;
import com.arcsoft.closeli.update.CameraCheckCallback;
import com.arcsoft.closeli.update.CameraCheckClient;
import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.api.ApiRequest;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity2;
import com.arcsoft.closeli.utils.DeviceModelUtils;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.closeli.utils.TimeZoneUtils;
import com.arcsoft.closeli.widget.SettingItemView;
import com.arcsoft.closeli.xmpp.MotionRegionInfo;
import com.arcsoft.closeli.xmpp.ScheduleInfo;
import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppClient;
import com.arcsoft.closeli.xmpp.XmppMessage2;
import com.arcsoft.esd.Profile;
import com.arcsoft.esd.SETTING_MotionRegionInfo;
import com.arcsoft.esd.SETTING_MotionRegions;
import com.arcsoft.esd.Schedules;
import com.arcsoft.esd.Support;
import com.arcsoft.esd.ValueInfo;
import com.closeli.cotcloud.aws.R;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * Marks the class as using API level 11 calls, such as the AlertDialog.Builder constructor that
 * takes a theme in showRebootDialog, so lint accepts them on older targets.
 */
@TargetApi(11)
public class CameraSettingActivity extends BaseActivity2 {

	/**
	 * Views looked up once in initViews. The rows are later passed to setItemEnabled by
	 * updateAccessState and updateControlsByVersion, which dereference them, so initViews must run
	 * before either of those.
	 */
	TextView timezoneText;
	View cameraNameRow;
	View timeZoneRow;
	View removeCameraRow;
	View rebootCameraRow;
	View removeRecordedVideoRow;
	private View cloudRecordingBlock;
	private View serviceBlock, localStorageBlock, clipImageBlock;
	private SettingItemView localStorageItem;
	/**
	 * Purchase prompt under the service row. initViews hides it; updateDvrStatus, onActivityResult
	 * and applyProfile show it again for certain product types when the plan is missing or
	 * expired.
	 */
	private TextView purchaseText;
	/**
	 * Assigned only on non-phone layouts. There the reboot and remove actions move out of the list
	 * and into the popup built by showMorePopup.
	 */
	private ImageButton moreButton;
	SettingItemView cameraSwitchItem;
	SettingItemView offScheduleItem;
	SettingItemView autoTurnOnOffItem;
	SettingItemView cloudRecordingItem;
	SettingItemView cloudRecordingOffScheduleItem;
	private SettingItemView servicesItem;
	SettingItemView faceManagerItem;
	SettingItemView alertsItem;
	SettingItemView sensitiveItem;
	SettingItemView videoFormatItem;
	SettingItemView videoQualityItem;
	SettingItemView cameraSoundItem;
	SettingItemView ledItem;
	AlertDialog tipDialog;
	SettingItemView nightModeItem;
	SettingItemView rotateCanvasItem;
	SettingItemView cameraDetailsItem;
	SettingItemView familyItem;
	SettingItemView sharePublicItem;
	SettingItemView wifiNetworkItem;
	private SettingItemView clipImageSettingItem;
	private SettingItemView clipImageWatchItem;
	private SettingItemView installModeItem;
	TextView installModeText;
	/**
	 * Stays null until applySupport finds that the camera supports the alarm buzzer, so
	 * applyProfile checks it for null before setting its switch.
	 */
	private SettingItemView buzzerItem;
	private SettingItemView sdcardStatusItem;
	TextView sdcardStatusText;
	private SettingItemView recordModeItem;
	TextView recordModeText;
	/**
	 * Set by showNightVisionDialog and showRotateDialog. While it is non-null, onKeyUp offers key
	 * events to it first and showUpdateDialog does not show its dialog.
	 */
	SettingDialog currentDialog;
	SettingDialog deviceDialog;
	SettingDialog profileDialog;
	FaceRecognitionFragment alertDialog;
	CameraSettingDetailsFragment detailsDialog;

	/**
	 * The camera whose settings are shown, set once in onCreate. Almost every method dereferences
	 * it without a check; onDestroy is the one that allows for null, because onCreate can finish
	 * early without it.
	 */
	CameraInfo camera;
	/**
	 * Created on demand by showProgress and set back to null by hideProgress, so the next
	 * showProgress after a hide builds a new dialog.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Shared slot for most alert dialogs. The show methods that use it dismiss the dialog held
	 * here before they build a new one, so those dialogs never stack.
	 */
	AlertDialog dialog;
	/**
	 * Built at most once by showUpdateDialog and kept, so later calls show the same dialog again.
	 */
	AlertDialog updateDialog;
	/**
	 * Rebuilt on every resume with the camera's own time zone rather than the phone's.
	 */
	private DateFormat dateFormat;
	/**
	 * Latest name and time zone returned from the rename and time-zone screens in
	 * onActivityResult.
	 */
	String deviceTitle, timeZone;
	/**
	 * Working choices for the single-choice dialogs. Each show method seeds its field from the
	 * profile before opening the dialog: videoQualityLevel uses 3, 2 and 1 for High, Medium and
	 * Low; installPosLevel is kept in 1 to 2 and recordModeLevel in 1 to 3.
	 */
	int videoQualityLevel;
	int nightVisionLevel;
	int hdVideoLevel;
	int installPosLevel;
	int recordModeLevel;
	/**
	 * Last Profile loaded from the camera. Only applyProfile replaces it, and only with a non-null
	 * value. onActivityResult edits it in place, so the rows and later broadcasts see changes from
	 * child screens without a reload.
	 */
	Profile profile;

	private ImageView thumbnail;
	TextView cameraNameText;
	private final int timeoutMillis = 60000;

	/**
	 * Motion regions rebuilt from profile.cMotionRegions in applyProfile. The field is final, so
	 * the same list object is the one put into the profile broadcast.
	 */
	final ArrayList<MotionRegionInfo> motionRegions = new ArrayList<MotionRegionInfo>();
	/**
	 * Minutes for each clip-image timing level, in the order the camera lists them. Level n is at
	 * index n - 1. updateClipImageTiming refills it, and the clip-image branch of onActivityResult
	 * reads it.
	 */
	ArrayList<String> imageTimingLevels = new ArrayList<String>();

	/**
	 * applyProfile posts empty messages 6, 7 and 8 to this handler. 7 is posted when the
	 * record-mode item exists and 8 when the SD-card item exists, both only for cameras with an SD
	 * card; 6 is posted for fisheye cameras under the partner or extended-storage layouts.
	 */
	final Handler handler = new CameraSettingActivity$91(this);

	/**
	 * Added to DeviceManager in onCreate and removed in onDestroy.
	 */
	private final CameraDataListener globalListener = new CameraSettingActivity$93(this);

	/**
	 * Added to CameraCheckClient on each onResume and removed in onDestroy.
	 */
	private final CameraCheckCallback firmwareListener = new CameraSettingActivity$94(this);

	/**
	 * Registered in onCreate for the firmware-update and face-improvement actions, and
	 * unregistered in onDestroy.
	 */
	private final BroadcastReceiver actionReceiver = new CameraSettingActivity$95(this);

	/**
	 * Passed with every XMPP send from sendCommand and sendCommandWithParam.
	 */
	final XmppCallback xmppCallback = new CameraSettingActivity$96(this);

	/**
	 * Passed with every purchase-channel send, including requestServiceStatus.
	 */
	final PurchaseCallback purchaseCallback = new CameraSettingActivity$97(this);

	/**
	 * Added to this screen's camera in onCreate and removed from it in onDestroy.
	 */
	private CameraInfoListener cameraInfoListener = new CameraSettingActivity$98(this);

	/**
	 * Static forwarders, one per private method. They let code that holds only an activity
	 * reference, such as the listener and handler objects built with this, call private methods of
	 * the instance.
	 */
	static void sendCommandWithParam(CameraSettingActivity activity, int i, int j,
			Object obj) {
		activity.sendCommandWithParam(i, j, obj);
	}

	static void sendCommand(CameraSettingActivity activity, int i, Object obj) {
		activity.sendCommand(i, obj);
	}

	static void showMorePopup(CameraSettingActivity activity, View view) {
		activity.showMorePopup(view);
	}

	static void updateScheduleSubtitle(CameraSettingActivity activity,
			SettingItemView settingitemview, Schedules schedules) {
		activity.updateScheduleSubtitle(settingitemview, schedules);
	}

	/**
	 * Entry point for a loaded Profile from outside the instance. It goes straight to
	 * applyProfile, which caches a non-null profile and refreshes every row.
	 */
	static void applyProfile(CameraSettingActivity activity, Profile profile) {
		activity.applyProfile(profile);
	}

	static void showToastResource(CameraSettingActivity activity, int i) {
		activity.showToastResource(i);
	}

	static void updateNightVisionSubtitle(CameraSettingActivity activity, Profile profile) {
		activity.updateNightVisionSubtitle(profile);
	}

	static void updateAccessState(CameraSettingActivity activity, boolean flag) {
		activity.updateAccessState(flag);
	}

	static void updateRotateSubtitle(CameraSettingActivity activity, Profile profile) {
		activity.updateRotateSubtitle(profile);
	}

	static void updateVideoFormatSubtitle(CameraSettingActivity activity, int i) {
		activity.updateVideoFormatSubtitle(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Everything below needs the camera. An intent that is missing, or whose source id matches
		// no camera, closes the screen before any layout or listener is set up.
		Intent intent = getIntent();

		if (intent != null) {
			String src = intent.getStringExtra("com.closeli.cotcloud.aws.src");
			CameraManager manager = CameraManager.getInstance();
			camera = manager.getCamera(src);
			// For one product type, a camera that getCamera cannot find is looked up again with
			// findCamera before the screen gives up.
			if ((camera == null) && (AppConfig.productType == ProductType.HemuPro)) {
				camera = manager.findCamera(src);
			}

			if (camera == null) {
				Logger.debug("CameraSettingActivity", String.format(
						"Activity finished because no cameara info found for %s", src));

				// Returning right after finish keeps the rest of onCreate from using a null
				// camera. onDestroy still runs afterwards, which is why it checks camera before
				// removing its listener.
				finish();
				return;
			}

			// Phones are locked to portrait; other devices follow the sensor between the two
			// landscape orientations.
			if (AppUtils.isPhone(this)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}

			setContentView(R.layout.camera_settings);
			// Each registration here is undone in onDestroy. The receiver must be registered on
			// this path for the unregister there to succeed.
			DeviceManager.addListener(globalListener);
			camera.addListener(cameraInfoListener);

			IntentFilter ift = new IntentFilter();
			ift.addAction("com.closeli.cotcloud.aws.UpdateCameraFirmware");
			ift.addAction("com.closeli.cotcloud.aws.updatefaceimprove");
			registerReceiver(actionReceiver, ift);

			// initViews needs both the camera and the content view set above. Face data is loaded
			// only when the face manager feature is on.
			initViews();
			if (AppConfig.supportFaceManager) {
				loadCameraData();
			}
		} else {
			Logger.debug("CameraSettingActivity", "no intent, finish directly");
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs the new orientation; the base class handles the change, and the views are not
		// rebuilt here.
		Logger.debug(
				"onConfigurationChanged",
				(new StringBuilder())
						.append("camera setting oreintation changed: ")
						.append(newConfig.orientation).toString());
		super.onConfigurationChanged(newConfig);
	}

	private void updateDvrStatus(String status) {
		// A null status leaves the service row unchanged. An empty status falls through to the
		// last branch and shows the no-plan text.
		if (status != null) {
			// With days left on the plan, one product type switches the row to style 1 and hides
			// the purchase prompt. The substring checks below still run afterwards to set the
			// subtitle.
			if (camera.getServiceDays() > 0) {
				if (AppConfig.productType == ProductType.ChinaMobile) {
					servicesItem.setStyle(1);
					purchaseText.setVisibility(View.GONE);
				}
			}

			// The checks run in order on substrings. For example, "30 day recording" shows the
			// service-days text with getServiceDays(). Any unmatched status is shown as is (an empty
			// one, a camera without a plan, as the no-plan text), with the purchase text set.
			if (status.contains("day recording")
					|| status.contains("day event recording")) {
				servicesItem.setSubtitleText(String.format(
						getString(R.string.service_days), camera.getServiceDays()));

			} else if (status.contains("standard")) {

				servicesItem.setSubtitleText(getString(R.string.dvr_standard));

			} else if (status.contains("trial")) {
				servicesItem.setSubtitleText(getString(R.string.dvr_trial));

			} else {
				// For one product type, a camera this user does not own also gets a clickable
				// style and a visible purchase prompt when no plan name matches.
				if (AppConfig.productType == ProductType.ChinaMobile && !camera.isOwner()) {
					servicesItem.setStyle(0);
					purchaseText.setVisibility(View.VISIBLE);
				}

				purchaseText.setText(getString(R.string.dvr_plan_purchase_immediatly));
				servicesItem.setSubtitleText(status.isEmpty() ? getString(R.string.service_none) : status);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each lifecycle step is reported to the application object after the base class has
		// handled it.
		IPCamApplication.getInstance().onActivityStarted(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		IPCamApplication.getInstance().onActivityPaused(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		IPCamApplication.getInstance().onActivityStopped(this);
	}

	@Override
	public void onReload() {
		// Reloads the profile the same way onResume does.
		loadProfile();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only results for request code 0 that came back OK with data are handled. The returned
		// action names the child screen, and each branch copies its extras into the cached
		// profile. The base class is called at the end in every case.
		if (requestCode == 0 && resultCode == RESULT_OK && intent != null) {
			String action = intent.getAction();

			// A null schedule list clears the turn-off schedule. Otherwise the list replaces
			// valueList as a whole, so two ScheduleInfo items become a ValueInfo array of length
			// 2, and both schedule rows are redrawn.
			if ("com.closeli.cotcloud.aws.ResultActionCameraOnSchedule".equalsIgnoreCase(action)) {
				ArrayList<ScheduleInfo> scheduleList = intent
						.getParcelableArrayListExtra("com.closeli.cotcloud.aws.ScheduleList");
				if (scheduleList != null) {
					// Edits are dropped when no profile has been loaded yet; the rows are then
					// left as they are.
					if (profile != null) {
						if (profile.cScheduleTurnOff == null) {
							profile.cScheduleTurnOff = new Schedules();
						}
						profile.cScheduleTurnOff.valueList = new ValueInfo[scheduleList.size()];
						for (int i = 0; i < scheduleList.size(); i++) {
							profile.cScheduleTurnOff.valueList[i] = scheduleList.get(i).toValueInfo();
						}
						updateScheduleSubtitle(offScheduleItem, profile.cScheduleTurnOff);
						updateAutoScheduleSubtitle(autoTurnOnOffItem, profile.cScheduleTurnOff);
					}
				} else if (profile != null) {
					profile.cScheduleTurnOff = null;
					updateScheduleSubtitle(offScheduleItem, profile.cScheduleTurnOff);
					updateAutoScheduleSubtitle(autoTurnOnOffItem, profile.cScheduleTurnOff);
				}
			} else if ("com.closeli.cotcloud.aws.ResultActionAlerts".equalsIgnoreCase(action)) {
				// Boolean extras that are missing count as false, so a result without one turns
				// that alert type off in the profile.
				boolean motionStatus = intent.getBooleanExtra("com.closeli.cotcloud.aws.AlertsMotionStatus", false);
				boolean soundStatus = intent.getBooleanExtra("com.closeli.cotcloud.aws.AlertsSoundStatus", false);
				boolean faceStatus = intent.getBooleanExtra("com.closeli.cotcloud.aws.AlertsFaceStatus", false);
				boolean emailStatus = intent.getBooleanExtra("com.closeli.cotcloud.aws.AlertsEmailStatus", false);
				boolean phoneNotification = intent.getBooleanExtra(
						"com.closeli.cotcloud.aws.AlertsPhoneNotification", false);
				CameraSettingSoundActivity.CameraSoundInfo soundInfo = (CameraSettingSoundActivity.CameraSoundInfo) intent
						.getParcelableExtra("com.closeli.cotcloud.aws.CameraSoundInfo");
				ArrayList<ScheduleInfo> scheduleList = intent
						.getParcelableArrayListExtra("com.closeli.cotcloud.aws.ScheduleList");
				ArrayList<MotionRegionInfo> regionList = intent
						.getParcelableArrayListExtra("com.closeli.cotcloud.aws.MotionRegionList");

				if (profile != null) {
					profile.bMotionDetection = motionStatus;
					profile.bSoundDetection = soundStatus;
					profile.bFaceDetection = faceStatus;
					profile.bPhoneNotification = phoneNotification;
					if (AppConfig.supportNotificationInterval) {
						// A missing interval extra stores 0.
						int interval = intent.getIntExtra("com.closeli.cotcloud.aws.NotificationInterval", 0);
						profile.iNotificationInterval = interval;
					}
				}

				if (soundInfo != null) {
					if (profile != null) {
						// Despite its name, iVolumeMute holds 1 when the camera sound is on and 0
						// when it is off. The sound switch is checked by the same rule.
						profile.iVolumeMute = soundInfo.isSoundOn() ? 1 : 0;
					}
					cameraSoundItem.setChecked(soundInfo.isSoundOn(), false);
				}

				// The returned schedule list replaces the no-alert schedule; a missing list clears
				// it.
				if (scheduleList != null) {
					if (profile != null) {
						if (profile.cScheduleNotSendAlerts == null) {
							profile.cScheduleNotSendAlerts = new Schedules();
						}
						profile.cScheduleNotSendAlerts.valueList = new ValueInfo[scheduleList.size()];
						for (int i = 0; i < scheduleList.size(); i++) {
							profile.cScheduleNotSendAlerts.valueList[i] = scheduleList.get(i).toValueInfo();
						}
					}
				} else if (profile != null) {
					profile.cScheduleNotSendAlerts = null;
				}

				// The mute schedule follows the same rule: replaced when present, cleared when
				// absent.
				ArrayList<ScheduleInfo> muteScheduleList = intent
						.getParcelableArrayListExtra("com.closeli.cotcloud.aws.muteScheduleList");
				if (muteScheduleList != null) {
					if (profile != null) {
						if (profile.cScheduleMute == null) {
							profile.cScheduleMute = new Schedules();
						}
						profile.cScheduleMute.valueList = new ValueInfo[muteScheduleList.size()];
						for (int i = 0; i < muteScheduleList.size(); i++) {
							profile.cScheduleMute.valueList[i] = muteScheduleList.get(i).toValueInfo();
						}
					}
				} else if (profile != null) {
					profile.cScheduleMute = null;
				}

				// Motion regions are taken from the result only when the app supports them. Each
				// MotionRegionInfo is turned back into the SETTING_MotionRegionInfo form that the
				// profile holds.
				if (AppConfig.supportMotionRegions) {
					if (regionList != null) {
						if (profile != null) {
							if (profile.cMotionRegions == null) {
								profile.cMotionRegions = new SETTING_MotionRegions();
							}
							profile.cMotionRegions.list = new SETTING_MotionRegionInfo[regionList.size()];
							for (int i = 0; i < regionList.size(); i++) {
								profile.cMotionRegions.list[i] = regionList.get(i).toSettingInfo();
							}
						}
					} else if (profile != null) {
						profile.cMotionRegions = null;
					}
				}

				if (AppConfig.supportSoundDetection && profile != null && profile.cSupport != null
						&& profile.cSupport.soundDetection) {
					if (profile.iVolumeMute != 1) {
						getString(R.string.setting_off);
					} else {
						getString(R.string.setting_on);
					}
				}

				// Both summaries read the profile fields written above, so they must come after
				// those updates.
				updateSoundNotification();
				updateFaceSummary();

				// A service name that is null, empty or a single space counts as missing and
				// leaves the stored DVR name unchanged. For one product type, an expired service
				// on a camera this user does not own then shows the purchase prompt.
				String serviceName = intent.getStringExtra("com.closeli.cotcloud.aws.DvrServiceName");
				if (!TextUtils.isEmpty(serviceName) && !" ".equals(serviceName)) {
					camera.setDvrServiceName(serviceName);
					updateDvrStatus(serviceName);
				} else if (camera.isServiceExpired() && AppConfig.productType == ProductType.ChinaMobile
						&& !camera.isOwner()) {
					servicesItem.setStyle(0);
					purchaseText.setVisibility(View.VISIBLE);
				}
				// The e-mail alert setting is kept on the camera object, not in the profile.
				camera.setEmailAlertEnabled(emailStatus);
			} else if ("com.closeli.cotcloud.aws.ResultActionCameraDetals".equalsIgnoreCase(action)) {
				// The camera is looked up again by the returned source id to pick up a name
				// changed on the details screen. That name is copied onto this screen's camera.
				CameraInfo info = CameraManager.getInstance().getCamera(
						intent.getStringExtra("com.closeli.cotcloud.aws.src"));
				if (info == null && AppConfig.productType == ProductType.HemuPro) {
					info = CameraManager.getInstance().findCamera(
							intent.getStringExtra("com.closeli.cotcloud.aws.src"));
				}
				CameraSettingDetailsActivity.CameraSettingDetailsInfo detailsInfo = (CameraSettingDetailsActivity.CameraSettingDetailsInfo) intent
						.getParcelableExtra("com.closeli.cotcloud.aws.ResultActionCameraDetals");
				if (info != null) {
					camera.setDeviceName(info.getDeviceName());
					cameraNameText.setText(camera.getDeviceName());
				}
				if (detailsInfo != null && profile != null) {
					profile.sWifiNetWork = detailsInfo.getWifiNetwork();
					profile.sTimeZone = detailsInfo.getTimeZone();
					timezoneText.setText(TimeZoneUtils.getDisplayName(this, detailsInfo.getTimeZone()));
				}
			} else if ("com.closeli.cotcloud.aws.ResultActionDeviceName".equalsIgnoreCase(action)) {
				// An empty name is ignored. Otherwise the name goes into the profile, the camera,
				// both name views and the static name listener.
				String name = intent.getStringExtra("com.closeli.cotcloud.aws.devicename");
				if (!TextUtils.isEmpty(name)) {
					deviceTitle = name;
					if (profile != null) {
						profile.sTitle = deviceTitle;
					}
					camera.setDeviceName(deviceTitle);
					cameraNameText.setText(camera.getDeviceName());
					((SettingItemView) findViewById(R.id.camera_setting_siv_camera_name))
							.setSubtitleText(camera.getDeviceName());
					// cameraNameListener is static, so the callback reaches whoever set it through
					// getInstance, even though the system started this instance separately.
					if (cameraNameListener != null) {
						cameraNameListener.onCameraNameChanged(camera.getSrcId(), camera.getDeviceName());
					}
				}
			} else if ("com.closeli.cotcloud.aws.ResultActionTimezone".equalsIgnoreCase(action)) {
				// An empty zone is ignored. Otherwise it is stored in the profile and shown
				// through its display name.
				String zone = intent.getStringExtra("com.closeli.cotcloud.aws.timezone");
				if (!TextUtils.isEmpty(zone)) {
					timeZone = zone;
					if (profile != null) {
						profile.sTimeZone = zone;
					}
					timezoneText.setText(TimeZoneUtils.getDisplayName(this, zone));
				}
			} else if ("com.closeli.cotcloud.aws.ResultActionCloseliService".equalsIgnoreCase(action)) {
				// Same rule as the service handling in the alerts branch: a single space counts as
				// no name.
				String serviceName = intent.getStringExtra("com.closeli.cotcloud.aws.DvrServiceName");
				if (!TextUtils.isEmpty(serviceName) && !" ".equals(serviceName)) {
					camera.setDvrServiceName(serviceName);
					updateDvrStatus(serviceName);
				} else if (camera.isServiceExpired() && AppConfig.productType == ProductType.ChinaMobile
						&& !camera.isOwner()) {
					servicesItem.setStyle(0);
					purchaseText.setVisibility(View.VISIBLE);
				}
			} else if ("com.closeli.cotcloud.aws.ResultActionCameraSound".equalsIgnoreCase(action)) {
				// Each sound field is taken only when the returned info says the camera supports
				// it. Nothing changes when the info or the profile is missing, but the alerts
				// summary is still redrawn.
				CameraSettingSoundActivity.CameraSoundInfo soundInfo = (CameraSettingSoundActivity.CameraSoundInfo) intent
						.getParcelableExtra("com.closeli.cotcloud.aws.CameraSoundInfo");
				if (soundInfo != null && profile != null) {
					if (soundInfo.isBackgroundAudioSupported()) {
						profile.bBackgroundAudioStreaming = soundInfo.isBackgroundAudioOn();
					}
					if (soundInfo.isSoundSupported()) {
						profile.iVolumeMute = soundInfo.isSoundOn() ? 1 : 0;
					}
					if (AppConfig.supportSoundDetection && profile.cSupport != null
							&& profile.cSupport.soundDetection) {
						if (profile.iVolumeMute != 1) {
							getString(R.string.setting_off);
						} else {
							getString(R.string.setting_on);
						}
					}
					// In this branch the returned schedule list is the mute schedule, replaced
					// when present and cleared when absent.
					ArrayList<ScheduleInfo> scheduleList = intent
							.getParcelableArrayListExtra("com.closeli.cotcloud.aws.ScheduleList");
					if (scheduleList != null) {
						if (profile != null) {
							if (profile.cScheduleMute == null) {
								profile.cScheduleMute = new Schedules();
							}
							profile.cScheduleMute.valueList = new ValueInfo[scheduleList.size()];
							for (int i = 0; i < scheduleList.size(); i++) {
								profile.cScheduleMute.valueList[i] = scheduleList.get(i).toValueInfo();
							}
						}
					} else if (profile != null) {
						profile.cScheduleMute = null;
					}
				}
				updateSoundNotification();
			} else if ("com.closeli.cotcloud.aws.ResultActionCloudRecording".equalsIgnoreCase(action)) {
				// The returned list replaces the cloud-recording schedule, or clears it when
				// absent, and its row is redrawn either way.
				ArrayList<ScheduleInfo> scheduleList = intent
						.getParcelableArrayListExtra("com.closeli.cotcloud.aws.ScheduleList");
				if (scheduleList != null) {
					if (profile != null) {
						if (profile.cScheduleCloudRecord == null) {
							profile.cScheduleCloudRecord = new Schedules();
						}
						profile.cScheduleCloudRecord.valueList = new ValueInfo[scheduleList.size()];
						for (int i = 0; i < scheduleList.size(); i++) {
							profile.cScheduleCloudRecord.valueList[i] = scheduleList.get(i).toValueInfo();
						}
						updateScheduleSubtitle(cloudRecordingOffScheduleItem, profile.cScheduleCloudRecord);
					}
				} else if (profile != null) {
					profile.cScheduleCloudRecord = null;
					updateScheduleSubtitle(cloudRecordingOffScheduleItem, profile.cScheduleCloudRecord);
				}
			} else if ("com.closeli.cotcloud.aws.ResultActionWifiNetwork".equalsIgnoreCase(action)) {
				// An empty network name is ignored. Otherwise it is stored in the profile and
				// shown on the Wi-Fi row.
				String network = intent.getStringExtra("com.closeli.cotcloud.aws.WifiNetworkName");
				if (!TextUtils.isEmpty(network)) {
					if (profile != null) {
						profile.sWifiNetWork = network;
					}
					wifiNetworkItem.setSubtitleText(network);
				}
			} else if ("com.closeli.cotcloud.aws.ResultActionSetClipImageTime".equalsIgnoreCase(action)
					&& profile != null) {
				// The level is 1-based into imageTimingLevels. With levels [30, 60, 120], level 3
				// gives 120 minutes. A missing extra (-1), level 0 or a disabled result clears the
				// row and turns bImage off, and sImageTimingLevel is left as it was.
				int level = intent.getIntExtra("com.closeli.cotcloud.aws.Setting_clip_image_current_level", -1);
				boolean enabled = intent.getBooleanExtra("com.closeli.cotcloud.aws.Setting_clip_image_status",
						false);
				if (level > 0 && enabled) {
					int timingTime = Integer.valueOf(imageTimingLevels.get(level - 1));
					// Exactly 30 minutes uses the minute text. Any other value is divided by 60
					// with integer division for the hour plural, so 120 gives 2 hours and 90 gives
					// 1 hour.
					String infoString = timingTime == 30
							? String.format(getString(R.string.setting_block_clip_image_time),
									Integer.valueOf(timingTime))
							: getResources().getQuantityString(R.plurals.setting_block_clip_image_time_hour,
									timingTime / 60, Integer.valueOf(timingTime / 60));
					clipImageSettingItem.setSubtitleText(infoString);
					profile.bImage = true;
					profile.sImageTimingLevel = String.valueOf(level);
				} else {
					clipImageSettingItem.setSubtitleText(getString(R.string.schedule_none));
					profile.bImage = false;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onResume() {
		// The profile is fetched again on every resume, so changes made elsewhere appear. The
		// schedule rows are then redrawn from whatever profile is cached at this point.
		loadProfile();
		CameraCheckClient.addCallback(firmwareListener);
		// The time format is rebuilt on each resume and set to the camera's own time zone.
		dateFormat = AppUtils.getTimeFormat(this);
		dateFormat.setTimeZone(camera.getTimeZone(getApplicationContext()));
		if (profile != null) {
			updateScheduleSubtitle(offScheduleItem, profile.cScheduleTurnOff);
			updateScheduleSubtitle(cloudRecordingOffScheduleItem, profile.cScheduleCloudRecord);
			updateAutoScheduleSubtitle(autoTurnOnOffItem, profile.cScheduleTurnOff);
		}
		super.onResume();
		IPCamApplication.getInstance().onActivityResumed(this);
	}

	@Override
	public void onDestroy() {
		// Undoes the registrations made in onCreate and onResume. The camera check allows for an
		// onCreate that finished before a camera was found.
		DeviceManager.removeListener(globalListener);
		CameraCheckClient.removeCallback(firmwareListener);
		if (camera != null) {
			camera.removeListener(cameraInfoListener);
		}
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, which happens when onCreate finished early. The catch absorbs that.
		try {
			unregisterReceiver(actionReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Dismisses any open progress dialog so it does not outlive the activity's window.
		hideProgress();
		super.onDestroy();
	}

	private void initViews() {
		// On non-phone devices the two edge gradients get the landscape width and an outer margin.
		// Phones keep the widths from the layout.
		int padding = getResources().getDimensionPixelSize(
				R.dimen.setting_padding_land);
		int gradientWidth = getResources().getDimensionPixelSize(
				R.dimen.setting_gradient_land);

		if (!AppUtils.isPhone(getApplicationContext())) {
			View v = findViewById(R.id.tbl_left_gradient);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v
					.getLayoutParams();
			lp.width = gradientWidth;
			lp.leftMargin = padding;
			v.setLayoutParams(lp);

			v = findViewById(R.id.tbl_right_gradient);
			lp = (LinearLayout.LayoutParams) v.getLayoutParams();
			lp.width = gradientWidth;
			lp.rightMargin = padding;
			v.setLayoutParams(lp);
		}

		findViewById(R.id.camera_setting_tv_back_logo).setOnClickListener(
				new CameraSettingActivity$1(this));

		cameraNameRow = findViewById(R.id.camera_setting_rl_camera_name);
		cameraNameRow.setOnClickListener(new CameraSettingActivity$15(this));

		timeZoneRow = findViewById(R.id.camera_setting_rl_time_zone);
		timeZoneRow.setOnClickListener(new CameraSettingActivity$26(this));

		// updateVisibility sets this row again once the profile state is known.
		if (!AppConfig.supportTimeZone) {
			timeZoneRow.setVisibility(View.GONE);
		} else {
			timeZoneRow.setVisibility(View.VISIBLE);
		}

		thumbnail = (ImageView) findViewById(R.id.camera_setting_iv_thumbnail);

		cameraNameText = (TextView) findViewById(R.id.camera_setting_tv_camera_name);
		cameraNameText.setText(camera.getDeviceName());

		timezoneText = (TextView) findViewById(R.id.camera_setting_tv_camera_timezone_place);

		// Two listeners are built for the camera switch and only one is attached.
		// supportAutoTurnOnOff chooses it, and also decides whether the plain off-schedule row or
		// the auto on/off row is shown.
		CameraSettingActivity$37 cameraSwitchListener = new CameraSettingActivity$37(this);
		CameraSettingActivity$48 autoScheduleSwitchListener = new CameraSettingActivity$48(this);

		cameraSwitchItem = (SettingItemView) findViewById(R.id.camera_setting_siv_camera);
		offScheduleItem = (SettingItemView) findViewById(R.id.camera_setting_siv_camera_off_schedule);
		offScheduleItem.setOnClickListener(new CameraSettingActivity$59(this));
		autoTurnOnOffItem = (SettingItemView) findViewById(R.id.camera_setting_siv_camera_auto_turn_on_off);
		autoTurnOnOffItem.setOnClickListener(new CameraSettingActivity$70(this));
		if (AppConfig.supportAutoTurnOnOff) {
			offScheduleItem.setVisibility(View.GONE);
			autoTurnOnOffItem.setVisibility(View.VISIBLE);
			cameraSwitchItem
					.setOnSwitchCheckedChangedListener(autoScheduleSwitchListener);
		} else {
			offScheduleItem.setVisibility(View.VISIBLE);
			autoTurnOnOffItem.setVisibility(View.GONE);
			cameraSwitchItem
					.setOnSwitchCheckedChangedListener(cameraSwitchListener);
		}
		updateThumbnailView();
		cloudRecordingItem = (SettingItemView) findViewById(R.id.camera_setting_siv_cloud_recording);
		cloudRecordingItem
				.setOnSwitchCheckedChangedListener(new CameraSettingActivity$81(this));

		cloudRecordingOffScheduleItem = (SettingItemView) findViewById(R.id.camera_setting_siv_cloud_recording_off_schedule);
		cloudRecordingOffScheduleItem
				.setOnClickListener(new CameraSettingActivity$92(this));

		cloudRecordingBlock = findViewById(R.id.camera_setting_ll_block_cloud_recording);
		if (!AppConfig.supportCloudRecording) {
			cloudRecordingBlock.setVisibility(View.GONE);
		}

		servicesItem = (SettingItemView) findViewById(R.id.camera_setting_siv_closeli_services);
		// The plan name from AppUtils is put into the service row's title.
		String serviceName = AppUtils.getPlanName(getApplicationContext());
		servicesItem.setTitleText(getString(R.string.setting_closeli_plan,
				serviceName));

		serviceBlock = findViewById(R.id.camera_setting_ll_block_service);

		localStorageBlock = findViewById(R.id.camera_setting_ll_block_hemu_c20_local_storage);
		localStorageItem = (SettingItemView) findViewById(R.id.camera_setting_siv_local_storage);
		// The local-storage block is made visible only when both the camera and the app support
		// local storage and extended storage settings are off. Otherwise it keeps the visibility
		// from its layout.
		if (camera.supportsLocalStorage() && AppConfig.supportLocalStorage) {
			if (!AppConfig.extendedStorageSettings) {
				localStorageBlock.setVisibility(View.VISIBLE);
			}
		}
		localStorageItem.setOnClickListener(new CameraSettingActivity$2(this));

		clipImageBlock = findViewById(R.id.camera_setting_ll_block_clip_image);
		clipImageSettingItem = (SettingItemView) findViewById(R.id.camera_setting_siv_clip_image_setting);
		clipImageWatchItem = (SettingItemView) findViewById(R.id.camera_setting_siv_clip_image_watch);
		if (AppConfig.supportClipImage) {
			clipImageBlock.setVisibility(View.VISIBLE);
		}
		clipImageSettingItem.setOnClickListener(new CameraSettingActivity$6(this));
		clipImageWatchItem.setOnClickListener(new CameraSettingActivity$7(this));

		// The service row opens its screen only for the owner. One product type gets style 0 and
		// its own listener, which replaces the owner's. When the plan feature is off, or for
		// another product type, the whole block hides.
		if (AppConfig.supportServicePlan && AppConfig.productType != ProductType.ChangXing) {
			if (camera.isOwner()) {
				servicesItem.setOnClickListener(new CameraSettingActivity$8(this));
			} else {
				servicesItem.setClickable(false);
			}

			if (AppConfig.productType == ProductType.IPC_GZGD) {
				servicesItem.setStyle(0);
				servicesItem.setOnClickListener(new CameraSettingActivity$9(this));
			}
		} else {
			serviceBlock.setVisibility(View.GONE);
		}
		purchaseText = (TextView) findViewById(R.id.camera_setting_hemu_services_tv_purchase);
		purchaseText.setVisibility(View.GONE);

		faceManagerItem = (SettingItemView) findViewById(R.id.camera_setting_siv_face_manager);
		faceManagerItem.setOnClickListener(new CameraSettingActivity$10(this));
		// The face summary is filled in only when the row stays visible.
		if (!AppConfig.supportFaceManager || AppConfig.productType == ProductType.ChangXing) {
			faceManagerItem.setVisibility(View.GONE);

		} else {
			updateFaceSummary();
		}

		alertsItem = (SettingItemView) findViewById(R.id.camera_setting_siv_alerts);
		alertsItem.setTitleText(getString(R.string.setting_notification));
		alertsItem.setOnClickListener(new CameraSettingActivity$11(this));

		videoFormatItem = (SettingItemView) findViewById(R.id.camera_setting_siv_video_format);
		if (AppConfig.supportVideoFormat) {
			videoFormatItem.setVisibility(View.VISIBLE);
		} else {
			videoFormatItem.setVisibility(View.GONE);
		}

		videoFormatItem
				.setOnSwitchCheckedChangedListener(new CameraSettingActivity$12(this));

		videoFormatItem.setOnClickListener(new CameraSettingActivity$13(this));

		videoQualityItem = (SettingItemView) findViewById(R.id.camera_setting_siv_video_quality);
		videoQualityItem.setVisibility(AppConfig.supportVideoQuality ? View.VISIBLE
				: View.GONE);
		videoQualityItem.setOnClickListener(new CameraSettingActivity$14(this));

		cameraSoundItem = (SettingItemView) findViewById(R.id.camera_setting_siv_camera_sound);
		// The camera-sound row needs both sound detection in the app and a speaker on the camera.
		cameraSoundItem.setVisibility((!AppConfig.supportSoundDetection || !camera.hasSpeaker()) ? View.GONE
				: View.VISIBLE);
		cameraSoundItem
				.setOnSwitchCheckedChangedListener(new CameraSettingActivity$16(this));

		wifiNetworkItem = (SettingItemView) findViewById(R.id.camera_details_siv_wifi_network);
		// The Wi-Fi row is clickable only when both the app and the camera allow changing
		// networks; otherwise it hides.
		if (AppConfig.supportWifiSetting && camera.supportsWifiChange()) {
			wifiNetworkItem.setOnClickListener(new CameraSettingActivity$17(this));
		} else {
			wifiNetworkItem.setVisibility(View.GONE);
		}

		ledItem = (SettingItemView) findViewById(R.id.camera_setting_siv_led);
		if (!AppConfig.supportStatusLight || !camera.hasStatusLight()) {
			ledItem.setVisibility(View.GONE);
		}
		ledItem.setOnSwitchCheckedChangedListener(new CameraSettingActivity$18(this));

		nightModeItem = (SettingItemView) findViewById(R.id.camera_setting_siv_night_mode);
		if (!AppConfig.supportNightMode) {
			nightModeItem.setVisibility(View.GONE);

		} else {
			nightModeItem.setOnClickListener(new CameraSettingActivity$19(this));
		}

		rotateCanvasItem = (SettingItemView) findViewById(R.id.camera_setting_siv_rotate_canvas);
		rotateCanvasItem.setVisibility(AppConfig.supportRotate
				&& !DeviceModelUtils.isFisheye(camera.getModel()) ? View.VISIBLE
				: View.GONE);
		rotateCanvasItem
				.setOnSwitchCheckedChangedListener(new CameraSettingActivity$20(this));

		// The hardware block hides when none of its three rows can show. updateVisibility applies
		// the same rule again later.
		if ((!AppConfig.supportStatusLight || !camera.hasStatusLight())
				&& !AppConfig.supportNightMode
				&& !AppConfig.supportRotate) {
			findViewById(R.id.camera_setting_ll_block_hardware).setVisibility(
					View.GONE);
		}

		cameraDetailsItem = (SettingItemView) findViewById(R.id.camera_setting_siv_camera_details);
		// The new flag marks the details row while the camera has a firmware update waiting.
		cameraDetailsItem.setNewFlag(camera.hasFirmwareUpdate());
		cameraDetailsItem.setOnClickListener(new CameraSettingActivity$21(this));

		sensitiveItem = (SettingItemView) findViewById(R.id.camera_setting_siv_sensitive);
		sensitiveItem.setOnClickListener(new CameraSettingActivity$22(this));
		// The sensitivity row stays when motion sensitivity is supported, or else sound
		// sensitivity on a camera with a speaker; the empty branches keep it visible.
		// updateVisibility later resets it from showSensitivity alone.
		if (AppConfig.supportMotionDetection && AppConfig.supportMotionSensitivity) {
		} else if (AppConfig.supportSoundDetection
				&& AppConfig.supportSoundSensitivity && camera.hasSpeaker()) {
		} else {
			sensitiveItem.setVisibility(View.GONE);
		}

		familyItem = (SettingItemView) findViewById(R.id.camera_setting_siv_closeli_family);
		sharePublicItem = (SettingItemView) findViewById(R.id.camera_setting_siv_share_public);
		// A camera whose isShared is true never gets the share block. The family row and the
		// public-share switch each also need their own feature flag.
		if ((AppConfig.supportFamily || AppConfig.supportSharePublic)
				&& !camera.isShared()) {
			if (AppConfig.supportFamily) {
				familyItem.setOnClickListener(new CameraSettingActivity$23(this));
			} else {
				familyItem.setVisibility(View.GONE);
			}

			if (AppConfig.supportSharePublic) {
				if (!camera.isShared()) {
					sharePublicItem.setVisibility(View.VISIBLE);
					sharePublicItem.setChecked(camera.isPublic(), false);

					sharePublicItem
							.setOnSwitchCheckedChangedListener(new CameraSettingActivity$24(this));
				}
			}
		} else {
			findViewById(R.id.camera_setting_ll_block_share).setVisibility(
					View.GONE);
		}

		removeRecordedVideoRow = findViewById(R.id.camera_setting_rl_remove_recorded_video);
		// Removing recorded video is offered only when the feature is on and the service has not
		// expired.
		if (!AppConfig.supportRemoveRecordedVideo
				|| camera.isServiceExpired()) {
			removeRecordedVideoRow.setVisibility(View.GONE);
		} else {
			removeRecordedVideoRow.setOnClickListener(new CameraSettingActivity$25(this));
		}

		rebootCameraRow = findViewById(R.id.camera_setting_rl_reboot_camera);
		// On non-phone devices the reboot and remove-video rows hide, and the more button opens a
		// popup with those actions instead. On phones the more button's container hides.
		if (!AppUtils.isPhone(this)) {
			findViewById(R.id.camera_setting_rl_reboot_camera).setVisibility(
					View.GONE);
			findViewById(R.id.camera_setting_rl_remove_recorded_video)
					.setVisibility(View.GONE);

			moreButton = (ImageButton) findViewById(R.id.camera_setting_actionmore);
			moreButton.setOnClickListener(new CameraSettingActivity$27(this));
		} else {
			if (!AppConfig.supportReboot) {
				rebootCameraRow.setVisibility(View.GONE);
			}

			findViewById(R.id.camera_setting_actionmore_ll).setVisibility(
					View.GONE);
		}

		// The reboot listener is attached even when the row is hidden; this does no harm, since a
		// hidden row gets no clicks.
		if (rebootCameraRow != null) {
			rebootCameraRow.setOnClickListener(new CameraSettingActivity$28(this));
		}

		removeCameraRow = findViewById(R.id.camera_setting_rl_remove_camera);
		// The remove-camera row hides for one product type and on non-phone devices, where the
		// popup offers removal.
		if ((AppConfig.productType == ProductType.CloseliSMB)
				|| (!AppUtils.isPhone(this))) {
			removeCameraRow.setVisibility(View.GONE);
		} else {
			removeCameraRow.setOnClickListener(new CameraSettingActivity$29(this));
		}

		// One listener serves both the open-log and close-log rows.
		if (AppConfig.supportLogSwitch) {
			CameraSettingActivity$30 listener = new CameraSettingActivity$30(this);

			findViewById(R.id.camera_setting_rl_open_log).setVisibility(
					View.VISIBLE);
			findViewById(R.id.camera_setting_rl_open_log).setOnClickListener(
					listener);
			findViewById(R.id.camera_setting_rl_close_log).setVisibility(
					View.VISIBLE);
			findViewById(R.id.camera_setting_rl_close_log).setOnClickListener(
					listener);
		}

		// Both run before any profile arrives. updateVisibility(false) hides the profile-dependent
		// blocks, and updateControlsByVersion disables rows while a firmware update blocks them.
		// applyProfile runs both again later.
		updateControlsByVersion();
		updateVisibility(false);

		// For these product types and partner layouts, the name moves into a setting row and
		// several titles switch to alternative strings.
		if (AppConfig.productType == ProductType.CloseliuCloud
				|| AppConfig.productType == ProductType.ChangXing
				|| AppConfig.partnerLayout
				|| AppConfig.productType == ProductType.PuJiangHuaShu
				|| AppConfig.productType == ProductType.CloseliAli) {
			findViewById(R.id.camera_setting_ll_name_area).setVisibility(
					View.GONE);
			final SettingItemView nameItem = (SettingItemView) findViewById(R.id.camera_setting_siv_camera_name);
			nameItem.setVisibility(View.VISIBLE);
			nameItem.setSubtitleText(camera.getDeviceName());
			nameItem.setOnClickListener(new CameraSettingActivity$31(this, nameItem));
			cloudRecordingItem
					.setTitleText(getString(R.string.recording_xunpuyi));

			servicesItem.setTitleText(getString(R.string.setting_closeli_plan_xunpuyi));

			sensitiveItem.setVisibility(View.GONE);

			ledItem.setTitleText(getString(R.string.setting_led_xunpuyi));

			wifiNetworkItem.setTitleText(getString(R.string.setting_details_wifi_network_xunpuyi));

			removeRecordedVideoRow.setVisibility(View.GONE);

			familyItem.setTitleText(getString(R.string.setting_family_member_xunpuyi));
		}

		// applyProfile shows the record-mode and SD-card rows in either layout.
		recordModeText = (TextView) findViewById(R.id.camera_setting_tv_record_mode);
		recordModeItem = (SettingItemView) findViewById(R.id.camera_setting_siv_record_mode);
		recordModeItem.setOnClickListener(new CameraSettingActivity$34(this));
		sdcardStatusText = (TextView) findViewById(R.id.camera_setting_tv_sdcard_status);
		sdcardStatusItem = (SettingItemView) findViewById(R.id.camera_setting_siv_sdcard_status);
		sdcardStatusItem.setOnClickListener(new CameraSettingActivity$33(this));

		// initViews runs from onCreate before any profile has been applied, so profile is null
		// here and the branches below take their defaults: no SD card shown and event record mode.
		if (AppConfig.partnerLayout
				|| AppConfig.extendedStorageSettings) {
			if (DeviceModelUtils.isFisheye(camera.getModel())) {
				findViewById(R.id.camera_setting_rl_install_mode).setVisibility(
						View.VISIBLE);
				installModeText = (TextView) findViewById(R.id.camera_setting_tv_install_mode);
				if (profile != null) {
					// Install position 1 is shown as top mounting; any other value is shown as
					// wall mounting.
					installModeText
							.setText(profile.iFisheyeInstallPos == 1 ? R.string.setting_install_mode_top
									: R.string.setting_install_mode_wall);
					Logger.debug("CameraSettingActivity",
							(new StringBuilder())
									.append("1696----the iFisheyeInstallPos = ")
									.append(profile.iFisheyeInstallPos).toString());
				}
				installModeItem = (SettingItemView) findViewById(R.id.camera_setting_siv_install_mode);
				installModeItem.setOnClickListener(new CameraSettingActivity$32(this));
			}

			if (AppConfig.partnerLayout) {
				findViewById(R.id.camera_setting_ll_block_hemu_c20_local_storage)
						.setVisibility(View.GONE);
			}
			if (profile != null && profile.cSupport != null
					&& profile.cSupport.sdCard) {
				if (AppConfig.supportSdCardStatus) {
					findViewById(
							R.id.camera_setting_ll_block_eyeplus_local_storage)
							.setVisibility(View.VISIBLE);
					findViewById(R.id.camera_setting_rl_sdcard_status)
							.setVisibility(View.VISIBLE);
				}
				if (AppConfig.supportRecordMode) {
					findViewById(
							R.id.camera_setting_ll_block_eyeplus_local_storage)
							.setVisibility(View.VISIBLE);
					findViewById(R.id.camera_setting_rl_record_mode)
							.setVisibility(View.VISIBLE);
				}
			}

			if (profile != null && profile.cSDCard != null) {
				// SD card status 1 and unknown values show no card and hide the record-mode row. 2
				// shows an abnormal card and 3 a normal one, and both show the record-mode row
				// when the feature is on.
				switch (profile.cSDCard.status) {
				case 1:
					sdcardStatusText
							.setText(R.string.setting_sdcard_status_none);
					findViewById(R.id.camera_setting_rl_record_mode)
							.setVisibility(View.GONE);
					break;
				case 2:
					sdcardStatusText
							.setText(R.string.setting_sdcard_status_unnormal);
					if (AppConfig.supportRecordMode) {
						findViewById(R.id.camera_setting_rl_record_mode)
								.setVisibility(View.VISIBLE);
					}
					break;
				case 3:
					sdcardStatusText
							.setText(R.string.setting_sdcard_status_normal);
					if (AppConfig.supportRecordMode) {
						findViewById(R.id.camera_setting_rl_record_mode)
								.setVisibility(View.VISIBLE);
					}
					break;
				default:
					sdcardStatusText
							.setText(R.string.setting_sdcard_status_none);
					findViewById(R.id.camera_setting_rl_record_mode)
							.setVisibility(View.GONE);
					break;
				}
			} else {
				sdcardStatusText.setText(R.string.setting_sdcard_status_none);
				findViewById(R.id.camera_setting_rl_record_mode).setVisibility(
						View.GONE);
			}
			if (profile != null && profile.cSDCard != null) {
				// Record model 1 is none, 2 event and 3 continuous; any other value is shown as
				// event.
				switch (profile.cSDCard.recordModel) {
				case 1:
					recordModeText
							.setText(R.string.setting_record_mode_none);
					break;
				case 2:
					recordModeText
							.setText(R.string.setting_record_mode_event);
					break;
				case 3:
					recordModeText
							.setText(R.string.setting_record_mode_continuous);
					break;
				default:
					recordModeText
							.setText(R.string.setting_record_mode_event);
					break;
				}
			} else {
				recordModeText
						.setText(R.string.setting_record_mode_event);
			}
		}

	}

	private void hideUnsupportedItems() {
		// For one product type only, each row hides when the feature session reports no support
		// for it, and prepare() runs before every query. The service block always hides for that
		// type. applyProfile calls this near its end, so it overrides earlier visibility.
		if (AppConfig.productType == ProductType.HemuPro) {
			FeatureSession.prepare();
			if (!FeatureSession.current().supportsSensitivity()) {
				findViewById(R.id.camera_setting_siv_sensitive).setVisibility(
						View.GONE);
			}

			FeatureSession.prepare();
			if (!FeatureSession.current().supportsVideoFormat()) {
				findViewById(R.id.camera_setting_siv_video_format).setVisibility(
						View.GONE);
				findViewById(R.id.camera_setting_siv_video_quality)
						.setVisibility(View.GONE);
			}

			FeatureSession.prepare();
			if (!FeatureSession.current().supportsCameraSound()) {
				findViewById(R.id.camera_setting_siv_camera_sound).setVisibility(
						View.GONE);
			}

			FeatureSession.prepare();
			if (!FeatureSession.current().supportsStatusLight()) {
				findViewById(R.id.camera_setting_siv_led).setVisibility(View.GONE);
			}

			FeatureSession.prepare();
			if (!FeatureSession.current().supportsNightMode()) {
				findViewById(R.id.camera_setting_siv_night_mode).setVisibility(
						View.GONE);
			}

			FeatureSession.prepare();
			if (!FeatureSession.current().supportsRotate()) {
				findViewById(R.id.camera_setting_siv_rotate_canvas).setVisibility(
						View.GONE);
			}

			FeatureSession.prepare();
			if (!FeatureSession.current().supportsWifiNetwork()) {
				findViewById(R.id.camera_details_siv_wifi_network).setVisibility(
						View.GONE);
			}

			FeatureSession.prepare();
			if (!FeatureSession.current().supportsCameraDetails()) {
				findViewById(R.id.camera_setting_siv_camera_details).setVisibility(
						View.GONE);
			}

			FeatureSession.prepare();
			if (!FeatureSession.current().supportsCameraName()) {
				findViewById(R.id.camera_setting_rl_camera_name).setVisibility(
						View.GONE);
			}

			FeatureSession.prepare();
			// Without camera switch support, both the camera-off image and the switch row hide.
			if (!FeatureSession.current().supportsCameraSwitch()) {
				findViewById(R.id.camera_setting_iv_camera_off)
						.setVisibility(View.GONE);
				cameraSwitchItem.setVisibility(View.GONE);
			}

			FeatureSession.prepare();
			if (!FeatureSession.current().supportsClipImage()) {
				findViewById(R.id.camera_setting_ll_block_clip_image)
						.setVisibility(View.GONE);
			}

			FeatureSession.prepare();
			if (!FeatureSession.current().supportsAlerts()) {
				findViewById(R.id.camera_setting_siv_alerts).setVisibility(
						View.GONE);
			}

			FeatureSession.prepare();
			if (!FeatureSession.current().supportsRemoveRecordedVideo()) {
				findViewById(R.id.camera_setting_rl_remove_recorded_video)
						.setVisibility(View.GONE);
			}

			FeatureSession.prepare();
			if (!FeatureSession.current().supportsRemoveCamera()) {
				findViewById(R.id.camera_setting_rl_remove_camera).setVisibility(
						View.GONE);
			}

			FeatureSession.prepare();
			if (!FeatureSession.current().supportsCameraBlock()) {
				findViewById(R.id.camera_setting_ll_block_camera).setVisibility(
						View.GONE);
				findViewById(R.id.camera_setting_ll_block_cloud_recording)
						.setVisibility(View.GONE);
			}

			findViewById(R.id.camera_setting_ll_block_service).setVisibility(
					View.GONE);
		}
	}

	private void showMorePopup(View view) {
		// A new popup is inflated on each call, so its enabled states always reflect the camera's
		// current update and online state.
		View getPopupView = LayoutInflater.from(this).inflate(
				R.layout.popup_camera_setting, null);
		PopupWindow getPopupWindow = new PopupWindow(this);

		// Removing the camera is disabled while an update is off, downloading or installing, or a
		// forced update is pending.
		boolean disableRm = (camera.isUpdateOff() || camera.isUpdateDownloading()
				|| camera.isUpdateInstalling() || camera.needsForceUpdate());
		// reboot needs a reachable camera as well
		boolean disableReboot = (disableRm || !(camera.isOnline() || camera
				.isOfflineConfig()));

		getPopupView.findViewById(R.id.more_clear_whole_video)
				.setOnClickListener(new CameraSettingActivity$35(this, getPopupWindow));

		// The clear-whole-video section hides for one product type and whenever the service has
		// expired.
		if (AppConfig.productType == ProductType.Closeli
				|| camera.isServiceExpired()) {
			getPopupView.findViewById(R.id.ll_camera_setting).setVisibility(
					View.GONE);
		}

		View rebootMore = getPopupView
				.findViewById(R.id.more_reboot_camera);
		rebootMore.setOnClickListener(new CameraSettingActivity$36(this, getPopupWindow));
		// These popup items go through setItemEnabled, so with lockDisabledSettings on and no
		// update running they stay clickable but are marked selected.
		setItemEnabled(rebootMore, !disableReboot);

		if (!AppConfig.supportReboot) {
			getPopupView.findViewById(R.id.ll_more_reboot_camera)
					.setVisibility(View.GONE);
		}

		View removeMore = getPopupView
				.findViewById(R.id.more_remove_camera);
		removeMore.setOnClickListener(new CameraSettingActivity$38(this, getPopupWindow));
		setItemEnabled(removeMore, !disableRm);

		getPopupWindow.setContentView(getPopupView);
		// Focusable and outside-touchable, shown directly below the anchor view with no offset and
		// sized to its content.
		getPopupWindow.setOutsideTouchable(true);
		getPopupWindow.setFocusable(true);
		getPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		getPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		getPopupWindow.showAsDropDown(view, 0, 0);
	}

	final void loadProfile() {
		// Records step 1 of the get-camera-info event and shows progress before the load task
		// starts. onResume and onReload both come here.
		StatsTracker.track(StatsEvent.GetCameraInfo, StatsStep.Step1);

		showProgress();

		new CameraSettingActivity$39(this).execute(new Void[0]);
	}

	private void loadCameraData() {
		// Called from onCreate only when the face manager feature is on.
		new CameraSettingActivity$40(this).execute(new Void[0]);
	}

	private void updateThumbnail() {
		thumbnail.setImageBitmap(camera.getThumbnail());
	}

	private void updateVisibility(boolean enabled) {
		// enabled is profile != null when applyProfile calls this. It can show rows again that
		// initViews hid, for example timeZoneRow follows supportTimeZone alone. Hiding that
		// depends on the camera's Support must therefore run after it, as applySupport does in
		// applyProfile.
		findViewById(R.id.camera_setting_ll_block_camera).setVisibility(
				enabled ? View.VISIBLE : View.GONE);

		if (AppConfig.supportSharePublic) {
			// The share block also stays hidden for a camera whose isShared is true.
			findViewById(R.id.camera_setting_ll_block_share).setVisibility(
					(enabled && !camera.isShared()) ? View.VISIBLE : View.GONE);
		}

		cloudRecordingBlock.setVisibility((AppConfig.supportCloudRecording && enabled) ? View.VISIBLE
				: View.GONE);

		findViewById(R.id.camera_setting_ll_block_hardware).setVisibility(
				(enabled && ((AppConfig.supportStatusLight && camera.hasStatusLight())
						|| AppConfig.supportNightMode || AppConfig.supportRotate)) ? View.VISIBLE
						: View.GONE);

		timeZoneRow.setVisibility((enabled && AppConfig.supportTimeZone) ? View.VISIBLE
				: View.GONE);
		// Sensitivity visibility here depends only on showSensitivity, not on the motion and sound
		// checks made in initViews.
		sensitiveItem.setVisibility((enabled
				&& AppConfig.showSensitivity) ? View.VISIBLE : View.GONE);

		videoQualityItem.setVisibility((enabled && AppConfig.supportVideoQuality) ? View.VISIBLE
				: View.GONE);
		videoFormatItem.setVisibility((enabled && AppConfig.supportVideoFormat) ? View.VISIBLE
				: View.GONE);

		cameraSoundItem.setVisibility((enabled && AppConfig.supportSoundDetection && camera
				.hasSpeaker()) ? View.VISIBLE : View.GONE);

		wifiNetworkItem.setVisibility(
				(enabled && AppConfig.supportWifiSetting) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Applies the profile loaded from the camera to the setting items.
	 */
	private void applyProfile(Profile profile) {
		// updateVisibility runs first, so the Support-based hiding in applySupport and
		// hideUnsupportedItems, which run later, takes effect. A null profile leaves the cached
		// profile as it was and only disables the rows.
		updateVisibility(profile != null);

		if (profile != null) {
			this.profile = profile;
			// cSupport is used here without a null check, so a profile passed in must carry its
			// support block. The cached field is set before applySupport, which reads
			// profile.cDeviceLensPTZ.
			camera.setOfflineConfig(profile.cSupport.offlineConfig);

			applySupport(profile.cSupport);

			updateScheduleSubtitle(offScheduleItem, profile.cScheduleTurnOff);
			updateAutoScheduleSubtitle(autoTurnOnOffItem,
					profile.cScheduleTurnOff);

			// timezone
			timezoneText.setText(TimeZoneUtils
					.getDisplayName(CameraSettingActivity.this, profile.sTimeZone));

			// When the camera object's time zone id differs from the profile's, ignoring case, a
			// broadcast carries the profile's zone and the camera's source id to whoever tracks
			// device time zones.
			if (camera != null && camera.getTimeZoneId() != null
					&& !camera.getTimeZoneId().equalsIgnoreCase(profile.sTimeZone)) {
				Intent intent = new Intent("com.closeli.cotcloud.aws.SetDeviceTimeZone");
				intent.putExtra("com.closeli.cotcloud.aws.src", camera.getSrcId());
				intent.putExtra("com.closeli.cotcloud.aws.timezone",
						profile.sTimeZone);
				sendBroadcast(intent);
			}

			// iCloudRecord 1 means on. The recording-schedule row shows only while recording is on
			// and the camera supports that schedule; otherwise it hides.
			if (profile.iCloudRecord == 1) {
				cloudRecordingItem.setChecked(true, false);

				if ((profile.cSupport != null) && profile.cSupport.m_scheduleCloudRecord) {
					cloudRecordingOffScheduleItem.setVisibility(View.VISIBLE);
					updateScheduleSubtitle(cloudRecordingOffScheduleItem,
							profile.cScheduleCloudRecord);
				}
			} else {
				cloudRecordingItem.setChecked(false, false);
				cloudRecordingOffScheduleItem.setVisibility(View.GONE);
			}

			// night mode
			updateNightVisionSubtitle(this.profile);
			// With night-vision sensitivity support, this listener replaces the one set in
			// initViews.
			if (profile.cSupport.m_nightVisionSensitivity) {
				nightModeItem.setOnClickListener(new CameraSettingActivity$41(this));
			}
			// In rotate-dialog mode the switch is hidden and the row opens a dialog, with the
			// angle shown as the subtitle.
			if (AppConfig.useRotateDialog) {
				rotateCanvasItem.setStyle(1);
				rotateCanvasItem.setSwitchVisibility(View.GONE);
				rotateCanvasItem
						.setTitleText(getString(R.string.camera_setting_rotate_image));
				updateRotateSubtitle(profile);
				rotateCanvasItem.setOnClickListener(new CameraSettingActivity$42(this));
			}

			String subTitle = "";
			// Quality names are matched ignoring case; any other value leaves the subtitle empty.
			if (profile.sVideoQuality.equalsIgnoreCase("Low")) {
				subTitle = getString(R.string.setting_low);
			} else if (profile.sVideoQuality.equalsIgnoreCase("Medium")) {
				subTitle = getString(R.string.setting_medium);
			} else if (profile.sVideoQuality.equalsIgnoreCase("High")) {
				subTitle = getString(R.string.setting_high);
			}
			videoQualityItem.setSubtitleText(subTitle);

			if (AppConfig.supportSoundDetection
					&& this.profile.cSupport != null
					&& this.profile.cSupport.soundDetection) {
				subTitle = (this.profile.iVolumeMute != 1) ? getString(R.string.setting_off)
						: getString(R.string.setting_on);
			}

			updateSoundNotification();

			if (AppConfig.supportNotificationInterval) {
				alertsItem.setTitleText(getString(R.string.setting_notification));
			}

			ledItem.setChecked(profile.bStatusLight, false);
			cameraSoundItem.setChecked((profile.iVolumeMute == 1) ? true
					: false, false);

			// A supportKey containing "auto", in any case, turns the row into a dialog opener with
			// a subtitle for three modes. Otherwise it is a plain switch, checked when iHDVideo is
			// 1. The listener of the unused mode is removed.
			String supportKey = profile.cSupport.HDVideo.supportKey;
			if (!TextUtils.isEmpty(supportKey)
					&& supportKey.toLowerCase().contains("auto")) {
				videoFormatItem.setOnSwitchCheckedChangedListener(null);

				videoFormatItem.setStyle(1);
				videoFormatItem.setSwitchVisibility(View.GONE);

				updateVideoFormatSubtitle(profile.iHDVideo);
			} else {
				videoFormatItem.setOnClickListener(null);

				videoFormatItem.setStyle(0);
				videoFormatItem.setSwitchVisibility(View.VISIBLE);
				videoFormatItem.setChecked(
						(profile.iHDVideo == 1) ? true : false, false);
			}

			// Angle 0 unchecks the rotate switch and 180 checks it; any other angle leaves it as
			// it was.
			if (this.profile.iCameraImageRotate == 0) {
				rotateCanvasItem.setChecked(false, false);
			} else if (this.profile.iCameraImageRotate == 180) {
				rotateCanvasItem.setChecked(true, false);
			}

			wifiNetworkItem.setSubtitleText(this.profile.sWifiNetWork);

			if (AppConfig.supportMagicZoom) {
				this.camera
						.setMagicZoomRatio(profile.iMagicZoom_Ratio);
			}

			// The HD mode is copied to the camera as text: 0 is Off, 1 On, 2 Auto. Other values
			// leave it unchanged.
			if (profile.iHDVideo == 2) {
				camera.setHdVideoMode("Auto");
			} else if (profile.iHDVideo == 0) {
				camera.setHdVideoMode("Off");
			} else if (profile.iHDVideo == 1) {
				camera.setHdVideoMode("On");
			}

			// The region list is cleared and refilled only when the profile has a region block. A
			// null list inside that block empties it without redrawing the sensitivity summary.
			// Each enable flag becomes byte 1 or 0.
			if (this.profile != null && this.profile.cMotionRegions != null) {
				SETTING_MotionRegionInfo[] regions = this.profile.cMotionRegions.list;
				this.motionRegions.clear();

				if (regions != null) {
					for (SETTING_MotionRegionInfo region : regions) {
						int enable = region.enable ? 1 : 0;
						MotionRegionInfo motionRegionInfo = new MotionRegionInfo(
								region.ID, region.left, region.top,
								region.right, region.bottom,
								region.sensitivity, (byte) enable);
						this.motionRegions.add(motionRegionInfo);
					}

					updateMotionRegionSummary();
				}
			}

			if (AppConfig.supportClipImage) {
				updateClipImageTiming();
			}

			// Cameras with an SD card get the local-storage block. The record-mode row follows the
			// same card-status rule as in initViews: shown for 2 and 3, hidden otherwise.
			if (this.profile != null && this.profile.cSupport != null
					&& this.profile.cSupport.sdCard) {
				if (AppConfig.supportSdCardStatus) {
					findViewById(R.id.camera_setting_ll_block_eyeplus_local_storage)
							.setVisibility(View.VISIBLE);
					findViewById(R.id.camera_setting_rl_sdcard_status)
							.setVisibility(View.VISIBLE);
				}
				if (AppConfig.supportRecordMode) {
					findViewById(R.id.camera_setting_ll_block_eyeplus_local_storage)
							.setVisibility(View.VISIBLE);
					if (this.profile.cSDCard != null) {
						switch (this.profile.cSDCard.status) {
						case 1:
							findViewById(R.id.camera_setting_rl_record_mode)
									.setVisibility(View.GONE);
							break;
						case 2:
							findViewById(R.id.camera_setting_rl_record_mode)
									.setVisibility(View.VISIBLE);
							break;
						case 3:
							findViewById(R.id.camera_setting_rl_record_mode)
									.setVisibility(View.VISIBLE);
							break;
						default:
							findViewById(R.id.camera_setting_rl_record_mode)
									.setVisibility(View.GONE);
							break;
						}
					}
				}
				if (buzzerItem != null) {
					buzzerItem.setChecked(profile.cAlarmBuzz.status, false);
				}
				if (recordModeItem != null) {
					handler.sendEmptyMessage(7);
				}

				if (sdcardStatusItem != null) {
					handler.sendEmptyMessage(8);
				}
			}
		} else {
			// Without a profile, every row that depends on it is disabled.
			setItemEnabled(offScheduleItem, false);
			setItemEnabled(cloudRecordingItem, false);
			setItemEnabled(faceManagerItem, false);
			setItemEnabled(alertsItem, false);
			setItemEnabled(sensitiveItem, false);
			setItemEnabled(ledItem, false);
			setItemEnabled(nightModeItem, false);
			setItemEnabled(videoFormatItem, false);
			setItemEnabled(videoQualityItem, false);
			setItemEnabled(cameraSoundItem, false);
			setItemEnabled(rotateCanvasItem, false);
			setItemEnabled(clipImageSettingItem, false);
			setItemEnabled(clipImageWatchItem, false);
		}

		// The Wi-Fi row is enabled when the camera is on or offline. updateAccessState, called
		// right after, sets it again from its own rule.
		if (camera.isTurnedOn() || !camera.isOnline()) {
			setItemEnabled(wifiNetworkItem, true);
		} else {
			setItemEnabled(wifiNetworkItem, false);
		}

		updateAccessState(DeviceManager.isOnline(camera.getSrcId()));

		// Most product types show an on or off title that follows the switch; the rest keep one
		// fixed title.
		cameraSwitchItem.setChecked(camera.isTurnedOn(), false);
		if (AppConfig.productType != ProductType.ChinaMobile
				&& AppConfig.productType != ProductType.CloseliuCloud
				&& AppConfig.productType != ProductType.ChangXing
				&& !AppConfig.partnerLayout
				&& AppConfig.productType != ProductType.PuJiangHuaShu
				&& AppConfig.productType != ProductType.CloseliAli) {
			cameraSwitchItem
					.setTitleText(getString(cameraSwitchItem.isChecked() ? R.string.setting_camera_on
							: R.string.setting_camera_off));
		} else {
			cameraSwitchItem
					.setTitleText(getString(R.string.setting_block_camera_xunpuyi));
		}

		// Before expiry the service row follows the DVR name. After expiry it shows the expired
		// text, and for certain product types the owner gets a clickable row and a purchase
		// prompt, except for one type where the prompt stays hidden.
		if (!camera.isServiceExpired()) {
			updateDvrStatus(camera.getDvrServiceName());
		} else {
			servicesItem.setSubtitleText(getString(R.string.dvr_cur_expired_title));
			if ((AppConfig.productType == ProductType.ChinaMobile ||
					AppConfig.productType == ProductType.CloseliuCloud ||
					AppConfig.partnerLayout ||
					AppConfig.productType == ProductType.PuJiangHuaShu ||
					AppConfig.productType == ProductType.CloseliAli) && camera.isOwner()) {

				servicesItem.setStyle(0);
				if (AppConfig.productType == ProductType.IPC_GZGD) {
					purchaseText.setVisibility(View.GONE);
				} else {
					purchaseText.setVisibility(View.VISIBLE);
				}
				if (AppConfig.productType == ProductType.CloseliuCloud
						|| AppConfig.productType == ProductType.ChangXing
						|| AppConfig.partnerLayout
						|| AppConfig.productType == ProductType.PuJiangHuaShu
						|| AppConfig.productType == ProductType.CloseliAli) {
					purchaseText.setText(getString(R.string.dvr_expired));
				}
			}
		}

		// Run last so that their update-time disabling and per-feature hiding override what was
		// set above. The broadcast then shares the new profile with listening screens.
		updateControlsByVersion();
		updateThumbnailView();
		sendProfileBroadcast();
		hideUnsupportedItems();
		if ((AppConfig.partnerLayout || AppConfig.extendedStorageSettings)
				&& DeviceModelUtils.isFisheye(camera.getModel())) {
			this.handler.sendEmptyMessage(6);
		}

	}

	private void updateClipImageTiming() {
		// Nothing happens until a profile exists. The three values are logged as they came from
		// the camera.
		if (profile != null) {
			String timing = profile.sImageTimingLevel;
			String levels = profile.sImageTimingLevels;
			Logger.debug("CameraSettingActivity",
					"bImage is: " + profile.bImage);
			Logger.debug("CameraSettingActivity",
					"sImageTimingLevel is: " + timing);
			Logger.debug("CameraSettingActivity",
					"sImageTimingLevels is: " + levels);

			// The level list is rebuilt from scratch. An empty list string hides both clip-image
			// rows.
			imageTimingLevels.clear();
			if (!TextUtils.isEmpty(levels)) {
				// levels come as "key=minutes" pairs separated by commas
				String[] tempString = levels.split(",");

				for (int i = 0; i < tempString.length; i++) {
					String[] subTimeString = tempString[i].split("=");
					// Each entry keeps only the text after its "=", so "1=30,2=60" gives [30, 60].
					imageTimingLevels.add(subTimeString[1]);
				}
			} else {
				clipImageSettingItem.setVisibility(View.GONE);
				clipImageWatchItem.setVisibility(View.GONE);
			}

			// A set flag with a level above 0 shows that level's minutes. Level 2 with [30, 60]
			// reads index 1, which is 60 minutes, shown as 1 hour. Anything else shows the none
			// text.
			if (profile.bImage == true
					&& (!TextUtils.isEmpty(timing) && Integer
							.valueOf(timing) > 0)) {
				if (!TextUtils.isEmpty(timing)) {
					String timingTime = imageTimingLevels.get(Integer
							.valueOf(timing) - 1);
					String infoString = "";
					if (Integer.valueOf(timingTime) == 30) {
						infoString = String
								.format(getString(R.string.setting_block_clip_image_time),
										Integer.valueOf(timingTime));
					} else {
						infoString = getResources().getQuantityString(R.plurals.setting_block_clip_image_time_hour,
										Integer.valueOf(timingTime) / 60, Integer.valueOf(timingTime) / 60);
					}
					clipImageSettingItem.setSubtitleText(infoString);
				}
			} else {
				clipImageSettingItem
						.setSubtitleText(getString(R.string.schedule_none));
			}
		}
	}

	final void updateMotionRegionSummary() {
		// With regions, the row switches to style 1 and shows how many there are. With none it
		// returns to style 0, and the previous subtitle text stays.
		if (motionRegions.size() > 0) {
			sensitiveItem.setStyle(1);
			sensitiveItem
					.setSubtitleText(getString(
							R.string.detect_sensitivity_subtitle,
							motionRegions.size()));
		} else {
			sensitiveItem.setStyle(0);
		}
	}

	final void showNightVisionDialog() {
		// Needs a loaded profile, since it reads four night-vision fields from it. The dialog is
		// kept in currentDialog, so onKeyUp forwards keys to it.
		Bundle bundle = new Bundle();
		bundle.putString("com.closeli.cotcloud.aws.src", camera.getSrcId());
		bundle.putInt("com.closeli.cotcloud.aws.NightVisionStatus", profile.iNightVision);
		bundle.putInt("com.closeli.cotcloud.aws.NightVisionSensitivityOpen",
				profile.iNightVisionSensitivity_Open);
		bundle.putInt("com.closeli.cotcloud.aws.NightVisionSensitivityClose",
				profile.iNightVisionSensitivity_Close);
		bundle.putInt("com.closeli.cotcloud.aws.SensitivityLevel",
				profile.iNightVisionSensitivity_Level);

		SettingDialog dialog = new NightVisionDialog(
				new CameraSettingActivity$43(this), CameraSettingActivity.this);

		dialog.setArguments(bundle);
		dialog.showDialog();
		currentDialog = dialog;

	}

	final void showRotateDialog() {
		// Needs a loaded profile for the current angle. Like the night-vision dialog, it becomes
		// currentDialog.
		Bundle bundle = new Bundle();
		bundle.putString("com.closeli.cotcloud.aws.src", camera.getSrcId());
		bundle.putInt("com.closeli.cotcloud.aws.RotateImageAngle", profile.iCameraImageRotate);

		SettingDialog dialog = new RotateDialog(
				new CameraSettingActivity$44(this), CameraSettingActivity.this);

		dialog.setArguments(bundle);
		dialog.showDialog();
		currentDialog = dialog;
	}

	private void applySupport(Support support) {
		// Mostly hides rows. The buzzer and lens-monitor rows are the ones shown only here.
		// Several checks combine a support flag with a camera capability; for example the LED row
		// needs both statusLight and hasStatusLight.
		if (support != null) {
			// A camera that does not report device status support is only logged; no row changes
			// for it.
			if (!support.status.support) {
				Logger.error("CameraSettingActivity",
						"setting profile do not support camera devicestatus!");
			}

			if (!support.cameraImageRotate.support) {
				rotateCanvasItem.setVisibility(View.GONE);
			}

			if (!support.cameraSound || !camera.hasSpeaker()) {
				cameraSoundItem.setVisibility(View.GONE);
			}

			if (!support.HDVideo.support || !AppConfig.supportVideoFormat) {
				videoFormatItem.setVisibility(View.GONE);
			}

			if (!support.m_scheduleTurnOff) {
				offScheduleItem.setVisibility(View.GONE);
			}

			if (!support.nightVision.support) {
				nightModeItem.setVisibility(View.GONE);
			}

			if (!support.faceDetection) {
				faceManagerItem.setVisibility(View.GONE);
			}

			if (!support.sendAlerts) {
				alertsItem.setVisibility(View.GONE);
			}

			if (!support.statusLight || !camera.hasStatusLight()) {
				ledItem.setVisibility(View.GONE);
			}

			if (!support.timeZone) {
				timeZoneRow.setVisibility(View.GONE);
			}

			if (!support.title) {
				cameraNameRow.setVisibility(View.GONE);
			}

			if (!support.videoQuality.support) {
				videoQualityItem.setVisibility(View.GONE);
			}

			if (!support.wifiNetWork || !camera.supportsWifiChange()) {
				wifiNetworkItem.setVisibility(View.GONE);
			}

			if (!support.soundSensitivity.support
					&& !support.motionSensitivity.support) {
				sensitiveItem.setVisibility(View.GONE);
			}

			// When the camera supports neither cloud recording nor its schedule, the whole block
			// hides. When it supports one of them and the app has the feature, only the other row
			// hides.
			if (!support.cloudRecord && !support.m_scheduleCloudRecord) {
				cloudRecordingBlock.setVisibility(View.GONE);
			} else if (AppConfig.supportCloudRecording) {
				if (!support.cloudRecord) {
					cloudRecordingItem.setVisibility(View.GONE);
				}

				if (!support.m_scheduleCloudRecord) {
					cloudRecordingOffScheduleItem.setVisibility(View.GONE);
				}
			}

			if (!support.DVRPlan) {
				serviceBlock.setVisibility(View.GONE);
			}

			// The buzzer item is looked up here, and only here, so it stays null for cameras
			// without buzzer support.
			if (support.alarmBuzz) {
				buzzerItem = (SettingItemView) findViewById(R.id.camera_setting_siv_buzzer);
				buzzerItem.setVisibility((AppConfig.supportBuzzer ? View.VISIBLE
						: View.GONE));
				buzzerItem
						.setOnSwitchCheckedChangedListener(new CameraSettingActivity$45(this));
			}

			// The lens monitor row is clickable only for an online, turned-on camera with a
			// non-zero lens type. A stored time of 0 is shown as 30.
			if (support.deviceLensPTZ && DeviceModelUtils.supportsLensPtz(camera.getModel())) {
				SettingItemView monitor = (SettingItemView) findViewById(R.id.camera_setting_monitor);
				monitor.setVisibility(View.VISIBLE);

				if (camera.getLensType() != 0 && camera.isOnline()
						&& camera.isTurnedOn()) {
					monitor.setOnClickListener(new CameraSettingActivity$46(this));
				} else {
					monitor.setOnClickListener(null);
					monitor.setTitleColor(R.color.clr_camera_setting_title_disable);
				}

				if (profile.cDeviceLensPTZ.status) {
					monitor.setSubtitleText(String
							.format(getString(R.string.setting_save_monitor_tips),
									String.valueOf(profile.cDeviceLensPTZ.time == 0 ? 30
											: profile.cDeviceLensPTZ.time)));
				} else {
					monitor.setSubtitleText(getString(R.string.setting_monitor_close));
				}
			}
			// The DVRPlan support flag is written under GeneralInfo for code that reads
			// preferences instead of the profile.
			PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo")
					.putBoolean("SupportDVRPlan", support.DVRPlan)
					.commit();
		}
	}

	/**
	 * Shows the first schedule of the given item, plus the count of the others.
	 */
	private void updateScheduleSubtitle(SettingItemView item,
			Schedules schedules) {
		// On phones with this flag set, the subtitle is left as it was.
		if (AppConfig.hideScheduleSubtitleOnPhone && AppUtils.isPhone(this)) {
			return;
		}
		boolean hasSchedule = false;

		if (schedules != null && schedules.valueList != null
				&& schedules.valueList.length > 0) {
			for (ValueInfo valueInfo : schedules.valueList) {
				if (valueInfo != null) {
					// numbers counts every entry, null ones included. With 3 entries, the first
					// valid schedule's summary is shown followed by a count of 2 more.
					int numbers = schedules.valueList.length;
					ScheduleInfo scheduleInfo = ScheduleInfo.fromValueInfo(valueInfo, camera);
					if (numbers > 1) {
						item.setSubtitleText(String
								.format(getString(R.string.setting_schedule_epitomize2),
										scheduleInfo.getSummary(false),
										numbers - 1));
					} else {
						item.setSubtitleText(scheduleInfo.getSummary(false));
					}

					hasSchedule = true;
					// only the first valid schedule is described
					break;
				}
			}
		}

		if (!hasSchedule) {
			item.setSubtitleText(getString(R.string.setting_schedule_repeat_none));
		}
	}

	/**
	 * Describes the enabled auto on/off schedules and stores them in the preferences.
	 */
	final void updateAutoScheduleSubtitle(SettingItemView item, Schedules schedules) {
		// Same phone rule as updateScheduleSubtitle: with the flag set, nothing changes and no
		// preference is written.
		if (AppConfig.hideScheduleSubtitleOnPhone && AppUtils.isPhone(this)) {
			return;
		}
		if (schedules != null) {
			if (schedules.valueList != null && schedules.valueList.length > 0) {
				ArrayList<ScheduleInfo> autoSchedules = new ArrayList<ScheduleInfo>();

				// Only enabled schedules count; null entries and disabled schedules are skipped.
				for (ValueInfo valueInfo : schedules.valueList) {
					if (valueInfo != null) {
						ScheduleInfo scheduleInfo = ScheduleInfo.fromValueInfo(valueInfo, camera);
						if (scheduleInfo.isEnabled()) {
							autoSchedules.add(scheduleInfo);
						}
					}
				}

				// Two or more enabled schedules show just their count. Exactly one shows its time,
				// with the on text for turn type 1 and the off text otherwise. Zero clears the
				// stored string. A null or empty schedule block shows the no-schedule text and
				// leaves the preference as it was.
				int size = autoSchedules.size();
				if (size > 1) {
					item.setSubtitleText(String.format(
							getString(R.string.setting_schedule_auto_turn_on_off_schedule_numbers),
							Integer.valueOf(size)));
					// The preference key is the camera's source id followed by a fixed suffix, and
					// the value is the list's toString.
					PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo")
							.putString(camera.getSrcId() + "com.closeli.cotcloud.aws.ScheduleListString",
									autoSchedules.toString())
							.commit();
				} else if (size == 1) {
					ScheduleInfo scheduleInfo = autoSchedules.get(0);
					if (scheduleInfo.getTurnType() == 1) {
						item.setSubtitleText(String.format(
								getString(R.string.setting_schedule_auto_turn_on_off_schedule_subtitle_turn_type_on),
								scheduleInfo.getTimeText(false, true)));
					} else {
						item.setSubtitleText(String.format(
								getString(R.string.setting_schedule_auto_turn_on_off_schedule_subtitle_turn_type_off),
								scheduleInfo.getTimeText(false, true)));
					}
					PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo")
							.putString(camera.getSrcId() + "com.closeli.cotcloud.aws.ScheduleListString",
									autoSchedules.toString())
							.commit();
				} else {
					PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo")
							.putString(camera.getSrcId() + "com.closeli.cotcloud.aws.ScheduleListString", "")
							.commit();
					item.setSubtitleText(getString(R.string.setting_schedule_repeat_none));
				}
			} else {
				item.setSubtitleText(getString(R.string.setting_schedule_no_schedule));
			}
		} else {
			item.setSubtitleText(getString(R.string.setting_schedule_no_schedule));
		}
	}

	private void updateSoundNotification() {
		// Nothing is written while no profile exists, or for one product type. The alert kinds are
		// joined in a fixed order: sound, then motion, then face. An empty result clears the
		// subtitle.
		if ((profile == null)
				|| AppConfig.productType == ProductType.Panodic) {
			return;
		}
		StringBuilder summary = new StringBuilder();
		// Sound counts only when detection is on and iVolumeMute is 1, meaning the sound is on.
		if ((AppConfig.supportSoundDetection)
				&& camera.hasSpeaker()
				&& profile.cSupport != null
				&& profile.cSupport.soundDetection
				&& this.profile.bSoundDetection
				&& this.profile.iVolumeMute == 1) {
			summary.append(getString(R.string.setting_sound_notification));
		}

		if ((AppConfig.supportMotionDetection) && profile.cSupport != null
				&& profile.cSupport.motionDetection
				&& this.profile.bMotionDetection) {
			// The first kind uses its full label and later ones follow after a comma. Sound and
			// motion together give the sound label, then ", ", then the short motion label.
			if (TextUtils.isEmpty(summary.toString())) {
				summary.append(getString(R.string.setting_motion_notification));
			} else {
				summary.append(", ");
				summary.append(getString(R.string.alert_motion));
			}
		}

		// Face alerts count only while the service has not expired. Their text comes from
		// getFaceSendSummary.
		if ((AppConfig.faceDetectionEnabled)
				&& profile.cSupport != null
				&& profile.cSupport.faceDetection
				&& this.profile.bFaceDetection && !camera.isServiceExpired()) {
			if (TextUtils.isEmpty(summary.toString())) {
				summary.append(getFaceSendSummary());
			} else {
				summary.append(", ");
				summary.append(getFaceSendSummary());
			}
		}

		alertsItem.setSubtitleText(summary.toString());

	}

	private void updateVideoFormatSubtitle(int videoFormat) {
		// 1 shows HD, 0 SD and 2 Auto. Any other value passes a null subtitle.
		String subTitle = null;

		if (videoFormat == 1) {
			subTitle = getString(R.string.setting_video_format_hd);
		} else if (videoFormat == 0) {
			subTitle = getString(R.string.setting_video_format_sd);
		} else if (videoFormat == 2) {
			subTitle = getString(R.string.setting_video_format_auto);
		}

		videoFormatItem.setSubtitleText(subTitle);
	}

	final void updateFaceSummary() {
		// With the service expired, the row shows the none text. Otherwise it lists faces not
		// recorded on this camera: none, one name, or the first name and how many others, so 4
		// faces give the first name and 3.
		if (!AppConfig.supportFaceManager) {
			return;
		}

		if (camera.isServiceExpired()) {
			faceManagerItem
					.setTitleText(getString(R.string.setting_face_not_record_person_certain));
			faceManagerItem.setSubtitleText(getString(R.string.schedule_none));
		} else {
			ArrayList<FaceInfo> faceList = FaceManager.getInstance().getFaces();
			ArrayList<FaceInfo> matchList = new ArrayList<FaceInfo>(faceList.size());
			for (FaceInfo info : faceList) {
				if (!info.isRecordedOn(camera.getSrcId())) {
					matchList.add(info);
				}
			}

			if (matchList.size() == 0) {
				faceManagerItem
						.setTitleText(getString(R.string.setting_face_not_record_person_certain));
				faceManagerItem.setSubtitleText(getString(R.string.schedule_none));
			} else if (matchList.size() == 1) {
				faceManagerItem
						.setTitleText(getString(R.string.setting_face_not_record_person));
				faceManagerItem.setSubtitleText(matchList.get(0).getName());
			} else {
				faceManagerItem
						.setTitleText(getString(R.string.setting_face_not_record_person));
				faceManagerItem.setSubtitleText(getString(
						R.string.face_recognition_epitomize, matchList.get(0)
								.getName(), matchList.size() - 1));
			}
		}
	}

	private String getFaceSendSummary() {
		// Returns null once the activity is finishing.
		if (CameraSettingActivity.this.isFinishing()) {
			return null;
		}
		String subtitle = null;
		ArrayList<FaceInfo> faceList = FaceManager.getInstance().getFaces();

		// No faces at all, or every face in the alert list, gives the all-faces text. Zero alert
		// faces gives the unrecognized text; one or two give their nicknames; three or more give
		// the first nickname and a count, so 5 give the first and 4.
		if (faceList.size() > 0) {
			ArrayList<FaceInfo> sendList = FaceManager.getInstance().getAlertFaces(
					camera.getSrcId());
			if (faceList.size() == sendList.size()) {
				subtitle = getString(R.string.setting_face_send_all_face);
			} else {
				if (sendList.size() == 0) {
					subtitle = getString(R.string.setting_face_send_unrecognized_people);
				} else if (sendList.size() == 1) {
					subtitle = getString(R.string.setting_face_send_one_person,
							sendList.get(0).getNickname());
				} else if (sendList.size() == 2) {
					subtitle = getString(R.string.setting_face_send_two_person,
							sendList.get(0).getNickname(), sendList.get(1)
									.getNickname());
				} else {
					subtitle = getString(R.string.setting_face_send_many_person,
							sendList.get(0).getNickname(),
							sendList.size() - 1);
				}
			}
		} else {
			subtitle = getString(R.string.setting_face_send_all_face);
		}

		return subtitle;
	}

	private void updateNightVisionSubtitle(Profile profile) {
		// 0 shows off, 1 on and 2 auto. Other values show an empty subtitle. A null profile
		// changes nothing.
		if (profile != null) {
			String subTitle = "";
			if (profile.iNightVision == 0) {
				subTitle = getString(R.string.setting_off);
			} else if (profile.iNightVision == 1) {
				subTitle = getString(R.string.setting_on);
			} else if (profile.iNightVision == 2) {
				subTitle = getString(R.string.setting_auto);
			}
			nightModeItem.setSubtitleText(subTitle);
		}
	}

	private void updateRotateSubtitle(Profile profile) {
		// Angle 0 shows the none text; any other angle is shown in degrees.
		if (profile.iCameraImageRotate == 0) {
			this.rotateCanvasItem.setSubtitleText(getString(R.string.schedule_none));
		} else {
			this.rotateCanvasItem.setSubtitleText(getString(
					R.string.camera_setting_degree, profile.iCameraImageRotate));
		}
	}

	private void sendCommand(final int type, final Object joParam) {
		// Every command is tracked under step 1 of the rename event, whatever its type. Progress
		// shows before sending. The purchase channel is used when usePurchaseChannel is set;
		// otherwise the command is wrapped in an XmppMessage2. Replies arrive at the matching
		// callback field.
		StatsTracker.track(StatsEvent.Rename, StatsStep.Step1);

		showProgress();
		if (AppConfig.usePurchaseChannel) {
			PurchaseManager.send(camera.getSrcId(), type, joParam,
					purchaseCallback);
		} else {
			XmppClient.send(camera.getSrcId(), new XmppMessage2(
					1793, type, joParam), xmppCallback);
		}
	}

	private void sendCommandWithParam(final int type, final int paramId,
			final Object params) {

		// Type 61696 always goes over XMPP, even when the purchase channel is on.
		showProgress();
		if (AppConfig.usePurchaseChannel && type != 61696) {
			PurchaseManager.send(camera.getSrcId(), type, paramId,
					params, purchaseCallback);
		} else {
			XmppClient.send(camera.getSrcId(), new XmppMessage2(type, paramId,
					params), xmppCallback);
		}
	}

	private void updateAccessState(boolean status) {
		// applyProfile passes DeviceManager.isOnline as status. Rows are usable when the camera is
		// on and reachable, or offline-configurable, and a profile is loaded. For example, an
		// online camera that is turned off disables every row below, but its switch stays enabled
		// because status alone is enough for it.
		boolean enabled = (camera.isTurnedOn() && status)
				|| camera.isOfflineConfig();
		boolean allow = enabled && profile != null;

		setItemEnabled(offScheduleItem, allow);
		setItemEnabled(cloudRecordingItem, allow);
		setItemEnabled(cloudRecordingOffScheduleItem, allow);
		setItemEnabled(faceManagerItem, allow);
		setItemEnabled(alertsItem, allow);
		setItemEnabled(videoFormatItem, allow);
		setItemEnabled(videoQualityItem, allow);
		setItemEnabled(ledItem, allow);
		setItemEnabled(nightModeItem, allow);
		setItemEnabled(rotateCanvasItem, allow);
		setItemEnabled(cameraNameRow, allow);
		setItemEnabled(timeZoneRow, allow);
		setItemEnabled(cameraSoundItem, allow);
		setItemEnabled(sensitiveItem, allow);

		setItemEnabled(cameraSwitchItem, (status || enabled)
				&& profile != null);

		if (profile != null) {
			if (this.profile.iCameraImageRotate == 0) {
				rotateCanvasItem.setChecked(false, false);
			} else if (this.profile.iCameraImageRotate == 180) {
				rotateCanvasItem.setChecked(true, false);
			}

		}

		// The Wi-Fi row is disabled only for a camera that is online but turned off.
		if (status && !camera.isTurnedOn()) {
			setItemEnabled(wifiNetworkItem, false);
		} else {
			setItemEnabled(wifiNetworkItem, true);
		}

		// Runs last so the update-time locks win over the enables set above.
		updateControlsByVersion();
	}

	final void updateControlsByVersion() {
		// Only ever disables rows; they are enabled again by updateAccessState or applyProfile. A
		// forced update, or an update that is off, downloading or installing, locks the listed
		// rows. The remove-camera row then follows allowRemoveOutdatedCamera.
		Logger.info("CameraSettingActivity",
				String.format(
						"checkupdate: force=[%s], off=[%s], down=[%s], instal=[%s]",
						camera.needsForceUpdate(), camera.isUpdateOff(), camera.isUpdateDownloading(),
						camera.isUpdateInstalling()));
		if (camera.needsForceUpdate() || camera.isUpdateOff()
				|| camera.isUpdateDownloading() || camera.isUpdateInstalling()) {
			setItemEnabled(cameraNameRow, false);
			setItemEnabled(timeZoneRow, false);
			setItemEnabled(cameraSwitchItem, false);
			setItemEnabled(offScheduleItem, false);
			setItemEnabled(cloudRecordingItem, false);
			setItemEnabled(cloudRecordingOffScheduleItem, false);
			setItemEnabled(faceManagerItem, false);
			setItemEnabled(alertsItem, false);
			setItemEnabled(sensitiveItem, false);
			setItemEnabled(videoFormatItem, false);
			setItemEnabled(videoQualityItem, false);
			setItemEnabled(cameraSoundItem, false);
			setItemEnabled(ledItem, false);
			setItemEnabled(nightModeItem, false);
			setItemEnabled(rotateCanvasItem, false);
			setItemEnabled(familyItem, false);
			setItemEnabled(wifiNetworkItem, false);
			setItemEnabled(removeCameraRow, AppConfig.allowRemoveOutdatedCamera);
		}

		if (camera.isUpdateOff() || camera.isUpdateDownloading() || camera.isUpdateInstalling()) {
			setItemEnabled(cameraSwitchItem, false);
			setItemEnabled(removeCameraRow, AppConfig.allowRemoveOutdatedCamera);
			setItemEnabled(wifiNetworkItem, false);
		}
	}

	private void setItemEnabled(View view, boolean enabled) {
		// Three outcomes. Enabling gives enabled and not selected. Disabling with
		// lockDisabledSettings off, or during any update state, gives truly disabled. Otherwise
		// the view stays enabled and is marked selected, so it still receives clicks.
		if (enabled) {
			view.setEnabled(true);
			view.setSelected(false);
		} else if (!AppConfig.lockDisabledSettings
				|| (camera.needsForceUpdate() || camera.isUpdateOff()
						|| camera.isUpdateDownloading() || camera.isUpdateInstalling())) {
			view.setEnabled(false);
			view.setSelected(false);
		} else {
			view.setEnabled(true);
			view.setSelected(true);
		}
	}

	final void showProgress() {
		// Nothing shows unless useProgressDialog is set. setCancelable(false), applied after
		// creation, overrides the cancelable true passed to show, so back does not dismiss the
		// dialog.
		if (AppConfig.useProgressDialog) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(
						CameraSettingActivity.this, null,
						getString(R.string.connecting_message), true, true);
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminateDrawable(getResources()
						.getDrawable(R.drawable.loading_anim_large));
			} else {
				progressDialog.show();
			}
		}
	}

	final void hideProgress() {
		// Exceptions from dismiss, for example when the window is already gone, are logged. The
		// field is reset so the next showProgress builds a new dialog.
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			Logger.info("CameraSettingActivity",
					(new StringBuilder())
							.append("dismiss progress circle occur unexpected error: ")
							.append(e.getMessage()).toString());

			e.printStackTrace();
		}
	}

	final void showLoadFailedDialog() {
		// The try block catches failures while building or showing the dialog and prints them
		// instead of stopping the screen.
		try {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			dialog = DialogBuilder
					.newBuilder(this)
					.setTitle(
							getResources().getString(R.string.info_title))
					.setMessage(R.string.setting_loading_profile_failed)
					.setPositiveButton(
							getResources().getString(R.string.btn_ok),
							new CameraSettingActivity$49(this))
					.setNegativeButton(getString(R.string.btn_cancel),
							new CameraSettingActivity$47(this)).create();

			dialog.setCancelable(true);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void showServiceUpgradeDialog() {
		// The plan name from AppUtils is inserted into the message. This dialog is local and does
		// not take the shared dialog slot.
		AlertDialog needCloseliplans = DialogBuilder
				.newBuilder(this)
				.setTitle(getString(R.string.uh_oh))
				.setMessage(
						getString(R.string.notification_need_service,
								AppUtils.getPlanName(CameraSettingActivity.this)))
				.setNegativeButton(getString(R.string.btn_cancel),
						new CameraSettingActivity$51(this))
				.setPositiveButton(
						getResources().getString(R.string.upgrade),
						new CameraSettingActivity$50(this)).create();

		needCloseliplans.setCancelable(true);
		needCloseliplans.setCanceledOnTouchOutside(true);
		needCloseliplans.show();
	}

	final void showRestartDialog() {
		// With the restart warning skipped, the chosen HD video level is sent right away as
		// command type 30.
		if (AppConfig.skipRestartWarning) {
			sendCommand(30, Integer.valueOf(CameraSettingActivity.this.hdVideoLevel));
			return;
		}

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		dialog = DialogBuilder
				.newBuilder(this)
				.setTitle(R.string.heads_up)
				.setMessage(R.string.restart_camera_warning)
				.setPositiveButton(R.string.btn_ok,
						new CameraSettingActivity$53(this))
				.setNegativeButton(R.string.btn_cancel,
						new CameraSettingActivity$52(this)).create();

		dialog.setCancelable(true);
		dialog.show();
	}

	final void showRestartWarningDialog() {
		// Same texts as showRestartDialog, but it has its own button handlers and no skip check.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		dialog = DialogBuilder
				.newBuilder(this)
				.setTitle(R.string.heads_up)
				.setMessage(R.string.restart_camera_warning)
				.setPositiveButton(R.string.btn_ok,
						new CameraSettingActivity$55(this))
				.setNegativeButton(R.string.btn_cancel,
						new CameraSettingActivity$54(this)).create();

		dialog.setCancelable(true);

		dialog.show();
	}

	final void showNightModeDialog() {
		// Needs a profile. The checked item is iNightVision used directly as the list index, and
		// nightVisionLevel starts from that value.
		if (profile == null) {
			Logger.info("CameraSettingActivity", "profile is null");
			return;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		nightVisionLevel = profile.iNightVision;

		dialog = DialogBuilder
				.newBuilder(this)
				.setTitle(R.string.setting_night_mode)
				.setSingleChoiceItems(new NightModeAdapter(this),
						profile.iNightVision,
						new CameraSettingActivity$58(this))
				.setPositiveButton(R.string.btn_ok,
						new CameraSettingActivity$57(this))
				.setNegativeButton(R.string.btn_cancel,
						new CameraSettingActivity$56(this)).create();

		dialog.setCancelable(true);
		dialog.show();

	}

	final void showVideoQualityDialog() {
		if (profile == null) {
			Logger.info("CameraSettingActivity", "profile is null");
			return;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// Two scales are used. videoQualityLevel is 3, 2 or 1 for High, Medium or Low, while the
		// list index is 0, 1 or 2 in that same order. An unknown value leaves videoQualityLevel as
		// it was and checks index 0.
		int videoQuality = 0;

		if (profile.sVideoQuality
				.equalsIgnoreCase("High")) {
			CameraSettingActivity.this.videoQualityLevel = 3;
		} else if (profile.sVideoQuality
				.equalsIgnoreCase("Medium")) {
			CameraSettingActivity.this.videoQualityLevel = 2;
			videoQuality = 1;
		} else if (profile.sVideoQuality.equalsIgnoreCase("Low")) {
			CameraSettingActivity.this.videoQualityLevel = 1;
			videoQuality = 2;
		}

		dialog = DialogBuilder
				.newBuilder(this)
				.setTitle(R.string.setting_video_quality)
				.setSingleChoiceItems(new VideoQualityAdapter(this),
						videoQuality,
						new CameraSettingActivity$62(this))
				.setPositiveButton(R.string.btn_ok,
						new CameraSettingActivity$61(this))
				.setNegativeButton(R.string.btn_cancel,
						new CameraSettingActivity$60(this)).create();

		dialog.setCancelable(true);
		dialog.show();
	}

	final void showHdVideoDialog() {
		if (profile == null) {
			Logger.info("CameraSettingActivity", "profile is null");
			return;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// The checked item is iHDVideo used directly as the list index.
		hdVideoLevel = profile.iHDVideo;

		dialog = DialogBuilder
				.newBuilder(this)
				.setTitle(R.string.setting_video_format_hd_video)
				.setSingleChoiceItems(new HdVideoAdapter(this),
						hdVideoLevel,
						new CameraSettingActivity$65(this))
				.setPositiveButton(R.string.btn_ok,
						new CameraSettingActivity$64(this))
				.setNegativeButton(R.string.btn_cancel,
						new CameraSettingActivity$63(this)).create();

		dialog.setCancelable(true);
		dialog.show();
	}

	final void showRotateRestartDialog() {
		// With the warning skipped, the rotation is sent right away as command type 23: 180 when
		// the switch is checked, 0 otherwise.
		if (AppConfig.skipRestartWarning) {
			sendCommand(
					23,
					Integer.valueOf(rotateCanvasItem.isChecked() ? 180
							: 0));
			return;
		}

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		dialog = DialogBuilder
				.newBuilder(this)
				.setTitle(R.string.heads_up)
				.setMessage(getString(R.string.restart_camera_warning))
				.setPositiveButton(
						getResources().getString(R.string.btn_ok),
						new CameraSettingActivity$67(this))
				.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new CameraSettingActivity$66(this)).create();

		dialog.setCancelable(true);
		dialog.show();
	}

	final void showRemoveRecordedVideoDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		// Reuses the delete-camera layout with its first line hidden. One product type uses a text
		// that takes the device name twice.
		View view = ((LayoutInflater) this
				.getSystemService("layout_inflater")).inflate(
				R.layout.delete_camera_dialog, null);
		TextView firstLine = (TextView) view
				.findViewById(R.id.delete_camera_tv_tip1);
		firstLine.setVisibility(View.GONE);

		String content = String.format(
				getString(R.string.delete_recorded_video_content),
				camera.getDeviceName());

		if (AppConfig.productType == ProductType.ChinaMobile) {
			content = String.format(
					getString(R.string.delete_recorded_video_content_hemu),
					camera.getDeviceName(), camera.getDeviceName());
		}

		((TextView) view.findViewById(R.id.delete_camera_tv_tip2))
				.setText(content);
		final CheckBox cb = (CheckBox) view
				.findViewById(R.id.delete_camera_cb_understand);

		dialog = DialogBuilder
				.newBuilder(this)
				.setTitle(R.string.heads_up)
				.setView(view)
				.setPositiveButton(
						getResources().getString(R.string.btn_ok),
						new CameraSettingActivity$69(this))
				.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new CameraSettingActivity$68(this)).create();

		dialog.setCancelable(true);
		dialog.show();
		// The listener is attached after show. CompoundButton calls it only when the state
		// changes, so setChecked(false) reaches it only if the box started checked.
		cb.setOnCheckedChangeListener(new CameraSettingActivity$71(this));
		cb.setChecked(false);
	}

	final void showRebootDialog() {
		AlertDialog.Builder dialog;
		// Below API 11 the plain builder is used; later versions pass a theme. The dialog cannot
		// be cancelled, so one of the two buttons must be chosen, and it does not take the shared
		// dialog slot.
		if (AppUtils.getSdkVersion() < 11) {
			dialog = new AlertDialog.Builder(this);
		} else {
			dialog = new AlertDialog.Builder(this, 3);
		}

		dialog.setTitle(R.string.setting_reboot_camera);
		dialog.setMessage(R.string.setting_reboot_tips);
		dialog.setPositiveButton(R.string.setting_reboot,
				new CameraSettingActivity$72(this));

		dialog.setNegativeButton(R.string.btn_cancel,
				new CameraSettingActivity$73(this));

		dialog.setCancelable(false).show();
	}

	final void showRemoveCameraDialog() {
		// Same layout as the remove-video dialog, but the first line carries the camera name and
		// both tips stay visible.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		View view = ((LayoutInflater) this
				.getSystemService("layout_inflater")).inflate(
				R.layout.delete_camera_dialog, null);
		TextView firstLine = (TextView) view
				.findViewById(R.id.delete_camera_tv_tip1);
		firstLine.setText(String.format(
				getString(R.string.rm_camera_title), camera.getDeviceName()));

		final CheckBox cb = (CheckBox) view
				.findViewById(R.id.delete_camera_cb_understand);

		dialog = DialogBuilder
				.newBuilder(this)
				.setTitle(R.string.heads_up)
				.setView(view)
				.setPositiveButton(
						getResources().getString(R.string.btn_ok),
						new CameraSettingActivity$75(this))
				.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new CameraSettingActivity$74(this)).create();

		dialog.setCancelable(true);
		dialog.show();
		cb.setOnCheckedChangeListener(new CameraSettingActivity$76(this));
		cb.setChecked(false);
	}

	final void showCancelRemoveDialog() {

		View view = ((LayoutInflater) this
				.getSystemService("layout_inflater")).inflate(
				R.layout.delete_camera_dialog, null);

		// Purchase source 4 selects one cancellation text, 1 or 2 the web text, and anything else
		// a third. For 1 or 2, the title and both buttons are replaced after create. This method
		// does not dismiss a dialog already held in the slot before replacing it.
		int inprogress = camera.getPurchaseSource();
		String tip1;
		if (inprogress == 4) {
			tip1 = getString(R.string.rm_camera_cancel_apple,
					AppUtils.getPlanName(getApplicationContext()));
		} else if (inprogress == 1 || inprogress == 2) {
			tip1 = getString(R.string.rm_camera_cancel_web,
					AppUtils.getPlanName(getApplicationContext()));
		} else {
			tip1 = getString(R.string.rm_camera_cancel_google,
					AppUtils.getPlanName(getApplicationContext()));
		}

		((TextView) view.findViewById(R.id.delete_camera_tv_tip1))
				.setText(tip1);
		view.findViewById(R.id.delete_camera_tv_tip2)
				.setVisibility(View.GONE);
		view.findViewById(R.id.delete_camera_cb_understand).setVisibility(
				View.GONE);

		dialog = DialogBuilder
				.newBuilder(this)
				.setTitle(R.string.heads_up)
				.setView(view)
				.setPositiveButton(
						getResources().getString(R.string.btn_ok),
						new CameraSettingActivity$78(this))
				.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new CameraSettingActivity$77(this)).create();

		dialog.setCancelable(true);
		if (inprogress == 1 || inprogress == 2) {
			dialog.setTitle(getString(R.string.rm_camera_cancel_web_title,
					camera.getDeviceName()));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.btn_ok),
					new CameraSettingActivity$79(this));

			dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.rm_camera_cancel_web_keep_it),
					new CameraSettingActivity$80(this));
		}
		dialog.show();
	}

	final void showOperationFailedDialog() {
		// A single-button dialog that replaces any dialog held in the shared slot.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		dialog = DialogBuilder
				.newBuilder(this)
				.setTitle(getResources().getString(R.string.hmm))
				.setMessage(R.string.setting_operation_failed)
				.setPositiveButton(
						getResources().getString(R.string.setting_face_got_it),
						new CameraSettingActivity$82(this)).create();

		dialog.setCancelable(true);
		dialog.show();
	}

	final void showSharePublicDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		dialog = DialogBuilder
				.newBuilder(this)
				.setTitle(R.string.setting_share_tips)
				.setMessage(R.string.setting_share_public_warning)
				.setPositiveButton(R.string.btn_ok,
						new CameraSettingActivity$84(this))
				.setNegativeButton(R.string.btn_cancel,
						new CameraSettingActivity$83(this)).create();

		dialog.setCancelable(true);
		dialog.show();
	}

	final void showSoundOffDialog() {
		// Uses tipDialog rather than dialog, so this warning can be open together with a dialog in
		// the shared slot.
		if (tipDialog != null) {
			tipDialog.dismiss();
			tipDialog = null;
		}

		tipDialog = DialogBuilder
				.newBuilder(this)
				.setTitle(getString(R.string.careful))
				.setMessage(getString(R.string.setting_camera_sound_offtip2))
				.setPositiveButton(
						getResources().getString(R.string.btn_continue),
						new CameraSettingActivity$86(this))
				.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new CameraSettingActivity$85(this)).create();

		if (tipDialog != null) {
			tipDialog.setCancelable(true);
			tipDialog.show();
		}
	}

	final void requestCameraStatus() {
		// Shows progress and asks the API for this camera's status. The reply goes to the given
		// callback object.
		showProgress();

		new ApiRequest(camera.getSrcId(), camera,
				new CameraSettingActivity$87(this)).execute(new Void[0]);
	}

	final void requestSetting(final boolean status) {
		// Shows progress and starts a task that is given the requested status.
		showProgress();

		new CameraSettingActivity$88(this, status).execute(new Void[0]);
	}

	private void sendProfileBroadcast() {
		// Skipped once the activity is finishing, and whenever useProgressDialog is set.
		if (isFinishing() || AppConfig.useProgressDialog) {
			return;
		}

		Intent intent = new Intent("com.closeli.cotcloud.aws.getprofile");
		intent.putExtra("com.closeli.cotcloud.aws.src", camera.getSrcId());

		CameraSettingDetailsActivity.CameraSettingDetailsInfo info = null;
		// Without a profile, info stays null and the bundle carries a null parcelable. Details
		// support flags default to true when cSupport is missing, while the alert support flags
		// below default to false.
		if (profile != null) {
			info = new CameraSettingDetailsActivity.CameraSettingDetailsInfo();
			info.setTimeZone(profile.sTimeZone);
			info.setWifiNetwork(this.profile.sWifiNetWork);
			info.setDeviceId(profile.sDeviceId);
			info.setMacAddress(profile.sMacAddress);
			info.setAntiFlicker((profile.iAntiFlicker));

			info.setSupportAntiFlicker(profile.cSupport != null
					&& profile.cSupport.antiFlicker != null ? profile.cSupport.antiFlicker.support
					: true);
			info.setSupportWifiNetwork(profile.cSupport != null ? profile.cSupport.wifiNetWork
					: true);
			info.setSupportDeviceId(profile.cSupport != null ? profile.cSupport.deviceId
					: true);
			info.setSupportTimeZone(profile.cSupport != null ? profile.cSupport.timeZone
					: true);
			info.setSupportMacAddress(profile.cSupport != null ? profile.cSupport.macAddress
					: true);
			info.setSupportTitle(profile.cSupport != null ? profile.cSupport.title
					: true);
		}

		Bundle bundle = new Bundle();
		bundle.putParcelable("com.closeli.cotcloud.aws.ResultActionCameraDetals", info);
		intent.putExtra("com.closeli.cotcloud.aws.paramprofile", bundle);

		boolean bMotionDetection = profile != null ? profile.bMotionDetection
				: false;
		boolean bSoundDetection = profile != null ? profile.bSoundDetection
				: false;
		boolean bFaceDetection = profile != null ? profile.bFaceDetection
				: false;
		boolean bPhoneNotification = profile != null ? profile.bPhoneNotification
				: false;
		int alertNotificationInterval = profile != null ? profile.iNotificationInterval
				: 0;
		boolean supportNotificationInterval = profile != null
				&& profile.cSupport != null ? profile.cSupport.notificationInterval
				: false;
		boolean supportFacedetection = (profile != null && profile.cSupport != null) ? profile.cSupport.faceDetection
				: false;
		boolean supportMotionRegions = (profile != null && profile.cSupport != null) ? profile.cSupport.m_motionRegions.support
				: false;
		boolean SupportMotionDetection = (profile != null && profile.cSupport != null) ? profile.cSupport.motionDetection
				: false;
		boolean SupportSoundDetection = (profile != null && profile.cSupport != null) ? profile.cSupport.soundDetection
				: false;

		// Both schedule lists are empty when there is no profile or no schedule block, so
		// receivers always get a list.
		ArrayList<ScheduleInfo> scheduleList = new ArrayList<ScheduleInfo>();
		if ((profile != null) && profile.cScheduleNotSendAlerts != null) {
			ValueInfo[] valueInfos = profile.cScheduleNotSendAlerts.valueList;
			if (valueInfos != null) {
				for (ValueInfo valueInfo : valueInfos) {
					scheduleList.add(ScheduleInfo.fromValueInfo(valueInfo,
							camera));
				}
			}
		}

		ArrayList<ScheduleInfo> muteScheduleList = new ArrayList<ScheduleInfo>();
		if ((profile != null) && profile.cScheduleMute != null) {
			ValueInfo[] valueInfos = profile.cScheduleMute.valueList;
			if (valueInfos != null) {
				for (ValueInfo valueInfo : valueInfos) {
					muteScheduleList.add(ScheduleInfo.fromValueInfo(valueInfo,
							camera));
				}
			}
		}

		CameraSettingSoundActivity.CameraSoundInfo cameraSoundInfo = new CameraSettingSoundActivity.CameraSoundInfo();

		// Sound status 1 means iVolumeMute is 1, that is, the sound is on. Without a profile the
		// status is left at its default.
		if (profile != null) {
			cameraSoundInfo.setSoundStatus((this.profile.iVolumeMute == 1) ? 1
					: 0);
		}

		cameraSoundInfo
				.setSupportBackgroundAudio((profile != null && this.profile.cSupport != null) ? profile.cSupport.backgroundAudioStreaming
						: false);

		// The source id is put again under the same key, with the same value as above.
		intent.putExtra("com.closeli.cotcloud.aws.src", this.camera.getSrcId());
		intent.putExtra("com.closeli.cotcloud.aws.AlertsMotionStatus", bMotionDetection);
		intent.putExtra("com.closeli.cotcloud.aws.AlertsFaceStatus", bFaceDetection);
		intent.putExtra("com.closeli.cotcloud.aws.AlertsEmailStatus", camera.isEmailAlertEnabled());
		intent.putExtra("com.closeli.cotcloud.aws.AlertsSoundStatus", bSoundDetection);
		intent.putExtra("com.closeli.cotcloud.aws.AlertsPhoneNotification", bPhoneNotification);
		intent.putExtra("com.closeli.cotcloud.aws.CameraSoundInfo", cameraSoundInfo);
		intent.putExtra("com.closeli.cotcloud.aws.ScheduleList", scheduleList);
		intent.putExtra("com.closeli.cotcloud.aws.muteScheduleList", muteScheduleList);
		intent.putExtra("com.closeli.cotcloud.aws.MotionRegionList", motionRegions);
		intent.putExtra("com.closeli.cotcloud.aws.NotificationInterval", alertNotificationInterval);
		intent.putExtra("com.closeli.cotcloud.aws.SupportNotificationInterval", supportNotificationInterval);
		intent.putExtra("com.closeli.cotcloud.aws.SupportFacedetection", supportFacedetection);
		intent.putExtra("com.closeli.cotcloud.aws.SupportMotionRegions", supportMotionRegions);
		intent.putExtra("com.closeli.cotcloud.aws.SupportMotionDetection", SupportMotionDetection);
		intent.putExtra("com.closeli.cotcloud.aws.SupportSoundDetection", SupportSoundDetection);

		sendBroadcast(intent);
	}

	final void requestServiceStatus() {
		// Always uses the purchase channel, whatever usePurchaseChannel says, with -1 and null as
		// its parameters.
		showProgress();
		PurchaseManager.send(camera.getSrcId(), 1829, -1, null, purchaseCallback);
	}

	final void sendDeleteCameraBroadcast() {
		// After the broadcast the activity finishes. A second call then finds isFinishing true and
		// sends nothing.
		if (isFinishing()) {
			return;
		}

		Intent intent = new Intent("com.closeli.cotcloud.aws.DeleteCamera");
		intent.putExtra("com.closeli.cotcloud.aws.src", this.camera.getSrcId());
		intent.putExtra("com.closeli.cotcloud.aws.devicename", this.camera.getDeviceName());
		sendBroadcast(intent);
		CameraSettingActivity.this.finish();
	}

	final void checkFinishing() {
		if (isFinishing()) {
		}
	}

	private void showToastResource(int resId) {
		showToast(getString(resId));
	}

	private void showToast(String message) {
		AppUtils.showToast(this, message);
	}

	final void showUpdateDialog() {
		// Needs an update that the camera can take, and no update dialog open anywhere, as tracked
		// by CameraCheckClient.
		if (!camera.hasFirmwareUpdate() || !camera.canUpdate()) {
			return;
		}

		if (CameraCheckClient.isDialogShown()) {
			return;
		}

		if (updateDialog == null) {
			String msg = CameraCheckClient.getUpdateTip(getApplicationContext());
			updateDialog = DialogBuilder
					.newBuilder(this)
					.setTitle(
							getResources().getString(R.string.update_camera))
					.setMessage(msg)
					.setCancelable(false)
					.setPositiveButton(getString(R.string.update_this),
							new CameraSettingActivity$89(this)).create();

			// The later button is added only when the account has more than one camera or the
			// update is not forced. A forced update on the only camera leaves just the update
			// button.
			if (CameraManager.getInstance().getCameraCount() > 1
					|| !camera.needsForceUpdate()) {
				updateDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						getString(R.string.update_later),
						new CameraSettingActivity$90(this));
			}
		}

		// While another dialog is current or the camera is offline, the built dialog is kept for a
		// later call instead of shown. The global flag is set just before showing.
		if (currentDialog != null
				|| !DeviceManager.isOnline(camera.getSrcId())) {
			return;
		}

		CameraCheckClient.setDialogShown(true);
		updateDialog.show();
	}

	final void showWifiChangeDialog() {
		if (tipDialog != null) {
			tipDialog.dismiss();
			tipDialog = null;
		}

		// The tip and its three steps are joined into one message with numbered lines.
		tipDialog = DialogBuilder
				.newBuilder(this)
				.setTitle(getResources().getString(R.string.change_wifi_network))
				.setMessage(
						getString(R.string.change_wifi_network_tip)
								+ "\n1."
								+ getString(R.string.change_wifi_network_tip1)
								+ "\n2."
								+ getString(R.string.change_wifi_network_tip2)
								+ "\n3."
								+ getString(R.string.change_wifi_network_tip3))
				.setPositiveButton(
						getResources().getString(R.string.btn_ok),
						new CameraSettingActivity$99(this)).create();

		if (tipDialog != null) {
			tipDialog.setCancelable(true);
			tipDialog.show();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		// currentDialog gets the key first and can consume it; otherwise the base class handles
		// it.
		if (currentDialog != null && currentDialog.handleKeyUp(keyCode, msg)) {
			return true;
		}

		return super.onKeyUp(keyCode, msg);
	}

	public void updateThumbnailView() {
		if (camera != null) {
			// An offline camera shows the disconnected image, and the camera-off image ends up
			// hidden. An online camera that is turned off shows only the camera-off image. An
			// online, turned-on camera shows its thumbnail and hides the overlay area.
			thumbnail = (ImageView) findViewById(R.id.camera_setting_iv_thumbnail);
			View thumbnailArea = findViewById(R.id.camera_setting_ll_thumbnail_area);
			ImageView disconnectedImage = (ImageView) findViewById(R.id.camera_setting_iv_camera_disconnected);
			ImageView blankImage = (ImageView) findViewById(R.id.camera_setting_iv_camera_off);

			if (!camera.isOnline()) {
				thumbnail.setImageBitmap(null);
				thumbnailArea.setVisibility(View.VISIBLE);
				blankImage.setVisibility(View.VISIBLE);
				disconnectedImage.setVisibility(View.VISIBLE);
				blankImage.setVisibility(View.GONE);
			} else if (!camera.isTurnedOn()) {
				thumbnail.setImageBitmap(null);
				thumbnailArea.setVisibility(View.VISIBLE);
				blankImage.setVisibility(View.VISIBLE);
				disconnectedImage.setVisibility(View.GONE);
				blankImage.setVisibility(View.VISIBLE);
			} else {
				updateThumbnail();
				thumbnailArea.setVisibility(View.GONE);
			}
		}
	}

	final void showInstallModeDialog() {
		if (profile == null) {
			Logger.info("CameraSettingActivity", "profile is null");
			return;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// Stored positions outside 1 to 2 start as 1. The checked index is the level minus one, so
		// a stored 2 checks index 1.
		installPosLevel = profile.iFisheyeInstallPos;
		Logger.debug("CameraSettingActivity",
				(new StringBuilder())
						.append("the iFisheyeInstallPos = ")
						.append(profile.iFisheyeInstallPos).toString());
		if (installPosLevel <= 0 || installPosLevel > 2) {
			installPosLevel = 1;
		}

		dialog = DialogBuilder
				.newBuilder(this)
				.setTitle(R.string.setting_install_mode)
				.setSingleChoiceItems(new InstallModeAdapter(this),
						(installPosLevel - 1),
						new CameraSettingActivity$102(this))
				.setPositiveButton(R.string.btn_ok,
						new CameraSettingActivity$101(this))
				.setNegativeButton(R.string.btn_cancel,
						new CameraSettingActivity$100(this)).create();

		dialog.setCancelable(true);
		dialog.show();

	}

	final void showRecordModeDialog() {
		if (profile == null || profile.cSDCard == null) {
			Logger.info("CameraSettingActivity", "cSDCard is null");
			return;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// Needs a profile with SD card data. Record modes outside 1 to 3 start as 2, and the
		// checked index is the level minus one.
		recordModeLevel = profile.cSDCard.recordModel;
		if (recordModeLevel <= 0 || recordModeLevel > 3) {
			recordModeLevel = 2;
		}

		dialog = DialogBuilder
				.newBuilder(this)
				.setTitle(R.string.setting_record_mode)
				.setSingleChoiceItems(new RecordModeAdapter(this),
						(recordModeLevel - 1),
						new CameraSettingActivity$5(this))
				.setPositiveButton(R.string.btn_ok,
						new CameraSettingActivity$4(this))
				.setNegativeButton(R.string.btn_cancel,
						new CameraSettingActivity$3(this)).create();

		dialog.setCancelable(true);
		dialog.show();

	}

	/**
	 * The object that getInstance returns. It is made with new on the first call and returned
	 * again on every later call.
	 */
	private static CameraSettingActivity instance;
	/**
	 * Told when a camera is renamed on this screen. It is kept across screens, so a caller can set
	 * it before it opens the settings.
	 */
	private static CameraNameListener cameraNameListener;

	/**
	 * An instance through which a caller sets the name listener before it opens the settings.
	 */
	public static CameraSettingActivity getInstance(Context context) {
		// The context argument is not used.
		if (instance == null) {
			instance = new CameraSettingActivity();
		}
		return instance;
	}

	/**
	 * Writes the static field, so the listener applies to every instance, including one the system
	 * starts later.
	 */
	public void setCameraNameListener(CameraNameListener listener) {
		cameraNameListener = listener;
	}
}
