/*
 * Shows one camera's details (thumbnail, name, Wi-Fi network, firmware and app versions, device
 * id, MAC address) and lets the user rename it, change its Wi-Fi or start a firmware update.
 * onCreate resolves the camera from the intent's source id, registers listeners on the camera and
 * on DeviceManager, builds the views and then loads the profile on a background task. A null
 * profile posts message 1 to the handler after a second, which offers a retry or only reports the
 * lost connection. A rename returns through onActivityResult, is held in newDeviceName and sent
 * over the purchase channel or XMPP, and the matching callback commits it to the camera and
 * broadcasts it. The name row is enabled only while the camera is online and a profile is loaded,
 * so the connection listeners and updateProfile all recompute it.
 */
package com.arcsoft.closeli.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.CameraDataListener;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.ProductType;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.data.CameraInfoListener;
import com.arcsoft.closeli.data.CameraUpdateInfo;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.discovery.DeviceSetupActivity;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.update.CameraCheckClient;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.closeli.widget.SettingItemView;
import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppClient;
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.closeli.xmpp.XmppMessage2;
import com.arcsoft.closeli.xmpp.XmppResponse;
import com.arcsoft.esd.Profile;
import com.closeli.cotcloud.aws.R;

public class CameraDetailActivity extends BaseActivity {
	private static final String TAG = CameraDetailActivity.class
			.getSimpleName();

	/**
	 * Set in onCreate, which finishes the screen when no camera is found, so every later method
	 * reads it without a check.
	 */
	CameraInfo camera;
	/**
	 * Null until loadProfile succeeds; while null the name row stays disabled and Wi-Fi change
	 * events are not applied.
	 */
	private Profile profile;

	/**
	 * Created lazily by showProgress and set back to null by dismissProgress, so after a dismissal
	 * the next showProgress builds a new dialog.
	 */
	private ProgressDialog progressDialog;
	private View cameraNameView;
	/**
	 * The name waiting for confirmation; the reply callbacks copy it into the camera only when the
	 * result code is 0, so a failed rename leaves the shown name as it was.
	 */
	String newDeviceName;

