/*
 * Shows one camera's settings screen: device name, time zone, Wi-Fi network, anti-flicker,
 * firmware versions and update, device ID and MAC address. onCreate resolves the camera from the
 * intent's source ID and takes an optional CameraSettingDetailsInfo extra. initViews then fills,
 * shows and enables rows from that profile, the camera and AppConfig flags. Edits come back from
 * sub-screens through onActivityResult, or from the anti-flicker dialog. sendRequest sends them
 * over the purchase channel or XMPP, and the matching callback applies the pending value to the
 * model and rows only on a success code. On exit, returnResult hands the possibly edited details
 * object back to the caller.
 */
package com.arcsoft.closeli.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.CameraDataListener;
import com.arcsoft.closeli.ProductType;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.data.CameraInfoListener;
import com.arcsoft.closeli.data.CameraUpdateInfo;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.discovery.DeviceSetupActivity;
import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.update.CameraCheckClient;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.closeli.utils.TimeZoneUtils;
import com.arcsoft.closeli.widget.SettingItemView;
import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppClient;
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.closeli.xmpp.XmppMessage2;
import com.arcsoft.closeli.xmpp.XmppResponse;
import com.closeli.cotcloud.aws.R;

/**
 * Settings for each camera.
 */
public class CameraSettingDetailsActivity extends com.arcsoft.closeli.utils.BaseActivity {
    /**
     * Resolved in onCreate. When it is null the activity finishes before any view or camera
     * listener is set up.
     */
    CameraInfo camera;
    /**
     * Optional profile from the caller. When it is null the editable rows stay disabled and the
     * time-zone row gets no click handler. It is edited in place and handed back by returnResult.
     */
    CameraSettingDetailsInfo detailsInfo;
    SettingItemView deviceNameView;
    SettingItemView updateView;
    SettingItemView timezoneView;
    private SettingItemView wifiNetworkView;
    SettingItemView antiFlickerView;
    private SettingItemView macAddrView;
    /**
     * The pending fields hold the value sent to the camera until a response arrives. The response
     * callbacks read them back, so the model and rows change only after the camera reports
     * success.
     */
    String pendingDeviceName;
    String pendingTimezone;
    int pendingAntiFlicker;
    private ProgressDialog progressDialog;
    /**
     * Shared by the anti-flicker, restart and update dialogs. The anti-flicker and restart openers
     * dismiss whatever it holds before replacing it.
     */
    AlertDialog dialog;
    /**
     * Kept apart from dialog, so showing or closing the Wi-Fi tip never touches the other dialogs.
     */
    AlertDialog wifiDialog;
    /**
     * Created as a field while the activity is built on the main thread, so runnables posted here,
     * such as FirmwareInfoRefresh, run on the UI thread. Message codes map to toasts, and code 0
     * also closes the screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    AppUtils.showToast(CameraSettingDetailsActivity.this, R.string.setting_failed);
                    break;
                case 0:
                    AppUtils.showToast(CameraSettingDetailsActivity.this, R.string.restart_camera_success);
                    finish();
                    break;
                case 1:
                    AppUtils.showToast(CameraSettingDetailsActivity.this, R.string.restart_camera_fail);
                    break;
                case 3:
                    AppUtils.showToast(CameraSettingDetailsActivity.this, R.string.time_out_try_again);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Non-phone devices get sensor landscape and phones are locked to portrait.
        if (!AppUtils.isPhone(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.camera_setting_details);
        // Registered before the camera lookup, so the early-exit path below has to remove it
        // again.
        DeviceManager.addListener(cameraListener);

        String cameraId = getIntent().getStringExtra("com.closeli.cotcloud.aws.src");
        camera = CameraManager.getInstance().getCamera(cameraId);
        // For HemuPro only, findCamera is tried with the same extra when getCamera has no entry
        // for the ID.
        if (camera == null && AppConfig.productType == ProductType.HemuPro) {
            String id = getIntent().getStringExtra("com.closeli.cotcloud.aws.src");
            camera = CameraManager.getInstance().findCamera(id);
        }
        // With no camera there is nothing to show. Returning before initViews means no camera
        // listener or row handler exists that could see a null camera.
        if (camera == null) {
            DeviceManager.removeListener(cameraListener);
            finish();
            return;
        }
        camera.addListener(cameraInfoListener);
        // This extra may be absent. Every use in initViews and setControlsEnabled tests
        // detailsInfo for null first.
        detailsInfo = getIntent().getParcelableExtra("com.closeli.cotcloud.aws.ResultActionCameraDetals");
        initViews();
    }

    private void initViews() {
        // Tapping the title acts like Back: the result is set before finishing, so the caller
        // receives the edited details.
        findViewById(R.id.camera_details_tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
                finish();
            }
        });

        deviceNameView = (SettingItemView) findViewById(R.id.camera_details_siv_device_name);
        deviceNameView.setSubtitleText(camera.getDeviceName());
        deviceNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every sub-screen uses request code 0. onActivityResult tells their results apart
                // by the action of the returned intent.
                Intent intent = new Intent(CameraSettingDetailsActivity.this, CameraSettingDeviceNameEditActivity.class);
                intent.putExtra("com.closeli.cotcloud.aws.src", camera.getSrcId());
                intent.putExtra("com.closeli.cotcloud.aws.devicename", camera.getDeviceName());
                startActivityForResult(intent, 0);
            }
        });

        timezoneView = (SettingItemView) findViewById(R.id.camera_details_siv_time_zone);
        if (detailsInfo != null) {
            timezoneView.setSubtitleText(TimeZoneUtils.getDisplayName(this, detailsInfo.getTimeZone()));
            timezoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CameraSettingDetailsActivity.this, CameraSettingTimezoneEditActivity.class);
                    intent.putExtra("com.closeli.cotcloud.aws.src", camera.getSrcId());
                    intent.putExtra("com.closeli.cotcloud.aws.timezone", detailsInfo.getTimeZone());
                    startActivityForResult(intent, 0);
                }
            });
        } else {
            // With no details there is no current zone to offer. setControlsEnabled at the end of
            // initViews repeats the same detailsInfo test.
            timezoneView.setEnabled(false);
        }
        // The config check runs after the details check, so an unsupported zone row is hidden
        // whether or not details exist.
        if (!AppConfig.supportTimeZone) {
            timezoneView.setVisibility(View.GONE);
        }

        // Looked up before the feature check, so setControlsEnabled can still set the field when
        // the row is hidden.
        wifiNetworkView = (SettingItemView) findViewById(R.id.camera_details_siv_wifi_network);
        if (AppConfig.supportWifiSetting
                && AppConfig.productType != ProductType.NiTVCam
                && camera.supportsWifiChange()) {
            if (detailsInfo != null) {
                wifiNetworkView.setSubtitleText(detailsInfo.getWifiNetwork());
            }
            wifiNetworkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An online, non-operator camera goes straight to the Wi-Fi change screen.
                    // Otherwise, setup-type 3 products rerun device setup with stored account
                    // values, and all others only get the instructions dialog.
                    if (DeviceManager.isOnline(camera.getSrcId())
                            && !camera.isOperatorCamera()) {
                        Intent intent = new Intent(CameraSettingDetailsActivity.this, ChangeWifiActivity.class);
                        intent.putExtra("com.closeli.cotcloud.aws.src", camera.getSrcId());
                        startActivityForResult(intent, 0);
                    } else if (AppConfig.supportWifiSetting && AppConfig.productType.getSetupType() == 3) {
                        Intent intent = new Intent();
                        intent.setClass(CameraSettingDetailsActivity.this, DeviceSetupActivity.class);
                        // Values come from the GeneralInfo store. A missing key yields an empty
                        // string rather than null.
                        PreferenceStore ps = PreferenceStore.getInstance(
                                CameraSettingDetailsActivity.this.getApplicationContext(),
                                "GeneralInfo");

                        String userName = ps.getString("com.closeli.cotcloud.aws.username", "");
                        String unifiedID = ps.getString("com.closeli.cotcloud.aws.unifiedID", "");
                        String userPwd = ps.getString("com.closeli.cotcloud.aws.password", "");
                        String cloudToken = ps.getString("com.closeli.cotcloud.aws.cloudtoken", "");
                        intent.putExtra("com.closeli.cotcloud.aws.username", userName);
                        intent.putExtra("com.closeli.cotcloud.aws.password", userPwd);
                        intent.putExtra("com.closeli.cotcloud.aws.src", camera.getSrcId());
                        intent.putExtra("com.closeli.cotcloud.aws.cloudtoken", cloudToken);
                        intent.putExtra("com.closeli.cotcloud.aws.unifiedID", unifiedID);
                        intent.putExtra("com.closeli.cotcloud.aws.qrcodeisforaddcamera", false);
                        intent.putExtra("com.closeli.cotcloud.aws.AddHeMuCameraType", camera.getCameraType());
                        startActivityForResult(intent, 0);
                    } else {
                        showWifiTipDialog();
                    }
                }
            });
        } else {
            findViewById(R.id.camera_details_siv_wifi_network).setVisibility(View.GONE);
        }


        antiFlickerView = (SettingItemView) findViewById(R.id.camera_details_siv_anti_flicker);
        if (detailsInfo != null) {
            // Shows the raw number with a unit, so 50 becomes 50HZ. After a confirmed change the
            // subtitle switches to a string-resource label instead.
            antiFlickerView.setSubtitleText(detailsInfo.getAntiFlicker() + "HZ");
        }

        antiFlickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An offline camera gets a toast instead of the picker, so no request is sent to
                // an unreachable device.
                if (DeviceManager.isOnline(camera.getSrcId())) {
                    showAntiFlickerDialog();
                } else {
                    AppUtils.showToast(CameraSettingDetailsActivity.this, getString(R.string.camera_turned_off));
                }
            }
        });
        // With null details only the config flag can hide the row. The profile's own flag counts
        // only when a profile exists.
        if (!AppConfig.supportAntiFlicker || (detailsInfo != null && !detailsInfo.hasAntiFlicker())) {
            antiFlickerView.setVisibility(View.GONE);
        }

        // Version subtitles are filled only when update info exists. FirmwareInfoRefresh repeats
        // this each time the camera info changes.
        CameraUpdateInfo info = camera.getUpdateInfo();
        if (info != null) {
            SettingItemView firmware = (SettingItemView) findViewById(R.id.camera_details_siv_firmware);
            firmware.setSubtitleText(info.getFirmwareVersion());
            SettingItemView app = (SettingItemView) findViewById(R.id.camera_details_siv_embedded_app);
            app.setSubtitleText(info.getAppVersion());
        }

        // updateView is assigned only in this branch and stays null otherwise. FirmwareInfoRefresh
        // checks for that null before touching it.
        if (AppConfig.supportFirmwareUpdate && AppConfig.productType != ProductType.CloseliSMB) {
            updateView = (SettingItemView) findViewById(R.id.camera_details_siv_update);
            updateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUpdateDialog();
                }
            });
            // This is decided once at creation. FirmwareInfoRefresh later shows or hides the row
            // based on hasFirmwareUpdate instead.
            boolean flag = camera.canUpdate()
                    && DeviceManager.isOnline(camera.getSrcId())
                    && camera.hasSettingPermission();
            updateView.setVisibility(flag ? View.VISIBLE : View.GONE);
        } else {
            // Without update support the whole version block is hidden, including the firmware and
            // app rows filled above.
            findViewById(R.id.camera_details_ll_camera_version_block).setVisibility(View.GONE);
        }

        SettingItemView deviceIdView = (SettingItemView) findViewById(R.id.camera_details_siv_device_id);
        deviceIdView.setSubtitleText(camera.getDeviceId());

        macAddrView = (SettingItemView) findViewById(R.id.camera_details_siv_mac_addr);
        macAddrView.setSubtitleText(camera.getMacAddress());
        if (AppConfig.copyMacAddress) {
            macAddrView.setOnLongClickListener(new View.OnLongClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public boolean onLongClick(View v) {
                    // Copies the MAC address as plain text through the text ClipboardManager, then
                    // confirms with a toast.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(
                            Context.CLIPBOARD_SERVICE);
                    cmb.setText(camera.getMacAddress());
                    AppUtils.showToast(CameraSettingDetailsActivity.this,
                            getResources().getString(R.string.copy_macaddress_success));
                    // Returning false reports the long click as not consumed.
                    return false;
                }
            });
        }
        // Uses the same rule as anti-flicker: the config flag always applies, and the profile flag
        // only when details exist.
        if (!AppConfig.showDeviceId || (detailsInfo != null && !detailsInfo.hasDeviceId())) {
            findViewById(R.id.camera_details_siv_device_id).setVisibility(View.GONE);
        }

        // Runs last, so online state, profile presence and permission override the enabled states
        // set earlier in this method.
        setControlsEnabled(DeviceManager.isOnline(camera.getSrcId()));
    }


    @Override
    public void onDestroy() {
        // Removes both listeners so no callback reaches a destroyed activity. camera is null here
        // when onCreate exited early.
        DeviceManager.removeListener(cameraListener);
        if (camera != null) {
            camera.removeListener(cameraInfoListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data counts. A cancelled sub-screen leaves everything unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            String resultAction = data.getAction();
            if ("com.closeli.cotcloud.aws.ResultActionDeviceName".equalsIgnoreCase(resultAction)) {
                String devName = data.getStringExtra("com.closeli.cotcloud.aws.devicename");
                // An empty name is ignored. The new name appears only once a response callback
                // reports success for type 1.
                if (!TextUtils.isEmpty(devName)) {
                    pendingDeviceName = devName;
                    sendRequest(1, pendingDeviceName);
                }
            } else if ("com.closeli.cotcloud.aws.ResultActionTimezone".equalsIgnoreCase(resultAction)) {
                String timezone = data.getStringExtra("com.closeli.cotcloud.aws.timezone");
                if (!TextUtils.isEmpty(timezone)) {
                    pendingTimezone = timezone;
                    // 18 is the time-zone type that the response callbacks match on.
                    sendRequest(18, pendingTimezone);
                }
            } else if ("com.closeli.cotcloud.aws.ResultActionWifiNetwork".equalsIgnoreCase(resultAction)) {
                String wifiName = data.getStringExtra("com.closeli.cotcloud.aws.WifiNetworkName");
                // A Wi-Fi result is applied locally at once and no request is sent. Without
                // details the result is dropped.
                if (!TextUtils.isEmpty(wifiName)
                        && detailsInfo != null) {
                    detailsInfo.setWifiNetwork(wifiName);
                    wifiNetworkView.setSubtitleText(detailsInfo.getWifiNetwork());
                }
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Back is handled on key up and always reported as handled, with the result set before
        // finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnResult();
            finish();
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * The caller gets the camera's source ID and the details object carrying any applied
     * time-zone, anti-flicker or Wi-Fi edits. detailsInfo may be null here.
     */
    final void returnResult() {
        Intent intent = new Intent();
        intent.setAction("com.closeli.cotcloud.aws.ResultActionCameraDetals");
        intent.putExtra("com.closeli.cotcloud.aws.src", camera.getSrcId());
        intent.putExtra("com.closeli.cotcloud.aws.ResultActionCameraDetals", detailsInfo);
        setResult(RESULT_OK, intent);
    }

