/*
 * Shows one camera's details and lets the user change its name, time zone and anti-flicker
 * frequency. onCreate finds the CameraInfo from the "src" argument, takes the profile
 * (detailsInfo) from the arguments, and registers a device listener, a camera listener and a
 * profile receiver, which onDestroy releases. initViews then fills the rows and gates them. An
 * anti-flicker change goes out through sendSettingCommand, and the xmppListener or
 * purchaseListener response commits the pending value and refreshes the row. Name and time zone
 * rows open edit activities whose results onActivityResult applies. Editability comes from
 * updateEnabledState and applyRestrictions through setItemEnabled, where a "selected" row is
 * locked and answers clicks with an error dialog.
 */
package com.arcsoft.closeli.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.CameraDataListener;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.ProductType;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.data.CameraInfoListener;
import com.arcsoft.closeli.data.CameraUpdateInfo;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.TimeZoneUtils;
import com.arcsoft.closeli.widget.SettingItemView;
import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppClient;
import com.arcsoft.closeli.xmpp.XmppMessage2;
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.closeli.xmpp.XmppResponse;
import com.closeli.cotcloud.aws.R;

@SuppressLint("NewApi")
public class CameraSettingDetailsFragment extends SettingDialog {
	View rootView;
	/**
	 * Camera profile, taken from the arguments or from the getprofile broadcast. While it is null,
	 * updateEnabledState keeps the name, time zone and anti-flicker rows from being enabled.
	 */
	CameraSettingDetailsActivity.CameraSettingDetailsInfo detailsInfo;
	CameraInfo cameraInfo;
	private ProgressDialog progressDialog;
	/**
	 * Values the user chose but the camera has not confirmed yet. The response handlers copy them
	 * into cameraInfo or detailsInfo only when the result code is 0.
	 */
	String pendingDeviceName;
	String pendingTimeZone;
	int pendingAntiFlicker;
	/**
	 * Holds the dialog currently shown so that a new one can dismiss it; every dialog button
	 * resets this to null after dismissing.
	 */
	AlertDialog dialog;
	SettingItemView deviceNameItem;
	SettingItemView timeZoneItem;
	SettingItemView antiFlickerItem;
	SettingItemView firmwareUpdateItem;
	private SettingItemView macAddrItem;
	
	public CameraSettingDetailsFragment() {
		super();
	}
	
