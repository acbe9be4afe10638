/*
 * Activity that shows and edits one camera's list of time schedules of a single kind (camera
 * on/off, alerts, mute or cloud recording, picked by an intent extra) and, on phones with location
 * schedules enabled, a location rule for that kind. onCreate resolves the camera, reads the list
 * and type from the intent, builds the views and loads every phone's location status from the
 * server, which refreshUi then reconciles with the geofence stored on this phone. Adding, editing
 * and removing go through child screens started with request code 0; onActivityResult builds a
 * changed copy of the list and saveSchedules sends it to the camera, updating scheduleList at once
 * or only after the reply depending on AppConfig.waitForResponse. Leaving by the back view or the
 * back key returns the list with an action that names the schedule kind, and the geofence receiver
 * is registered only between onResume and onPause.
 */
package com.arcsoft.closeli.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.ProductType;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.data.LBSStatusInfo;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.geofence.GeofenceAction;
import com.arcsoft.closeli.geofence.GeofenceInfo;
import com.arcsoft.closeli.geofence.GeofenceManager;
import com.arcsoft.closeli.geofence.GeofenceRemover;
import com.arcsoft.closeli.geofence.GeofenceRequestType;
import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BackgroundTask;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.widget.SettingsSwitch;
import com.arcsoft.closeli.xmpp.ScheduleInfo;
import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppClient;
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.closeli.xmpp.XmppResponse;
import com.arcsoft.closeli.xmpp.XmppScheduleRequest;
import com.arcsoft.esd.Ret_GetLBSStatusList;
import com.closeli.cotcloud.aws.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraSettingScheduleActivity  extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Phones are locked to portrait and any other device to sensor landscape.
		if (AppUtils.isPhone(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		// The camera is looked up by source id; for one product type a second lookup through
		// findCamera is tried, and with no camera the screen closes before any view is built.
		this.cameraInfo = CameraManager.getInstance().getCamera(getIntent().getStringExtra("com.closeli.cotcloud.aws.src"));
		
		if (cameraInfo == null && AppConfig.productType==ProductType.HemuPro) {
			cameraInfo = CameraManager.getInstance().findCamera(getIntent().getStringExtra("com.closeli.cotcloud.aws.src"));
		}
		
		if (cameraInfo == null) {
			AppUtils.showToast(this, getString(R.string.change_email_unknow_error));
			finish();
			return;
		}
		
		setContentView(R.layout.camera_setting_schedule);
		
		this.geofenceManager = new GeofenceManager(this);
		
		this.geofenceRemover = new GeofenceRemover(this);
		this.geofenceReceiver = new GeofenceReceiver(this);
		// The three geofence actions plus the category must all match a broadcast; the filter is
		// registered in onResume only when location schedules are in use.
		this.receiverFilter = new IntentFilter(); 
		this.receiverFilter.addAction("com.arcsoft.closeli.geofence.ACTION_GEOFENCES_ADDED");
		this.receiverFilter.addAction("com.arcsoft.closeli.geofence.ACTION_GEOFENCES_DELETED");
		this.receiverFilter.addAction("com.arcsoft.closeli.geofence.ACTION_GEOFENCES_ERROR");
		this.receiverFilter.addCategory("com.arcsoft.closeli.geofence.CATEGORY_LOCATION_SERVICES");
		
		// This list object is edited in place from here on and is the one handed back by
		// setResultAction.
		this.scheduleList = getIntent().getParcelableArrayListExtra("com.closeli.cotcloud.aws.ScheduleList");
		this.scheduleType = getIntent().getStringExtra("com.closeli.cotcloud.aws.ScheduleType");
		// Replaced again in onResume, where the camera's time zone is also applied.
		this.dateFormat = AppUtils.getTimeFormat(this);
		
		initViews();
		
		// Same condition under which initViews creates the location views, so refreshUi, which
		// this load leads to, finds them non-null.
		if (AppConfig.locationScheduleEnabled && AppUtils.isPhone(this)) {
			loadLbsStatusList();
		}
	}

	/**
	 * Loads this camera's location statuses off the main thread. If the load fails, a retry dialog
	 * is offered.
	 */
	final void loadLbsStatusList() {
		// The progress dialog shown here is dismissed in onPostExecute, whatever the result.
		showProgress();
		Logger.info("Geofence Detection", "enter loadingLBSStatusList");
		AsyncTask<Void, Void, Ret_GetLBSStatusList[]> task = new AsyncTask<Void, Void, Ret_GetLBSStatusList[]>(){

			@Override
			protected Ret_GetLBSStatusList[] doInBackground(Void... params) {
				// Runs off the main thread; a null return is the failure case handled after it.
				return PurchaseManager.getLbsStatusList(cameraInfo.getSrcId());
			}
			
			@Override
            protected void onPostExecute(Ret_GetLBSStatusList[] statusList) {
				dismissProgress();
				
				// Must come before refreshUi, which reads both lbsStatus and lbsInfos set here.
				updateLbsStatus(statusList);
				
				refreshUi();
				
				// Only a failed load (null) offers the retry; a list without an entry of this type
				// means no location is set, and lbsStatus keeps its earlier value.
				if (statusList == null) {
					showLoadFailedDialog();
				}
			}
			
		};
		
		task.execute();
	}

	/**
	 * Reconciles the server status with the stored geofence: server enabled and geofence has an
	 * address shows the switch on with that address; server enabled but no address disables the
	 * server record without a toast; server not enabled but the geofence still flags this kind
	 * removes it locally. Afterwards, if another phone holds an enabled rule of this kind, the
	 * switch is shown on with a generic text.
	 */
	final void refreshUi() {
		GeofenceInfo geofence = this.geofenceManager.getGeofence(this.cameraInfo.getSrcId());
		//lbsStatus holds the server side state
		if (lbsStatus != null && lbsStatus.enable) {
			if (geofence != null && !TextUtils.isEmpty(geofence.getAddress())) {
				locationSwitch.setChecked(true,false);
				locationContent.setVisibility(View.VISIBLE);
				
				locationText.setText(geofence.getAddress());
				// Kept so the manage screen can be given the current address.
				address=geofence.getAddress();
				Logger.info("Geofence Detection", "refreshUI, Schedule Activity set Address: " + geofence.getAddress());
			} else {
				Logger.info("Geofence Detection", "refreshUI, disableLBSStatusTask");
				
				disableLbsStatus(lbsStatus, false);
			}
		} else if (geofence != null && isScheduleGeofenceActive(geofence)) {
			Logger.info("Geofence Detection", "refreshUI, removeGeofence");
			removeGeofence();
		}
		// Only applied when the switch is still off, so an address shown above is not overwritten
		// by the generic text.
		if(hasOtherClientLbs(lbsInfos) && !locationSwitch.isChecked()){
			locationSwitch.setChecked(true,false);
			locationContent.setVisibility(View.VISIBLE);
			locationText.setText(getString(R.string.location_set));
		}
	}
	
	/**
	 * Maps the schedule kind to the matching flag on the geofence; the mute kind matches no flag,
	 * so it always yields false.
	 */
	private boolean isScheduleGeofenceActive(
			GeofenceInfo geofence) {
		return
				geofence.isCameraOnOffEnabled() && "com.closeli.cotcloud.aws.ScheduleCameraTurnOnOff".equalsIgnoreCase(this.scheduleType)
				|| geofence.isAlertEnabled() && "com.closeli.cotcloud.aws.ScheduleAlerts".equalsIgnoreCase(this.scheduleType)
				|| geofence.isRecordingEnabled() && "com.closeli.cotcloud.aws.ScheduleCloudRecording".equalsIgnoreCase(this.scheduleType);
	}

	/**
	 * Server type strings map as "1" camera on/off, "3" alerts and "2" cloud recording; for
	 * example with the alerts kind, "3" gives true and "1" false, and the mute kind gives false
	 * for any type.
	 */
	private boolean isScheduleLbsType(String type) {
		return
			"1".equals(type) && "com.closeli.cotcloud.aws.ScheduleCameraTurnOnOff".equalsIgnoreCase(this.scheduleType)
			|| "3".equals(type) && "com.closeli.cotcloud.aws.ScheduleAlerts".equalsIgnoreCase(this.scheduleType)
			|| "2".equals(type) && "com.closeli.cotcloud.aws.ScheduleCloudRecording".equalsIgnoreCase(this.scheduleType);
	}
	/**
	 * True when any entry is enabled, belongs to a client id other than this device's (compared
	 * ignoring case) and has this screen's type; a null or empty list gives false.
	 */
	private boolean hasOtherClientLbs(ArrayList<LBSStatusInfo> statusInfos) {
		if (statusInfos != null) {
			int length = statusInfos.size();
			String mac = DeviceManager.getDeviceId(this);
			for (int i = 0; i < length; i++) {
				LBSStatusInfo info = statusInfos.get(i);
				if(info!=null)
					Logger.info("Geofence Detection", "hasOtherClientLBS, i=" + i + ", size=" + length + ", enable=" + info.isEnabled()+", lbsType="+info.getLbsType()
							+", devId="+info.getClientDevId()+", mac="+mac);
				if (info != null && info.isEnabled()
						&& !info.getClientDevId().equalsIgnoreCase(mac)
						&& isScheduleLbsType(info.getLbsType())
						) {
					Logger.info("Geofence Detection", "hasOtherClientLBS return true");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A null array leaves lbsInfos and lbsStatus untouched. Any kind other than the three mapped
	 * ones, mute included, keeps the default type "1".
	 */
	private void updateLbsStatus(Ret_GetLBSStatusList[] statuses) {
		if (statuses != null) {
			String lbsType = "1";
			if ("com.closeli.cotcloud.aws.ScheduleCameraTurnOnOff".equalsIgnoreCase(this.scheduleType)) {
				lbsType = "1";
			} else if ("com.closeli.cotcloud.aws.ScheduleAlerts".equalsIgnoreCase(this.scheduleType)) {
				lbsType = "3";
			} else if ("com.closeli.cotcloud.aws.ScheduleCloudRecording".equalsIgnoreCase(this.scheduleType)) {
				lbsType = "2";
			}
			
			// Every phone's rule is kept for hasOtherClientLbs and the manage screen; the server keeps
			// no address, so the phone's name stands for it.
			lbsInfos.clear();
			// One LBSStatusInfo per server entry, in server order, after the clear so entries from
			// an earlier load do not pile up.
			for (int j = 0; j < statuses.length; j++) {
				lbsInfos.add(new LBSStatusInfo(statuses[j].clientDevId, statuses[j].clientDevName, statuses[j].LBSTypes,
						statuses[j].enable, statuses[j].clientDevName));
				Logger.info("Geofence Detection", "current camera: j=" + j + ", length=" + statuses.length
						+ ", devId=" + statuses[j].deviceId
						+ ", clientId=" + statuses[j].clientDevId
						+ ", clientName=" + statuses[j].clientDevName
						+ ", types=" + statuses[j].LBSTypes
						+ ", status=" + statuses[j].status
						+ ", enable=" + statuses[j].enable
						);
			}
			
			// This phone's first entry with the matching type wins, and later duplicates are ignored.
			for (int i = 0; i < statuses.length; i++) {
				// Both the type and this device's id must match, the id compared ignoring case.
				if (lbsType.equals(statuses[i].LBSTypes) && DeviceManager.getDeviceId(this).equalsIgnoreCase(statuses[i].clientDevId)) {
					lbsStatus = statuses[i];
					
					break;
				}
			}
		}

	}

	/**
	 * Wires the back view, both add entry points (header row and list footer), item clicks for
	 * editing, the kind-specific titles and tips, and the location controls.
	 */
	private void initViews() {
		TextView backView = ((TextView) findViewById(R.id.schedule_tv_back_logo));
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result must be set before finish so the caller receives the edited list.
				setResultAction();
				finish();
			}
		});

		findViewById(R.id.schedule_rl_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 marks an add, so onActivityResult appends the returned schedule rather than
				// replacing one.
				editIndex = -1;

				Intent intent = new Intent(CameraSettingScheduleActivity.this, CameraSettingScheduleEditActivity.class);
				intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
				// Every child screen uses request code 0; onActivityResult tells the results apart
				// by their intent action.
				startActivityForResult(intent, 0);
			}
		});

		// An unrecognised kind leaves the layout's own title and tip texts in place.
		if ("com.closeli.cotcloud.aws.ScheduleCameraTurnOnOff".equalsIgnoreCase(this.scheduleType)) {
			backView.setText(getString(R.string.setting_camera_off_at));
			((TextView) findViewById(R.id.schedule_tv_tips)).setText(R.string.setting_schedule_turn_on_off_tips);
			((TextView) findViewById(R.id.schedule_location_tv_tips)).setText(R.string.setting_schedule_location_turn_on_off_tips);
		} else if ("com.closeli.cotcloud.aws.ScheduleAlerts".equalsIgnoreCase(this.scheduleType)) {
			if (AppConfig.useNotificationStopTitle) {
				backView.setText(getString(R.string.notification_stop));
			} else {
				backView.setText(getString(R.string.setting_alerts_off_at));
			}
			((TextView) findViewById(R.id.schedule_tv_tips)).setText(R.string.setting_schedule_alerts_tips);
			((TextView) findViewById(R.id.schedule_location_tv_tips)).setText(R.string.setting_schedule_location_alerts_tips);
		} else if ("com.closeli.cotcloud.aws.ScheduleMute".equalsIgnoreCase(this.scheduleType)) {
			backView.setText(getString(R.string.setting_sound_off_at));
			((TextView) findViewById(R.id.schedule_tv_tips)).setText(R.string.setting_schedule_sound_tips);
			((TextView) findViewById(R.id.schedule_location_tv_tips)).setText(R.string.setting_schedule_location_sound_tips);
		} else if ("com.closeli.cotcloud.aws.ScheduleCloudRecording".equalsIgnoreCase(this.scheduleType)) {
			backView.setText(getString(R.string.setting_recording_off_at));
			((TextView) findViewById(R.id.schedule_tv_tips)).setText(R.string.setting_schedule_cloud_recording_on_off_tips);
			((TextView) findViewById(R.id.schedule_location_tv_tips)).setText(R.string.setting_schedule_location_recording_tips);
		}

		ListView lv = (ListView) findViewById(R.id.schedule_lv_schedule_list);
		View footerView = LayoutInflater.from(this).inflate(R.layout.camera_setting_schedule_listview_footer, null);
		// Added before setAdapter, which older platform versions require for footers.
		lv.addFooterView(footerView);
		LinearLayout addViewFooter = (LinearLayout) footerView.findViewById(R.id.ll_add_time_schedule);
		addViewFooter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editIndex = -1;

				Intent intent = new Intent(CameraSettingScheduleActivity.this, CameraSettingScheduleEditActivity.class);
				intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
				startActivityForResult(intent, 0);
			}
		});
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes scheduleList directly and is kept so the result replaces or
				// removes that same entry.
				editIndex = position;

				Intent intent = new Intent(CameraSettingScheduleActivity.this, CameraSettingScheduleEditActivity.class);
				intent.putExtra("com.closeli.cotcloud.aws.ScheduleInfo", (android.os.Parcelable) scheduleList.get(position));
				intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
				startActivityForResult(intent, 0);
			}
		});
		noScheduleView = findViewById(R.id.schedule_rl_no_schedule);
		noScheduleView.setVisibility(View.GONE);
		
		locationContainer = findViewById(R.id.schedule_ll_location_container);
		locationController = findViewById(R.id.schedule_ll_location_controller);
		View scheduleView = findViewById(R.id.schedule_ll_time);
		// Outside this branch locationContent, locationText and locationSwitch stay null, so any
		// code using them must run under the same condition.
		if (AppConfig.locationScheduleEnabled && AppUtils.isPhone(this)) {
			locationContainer.setVisibility(View.VISIBLE);
			scheduleView.setVisibility(View.VISIBLE);
			locationContent= (LinearLayout) findViewById(R.id.schedule_ll_location_content);
			locationContent.setVisibility(View.GONE);
			locationContent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (lbsInfos == null) {
						Logger.info("Geofence Detection", "ll_content onClick: mAllClientLBSInfos = null");
					} else {
						Logger.info("Geofence Detection", "ll_content onClick: mAllClientLBSInfos.size() = " + lbsInfos.size());
					}
					// With no other phone holding a rule of this kind the user picks a location,
					// which needs Play services; otherwise the manage screen gets every phone's
					// status and the current address.
					if (!hasOtherClientLbs(lbsInfos)) {
						//no other client has set a location for this schedule
						if (checkPlayServices()) {
							//intent to choose location
							Intent intent = new Intent();
							intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
							intent.putExtra("com.closeli.cotcloud.aws.ScheduleType", scheduleType);
							intent.setClass(CameraSettingScheduleActivity.this, CameraSettingChooseLocationActivity.class);
							startActivityForResult(intent, 0);
						}
					} else {
						//intent to show the geofence and switch to set on/off 
						Intent intent = new Intent();
						intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
						intent.putExtra("com.closeli.cotcloud.aws.ScheduleType", scheduleType);
						intent.putExtra("com.closeli.cotcloud.aws.LBSStatusList", lbsInfos);
						intent.putExtra("address", address);
						intent.setClass(CameraSettingScheduleActivity.this, CameraSettingManageLocationActivity.class);
						startActivityForResult(intent, 0);
					}
				}
			});
			locationText= (TextView) findViewById(R.id.schedule_tv_location);
			locationSwitch= (SettingsSwitch) findViewById(R.id.schedule_location_ss_switcher);
			locationSwitch.setClickable(true);
			locationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					//Open or close address manage
					if(isChecked){
						locationContent.setVisibility(View.VISIBLE);
						if(hasOtherClientLbs(lbsInfos)){
							locationText.setText(getString(R.string.location_set));
						}else{
							locationText.setText("");
						}
						
					}
					else{
						locationContent.setVisibility(View.GONE);
						removeGeofence();
					}
				}
			});
		} else {
			scheduleView.setVisibility(View.GONE);
			locationContainer.setVisibility(View.GONE);
		}

		applyStyle();
	}
	
	/**
	 * Clears this kind's flag on the stored geofence. If another kind still uses it, the geofence
	 * is saved back and only this phone's server record is disabled, with a toast on failure; for
	 * example, with alerts and recording both on and the alerts kind shown, recording stays on, so
	 * the geofence is kept. Otherwise, or with no stored geofence, the whole geofence is removed
	 * through Play services.
	 */
	protected void removeGeofence() {
		GeofenceInfo info = geofenceManager.getGeofence(cameraInfo.getSrcId());
		if (info != null) {
			if ("com.closeli.cotcloud.aws.ScheduleCameraTurnOnOff".equalsIgnoreCase(this.scheduleType)) {
				info.setCameraOnOffEnabled(false);
			} else if ("com.closeli.cotcloud.aws.ScheduleAlerts".equalsIgnoreCase(this.scheduleType)) {
				info.setAlertEnabled(false);
			} else if ("com.closeli.cotcloud.aws.ScheduleCloudRecording".equalsIgnoreCase(this.scheduleType)) {
				info.setRecordingEnabled(false);
			}
			Logger.info("Geofence Detection", "removeGeofence: camera " + info.isCameraOnOffEnabled()
					+ ", recording " + info.isRecordingEnabled()
					+ ", alert " + info.isAlertEnabled()
					);
			if (info.isCameraOnOffEnabled() || info.isRecordingEnabled() || info.isAlertEnabled()) {
				//other schedules still use the geofence: keep it, only disable this client's status on the server
				this.geofenceManager.updateGeofence(cameraInfo.getSrcId(), info);
				if (lbsStatus != null && lbsStatus.enable) {
					disableLbsStatus(lbsStatus, true);
				}
				return;
			}
		}
		
		// On the Play services path the dialog stays up here; only the unavailable branch
		// dismisses it.
		showProgress();
		
		// Recorded before the call so the 9000 result path in onActivityResult can repeat the same
		// removal.
		this.pendingAction = GeofenceAction.REMOVE;
		this.geofenceIds = Collections.singletonList(cameraInfo.getSrcId());
		this.pendingRequestType = GeofenceRequestType.LIST;
		if (checkPlayServices()) {
			try {
				geofenceRemover.removeGeofences(this.geofenceIds);
				Logger.info("Geofence Detection", "remove geofence");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (UnsupportedOperationException e) {
				// This exception is reported to the user as a removal already being in progress.
				AppUtils.showToast(this, getString(R.string.remove_geofences_already_requested_error));
			}
		} else {
			dismissProgress();
		}
	}

	/**
	 * Returns true only on SUCCESS; otherwise shows the error dialog Play services supplies, when
	 * there is one, and returns false.
	 */
	final boolean checkPlayServices() {
		int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (code == ConnectionResult.SUCCESS) {
			Logger.debug("Geofence Detection", "Location Services is available");
			return true;
		}
		
		Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(code, this, 0);
		if (errorDialog != null) {
			errorDialog.show();
		}
		
		return false;
	}

	@Override
	public void onResume() {
		// Paired with the unregister in onPause under the same condition, so the receiver is never
		// left registered while paused.
		if (AppConfig.locationScheduleEnabled && AppUtils.isPhone(this)) {
			LocalBroadcastManager.getInstance(this).registerReceiver(this.geofenceReceiver, this.receiverFilter);
		}
		// A fresh format on each resume picks up a changed 12/24-hour setting, and the camera's
		// time zone is applied before the list is redrawn.
		dateFormat = AppUtils.getTimeFormat(this);
		if(cameraInfo != null)
			dateFormat.setTimeZone(cameraInfo.getTimeZone(getApplicationContext()));
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if (AppConfig.locationScheduleEnabled && AppUtils.isPhone(this)) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(this.geofenceReceiver);
		}
		super.onPause();
	}

	/**
	 * One sub-command per schedule kind, or -1 for an unknown kind; the same value is sent with
	 * the request and required on the reply.
	 */
	private int getScheduleRequestCode() {
		return "com.closeli.cotcloud.aws.ScheduleCameraTurnOnOff".equalsIgnoreCase(this.scheduleType)
				? 26
				: "com.closeli.cotcloud.aws.ScheduleAlerts".equalsIgnoreCase(this.scheduleType)
				? 35
				: "com.closeli.cotcloud.aws.ScheduleMute".equalsIgnoreCase(this.scheduleType)
				? 55
				: "com.closeli.cotcloud.aws.ScheduleCloudRecording".equalsIgnoreCase(this.scheduleType)
				? 65
				: -1;
	}

	/**
	 * Snapshots the current contents into pendingSchedules for rollback, then replaces the
	 * contents in place so the same list object stays shared; a null list changes neither. The
	 * snapshot is a shallow copy, so entries are shared.
	 */
	final void updateScheduleList(ArrayList<ScheduleInfo> list) {
		if (list != null) {
			this.pendingSchedules = (ArrayList<ScheduleInfo>) this.scheduleList.clone();
			
			this.scheduleList.clear();
			this.scheduleList.addAll(list);
		}
	}

	/**
	 * With waitForResponse the list changes only after a successful reply; without it the list
	 * changes at once and is restored from pendingSchedules on failure. For example, deleting one
	 * of three entries shows two rows immediately, and an error puts the three back.
	 */
	final void saveSchedules(final ArrayList<ScheduleInfo> list) {
		if (AppConfig.waitForResponse) {
			showProgress();
		} else {
			updateScheduleList(list);
		}
		final int requestCode = getScheduleRequestCode();
		if (AppConfig.usePurchaseChannel){
			// Replies for another camera, command or sub-command, or arriving after the screen has
			// closed, are ignored, and the progress dialog then stays up.
			PurchaseManager.send(cameraInfo.getSrcId(), requestCode, list,
					new PurchaseCallback() {
						@Override
						public void onResult(String cameraId, int cmd,
								int respCmd, Object obj, int errorCode) {
							if (!isClosed() && !isFinishing() 
									&&cameraInfo.getSrcId().equalsIgnoreCase(cameraId)
									&& cmd == 1793
									&& respCmd == requestCode){
			
								dismissProgress();
								if (errorCode == 0) {
									if (AppConfig.waitForResponse) {
										scheduleList.clear();
										scheduleList.addAll(list);
										adapter.notifyDataSetChanged();
										applyStyle();
									} 
								} else{
									if (AppConfig.waitForResponse) {
										AppUtils.showToast(CameraSettingScheduleActivity.this, R.string.setting_failed);
									} else {
										// Restoring also overwrites pendingSchedules with the
										// snapshot of the failed list.
										updateScheduleList(pendingSchedules);
									}
									adapter.notifyDataSetChanged();
								}
							}
						}
					});
		} else {
			// Unlike the purchase path, a success here sets the list in both modes, which in
			// optimistic mode repeats the earlier update.
			XmppClient.send(cameraInfo.getSrcId(),
					new XmppScheduleRequest(1793, requestCode, list),
					new XmppCallback() {
						@Override
						public void onResponse(String src, XmppMessage message, XmppResponse response) {
							if (cameraInfo.getSrcId().equalsIgnoreCase(src)
									&& response.getCommand() == 1793
									&& response.getSubType() == requestCode) {
								dismissProgress();
								if (response.getResultCode() == 0) {
									scheduleList.clear();
									scheduleList.addAll(list);
								} else {
									if (!AppConfig.waitForResponse) {
										updateScheduleList(pendingSchedules);
									}
									AppUtils.showToast(CameraSettingScheduleActivity.this, R.string.setting_failed);
								}

								adapter.notifyDataSetChanged();
							}
						}
					});
		}
	}

	/**
	 * Request code 0 results carry a location choice, a removal or an added or edited schedule,
	 * told apart by the intent action; the geofence branch repeats a pending removal.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String action = data.getAction();
				if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("com.closeli.cotcloud.aws.ResultActionScheduleLocation")) {
					String address = data.getStringExtra("com.closeli.cotcloud.aws.Location");
					Logger.info("Geofence Detection", "onActivityResult: address=" + address + ", tv_location.getText()=" + locationText.getText());
					// With neither a returned address nor a shown one the switch is turned off;
					// otherwise the new address wins and the shown text is the fallback.
					if (TextUtils.isEmpty(address) && TextUtils.isEmpty(locationText.getText().toString())) {
						locationSwitch.setChecked(false,false);
						locationContent.setVisibility(View.GONE);
					} else {
						this.address = TextUtils.isEmpty(address) ? locationText.getText().toString() : address;
						locationText.setText(this.address);
						
						String tempLBSType = "1";
						if ("com.closeli.cotcloud.aws.ScheduleCameraTurnOnOff".equalsIgnoreCase(this.scheduleType)) {
							tempLBSType = "1";
						} else if ("com.closeli.cotcloud.aws.ScheduleAlerts".equalsIgnoreCase(this.scheduleType)) {
							tempLBSType = "3";
						} else if ("com.closeli.cotcloud.aws.ScheduleCloudRecording".equalsIgnoreCase(this.scheduleType)) {
							tempLBSType = "2";
						}
						// Fills this phone's record locally and marks it enabled; nothing is sent
						// to the server here. The client name is the device model followed by the
						// device id in brackets.
						if(lbsStatus==null)
							lbsStatus = new Ret_GetLBSStatusList();
						lbsStatus.deviceId = cameraInfo.getSrcId();
						lbsStatus.clientDevId = DeviceManager.getDeviceId(this);
						lbsStatus.clientDevName = Build.MODEL + "(" + DeviceManager.getDeviceId(this) + ")";
						lbsStatus.LBSTypes = tempLBSType;
						lbsStatus.enable = true;
					}
				} else if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("com.closeli.cotcloud.aws.ResultActionScheduleRemove")) {
					// The removal works on a copy, so scheduleList changes only as saveSchedules
					// decides.
					if (editIndex >= 0 && editIndex < scheduleList.size()) {
						ArrayList<ScheduleInfo> tempList = (ArrayList<ScheduleInfo>) scheduleList.clone();
						tempList.remove(editIndex);

						saveSchedules(tempList);
					}
				} else {
					ScheduleInfo scheduleInfo = (ScheduleInfo) data.getParcelableExtra("com.closeli.cotcloud.aws.ScheduleInfo");
					if (scheduleInfo != null) {
						ArrayList<ScheduleInfo> tempList = (ArrayList<ScheduleInfo>) scheduleList.clone();
						// An in-range index replaces in place and keeps the order, for example [A,
						// B, C] with index 1 and B' gives [A, B', C]; an index of -1 appends.
						if (editIndex >= 0 && editIndex < scheduleList.size()) {
							tempList.remove(editIndex);
							tempList.add(editIndex, scheduleInfo);
						} else {
							tempList.add(scheduleInfo);
						}

						saveSchedules(tempList);
					}
				}
			}

			// Reset so a later result cannot reuse a stale position.
			editIndex = -1;
		} else if (requestCode == 9000) {
			if (RESULT_OK == resultCode) {
				// Only a pending removal of the list type is retried, after clearing the remover's
				// in-progress mark so it accepts the repeat.
				if (GeofenceAction.REMOVE == pendingAction) {
					geofenceRemover.setInProgress(false);
					if (GeofenceRequestType.LIST == pendingRequestType) {
						Logger.error("Geofence Detection", "CONNECTION_FAILURE_RESOLUTION_REQUEST remove");
						geofenceRemover.removeGeofences(geofenceIds);
                    }
				}
			} else {
				Logger.debug("Geofence Detection", "Google Play services: unable to resolve connection error.");
			}
		} else {
			editIndex = -1;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Handled like the back view: the result is set before closing.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			setResultAction();
			finish();
			return true;
		} 
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * One dialog is reused; it cannot be cancelled by the user, so it stays until dismissProgress,
	 * which drops it so the next call builds a new one.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, null, getString(R.string.connecting_message), true, true);
			progressDialog.setCancelable(false);
				progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
		} else {
			progressDialog.show();
		}
	}

	/**
	 * Any exception from dismiss is printed and ignored; the field is nulled only when dismiss
	 * returns normally.
	 */
	final void dismissProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always returns RESULT_OK with the current list; an unknown kind gets an empty action string.
	 */
	final void setResultAction() {
		String action = "";

		Intent intent = new Intent();
		if ("com.closeli.cotcloud.aws.ScheduleCameraTurnOnOff".equalsIgnoreCase(this.scheduleType)) {
			action = "com.closeli.cotcloud.aws.ResultActionCameraOnSchedule";
		} else if ("com.closeli.cotcloud.aws.ScheduleAlerts".equalsIgnoreCase(this.scheduleType)) {
			action = "com.closeli.cotcloud.aws.ResultActionAlertsSchedule";
		} else if ("com.closeli.cotcloud.aws.ScheduleMute".equalsIgnoreCase(this.scheduleType)) {
			action = "com.closeli.cotcloud.aws.ResultActionMuteSchedule";
		} else if ("com.closeli.cotcloud.aws.ScheduleCloudRecording".equalsIgnoreCase(this.scheduleType)) {
			action = "com.closeli.cotcloud.aws.ResultActionCloudRecording";
		}
		intent.setAction(action);
		intent.putExtra("com.closeli.cotcloud.aws.ScheduleList", scheduleList);
		setResult(RESULT_OK, intent);
	}
	

	
	/**
	 * Sends enable=false for the given record off the main thread. On result 0 the lbsStatus field
	 * is marked disabled (both callers pass that same field) and so is every enabled entry of this
	 * device in lbsInfos; otherwise a toast appears only if showToast is set. A null record sends
	 * nothing.
	 */
	final void disableLbsStatus(final Ret_GetLBSStatusList lbsStatus, final boolean showToast) {
		showProgress();
        if (lbsStatus != null) {
            new BackgroundTask() {
                protected Integer disableLbsInBackground(Void... ils) {
                	Logger.info("Geofence Detection", "disableLBSStatusTask, devId=" + lbsStatus.clientDevId
                			+ ", name=" + lbsStatus.clientDevName + ", type=" + lbsStatus.LBSTypes);
                    return PurchaseManager.setLbsStatus(cameraInfo.getSrcId(), lbsStatus.clientDevId, lbsStatus.clientDevName, lbsStatus.LBSTypes, false);
                }

                protected void onDisableResult(Integer results) {
                	dismissProgress();
                	Logger.info("Geofence Detection", "disableLBSStatusTask, result.intValue()=" + results.intValue());
                    if (results.intValue() == 0) {
                    	CameraSettingScheduleActivity.this.lbsStatus.enable = false;
                    	
                    	if (lbsInfos != null) {
            				int length = lbsInfos.size();
            				String mac = DeviceManager.getDeviceId(CameraSettingScheduleActivity.this);
            				for (int i = 0; i < length; i++) {
            					LBSStatusInfo info = lbsInfos.get(i);
            					if (info != null && info.isEnabled()
            							&& info.getClientDevId().equalsIgnoreCase(mac)
            						) {
            						info.setEnabled(false);
            					}
            				}
            			}
                    } else if (showToast) {
                    	AppUtils.showToast(CameraSettingScheduleActivity.this, getString(R.string.msg_18));
                    }
                }

                // execute receives a Void[] that varargs passes through unchanged, so this cast to
                // Void[] holds.
                @Override
                protected Object doInBackground(Object... arg0) {
                    return disableLbsInBackground((Void[]) arg0);
                }

                @Override
                protected void onPostExecute(Object results) {
                    onDisableResult((Integer) results);
                }
            }.execute(new Void[0]);
        }
	}
	
	/**
	 * OK retries the whole load; Cancel closes the screen, and cancelling the dialog itself closes
	 * neither.
	 */
	final void showLoadFailedDialog() {
		AlertDialog alertDialog = DialogBuilder.newBuilder(CameraSettingScheduleActivity.this).setTitle(getResources().getString(R.string.info_title)).setMessage(R.string.loading_lbs_failed)
				.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						loadLbsStatusList();
					}
				}).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).create();
			alertDialog.setCancelable(true);
			alertDialog.show();
	}

	/**
	 * For some product types or the plain style flag, the tips get 15 times the density, truncated
	 * to int, as margins: density 1.5 gives 15 px, density 2 gives 30 px.
	 */
	final void applyStyle() {
		if (AppConfig.productType == ProductType.CloseliuCloud 
				|| AppConfig.productType == ProductType.ChangXing 
				|| AppConfig.plainScheduleStyle
				|| AppConfig.productType == ProductType.PuJiangHuaShu
				|| AppConfig.productType == ProductType.CloseliAli
				) 
		{
			TextView scheduleTv = (TextView) findViewById(R.id.schedule_tv_tips);
			
			ViewGroup.MarginLayoutParams mLayoutParams = (ViewGroup.MarginLayoutParams) scheduleTv.getLayoutParams();
			mLayoutParams.leftMargin = 15 * ((int) AppUtils.getDensity(getApplicationContext()));
			mLayoutParams.bottomMargin = 15 * ((int) AppUtils.getDensity(getApplicationContext()));
			mLayoutParams.topMargin = 15 * ((int) AppUtils.getDensity(getApplicationContext()));
			
			scheduleTv.setLayoutParams(mLayoutParams);
			
			findViewById(R.id.ll_add_time_schedule);
			findViewById(R.id.schedule_divider);
			ListView lView = (ListView) findViewById(R.id.schedule_lv_schedule_list);
			
			lView.setBackgroundColor(getResources().getColor(R.color.clr_camera_setting_bg));
			findViewById(R.id.camera_setting_parent).setBackgroundColor(getResources().getColor(R.color.clr_camera_setting_bg));
		}
	}
	private final String[] languages = new String[]{"zh-cn", "zh-tw", "zh-hk", "ja-jp"};
	
	/**
	 * Set once in onCreate; a null camera ends the screen there.
	 */
	CameraInfo cameraInfo;
	Handler handler = new Handler();

	/**
	 * Shared with the list adapter's data flow and the result intent; only its contents are
	 * replaced.
	 */
	ArrayList<ScheduleInfo> scheduleList;
	/**
	 * Overwritten in onCreate by the intent extra, which may be null; every comparison calls
	 * equalsIgnoreCase on a constant, so a null kind simply matches none.
	 */
	String scheduleType = "com.closeli.cotcloud.aws.ScheduleCameraTurnOnOff";
	ScheduleAdapter adapter = new ScheduleAdapter(this);
	/**
	 * -1 means add; otherwise the position in scheduleList being edited.
	 */
	int editIndex = -1;
	
	private IntentFilter receiverFilter;
	
	private View noScheduleView;
	private GeofenceRemover geofenceRemover;
	private List<String> geofenceIds;
	GeofenceManager geofenceManager;
	private ProgressDialog progressDialog;
	private GeofenceReceiver geofenceReceiver;
	/**
	 * Set by removeGeofence together with pendingAction and geofenceIds, and read back in the 9000
	 * result path.
	 */
	private GeofenceRequestType pendingRequestType;
	/**
	 * Snapshot taken by updateScheduleList, used to roll back a failed save.
	 */
	ArrayList<ScheduleInfo> pendingSchedules;
	DateFormat dateFormat;
	private View locationContainer;
	TextView locationText;
	SettingsSwitch locationSwitch;
	View locationController;
	LinearLayout locationContent;
	/**
	 * This phone's server record for the current kind, or one built locally after a location is
	 * chosen; null until either happens.
	 */
	Ret_GetLBSStatusList lbsStatus;
	/**
	 * Never null; holds every phone's record from the last successful load.
	 */
	ArrayList<LBSStatusInfo> lbsInfos = new ArrayList<LBSStatusInfo>();

	private GeofenceAction pendingAction;
	/**
	 * Last address shown, passed to the manage screen.
	 */
	String address;
}