    /**
     * type selects the setting under command 1793: 1 is name, 18 is time zone and 36 is
     * anti-flicker. The progress dialog opens first and only dismissProgressDialog closes it,
     * which the matching callback calls. AppConfig.usePurchaseChannel fixes the channel, and each
     * channel answers through its own callback.
     */
    final void sendRequest(int type, Object param) {
        showProgressDialog();
        if (AppConfig.usePurchaseChannel) {
            PurchaseManager.send(camera.getSrcId(), type, param, purchaseListener);
        } else {
            // The XMPP path wraps the type and value in a command-1793 message. The reply reaches
            // xmppListener with the type as its subtype.
            XmppMessage2 msg1 = new XmppMessage2(1793, type, param);
            XmppClient.send(camera.getSrcId(), msg1, xmppListener);
        }
    }

    final void setControlsEnabled(boolean flag) {
        // Name, time zone and anti-flicker need the camera online, a details profile and setting
        // permission.
        deviceNameView.setEnabled(flag && detailsInfo != null && camera.hasSettingPermission());
        timezoneView.setEnabled(flag && detailsInfo != null && camera.hasSettingPermission());
        antiFlickerView.setEnabled(flag && detailsInfo != null && camera.hasSettingPermission());
        // Wi-Fi ignores online state because its click handler itself branches on whether the
        // camera is online.
        wifiNetworkView.setEnabled(detailsInfo != null && camera.hasSettingPermission());
    }