	public CameraSettingDetailsFragment(SettingResultListener resultListener, android.support.v4.app.FragmentActivity fragmentManager) {
		super(resultListener, fragmentManager);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceManager.addListener(updateListener);
		final Bundle extras = getArguments();
		if(extras != null) {
			// The "src" extra is the camera's source ID, the same key that returnResult and the
			// edit activities use.
			cameraInfo = CameraManager.getInstance().getCamera(extras.getString("com.closeli.cotcloud.aws.src"));
			
			// HemuPro falls back to a second lookup
			if (cameraInfo == null && AppConfig.productType == ProductType.HemuPro)
				cameraInfo = CameraManager.getInstance().findCamera(extras.getString("com.closeli.cotcloud.aws.src"));
			
			// Added here and removed in onDestroy, so camera updates reach this fragment only
			// between the two calls.
			cameraInfo.addListener(cameraInfoListener);
			detailsInfo = extras.getParcelable("com.closeli.cotcloud.aws.ResultActionCameraDetals");
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.closeli.cotcloud.aws.getprofile");
		// Broadcasts with this action go to ProfileReceiver, which replaces detailsInfo when the
		// camera's profile arrives; onDestroy unregisters it.
		getActivity().registerReceiver(profileReceiver,intentFilter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.camera_setting_details, null);
		initViews();
		return rootView;
	}
	
	public void onPause() {
		super.onPause();
	}

	public void onDestroy() {
		DeviceManager.removeListener(updateListener);
		cameraInfo.removeListener(cameraInfoListener);
		getActivity().unregisterReceiver(profileReceiver);
		super.onDestroy();
	}
	
	/**
	 * A profile has* flag hides a row only when detailsInfo exists and reports the field as
	 * absent. With no profile yet, those rows stay visible and are filled later by
	 * ProfileReceiver.
	 */
	private void initViews() {
		rootView.findViewById(R.id.camera_details_tv_title).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returnResult();
			}
		});
		
		deviceNameItem = (SettingItemView) rootView.findViewById(R.id.camera_details_siv_device_name);
		deviceNameItem.setSubtitleText(cameraInfo.getDeviceName());
		deviceNameItem.setOnClickListener(new DeviceNameClickListener(this));
		
		if(detailsInfo != null && detailsInfo.hasDeviceName() == false) {
			deviceNameItem.setVisibility(View.GONE);
		}
		
		timeZoneItem = (SettingItemView) rootView.findViewById(R.id.camera_details_siv_time_zone);
		timeZoneItem.setOnClickListener(new TimezoneClickListener(this));
		
		if(detailsInfo != null) {
			timeZoneItem.setSubtitleText(TimeZoneUtils.getDisplayName(getActivity(), detailsInfo.getTimeZone()));
		} else {
			// With no profile there is no time zone to show, so the row starts off until
			// ProfileReceiver delivers one and calls updateEnabledState.
			setItemEnabled(timeZoneItem, false);
		}
		
		if(!AppConfig.supportTimeZone || (detailsInfo != null && detailsInfo.hasTimeZone() == false)) {
			timeZoneItem.setVisibility(View.GONE);
		}
		
		antiFlickerItem = (SettingItemView) rootView.findViewById(R.id.camera_details_siv_anti_flicker);

		if(detailsInfo != null) {
			String text = "";

			// Only 60 and 50 map to a label; any other value leaves the subtitle blank.
			if(detailsInfo.getAntiFlicker() == 60) {
				text = getString(R.string.setting_anti_flicker_60hz);
			} else if(detailsInfo.getAntiFlicker() == 50) {
				text = getString(R.string.setting_anti_flicker_50hz);
			}

			antiFlickerItem.setSubtitleText(text);
		}
		
		antiFlickerItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A selected row is a locked one (see setItemEnabled), so a click shows the
				// failure dialog instead of the frequency chooser.
				if(antiFlickerItem.isSelected()) {
					showOperationFailedDialog();
				} else {
					showAntiFlickerDialog();
				}
			}
		});
		
		if(!AppConfig.supportAntiFlicker || (detailsInfo != null && detailsInfo.hasAntiFlicker() == false)) {
			antiFlickerItem.setVisibility(View.GONE);
		}

		// When there is no update info, the version rows keep their layout defaults until
		// FirmwareRefreshRunnable fills them.
		final CameraUpdateInfo updateInfo = cameraInfo.getUpdateInfo();
		if (updateInfo != null) 
		{
			((SettingItemView) rootView.findViewById(R.id.camera_details_siv_firmware)).setSubtitleText(updateInfo.getFirmwareVersion());
			((SettingItemView) rootView.findViewById(R.id.camera_details_siv_embedded_app)).setSubtitleText(updateInfo.getAppVersion());
		}

		/* Manual camera firmware update */
		if (AppConfig.supportFirmwareUpdate && AppConfig.productType != ProductType.CloseliSMB) 
		{
			// firmwareUpdateItem is assigned only in this branch and otherwise stays null, which
			// is why updateEnabledState and FirmwareRefreshRunnable check it.
			firmwareUpdateItem = (SettingItemView) rootView.findViewById(R.id.camera_details_siv_update);
			firmwareUpdateItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showUpdateCameraDialog();
				}
			});
			firmwareUpdateItem.setVisibility(cameraInfo.hasFirmwareUpdate() ? View.VISIBLE : View.GONE);
		} 
		else 
		{
			// If firmware updates are unsupported, or the product is CloseliSMB, the whole version
			// block is hidden, not just the update row.
			rootView.findViewById(R.id.camera_details_ll_camera_version_block).setVisibility(View.GONE);
		}
		
		if(AppConfig.showModelType)
		{
			// An empty or missing model shows the "none" string instead of a blank row.
			if(!TextUtils.isEmpty(cameraInfo.getModel())){
				((SettingItemView) rootView.findViewById(R.id.camera_details_siv_model_type)).setSubtitleText(cameraInfo.getModel());
			}else{
			((SettingItemView) rootView.findViewById(R.id.camera_details_siv_model_type)).setSubtitleText(
					getString(R.string.schedule_none));
			}
		}
		else
		{
			rootView.findViewById(R.id.camera_details_siv_model_type).setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(cameraInfo.getDeviceId())){
			((SettingItemView) rootView.findViewById(R.id.camera_details_siv_device_id)).setSubtitleText(
				cameraInfo.getDeviceId());
		}else{
			((SettingItemView) rootView.findViewById(R.id.camera_details_siv_device_id)).setSubtitleText(
					getString(R.string.schedule_none));
		}
		
		// For ChinaMobile the same device ID row is relabelled as IMEI; its value does not change.
		if(AppConfig.productType == ProductType.ChinaMobile) {
			((SettingItemView) rootView.findViewById(R.id.camera_details_siv_device_id)).setTitleText(getString(R.string.setting_details_device_imei));
		}

		macAddrItem = (SettingItemView)rootView.findViewById(R.id.camera_details_siv_mac_addr);
		macAddrItem.setSubtitleText(cameraInfo.getMacAddress());
		if(AppConfig.copyMacAddress){
			// The long press that copies the MAC address exists only when AppConfig.copyMacAddress
			// is set.
			macAddrItem.setOnLongClickListener(new MacLongClickListener(this));
		}
		
		if(!AppConfig.showDeviceId || (detailsInfo != null && detailsInfo.hasDeviceId() == false)) {
			rootView.findViewById(R.id.camera_details_siv_device_id).setVisibility(View.GONE);
		}

		if(detailsInfo != null && detailsInfo.hasMacAddress() == false) {
			macAddrItem.setVisibility(View.GONE);
		}

		// The starting state depends on whether the camera is online now. Later profile broadcasts
		// recompute it through the same method.
		updateEnabledState(DeviceManager.isOnline(cameraInfo.getSrcId()));
		applyRestrictions();
	}
	
	/**
	 * Gives the caller the camera's source ID and the current profile, so values committed here go
	 * back with it. It is reached from the title click and the back key, and does nothing when no
	 * resultListener is set.
	 */
	final void returnResult() {
		Bundle bundle = new Bundle();
		bundle.putString("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
		bundle.putParcelable("com.closeli.cotcloud.aws.ResultActionCameraDetals", detailsInfo);
		
		if(resultListener != null) {
			resultListener.onResult(bundle);
		}
	}
	
	/**
	 * Example: connected with setting permission but no profile gives false, so the three rows end
	 * up disabled or locked. The firmware row follows only hasFirmwareUpdate, whatever the
	 * connection state. applyRestrictions runs last so that restrictions override all of this.
	 */
	final void updateEnabledState(boolean connected) {
		// Editing is allowed only when connected with the setting permission and a profile loaded.
		boolean enabled = connected && cameraInfo.hasSettingPermission() && detailsInfo != null;
		
		setItemEnabled(deviceNameItem, enabled);
		setItemEnabled(timeZoneItem, enabled);
		setItemEnabled(antiFlickerItem, enabled);

		if(AppConfig.supportFirmwareUpdate && firmwareUpdateItem != null) {
			setItemEnabled(firmwareUpdateItem, cameraInfo.hasFirmwareUpdate());
		}
		
		applyRestrictions();
	}
	
	/**
	 * Runs after every enabling pass, so a camera that is shared, restricted, pending
	 * authorization or access-limited never leaves these three rows editable.
	 */
	private void applyRestrictions() {
		// editing is blocked while any of the camera's restrictions apply
		if(cameraInfo.isShared() || cameraInfo.isSettingRestricted() || cameraInfo.isPendingAuthorization() || cameraInfo.isAccessLimited()) {
			setItemEnabled(deviceNameItem, false);
			setItemEnabled(timeZoneItem, false);
			setItemEnabled(antiFlickerItem, false);
		}
	}
	
	/**
	 * There are three outcomes. Example: with lockDisabledSettings on, an unrestricted but offline
	 * camera gets enabled and selected, so the row still takes clicks and its handler shows the
	 * failure dialog. If the flag is off or the camera is restricted, the row is truly disabled
	 * and receives no clicks.
	 */
	private void setItemEnabled(View view, boolean enabled) {
		if (enabled) {
			view.setEnabled(true);
			view.setSelected(false);
		} else if (!AppConfig.lockDisabledSettings || cameraInfo.isShared() || cameraInfo.isSettingRestricted() || cameraInfo.isPendingAuthorization() || cameraInfo.isAccessLimited()) {
			view.setEnabled(false);
			view.setSelected(false);
		} else {
			view.setEnabled(true);
			view.setSelected(true);
		}
	}

	// 1793 is the setting command; the type selects which setting changes
	private void sendSettingCommand(int code, Object value) {
		// A progress dialog is shown only when waiting for a reply; the response callbacks hide it
		// when a 1793 response arrives.
		if(AppConfig.waitForResponse) {
			showProgress();
		}
		
		// The command is sent on either the purchase channel or XMPP. Both report to a callback
		// that treats result 0 as success and 1793 as the setting command.
		if (AppConfig.usePurchaseChannel) {
			PurchaseManager.send(cameraInfo.getSrcId(), code, value, purchaseListener);
		} else {
			XmppClient.send(cameraInfo.getSrcId(), new XmppMessage2(1793, code, value), xmppListener);
		}
	}
	
	final void showAntiFlickerDialog() {
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		
		dialog = DialogBuilder.newBuilder(getActivity())
				.setTitle(R.string.setting_details_anti_flicker)
				.setSingleChoiceItems(new AntiFlickerAdapter(getActivity()), detailsInfo.getAntiFlicker() == 60 ? 0 : 1, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				CameraSettingDetailsFragment.this.dialog = null;
				// Example: the current value is 50 and the user taps index 0; 60 differs, so
				// pendingAntiFlicker becomes 60 and the restart warning follows. Tapping the
				// current value only closes the chooser and sends nothing.
				if ((which == 0 ? 60 : 50) != detailsInfo.getAntiFlicker())
				{
					pendingAntiFlicker = which == 0 ? 60 : 50;
					showRestartCameraDialog();
				}
			}
		}).create();

		dialog.setCancelable(true);
		dialog.show();
	}

	final void showRestartCameraDialog() {
		// Type 36 is the anti-flicker setting, matching the response branches. With
		// applyAntiFlickerDirectly it is sent at once; otherwise it waits for OK on the restart
		// warning.
		if (AppConfig.applyAntiFlickerDirectly)
		{
			sendSettingCommand(36, pendingAntiFlicker);
		}
		else
		{
			if(dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			dialog = DialogBuilder.newBuilder(getActivity())
					.setTitle(R.string.heads_up)
					.setMessage(R.string.restart_camera_warning)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							CameraSettingDetailsFragment.this.dialog = null;
							sendSettingCommand(36, pendingAntiFlicker);
						}
					})
					.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							CameraSettingDetailsFragment.this.dialog = null;
						}
					}).create();

			dialog.setCancelable(true);
			dialog.show();
		}
	}

	final void showUpdateCameraDialog() 
	{
		String msg = getString(R.string.update_camera_match, AppUtils.getAppVersion(context));

		dialog = DialogBuilder.newBuilder(getActivity())
				.setTitle(getResources().getString(R.string.update_camera))
				.setMessage(msg)
				.setPositiveButton(getString(R.string.update), new UpdateConfirmListener(this))
				.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CameraSettingDetailsFragment.this.dialog = null;
					}
				}).create();

		// Not cancelable, so only Update (handled by UpdateConfirmListener) or Cancel closes it.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	final void showOperationFailedDialog() {
		if(dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		
		dialog = DialogBuilder.newBuilder(context)
				.setTitle(getResources().getString(R.string.hmm))
				.setMessage(R.string.setting_operation_failed)
				.setPositiveButton(getResources().getString(R.string.setting_face_got_it), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CameraSettingDetailsFragment.this.dialog = null;
					}
				}).create();
		
		dialog.setCancelable(true);
		dialog.show();
	}
	
	@Override
	protected void showProgress() {
		progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.connecting_message), true, true);
		// show() was called with cancelable true; this later call makes the progress dialog ignore
		// back presses until hideProgress dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
	}

	@Override
	protected void hideProgress() {
		// Errors from dismissing are printed and swallowed, so a response callback that calls this
		// is never interrupted here.
		try {
			if(progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch(Exception exception) {
		    exception.printStackTrace();
		}
	}

	/**
	 * Created on the thread that builds the fragment and uses that thread's looper, so listener
	 * callbacks post their view refreshes there.
	 */
	Handler handler = new Handler();

	/**
	 * Any device data update, for any deviceId, triggers a version refresh; progress and status
	 * events are ignored.
	 */
	private CameraDataListener updateListener = new CameraDataListener() {

		@Override
		public void onUpdated(String deviceId, int dataId) {
		    if (isFinished())
		    {
		        return;
		    }
		    
		    // update camera info on UI thread
		    handler.post(new FirmwareRefreshRunnable(CameraSettingDetailsFragment.this));
		}

		@Override
		public void onProgress(String deviceId, int dataId, long progress) {
			
		}

		@Override
		public void onStatus(String deviceId, int dataId, int status,
				String info) {
			
		}
	};

	/**
	 * Commits a successful result after the fragment is finished. It updates only cameraInfo and
	 * detailsInfo and broadcasts through the application context, without touching rows. Type 1 is
	 * the name, 18 the time zone and 36 anti-flicker; a non-zero result, or a code other than
	 * 1793, changes nothing.
	 */
	final void onSettingResult(String deviceId, int code, int type, Object value, int result) {
		if(!cameraInfo.getSrcId().equalsIgnoreCase(deviceId)) {
			return;
		}
		
		if(code == 1793) {
			if(result == 0) {
			    Context ctx = IPCamApplication.getContext();
			    
				if(type == 1) {
					cameraInfo.setDeviceName(pendingDeviceName);
					
					Intent intent = new Intent("com.closeli.cotcloud.aws.SetDeviceName");
					intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
					intent.putExtra("com.closeli.cotcloud.aws.devicename", cameraInfo.getDeviceName());
					ctx.sendBroadcast(intent);
				} else if(type == 18) {
					detailsInfo.setTimeZone(pendingTimeZone);
					
					Intent intent = new Intent("com.closeli.cotcloud.aws.SetDeviceTimeZone");
					intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
					intent.putExtra("com.closeli.cotcloud.aws.timezone", pendingTimeZone);
					ctx.sendBroadcast(intent);
				} else if(type == 36) {
					detailsInfo.setAntiFlicker(pendingAntiFlicker);
				}
			}
		}
	}
	
	private XmppCallback xmppListener = new XmppCallback() {

		@Override
		public void onResponse(String deviceId, XmppMessage request, XmppResponse response) {
			if(isFinished()) {
				// After the fragment finishes, a result is still committed through onSettingResult
				// only when waitForResponse is off; otherwise the result is dropped.
				if(!AppConfig.waitForResponse) {
					onSettingResult(deviceId, response.getCommand(), response.getSubType(), null, response.getResultCode());
				}
				return;
			}
			// Responses for other cameras are ignored; source IDs are compared without regard to
			// case.
			if(!cameraInfo.getSrcId().equalsIgnoreCase(deviceId)) {
				return;
			}
			
			if(response.getCommand() == 1793) {
				// Progress is hidden for every 1793 response, success or failure.
				hideProgress();
				if(response.getResultCode() == 0) {
					// Uses the same type mapping as onSettingResult, but also refreshes the
					// matching row and sends the broadcast through the activity.
					if(response.getSubType() == 1) {
						cameraInfo.setDeviceName(pendingDeviceName);
						deviceNameItem.setSubtitleText(cameraInfo.getDeviceName());
						
						Intent intent = new Intent("com.closeli.cotcloud.aws.SetDeviceName");
						intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
						intent.putExtra("com.closeli.cotcloud.aws.devicename", cameraInfo.getDeviceName());
						getActivity().sendBroadcast(intent);
					} else if(response.getSubType() == 18) {
						detailsInfo.setTimeZone(pendingTimeZone);
						timeZoneItem.setSubtitleText(TimeZoneUtils.getDisplayName(getActivity(), pendingTimeZone));
						
						Intent intent = new Intent("com.closeli.cotcloud.aws.SetDeviceTimeZone");
						intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
						intent.putExtra("com.closeli.cotcloud.aws.timezone", pendingTimeZone);
						getActivity().sendBroadcast(intent);
					} else if(response.getSubType() == 36) {
						String str = "";
						
						if(pendingAntiFlicker == 60) {
							str = getString(R.string.setting_anti_flicker_60hz);
						} else if(pendingAntiFlicker == 50) {
							str = getString(R.string.setting_anti_flicker_50hz);
						}
						
						detailsInfo.setAntiFlicker(pendingAntiFlicker);
						antiFlickerItem.setSubtitleText(str);
					}
				} else {
					// On failure the pending value is not committed, so the row and the profile
					// keep the old value and only a toast is shown.
					AppUtils.showToast(getActivity(), R.string.setting_failed);
				}
			}
		}
	};
	
	/**
	 * Follows the same steps as xmppListener for the purchase channel; errorCode takes the place
	 * of the result code, with 0 meaning success.
	 */
	private final PurchaseCallback purchaseListener = new PurchaseCallback() {

		@Override
		public void onResult(String deviceId, int command, int type, Object response, int errorCode) {
			if(isFinished()) {
				if(!AppConfig.waitForResponse) {
					onSettingResult(deviceId, command, type, response, errorCode);
				}
				return;
			}
			
			if(!cameraInfo.getSrcId().equalsIgnoreCase(deviceId)) {
				return;
			}
			
			if(command == 1793) {
				hideProgress();
				if(errorCode == 0) {
					if(type == 1) {
						cameraInfo.setDeviceName(pendingDeviceName);
						deviceNameItem.setSubtitleText(cameraInfo.getDeviceName());
						
						Intent intent = new Intent("com.closeli.cotcloud.aws.SetDeviceName");
						intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
						intent.putExtra("com.closeli.cotcloud.aws.devicename", cameraInfo.getDeviceName());
						getActivity().sendBroadcast(intent);
					} else if(type == 18) {
						detailsInfo.setTimeZone(pendingTimeZone);
						timeZoneItem.setSubtitleText(TimeZoneUtils.getDisplayName(getActivity(), pendingTimeZone));
						
						Intent intent = new Intent("com.closeli.cotcloud.aws.SetDeviceTimeZone");
						intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
						intent.putExtra("com.closeli.cotcloud.aws.timezone", pendingTimeZone);
						getActivity().sendBroadcast(intent);
					} else if(type == 36) {
						String str = "";
						
						if(pendingAntiFlicker == 60) {
							str = getString(R.string.setting_anti_flicker_60hz);
						} else if(pendingAntiFlicker == 50) {
							str = getString(R.string.setting_anti_flicker_50hz);
						}
						
						detailsInfo.setAntiFlicker(pendingAntiFlicker);
						antiFlickerItem.setSubtitleText(str);
					}
				} else {
					AppUtils.showToast(getActivity(), R.string.setting_failed);
				}
			}
		}
	};
		
	private CameraInfoListener cameraInfoListener = new CameraInfoListener() {

		@Override
		public void onCameraUpdated(int what, final String deviceId) 
		{
		    if(isFinished())
			{
				return;
			}

			// update camera info on UI thread
			handler.post(new FirmwareRefreshRunnable(CameraSettingDetailsFragment.this));
		}
	};

	private final BroadcastReceiver profileReceiver = new ProfileReceiver(this);

	@Override
	protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			returnResult();
			return true;
		}
		
		return super.handleKeyEvent(keyCode, event);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both edit activities use request code 0, so the result's action tells name and time zone
		// apart. A missing or empty value leaves everything unchanged.
		if(requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
			String action = data.getAction();
			if("com.closeli.cotcloud.aws.ResultActionDeviceName".equalsIgnoreCase(action)) {
				String str = data.getStringExtra("com.closeli.cotcloud.aws.devicename");
				if(!TextUtils.isEmpty(str)) {
					// The new name is applied to cameraInfo and the row right away, and is also
					// kept in pendingDeviceName so that a later type-1 success commits the same
					// name.
					pendingDeviceName = str;
					cameraInfo.setDeviceName(pendingDeviceName);
					deviceNameItem.setSubtitleText(cameraInfo.getDeviceName());
				}
			} else if("com.closeli.cotcloud.aws.ResultActionTimezone".equalsIgnoreCase(action)) {
				String str = data.getStringExtra("com.closeli.cotcloud.aws.timezone");
				if(!TextUtils.isEmpty(str)) {
					// The new time zone is written straight into detailsInfo, so returnResult
					// passes it back even before any camera response.
					pendingTimeZone = str;
					detailsInfo.setTimeZone(pendingTimeZone);
					timeZoneItem.setSubtitleText(TimeZoneUtils.getDisplayName(getActivity(), pendingTimeZone));
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
