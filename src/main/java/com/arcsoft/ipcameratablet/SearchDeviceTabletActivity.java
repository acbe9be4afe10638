/*
 * Runs the tablet camera-setup screen as a mode machine over currentMode: camera search, Wi-Fi
 * choice, storage destination and, for setup type 2, an ad-hoc completion page. DeviceSearcher
 * reports cameras and storage targets through the DeviceDiscoveryCallback methods, which hand work
 * to the UI thread through uiHandler or runOnUiThread, so the devices, nasDevices and wifiList
 * lists and the single DeviceAdapter change there. Renames, Wi-Fi lists, Wi-Fi and storage results
 * and login outcomes arrive as broadcasts handled by deviceReceiver. Next steps forward through
 * switchMode and the back controls step back through handleKeyMode. Completing setup from the
 * camera, Wi-Fi or NAS step logs into the cloud if needed, merges the found cameras into the
 * downloaded devices.xml, uploads it when it changed and leaves through openMainScreen; the ad-hoc
 * page runs a camera check instead.
 */
package com.arcsoft.ipcameratablet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.CameraDataListener;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.cloud.CloudCallback;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.cloud.DownloadCallback;
import com.arcsoft.closeli.data.AccountBean;
import com.arcsoft.closeli.data.WifiConnectResult;
import com.arcsoft.closeli.data.WifiEntry;
import com.arcsoft.closeli.discovery.AccountCredentials;
import com.arcsoft.closeli.discovery.CloudAuthRequest;
import com.arcsoft.closeli.discovery.ConfigSendTask;
import com.arcsoft.closeli.discovery.DeviceDiscoveryCallback;
import com.arcsoft.closeli.discovery.DeviceItem;
import com.arcsoft.closeli.discovery.DeviceSearcher;
import com.arcsoft.closeli.discovery.DiscoveryMessage;
import com.arcsoft.closeli.discovery.PeerEvent;
import com.arcsoft.closeli.discovery.PrepareSearchActivity;
import com.arcsoft.closeli.discovery.StorageTarget;
import com.arcsoft.closeli.discovery.WifiDialogHelper;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.service.ServiceHelper;
import com.arcsoft.closeli.setting.CameraSettingActivity;
import com.arcsoft.closeli.setting.WifiConfigSender;
import com.arcsoft.closeli.ui.login.LoginActivity;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BackgroundTask;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.closeli.utils.WifiUtils;
import com.arcsoft.closeli.widget.CheckableRelativeLayout;
import com.arcsoft.closeli.widget.PullToRefreshListView;
import com.arcsoft.common.BitmapLoader;
import com.closeli.cotcloud.aws.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class SearchDeviceTabletActivity extends BaseActivity implements DeviceDiscoveryCallback {

	/**
	 * Account credentials taken from the launching intent; they are passed back unchanged to
	 * PrepareSearchActivity on back, to every cloud and DeviceManager login, and to each camera in
	 * account and Wi-Fi settings.
	 */
	String username;
	String password;
	String cloudToken;
	String unifiedId;
	private ProgressDialog progressDialog;
	/**
	 * Device ID list from the intent, only forwarded when returning to PrepareSearchActivity;
	 * deviceIdCount records its length and stays 0 when the extra is absent.
	 */
	String[] deviceIdList;
	private int deviceIdCount;

	/**
	 * Counts cameras accepted by addDevice; reset whenever the devices list is cleared for a new
	 * search and in onDestroy.
	 */
	int cameraCount;

	private GridView deviceGrid;
	/**
	 * One adapter serves whichever list is visible: each show*Mode method except the ad-hoc one
	 * builds a fresh DeviceAdapter and attaches it to the grid, the Wi-Fi list or the NAS list.
	 */
	DeviceAdapter adapter;

	/**
	 * Screen width in pixels and density factor, captured once in onCreate from the default
	 * display.
	 */
	int screenWidth;
	float screenDensity;

	private LinearLayout tipsLayout;
	private LinearLayout wifiConfigTipsLayout;
	private LinearLayout storageDestinationLayout;
	private LinearLayout storageDestinationLayout2;
	private LinearLayout adHocLayout;
	/**
	 * Created lazily by the first search or Wi-Fi list request and stopped before each new one, so
	 * one discovery runs at a time; stopped again in onDestroy.
	 */
	DeviceSearcher discoverer;
	/**
	 * At most one dialog is tracked: every dialog method dismisses the previous one before
	 * assigning the new one here.
	 */
	private AlertDialog currentDialog;
	/**
	 * Values 0 to 7 are uiHandler message codes, not screen modes: 1 starts a search, 2 reports a
	 * finished search, 6 adds a device, 7 refreshes the adapter. modeNasSearch and firstIndex
	 * share the value 1, so both reach the same handler case.
	 */
	private final int modeSearch = 0;
	private final int modeNasSearch = 1;
	private final int modeAdHoc = 2;
	private final int modeFour = 4;
	private final int modeFive = 5;
	private final int modeSix = 6;
	private final int modeSeven = 7;
	/**
	 * Screen modes kept in currentMode; the Next button, the back button and the back key all
	 * branch on it.
	 */
	final int modeCamera = 1001;
	final int modeWifi = 1002;
	final int modeNasStorage = 1003;
	final int modeAdHocDone = 1004;
	int currentMode = modeCamera;
	private final int none = -1;

	/**
	 * Holds the camera-check task started by startCameraCheck.
	 */
	BackgroundTask<?, ?, ?> searchTask;
	/**
	 * Message codes as well: defaultIndex (0) refreshes the adapter and firstIndex (1) starts a
	 * search.
	 */
	final int defaultIndex = 0;
	final int firstIndex = 1;

	private final String logTag = "SearchDeviceActivity";
	/**
	 * SSID most recently sent to the cameras from the Wi-Fi dialog; loadWifiList resets it to
	 * null, and the account-result handler uses it to mark that entry as connected.
	 */
	String connectingSsid;
	/**
	 * True when launched from sign-up; openMainScreen then goes to LoginActivity instead of
	 * MainActivity.
	 */
	boolean firstRun = false;

	private PullToRefreshListView deviceListView;
	/**
	 * Cameras found in the current search; the list is its own lock for addDevice, onDeviceFound,
	 * the search start and teardown.
	 */
	ArrayList<DeviceItem> devices = new ArrayList<DeviceItem>();
	ArrayList<DeviceItem> nasDevices = new ArrayList<DeviceItem>();
	/**
	 * Networks reported by the first camera; each reload ends the list with the placeholder entry
	 * from WifiEntry.create.
	 */
	ArrayList<WifiEntry> wifiList = new ArrayList<WifiEntry>();
	/**
	 * Wi-Fi setting results keyed by camera srcId; the summary is built once its size equals the
	 * number of cameras, so a repeated result from one camera replaces rather than adds.
	 */
	Map<String, WifiConnectResult> accountResults = new HashMap<String, WifiConnectResult>();
	private ToggleButton storageToggle;
	ListView nasListView;
	ImageButton cloudChooseButton;

	LinearLayout nextLayout;
	View refreshView;

	/**
	 * Set when the activity is opened only to change storage: it starts in NAS mode, Next finishes
	 * the activity and the back controls leave NAS mode alone.
	 */
	boolean changeStorageMode;
	/**
	 * Storage-setting state per camera key: 0 pending, 1 succeeded, -1 failed; SetRecordDevice
	 * broadcasts update it and a retry resends only entries that are not 1.
	 */
	HashMap<String, Integer> storageResults;
	/**
	 * Set by networkReceiver when the connection drops in Wi-Fi mode; cleared before each camera
	 * is sent new Wi-Fi settings.
	 */
	boolean networkDown = false;

	/**
	 * Decoded in onCreate and recycled in onDestroy.
	 */
	Bitmap loadingBitmap;
	/**
	 * Icon bitmaps are decoded on first use by getWifiIcon and getArrowBitmap and recycled in
	 * onDestroy; the e variants are the ones returned when isAdHoc is true.
	 */
	private Bitmap wifi0eBitmap;
	private Bitmap wifi1eBitmap;
	private Bitmap wifi2eBitmap;
	private Bitmap wifi3eBitmap;
	private Bitmap wifi4eBitmap;
	private Bitmap wifi0Bitmap;
	private Bitmap wifi1Bitmap;
	private Bitmap wifi2Bitmap;
	private Bitmap wifi3Bitmap;
	private Bitmap wifi4Bitmap;
	private Bitmap arrowBitmap;

	/**
	 * Static forwarders through which the helper classes in separate files, such as
	 * SearchDeviceTabletActivity$1$1$1, reach these private instance methods.
	 */
	static Bitmap getWifiIcon(SearchDeviceTabletActivity activity, boolean isAdHoc, int level) {
		return activity.getWifiIcon(isAdHoc, level);
	}

	static void showWifiDialog(SearchDeviceTabletActivity activity, WifiEntry wifi) {
		activity.showWifiDialog(wifi);
	}

	static void addDevice(SearchDeviceTabletActivity activity, DeviceItem item) {
		activity.addDevice(item);
	}

	static void showInfoDialog(SearchDeviceTabletActivity activity, String message) {
		activity.showInfoDialog(message);
	}

	static void handleKeyMode(SearchDeviceTabletActivity activity, int mode) {
		activity.handleKeyMode(mode);
	}

	static void switchMode(SearchDeviceTabletActivity activity, int mode) {
		activity.switchMode(mode);
	}

	static void showConfirmDialog(SearchDeviceTabletActivity activity, String message) {
		activity.showConfirmDialog(message);
	}

	/**
	 * Add a new device item
	 * 
	 * @param item
	 *            Device info
	 */
	private void addDevice(DeviceItem item) {
		// Runs on the UI thread through the modeSix message and checks duplicates again under the
		// lock, because onDeviceFound's own check and this add happen at different times; a srcId
		// already present, compared without case, is ignored, and so is null.
		synchronized (devices) {
			if (item != null) {
				for (DeviceItem i : devices) {
					if (i.getSrcId().equalsIgnoreCase(item.getSrcId())) {
						return;
					}
				}
				cameraCount++;
				devices.add(item);
				// The adapter reads devices, so it is told of each addition.
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before the super call and removed at the end of onDestroy, so discovery
		// events reach this activity for its whole life.
		DeviceManager.addListener(discoveryCallback);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_device);

		loadingBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.camera_loading);

		Intent intent = getIntent();
		username = intent.getStringExtra("com.closeli.cotcloud.aws.username");
		password = intent.getStringExtra("com.closeli.cotcloud.aws.password");
		cloudToken = intent
				.getStringExtra("com.closeli.cotcloud.aws.cloudtoken");
		unifiedId = intent
				.getStringExtra("com.closeli.cotcloud.aws.unifiedID");
		firstRun = intent.getBooleanExtra("com.closeli.cotcloud.aws.FromSignUp",
				false);
		deviceIdList = intent
				.getStringArrayExtra("com.closeli.cotcloud.aws.DeviceIdList");
		if (deviceIdList != null) {
			deviceIdCount = deviceIdList.length;
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenDensity = metrics.density;
		changeStorageMode = getIntent().getBooleanExtra(
				"com.closeli.cotcloud.aws.ChangeStorage", false);
		// bindViews must run before either show*Mode call, because those attach adapters to the
		// views it looks up.
		bindViews();

		// A storage-change launch skips camera search and searches for storage targets at once,
		// with an empty result map ready for the cloud retry logic.
		if (changeStorageMode) {
			storageResults = new HashMap<String, Integer>();
			showNasMode(true);
		} else {
			// Normal launch: showDeviceMode(true) sends firstIndex, which starts the camera
			// search.
			showDeviceMode(true);
		}

		// Both receivers are unregistered in onDestroy; networkReceiver only sets networkDown,
		// while deviceReceiver handles the setup results.
		IntentFilter networkIntent = new IntentFilter();
		networkIntent.addAction("com.closeli.cotcloud.aws.NetworkStateChanged");
		registerReceiver(networkReceiver, networkIntent);

		IntentFilter deviceFilter = new IntentFilter();
		deviceFilter.addAction("com.closeli.cotcloud.aws.SetDeviceName");
		deviceFilter.addAction("com.closeli.cotcloud.aws.GetWifiInfoCompleted");
		deviceFilter.addAction("com.closeli.cotcloud.aws.SetWifiAccountCompleted");
		deviceFilter.addAction("com.closeli.cotcloud.aws.logincompleted");
		deviceFilter.addAction("com.closeli.cotcloud.aws.SetRecordDevice");
		registerReceiver(deviceReceiver, deviceFilter);

	}

	/**
	 * Looks up views and wires listeners. The NAS, ad-hoc and Wi-Fi tip views are looked up only
	 * when their feature or setup type applies, so those fields can stay null and the show*Mode
	 * methods test them.
	 */
	private void bindViews() {
		findViewById(R.id.sign_up_back_logo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The back logo mirrors onKeyDown: from camera mode it returns to
						// PrepareSearchActivity with the same extras, elsewhere it steps back one
						// mode through handleKeyMode, and in a storage-change launch NAS mode
						// ignores it.
						switch (currentMode) {
						case modeCamera:
							Intent intent = new Intent();
							intent.putExtra(
									"com.closeli.cotcloud.aws.username",
									username);
							intent.putExtra(
									"com.closeli.cotcloud.aws.password",
									password);
							intent.putExtra(
									"com.closeli.cotcloud.aws.cloudtoken",
									cloudToken);
							intent.putExtra(
									"com.closeli.cotcloud.aws.unifiedID",
									unifiedId);
							intent.putExtra(
									"com.closeli.cotcloud.aws.FromSignUp",
									firstRun);
							intent.putExtra(
									"com.closeli.cotcloud.aws.DeviceIdList",
									deviceIdList);
							intent.setClass(SearchDeviceTabletActivity.this,
									PrepareSearchActivity.class);
							startActivity(intent);
							// finishing guards against calling finish twice when several paths end
							// the activity.
							if (!finishing) {
								finishing = true;
								finish();
							}
							break;
						case modeWifi:
							handleKeyMode(currentMode);
							break;
						case modeNasStorage:
							if (!changeStorageMode) {
								handleKeyMode(currentMode);
							}
							break;
						case modeAdHocDone:
							handleKeyMode(currentMode);
							break;
						default:
							break;
						}
					}
				});

		deviceGrid = (GridView) findViewById(R.id.device_list);
		deviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a camera acts only in camera mode.
				switch (currentMode) {
				case modeCamera:
					if (position <= devices.size()) {
						DeviceItem item = devices.get(position);
						if (item != null) {
							// With Wi-Fi config and NAS both disabled and a setup type other than
							// 2 there is no later step, so a tap completes setup: log in if
							// needed, then merge and upload the device config.
							if (!AppConfig.wifiConfigEnabled && !AppConfig.nasEnabled
									&& AppConfig.productType.getSetupType() != 2) {
								showProgress(null,
										getString(R.string.msg_22));
								// loginState 0 or 2 first needs CloudService.login; any other
								// value goes straight to downloadDeviceConfig.
								if (CloudService.loginState != 0
										&& CloudService.loginState != 2) {
									downloadDeviceConfig();
									break;
								}
								// A false return ends the flow at once: progress closed, long
								// toast shown, main screen opened; otherwise the callback
								// continues it.
								if (!CloudService.login(
										SearchDeviceTabletActivity.this, username,
										password, cloudToken, unifiedId,
										new CloudCallback() {
											@Override
											public void onResult(int error,
													AccountBean response) {
												// The login counts as done only when error is 0 and
												// an account came back; otherwise the progress
												// closes and a toast shows while the screen stays.
												if (error == 0
														&& response != null) {
													downloadDeviceConfig();
												} else {
													dismissProgress();
													AppUtils.showToast(
															getBaseContext(),
															getString(R.string.msg_25));
												}
											}
										})) {
									dismissProgress();
									AppUtils.showLongToast(getBaseContext(),
											getString(R.string.msg_25));
									openMainScreen();
								}
								break;
							}
							// Otherwise a per-camera task runs for the tapped item and the screen
							// moves to the next mode.
							new SearchDeviceTabletActivity$24$1(SearchDeviceTabletActivity.this, item)
									.execute((Void[]) null);
							switchMode(currentMode);
						}
					}
					break;
				default:
					break;
				}
			}
		});

		deviceListView = (PullToRefreshListView) findViewById(R.id.list);
		deviceListView.setDivider(null);
		// setOverScrollMode needs API level 9.
		if (AppUtils.getSdkVersion() >= 9) {
			deviceListView
					.setOverScrollMode(android.view.View.OVER_SCROLL_NEVER);
		}
		// Stamps the pull-to-refresh header with the current short date and time.
		deviceListView.setRefreshTime(DateFormat.getDateTimeInstance(
				DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(
				Long.valueOf(System.currentTimeMillis())).toString());

		deviceListView.setOnItemClickListener(new SearchDeviceTabletActivity$25(this));

		deviceListView.setXListViewListener(new SearchDeviceTabletActivity$26(this));

		refreshView = findViewById(R.id.search_refresh);
		refreshView.setOnClickListener(new SearchDeviceTabletActivity$27(this));

		nextLayout = (LinearLayout) findViewById(R.id.search_next);
		nextLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Next acts per mode; the last step of each configuration ends with a login plus
				// downloadDeviceConfig, which leaves through openMainScreen.
				switch (currentMode) {
				case modeCamera:
					if (!AppConfig.wifiConfigEnabled && !AppConfig.nasEnabled
							&& AppConfig.productType.getSetupType() != 2) {
						showProgress(null, getString(R.string.msg_22));
						if (CloudService.loginState != 0
								&& CloudService.loginState != 2) {
							downloadDeviceConfig();
							break;
						}
						if (!CloudService.login(
								SearchDeviceTabletActivity.this, username, password,
								cloudToken, unifiedId, new CloudCallback() {
									@Override
									public void onResult(int error,
											AccountBean response) {
										if (error == 0
												&& response != null) {
											downloadDeviceConfig();
										} else {
											dismissProgress();
											AppUtils.showToast(getBaseContext(),
													getString(R.string.msg_25));
										}
									}
								})) {
							dismissProgress();
							AppUtils.showLongToast(getBaseContext(),
									getString(R.string.msg_25));
							openMainScreen();
						}
						break;
					}
					// The $28$1 task runs only when a camera was found, but the mode still
					// advances either way.
					if (devices.size() > 0) {
						new SearchDeviceTabletActivity$28$1(SearchDeviceTabletActivity.this)
								.execute((Void[]) null);
					}
					switchMode(currentMode);
					break;
				case modeWifi:
					// In Wi-Fi mode, without NAS and with a setup type other than 2, Wi-Fi is the
					// last step and completes setup; otherwise the screen moves on to NAS or the
					// ad-hoc page.
					if (!AppConfig.nasEnabled && AppConfig.productType.getSetupType() != 2) {
						showProgress(null, getString(R.string.msg_22));
						if (CloudService.loginState != 0
								&& CloudService.loginState != 2) {
							downloadDeviceConfig();
							break;
						}
						if (!CloudService.login(SearchDeviceTabletActivity.this,
								username, password, cloudToken, unifiedId,
								new CloudCallback() {
									@Override
									public void onResult(int error,
											AccountBean response) {
										if (error == 0
												&& response != null) {
											downloadDeviceConfig();
										} else {
											dismissProgress();
											AppUtils.showToast(getBaseContext(),
													getString(R.string.msg_25));
										}
									}
								})) {
							dismissProgress();
							AppUtils.showLongToast(getBaseContext(),
									getString(R.string.msg_25));
							openMainScreen();
						}
						break;
					}
					switchMode(currentMode);
					break;
				case modeNasStorage:
					// A storage-change launch has nothing to upload, so Next just closes the
					// activity.
					if (changeStorageMode) {
						if (!finishing) {
							finishing = true;
							finish();
						}
						break;
					}
					// In a normal flow the NAS page is the last step, so Next completes setup
					// here.
					showProgress(null, getString(R.string.msg_22));
					if (CloudService.loginState != 0
							&& CloudService.loginState != 2) {
						downloadDeviceConfig();
						break;
					}
					if (!CloudService.login(SearchDeviceTabletActivity.this,
							username, password, cloudToken, unifiedId,
							new CloudCallback() {
								@Override
								public void onResult(int error,
										AccountBean response) {
									if (error == 0
											&& response != null) {
										downloadDeviceConfig();
									} else {
										dismissProgress();
										AppUtils.showToast(getBaseContext(),
												getString(R.string.msg_25));
									}
								}
							})) {
						dismissProgress();
						AppUtils.showLongToast(getBaseContext(),
								getString(R.string.msg_25));
						openMainScreen();
					}
					break;
				case modeAdHocDone:
					// The ad-hoc page needs a found camera to verify. With a DeviceManager session
					// the check starts now; otherwise loginAccount runs, and a logincompleted
					// broadcast with result 0 starts it. With no camera the main screen opens.
					if (devices.size() > 0) {
						if (DeviceManager.isLoggedIn()) {
							startCameraCheck();
						} else {
							loginAccount();
						}
					} else {
						openMainScreen();
					}

					break;
				default:
					break;
				}

			}
		});

		tipsLayout = (LinearLayout) findViewById(R.id.search_tips_layout);
		// Storage views exist only when NAS is enabled or for a storage-change launch.
		if (AppConfig.nasEnabled || changeStorageMode) {
			nasListView = (ListView) findViewById(R.id.list_nas);
			nasListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Choosing a NAS row clears the cloud radio, records the row and stores its
					// srcId as the storage destination, then sends that target to every found
					// camera on port 9005.
					cloudChooseButton.setImageResource(R.drawable.setup_3_radio_n);
					nasListView.setSelection(position);
					selectedNasIndex = position;
					nasListView.invalidateViews();
					try {
						DeviceItem item = nasDevices.get(selectedNasIndex);
						if (item != null) {
							PreferenceStore
									.getInstance(getApplicationContext(),
											"GeneralInfo")
									.putString("com.closeli.cotcloud.aws.StorageDestination",
											item.getSrcId()).commit();
						}
						StorageTarget target = new StorageTarget();
						target.ipAddress = item.getIp();
						target.destination = item.getSrcId();
						for (DeviceItem i : devices) {
							discoverer.sendStorageSetting(i.getSrcId(), i.getIp(), 9005, target);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Turning the toggle on posts modeNasSearch (1), the same code as firstIndex, so
			// uiHandler starts a NAS search; turning it off empties the NAS list.
			storageToggle = (ToggleButton) findViewById(R.id.storage_destination);
			storageToggle
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {
							if (arg1) {
								findViewById(R.id.btn_on).setVisibility(
										View.VISIBLE);
								findViewById(R.id.btn_off).setVisibility(
										View.GONE);
								Message msg = new Message();
								msg.what = modeNasSearch;
								uiHandler.sendMessage(msg);
							} else {
								findViewById(R.id.btn_on).setVisibility(
										View.GONE);
								findViewById(R.id.btn_off).setVisibility(
										View.VISIBLE);
								nasDevices.clear();
								adapter.notifyDataSetChanged();
							}
						}
					});
			storageToggle.setVisibility(View.GONE);
			((CheckableRelativeLayout) findViewById(R.id.arcsoft_cloud_layout))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (changeStorageMode) {
								String cloudStorage = "";
								if (PreferenceStore
										.getInstance(getApplicationContext(),
												"GeneralInfo")
										.getString("com.closeli.cotcloud.aws.StorageDestination",
												"").equals("ArcSoftCloud")) {
									cloudStorage = "";
								} else {
									cloudStorage = "ArcSoftCloud";
								}
								// With results from an earlier attempt, only cameras not yet at 1
								// are resent and reset to 0; for {A:1, B:-1} only B is sent. If
								// all were at 1 nothing is sent and the progress closes at once.
								if (storageResults != null
										&& storageResults.size() > 0) {
									Context context = SearchDeviceTabletActivity.this;
									boolean needShow = false;
									showProgress(null,
											getString(R.string.connecting_message));
									for (String key : storageResults.keySet()) {
										if (storageResults.get(key) != 1) {
											WifiConfigSender sender = new WifiConfigSender(
													context, DeviceManager
															.getSession(), key,
													cloudStorage, "0.0.0.0", 10);
											sender.send();
											// 0 marks the camera pending until its SetRecordDevice
											// broadcast arrives.
											storageResults.put(key, 0);
											needShow = true;
										}
									}
									if (!needShow) {
										dismissProgress();
									}
								} else {
									// First attempt: every key in DeviceManager.deviceMap is sent
									// the new destination and marked 0. An empty map closes the
									// progress at once, and a null map only shows the failure
									// toast.
									ConcurrentHashMap<String, String> map = DeviceManager.deviceMap;
									if (map != null) {
										Context context = SearchDeviceTabletActivity.this;
										if (storageResults == null) {
											storageResults = new HashMap<String, Integer>();
										} else {
											storageResults.clear();
										}
										boolean needShow = false;
										showProgress(null,
												getString(R.string.connecting_message));
										for (String key : map.keySet()) {
											WifiConfigSender sender = new WifiConfigSender(
													context, DeviceManager
															.getSession(), key,
													cloudStorage, "0.0.0.0", 10);
											sender.send();
											storageResults.put(key, 0);
											needShow = true;
										}
										if (!needShow) {
											dismissProgress();
										}
									} else {
										AppUtils.showLongToast(
												SearchDeviceTabletActivity.this,
												getString(R.string.set_storage_failed));
									}
								}
							} else {
								selectedNasIndex = -1;
								nasListView.invalidateViews();
								try {
									PreferenceStore
											.getInstance(getApplicationContext(),
													"GeneralInfo")
											.putString("com.closeli.cotcloud.aws.StorageDestination",
													"ArcSoftCloud").commit();
									StorageTarget target = new StorageTarget();
									target.ipAddress = "0.0.0.0";
									target.destination = "ArcSoftCloud";
									for (DeviceItem i : devices) {
										discoverer.sendStorageSetting(i.getSrcId(), i.getIp(), 9005, target);
									}
									cloudChooseButton
											.setImageResource(R.drawable.setup_3_radio_c);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});

			cloudChooseButton = (ImageButton) findViewById(R.id.choose_cloud);
			cloudChooseButton.setClickable(false);
			// The radio starts from the stored destination, so it is checked only when
			// ArcSoftCloud was saved before.
			if (PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo")
					.getString("com.closeli.cotcloud.aws.StorageDestination", "")
					.equals("ArcSoftCloud")) {
				cloudChooseButton.setImageResource(R.drawable.setup_3_radio_c);
			} else {
				cloudChooseButton.setImageResource(R.drawable.setup_3_radio_n);
			}

			storageDestinationLayout = (LinearLayout) findViewById(R.id.storage_destination_layout);
			storageDestinationLayout2 = (LinearLayout) findViewById(R.id.storage_destination_layout2);
		}

		// Ad-hoc views are wired only for setup type 2.
		if (AppConfig.productType.getSetupType() == 2) {
			adHocLayout = (LinearLayout) findViewById(R.id.ad_hoc_ll_completed);
			findViewById(R.id.search_device_rl_go_wifi).setOnClickListener(
					new SearchDeviceTabletActivity$5(this));
		}

		// Wi-Fi tip views exist only with Wi-Fi config enabled; setup type 2 relabels the
		// choose-network text.
		if (AppConfig.wifiConfigEnabled) {
			wifiConfigTipsLayout = (LinearLayout) findViewById(R.id.wifi_config_tips_layout);
			if (AppConfig.productType.getSetupType() == 2) {
				((TextView) findViewById(R.id.search_tv_choose_wifi))
						.setText(R.string.choose_home_network);
			}
		}
	}

	/**
	 * -1 means no NAS row is selected; otherwise it holds the row index.
	 */
	int selectedNasIndex = -1;
	/**
	 * Set by the first path that finishes the activity, so finish is called once.
	 */
	boolean finishing = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same rules as the back logo and consumes the event. The
		// exception is NAS mode in a storage-change launch, where the key falls through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (currentMode) {
			case modeCamera:
				Intent intent = new Intent();
				intent.putExtra("com.closeli.cotcloud.aws.username", username);
				intent.putExtra("com.closeli.cotcloud.aws.password", password);
				intent.putExtra("com.closeli.cotcloud.aws.cloudtoken",
						cloudToken);
				intent.putExtra("com.closeli.cotcloud.aws.unifiedID", unifiedId);
				intent.putExtra("com.closeli.cotcloud.aws.FromSignUp", firstRun);
				intent.putExtra("com.closeli.cotcloud.aws.DeviceIdList",
						deviceIdList);
				intent.setClass(SearchDeviceTabletActivity.this,
						PrepareSearchActivity.class);
				startActivity(intent);
				if (!finishing) {
					finishing = true;
					finish();
				}
				return true;
			case modeWifi:
				handleKeyMode(currentMode);
				return true;
			case modeNasStorage:
				if (!changeStorageMode) {
					handleKeyMode(currentMode);
					return true;
				}
				break;
			case modeAdHocDone:
				handleKeyMode(currentMode);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Ends both pull-to-refresh states and stamps the header with the current time.
	 */
	final void stopRefreshing() {
		deviceListView.stopRefresh();
		deviceListView.stopLoadMore();
		deviceListView.setRefreshTime(DateFormat.getDateTimeInstance(
				DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(
				Long.valueOf(System.currentTimeMillis())).toString());
	}

	/**
	 * Shows the updating progress and runs the $6 task, kept in searchTask.
	 */
	final void startCameraCheck() {
		showProgress(null, getString(R.string.updating));
		searchTask = new SearchDeviceTabletActivity$6(this).execute(new Void[0]);

	}

	/**
	 * Downloads devices.xml into the cache config folder, and the callback writes a merged copy to
	 * temp.xml. Each existing device keeps its id and its first name child. Every found camera
	 * whose srcId is not listed is appended and announced with an AddCamera broadcast. The merged
	 * file is uploaded only when a camera was added; otherwise it is deleted and the main screen
	 * opens.
	 */
	final void downloadDeviceConfig() {
		final String bakFolder = getCacheDir().getAbsolutePath() + "/config/";
		CloudService.downloadFile(SearchDeviceTabletActivity.this, bakFolder,
				"devices.xml", new SearchDeviceTabletActivity$7(SearchDeviceTabletActivity.this) {

					@Override
					public void onComplete(int cloudResult) {
						// Download config file
						if (cloudResult == 0) {
							// Only cloudResult 0 parses the file; any other value logs, shows a
							// toast on the UI thread and opens the main screen.
							FileInputStream in = null;
							FileOutputStream out = null;
							try {
								File config = new File(bakFolder + "devices.xml");
								in = new FileInputStream(config);
								// The downloaded file is parsed fully into a DOM before temp.xml
								// is written, so reading and writing use separate files.
								Element root = DocumentBuilderFactory
										.newInstance().newDocumentBuilder()
										.parse(in).getDocumentElement();
								NodeList list = root
										.getElementsByTagName("device");
								File newconfig = new File(bakFolder + "temp.xml");
								out = new FileOutputStream(
										newconfig);
								XmlSerializer serializer = Xml.newSerializer();
								serializer.setOutput(out, "UTF-8");
								// temp.xml gets a device-list root; the newline and tab text nodes
								// put one element on each line.
								serializer.startDocument("UTF-8", true);
								serializer.text("\n");
								serializer.startTag(null, "device-list");

								boolean newdevice = false;
								list = root.getElementsByTagName("device");
								ArrayList<String> oldList = new ArrayList<String>();
								// Every existing device is copied, and its id is remembered so
								// found cameras can be tested against it.
								for (int i = 0; i < list.getLength(); i++) {
									Element device = (Element) list.item(i);

									serializer.text("\n\t");
									serializer.startTag(null, "device");
									serializer.attribute(null, "id",
											device.getAttribute("id"));
									oldList.add(device.getAttribute("id"));

									NodeList nameList = device.getChildNodes();
									// Only the first child named name, in any case, is copied; a
									// device with no name child is written without one.
									for (int index = 0; index < nameList
											.getLength(); index++) {
										if (nameList.item(index).getNodeName()
												.equalsIgnoreCase("name")) {
											serializer.text("\n\t\t");
											serializer.startTag(null, "name");
											serializer.text(nameList.item(index)
													.getTextContent());
											serializer.endTag(null, "name");
											break;
										}
									}

									serializer.text("\n\t");
									serializer.endTag(null, "device");

								}
								// ArrayList.contains compares with equals, so an id that differs
								// only in case counts as new. When setup type is not 2, new and
								// known cameras alike are sent the account credentials and,
								// without NAS, a cloud storage target.
								for (DeviceItem item : devices) {
									if (!oldList.contains(item.srcId)) {
										newdevice = true;
										serializer.text("\n\t");
										serializer.startTag(null, "device");
										serializer.attribute(null, "id",
												item.srcId);

										serializer.text("\n\t\t");
										serializer.startTag(null, "name");
										serializer.text(item.name);
										serializer.endTag(null, "name");

										serializer.text("\n\t");
										serializer.endTag(null, "device");

										// ConfigResult true tells AddCamera receivers that the
										// camera was configured.
										Intent intent = new Intent(
												"com.closeli.cotcloud.aws.AddCamera");
										intent.putExtra(
												"com.closeli.cotcloud.aws.src",
												item.srcId);
										intent.putExtra(
												"com.closeli.cotcloud.aws.Title",
												item.name);
										intent.putExtra(
												"com.closeli.cotcloud.aws.ConfigResult",
												true);
										sendBroadcast(intent);
										Logger.error(logTag,
												"Send broadcast to add new device, srcId="
														+ item.srcId);

										if (AppConfig.productType.getSetupType() != 2) {
											AccountCredentials credentials = new AccountCredentials(
													username, password);
											discoverer.sendAccountSetting(item.srcId, item.ip, 9005,
													credentials);
											if (!AppConfig.nasEnabled) {
												StorageTarget target = new StorageTarget();
												target.ipAddress = "0.0.0.0";
												target.destination = "ArcSoftCloud";
												discoverer.sendStorageSetting(item.getSrcId(),
														item.getIp(), 9005, target);
											}
										}
									} else {
										if (AppConfig.productType.getSetupType() != 2) {
											AccountCredentials credentials = new AccountCredentials(
													username, password);
											discoverer.sendAccountSetting(item.srcId, item.ip, 9005,
													credentials);
											if (!AppConfig.nasEnabled) {
												StorageTarget target = new StorageTarget();
												target.ipAddress = "0.0.0.0";
												target.destination = "ArcSoftCloud";
												discoverer.sendStorageSetting(item.getSrcId(),
														item.getIp(), 9005, target);
											}
										}
									}
								}
								serializer.text("\n");
								serializer.endTag(null, "device-list");
								serializer.endDocument();
								// The streams are closed before the upload so temp.xml is complete
								// on disk.
								out.flush();
								out.close();
								in.close();

								// The upload callback $7$1 receives this callback and the temp
								// file.
								if (newdevice) {
									CloudService.uploadFile(newconfig.getAbsolutePath(),
											new SearchDeviceTabletActivity$7$1(this, newconfig));
								} else {
									dismissProgress();
									if (newconfig.exists()) {
										newconfig.delete();
									}
									openMainScreen();
								}
							} catch (Exception e) {
								// Any parse, write or I/O failure closes both streams, shows the
								// failure toast on the UI thread and still opens the main screen.
								closeQuietly(in);
								closeQuietly(out);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dismissProgress();
										AppUtils.showLongToast(getBaseContext(),
														getString(R.string.msg_25));
									}
								});
								e.printStackTrace();
								openMainScreen();
							}
						} else {
							Logger.error(logTag, "Download config file failed.");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissProgress();
									AppUtils.showLongToast(getBaseContext(),
													getString(R.string.msg_25));
								}
							});
							openMainScreen();
						}
					}
				});
	}

	/**
	 * Decoded on the first call and cached; onDestroy recycles it.
	 */
	final Bitmap getArrowBitmap() {
		if (arrowBitmap == null) {
			arrowBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.arrow_2);
		}
		return arrowBitmap;
	}

	/**
	 * Maps a signal level to one of five cached icons per family, picking the e family when
	 * isAdHoc is true. Levels 4 and 5 share the top icon, and any other value, such as -1 or 6,
	 * falls back to the level 0 icon; level 5 with isAdHoc returns wifi4e. Each bitmap is decoded
	 * only on its first request.
	 */
	private Bitmap getWifiIcon(boolean isAdHoc, int level) {
		Bitmap bitmap = null;
		if (isAdHoc) {
			switch (level) {
			case 0:
				if (wifi0eBitmap == null) {
					wifi0eBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.wifi0e);
				}
				bitmap = wifi0eBitmap;
				break;
			case 1:
				if (wifi1eBitmap == null) {
					wifi1eBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.wifi1e);
				}
				bitmap = wifi1eBitmap;
				break;
			case 2:
				if (wifi2eBitmap == null) {
					wifi2eBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.wifi2e);
				}
				bitmap = wifi2eBitmap;
				break;
			case 3:
				if (wifi3eBitmap == null) {
					wifi3eBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.wifi3e);
				}
				bitmap = wifi3eBitmap;
				break;
			case 4:
			case 5:
				if (wifi4eBitmap == null) {
					wifi4eBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.wifi4e);
				}
				bitmap = wifi4eBitmap;
				break;
			default:
				if (wifi0eBitmap == null) {
					wifi0eBitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.wifi0e);
				}
				bitmap = wifi0eBitmap;
				break;
			}
		} else {
			switch (level) {
			case 0:
				if (wifi0Bitmap == null) {
					wifi0Bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.wifi0);
				}
				bitmap = wifi0Bitmap;
				break;
			case 1:
				if (wifi1Bitmap == null) {
					wifi1Bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.wifi1);
				}
				bitmap = wifi1Bitmap;
				break;
			case 2:
				if (wifi2Bitmap == null) {
					wifi2Bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.wifi2);
				}
				bitmap = wifi2Bitmap;
				break;
			case 3:
				if (wifi3Bitmap == null) {
					wifi3Bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.wifi3);
				}
				bitmap = wifi3Bitmap;
				break;
			case 4:
			case 5:
				if (wifi4Bitmap == null) {
					wifi4Bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.wifi4);
				}
				bitmap = wifi4Bitmap;
				break;
			default:
				if (wifi0Bitmap == null) {
					wifi0Bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.wifi0);
				}
				bitmap = wifi0Bitmap;
				break;
			}
		}
		return bitmap;
	}

	final void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		// Returning to this screen clears the ad-hoc connecting flag for setup type 2 and the
		// setup-interrupted flag, then redraws the current list.
		if (AppConfig.productType.getSetupType() == 2) {
			AppConfig.adHocConnecting = false;
		}
		AppConfig.setupInterrupted = false;
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Teardown order: dialogs closed, receivers unregistered (an error there is only printed),
		// discovery stopped, all cached bitmaps and camera images recycled, the device list
		// cleared under its lock, and the discovery listener from onCreate removed before
		// super.onDestroy.
		dismissProgress();
		if (currentDialog != null) {
			currentDialog.dismiss();
		}
		try {
			unregisterReceiver(networkReceiver);
			unregisterReceiver(deviceReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		cameraCount = 0;
		wifiList.clear();
		nasDevices.clear();
		if (discoverer != null) {
			discoverer.stop();
		}
		if (loadingBitmap != null) {
			loadingBitmap.recycle();
		}
		if (wifi0eBitmap != null) {
			wifi0eBitmap.recycle();
		}
		if (wifi1eBitmap != null) {
			wifi1eBitmap.recycle();
		}
		if (wifi2eBitmap != null) {
			wifi2eBitmap.recycle();
		}
		if (wifi3eBitmap != null) {
			wifi3eBitmap.recycle();
		}
		if (wifi4eBitmap != null) {
			wifi4eBitmap.recycle();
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
		// Each camera image is recycled in its own try, so one failure, such as an item without an
		// image, does not stop the rest.
		for (DeviceItem item : devices) {
			try {
				item.getImage().recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		synchronized (devices) {
			devices.clear();
		}
		DeviceManager.removeListener(discoveryCallback);
		super.onDestroy();
	}

	/**
	 * Forward step. Camera mode goes to Wi-Fi when Wi-Fi config is on or setup type is 2,
	 * otherwise to NAS. Wi-Fi mode goes to the ad-hoc page for setup type 2, otherwise to NAS.
	 * Other modes are left unchanged.
	 */
	private void switchMode(int mode) {
		switch (mode) {
		case modeCamera:
			if (AppConfig.wifiConfigEnabled || AppConfig.productType.getSetupType() == 2) {
				showWifiMode(true);
			} else {
				showNasMode(true);
			}
			break;
		case modeWifi:
			if (AppConfig.productType.getSetupType() == 2) {
				showAdHocMode();
			} else {
				showNasMode(true);
			}
			break;
		}
	}

	/**
	 * Backward step. Wi-Fi returns to camera mode with a new search. NAS returns to Wi-Fi without
	 * reloading the list, or to camera mode without searching. The ad-hoc page returns to Wi-Fi
	 * with a reload when Wi-Fi config is on or setup type is 2, otherwise to camera mode without
	 * searching.
	 */
	private void handleKeyMode(int mode) {
		switch (mode) {
		case modeWifi:
			showDeviceMode(true);
			break;
		case modeNasStorage:
			if (AppConfig.wifiConfigEnabled) {
				showWifiMode(false);
			} else {
				showDeviceMode(false);
			}
			break;
		case modeAdHocDone:
			if (AppConfig.wifiConfigEnabled || AppConfig.productType.getSetupType() == 2) {
				showWifiMode(true);
			} else {
				showDeviceMode(false);
			}
			break;
		}
	}

	/**
	 * Shows only the camera grid and labels the button Next when a later step exists and Done
	 * otherwise. It also empties the device list and attaches a fresh adapter; busyUi true sends
	 * firstIndex to start the search.
	 */
	private void showDeviceMode(Boolean busyUi) {
		currentMode = modeCamera;
		findViewById(R.id.rootview).setBackgroundColor(
				getResources().getColor(R.color.clr_camera_setting_bg));
		if (tipsLayout != null) {
			tipsLayout.setVisibility(View.GONE);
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
		if (adHocLayout != null) {
			adHocLayout.setVisibility(View.GONE);
		}
		if (deviceGrid != null) {
			deviceGrid.setVisibility(View.VISIBLE);
		}
		if (deviceListView != null) {
			deviceListView.setVisibility(View.GONE);
		}
		if (nasListView != null) {
			nasListView.setVisibility(View.GONE);
		}

		if (AppConfig.wifiConfigEnabled || AppConfig.nasEnabled) {
			((TextView) findViewById(R.id.search_tv_next)).setText(R.string.next);
		} else {
			((TextView) findViewById(R.id.search_tv_next)).setText(R.string.done);
		}

		// Earlier cameras are dropped even when busyUi is false; no search runs then, and the grid
		// stays empty until one is started.
		cameraCount = 0;
		synchronized (devices) {
			devices.clear();
		}
		adapter = null;
		adapter = new DeviceAdapter(SearchDeviceTabletActivity.this);
		deviceGrid.setAdapter(adapter);
		if (busyUi) {
			uiHandler.sendEmptyMessage(firstIndex);
		}
	}

	/**
	 * Shows the Wi-Fi list and labels the button Next when NAS or setup type 2 adds a step, Done
	 * otherwise. It also empties wifiList and attaches a fresh adapter; busyUi true reloads the
	 * list from the first camera.
	 */
	private void showWifiMode(boolean busyUi) {
		currentMode = modeWifi;
		findViewById(R.id.rootview).setBackgroundColor(
				getResources().getColor(R.color.setting_bg));
		if (tipsLayout != null) {
			tipsLayout.setVisibility(View.GONE);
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
		if (adHocLayout != null) {
			adHocLayout.setVisibility(View.GONE);
		}
		if (deviceListView != null) {
			deviceListView.setVisibility(View.VISIBLE);
		}
		if (nasListView != null) {
			nasListView.setVisibility(View.GONE);
		}
		if (deviceGrid != null) {
			deviceGrid.setVisibility(View.GONE);
		}

		if (AppConfig.nasEnabled || AppConfig.productType.getSetupType() == 2) {
			((TextView) findViewById(R.id.search_tv_next)).setText(R.string.next);
		} else {
			((TextView) findViewById(R.id.search_tv_next)).setText(R.string.done);
		}

		wifiList.clear();
		adapter = null;
		adapter = new DeviceAdapter(SearchDeviceTabletActivity.this);
		deviceListView.setAdapter(adapter);
		if (busyUi) {
			loadWifiList();
		}
	}

	/**
	 * Shows the storage choices and the NAS list, labels the button Done and empties nasDevices
	 * with a fresh adapter. busyUi true sends firstIndex, which searches for storage targets
	 * because currentMode is now NAS. The background colour is left as the previous mode set it.
	 */
	private void showNasMode(boolean busyUi) {
		currentMode = modeNasStorage;
		if (tipsLayout != null) {
			tipsLayout.setVisibility(View.GONE);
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
		if (adHocLayout != null) {
			adHocLayout.setVisibility(View.GONE);
		}
		if (deviceListView != null) {
			deviceListView.setVisibility(View.GONE);
		}
		if (nasListView != null) {
			nasListView.setVisibility(View.VISIBLE);
		}

		((TextView) findViewById(R.id.search_tv_next)).setText(R.string.done);

		nasDevices.clear();
		adapter = null;
		adapter = new DeviceAdapter(SearchDeviceTabletActivity.this);
		nasListView.setAdapter(adapter);
		if (busyUi) {
			uiHandler.sendEmptyMessage(firstIndex);
		}
	}

	/**
	 * Shows only the ad-hoc completion layout; the adapter and lists are kept, and the grid's
	 * visibility is not touched.
	 */
	private void showAdHocMode() {
		currentMode = modeAdHocDone;
		if (tipsLayout != null) {
			tipsLayout.setVisibility(View.GONE);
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
		if (adHocLayout != null) {
			adHocLayout.setVisibility(View.VISIBLE);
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
	 * Needs at least one found camera, otherwise it shows a failure toast. The list starts with
	 * only the placeholder entry and connectingSsid is reset. The Wi-Fi list is then requested
	 * from the first camera's address, and the answer arrives as the GetWifiInfoCompleted
	 * broadcast.
	 */
	final void loadWifiList() {
		if (devices.size() > 0) {
			WifiEntry wifi = WifiEntry.create(SearchDeviceTabletActivity.this,
					"");
			wifiList.add(wifi);

			connectingSsid = null;
			uiHandler.sendEmptyMessage(modeSeven);
			showProgress(null, getString(R.string.searching_wifi));
			// Only the first camera is asked for networks; the chosen settings are later sent to
			// all found cameras.
			String host = devices.get(0).ip;
			if (discoverer == null) {
				discoverer = new DeviceSearcher();
			} else {
				discoverer.stop();
			}
			discoverer.requestWifiList(getApplicationContext(), host);
		} else {
			AppUtils.showToast(SearchDeviceTabletActivity.this, getString(R.string.get_wifi_failed));
		}
	}

	/**
	 * An already connected network gets a read-only dialog with OK. Any other network gets an
	 * input dialog whose Connect button validates the input and sends the settings to every found
	 * camera.
	 */
	private void showWifiDialog(final WifiEntry wifi) {
		if (currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.wifi_connect_dlg, null);
		final WifiDialogHelper helper = new WifiDialogHelper(
				SearchDeviceTabletActivity.this, v, wifi);
		if (wifi.connected) {
			helper.setConnectedMode(true);
			if (AppUtils.getSdkVersion() < 11) {
				v.setBackgroundColor(getResources().getColor(R.color.clr_white));
			}
			currentDialog = DialogBuilder
					.newBuilder(SearchDeviceTabletActivity.this)
					.setTitle(wifi.getTitle())
					.setView(v)
					.setPositiveButton(
							getResources().getString(R.string.btn_ok),
							new SearchDeviceTabletActivity$8(this, wifi)).create();
			currentDialog.setCancelable(false);
			currentDialog.show();
		} else {
			// An entry without an SSID shows the SSID input field so a network name can be typed.
			if (TextUtils.isEmpty(wifi.getSsid())) {
				helper.showSsidInput();
			}
			// Below API 11 the dialog view gets an explicit white background.
			if (AppUtils.getSdkVersion() < 11) {
				v.setBackgroundColor(getResources().getColor(R.color.clr_white));
			}
			currentDialog = DialogBuilder
					.newBuilder(SearchDeviceTabletActivity.this)
					.setTitle(
							TextUtils.isEmpty(wifi.getTitle()) ? getString(R.string.others)
									: wifi.getTitle())
					.setView(v)
					.setPositiveButton(
							getResources().getString(R.string.connect),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									AppUtils.hideKeyboard(SearchDeviceTabletActivity.this, v);
									// Validation failures show a toast and reopen the dialog for
									// the same entry.
									if (helper.isSsidEmpty()) {
										AppUtils.showToast(
												SearchDeviceTabletActivity.this,
												getString(R.string.network_empty));
										showWifiDialog(wifi);
									} else if (!helper.isPasswordConfirmed()) {
										AppUtils.showToast(
												SearchDeviceTabletActivity.this,
												getString(R.string.confirm_password_failed));
										showWifiDialog(wifi);
									} else {
										// A new attempt discards earlier per-camera results, so
										// the summary counts only this round.
										accountResults.clear();
										// The entry of the previous attempt, or else the first
										// connected entry, is unmarked before the new SSID is
										// recorded.
										if (connectingSsid != null) {
											for (WifiEntry item : wifiList) {
												if (item.ssid
														.equalsIgnoreCase(connectingSsid)) {
													item.setConnected(false);
													uiHandler.sendEmptyMessage(modeSeven);
													break;
												}
											}
										} else {
											for (WifiEntry item : wifiList) {
												if (item.connected) {
													item.setConnected(false);
													break;
												}
											}
										}
										connectingSsid = wifi.ssid;
										showProgress(
												null,
												String.format(
														getString(R.string.connecting_to),
														helper.getWifiEntry().getTitle()));
										for (DeviceItem item : devices) {
											// For setup type 2 without NAS, cloud storage is set
											// before the Wi-Fi settings are sent.
											if (AppConfig.productType.getSetupType() == 2) {
												if (!AppConfig.nasEnabled) {
													StorageTarget target = new StorageTarget();
													target.ipAddress = "0.0.0.0";
													target.destination = "ArcSoftCloud";
													discoverer.sendStorageSetting(item.srcId,
															item.ip, 9005,
															target);
												}
											}
											// networkDown is cleared before each send;
											// networkReceiver sets it again if the connection
											// drops while in Wi-Fi mode.
											networkDown = false;
											CloudAuthRequest authRequest = new CloudAuthRequest(
													helper.getWifiEntry(),
													helper.getPassword(),
													username,
													password,
													helper.getSecurity());
											// Each camera gets its own ConfigSendTask thread on
											// port 9005; the SetWifiAccountCompleted branch of
											// deviceReceiver counts one result per camera against
											// devices.size().
											ConfigSendTask task = new ConfigSendTask(
													SearchDeviceTabletActivity.this,
													item.ip, 9005,
													authRequest,
													item.srcId, item.getName());
											new Thread(task).start();
										}
									}
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.btn_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									AppUtils.hideKeyboard(SearchDeviceTabletActivity.this, v);
								}
							}).create();
			currentDialog.setOnShowListener(new SearchDeviceTabletActivity$11(this, helper));
			currentDialog.setCancelable(false);
			currentDialog.show();
		}
	}

	final void showSearchFailedDialog() {
		if (currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
		}
		// The message depends on the mode: NAS mode shows oops_tips2, and any other mode shows
		// confirm_check_wifi filled in with the camera SSID from WifiUtils.
		currentDialog = DialogBuilder
				.newBuilder(SearchDeviceTabletActivity.this)
				.setTitle(getResources().getString(R.string.oops))
				.setMessage(
						modeNasStorage == currentMode ? getString(R.string.oops_tips2)
								: String.format(
										getString(R.string.confirm_check_wifi),
										WifiUtils.getCameraSsid(
												SearchDeviceTabletActivity.this,
												AppConfig.productType)))
				.setPositiveButton(
						getResources().getString(R.string.search_again),
						new SearchDeviceTabletActivity$14(this))
				.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new SearchDeviceTabletActivity$13(this)).create();
		currentDialog.setCancelable(false);
		currentDialog.show();
	}

	private void showInfoDialog(String message) {
		if (currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
		}
		currentDialog = DialogBuilder
				.newBuilder(SearchDeviceTabletActivity.this)
				.setTitle(getResources().getString(R.string.info_title))
				.setMessage(message)
				.setPositiveButton(
						getResources().getString(R.string.btn_ok),
						new SearchDeviceTabletActivity$15(this)).create();
		currentDialog.setCancelable(false);
		currentDialog.show();
	}

	/**
	 * Built with the default Handler constructor while the activity is constructed, so its
	 * messages run on that thread; list and adapter changes from the discovery callbacks are
	 * routed through it.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case defaultIndex:
				refreshAdapter();
				break;
			// Starts a search: the list for the current mode is emptied and Next and refresh are
			// hidden. Any running discovery is stopped, and startSearch is told whether to look
			// for storage targets.
			case firstIndex:
				if (modeCamera == currentMode) {
					showProgress(null,
							getResources().getString(R.string.searching_for_camera));
					synchronized (devices) {
						devices.clear();
					}
					cameraCount = 0;
				} else {
					showProgress(null,
							getResources().getString(R.string.searching_nas));
					nasDevices.clear();
				}
				nextLayout.setVisibility(View.GONE);
				refreshView.setVisibility(View.GONE);

				refreshAdapter();

				if (discoverer == null) {
					discoverer = new DeviceSearcher();
				} else {
					discoverer.stop();
				}
				discoverer.startSearch(SearchDeviceTabletActivity.this, username,
						password, (modeNasStorage == currentMode));
				break;
			// Search finished: an empty camera search shows the failure dialog and the refresh
			// button; any other result shows Next.
			case modeAdHoc:
				stopRefreshing();
				dismissProgress();
				if (modeCamera == currentMode && devices.size() < 1) {
					showSearchFailedDialog();
					nextLayout.setVisibility(View.GONE);
					refreshView.setVisibility(View.VISIBLE);
				} else {
					nextLayout.setVisibility(View.VISIBLE);
					refreshView.setVisibility(View.GONE);
				}
				break;
			case modeSix:
				// Posted by onDeviceFound with the new DeviceItem in obj.
				DeviceItem item = (DeviceItem) msg.obj;
				addDevice(item);
				break;
			case modeSeven:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Cameras already listed, compared without case, are dropped. When the event names a bound
	 * account, the camera is also dropped if any key in DeviceManager.deviceMap contains its
	 * srcId, both lowercased; for example key abc-cam01 contains srcId CAM01. New cameras are
	 * posted as modeSix so addDevice runs on the UI thread.
	 */
	@Override
	public synchronized void onDeviceFound(PeerEvent event) {
		synchronized (devices) {
			for (DeviceItem i : devices) {
				if (i.getSrcId().equalsIgnoreCase(event.srcId)) {
					return;
				}
			}
		}
		DeviceItem item = new DeviceItem(event.srcId, event.name,
				event.ipAddress, event.imagePath);

		// check if added
		boolean added = false;
		ConcurrentHashMap<String, String> deviceMap = DeviceManager.deviceMap;
		if (event.boundAccount != null && deviceMap != null) {
			for (String key : deviceMap.keySet()) {
				if (key.toLowerCase().contains(event.srcId.toLowerCase())) {
					added = true;
					break;
				}
			}
		}

		if (!added) {
			Message msg = new Message();
			msg.what = modeSix;
			msg.obj = item;
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Posts modeAdHoc (2), which ends the progress and shows either Next or the search-failed
	 * dialog.
	 */
	@Override
	public synchronized void onSearchFinished() {
		Message msg = new Message();
		msg.what = modeAdHoc;
		uiHandler.sendMessage(msg);
	}

	/**
	 * Loads the logo for the matching camera and posts a refresh; a null bitmap leaves the old
	 * image and posts nothing.
	 */
	@Override
	public synchronized void onDeviceImageReady(String srcId, String logoFile) {
		for (DeviceItem i : devices) {
			if (srcId != null && srcId.equalsIgnoreCase(i.getSrcId())) {
				Bitmap bitmap = BitmapLoader.load(getApplicationContext(),
						logoFile);
				if (bitmap != null) {
					i.setImage(bitmap);
					Message msg = new Message();
					msg.what = defaultIndex;
					uiHandler.sendMessage(msg);
				}
				break;
			}
		}
	}

	/**
	 * Marks the first launch as done, so later openMainScreen calls reorder MainActivity to the
	 * front.
	 */
	private void clearFirstLaunch() {
		PreferenceStore store = PreferenceStore.getInstance(getApplicationContext(),
				"GeneralInfo");
		store.putBoolean("com.closeli.cotcloud.aws.FirstLaunch", false);
		store.commit();
	}

	/**
	 * Each call opens a new indeterminate dialog. It cannot be cancelled and its key listener
	 * swallows the back key, so it stays until dismissProgress.
	 */
	final void showProgress(String title, String message) {
		progressDialog = ProgressDialog.show(
				SearchDeviceTabletActivity.this, title, message, true, true);
		progressDialog.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.loading_anim_large));
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				if (arg1 == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Does nothing when no progress is showing, so callers may call it repeatedly.
	 */
	final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Close failures are printed and ignored.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The DeviceManager login outcome arrives as the logincompleted broadcast; a CloudService
	 * login without a callback is also started when CloudService is not logged in.
	 */
	final void loginAccount() {
		showProgress(null, getString(R.string.loggin_in));
		DeviceManager.login(SearchDeviceTabletActivity.this,
				ServiceHelper.getService(), cloudToken, username, password, unifiedId);
		if (!CloudService.isLoggedIn()) {
			CloudService.login(SearchDeviceTabletActivity.this, username, password, cloudToken, unifiedId, null);
		}
	}

	/**
	 * OK is handled by $19.
	 */
	final void showMessage(String title, String message) {
		if (currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
		}
		currentDialog = DialogBuilder
				.newBuilder(SearchDeviceTabletActivity.this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(
						getResources().getString(R.string.btn_ok),
						new SearchDeviceTabletActivity$19(this)).create();
		currentDialog.setCancelable(false);
		currentDialog.show();
	}

	/**
	 * OK and Cancel are handled by $21 and $20.
	 */
	private void showConfirmDialog(String message) {
		if (currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
		}
		currentDialog = DialogBuilder
				.newBuilder(SearchDeviceTabletActivity.this)
				.setTitle(getResources().getString(R.string.info_title))
				.setMessage(message)
				.setPositiveButton(
						getResources().getString(R.string.btn_ok),
						new SearchDeviceTabletActivity$21(this))
				.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new SearchDeviceTabletActivity$20(this)).create();
		currentDialog.setCancelable(false);
		currentDialog.show();
	}

	/**
	 * firstRun leads to LoginActivity, otherwise to MainActivity; MainActivity is reordered to the
	 * front only after the first launch. The first-launch flag is cleared the first time through,
	 * and finish runs once.
	 */
	final void openMainScreen() {
		boolean isFirstLaunch = PreferenceStore.getInstance(getApplicationContext(),
				"GeneralInfo").getBoolean("com.closeli.cotcloud.aws.FirstLaunch", true);
		Intent intent = new Intent();
		if (isFirstLaunch) {
			if (firstRun) {
				intent.setClass(SearchDeviceTabletActivity.this,
						LoginActivity.class);
			} else {
				intent.setClass(SearchDeviceTabletActivity.this,
						MainActivity.class);
			}
			clearFirstLaunch();
		} else {
			if (firstRun) {
				intent.setClass(SearchDeviceTabletActivity.this,
						LoginActivity.class);
			} else {
				intent.setClass(SearchDeviceTabletActivity.this,
						MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			}
		}
		startActivity(intent);
		if (!finishing) {
			finishing = true;
			finish();
		}
	}

	/**
	 * Dispatches on the action: renames, the Wi-Fi list, Wi-Fi account results, the login result
	 * and storage results.
	 */
	private BroadcastReceiver deviceReceiver = new SearchDeviceTabletActivity$1(this) {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.SetDeviceName")) {
				String src = (String) intent
						.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
				boolean result = intent.getBooleanExtra(
						"com.closeli.cotcloud.aws.ConfigResult", false);
				String nickname = (String) intent
						.getCharSequenceExtra("com.closeli.cotcloud.aws.devicename");
				// A rename applies only on success, and only to the first camera with that srcId,
				// compared without case.
				if (result && src != null) {
					for (DeviceItem i : devices) {
						if (src.equalsIgnoreCase(i.getSrcId())) {
							i.setName(nickname);
							refreshAdapter();
							break;
						}
					}
				}
			} else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.GetWifiInfoCompleted")) {
				// The Wi-Fi list reply ends refresh and progress. A present list rebuilds wifiList
				// with the placeholder entry last; a missing list shows a failure toast.
				stopRefreshing();
				dismissProgress();
				Bundle bundle = intent.getExtras();
				ArrayList<DiscoveryMessage.WifiInfo> list = (ArrayList<DiscoveryMessage.WifiInfo>) bundle
						.getSerializable("com.closeli.cotcloud.aws.WifiInfoList");
				if (list != null) {
					wifiList.clear();
					for (DiscoveryMessage.WifiInfo info : list) {
						WifiEntry wifi = new WifiEntry(
								SearchDeviceTabletActivity.this, info);
						wifiList.add(wifi);
					}
					wifiList.add(WifiEntry.create(SearchDeviceTabletActivity.this,
							""));
					uiHandler.sendEmptyMessage(modeSeven);
				} else {
					AppUtils.showToast(SearchDeviceTabletActivity.this, getString(R.string.get_wifi_failed));
				}
			} else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.SetWifiAccountCompleted")) {
				synchronized (accountResults) {
					String src = (String) intent
							.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
					String cameraTitle = (String) intent
							.getCharSequenceExtra("com.closeli.cotcloud.aws.Title");
					boolean result = intent.getBooleanExtra(
							"com.closeli.cotcloud.aws.ConfigResult", false);
					// For setup type 2 a single result decides. A failure shows the
					// set_wifi_failed dialog, and a success starts the WaitWifiDisconnect thread
					// with $1$1.
					if (AppConfig.productType.getSetupType() == 2) {
						if (!result) {
							dismissProgress();
							showInfoDialog(getString(R.string.set_wifi_failed));
						} else {
							Thread rejoin = new Thread(
									new SearchDeviceTabletActivity$1$1(this));
							rejoin.setName("WaitWifiDisconnect");
							rejoin.start();
						}
					} else {
						// Other setups wait until every found camera has reported; with 2 cameras,
						// the first result is only stored and the second builds the summary.
						accountResults.put(src, new WifiConnectResult(
								cameraTitle, result));
						if (accountResults.size() == devices.size()) {
							dismissProgress();

							StringBuilder successBuilder = new StringBuilder();
							StringBuilder failedBuilder = new StringBuilder();
							for (String key : accountResults.keySet()) {
								if (accountResults.get(key).isSuccess()) {
									successBuilder
											.append("\n\t"
													+ accountResults.get(key)
															.getTitle());
								} else {
									failedBuilder
											.append("\n\t"
													+ accountResults.get(key)
															.getTitle());
								}
							}

							// When all succeeded, the entry for connectingSsid is marked connected
							// unless it is the last entry, the placeholder; in a 5-entry list,
							// index 4 is set false.
							if (failedBuilder.length() == 0) {
								for (WifiEntry item : wifiList) {
									if (item.getSsid().equalsIgnoreCase(connectingSsid)) {
										item.setConnected(wifiList.indexOf(item) == wifiList
												.size() - 1 ? false : true);
										uiHandler.sendEmptyMessage(modeSeven);
										break;
									}
								}
							} else {
								// Any failure lists the connected and disconnected camera titles,
								// then clears the results for the next attempt.
								successBuilder.insert(
										0,
										getString(R.string.connected) + ":");
								failedBuilder.insert(0, getString(R.string.disconnected)
										+ ":");
								String message = successBuilder.toString()
										+ "\n\n" + failedBuilder.toString();
								showInfoDialog(message);
								accountResults.clear();
							}
						}
					}
				}
			} else if (action.equals("com.closeli.cotcloud.aws.logincompleted")) {
				dismissProgress();
				// A missing result code defaults to -1, which shows the wrong-credentials message;
				// 0 continues into the camera check.
				int result = intent.getIntExtra(
						"com.closeli.cotcloud.aws.resultcode", -1);
				if (result == 0) {
					startCameraCheck();
				} else if (result == -1 || result == -5) {
					showMessage(
							getResources().getString(R.string.info_title),
							getString(R.string.username_password_wrong));
				} else if (result == -3 || result == -4) {
					showMessage(
							getResources().getString(R.string.info_title),
							getString(R.string.network_error));
				} else if (result == -6) {
					showMessage(
							getResources().getString(R.string.info_title),
							getString(R.string.remind_active_account));
				} else if (result == -8) {
					showMessage(
							getResources().getString(R.string.hmm),
							getString(R.string.user_not_exsit));
				} else {
					showMessage(
							getResources().getString(R.string.uh_oh),
							getString(R.string.login_failed));
				}
			} else if (action.equals("com.closeli.cotcloud.aws.SetRecordDevice")) {
				// Only cameras in storageResults count; a reply sets 1 or -1, and the round
				// finishes when no entry is 0. Example: {A:1, B:0} waits. Then B fails, giving
				// {A:1, B:-1}: finished but not all successful, so a toast shows and the map is
				// kept for a retry.
				String src = intent
						.getStringExtra("com.closeli.cotcloud.aws.src");
				if (storageResults != null && storageResults.containsKey(src)) {
					boolean configResult = intent.getBooleanExtra(
							"com.closeli.cotcloud.aws.ConfigResult", false);
					if (configResult) {
						storageResults.put(src, 1);
					} else {
						storageResults.put(src, -1);
					}
					boolean finished = true;
					boolean allSuccess = true;
					for (String key : storageResults.keySet()) {
						if (storageResults.get(key) == 0) {
							finished = false;
							break;
						}
						if (storageResults.get(key) == -1) {
							allSuccess = false;
						}
					}
					if (finished) {
						if (allSuccess) {
							String storage = intent
									.getStringExtra("com.closeli.cotcloud.aws.StorageDestination");
							// On full success the destination from the broadcast is stored, the
							// cloud radio updated, and the map cleared so the next change starts a
							// fresh round.
							if (storage != null) {
								PreferenceStore
										.getInstance(getApplicationContext(),
												"GeneralInfo")
										.putString("com.closeli.cotcloud.aws.StorageDestination",
												storage).commit();
								if (cloudChooseButton != null) {
									if (storage.equals("ArcSoftCloud")) {
										cloudChooseButton
												.setImageResource(R.drawable.setup_3_radio_c);
									} else {
										cloudChooseButton
												.setImageResource(R.drawable.setup_3_radio_n);
									}
								}
							}
							storageResults.clear();
						} else {
							AppUtils.showToast(SearchDeviceTabletActivity.this, getString(R.string.set_storage_failed));
						}
						// The progress closes only once every camera has replied.
						dismissProgress();
					}
				}
			}
		}
	};

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing state extra counts as connected; a drop outside Wi-Fi mode is ignored, and
			// this receiver never resets the flag.
			boolean connected = intent.getBooleanExtra(
					"com.closeli.cotcloud.aws.NetworkCurrentState", true);
			if (!connected && currentMode == modeWifi) {
				networkDown = true;
			}

		}
	};

	@Override
	public void onNasFound(PeerEvent event) {
		final DeviceItem item = new DeviceItem(event.srcId, event.name,
				event.ipAddress, event.imagePath);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (DeviceItem i : nasDevices) {
					if (i.getSrcId().compareTo(item.getSrcId()) == 0) {
						return;
					}
				}
				nasDevices.add(item);
				Message msg = new Message();
				msg.what = defaultIndex;
				uiHandler.sendMessage(msg);
			}
		});
	}
	
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Every tap is tracked, even on an untagged view.
			IPCamApplication.getInstance().trackEvent("1_Video_CameraSettings");
			
			// The DeviceItem comes from the view's tag; its name, path, srcId and IP are passed to
			// CameraSettingActivity.
			DeviceItem i = (DeviceItem) v.getTag();
			if (i != null) {
				Intent intent = new Intent();
				intent.putExtra("com.closeli.cotcloud.aws.Title", i.getName());
				intent.putExtra("com.closeli.cotcloud.aws.path", i.getPath());
				intent.putExtra("com.closeli.cotcloud.aws.src", i.getSrcId());
				intent.putExtra("com.closeli.cotcloud.aws.IpAddress", i.getIp());
				intent.setClass(SearchDeviceTabletActivity.this, CameraSettingActivity.class);
				SearchDeviceTabletActivity.this.startActivity(intent);
			}
		}
	};

	/**
	 * Registered with DeviceManager in onCreate and removed in onDestroy.
	 */
	CameraDataListener discoveryCallback = new SearchDeviceTabletActivity$22(this);
}