    private void showProgressDialog() {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.connecting_message), true, true);
        // Made non-cancelable right after showing, so the user cannot back out while a request is
        // in flight.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
    }

    final void dismissProgressDialog() {
        // Any exception from dismissing is caught and printed, so a response callback never throws
        // from here. Clearing the field makes a second call do nothing.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void showRestartDialog() {
        // When the warning is skipped the request goes out at once. Otherwise the user must first
        // confirm that the camera will restart.
        if (AppConfig.skipRestartWarning) {
            sendRequest(36, pendingAntiFlicker);
        } else {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = DialogBuilder.newBuilder(this)
                    .setTitle(R.string.heads_up)
                    .setMessage(R.string.restart_camera_warning)
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            dialog = null;
                            // Sends the value chosen in showAntiFlickerDialog. Cancel sends
                            // nothing and the row keeps its old value.
                            sendRequest(36, pendingAntiFlicker);
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            dialog = null;
                        }
                    })
                    .create();
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    final void showAntiFlickerDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Item 0 is 60 Hz and item 1 is 50 Hz. Any stored value other than 60, such as 50 or 0,
        // preselects item 1.
        int selectedItem = 0;
        if (detailsInfo.getAntiFlicker() == 60) {
            selectedItem = 0;
        } else {
            selectedItem = 1;
        }
        dialog = DialogBuilder.newBuilder(this)
                .setTitle(R.string.setting_details_anti_flicker)
                .setSingleChoiceItems(new AntiFlickerAdapter(this), selectedItem,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                di.dismiss();
                                dialog = null;
                                // Picking the current frequency does nothing. Example: stored 50,
                                // user picks item 0, pendingAntiFlicker becomes 60 and the restart
                                // step follows. A success response then writes 60 into the
                                // details.
                                switch (which) {
                                    case 0:
                                        if (detailsInfo.getAntiFlicker() != 60) {
                                            pendingAntiFlicker = 60;
                                            showRestartDialog();
                                        }
                                        break;
                                    case 1:
                                        if (detailsInfo.getAntiFlicker() != 50) {
                                            pendingAntiFlicker = 50;
                                            showRestartDialog();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                .create();
        dialog.setCancelable(true);
        dialog.show();
    }

    final void showUpdateDialog() {
        String msg = getString(R.string.update_available_fw_app);
        // Update type 2 uses the app-only message and any other type uses the firmware-and-app
        // one. The device name fills the message's format slot.
        if (camera.getUpdateInfo().getUpdateType() == 2) {
            msg = getString(R.string.update_available_app);
        }

        String confirm = getString(R.string.update);
        dialog = DialogBuilder.newBuilder(this)
                .setTitle(getResources().getString(R.string.update_camera))
                .setMessage(String.format(msg, camera.getDeviceName()))
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                        dialog = null;

                        // Online status is checked again at confirm time. The update runs off the
                        // main thread, and this screen closes.
                        if (DeviceManager.isOnline(camera.getSrcId())) {
                            new Thread(() -> CameraCheckClient.updateFirmware(camera)).start();
                            finish();
                        } else {
                            AppUtils.showToast(CameraSettingDetailsActivity.this, getString(R.string.lost_connection));
                        }
                    }
                })
                .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        di.dismiss();
                        dialog = null;
                    }
                })
                .create();
        // Not cancelable, so the user must choose Update or Cancel.
        dialog.setCancelable(false);
        dialog.show();
    }

    final void showWifiTipDialog() {
        if (wifiDialog != null) {
            wifiDialog.dismiss();
            wifiDialog = null;
        }
        wifiDialog = DialogBuilder.newBuilder(this)
                .setTitle(getResources().getString(R.string.change_wifi_network))
                .setMessage(getString(R.string.change_wifi_network_tip) + "\n1." + getString(R.string.change_wifi_network_tip1) + "\n2." + getString(R.string.change_wifi_network_tip2) + "\n3." + getString(R.string.change_wifi_network_tip3))
                .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        wifiDialog.dismiss();
                        wifiDialog = null;
                    }
                })
                .create();
        if (wifiDialog != null) {
            wifiDialog.setCancelable(true);
            wifiDialog.show();
        }
    }

    private CameraDataListener cameraListener = new CameraDataListener() {
        @Override
        public void cameraChanged(String id) {
            // DeviceManager reports changes for any camera. Only this camera's ID re-evaluates the
            // rows, and going offline also shows a toast.
            if (camera.getSrcId().equals(id)) {
                boolean flag = DeviceManager.isOnline(id);
                setControlsEnabled(flag);
                if (!flag) {
                    AppUtils.showToast(CameraSettingDetailsActivity.this, getString(R.string.lost_connection));
                }
            }
        }
    };
    private XmppCallback xmppListener = new XmppCallback() {
        @Override
        public void onResponse(String cameraId, XmppMessage msg, XmppResponse resp) {
            // A response for another camera or command is ignored and leaves the progress dialog
            // open.
            if (camera.getSrcId().equalsIgnoreCase(cameraId)
                    && resp.getCommand() == 1793) {
                dismissProgressDialog();
                // A non-zero result only shows a toast. The pending value stays unapplied.
                if (resp.getResultCode() == 0) {
                    if (resp.getSubType() == 1) {

                        // The name is stored on the camera object, then a SetDeviceName broadcast
                        // carries the source ID and the new name.
                        camera.setDeviceName(pendingDeviceName);
                        deviceNameView.setSubtitleText(camera.getDeviceName());
                        Intent intent = new Intent("com.closeli.cotcloud.aws.SetDeviceName");
                        intent.putExtra("com.closeli.cotcloud.aws.src", camera.getSrcId());
                        intent.putExtra("com.closeli.cotcloud.aws.devicename", camera.getDeviceName());
                        sendBroadcast(intent);
                    } else if (resp.getSubType() == 18) {

                        // The time zone lives only in detailsInfo, which returnResult hands back.
                        // A SetDeviceTimeZone broadcast also carries it.
                        detailsInfo.setTimeZone(pendingTimezone);
                        timezoneView.setSubtitleText(TimeZoneUtils.getDisplayName(CameraSettingDetailsActivity.this, pendingTimezone));
                        Intent intent = new Intent("com.closeli.cotcloud.aws.SetDeviceTimeZone");
                        intent.putExtra("com.closeli.cotcloud.aws.src", camera.getSrcId());
                        intent.putExtra("com.closeli.cotcloud.aws.timezone", pendingTimezone);
                        sendBroadcast(intent);
                    } else if (resp.getSubType() == 36) {
                        // The picker only yields 60 or 50, and each is shown with its
                        // string-resource label rather than the raw HZ form.
                        String antiFlickerStr = "";
                        if (pendingAntiFlicker == 60) {
                            antiFlickerStr = getString(R.string.setting_anti_flicker_60hz);
                        } else if (pendingAntiFlicker == 50) {
                            antiFlickerStr = getString(R.string.setting_anti_flicker_50hz);
                        }

                        detailsInfo.setAntiFlicker(pendingAntiFlicker);
                        antiFlickerView.setSubtitleText(antiFlickerStr);
                    }
                } else {
                    AppUtils.showToast(CameraSettingDetailsActivity.this, R.string.setting_failed);
                }
            }
        }
    };
    /**
     * Mirrors xmppListener for the purchase channel. requestType plays the command and
     * responseType the setting type, so any change to one handler belongs in both.
     */
    private final PurchaseCallback purchaseListener = new PurchaseCallback() {
        @Override
        public void onResult(String cameraId, int requestType, int responseType,
                      Object params, int responseCode) {
            if (camera.getSrcId().equalsIgnoreCase(cameraId)
                    && requestType == 1793) {
                dismissProgressDialog();
                if (responseCode == 0) {
                    if (responseType == 1) {

                        camera.setDeviceName(pendingDeviceName);
                        deviceNameView.setSubtitleText(camera.getDeviceName());
                        Intent intent = new Intent("com.closeli.cotcloud.aws.SetDeviceName");
                        intent.putExtra("com.closeli.cotcloud.aws.src", camera.getSrcId());
                        intent.putExtra("com.closeli.cotcloud.aws.devicename", camera.getDeviceName());
                        sendBroadcast(intent);
                    } else if (responseType == 18) {

                        detailsInfo.setTimeZone(pendingTimezone);
                        timezoneView.setSubtitleText(TimeZoneUtils.getDisplayName(CameraSettingDetailsActivity.this, pendingTimezone));
                        Intent intent = new Intent("com.closeli.cotcloud.aws.SetDeviceTimeZone");
                        intent.putExtra("com.closeli.cotcloud.aws.src", camera.getSrcId());
                        intent.putExtra("com.closeli.cotcloud.aws.timezone", pendingTimezone);
                        sendBroadcast(intent);
                    } else if (responseType == 36) {
                        String antiFlickerStr = "";
                        if (pendingAntiFlicker == 60) {
                            antiFlickerStr = getString(R.string.setting_anti_flicker_60hz);
                        } else if (pendingAntiFlicker == 50) {
                            antiFlickerStr = getString(R.string.setting_anti_flicker_50hz);
                        }

                        detailsInfo.setAntiFlicker(pendingAntiFlicker);
                        antiFlickerView.setSubtitleText(antiFlickerStr);
                    }
                } else {
                    AppUtils.showToast(CameraSettingDetailsActivity.this, R.string.setting_failed);
                }
            }
        }
    };
    /**
     * Posts the refresh through handler, so the views are updated on the UI thread whichever
     * thread calls this.
     */
    private CameraInfoListener cameraInfoListener = new CameraInfoListener() {
        @Override
        public void onCameraInfoChanged(CameraInfo info) {
            handler.post(new FirmwareInfoRefresh(CameraSettingDetailsActivity.this));
        }
    };

    /**
     * The profile values the details screens show and edit, with the camera's support flags. It
     * travels between the settings screen and the details screens as a Parcelable extra.
     */
    public static class CameraSettingDetailsInfo implements Parcelable {
        private String timeZone;
        private String wifiNetwork;
        private String deviceId;
        private String macAddress;
        private int antiFlicker;
        /**
         * Every support flag defaults to true, so a profile built with the no-arg constructor
         * shows each optional row until a setter turns it off.
         */
        private boolean supportAntiFlicker = true;
        private boolean supportWifiNetwork = true;
        private boolean supportDeviceId = true;
        private boolean supportTimeZone = true;
        private boolean supportMacAddress = true;
        private boolean supportTitle = true;

        public CameraSettingDetailsInfo() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: four strings, the anti-flicker int,
         * then the flag array. readBooleanArray needs the array length to match what was written,
         * so adding a flag means changing both sides.
         */
        CameraSettingDetailsInfo(Parcel in) {
            timeZone = in.readString();
            wifiNetwork = in.readString();
            deviceId = in.readString();
            macAddress = in.readString();
            antiFlicker = in.readInt();
            boolean[] flags = new boolean[6];
            in.readBooleanArray(flags);
            supportAntiFlicker = flags[0];
            supportWifiNetwork = flags[1];
            supportDeviceId = flags[2];
            supportTimeZone = flags[3];
            supportMacAddress = flags[4];
            supportTitle = flags[5];
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(timeZone);
            dest.writeString(wifiNetwork);
            dest.writeString(deviceId);
            dest.writeString(macAddress);
            dest.writeInt(antiFlicker);
            // The order of this array fixes each flag's index on reading, from 0 for anti-flicker
            // to 5 for title.
            dest.writeBooleanArray(new boolean[] {supportAntiFlicker, supportWifiNetwork, supportDeviceId,
                    supportTimeZone, supportMacAddress, supportTitle});
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        /**
         * getParcelableExtra in onCreate uses this to rebuild the profile from the intent.
         */
        public static final Parcelable.Creator<CameraSettingDetailsInfo> CREATOR = new Parcelable.Creator<CameraSettingDetailsInfo>() {
            @Override
            public CameraSettingDetailsInfo createFromParcel(Parcel in) {
                return new CameraSettingDetailsInfo(in);
            }

            @Override
            public CameraSettingDetailsInfo[] newArray(int size) {
                return new CameraSettingDetailsInfo[size];
            }
        };

        public String getTimeZone() {
            return timeZone;
        }

        public void setTimeZone(String timeZone) {
            this.timeZone = timeZone;
        }

        public String getWifiNetwork() {
            return wifiNetwork;
        }

        public void setWifiNetwork(String wifiNetwork) {
            this.wifiNetwork = wifiNetwork;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setMacAddress(String macAddress) {
            this.macAddress = macAddress;
        }

        public int getAntiFlicker() {
            return antiFlicker;
        }

        public void setAntiFlicker(int antiFlicker) {
            this.antiFlicker = antiFlicker;
        }

        public boolean hasAntiFlicker() {
            return supportAntiFlicker;
        }

        public void setSupportAntiFlicker(boolean support) {
            this.supportAntiFlicker = support;
        }

        public void setSupportWifiNetwork(boolean support) {
            this.supportWifiNetwork = support;
        }

        public boolean hasDeviceId() {
            return supportDeviceId;
        }

        public void setSupportDeviceId(boolean support) {
            this.supportDeviceId = support;
        }

        public boolean hasTimeZone() {
            return supportTimeZone;
        }

        public void setSupportTimeZone(boolean support) {
            this.supportTimeZone = support;
        }

        public boolean hasMacAddress() {
            return supportMacAddress;
        }

        public void setSupportMacAddress(boolean support) {
            this.supportMacAddress = support;
        }

        public boolean hasDeviceName() {
            return supportTitle;
        }

        public void setSupportTitle(boolean support) {
            this.supportTitle = support;
        }
    }
}
