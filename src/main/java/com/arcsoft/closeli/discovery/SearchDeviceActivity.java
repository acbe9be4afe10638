/*
 * Drives a step-by-step camera setup screen that moves between four views held in viewState:
 * finding cameras on the local network, picking a Wi-Fi network for them, picking where recordings
 * are stored, and an ad-hoc "completed" page. Search results arrive through the
 * DeviceDiscoveryCallback methods, possibly off the UI thread, and are passed to uiHandler, which
 * updates cameraList, nasList and the single listAdapter on the UI thread. Camera replies for
 * Wi-Fi lists, Wi-Fi credentials, names, login and storage changes come back as broadcasts handled
 * by actionReceiver. Forward steps go through applyViewState and back steps through
 * switchViewState. The flow ends in openNextScreen, usually after a cloud login and a devices.xml
 * merge in downloadConfig.
 */
package com.arcsoft.closeli.discovery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.DrawerMainActivity;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.CameraDataListener;
import com.arcsoft.closeli.analytics.StatsEvent;
import com.arcsoft.closeli.analytics.StatsStep;
import com.arcsoft.closeli.analytics.StatsTracker;
import com.arcsoft.closeli.cloud.CloudCallback;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.cloud.DownloadCallback;
import com.arcsoft.closeli.cloud.UploadCallback;
import com.arcsoft.closeli.data.AccountBean;
import com.arcsoft.closeli.data.WifiConnectResult;
import com.arcsoft.closeli.data.WifiEntry;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.service.ServiceHelper;
import com.arcsoft.closeli.setting.WifiConfigSender;
import com.arcsoft.closeli.ui.login.LoginActivity;
import com.arcsoft.closeli.utils.ActivityLogger;
import com.arcsoft.closeli.utils.ActivityStatus;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.closeli.utils.WifiUtils;
import com.arcsoft.closeli.widget.CheckableRelativeLayout;
import com.arcsoft.closeli.widget.PullToRefreshListView;
import com.arcsoft.common.BitmapLoader;
import com.arcsoft.esd.DeviceInfo;
import com.closeli.cotcloud.aws.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class SearchDeviceActivity extends BaseActivity implements DeviceDiscoveryCallback {
	/**
	 * what-codes for uiHandler; msgImageLoaded carries a newly found DeviceEntry in obj, and
	 * msgShowDialog carries a camera id and a snapshot path in its Bundle rather than opening a
	 * dialog.
	 */
	private final int msgRefreshList = 0;
	private final int msgStartSearch = 1;
	private final int msgSearchFinished = 2;
	
	private final int msgDeviceFound = 4;
	private final int msgNotifyAdapter = 5;
	private final int msgImageLoaded = 6;
	private final int msgUpdateState = 7;
	private final int msgShowDialog = 8;
	
	/**
	 * Values of viewState, one per step; the back-key handler, the title-bar back button and the
	 * Next button all switch on these to decide where to go.
	 */
	final int viewCamera = 1001;
	final int viewWifi = 1002;
	final int viewNas = 1003;
	private final int viewCompleted = 1004;
	
	/**
	 * unsetValue doubles as "no NAS selected" and as the default for a missing login result code;
	 * zeroValue and oneValue (with -oneValue) are the pending, success and failure marks stored in
	 * recordDeviceStates.
	 */
	private final int unsetValue = -1;
	private final int zeroValue = 0;
	private final int oneValue = 1;
	
	/**
	 * Step currently shown; only the showXxxView methods assign it, and each one rebuilds the
	 * matching list.
	 */
	int viewState = viewCamera;
	
	private final String tag = SearchDeviceActivity.class.getSimpleName();
	private final String activityName = "SearchDeviceActivity";
	private final String imagePathKey = "ItemImagePath";
	
	ListView nasListView;
	LinearLayout searchNextLayout;
	boolean fromSignUp = false;
	private ToggleButton storageToggle;
	/**
	 * Cameras found by the current search; addDeviceEntry appends to it and lookups match ids
	 * ignoring case, so it holds at most one entry per id. Writers lock on the list itself.
	 */
	ArrayList<DeviceEntry> cameraList = new ArrayList<DeviceEntry>();
	ArrayList<DeviceEntry> nasList = new ArrayList<DeviceEntry>();
	/**
	 * Counts entries accepted by addDeviceEntry; reset to 0 whenever the camera list is cleared.
	 */
	int deviceCount;
	/**
	 * Networks reported by the first camera; startWifiScan and the Wi-Fi result broadcast both
	 * keep an empty-SSID "Others" entry as the last row.
	 */
	ArrayList<WifiEntry> wifiList = new ArrayList<WifiEntry>();
	
	/**
	 * Stops a second camera search from the refresh button or pull-to-refresh in the camera view;
	 * nothing in this class sets it back to true.
	 */
	private boolean searchEnabled = true;
	
	private LinearLayout searchTipsLayout;
	private LinearLayout wifiConfigTipsLayout;
	private LinearLayout storageDestinationLayout;
	private LinearLayout storageDestinationLayout2;
	private LinearLayout adHocCompletedLayout;
	private PullToRefreshListView deviceListView;
	View searchRefreshView;
	ImageButton cloudRadioButton;
	
	SearchResultAdapter listAdapter;
	DeviceSearcher searchHelper;
	
	Bitmap loadingBitmap;
	
	private Bitmap wifi0EnabledBitmap;
	private Bitmap wifi1EnabledBitmap;
	private Bitmap wifi2EnabledBitmap;
	private Bitmap wifi3EnabledBitmap;
	private Bitmap wifi4EnabledBitmap;
	private Bitmap wifi0Bitmap;
	private Bitmap wifi1Bitmap;
	private Bitmap wifi2Bitmap;
	private Bitmap wifi3Bitmap;
	private Bitmap wifi4Bitmap;
	private Bitmap arrowBitmap;
	
	/**
	 * Per-camera Wi-Fi configuration outcomes keyed by device id, filled by
	 * SetWifiAccountCompleted broadcasts and compared with cameraList.size() to learn when every
	 * camera has answered.
	 */
	Map<String, WifiConnectResult> connectResults = new HashMap<String, WifiConnectResult>();
	Object lock = new Object();
	
	AlertDialog alertDialog;
	String connectingSsid;
	/**
	 * Row chosen in the NAS list, or unsetValue (-1) when the cloud destination is selected
	 * instead.
	 */
	int selectedNasIndex = -1;
	String selectedNasIndexText;
	
	String username;
	String password;
	String cloudToken;
	String unifiedId;
	
	/**
	 * Passed in by the caller and handed back unchanged when the user returns to
	 * PrepareSearchActivity.
	 */
	String[] deviceIdList;
	private int deviceIdCount;
	String storageTextPlaceholder;
	private int screenWidth;
	
	/**
	 * True when the screen was opened only to change the storage destination; it then starts on
	 * the NAS view, tracks replies in recordDeviceStates, and Next or back simply close the
	 * screen.
	 */
	boolean changeStorage;
	/**
	 * Guards every finish() call so that racing paths (timers, callbacks, button taps) finish the
	 * activity only once.
	 */
	boolean finishing = false;
	/**
	 * Set by networkReceiver when connectivity drops while the Wi-Fi step is shown, and cleared
	 * before each Wi-Fi configuration is sent.
	 */
	boolean networkLost = false;
	private ProgressDialog progressDialog;
	/**
	 * Handles the camera and login replies registered in onCreate; every branch matches on the
	 * action string, and most of them end by updating a list, a dialog or the progress spinner.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A rename reply updates the matching camera's name only when the camera reports
			// success and supplies its id.
			if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.SetDeviceName")) {
				String sourceId = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
				boolean result = intent.getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", false);
				String name = (String) intent
						.getCharSequenceExtra("com.closeli.cotcloud.aws.devicename");
				if (result && (sourceId != null)) {
					Iterator<DeviceEntry> iterator = cameraList.iterator();
					DeviceEntry device;
					while (iterator.hasNext()) {
						device = iterator.next();
						if (sourceId.equalsIgnoreCase(device.getId())) {
							device.setName(name);
							refreshList();
							break;
						}
					}
				}
			} else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.GetWifiInfoCompleted")) {
				// The Wi-Fi scan reply ends the pull-to-refresh state and spinner whether or not a
				// list came back.
				onRefreshComplete();
				dismissProgress();
				Bundle bundle = intent.getExtras();
				ArrayList<DiscoveryMessage.WifiInfo> wifiInfos = (ArrayList<DiscoveryMessage.WifiInfo>) bundle
						.getSerializable("com.closeli.cotcloud.aws.WifiInfoList");
				if (wifiInfos != null) {
					wifiList.clear();
					WifiEntry wifiEntry;
					for (DiscoveryMessage.WifiInfo wifiInfo : wifiInfos) {
						wifiEntry = new WifiEntry(SearchDeviceActivity.this, wifiInfo);
						wifiList.add(wifiEntry);
					}
					// Rebuilding the list drops the placeholder added by startWifiScan, so an
					// empty-SSID "Others" entry is appended again to keep it as the last row.
					wifiList.add(WifiEntry.create(SearchDeviceActivity.this, ""));
					uiHandler.sendEmptyMessage(msgUpdateState);
				} else {
					AppUtils.showToast(SearchDeviceActivity.this, getString(R.string.get_wifi_failed));
				}
			} else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.SetWifiAccountCompleted")) {
				// Locking connectResults keeps the put and the size check atomic when replies from
				// several cameras come in close together.
				synchronized (connectResults) {
					String deviceId = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
					String deviceName = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.Title");
					boolean success = intent.getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", false);
					// Setup type 2 configures a single camera, so the first reply decides the
					// outcome: failure shows a message, success leads to the login screen.
					if (AppConfig.productType.getSetupType() == 2) {
						if (!success) {
							dismissProgress();
							showMessageDialog(getString(R.string.set_wifi_failed));
						} else {
							// The 10-second wait runs on its own thread; only the dialog dismissal
							// and activity switch are posted back to the UI thread.
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(10000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											dismissProgress();
											Intent intent = new Intent();
											intent.setClass(SearchDeviceActivity.this,
													LoginActivity.class);
											startActivity(intent);
											if (!finishing) {
												finishing = true;
												finish();
											}
										}
									});
								}
							});
							thread.setName("WaitWifiDisconnect");
							thread.start();
						}
					} else {
						// With several cameras, results are collected until every camera in
						// cameraList has replied; a repeat reply from the same id overwrites its
						// entry instead of adding one.
						connectResults.put(deviceId, new WifiConnectResult(deviceName, success));
						// Example: two cameras; the first reply makes the size 1, so nothing
						// happens yet; the second makes it 2, and the summary below is built.
						if (connectResults.size() == cameraList.size()) {
							dismissProgress();
							StringBuilder successDevices = new StringBuilder();
							StringBuilder failedDevices = new StringBuilder();
							for (String srcId : connectResults.keySet()) {
								if (connectResults.get(srcId).isSuccess()) {
									successDevices.append("\n\t"
											+ connectResults.get(srcId).getTitle());
								} else {
									failedDevices.append("\n\t"
											+ connectResults.get(srcId).getTitle());
								}
							}
							// All succeeded: mark the chosen network as connected in the list
							// instead of showing a dialog; connectResults is kept, so a later
							// reply from an extra camera finds the size already reached.
							if (failedDevices.length() == 0) {
								for (WifiEntry entry : wifiList) {
									if (entry.getSsid().equalsIgnoreCase(connectingSsid)) {
										// The last row is the "Others" entry, so it is never
										// marked connected even when its SSID matches.
										entry.setConnected(wifiList.indexOf(entry) == (wifiList.size() - 1) ? false : true);
										uiHandler.sendEmptyMessage(msgUpdateState);
										break;
									}
								}
							} else {
								// Partial failure: builds a two-part message, e.g.
								// "Connected:\n\tCam A\n\nDisconnected:\n\tCam B", then clears the
								// results so the next attempt starts counting from zero.
								successDevices.insert(0, getString(R.string.connected) + ":");
								failedDevices.insert(0, getString(R.string.disconnected) + ":");
								String message = successDevices.toString() + "\n\n"
										+ failedDevices.toString();
								showMessageDialog(message);
								connectResults.clear();
							}
						}
					}
				}
			} else if (action.equals("com.closeli.cotcloud.aws.logincompleted")) {
				StatsTracker.track(StatsEvent.AddNewCamera,
						StatsStep.Step3);
				
				dismissProgress();
				// Login result: 0 goes on to register the camera; -1 (missing extra) or -5 means
				// wrong credentials; -3 or -4 a network error; -6 an inactive account; -8 an
				// unknown user; any other code shows a generic failure.
				int resultCode = intent.getIntExtra("com.closeli.cotcloud.aws.resultcode", unsetValue);
				if (resultCode == 0) {
					startSearchNas();
				} else if (resultCode == unsetValue || resultCode == -5) {
					showTitledMessage(SearchDeviceActivity.this.getResources().getString(R.string.info_title), getString(R.string.username_password_wrong));
				} else if (resultCode == -3 || resultCode == -4) {
					showTitledMessage(SearchDeviceActivity.this.getResources().getString(R.string.info_title), getString(R.string.network_error));
				} else if (resultCode == -6) {
					showTitledMessage(SearchDeviceActivity.this.getResources().getString(R.string.hmm), getString(R.string.remind_active_account));
				} else if (resultCode == -8) {
					showTitledMessage(SearchDeviceActivity.this.getResources().getString(R.string.hmm), getString(R.string.user_not_exsit));
				} else {
					showTitledMessage(SearchDeviceActivity.this.getResources().getString(R.string.uh_oh), getString(R.string.login_failed));
				}
			} else if (action.equals("com.closeli.cotcloud.aws.SetRecordDevice")) {
				String deviceId = intent.getStringExtra("com.closeli.cotcloud.aws.src");
				// Storage replies count only for devices this screen sent a request to, i.e. ids
				// already in recordDeviceStates.
				if ((recordDeviceStates == null)
						|| !recordDeviceStates.containsKey(deviceId)) {
					return;
				}
				// This reply's mark becomes 1 for success or -1 for failure; tempResult then turns
				// into the overall result over all tracked devices.
				boolean tempResult = intent.getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", false);
				if (tempResult) {
					recordDeviceStates.put(deviceId, oneValue);
				} else {
					recordDeviceStates.put(deviceId, -oneValue);
				}
				
				// Example: {A:1, B:-1} gives allDone 1 and tempResult false, so the failure toast
				// is shown; {A:1, B:0} stops at B with allDone 0 and waits for more replies. The
				// loop stops at the first pending entry, so -1 marks after it are not checked.
				int allDone = oneValue;
				Iterator<String> it = recordDeviceStates.keySet().iterator();
				while (it.hasNext()) {
					String did = it.next();
					if (recordDeviceStates.get(did) == zeroValue) {
						allDone = 0;
						break;
					}
					if (recordDeviceStates.get(did) == -oneValue) {
						tempResult = false;
					}
				}
				
				// Once no device is pending, all succeeded: the destination the camera reports is
				// saved and the cloud radio button is updated to match.
				if (allDone == oneValue) {
					if (tempResult) {
						String storageDestination = intent.getStringExtra("com.closeli.cotcloud.aws.StorageDestination");
						if (storageDestination != null) {
							final PreferenceStore preferences = PreferenceStore
									.getInstance(getApplicationContext(), "GeneralInfo");
							preferences.putString("com.closeli.cotcloud.aws.StorageDestination", storageDestination).commit();
							
							if (null != cloudRadioButton) {
								if (storageDestination.equals("ArcSoftCloud")) {
									cloudRadioButton.setImageResource(R.drawable.setup_3_radio_c);
								} else {
									cloudRadioButton.setImageResource(R.drawable.setup_3_radio_n);
								}
							}
						}
						// Clearing after full success makes the next cloud tap in initViews send
						// to every known device again; after a failure the marks stay, so a retry
						// goes only to devices not marked 1.
						recordDeviceStates.clear();
					} else {
						AppUtils.showToast(SearchDeviceActivity.this, getString(R.string.set_storage_failed));
					}
					dismissProgress();
				}
			}
		}
	};
	/**
	 * Records a lost connection only during the Wi-Fi step; a missing state extra counts as
	 * connected.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getBooleanExtra("com.closeli.cotcloud.aws.NetworkCurrentState", true)
					&& viewState == viewWifi) {
				networkLost = true;
			}
		}
	};
	/**
	 * Device id to 0 (request sent, waiting), 1 (succeeded) or -1 (failed) for storage-destination
	 * changes; non-null only after onCreate in change-storage mode or after the cloud layout is
	 * tapped.
	 */
	HashMap<String, Integer> recordDeviceStates;
	
	/**
	 * Ends both pull gestures on deviceListView and stamps it with the current time in the short
	 * date-time format of the default locale.
	 */
	final void onRefreshComplete() {
		deviceListView.stopRefresh();
		deviceListView.stopLoadMore();
		DateFormat dateformat = DateFormat
				.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT,
						Locale.getDefault());
		deviceListView.setRefreshTime(dateformat.format(
				Long.valueOf(System.currentTimeMillis())).toString());
	}
	
	/**
	 * Waits for the newly added camera to show up in the purchased-device list, then broadcasts it
	 * as added and opens the next screen; if it cannot be found, or the lookup throws, a retry
	 * dialog is shown on the UI thread instead.
	 */
	final void startSearchNas() {
		showProgressDialog(null, getString(R.string.updating));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// find the purchased device
				try {
					// getDeviceList blocks, so this runs on a worker thread; dismissProgress is
					// called from here before the result is checked.
					LinkedHashMap<String, DeviceInfo> values = PurchaseManager.getDeviceList(true);
					dismissProgress();
					if (values != null) {
						Collection<DeviceInfo> infos = values.values();
						for (DeviceInfo info : infos) {
							// Matches when the first found camera's id is a case-insensitive
							// substring of the purchased device id, e.g. "ABC1" matches "xxabc1";
							// only cameraList.get(0) is compared.
							if ((info != null) && (cameraList != null) && (cameraList.size() > 0)
									&& info.sDeviceID.toLowerCase().contains(cameraList.get(0).id.toLowerCase())) {
								Intent intent = new Intent(
										"com.closeli.cotcloud.aws.AddCamera");
								intent.putExtra("com.closeli.cotcloud.aws.src", info.sDeviceID);
								intent.putExtra("com.closeli.cotcloud.aws.Title", info.sDeviceName);
								intent.putExtra("com.closeli.cotcloud.aws.did", info.sDid);
								intent.putExtra("com.closeli.cotcloud.aws.feature", info.sComment);
								intent.putExtra("com.closeli.cotcloud.aws.DvrServiceId", info.iServiceID);
								intent.putExtra("com.closeli.cotcloud.aws.DvrServiceName", info.sServiceName);
								intent.putExtra("com.closeli.cotcloud.aws.DvrStatus", info.iStatus);
								intent.putExtra("com.closeli.cotcloud.aws.ConfigResult", true);
								sendBroadcast(intent);
								
								// Returning straight after the match skips the retry dialog posted
								// below.
								openNextScreen();
								
								StatsTracker.track(StatsEvent.AddNewCamera,
										StatsStep.Step6);
								return;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached when no match was found or an exception was caught; the step is still
				// tracked before the retry prompt appears.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						StatsTracker.track(StatsEvent.AddNewCamera, StatsStep.Step6);
						dismissProgress();
						showRetryDialog(getString(R.string.adhoc_timeout));
					}
				});
			}
		});
		thread.start();
	}
	
	/**
	 * Downloads devices.xml into the cache, writes a merged copy to temp.xml with every listed
	 * device plus any found camera not yet in it, broadcasts each new camera as added, and uploads
	 * the merged file only if something was added. Every path, including download, parse and
	 * upload failures, ends in openNextScreen.
	 */
	final void downloadConfig() {
		// Both devices.xml and temp.xml live in this directory and are addressed by simple
		// concatenation, so it must end with a slash.
		final String dir = getCacheDir().getAbsolutePath() + "/config/";
		CloudService.downloadFile(this, dir, "devices.xml",
				new DownloadCallback() {
					@Override
					public void onComplete(int code) {
						if (code == 0) {
							FileInputStream input = null;
							FileOutputStream fos = null;
							try {
								File file = new File(dir + "devices.xml");
								input = new FileInputStream(file);
								// The downloaded file is parsed fully into a DOM before the
								// rewrite starts, so the existing entries can be copied into
								// temp.xml.
								Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input)
										.getDocumentElement();
								root.getElementsByTagName("device");
								File tempFile = new File(dir + "temp.xml");
								boolean needUpdate = false;
								
								// temp.xml opens with a device-list root; the \n and \t text nodes
								// only indent the output.
								fos = new FileOutputStream(tempFile);
								XmlSerializer xmlSerializer = Xml.newSerializer();
								xmlSerializer.setOutput(fos, "UTF-8");
								xmlSerializer.startDocument("UTF-8", true);
								xmlSerializer.text("\n");
								xmlSerializer.startTag(null, "device-list");
								
								NodeList nodeList = root.getElementsByTagName("device");
								ArrayList<String> updatedList = new ArrayList<String>();
								// Each existing device keeps its id attribute and only its first
								// "name" child; other child elements are not copied.
								for (int i = 0; i < nodeList.getLength(); i++) {
									Element novel = (Element) nodeList.item(i);
									xmlSerializer.text("\n\t");
									xmlSerializer.startTag(null, "device");
									xmlSerializer.attribute(null, "id", novel.getAttribute("id"));
									updatedList.add(novel.getAttribute("id"));
									NodeList childList = novel.getChildNodes();
									// Child nodes include whitespace text, so the name element is
									// found by node name instead of by position.
									for (int j = 0; j < childList.getLength(); j++) {
										if (childList.item(j).getNodeName().equalsIgnoreCase("name")) {
											xmlSerializer.text("\n\t\t");
											xmlSerializer.startTag(null, "name");
											xmlSerializer.text(childList.item(j).getTextContent());
											xmlSerializer.endTag(null, "name");
											break;
										}
									}
									xmlSerializer.text("\n\t");
									xmlSerializer.endTag(null, "device");
								}
								
								for (DeviceEntry dEntry : cameraList) {
									// Example: the file lists A and B and cameraList holds A and
									// C; only C is appended and broadcast, temp.xml ends up with
									// A, B, C, and needUpdate becomes true.
									if (!updatedList.contains(dEntry.id)) {
										needUpdate = true;
										xmlSerializer.text("\n\t");
										xmlSerializer.startTag(null, "device");
										
										xmlSerializer.attribute(null, "id", dEntry.id);
										xmlSerializer.text("\n\t\t");
										xmlSerializer.startTag(null, "name");
										xmlSerializer.text(dEntry.name);
										xmlSerializer.endTag(null, "name");
										xmlSerializer.text("\n\t");
										xmlSerializer.endTag(null, "device");
										
										Intent intent = new Intent("com.closeli.cotcloud.aws.AddCamera");
										intent.putExtra("com.closeli.cotcloud.aws.src", dEntry.id);
										intent.putExtra("com.closeli.cotcloud.aws.Title", dEntry.name);
										intent.putExtra("com.closeli.cotcloud.aws.ConfigResult", true);
										sendBroadcast(intent);
										Logger.error(activityName, "Send broadcast to add new device, srcId="
												+ dEntry.id);
									}
									
									// Account settings go to every found camera on port 9005, not
									// only to new ones; setup type 2 skips this step.
									if (AppConfig.productType.getSetupType() != 2) {
										AccountCredentials account = new AccountCredentials(
												username, password);
										searchHelper.sendAccountSetting(dEntry.id, dEntry.ipAddress,
												9005,
												account);
										// Without NAS support the cloud is the only destination,
										// so it is sent right away with the placeholder address
										// 0.0.0.0.
										if (!AppConfig.nasEnabled) {
											StorageTarget storageTarget = new StorageTarget();
											storageTarget.ipAddress = "0.0.0.0";
											storageTarget.destination = "ArcSoftCloud";
											searchHelper.sendStorageSetting(dEntry.getId(), dEntry.getIpAddress(),
													9005, storageTarget);
										}
									}
								}
								
								xmlSerializer.text("\n");
								xmlSerializer.endTag(null, "device-list");
								xmlSerializer.endDocument();
								fos.flush();
								fos.close();
								
								input.close();
								
								// Uploading only when a camera was added; both upload outcomes go
								// on to openNextScreen, and a failure just adds a long toast
								// first.
								if (needUpdate) {
									CloudService.uploadFile(tempFile.getAbsolutePath(), new UploadCallback() {
										@Override
										public void onUploadComplete(int code) {
											dismissProgress();
											if (code == 0) {
												openNextScreen();
											} else {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														AppUtils.showLongToast(getBaseContext(), getString(R.string.msg_25));
													}
												});
												openNextScreen();
											}
										}
									});
								} else {
									// Nothing new to upload, so the temporary file is deleted
									// before moving on.
									dismissProgress();
									if (tempFile.exists()) {
										tempFile.delete();
									}
									openNextScreen();
								}
							} catch (Exception e) {
								// Any exception from parsing or writing closes both streams, warns
								// the user, and still moves on to the next screen.
								closeQuietly(input);
								closeQuietly(fos);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dismissProgress();
										AppUtils.showLongToast(getBaseContext(), getString(R.string.msg_25));
									}
								});
								e.printStackTrace();
								openNextScreen();
							}
						} else {
							// A failed download skips the merge completely and goes straight to
							// the next screen after the warning.
							Logger.error(activityName, "Download config file failed.");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissProgress();
									AppUtils.showLongToast(getBaseContext(), getString(R.string.msg_25));
								}
							});
							openNextScreen();
						}
					}
				});
	}
	
	/**
	 * Back steps one view backwards like the title-bar back button; from the camera view it
	 * returns to PrepareSearchActivity with the login details. In change-storage mode back on the
	 * NAS view falls through to the default behaviour, which closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (viewState) {
			// The credentials and device ids are passed back so that the previous screen can start
			// again without asking for them.
			case viewCamera:
				Intent intent = new Intent();
				intent.putExtra("com.closeli.cotcloud.aws.username", username);
				intent.putExtra("com.closeli.cotcloud.aws.password", password);
				intent.putExtra("com.closeli.cotcloud.aws.cloudtoken", cloudToken);
				intent.putExtra("com.closeli.cotcloud.aws.unifiedID", unifiedId);
				intent.putExtra("com.closeli.cotcloud.aws.FromSignUp",
						fromSignUp);
				intent.putExtra("com.closeli.cotcloud.aws.DeviceIdList", deviceIdList);
				intent.setClass(SearchDeviceActivity.this, PrepareSearchActivity.class);
				startActivity(intent);
				if (!finishing) {
					finishing = true;
					SearchDeviceActivity.this.finish();
				}
				return true;
			case viewWifi:
				switchViewState(viewState);
				return true;
			case viewNas:
				if (!changeStorage) {
					switchViewState(viewState);
					return true;
				}
				break;
			case viewCompleted:
				switchViewState(viewState);
				return true;
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Reads login details and mode flags from the launching Intent, builds the views, opens the
	 * first step and registers both broadcast receivers; onDestroy reverses the listener and
	 * receiver registration.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The listener is added before the content view exists; onDestroy removes it.
		DeviceManager.addListener(searchCallback);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_device);
		
		loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_loading);
		username = getIntent().getStringExtra("com.closeli.cotcloud.aws.username");
		password = getIntent().getStringExtra("com.closeli.cotcloud.aws.password");
		cloudToken = getIntent().getStringExtra("com.closeli.cotcloud.aws.cloudtoken");
		unifiedId = getIntent().getStringExtra("com.closeli.cotcloud.aws.unifiedID");
		fromSignUp = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.FromSignUp", false);
		deviceIdList = getIntent().getStringArrayExtra("com.closeli.cotcloud.aws.DeviceIdList");
		// A missing device id array leaves deviceIdCount at 0.
		if (deviceIdList != null) {
			deviceIdCount = deviceIdList.length;
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		
		changeStorage = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.ChangeStorage", false);
		initViews();
		// Change-storage mode starts with empty tracking, so the first cloud tap sends to every
		// device known to DeviceManager.
		if( changeStorage ){
			recordDeviceStates = new HashMap<String, Integer>();
		}
		
		if (changeStorage) {
			showNasListView(true);
		} else {
			showCameraListView(true);
		}
		
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction("com.closeli.cotcloud.aws.NetworkStateChanged");
		registerReceiver(networkReceiver, networkFilter);
		
		// These five actions are the ones actionReceiver tests for; an action added here also
		// needs a branch there.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.closeli.cotcloud.aws.SetDeviceName");
		filter.addAction("com.closeli.cotcloud.aws.GetWifiInfoCompleted");
		filter.addAction("com.closeli.cotcloud.aws.SetWifiAccountCompleted");
		filter.addAction("com.closeli.cotcloud.aws.logincompleted");
		filter.addAction("com.closeli.cotcloud.aws.SetRecordDevice");
		registerReceiver(actionReceiver, filter);
	}
	
	/**
	 * Wires every button and list on the layout; the NAS, storage and ad-hoc widgets are looked up
	 * only when their feature is enabled, so those fields stay null otherwise and the show methods
	 * null-check them.
	 */
	private void initViews() {
		// Title-bar back behaves like the back key, except that in change-storage mode it does
		// nothing on the NAS view instead of closing.
		findViewById(R.id.sign_up_back_logo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (viewState) {
						case viewCamera:
							Intent intent = new Intent();
							intent.putExtra("com.closeli.cotcloud.aws.username", username);
							intent.putExtra("com.closeli.cotcloud.aws.password", password);
							intent.putExtra("com.closeli.cotcloud.aws.cloudtoken", cloudToken);
							intent.putExtra("com.closeli.cotcloud.aws.unifiedID", unifiedId);
							intent.putExtra("com.closeli.cotcloud.aws.FromSignUp", fromSignUp);
							intent.putExtra("com.closeli.cotcloud.aws.DeviceIdList", deviceIdList);
							intent.setClass(SearchDeviceActivity.this, PrepareSearchActivity.class);
							startActivity(intent);
							if (!finishing) {
								finishing = true;
								SearchDeviceActivity.this.finish();
							}
							break;
						case viewWifi:
							switchViewState(viewState);
							break;
						case viewNas:
							if (!changeStorage) {
								switchViewState(viewState);
							}
							break;
						case viewCompleted:
							switchViewState(viewState);
							break;
						default:
							break;
						}
					}
				});
		
		deviceListView = (PullToRefreshListView) findViewById(R.id.list);
		deviceListView.setDivider(null);
		
		if (AppUtils.getSdkVersion() >= 9) {
			deviceListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		
		DateFormat dateformat = DateFormat
				.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT,
						Locale.getDefault());
		deviceListView.setRefreshTime(dateformat.format(
				Long.valueOf(System.currentTimeMillis())).toString());
		// Row positions here are offset by one: position 1 is index 0 of cameraList or wifiList.
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (viewState) {
				case viewCamera:
					// Example: with three cameras only positions 1 to 3 are accepted; any other
					// position is ignored.
					if ((position <= cameraList.size()) && (position >= 1)) {
						final DeviceEntry entry = cameraList.get(position - 1);
						if (entry != null) {
							// With no Wi-Fi or NAS step and not setup type 2, tapping a camera
							// ends setup: log in if needed, then merge the device list in
							// downloadConfig.
							if (!AppConfig.wifiConfigEnabled && !AppConfig.nasEnabled
									&& (AppConfig.productType.getSetupType() != 2)) {
								showProgressDialog(null, getString(R.string.msg_22));
								// For loginState values other than 0 and 2 the cloud login is
								// treated as done, so the device list is merged without another
								// login.
								if ((CloudService.loginState != 0) && (CloudService.loginState != 2)) {
									downloadConfig();
									break;
								}
								// login returns false when the request could not be started; the
								// screen then warns and moves on without merging. The callback
								// covers a login that started but failed.
								if (!CloudService.login(SearchDeviceActivity.this, username, password, cloudToken, unifiedId, new CloudCallback() {
									@Override
									public void onResult(int code, AccountBean accountInfo) {
										if ((code == 0) && (accountInfo != null)) {
											downloadConfig();
										} else {
											dismissProgress();
											AppUtils.showToast(getBaseContext(), getString(R.string.msg_25));
										}
									}
								})) {
									dismissProgress();
									AppUtils.showLongToast(getBaseContext(), getString(R.string.msg_25));
									openNextScreen();
								}
								break;
							}
							// The two-second background task returns without touching any state
							// and runs whenever at least one camera was found.
							if (cameraList.size() > 0) {
								new AsyncTask<Void, Integer, Boolean>() {
									@Override
									protected Boolean doInBackground(Void... params) {
										try {
											Thread.sleep(2000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										return true;
									}
								}.execute((Void[]) null);
							}
							// Advances to the next step (Wi-Fi or storage) for the camera that was
							// tapped.
							applyViewState(viewState);
						}
					}
					break;
				case viewWifi: {
					WifiEntry wifiEntry = wifiList.get(position - 1);
					if (wifiEntry != null) {
						// the last row is the "Others" entry
						if (position == wifiList.size()) {
							// Blanking the title makes the connect dialog show the "others" label,
							// so the user can type an SSID by hand.
							wifiEntry.title = "";
						}
						showWifiConnectDialog(wifiEntry);
					}
					break;
				}
				default:
					break;
				}
			}
		});
		
		// Pull-to-refresh restarts whatever the current step lists: cameras (once), storage (after
		// resetting to the cloud) or Wi-Fi networks.
		deviceListView
				.setXListViewListener(new PullToRefreshListView.XListViewListener() {
					@Override
					public void onRefresh() {
						if ((viewState == viewCamera) || (viewState == viewNas)) {
							// A NAS chosen earlier is deselected and the cloud radio is checked
							// before storage is reset.
							if ((viewState == viewNas) && (selectedNasIndex != unsetValue)) {
								cloudRadioButton.setImageResource(R.drawable.setup_3_radio_c);
								nasListView.setSelection(unsetValue);
								selectedNasIndex = unsetValue;
								nasListView.invalidateViews();
							}
							if ((viewState == viewCamera) && (searchEnabled)) {
								uiHandler.sendEmptyMessage(msgStartSearch);
								searchEnabled = false;
							}
							// Stores an empty destination preference but sends the cloud target to
							// every found camera on port 9005.
							if (viewState == viewNas) {
								String storageText = "";
								try {
									PreferenceStore preferences = PreferenceStore.getInstance(
											getApplicationContext(), "GeneralInfo");
									preferences.putString("com.closeli.cotcloud.aws.StorageDestination", storageText).commit();
									
									StorageTarget storageTarget = new StorageTarget();
									storageTarget.ipAddress = "0.0.0.0";
									storageTarget.destination = "ArcSoftCloud";
									
									for (DeviceEntry entry : cameraList) {
										searchHelper.sendStorageSetting(entry.getId(), entry.getIpAddress(), 9005,
												storageTarget);
									}
									cloudRadioButton.setImageResource(R.drawable.setup_3_radio_c);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else if (viewState == viewWifi) {
							startWifiScan();
						}
					}

					@Override
					public void onLoadMore() {
						onRefreshComplete();
					}
				});
		
		searchRefreshView = findViewById(R.id.search_refresh);
		// The refresh button repeats a search in the camera view only while searchEnabled holds;
		// in the NAS view it always searches again.
		searchRefreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((viewState == viewCamera) || (viewState == viewNas)) {
					if ((viewState == viewCamera) && (searchEnabled)) {
						uiHandler.sendEmptyMessage(msgStartSearch);
						searchEnabled = false;
					} else if (viewState == viewNas) {
						uiHandler.sendEmptyMessage(msgStartSearch);
					}
				} else if (viewState == viewWifi) {
					startWifiScan();
				}
			}
		});
		
		searchNextLayout = (LinearLayout) findViewById(R.id.search_next);
		// Next is the forward action of each step. Camera and Wi-Fi steps either advance or, when
		// no later step exists, log in and merge the device list; the NAS step finishes setup the
		// same way; the completed step registers the camera.
		searchNextLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (viewState) {
				case viewCamera:
					// Same finish-setup path as tapping a camera row when the product has neither
					// a Wi-Fi nor a NAS step.
					if (!AppConfig.wifiConfigEnabled && !AppConfig.nasEnabled
							&& (AppConfig.productType.getSetupType() != 2)) {
						showProgressDialog(null, getString(R.string.msg_22));
						if ((CloudService.loginState != 0) && (CloudService.loginState != 2)) {
							downloadConfig();
							break;
						}
						if (!CloudService.login(SearchDeviceActivity.this, username, password, cloudToken, unifiedId, new CloudCallback() {
							@Override
							public void onResult(int code, AccountBean accountInfo) {
								if ((code == 0) && (accountInfo != null)) {
									downloadConfig();
								} else {
									dismissProgress();
									AppUtils.showToast(getBaseContext(), getString(R.string.msg_25));
								}
							}
						})) {
							dismissProgress();
							AppUtils.showLongToast(getBaseContext(), getString(R.string.msg_25));
							openNextScreen();
						}
						break;
					}
					if (cameraList.size() > 0) {
						new AsyncTask<Void, Integer, Boolean>() {
							@Override
							protected Boolean doInBackground(Void... params) {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								return true;
							}
						}.execute((Void[]) null);
					}
					applyViewState(viewState);
					break;
				case viewWifi:
					// After Wi-Fi, setup ends here unless a NAS step follows or the setup type is
					// 2.
					if (!AppConfig.nasEnabled && (AppConfig.productType.getSetupType() != 2)) {
						showProgressDialog(null, getString(R.string.msg_22));
						if ((CloudService.loginState != 0) && (CloudService.loginState != 2)) {
							downloadConfig();
							break;
						}
						if (!CloudService.login(SearchDeviceActivity.this, username, password, cloudToken, unifiedId, new CloudCallback() {
							@Override
							public void onResult(int code, AccountBean accountInfo) {
								if ((code == 0) && (accountInfo != null)) {
									downloadConfig();
								} else {
									dismissProgress();
									AppUtils.showToast(getBaseContext(), getString(R.string.msg_25));
								}
							}
						})) {
							dismissProgress();
							AppUtils.showLongToast(getBaseContext(), getString(R.string.msg_25));
							openNextScreen();
						}
						break;
					}
					applyViewState(viewState);
					break;
				case viewNas:
					// In change-storage mode each choice has already been sent when tapped, so
					// Next just closes the screen.
					if (changeStorage) {
						if (!finishing) {
							finishing = true;
							SearchDeviceActivity.this.finish();
						}
						break;
					}
					showProgressDialog(null, getString(R.string.msg_22));
					if ((CloudService.loginState != 0) && (CloudService.loginState != 2)) {
						downloadConfig();
						break;
					}
					if (!CloudService.login(SearchDeviceActivity.this, username, password, cloudToken, unifiedId, new CloudCallback() {
						@Override
						public void onResult(int code, AccountBean accountInfo) {
							if ((code == 0)
									&& (accountInfo != null)) {
								downloadConfig();
							} else {
								dismissProgress();
								AppUtils.showToast(
										getBaseContext(),
										getString(R.string.msg_25));
							}
						}
					})) {
						dismissProgress();
						AppUtils.showLongToast(getBaseContext(), getString(R.string.msg_25));
						openNextScreen();
					}
					break;
				case viewCompleted:
					StatsTracker.track(StatsEvent.AddNewCamera,
							StatsStep.Step1);
					// Ad-hoc completion: with a camera found, register it directly if
					// DeviceManager is logged in, otherwise log in first; the logincompleted
					// broadcast then calls startSearchNas. With no camera, move straight on.
					if (cameraList.size() > 0) {
						if (DeviceManager.isLoggedIn()) {
							startSearchNas();
						} else {
							loginAndAddDevice();
						}
					} else {
						openNextScreen();
					}
					break;
				default:
					break;
				}
			}
		});
		
		searchTipsLayout = (LinearLayout) findViewById(R.id.search_tips_layout);
		
		// Storage widgets are wired only when needed; otherwise nasListView, storageToggle and
		// cloudRadioButton stay null.
		if (AppConfig.nasEnabled || changeStorage) {
			nasListView = (ListView) findViewById(R.id.list_nas);
			// Choosing a NAS unchecks the cloud radio, stores the NAS id as the destination
			// preference and sends that NAS's address and id to every found camera.
			nasListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> clickedView, View view, int index, long id) {
					cloudRadioButton.setImageResource(R.drawable.setup_3_radio_n);
					nasListView.setSelection(index);
					selectedNasIndex = index;
					nasListView.invalidateViews();
					
					try {
						// Index comes directly from the NAS list adapter, so it is not offset like
						// the main list; a bad index is caught together with send errors below.
						DeviceEntry entry = nasList.get(selectedNasIndex);
						if (entry != null) {
							PreferenceStore preferences = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
							preferences.putString("com.closeli.cotcloud.aws.StorageDestination", entry.getId()).commit();
						}
						
						StorageTarget storageTarget = new StorageTarget();
						storageTarget.ipAddress = entry.getIpAddress();
						storageTarget.destination = entry.getId();
						
						for (DeviceEntry cameraItr : cameraList) {
							searchHelper.sendStorageSetting(cameraItr.getId(), cameraItr.getIpAddress(),
									9005, storageTarget);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// Turning the toggle on starts a NAS search and turning it off empties the NAS list;
			// the toggle itself is hidden right after being wired.
			storageToggle = (ToggleButton) findViewById(R.id.storage_destination);
			storageToggle
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
							if (isChecked) {
								findViewById(R.id.btn_on).setVisibility(View.VISIBLE);
								findViewById(R.id.btn_off).setVisibility(View.GONE);
								Message msg = new Message();
								msg.what = msgStartSearch;
								uiHandler.sendMessage(msg);
							} else {
								findViewById(R.id.btn_on).setVisibility(View.GONE);
								findViewById(R.id.btn_off).setVisibility(View.VISIBLE);
								nasList.clear();
								listAdapter.notifyDataSetChanged();
							}
						}
					});
			storageToggle.setVisibility(View.GONE);
			
			// In change-storage mode a tap sends the new destination to cameras over
			// DeviceManager's session and tracks each reply in recordDeviceStates; in setup mode
			// it selects the cloud and sends it to the cameras found on the LAN.
			CheckableRelativeLayout arcsoftCloudLayout = (CheckableRelativeLayout) findViewById(R.id.arcsoft_cloud_layout);
			arcsoftCloudLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (changeStorage) {
						// Alternates: if the cloud is the stored destination, an empty destination
						// is sent; otherwise the cloud is sent.
						String preferStorage = "";
						String prefStorage = PreferenceStore.getInstance(
								getApplicationContext(),
								"GeneralInfo").getString(
								"com.closeli.cotcloud.aws.StorageDestination", "");
						// tapping toggles between the cloud and the current destination
						if (prefStorage.equals("ArcSoftCloud")) {
							preferStorage = "";
						} else {
							preferStorage = "ArcSoftCloud";
						}
						
						// With requests already tracked, only devices not marked 1 (pending or
						// failed) are sent again. Example: {A:1, B:-1} sends only to B and resets
						// B to 0.
						if ((recordDeviceStates != null)
								&& (recordDeviceStates.size() > 0)) {
							showProgressDialog(null,
									getString(R.string.connecting_message));
							boolean hasChanges = false;
							Iterator<String> iterator = recordDeviceStates.keySet().iterator();
							while (iterator.hasNext()) {
								String deviceId = iterator.next();
								// If every device is already marked 1, nothing is sent and the
								// spinner is closed straight away.
								if (recordDeviceStates.get(deviceId) != oneValue) {
									WifiConfigSender sender = new WifiConfigSender(SearchDeviceActivity.this,
											DeviceManager.getSession(), deviceId,
											preferStorage, "0.0.0.0", 10);
									sender.send();
									recordDeviceStates.put(deviceId, 0);
									hasChanges = true;
								}
							}
							if (!hasChanges) {
								dismissProgress();
							}
						} else {
							// First request: every device id known to DeviceManager gets the new
							// destination and is marked pending.
							ConcurrentHashMap<String, String> deviceIdMap = DeviceManager.deviceMap;
							if (deviceIdMap != null) {
								if (recordDeviceStates == null) {
									recordDeviceStates = new HashMap<String, Integer>();
								} else {
									recordDeviceStates.clear();
								}
								showProgressDialog(null,
										getString(R.string.connecting_message));
								boolean hasChanges = false;
								for (String deviceId : deviceIdMap.keySet()) {
									WifiConfigSender sender = new WifiConfigSender(SearchDeviceActivity.this,
											DeviceManager.getSession(), deviceId,
											preferStorage, "0.0.0.0", 10);
									sender.send();
									recordDeviceStates.put(deviceId, 0);
									hasChanges = true;
								}
								if (!hasChanges) {
									dismissProgress();
								}
							} else {
								AppUtils.showLongToast(SearchDeviceActivity.this,
										getString(R.string.set_storage_failed));
							}
						}
					} else {
						// Setup mode: clears any NAS selection, stores the cloud as the
						// destination, and sends it to every found camera.
						selectedNasIndex = unsetValue;
						nasListView.invalidateViews();
						
						String storageText = "ArcSoftCloud";
						try {
							PreferenceStore preferences = PreferenceStore.getInstance(
									getApplicationContext(),
									"GeneralInfo");
							preferences.putString("com.closeli.cotcloud.aws.StorageDestination",
									storageText).commit();
							
							StorageTarget storageTrget = new StorageTarget();
							storageTrget.ipAddress = "0.0.0.0";
							storageTrget.destination = "ArcSoftCloud";
							
							for (DeviceEntry entry : cameraList) {
								searchHelper.sendStorageSetting(entry.getId(), entry.getIpAddress(),
										9005,
										storageTrget);
							}
							cloudRadioButton
									.setImageResource(R.drawable.setup_3_radio_c);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			// The radio is only an indicator (not clickable); its start state comes from the
			// stored destination preference.
			cloudRadioButton = (ImageButton) findViewById(R.id.choose_cloud);
			cloudRadioButton.setClickable(false);
			String prefStorage = PreferenceStore.getInstance(getApplicationContext(),
					"GeneralInfo").getString(
					"com.closeli.cotcloud.aws.StorageDestination", "");
			if (prefStorage.equals("ArcSoftCloud")) {
				cloudRadioButton.setImageResource(R.drawable.setup_3_radio_c);
			} else {
				cloudRadioButton.setImageResource(R.drawable.setup_3_radio_n);
			}
			storageDestinationLayout = (LinearLayout) findViewById(R.id.storage_destination_layout);
			storageDestinationLayout2 = (LinearLayout) findViewById(R.id.storage_destination_layout2);
		}
		
		// Ad-hoc setup (type 2) has a completed page whose Wi-Fi button just closes this screen.
		if (AppConfig.productType.getSetupType() == 2) {
			adHocCompletedLayout = (LinearLayout) findViewById(R.id.ad_hoc_ll_completed);
			
			findViewById(R.id.search_device_rl_go_wifi).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!finishing) {
						finishing = true;
						finish();
					}
				}
			});
		}
		if (AppConfig.wifiConfigEnabled) {
			wifiConfigTipsLayout = (LinearLayout) findViewById(R.id.wifi_config_tips_layout);
			if (AppConfig.productType.getSetupType() == 2) {
				((TextView) findViewById(R.id.search_tv_choose_wifi)).setText(R.string.choose_home_network);
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Clears the ad-hoc and interrupted-setup flags each time the screen returns and redraws the
	 * list. A dialog created while the screen was inactive was kept in alertDialog but not shown,
	 * so it is shown now.
	 */
	@Override
	public void onResume() {
		ActivityLogger.logStatus(tag, ActivityStatus.Status_OnResume);
		if (AppConfig.productType.getSetupType() == 2) {
			AppConfig.adHocConnecting = false;
		}
		AppConfig.setupInterrupted = false;
		listAdapter.notifyDataSetChanged();
		if (alertDialog != null) {
			alertDialog.show();
		}
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onPause() {
		ActivityLogger.logStatus(tag, ActivityStatus.Status_OnPause);
		super.onPause();
	}
	
	/**
	 * Teardown order: dialogs, receivers, search, cached bitmaps, camera snapshots, then the
	 * DeviceManager listener.
	 */
	@Override
	public void onDestroy() {
		dismissProgress();
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		// Both unregisters share one try, so if the first throws the second is skipped; the
		// exception is only logged.
		try {
			unregisterReceiver(networkReceiver);
			unregisterReceiver(actionReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		deviceCount = 0;
		wifiList.clear();
		nasList.clear();
		
		if (searchHelper != null) {
			searchHelper.stop();
		}
		
		if (loadingBitmap != null) {
			loadingBitmap.recycle();
		}
		
		if (wifi0EnabledBitmap != null) {
			wifi0EnabledBitmap.recycle();
		}
		if (wifi1EnabledBitmap != null) {
			wifi1EnabledBitmap.recycle();
		}
		if (wifi2EnabledBitmap != null) {
			wifi2EnabledBitmap.recycle();
		}
		if (wifi3EnabledBitmap != null) {
			wifi3EnabledBitmap.recycle();
		}
		if (wifi4EnabledBitmap != null) {
			wifi4EnabledBitmap.recycle();
		}
		if (wifi0Bitmap != null) {
			wifi0Bitmap.recycle();
		}
		if (wifi1Bitmap != null) {
			wifi1Bitmap.recycle();
		}
		if (wifi2Bitmap != null) {
			wifi2Bitmap.recycle();
		}
		if (wifi3Bitmap != null) {
			wifi3Bitmap.recycle();
		}
		if (wifi4Bitmap != null) {
			wifi4Bitmap.recycle();
		}
		if (arrowBitmap != null) {
			arrowBitmap.recycle();
		}
		
		// Each snapshot is recycled in its own try, so an entry without a snapshot only logs an
		// exception and the loop goes on.
		for (DeviceEntry dEntry : cameraList) {
			try {
				dEntry.getSnapshot().recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		synchronized (cameraList) {
			cameraList.clear();
		}
		Logger.info(activityName, "removePeerChangedListener");
		DeviceManager.removeListener(searchCallback);
		ActivityLogger.logStatus(tag, ActivityStatus.Status_OnDestroy);
		super.onDestroy();
	}
	
	final Bitmap getArrowBitmap() {
		if (arrowBitmap == null) {
			arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_2);
		}
		return arrowBitmap;
	}
	
	/**
	 * Picks a Wi-Fi strength icon, decoding each of the ten bitmaps on first use and caching it in
	 * a field until onDestroy recycles it.
	 */
	final Bitmap getWifiIcon(boolean enabled, int level) {
		Bitmap bitmap = null;
		if (enabled) {
			switch (level) {
			case 0:
				if (wifi0EnabledBitmap == null) {
					wifi0EnabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi0e);
				}
				bitmap = wifi0EnabledBitmap;
				break;
			case 1:
				if (wifi1EnabledBitmap == null) {
					wifi1EnabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi1e);
				}
				bitmap = wifi1EnabledBitmap;
				break;
			case 2:
				if (wifi2EnabledBitmap == null) {
					wifi2EnabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi2e);
				}
				bitmap = wifi2EnabledBitmap;
				break;
			case 3:
				if (wifi3EnabledBitmap == null) {
					wifi3EnabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi3e);
				}
				bitmap = wifi3EnabledBitmap;
				break;
			// Levels 4 and 5 share the strongest icon.
			case 4:
			case 5:
				if (wifi4EnabledBitmap == null) {
					wifi4EnabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi4e);
				}
				bitmap = wifi4EnabledBitmap;
				break;
			// Any other level, negative or above 5, falls back to the level-0 icon.
			default:
				if (wifi0EnabledBitmap == null) {
					wifi0EnabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi0e);
				}
				bitmap = wifi0EnabledBitmap;
				break;
			}
		} else {
			switch (level) {
			case 0:
				if (wifi0Bitmap == null) {
					wifi0Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi0);
				}
				bitmap = wifi0Bitmap;
				break;
			case 1:
				if (wifi1Bitmap == null) {
					wifi1Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi1);
				}
				bitmap = wifi1Bitmap;
				break;
			case 2:
				if (wifi2Bitmap == null) {
					wifi2Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi2);
				}
				bitmap = wifi2Bitmap;
				break;
			case 3:
				if (wifi3Bitmap == null) {
					wifi3Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi3);
				}
				bitmap = wifi3Bitmap;
				break;
			case 4:
			case 5:
				if (wifi4Bitmap == null) {
					wifi4Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi4);
				}
				bitmap = wifi4Bitmap;
				break;
			default:
				if (wifi0Bitmap == null) {
					wifi0Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi0);
				}
				bitmap = wifi0Bitmap;
				break;
			}
		}
		return bitmap;
	}
	
	final void refreshList() {
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Forward step: camera goes to Wi-Fi when Wi-Fi configuration is enabled or the setup type is
	 * 2, otherwise to storage; Wi-Fi goes to the completed page for type 2, otherwise to storage.
	 */
	private void applyViewState(int tempState) {
		switch (tempState) {
		case viewCamera:
			if (!AppConfig.wifiConfigEnabled && (AppConfig.productType.getSetupType() != 2)) {
				showNasListView(true);
			} else {
				showWifiListView(true);
			}
			break;
		case viewWifi:
			if (AppConfig.productType.getSetupType() == 2) {
				showCompletedView();
			} else {
				showNasListView(true);
				break;
			}
		default:
			break;
		}
	}
	
	/**
	 * Backward step from the given view: Wi-Fi returns to camera search with a new search; storage
	 * returns to Wi-Fi or camera without rescanning; completed returns to camera without a search,
	 * or to Wi-Fi with a new scan.
	 */
	private void switchViewState(int tempState) {
		switch (tempState) {
		case viewWifi:
			showCameraListView(true);
			break;
		case viewNas:
			if (AppConfig.wifiConfigEnabled) {
				showWifiListView(false);
			} else {
				showCameraListView(false);
			}
			break;
		case viewCompleted:
			if (!AppConfig.wifiConfigEnabled && (AppConfig.productType.getSetupType() != 2)) {
				showCameraListView(false);
			} else {
				showWifiListView(true);
			}
		default:
			break;
		}
	}
	
	/**
	 * Shows the camera-search step; found cameras are dropped and a fresh adapter is bound, so the
	 * list is empty until the search sends results.
	 */
	private void showCameraListView(Boolean startSearch) {
		viewState = viewCamera;
		findViewById(R.id.rootview).setBackgroundColor(
				getResources().getColor(R.color.clr_camera_setting_bg));
		if (searchTipsLayout != null) {
			searchTipsLayout.setVisibility(View.GONE);
		}
		if (wifiConfigTipsLayout != null) {
			wifiConfigTipsLayout.setVisibility(View.GONE);
		}
		if (storageDestinationLayout != null) {
			storageDestinationLayout.setVisibility(View.GONE);
		}
		if (storageDestinationLayout2 != null) {
			storageDestinationLayout2.setVisibility(View.GONE);
		}
		if (adHocCompletedLayout != null) {
			adHocCompletedLayout.setVisibility(View.GONE);
		}
		
		if (deviceListView != null) {
			deviceListView.setVisibility(View.VISIBLE);
		}
		if (nasListView != null) {
			nasListView.setVisibility(View.GONE);
		}
		if (AppConfig.wifiConfigEnabled || AppConfig.nasEnabled) {
			((TextView) findViewById(R.id.search_tv_next)).setText(R.string.next);
		} else {
			((TextView) findViewById(R.id.search_tv_next)).setText(R.string.done);
		}
		
		// The list is cleared under its lock because discovery callbacks read it from other
		// threads.
		deviceCount = 0;
		synchronized (cameraList) {
			cameraList.clear();
		}
		listAdapter = null;
		listAdapter = new SearchResultAdapter(this);
		deviceListView.setAdapter(listAdapter);
		if (startSearch) {
			uiHandler.sendEmptyMessage(msgStartSearch);
		}
	}
	
	/**
	 * Shows the Wi-Fi step; the network list is emptied and, if startSearch is true, a new scan is
	 * requested from the first camera.
	 */
	private void showWifiListView(boolean startSearch) {
		viewState = viewWifi;
		findViewById(R.id.rootview).setBackgroundColor(
				getResources().getColor(R.color.setting_bg));
		if (searchTipsLayout != null) {
			searchTipsLayout.setVisibility(View.GONE);
		}
		if (wifiConfigTipsLayout != null) {
			wifiConfigTipsLayout.setVisibility(View.VISIBLE);
		}
		if (storageDestinationLayout != null) {
			storageDestinationLayout.setVisibility(View.GONE);
		}
		if (storageDestinationLayout2 != null) {
			storageDestinationLayout2.setVisibility(View.GONE);
		}
		if (adHocCompletedLayout != null) {
			adHocCompletedLayout.setVisibility(View.GONE);
		}
		
		if (deviceListView != null) {
			deviceListView.setVisibility(View.VISIBLE);
		}
		if (nasListView != null) {
			nasListView.setVisibility(View.GONE);
		}
		if (AppConfig.nasEnabled || (AppConfig.productType.getSetupType() == 2)) {
			((TextView) findViewById(R.id.search_tv_next)).setText(R.string.next);
		} else {
			((TextView) findViewById(R.id.search_tv_next)).setText(R.string.done);
		}
		
		wifiList.clear();
		listAdapter = null;
		listAdapter = new SearchResultAdapter(this);
		deviceListView.setAdapter(listAdapter);
		if (startSearch) {
			startWifiScan();
		}
	}
	
	/**
	 * Shows the storage step, which uses nasListView; it must only run after initViews created
	 * that view, i.e. with NAS enabled or in change-storage mode.
	 */
	private void showNasListView(boolean startSearch) {
		viewState = viewNas;
		if (searchTipsLayout != null) {
			searchTipsLayout.setVisibility(View.GONE);
		}
		if (wifiConfigTipsLayout != null) {
			wifiConfigTipsLayout.setVisibility(View.GONE);
		}
		if (storageDestinationLayout != null) {
			storageDestinationLayout.setVisibility(View.VISIBLE);
		}
		if (storageDestinationLayout2 != null) {
			storageDestinationLayout2.setVisibility(View.VISIBLE);
		}
		if (adHocCompletedLayout != null) {
			adHocCompletedLayout.setVisibility(View.GONE);
		}
		if (deviceListView != null) {
			deviceListView.setVisibility(View.GONE);
		}
		if (nasListView != null) {
			nasListView.setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.search_tv_next)).setText(R.string.done);
		
		nasList.clear();
		listAdapter = null;
		listAdapter = new SearchResultAdapter(this);
		nasListView.setAdapter(listAdapter);
		if (startSearch) {
			uiHandler.sendEmptyMessage(msgStartSearch);
		}
	}
	
	/**
	 * Shows only the ad-hoc completed layout; no list or adapter is touched, and Next reads
	 * "done".
	 */
	private void showCompletedView() {
		viewState = viewCompleted;
		if (searchTipsLayout != null) {
			searchTipsLayout.setVisibility(View.GONE);
		}
		if (wifiConfigTipsLayout != null) {
			wifiConfigTipsLayout.setVisibility(View.GONE);
		}
		if (storageDestinationLayout != null) {
			storageDestinationLayout.setVisibility(View.GONE);
		}
		if (storageDestinationLayout2 != null) {
			storageDestinationLayout2.setVisibility(View.GONE);
		}
		if (adHocCompletedLayout != null) {
			adHocCompletedLayout.setVisibility(View.VISIBLE);
		}
		if (deviceListView != null) {
			deviceListView.setVisibility(View.GONE);
		}
		if (nasListView != null) {
			nasListView.setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.search_tv_next)).setText(R.string.done);
	}
	
	/**
	 * Asks the first found camera for the networks it can see. The placeholder row keeps the list
	 * usable while waiting and is replaced when the reply broadcast arrives; with no camera found
	 * only a failure toast is shown.
	 */
	final void startWifiScan() {
		if (cameraList.size() > 0) {
			wifiList.add(WifiEntry.create(this, ""));
			connectingSsid = null;
			uiHandler.sendEmptyMessage(msgUpdateState);
			showProgressDialog(null, getString(R.string.searching_wifi));
			String ipAddress = cameraList.get(0).ipAddress;
			// One DeviceSearcher is reused; stopping the previous request first keeps a single
			// search running.
			if (searchHelper == null) {
				searchHelper = new DeviceSearcher();
			} else {
				searchHelper.stop();
			}
			searchHelper.requestWifiList(getApplicationContext(), ipAddress);
		} else {
			AppUtils.showToast(this, getString(R.string.get_wifi_failed));
		}
	}
	
	/**
	 * Only one alertDialog exists at a time, so any open dialog is dismissed first. A network
	 * already connected gets an information dialog; any other network gets a form whose Connect
	 * button sends the credentials to every found camera.
	 */
	private void showWifiConnectDialog(final WifiEntry wifiEntry) {
		
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		
		LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View view = factory.inflate(R.layout.wifi_connect_dlg, null);
		final WifiDialogHelper helper = new WifiDialogHelper(this, view, wifiEntry);
		
		// A connected network can only be viewed and confirmed; its dialog cannot be cancelled by
		// touching outside.
		if (wifiEntry.connected) {
			helper.setConnectedMode(true);
			if (AppUtils.getSdkVersion() < 11) {
				view.setBackgroundColor(getResources().getColor(R.color.clr_white));
			}
			alertDialog = DialogBuilder.newBuilder(this).setTitle(wifiEntry.getTitle())
					.setView(view)
					.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							alertDialog = null;
						}
					}).create();
			alertDialog.setCancelable(false);
			if (ActivityLogger.isActive(tag)) {
				alertDialog.show();
			}
			
		} else {
			// An open network (empty security) hides the password field.
			if (TextUtils.isEmpty(wifiEntry.getSecurity())) {
				helper.hidePassword();
			}
			if (AppUtils.getSdkVersion() < 11) {
				view.setBackgroundColor(getResources().getColor(R.color.clr_white));
			}
			view.setBackgroundColor(getResources().getColor(R.color.clr_white));
			alertDialog = DialogBuilder.newBuilder(this).setTitle(
					TextUtils.isEmpty(wifiEntry.getTitle()) ? getString(R.string.others) : wifiEntry.getTitle())
					.setView(view)
					.setPositiveButton(getResources().getString(R.string.connect),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AppUtils.hideKeyboard(SearchDeviceActivity.this, view);
									dialog.dismiss();
									alertDialog = null;
									// Bad input re-opens the same dialog after the toast, because
									// the button already dismissed it.
									if (helper.isSsidEmpty()) {
										AppUtils.showToast(SearchDeviceActivity.this,
												getString(R.string.network_empty));
										showWifiConnectDialog(wifiEntry);
									} else if (!helper.isPasswordConfirmed()) {
										AppUtils.showToast(SearchDeviceActivity.this,
												getString(R.string.confirm_password_failed));
										showWifiConnectDialog(wifiEntry);
									} else {
										// Starting a new attempt drops earlier results, so the
										// count in actionReceiver begins again at zero.
										connectResults.clear();
										// Clears the connected mark from the network tried last,
										// or, if none is recorded, from the first connected entry,
										// so that at most one row shows as connected.
										if (connectingSsid != null) {
											Iterator<WifiEntry> iterator = wifiList.iterator();
											while (iterator.hasNext()) {
												WifiEntry ssidEntry = iterator.next();
												if (ssidEntry.ssid.equalsIgnoreCase(connectingSsid)) {
													ssidEntry.setConnected(false);
													uiHandler.sendEmptyMessage(msgUpdateState);
													break;
												}
											}
										} else {
											Iterator<WifiEntry> iterator1 = wifiList.iterator();
											while (iterator1.hasNext()) {
												WifiEntry wentry = iterator1.next();
												if (wentry.connected) {
													wentry.setConnected(false);
													break;
												}
											}
										}
										// Remembered so that the success reply can find this row
										// and mark it connected.
										connectingSsid = wifiEntry.ssid;
										
										showProgressDialog(null, String.format(
												getString(R.string.connecting_to),	helper.getWifiEntry().getTitle()));
										
										// One ConfigSendTask thread per camera sends the
										// credentials on port 9005; each camera answers with its
										// own SetWifiAccountCompleted broadcast.
										for (DeviceEntry entry : cameraList) {
											if ((AppConfig.productType.getSetupType() == 2) && !AppConfig.nasEnabled) {
												StorageTarget st = new StorageTarget();
												st.ipAddress = "0.0.0.0";
												st.destination = "ArcSoftCloud";
												searchHelper.sendStorageSetting(entry.id, entry.ipAddress, 9005, st);
											}
											
											networkLost = false;
											CloudAuthRequest authRequest = new CloudAuthRequest(
													helper.getWifiEntry(), helper.getPassword(), username,
													password, helper.getSecurity());
											ConfigSendTask configSender = new ConfigSendTask(
													SearchDeviceActivity.this,
													entry.ipAddress, 9005, authRequest,
													entry.id, entry.getName());
											Thread thread = new Thread(configSender);
											thread.start();
										}
									}
								}
							})
					.setNegativeButton(getResources().getString(R.string.btn_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AppUtils.hideKeyboard(SearchDeviceActivity.this, view);
									dialog.dismiss();
									alertDialog = null;
								}
							}).create();
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					helper.onDialogShown();
				}
			});
			alertDialog.setCancelable(false);
			if (ActivityLogger.isActive(tag)) {
				alertDialog.show();
			}
		}
	}
	
	/**
	 * Offers another search after an empty result; the message differs for the storage step and
	 * the camera step.
	 */
	final void showSearchFailed() {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		// On SDK versions below 11, a screen that is not visible gets a toast instead of a dialog.
		if (!isVisble() && (AppUtils.getSdkVersion() < 11)) {
			AppUtils.showToast(this,
					(viewNas == viewState) ? getString(R.string.oops_tips2)
							: String.format(getString(R.string.confirm_check_wifi),	WifiUtils.getCameraSsid(this, AppConfig.productType)));
		} else {
			alertDialog = DialogBuilder.newBuilder(this)
					.setTitle(getResources().getString(R.string.oops))
					.setMessage(
							(viewNas == viewState) ? getString(R.string.oops_tips2)
									: String.format(getString(R.string.confirm_check_wifi),
											WifiUtils.getCameraSsid(this, AppConfig.productType)))
					.setPositiveButton(getResources().getString(R.string.search_again),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									alertDialog = null;
									if (viewState == viewCamera) {
										uiHandler.sendEmptyMessage(msgStartSearch);
										searchEnabled = false;
									} else if (viewState == viewNas) {
										uiHandler.sendEmptyMessage(msgStartSearch);
									} else if (viewState == viewWifi) {
										startWifiScan();
									}
								}
							})
					.setNegativeButton(getResources().getString(R.string.btn_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									alertDialog = null;
								}
							}).create();
			alertDialog.setCancelable(false);
			// The dialog is shown only while the activity is active; otherwise it waits in
			// alertDialog until onResume shows it.
			if (ActivityLogger.isActive(tag)) {
				alertDialog.show();
			}
		}
	}
	
	/**
	 * Information dialog whose OK button searches again in the storage step or rescans in the
	 * Wi-Fi step, and does nothing more in the other steps.
	 */
	private void showMessageDialog(String message) {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		if (!isVisble() && (AppUtils.getSdkVersion() < 11)) {
			AppUtils.showToast(this, message);
		} else {
			alertDialog = DialogBuilder.newBuilder(this)
					.setTitle(getResources().getString(R.string.info_title))
					.setMessage(message)
					.setPositiveButton(getResources().getString(R.string.btn_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									alertDialog = null;
									if (viewState == viewNas) {
										uiHandler.sendEmptyMessage(msgStartSearch);
									} else if (viewState == viewWifi) {
										startWifiScan();
									}
								}
							}).create();
			alertDialog.setCancelable(false);
			if (ActivityLogger.isActive(tag)) {
				alertDialog.show();
			}
		}
	}
	
	/**
	 * Created on the main thread, so it runs its messages there; callbacks from other threads use
	 * it to change lists and views.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case msgRefreshList:
				refreshList();
				break;
			// Starting a search drops the old results of the current step, hides Next and refresh
			// until the search ends, and restarts the searcher; true asks it for storage devices,
			// false for cameras.
			case msgStartSearch:
				if (viewCamera == viewState) {
					showProgressDialog(null, getResources().getString(
							R.string.searching_for_camera));
					synchronized (cameraList) {
						cameraList.clear();
					}
					deviceCount = 0;
				} else {
					showProgressDialog(null, getResources().getString(
							R.string.searching_nas));
					nasList.clear();
				}
				searchNextLayout.setVisibility(View.GONE);
				searchRefreshView.setVisibility(View.GONE);
				refreshList();
				
				if (searchHelper == null) {
					searchHelper = new DeviceSearcher();
				} else {
					searchHelper.stop();
				}
				searchHelper.startSearch(SearchDeviceActivity.this, username, password,
						(viewNas == viewState) ? true : false);
				break;
			case msgSearchFinished:
				onRefreshComplete();
				dismissProgress();
				
				// An empty camera search shows the failure dialog and only the refresh button; any
				// other outcome, including an empty NAS search, shows Next.
				if ((viewCamera == viewState) && (cameraList.size() < 1)) {
					showSearchFailed();
					searchNextLayout.setVisibility(View.GONE);
					searchRefreshView.setVisibility(View.VISIBLE);
				} else {
					searchNextLayout.setVisibility(View.VISIBLE);
					searchRefreshView.setVisibility(View.GONE);
				}
				break;
			// Adding happens here on the UI thread because addDeviceEntry also notifies the
			// adapter.
			case msgImageLoaded: {
				DeviceEntry entry = (DeviceEntry) message.obj;
				addDeviceEntry(entry);
				break;
			}
			case msgUpdateState:
				listAdapter.notifyDataSetChanged();
				break;
			// Loads the snapshot at the given path and attaches it to the camera with the same id;
			// empty ids or paths and failed loads change nothing.
			case msgShowDialog: {
				Bundle data = message.getData();
				if (data != null) {
					String srcId = data.getString("com.closeli.cotcloud.aws.src");
					String path = data.getString(imagePathKey);
					if (!TextUtils.isEmpty(srcId) && !TextUtils.isEmpty(path)) {
						Iterator<DeviceEntry> iterator = cameraList.iterator();
						while (iterator.hasNext()) {
							DeviceEntry entry2 = iterator.next();
							if (srcId.equalsIgnoreCase(entry2.getId())) {
								Bitmap bitmap = BitmapLoader.load(getApplicationContext(),
										path);
								if (bitmap != null) {
									entry2.setSnapshot(bitmap);
									uiHandler.sendEmptyMessage(msgRefreshList);
								}
								break;
							}
						}
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * Opens device settings for the DeviceEntry stored as the clicked view's tag, passing its
	 * name, snapshot path, id and address.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DeviceEntry entry = (DeviceEntry) v.getTag();
			if (entry != null) {
				Intent intent = new Intent();
				intent.putExtra("com.closeli.cotcloud.aws.Title", entry.getName());
				intent.putExtra("com.closeli.cotcloud.aws.path", entry.getSnapshotPath());
				intent.putExtra("com.closeli.cotcloud.aws.src", entry.getId());
				intent.putExtra("com.closeli.cotcloud.aws.IpAddress", entry.getIpAddress());
				intent.setClass(SearchDeviceActivity.this, DeviceSettingActivity.class);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * Registered with DeviceManager in onCreate and removed in onDestroy; it overrides no methods
	 * here.
	 */
	CameraDataListener searchCallback = new CameraDataListener() {
	};
	
	/**
	 * Discovery callback: drops cameras already in the list and bound cameras already known to the
	 * account, then hands the new entry to uiHandler. The method is synchronized and cameraList is
	 * also locked, because the searcher may call it from other threads.
	 */
	@Override
	public synchronized void onDeviceFound(PeerEvent peerEvent) {
		synchronized (cameraList) {
			for (DeviceEntry entry : cameraList) {
				if (entry.getId().equalsIgnoreCase(peerEvent.srcId)) {
					return;
				}
			}
		}
		DeviceEntry entry = new DeviceEntry(SearchDeviceActivity.this, peerEvent.srcId,
				peerEvent.name, peerEvent.ipAddress, peerEvent.model);
		// skip cameras already registered to the account
		if (peerEvent.boundAccount != null) {
			// A bound camera is hidden when any device id DeviceManager knows contains its id,
			// ignoring case.
			ConcurrentHashMap<String, String> deviceIdMap = DeviceManager.deviceMap;
			if (deviceIdMap != null)
				for (String oldDeviceId : deviceIdMap.keySet()) {
					// Example: with a known id "prefix_abc12" and srcId "ABC12", the lowercase
					// check matches and the camera is skipped.
					if (oldDeviceId.toLowerCase().contains(peerEvent.srcId.toLowerCase())) {
						return;
					}
				}
		}
		Message msg = new Message();
		msg.what = msgImageLoaded;
		msg.obj = entry;
		uiHandler.sendMessage(msg);
	}
	
	/**
	 * Passes the end of a search to uiHandler so that the views are updated on the UI thread.
	 */
	@Override
	public synchronized void onSearchFinished() {
		Message msg = new Message();
		msg.what = msgSearchFinished;
		uiHandler.sendMessage(msg);
	}
	
	/**
	 * Hands a snapshot id and path to uiHandler, where the bitmap is loaded and attached to the
	 * matching camera.
	 */
	@Override
	public synchronized void onDeviceImageReady(final String srcId, final String path) {
		Bundle data = new Bundle();
		data.putString("com.closeli.cotcloud.aws.src", srcId);
		data.putString(imagePathKey, path);
		Message msg = new Message();
		msg.what = msgShowDialog;
		msg.setData(data);
		uiHandler.sendMessage(msg);
	}
	
	/**
	 * Clears the first-launch flag so that later openNextScreen calls use the non-first-launch
	 * branch.
	 */
	private void markFirstLaunchDone() {
		PreferenceStore preferences = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
		preferences.putBoolean("com.closeli.cotcloud.aws.FirstLaunch", false);
		preferences.commit();
	}
	
	/**
	 * Shows a spinner that neither cancel nor the back key can close; it is closed only through
	 * dismissProgress.
	 */
	final void showProgressDialog(String title, String message) {
		progressDialog = ProgressDialog.show(this, title, message, true, true);
		progressDialog.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.loading_anim_large));
		progressDialog.setCancelable(false);
		// Returning true for BACK consumes the key while the spinner is up.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					return true;
				default:
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 * Safe to call repeatedly; setting the field to null makes later calls do nothing.
	 */
	final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Closes a stream if present and logs, rather than rethrows, any error, so error handling can
	 * go on.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Starts the device login; its result comes back as the logincompleted broadcast that leads to
	 * startSearchNas. A cloud login is also started without a callback if one is not already in
	 * place.
	 */
	final void loginAndAddDevice() {
		StatsTracker.track(StatsEvent.AddNewCamera, StatsStep.Step2);
		showProgressDialog(null, getString(R.string.loggin_in));
		DeviceManager.login(this, ServiceHelper.getService(),
				cloudToken, username, password, unifiedId);
		if (!CloudService.isLoggedIn()) {
			CloudService.login(this, username, password, cloudToken, unifiedId, null);
		}
	}
	
	/**
	 * Plain information dialog with a caller-supplied title; like the other dialogs it falls back
	 * to a toast on old SDKs when hidden and waits for onResume when inactive.
	 */
	final void showTitledMessage(String title, String message) {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		if (!isVisble() && (AppUtils.getSdkVersion() < 11)) {
			AppUtils.showToast(this, message);
		} else {
			alertDialog = DialogBuilder.newBuilder(this).setTitle(title).setMessage(message)
					.setPositiveButton(getResources().getString(R.string.btn_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									alertDialog = null;
								}
							}).create();
			alertDialog.setCancelable(false);
			if (ActivityLogger.isActive(tag)) {
				alertDialog.show();
			}
		}
	}
	
	/**
	 * Offered when the new camera could not be found after adding it; OK starts a new search in
	 * the current step.
	 */
	private void showRetryDialog(String message) {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		alertDialog = DialogBuilder.newBuilder(this).setTitle(getResources().getString(R.string.info_title))
				.setMessage(message)
				.setPositiveButton(getResources().getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								uiHandler.sendEmptyMessage(msgStartSearch);
								dialog.dismiss();
								alertDialog = null;
							}
						})
				.setNegativeButton(getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								alertDialog = null;
							}
						}).create();
		alertDialog.setCancelable(false);
		if (ActivityLogger.isActive(tag)) {
			alertDialog.show();
		}
	}
	
	/**
	 * Leaves setup: back to login after sign-up, otherwise to the main drawer screen, then
	 * finishes this screen once. The first-launch flag is cleared on the first pass.
	 */
	final void openNextScreen() {
		PreferenceStore preferences = PreferenceStore.getInstance(getApplicationContext(),
				"GeneralInfo");
		boolean firstLaunch = preferences.getBoolean("com.closeli.cotcloud.aws.FirstLaunch", true);
		
		Intent intent = new Intent();
		if (firstLaunch) {
			if (fromSignUp) {
				intent.setClass(SearchDeviceActivity.this, LoginActivity.class);
			} else {
				intent.setClass(SearchDeviceActivity.this, DrawerMainActivity.class);
			}
			markFirstLaunchDone();
		} else {
			if (fromSignUp) {
				intent.setClass(SearchDeviceActivity.this, LoginActivity.class);
			} else {
				intent.setClass(SearchDeviceActivity.this, DrawerMainActivity.class);
				// On later launches an existing main screen is brought to the front instead of
				// starting a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			}
		}	
		startActivity(intent);
		
		// Callbacks such as upload results can reach this after another path already finished the
		// activity; the flag makes finish run once.
		if (!finishing) {
			finishing = true;
			finish();
		}
	}
	
	/**
	 * Adds a discovered storage device on the UI thread, skipping ids already listed; unlike
	 * cameras, the id check here is case-sensitive.
	 */
	@Override
	public void onNasFound(PeerEvent peerEvent) {
		final DeviceEntry entry = new DeviceEntry(SearchDeviceActivity.this, peerEvent.srcId,
				peerEvent.name, peerEvent.ipAddress, peerEvent.model);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (DeviceEntry tempEntry : nasList) {
					if (tempEntry.getId().compareTo(entry.getId()) == 0) {
						return;
					}
				}
				
				nasList.add(entry);
				Message msgRefresh = new Message();
				msgRefresh.what = msgRefreshList;
				uiHandler.sendMessage(msgRefresh);
			}
		});
	}
	
	/**
	 * Appends a camera on the UI thread unless one with the same id, ignoring case, is already
	 * there; this repeats the check in onDeviceFound because two events for one id can both pass
	 * it before either is added.
	 */
	private void addDeviceEntry(DeviceEntry entry) {
		synchronized (cameraList) {
			if (entry != null) {
				for (DeviceEntry tempEntry : cameraList) {
					if (tempEntry.getId().equalsIgnoreCase(entry.getId())) {
						return;
					}
				}
				deviceCount++;
				cameraList.add(entry);
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	
}