	/**
	 * Assigned only when firmware update is supported and the product is not CloseliSMB; otherwise
	 * it stays null, which is why updateCameraVersionInfo checks it.
	 */
	SettingItemView updateItem;
	/**
	 * The single alert dialog currently open; each button handler sets it back to null after
	 * dismissing.
	 */
	AlertDialog dialog;
	TextView nameText;
	/**
	 * Assigned only when Wi-Fi change is supported for the app and the camera; null otherwise, so
	 * the profile and Wi-Fi callbacks check it before setting the subtitle.
	 */
	private SettingItemView wifiItem;

	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, here the main
	 * thread that constructs the activity, so handleMessage may touch views directly.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 1 is posted only by loadProfile, one second after the profile came back
			// null; the progress dialog stays up until this point.
			switch (msg.what) {
			case 1:
				// An online camera gets the load-failed dialog, whose OK loads the profile again.
				if (DeviceManager.isOnline(camera.getSrcId())) {
					dismissProgress();
					showLoadFailedDialog();
				} else {
					dismissProgress();
					AppUtils.showToast(getBaseContext(),
							R.string.lost_connection);
				}
				break;
			default:
				break;
			}
		}

	};

    /**
     * DeviceManager reports every device, so each event is filtered on this camera's source id and
     * the UI work is posted to the main thread.
     */
    private CameraDataListener deviceListener = new CameraDataListener() {

        @Override
        public void onCameraLost(String cameraId) {
            if (camera.getSrcId().equals(cameraId)) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgress();
                        updateNameItemState();
                    }

                });
            }
        }

        @Override
        public void onCameraConnected(String cameraId) {
            if (camera.getSrcId().equals(cameraId)) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateNameItemState();
                    }

                });
            }
        }

        @Override
        public void onAccessTokenExpired() {

        }

    };

    /**
     * Replies for any device reach this callback; those from other sources are ignored without
     * touching the progress dialog.
     */
    private XmppCallback xmppListener = new XmppCallback() {

        @Override
        public void onResponse(String srcAddr, XmppMessage req, XmppResponse reply) {
            if (camera.getSrcId().equalsIgnoreCase(srcAddr)) {
                dismissProgress();
                // Only result code 0 with command 1793 and sub-type 1, the pair sendRequest builds
                // for a rename, commits the name; the broadcast carries the source id and the new
                // name. Any non-zero result shows the failure toast.
                if (reply.getResultCode() == 0) {
                    if (reply.getCommand() == 1793
                            && reply.getSubType() == 1) {
                        camera.setDeviceName(newDeviceName);
                        nameText.setText(camera.getDeviceName());
                        Intent intent = new Intent(
                                "com.closeli.cotcloud.aws.SetDeviceName");
                        intent.putExtra("com.closeli.cotcloud.aws.src", camera.getSrcId());
                        intent.putExtra("com.closeli.cotcloud.aws.devicename", camera.getDeviceName());
                        sendBroadcast(intent);
                    }
                } else {
                    showToast(R.string.msg_18);
                }
            }
        }
    };

    /**
     * Does the same for the purchase channel as xmppListener does for XMPP: response code 0 with
     * type 1793 and command 1 commits newDeviceName, updates the label and sends the SetDeviceName
     * broadcast.
     */
    private PurchaseCallback purchaseListener = new PurchaseCallback() {

        @Override
        public void onResult(String srcAddr, int requestType,
                int requestCommand, Object responseObject, int responseCode) {
            if (camera.getSrcId().equalsIgnoreCase(srcAddr)) {
                dismissProgress();
                if (responseCode == 0) {
                    if (requestType == 1793
                            && requestCommand == 1) {
                        camera.setDeviceName(newDeviceName);
                        nameText.setText(camera.getDeviceName());
                        Intent intent = new Intent(
                                "com.closeli.cotcloud.aws.SetDeviceName");
                        intent.putExtra("com.closeli.cotcloud.aws.src", camera.getSrcId());
                        intent.putExtra("com.closeli.cotcloud.aws.devicename", camera.getDeviceName());
                        sendBroadcast(intent);
                    }
                } else {
                    showToast(R.string.msg_18);
                }
            }
        }
    };

    /**
     * Registered on this camera alone in onCreate, so, unlike deviceListener, it needs no source
     * id check.
     */
    private CameraInfoListener cameraInfoListener = new CameraInfoListener() {
        @Override
        public void onCameraLost(String cameraId) {
            dismissProgress();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateNameItemState();
                }

            });
        }

        @Override
        public void onCameraConnected(String cameraId) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateNameItemState();
                }

            });
        }

        @Override
        public void onCameraWiFiConnected(String cameraId) {

        }

        @Override
        public void onUpdateProgress(String cameraId, int progress) {

        }

        // Re-reads the network name from CameraManager's copy of the camera and stores it in the
        // profile; nothing happens before the profile has loaded.
        @Override
        public void onWifiNetworkChanged(String cameraId) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (profile != null) {
                        profile.sWifiNetWork = CameraManager.getInstance().getCamera(camera.getSrcId()).getWifiNetworkName();
                        if (wifiItem != null) {
                            wifiItem.setSubtitleText(profile.sWifiNetWork);
                        }
                    }
                }
            });
        }

        // Repeats the version part of initViews: fills both version subtitles when update info
        // exists and shows the update row only while an update is pending and the camera is
        // online.
        @Override
        public void updateCameraVersionInfo() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    CameraUpdateInfo info = camera.getUpdateInfo();
                    if (info != null) {
                        ((SettingItemView) findViewById(R.id.camera_details_siv_firmware))
                            .setSubtitleText(info.getFirmwareVersion());

                        ((SettingItemView) findViewById(R.id.camera_details_siv_embedded_app))
                            .setSubtitleText(info.getAppVersion());
                    }

                    if (updateItem != null) {
                        boolean show = camera.hasFirmwareUpdate() && DeviceManager.isOnline(camera.getSrcId());
                        updateItem.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }

        @Override
        public void onModeChanged(String cameraId, String mode) {

        }

        @Override
        public void onComndEndSleep(String cameraId){}
        
        @Override
        public void deviceOnlineStatus(String cameraId) {}
    };

	/**
	 * Tablets are locked to sensor landscape and phones to portrait before the layout is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!AppUtils.isPhone(this)) {
	          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	    } else {
	          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	    setContentView(R.layout.camera_setting_smb);
		// An extra that resolves to no camera finishes the screen. From here on camera is used
		// without a null check.
		camera = CameraManager.getInstance().getCamera(getIntent().getStringExtra("com.closeli.cotcloud.aws.src"));
		// Only for HemuPro, a camera missing from getCamera is looked up again with findCamera.
		if (camera == null && AppConfig.productType == ProductType.HemuPro) {
			camera = CameraManager.getInstance().findCamera(getIntent().getStringExtra("com.closeli.cotcloud.aws.src"));
		}
		if (camera == null) {
			finish();
			return;
		}
		// Listeners are added before views are built and removed in onDestroy; loadProfile runs
		// last because its result needs the views from initViews.
		camera.addListener(cameraInfoListener);
		DeviceManager.addListener(deviceListener);
		initViews();
		loadProfile();
	}

	/**
	 * Request code 0 is shared by the name editor, ChangeWifiActivity and DeviceSetupActivity, so
	 * the action on the returned intent decides which result it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
			String action = data.getAction();
			if ("com.closeli.cotcloud.aws.ResultActionDeviceName".equalsIgnoreCase(action)) {
				String newDeviceName = data
						.getStringExtra("com.closeli.cotcloud.aws.devicename");
				// An empty name or one equal to the current name sends nothing; for example
				// returning "Porch" for a camera already named "Porch" leaves no request and no
				// progress dialog.
				if (!TextUtils.isEmpty(newDeviceName)
						&& !newDeviceName.equals(camera.getDeviceName())) {
					// Stored in the field so the reply callback can commit it, since the local
					// variable of the same name is gone by then.
					this.newDeviceName = newDeviceName;
					sendRequest(1, newDeviceName);
				}
			} else if ("com.closeli.cotcloud.aws.ResultActionWifiNetwork"
					.equalsIgnoreCase(action)) {
				String newWifiNetworkName = data
						.getStringExtra("com.closeli.cotcloud.aws.WifiNetworkName");
				// The new Wi-Fi name is shown at once, but only once a profile exists to hold it.
				if (!TextUtils.isEmpty(newWifiNetworkName) && profile != null) {
					profile.sWifiNetWork = newWifiNetworkName;
					wifiItem.setSubtitleText(profile.sWifiNetWork);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// The camera may be null here when onCreate finished early, so only its listener removal
		// is guarded.
		DeviceManager.removeListener(deviceListener);
		if (camera != null) {
			camera.removeListener(cameraInfoListener);
		}
		super.onDestroy();
	}

	private void initViews() {
		findViewById(R.id.camera_setting_tv_back_logo)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}

				});
		// The thumbnail is read from a local file named by source id.
		String thumbFilePath = AppUtils.getThumbnailPath(this, camera.getSrcId());
		((ImageView) findViewById(R.id.camera_setting_iv_thumbnail))
				.setImageURI(Uri.parse("file://" + thumbFilePath));
		nameText = (TextView) findViewById(R.id.camera_setting_tv_camera_name);
		nameText.setText(camera.getDeviceName());
		cameraNameView = findViewById(R.id.camera_setting_rl_camera_name);
		cameraNameView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CameraDetailActivity.this,
						CameraSettingDeviceNameEditActivity.class);
				intent.putExtra("com.closeli.cotcloud.aws.src", camera.getSrcId());
				intent.putExtra("com.closeli.cotcloud.aws.devicename", camera.getDeviceName());
				startActivityForResult(intent, 0);
			}
			
		});
		// Without both app and camera support the Wi-Fi row is hidden and wifiItem stays null.
		if (AppConfig.supportWifiSetting && camera.supportsWifiChange()) {
			wifiItem = (SettingItemView) findViewById(R.id.camera_details_siv_wifi_network);
			wifiItem.setOnClickListener(new View.OnClickListener() {

		         @Override
		         public void onClick(View v) {
		                 // An online camera that is not an operator camera opens
		                 // ChangeWifiActivity; when neither branch applies, the tap does nothing.
		                 // The setup branch passes the saved username, password and cloud token
		                 // from the GeneralInfo preferences, each an empty string when not saved.
		                 if (DeviceManager.isOnline(camera.getSrcId()) && !camera.isOperatorCamera()) {
		                         Intent intent = new Intent(CameraDetailActivity.this, ChangeWifiActivity.class);
		                         intent.putExtra("com.closeli.cotcloud.aws.src", camera.getSrcId());
		                         startActivityForResult(intent, 0);
		                 } else if (AppConfig.supportWifiSetting && AppConfig.productType.getSetupType() == 3) {
		                         // otherwise set the Wi-Fi up again through device setup
		                         Intent intent = new Intent();
		                         intent.setClass(CameraDetailActivity.this, DeviceSetupActivity.class);
		                         PreferenceStore ps = PreferenceStore.getInstance(
		                                 getApplicationContext(), "GeneralInfo");
		                         String username = ps.getString("com.closeli.cotcloud.aws.username",
		                                 "");
		                         String password = ps.getString("com.closeli.cotcloud.aws.password",
		                                 "");
		                         String cloudToken = ps.getString(
		                                 "com.closeli.cotcloud.aws.cloudtoken", "");
		                        
		                         intent.putExtra("com.closeli.cotcloud.aws.username", username);
		                         intent.putExtra("com.closeli.cotcloud.aws.password", password);
		                         intent.putExtra("com.closeli.cotcloud.aws.src", camera.getSrcId());
		                         intent.putExtra("com.closeli.cotcloud.aws.cloudtoken", cloudToken);
		                         intent.putExtra("com.closeli.cotcloud.aws.qrcodeisforaddcamera", false);
		                         intent.putExtra("com.closeli.cotcloud.aws.AddHeMuCameraType", camera.getCameraType());
		                         startActivityForResult(intent, 0);
		                 }
		         }

			});
		} else {
			View wifiNetwork = this.findViewById(R.id.camera_details_siv_wifi_network);
			wifiNetwork.setVisibility(View.GONE);
		}

		// When the update row is not used, the whole version block is hidden, yet the version
		// subtitles below are still filled.
		if (AppConfig.supportFirmwareUpdate && AppConfig.productType != ProductType.CloseliSMB) {
			updateItem = (SettingItemView) findViewById(R.id.camera_details_siv_update);
			updateItem.setOnUpdateClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Update types 1 and 2 open the dialog; any other value makes the tap do
					// nothing.
					int updateStatus = camera.getUpdateInfo().getUpdateType();
					if (updateStatus == 1 || updateStatus == 2) {
						showUpdateDialog();
					}
				}

			});
			boolean show = camera.hasFirmwareUpdate() && DeviceManager.isOnline(camera.getSrcId());
			updateItem.setVisibility(show ? View.VISIBLE : View.GONE);
		} else {
			findViewById(R.id.camera_details_ll_camera_version_block).setVisibility(View.GONE);
		}
		CameraUpdateInfo info = camera.getUpdateInfo();
		if (info != null) {
			((SettingItemView) findViewById(R.id.camera_details_siv_firmware))
					.setSubtitleText(info.getFirmwareVersion());

			((SettingItemView) findViewById(R.id.camera_details_siv_embedded_app))
					.setSubtitleText(info.getAppVersion());
		}
		((SettingItemView) findViewById(R.id.camera_details_siv_device_id))
				.setSubtitleText(camera.getDeviceId());
		((SettingItemView) findViewById(R.id.camera_details_siv_mac_addr))
				.setSubtitleText(camera.getMacAddress());
		if(!AppConfig.showDeviceId) {
		    findViewById(R.id.camera_details_siv_device_id).setVisibility(View.GONE);
		}
		// The profile is still null on this first call, so the name row starts disabled until
		// updateProfile runs.
		updateNameItemState();
	}

	/**
	 * Shows progress and fetches the profile off the main thread. On success it closes the
	 * progress and applies the profile; on null it keeps the progress up and posts message 1 after
	 * 1000 ms. The load-failed dialog's OK calls it again, so retries repeat this whole path.
	 */
	final void loadProfile() {
		showProgress();
		AsyncTask<Void, Void, Profile> loadProfileTask = new AsyncTask<Void, Void, Profile>() {

			@Override
			protected Profile doInBackground(Void... params) {
				return CameraManager.getInstance().getProfile(camera.getSrcId(), true);
			}

			@Override
			protected void onPostExecute(Profile result) {
				if (result == null) {
					handler.sendEmptyMessageDelayed(1, 1000);
				} else {
					dismissProgress();
					updateProfile(result);
				}
			}

		};
		loadProfileTask.execute();
	}

	/**
	 * Stores the profile and passes its offlineConfig capability to the camera; the name row is
	 * recomputed even when the argument is null.
	 */
	private void updateProfile(Profile profile) {
		if (profile != null) {
			this.profile = profile;
			this.camera.setOfflineConfig(this.profile.cSupport.offlineConfig);
			// the Wi-Fi item only exists when Wi-Fi setting is supported
			if (wifiItem != null) {
				wifiItem.setSubtitleText(this.profile.sWifiNetWork);
			}
		}
		updateNameItemState();
	}

	/**
	 * Enabled only when both hold: the camera is online and a profile has loaded. It touches a
	 * view, so every caller runs it on the main thread.
	 */
	final void updateNameItemState() {
		if (DeviceManager.isOnline(camera.getSrcId()) && profile != null) {
			cameraNameView.setEnabled(true);
		} else {
			cameraNameView.setEnabled(false);
		}
	}

    /**
     * The progress shown here is closed by whichever reply callback matches this camera.
     * AppConfig.usePurchaseChannel picks the route; the XMPP route sends command 1793 with
     * requestType as the sub-type, and onActivityResult calls it with type 1 for a rename.
     */
    private void sendRequest(int requestType, Object requestObject) {
		showProgress();
		if (AppConfig.usePurchaseChannel) {
			PurchaseManager.send(camera.getSrcId(), requestType,
					requestObject, purchaseListener);
		} else {
			XmppMessage2 request = new XmppMessage2(1793, requestType, requestObject);
			XmppClient.send(camera.getSrcId(), request, xmppListener);
		}
	}

	/**
	 * The message defaults to the firmware-and-app notice and switches to the app-only notice for
	 * update type 2, then is formatted with the device name. The dialog is not cancelable, so it
	 * closes only through its buttons, which both clear the dialog field.
	 */
	final void showUpdateDialog() {
		String notice = getString(R.string.update_available_fw_app);
		if(camera.getUpdateInfo().getUpdateType() == 2)
			notice = getString(R.string.update_available_app);
		dialog = DialogBuilder
				.newBuilder(this)
				.setTitle(
						getResources().getString(R.string.update_camera))
				.setMessage(
						String.format(notice,
								camera.getDeviceName()))
				.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CameraDetailActivity.this.dialog = null;
						if (DeviceManager.isOnline(camera.getSrcId())) {
							// The update runs on its own thread and the activity finishes at once
							// without waiting for it; an offline camera only gets a toast.
							new Thread(() -> CameraCheckClient.updateFirmware(camera)).start();

							finish();// close the activity
						} else {
							AppUtils.showToast(
									CameraDetailActivity.this,
									getString(R.string.lost_connection));
						}
					}
				}).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CameraDetailActivity.this.dialog = null;
					}
				}).create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Any open dialog is closed first so only one stays on screen. OK reloads the profile and
	 * Cancel finishes the screen; because it is cancelable, back closes it without either, leaving
	 * the screen with no profile.
	 */
	final void showLoadFailedDialog() {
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
							getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									CameraDetailActivity.this.dialog = null;
									loadProfile();
								}
							}).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									CameraDetailActivity.this.dialog = null;
									finish();
								}
							}).create();
			dialog.setCancelable(true);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog is created with cancelable true, then set to not cancelable, so back cannot close
	 * it. The else branch re-shows the existing instance, which only exists while an earlier
	 * progress has not been dismissed.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, null,
					getString(R.string.connecting_message), true, true);
			progressDialog.setCancelable(false);
			progressDialog
					.setIndeterminateDrawable(getResources().getDrawable(
							R.drawable.loading_anim_large));
		} else {
		    progressDialog.show();
		}
	}

	/**
	 * Calling it when no dialog exists does nothing, so the reply callbacks, the handler and the
	 * listeners may each call it; errors from dismiss are logged and swallowed.
	 */
	final void dismissProgress() {
		try {
	          if (progressDialog != null) {
	                progressDialog.dismiss();
	                progressDialog = null;
                    }
		} catch (Exception e) {
			Logger.debug(TAG,
					"dismiss progress circle occur unexpected error: "
							+ e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Resolves the string resource and shows it as a toast through the String overload.
	 */
	private void showToast(int id) {
		showToast(getString(id));
	}

	private void showToast(String msg) {
		AppUtils.showToast(CameraDetailActivity.this, msg);
	}

}
