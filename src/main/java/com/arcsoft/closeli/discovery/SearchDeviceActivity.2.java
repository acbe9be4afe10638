/*
 * Drives the camera setup screen: it takes the discovered cameras passed in by the starting
 * intent, asks the first one for the Wi-Fi networks it sees, lets the user send network
 * credentials and a storage destination to the listed cameras, then registers new cameras with the
 * account and leaves. Camera replies arrive as app broadcasts handled by configReceiver, discovery
 * callbacks are forwarded to the handler so that found cameras are appended on the main thread,
 * and cloud results arrive through callbacks. currentState switches between the list view and, in
 * setup mode type 2, a completed view, and the Next button and Back key act on whichever is
 * current. Dialogs are held in alertDialog and progressDialog so each new one replaces the
 * previous, and onDestroy undoes the receivers, searcher, listener and cached bitmaps set up
 * earlier.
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
import android.os.Build;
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
import com.arcsoft.closeli.CameraDataListener;
import com.arcsoft.closeli.DrawerMainActivity;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.cloud.CloudCallback;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.cloud.DownloadCallback;
import com.arcsoft.closeli.data.AccountBean;
import com.arcsoft.closeli.data.WifiConnectResult;
import com.arcsoft.closeli.data.WifiEntry;
import com.arcsoft.closeli.network.NetworkUtils;
import com.arcsoft.closeli.service.ServiceHelper;
import com.arcsoft.closeli.setting.WifiConfigSender;
import com.arcsoft.closeli.analytics.StatsEvent;
import com.arcsoft.closeli.analytics.StatsStep;
import com.arcsoft.closeli.analytics.StatsTracker;
import com.arcsoft.closeli.ui.login.LoginActivity;
import com.arcsoft.closeli.utils.ActivityLogger;
import com.arcsoft.closeli.utils.ActivityStatus;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BackgroundTask;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.closeli.widget.CheckableRelativeLayout;
import com.arcsoft.closeli.widget.PullToRefreshListView;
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Search and add devices.
 */

public class SearchDeviceActivity extends BaseActivity implements DeviceDiscoveryCallback {

    /**
     * Created by startWifiSearch and reused afterwards; the sendCommand calls in this class rely
     * on that search having run first. Stopped in onDestroy.
     */
    DeviceSearcher deviceSearcher;
    DeviceListAdapter adapter;
    /**
     * Account credentials and tokens copied from the starting intent in onCreate; they go to cloud
     * login, DeviceManager login, the per-camera config requests and the Wi-Fi account parameters.
     */
    String username;
    String password;
    String cloudToken;
    String unifiedId;

    /**
     * Codes for messages sent to handler; handleMessage switches on these values, so a new code
     * needs a matching case there.
     */
    private final int msgRefreshList = 0;
    private final int msgStartSearch = 1;
    private final int msgSearchFinished = 2;
    private final int msgDeviceFound = 6;
    private final int msgNotifyAdapter = 7;
    private final int msgImageLoaded = 8;

    /**
     * The two screens currentState can hold: the camera and Wi-Fi list, and the completed view
     * used in setup mode type 2. The Back key and the Next button both switch on these values.
     */
    private final int stateList = 1002;
    private final int stateCompleted = 1004;

    private ProgressDialog progressDialog;
    ImageButton cloudChooseButton;

    private ToggleButton storageToggle;
    ListView nasListView;
    LinearLayout nextButton;

    private LinearLayout tipsLayout;
    private LinearLayout wifiConfigTipsLayout;
    private LinearLayout storageDestinationLayout;
    private LinearLayout storageDestinationLayout2;
    private LinearLayout completedLayout;

    private PullToRefreshListView deviceListView;

    /**
     * Set from the ChangeStorage extra; it wires up the storage views even when
     * AppConfig.supportsStorageDestination is false, and makes a tap on the cloud row toggle the
     * destination through WifiConfigSender instead of the searcher.
     */
    boolean changeStorage;
    /**
     * Per-camera progress of a storage destination change, keyed by srcId: 0 means sent and
     * waiting, 1 means confirmed, -1 means the camera reported failure. Created on first use and
     * cleared only after every camera succeeds, so a failed round can be retried for the remaining
     * cameras.
     */
    HashMap<String, Integer> pendingRecordStatus;

    /**
     * The one dialog kept at a time; each show method dismisses the previous one first. A dialog
     * built while the activity is not active stays here, and onResume shows it.
     */
    AlertDialog alertDialog;
    /**
     * selectedWifi is the entry last tapped or connected to; selectedSsid is the SSID credentials
     * were last sent for, null until a connect starts and reset whenever a new Wi-Fi search
     * begins.
     */
    WifiEntry selectedWifi;
    String pendingSsid;
    String selectedSsid;
    /**
     * Starts equal to stateList and is set again by showDeviceList and showCompletedView.
     */
    int currentState = 1002;
    private final int unsetValue = -1;
    private final int zeroValue = 0;
    private final int oneValue = 1;
    private final String tag = SearchDeviceActivity.class.getSimpleName();
    private final String activityName = "SearchDeviceTbActivity";

    /**
     * Signal icons decoded on demand by getWifiIcon and recycled in onDestroy; the Enabled set is
     * used for networks that have a security type.
     */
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
    private Bitmap loadingBitmap;

    /**
     * Bundle key for the image file path in msgImageLoaded messages, paired with the src key.
     */
    private final String imagePathKey = "ItemImagePath";

    private boolean fromSignUp = false;
    /**
     * Cameras on this screen. onCreate replaces this list with the one from the intent, and later
     * finds are appended through msgDeviceFound. Its order fixes list positions, and
     * devices.get(0) is the camera asked for Wi-Fi networks and checked against the account.
     */
    ArrayList<DeviceItem> devices = new ArrayList<DeviceItem>();
    /**
     * Storage devices reported by onNasFound, unique by srcId; selectedNasIndex indexes into this
     * list and is -1 when the cloud destination is chosen.
     */
    ArrayList<DeviceItem> nasDevices = new ArrayList<DeviceItem>();
    ArrayList<WifiEntry> wifiNetworks = new ArrayList<WifiEntry>();

    /**
     * Replies to the last credential send, keyed by srcId so a repeated reply replaces an entry
     * rather than adding one; the summary runs once its size reaches devices.size().
     */
    Map<String, WifiConnectResult> connectResults = new HashMap<String, WifiConnectResult>();

    private Object lock = new Object();
    int selectedNasIndex = -1;
    BackgroundTask<?, ?, ?> searchTask;
    /**
     * Set before finish() so finishAndNavigate does not call finish() a second time, whether after
     * a Back press or when it is reached twice.
     */
    private boolean finishRequested = false;

    /**
     * Raised when a network-lost broadcast arrives while the list is showing, and reset before
     * each credential send.
     */
    boolean networkLost = false;

    /**
     * Handles replies to commands sent to cameras. It is registered without a handler, so
     * onReceive runs on the main thread and touches views, lists and dialogs directly.
     */
    private BroadcastReceiver configReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.SetDeviceName")) {
                // Renames the matching camera in place and refreshes the list; the extras are read
                // as CharSequence and cast to String.
                String src = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
                boolean result = intent.getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", false);
                String deviceName = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.devicename");
                if (result && src != null) {
                    for (DeviceItem item : devices) {
                        if (src.equalsIgnoreCase(item.getSrcId())) {
                            item.setName(deviceName);
                            refreshAdapter();
                            break;
                        }
                    }
                }
            } else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.GetWifiInfoCompleted")) {
                // The refresh spinner and progress dialog are stopped for both outcomes before the
                // reply is examined.
                finishRefresh();
                dismissProgressDialog();
                Bundle bundle = intent.getExtras();
                @SuppressWarnings("unchecked")
                ArrayList<DiscoveryMessage.WifiInfo> wifiList = (ArrayList<DiscoveryMessage.WifiInfo>) bundle.getSerializable("com.closeli.cotcloud.aws.WifiInfoList");
                if (wifiList != null) {
                    // The reply replaces the whole list. The Other entry added after the loop
                    // stays last, which the success check in the SetWifiAccountCompleted branch
                    // uses to tell it apart from scanned networks.
                    wifiNetworks.clear();
                    for (DiscoveryMessage.WifiInfo item : wifiList) {
                        WifiEntry wifiEntry = new WifiEntry(SearchDeviceActivity.this, item);
                        wifiNetworks.add(wifiEntry);
                    }
                    wifiNetworks.add(WifiEntry.createOther(SearchDeviceActivity.this, ""));
                    handler.sendEmptyMessage(msgNotifyAdapter);
                } else {
                    AppUtils.showToast(SearchDeviceActivity.this, getString(R.string.get_wifi_failed));
                }
            } else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.SetWifiAccountCompleted")) {
                synchronized (connectResults) {
                    String src = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
                    String title = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.Title");
                    boolean result = intent.getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", false);
                    // In setup mode type 2 a single reply decides: failure hides the sending tips
                    // and shows an error, success starts a WifiDisconnectWaiter thread. Other
                    // modes collect one reply per camera first.
                    if (AppConfig.setupMode.getType() == 2) {
                        if (!result) {
                            hideSendingConfigTips(false);
                            showMessageDialog(getString(R.string.set_wifi_failed));
                        } else {
                            Thread thread = new Thread(new WifiDisconnectWaiter(this));
                            thread.setName("WaitWifiDisconnect");
                            thread.start();
                        }
                    } else {
                        connectResults.put(src, new WifiConnectResult(title, result));
                        // Waits until every listed camera has answered. Example: with two cameras,
                        // the first reply gives size 1 and nothing happens; the second gives size
                        // 2 and the summary below is built.
                        if (connectResults.size() == devices.size()) {
                            dismissProgressDialog();
                            StringBuilder successMsg = new StringBuilder();
                            StringBuilder failedMsg = new StringBuilder();
                            for (String srcKey : connectResults.keySet()) {
                                if (connectResults.get(srcKey).isSuccess()) {
                                    successMsg.append("\n\t" + connectResults.get(srcKey).getTitle());
                                } else {
                                    failedMsg.append("\n\t" + connectResults.get(srcKey).getTitle());
                                }
                            }
                            if (failedMsg.length() == 0) {
                                for (WifiEntry wifiItem : wifiNetworks) {
                                    if (wifiItem.getSsid().equalsIgnoreCase(selectedSsid)) {
                                        // Marks the chosen network connected unless it is the last
                                        // entry, the Other placeholder. With three scanned
                                        // networks plus Other, a match at index 3 equals size-1
                                        // and is set unconnected. connectResults is not cleared on
                                        // this path; the next connect attempt clears it.
                                        boolean enabled = wifiNetworks.indexOf(wifiItem) == wifiNetworks.size() - 1 ? false : true;
                                        wifiItem.setConnected(enabled);
                                        handler.sendEmptyMessage(msgNotifyAdapter);
                                        break;
                                    }
                                }
                            } else {
                                // At least one camera failed: both groups are listed under headers
                                // in one message, and the results are cleared so the next round
                                // starts empty.
                                successMsg.insert(0, getString(R.string.connected) + ":");
                                failedMsg.insert(0, getString(R.string.disconnected) + ":");
                                String allMsg = successMsg.toString() + "\n\n" + failedMsg.toString();
                                showMessageDialog(allMsg);
                                connectResults.clear();
                            }
                        }
                    }

                }
            } else if (action.equals("com.closeli.cotcloud.aws.SetRecordDevice")) {
                String srcId = intent.getStringExtra("com.closeli.cotcloud.aws.src");
                // Replies for cameras outside the current round are ignored.
                if (pendingRecordStatus != null && pendingRecordStatus.containsKey(srcId)) {
                    boolean configResult = intent.getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", false);
                    if (configResult) {
                        pendingRecordStatus.put(srcId, 1);
                    } else {
                        pendingRecordStatus.put(srcId, -1);
                    }
                    // A round is complete once no entry is still 0, and successful only if none is
                    // -1. Example: {A:1, B:0} stops at B and keeps waiting; {A:1, B:-1} is
                    // complete but failed, shows a toast and keeps the map, so a retry resends
                    // only to B.
                    boolean completed = true;
                    boolean success = true;
                    for (String k : pendingRecordStatus.keySet()) {
                        if (pendingRecordStatus.get(k) == 0) {
                            completed = false;
                            break;
                        }
                        if (pendingRecordStatus.get(k) == -1) {
                            success = false;
                        }
                    }

                    if (completed) {
                        if (success) {
                            // The destination comes back in the reply and is saved to GeneralInfo;
                            // the radio button is checked only for the cloud value.
                            String dest = intent.getStringExtra("com.closeli.cotcloud.aws.StorageDestination");
                            if (dest != null) {
                                PreferenceStore preferences = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
                                preferences.putString("com.closeli.cotcloud.aws.StorageDestination", dest).commit();
                                if (cloudChooseButton != null) {
                                    if (dest.equals("ArcSoftCloud")) {
                                        cloudChooseButton.setImageResource(R.drawable.setup_3_radio_c);
                                    } else {
                                        cloudChooseButton.setImageResource(R.drawable.setup_3_radio_n);
                                    }
                                }
                            }
                            pendingRecordStatus.clear();
                        } else {
                            AppUtils.showToast(SearchDeviceActivity.this, getString(R.string.set_storage_failed));
                        }
                        // The progress dialog stays up until the whole round has completed,
                        // whatever the outcome.
                        dismissProgressDialog();
                    }

                }
            }
        }
    };

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context paramContext, Intent intent) {
            // A missing extra counts as network OK, and the flag is raised only while the list is
            // showing.
            boolean isNetworkOk = intent.getBooleanExtra("com.closeli.cotcloud.aws.NetworkCurrentState", true);
            if (!isNetworkOk) {
                if (currentState == stateList) {
                    networkLost = true;
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener is added before super.onCreate and removed near the end of onDestroy.
        DeviceManager.addListener(deviceChangeListener);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_device_adhoc_tbl);
        loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_loading);

        username = getIntent().getStringExtra("com.closeli.cotcloud.aws.username");
        password = getIntent().getStringExtra("com.closeli.cotcloud.aws.password");
        cloudToken = getIntent().getStringExtra("com.closeli.cotcloud.aws.cloudtoken");
        unifiedId = getIntent().getStringExtra("com.closeli.cotcloud.aws.unifiedID");
        fromSignUp = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.FromSignUp", false);
        // Replaces the empty list created at field initialisation with the one from the starting
        // activity.
        devices = (ArrayList<DeviceItem>) getIntent().getSerializableExtra("com.closeli.cotcloud.aws.DeviceList");

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        changeStorage = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.ChangeStorage", false);

        // Views must exist before showDeviceList, which builds the adapter and starts the Wi-Fi
        // search against the first camera.
        initViews();

        currentState = stateList;
        showDeviceList(true);

        IntentFilter networkStateIntentFilter = new IntentFilter();
        networkStateIntentFilter.addAction("com.closeli.cotcloud.aws.NetworkStateChanged");
        registerAppReceiver(networkReceiver, networkStateIntentFilter);

        // Receivers are registered after the views and adapter exist, since their handlers update
        // both.
        IntentFilter configIntentFilter = new IntentFilter();
        configIntentFilter.addAction("com.closeli.cotcloud.aws.SetDeviceName");
        configIntentFilter.addAction("com.closeli.cotcloud.aws.GetWifiInfoCompleted");
        configIntentFilter.addAction("com.closeli.cotcloud.aws.SetWifiAccountCompleted");
        configIntentFilter.addAction("com.closeli.cotcloud.aws.logincompleted");
        configIntentFilter.addAction("com.closeli.cotcloud.aws.SetRecordDevice");
        registerAppReceiver(configReceiver, configIntentFilter);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it; earlier versions use the plain form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private void initViews() {

        findViewById(R.id.sign_up_back_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deviceListView = (PullToRefreshListView) findViewById(R.id.list);
        deviceListView.setDivider(null);
        if (AppUtils.getSdkVersion() >= 9) {
            deviceListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        deviceListView.setRefreshTime(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault())
                .format(Long.valueOf(System.currentTimeMillis())).toString());
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not a data row: positions 1 to devices.size() are cameras and
                // later ones are Wi-Fi entries. Example: with two cameras, position 4 maps to
                // wifiNetworks index 4-1-2 = 1. Wi-Fi rows react only in the list state.
                if (position >= (devices.size() + 1)) {
                    if (currentState == stateList) {
                        CheckableRelativeLayout layout = (CheckableRelativeLayout) view;
                        layout.toggle();
                        selectedWifi = wifiNetworks.get(position - 1 - devices.size());
                        // The connected mark is flipped before the dialog opens, and
                        // showWifiConnectDialog picks its dialog from this new value.
                        selectedWifi.setConnected(!selectedWifi.connected);
                        handler.sendEmptyMessage(msgNotifyAdapter);
                        showWifiConnectDialog(wifiNetworks.get(position - 1 - devices.size()));
                    }
                } else {
                    LinearLayout linearLayout = (LinearLayout) view;
                    // The camera is stored as the view tag because deviceClickListener reads it
                    // from there.
                    linearLayout.setTag(devices.get(position - 1));
                    deviceClickListener.onClick(linearLayout);
                }
            }
        });

        deviceListView.setXListViewListener(new XListViewListenerImpl(this));

        nextButton = (LinearLayout) findViewById(R.id.search_next);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (currentState) {
                    case stateList:
                        // When storage choice or setup mode type 2 applies, Next only moves on
                        // through onStateSelected; otherwise it finishes setup by rewriting the
                        // cloud device list, logging in to CloudService first when loginState is 0
                        // or 2.
                        if (AppConfig.supportsStorageDestination || AppConfig.setupMode.getType() == 2) {
                            onStateSelected(currentState);
                        } else {
                            showProgressDialog(null, getString(R.string.msg_22));
                            if (CloudService.loginState != 0 && CloudService.loginState != 2) {
                                downloadDeviceConfig();
                            } else {
                                // The download starts only after a result of 0 with a non-null
                                // account; any other result closes the progress dialog and shows
                                // the failure toast.
                                CloudService.login(SearchDeviceActivity.this, username, password, cloudToken, unifiedId, new CloudCallback() {
                                    @Override
                                    public void onResult(int result, AccountBean account) {
                                        if (result == 0 && account != null) {
                                            downloadDeviceConfig();
                                        } else {
                                            dismissProgressDialog();
                                            AppUtils.showToast(getBaseContext(), getString(R.string.msg_25));
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    case stateCompleted:
                        // On the completed view Next requires Wi-Fi. With cameras present it
                        // starts the account check and, if DeviceManager is not logged in, also
                        // starts a login; with none it closes with a result.
                        if (!NetworkUtils.isWifiConnected(SearchDeviceActivity.this)) {
                            showResetWifiDialog();
                        } else {
                            StatsTracker.track(StatsEvent.AddNewCamera, StatsStep.Step1);
                            if (devices.size() > 0) {
                                startCameraCheck();
                                if (!DeviceManager.isLoggedIn()) {
                                    dismissProgressDialog();
                                    startLogin();
                                }
                            } else {
                                finishAndNavigate(true);
                            }
                        }
                        break;
                }
            }
        });
        // Hidden until hideSendingConfigTips is called with true.
        nextButton.setVisibility(View.GONE);

        tipsLayout = (LinearLayout) findViewById(R.id.search_tips_layout);

        // Storage views are wired only when a destination can be chosen or changed; otherwise
        // nasListView, storageToggle, cloudChooseButton and the storage layouts stay null, and the
        // null checks in showDeviceList and the SetRecordDevice branch rely on that.
        if (AppConfig.supportsStorageDestination || changeStorage) {
            nasListView = (ListView) findViewById(R.id.list_nas);
            nasListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing a storage device unchecks the cloud radio, saves that device's
                    // srcId as the destination and sends its address and srcId to every listed
                    // camera on port 9005; any exception is printed and the selection stays.
                    cloudChooseButton.setImageResource(R.drawable.setup_3_radio_n);
                    nasListView.setSelection(position);
                    selectedNasIndex = position;
                    nasListView.invalidateViews();
                    try {
                        DeviceItem item = nasDevices.get(selectedNasIndex);
                        if (item != null) {
                            PreferenceStore preferences = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
                            preferences.putString("com.closeli.cotcloud.aws.StorageDestination", item.getSrcId()).commit();
                        }
                        WifiConfigParam param = new WifiConfigParam();
                        param.address = item.getIpAddress();
                        param.destination = item.getSrcId();
                        for (DeviceItem device : devices) {
                            deviceSearcher.sendCommand(device.getSrcId(), device.getIpAddress(), 9005, param);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            storageToggle = (ToggleButton) findViewById(R.id.storage_destination);
            storageToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Checking starts a storage search through msgStartSearch; unchecking empties
                    // nasDevices and refreshes the adapter.
                    if (isChecked) {
                        findViewById(R.id.btn_on).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_off).setVisibility(View.GONE);
                        Message message = new Message();
                        message.what = msgStartSearch;
                        handler.sendMessage(message);
                    } else {
                        findViewById(R.id.btn_on).setVisibility(View.GONE);
                        findViewById(R.id.btn_off).setVisibility(View.VISIBLE);
                        nasDevices.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            storageToggle.setVisibility(View.GONE);

            CheckableRelativeLayout storageLayout = (CheckableRelativeLayout) findViewById(R.id.arcsoft_cloud_layout);
            storageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // In change mode a tap flips the saved destination between the cloud value and
                    // an empty string and pushes it to cameras with WifiConfigSender; replies
                    // arrive as SetRecordDevice broadcasts that update pendingRecordStatus.
                    if (changeStorage) {
                        String destination;
                        PreferenceStore preferences = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
                        if (preferences.getString("com.closeli.cotcloud.aws.StorageDestination", "").equals("ArcSoftCloud")) {
                            destination = "";
                        } else {
                            destination = "ArcSoftCloud";
                        }

                        boolean sending = false;
                        // A round already exists: resend only to cameras not yet at 1 and mark
                        // them 0 again. If all are already 1, nothing is sent and the dialog
                        // closes at once.
                        if (pendingRecordStatus != null && pendingRecordStatus.size() > 0) {
                            showProgressDialog(null, getString(R.string.connecting_message));
                            for (String srcId : pendingRecordStatus.keySet()) {
                                if (pendingRecordStatus.get(srcId) != 1) {
                                    WifiConfigSender configSender = new WifiConfigSender(SearchDeviceActivity.this,
                                            DeviceManager.getSession(), srcId, destination, "0.0.0.0", 10);
                                    configSender.send();
                                    pendingRecordStatus.put(srcId, 0);
                                    sending = true;
                                }
                            }

                            if (!sending) {
                                dismissProgressDialog();
                            }
                        } else {
                            // No round yet: start one for every srcId in DeviceManager.deviceMap,
                            // each at 0. A null map shows the failure toast instead.
                            ConcurrentHashMap<String, String> allDevices = DeviceManager.deviceMap;
                            if (allDevices != null) {
                                showProgressDialog(null, getString(R.string.connecting_message));
                                if (pendingRecordStatus == null) {
                                    pendingRecordStatus = new HashMap<String, Integer>();
                                } else {
                                    pendingRecordStatus.clear();
                                }
                                for (String srcId : allDevices.keySet()) {
                                    WifiConfigSender configSender = new WifiConfigSender(SearchDeviceActivity.this,
                                            DeviceManager.getSession(), srcId, destination, "0.0.0.0", 10);
                                    configSender.send();
                                    pendingRecordStatus.put(srcId, 0);
                                    sending = true;
                                }

                                if (!sending) {
                                    dismissProgressDialog();
                                }
                            } else {
                                AppUtils.showLongToast(SearchDeviceActivity.this, getString(R.string.set_storage_failed));
                            }
                        }
                    } else {
                        // Outside change mode the cloud is chosen directly: the storage device
                        // selection is cleared, the cloud value saved and sent to each listed
                        // camera, and the radio checked without waiting for replies.
                        selectedNasIndex = -1;
                        nasListView.invalidateViews();
                        try {
                            PreferenceStore preferences = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
                            preferences.putString("com.closeli.cotcloud.aws.StorageDestination", "ArcSoftCloud").commit();
                            WifiConfigParam param = new WifiConfigParam();
                            param.address = "0.0.0.0";
                            param.destination = "ArcSoftCloud";
                            for (DeviceItem device : devices) {
                                deviceSearcher.sendCommand(device.getSrcId(), device.getIpAddress(), 9005, param);
                            }

                            cloudChooseButton.setImageResource(R.drawable.setup_3_radio_c);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // The radio is not clickable itself; its state follows the saved destination here, and
            // later the row taps, storage device taps and SetRecordDevice replies.
            cloudChooseButton = (ImageButton) findViewById(R.id.choose_cloud);
            cloudChooseButton.setClickable(false);
            PreferenceStore preferences = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
            if (preferences.getString("com.closeli.cotcloud.aws.StorageDestination", "").equals("ArcSoftCloud")) {
                cloudChooseButton.setImageResource(R.drawable.setup_3_radio_c);
            } else {
                cloudChooseButton.setImageResource(R.drawable.setup_3_radio_n);
            }

            storageDestinationLayout = (LinearLayout) findViewById(R.id.storage_destination_layout);
            storageDestinationLayout2 = (LinearLayout) findViewById(R.id.storage_destination_layout2);
        }

        // Only setup mode type 2 has the completed layout that showCompletedView toggles; its
        // go-Wi-Fi row gets a GoWifiClickListener.
        if (AppConfig.setupMode.getType() == 2) {
            completedLayout = (LinearLayout) findViewById(R.id.ad_hoc_ll_completed);
            View adHoc = findViewById(R.id.search_device_rl_go_wifi);
            adHoc.setOnClickListener(new GoWifiClickListener(this));
        }

        if (AppConfig.supportsWifiConfig) {
            wifiConfigTipsLayout = (LinearLayout) findViewById(R.id.wifi_config_tips_layout);
            if (AppConfig.setupMode.getType() == 2) {
                TextView choose_wifi_tv = (TextView) findViewById(R.id.search_tv_choose_wifi);
                choose_wifi_tv.setText(R.string.choose_camera_network);
            }
        }
    }


    /**
     * Ends both pull states of the list and stamps the current time, formatted short for the
     * default locale, as the last refresh time.
     */
    final void finishRefresh() {
        deviceListView.stopRefresh();
        deviceListView.stopLoadMore();
        String refreshTime = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault())
                .format(Long.valueOf(System.currentTimeMillis())).toString();
        deviceListView.setRefreshTime(refreshTime);
    }

    final void startCameraCheck() {
        showProgressDialog(null, getString(R.string.updating));

        searchTask = new CameraCheckTask(this).execute();
    }

    /**
     * Downloads devices.xml into the cache, writes temp.xml keeping each listed device's id and
     * first name element and appending every listed camera absent from it, and uploads temp.xml
     * only if something was added. Cameras are also sent the credentials and, when destinations
     * are not selectable, the cloud destination. Every other outcome ends in
     * finishAndNavigate(false).
     */
    final void downloadDeviceConfig() {
        final String configDir = getCacheDir().getAbsolutePath() + "/config/";
        CloudService.downloadFile(this, configDir, "devices.xml", new DownloadCallback() {

            @Override
            public void onResult(int result) {
                if (result == 0) {
                    FileInputStream input = null;
                    FileOutputStream output = null;
                    try {
                        File file = new File(configDir + "devices.xml");
                        input = new FileInputStream(file);
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        try {
                            // These two SAX features turn off resolving of external general and
                            // parameter entities while the downloaded file is parsed.
                            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        } catch (ParserConfigurationException ignored) {
                            // Not every parser supports these features.
                        }
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        Document doc = builder.parse(input);

                        Element root = doc.getDocumentElement();
                        root.getElementsByTagName("device");

                        File newFile = new File(configDir + "temp.xml");
                        output = new FileOutputStream(newFile);
                        XmlSerializer serializer = Xml.newSerializer();
                        serializer.setOutput(output, "UTF-8");
                        serializer.startDocument("UTF-8", true);
                        serializer.text("\n");
                        serializer.startTag(null, "device-list");
                        // Copy pass: for each device element the id is kept and recorded in
                        // srcList, and only the first child named name, ignoring case, is copied;
                        // other children are dropped.
                        NodeList deviceNodes = root.getElementsByTagName("device");
                        ArrayList<String> srcList = new ArrayList<String>();
                        for (int i = 0; i < deviceNodes.getLength(); i++) {
                            Element element = (Element) deviceNodes.item(i);
                            serializer.text("\n\t");
                            serializer.startTag(null, "device");
                            serializer.attribute(null, "id", element.getAttribute("id"));
                            srcList.add(element.getAttribute("id"));
                            NodeList childNodes = element.getChildNodes();
                            for (int j = 0; j < childNodes.getLength(); j++) {
                                if (childNodes.item(j).getNodeName().equalsIgnoreCase("name")) {
                                    serializer.text("\n\t\t");
                                    serializer.startTag(null, "name");
                                    serializer.text(childNodes.item(j).getTextContent());
                                    serializer.endTag(null, "name");
                                    break;
                                }
                            }
                            serializer.text("\n\t");
                            serializer.endTag(null, "device");
                        }
                        // Append pass over the listed cameras: one absent from srcList is written
                        // with its name and announced with an AddCamera broadcast. Example: file
                        // ids {A} and cameras {A, B} write B and set foundnew.
                        boolean foundnew = false;
                        for (DeviceItem item : devices) {
                            if (!srcList.contains(item.srcId)) {
                                serializer.text("\n\t");
                                serializer.startTag(null, "device");
                                serializer.attribute(null, "id", item.srcId);
                                serializer.text("\n\t\t");
                                serializer.startTag(null, "name");
                                serializer.text(item.name);
                                serializer.endTag(null, "name");
                                serializer.text("\n\t");
                                serializer.endTag(null, "device");

                                Intent intent = new Intent("com.closeli.cotcloud.aws.AddCamera");
                                intent.putExtra("com.closeli.cotcloud.aws.src", item.srcId);
                                intent.putExtra("com.closeli.cotcloud.aws.Title", item.name);
                                intent.putExtra("com.closeli.cotcloud.aws.ConfigResult", true);
                                sendBroadcast(intent);
                                Logger.error(activityName, "Send broadcast to add new device, srcId=" + item.srcId);
                                foundnew = true;
                            }
                            // Outside setup mode type 2, every camera, new or not, is sent the
                            // login credentials, plus the cloud destination when destinations are
                            // not selectable.
                            if (AppConfig.setupMode.getType() != 2) {
                                DeviceConfigRequest param = new DeviceConfigRequest(username, password);
                                deviceSearcher.sendCommand(item.srcId, item.ipAddress, 9005, param);

                                if (!AppConfig.supportsStorageDestination) {
                                    WifiConfigParam restoreParam = new WifiConfigParam();
                                    restoreParam.address = "0.0.0.0";
                                    restoreParam.destination = "ArcSoftCloud";
                                    deviceSearcher.sendCommand(item.getSrcId(), item.getIpAddress(), 9005, restoreParam);
                                }
                            }

                        }

                        serializer.text("\n");
                        serializer.endTag(null, "device-list");
                        serializer.endDocument();
                        // The streams are flushed and closed before the upload reads temp.xml;
                        // closeQuietly in finally covers paths that throw earlier.
                        output.flush();
                        output.close();
                        input.close();
                        // With a new camera the rewritten file is uploaded and
                        // ConfigUploadCallback takes over; otherwise temp.xml is deleted and the
                        // screen closes through finishAndNavigate(false).
                        if (foundnew) {
                            CloudService.uploadFile(newFile.getAbsolutePath(), new ConfigUploadCallback(SearchDeviceActivity.this, newFile));
                        } else {
                            dismissProgressDialog();
                            if (newFile.exists()) {
                                newFile.delete();
                            }
                            finishAndNavigate(false);
                        }
                    } catch (Exception e) {
                        // Any failure while parsing, writing or sending shows the generic error on
                        // the UI thread and still leaves the screen.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                AppUtils.showLongToast(getBaseContext(), getString(R.string.msg_25));
                            }
                        });
                        e.printStackTrace();
                        finishAndNavigate(false);
                    } finally {
                        closeQuietly(input);
                        closeQuietly(output);
                    }

                } else {
                    Logger.error(activityName, "Download config file failed.");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            AppUtils.showLongToast(getBaseContext(), getString(R.string.msg_25));
                        }
                    });
                    finishAndNavigate(false);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in both known states: on the list it finishes and marks
        // finishRequested; on the completed view it returns to the list, which starts a new Wi-Fi
        // search.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (currentState) {
                case stateList:
                    this.handleBackPress(currentState);
                    return true;
                case stateCompleted:
                    this.handleBackPress(currentState);
                    return true;
                default:
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // In setup mode type 2 both pause flags in AppConfig are cleared; other modes clear only
        // paused.
        ActivityLogger.setStatus(tag, ActivityStatus.Status_OnResume);
        if (AppConfig.setupMode.getType() == 2) {
            AppConfig.adHocPaused = false;
        }
        AppConfig.paused = false;
        // adapter exists from the showDeviceList call in onCreate, so this refresh picks up
        // changes made while paused.
        adapter.notifyDataSetChanged();
        // A dialog that was built but not shown because the activity was inactive is shown now.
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
        ActivityLogger.setStatus(tag, ActivityStatus.Status_OnPause);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // hideSendingConfigTips only posts to the handler, so its view change happens after this
        // call returns.
        hideSendingConfigTips(false);
        dismissProgressDialog();

        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        // Both unregister calls share one try, since unregisterReceiver throws for a receiver that
        // is not registered.
        try {
            unregisterReceiver(networkReceiver);
            unregisterReceiver(configReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        wifiNetworks.clear();
        nasDevices.clear();
        if (deviceSearcher != null) {
            deviceSearcher.stop();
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
        // Each camera's thumbnail is recycled in its own try, so a camera without a bitmap does
        // not stop the loop.
        for (DeviceItem item : devices) {
            try {
                item.getBitmap().recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        devices.clear();

        Logger.info(activityName, "removePeerChangedListener");
        DeviceManager.removeListener(deviceChangeListener);
        ActivityLogger.setStatus(tag, ActivityStatus.Status_OnDestroy);
        super.onDestroy();
    }

    /**
     * Decoded once on first request and reused until onDestroy recycles it.
     */
    final Bitmap getArrowBitmap() {
        if (arrowBitmap == null) {
            arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_2);
        }

        return arrowBitmap;
    }

    /**
     * Returns a cached signal icon, decoding it on first use. Levels 0 to 3 map to their own
     * icons, 4 and 5 share the strongest, and any other value falls back to level 0; secured picks
     * the Enabled set. Example: (true, 5) returns wifi4EnabledBitmap and (false, -1) returns
     * wifi0Bitmap.
     */
    Bitmap getWifiIcon(boolean secured, int level) {
        Bitmap bitmap;

        if (secured) {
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
                case 4:
                case 5:
                    if (wifi4EnabledBitmap == null) {
                        wifi4EnabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi4e);
                    }
                    bitmap = wifi4EnabledBitmap;
                    break;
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

    final void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the list state in setup mode type 2 changes anything: it switches to the completed
     * view.
     */
    private void onStateSelected(int state) {
        switch (state) {
            case stateList:
                if (AppConfig.setupMode.getType() == 2) {
                    showCompletedView();
                }
                break;
            case stateCompleted:
                break;
            default:
                break;
        }
    }

    /**
     * The parameter shadows the field. In the list state finishRequested is set before finish() so
     * finishAndNavigate will not finish again; the completed state goes back to the list.
     */
    private void handleBackPress(int currentState) {
        switch (currentState) {
            case stateList:
                finishRequested = true;
                finish();
                break;
            case stateCompleted:
                showDeviceList(true);
                break;
            default:
                break;
        }
    }

    /**
     * Resets the screen to the list state: tips, storage and completed layouts are hidden and the
     * camera list shown, and Next reads next when storage choice or setup mode type 2 applies,
     * done otherwise. wifiNetworks is cleared and a fresh DeviceListAdapter bound, dropping
     * earlier networks and marks before the optional new search.
     */
    private void showDeviceList(boolean startWifiSearch) {

        currentState = stateList;
        View rootView = findViewById(R.id.rootview);
        rootView.setBackgroundColor(getResources().getColor(R.color.setting_bg));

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

        if (completedLayout != null) {
            completedLayout.setVisibility(View.GONE);
        }

        if (deviceListView != null) {
            deviceListView.setVisibility(View.VISIBLE);
        }

        if (nasListView != null) {
            nasListView.setVisibility(View.GONE);
        }


        if (AppConfig.supportsWifiConfig) {
            TextView choose_wifi_tv = (TextView) findViewById(R.id.search_tv_choose_wifi);
            choose_wifi_tv.setText(R.string.choose_camera_network);
        }

        if (AppConfig.supportsStorageDestination) {
            TextView search_tv_next = (TextView) findViewById(R.id.search_tv_next);
            search_tv_next.setText(R.string.next);
        } else {
            if (AppConfig.setupMode.getType() == 2) {
                TextView search_tv_next = (TextView) findViewById(R.id.search_tv_next);
                search_tv_next.setText(R.string.next);
            } else {
                TextView search_tv_next = (TextView) findViewById(R.id.search_tv_next);
                search_tv_next.setText(R.string.done);
            }
        }

        final View devideline = (View) findViewById(R.id.complete_devide_line);
        devideline.setVisibility(View.VISIBLE);

        wifiNetworks.clear();
        adapter = null;
        adapter = new DeviceListAdapter(this);
        deviceListView.setAdapter(adapter);

        if (startWifiSearch) {
            startWifiSearch();
        }

    }

    /**
     * In setup mode type 2 selectedWifi must already be set, since its display name fills the
     * heading; a Wi-Fi row tap or a connect sets it.
     */
    private void showCompletedView() {
        currentState = stateCompleted;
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

        if (completedLayout != null) {
            completedLayout.setVisibility(View.VISIBLE);
        }

        if (deviceListView != null) {
            deviceListView.setVisibility(View.GONE);
        }

        if (nasListView != null) {
            nasListView.setVisibility(View.GONE);
        }

        if (AppConfig.setupMode.getType() == 2) {
            TextView choose_wifi_tv = (TextView) findViewById(R.id.search_tv_choose_wifi);
            choose_wifi_tv.setText(String.format(getString(R.string.done_camera_network), selectedWifi.getDisplayName()));
        }

        TextView search_tv_next = (TextView) findViewById(R.id.search_tv_next);
        search_tv_next.setText(R.string.done);
        final View devideline = (View) findViewById(R.id.complete_devide_line);
        devideline.setVisibility(View.INVISIBLE);

    }

    /**
     * Needs at least one camera, otherwise only the failure toast shows. The Other placeholder is
     * added first so it can be picked before any reply, and GetWifiInfoCompleted later replaces
     * the list. The searcher targets the first camera's IP address and is stopped and restarted if
     * it already exists.
     */
    final void startWifiSearch() {
        if (devices.size() > 0) {
            wifiNetworks.add(WifiEntry.createOther(this, ""));
            selectedSsid = null;
            handler.sendEmptyMessage(msgNotifyAdapter);

            showProgressDialog(null, getString(R.string.searching_wifi));
            String srcID = devices.get(0).ipAddress;
            if (deviceSearcher == null) {
                deviceSearcher = new DeviceSearcher();
            } else {
                deviceSearcher.stop();
            }
            deviceSearcher.start(getApplicationContext(), srcID);
        } else {
            AppUtils.showToast(this, getString(R.string.get_wifi_failed));
        }
    }

    /**
     * Builds one of two dialogs from network.connected: an info dialog for a connected network, or
     * a credential form. Either is shown only if the activity is active; otherwise it waits in
     * alertDialog for onResume.
     */
    private void showWifiConnectDialog(final WifiEntry network) {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.wifi_connect_dlg, null);
        final WifiDialogHelper helper = new WifiDialogHelper(this, view, network);

        if (network.connected) {
            helper.showConnectedInfo(true);

            if (AppUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
                view.setBackgroundColor(getResources().getColor(R.color.clr_white));
            }

            alertDialog = DialogBuilder.newBuilder(this).setTitle(network.getDisplayName()).setView(view).setPositiveButton(
                    getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK on the connected dialog only shows the login progress dialog.
                            showProgressDialog(null, getString(R.string.loggin_in));
                        }
                    }).create();
            alertDialog.setCancelable(false);
            if (ActivityLogger.isActive(tag)) {
                alertDialog.show();
            }
        } else {
            // A network with an empty or null security string is treated as open, and the password
            // field is hidden.
            boolean secured = false;
            if (!TextUtils.isEmpty(network.getSecurity())) {
                secured = true;
            }

            if (!secured) {
                helper.hidePasswordInput();
            }

            if (AppUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
                view.setBackgroundColor(getResources().getColor(R.color.clr_white));
            }

            view.setBackgroundColor(getResources().getColor(R.color.clr_white));

            alertDialog = DialogBuilder.newBuilder(this).setTitle(TextUtils.isEmpty(network.getDisplayName()) ? getString(R.string.others) :
                    network.getDisplayName()).setView(view).setPositiveButton(
                    getResources().getString(R.string.connect), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.hideSoftInput(SearchDeviceActivity.this, view);
                            dialog.dismiss();
                            alertDialog = null;
                            // Bad input reopens the same dialog after a toast, so the user retries
                            // without selecting the network again.
                            if (helper.isSsidEmpty()) {
                                AppUtils.showToast(SearchDeviceActivity.this, getString(R.string.network_empty));
                                showWifiConnectDialog(network);
                            } else if (!helper.isPasswordConfirmed()) {
                                AppUtils.showToast(SearchDeviceActivity.this, getString(R.string.confirm_password_failed));
                                showWifiConnectDialog(network);
                            } else {
                                // Starts a fresh round: old replies are dropped and the previous
                                // choice is unmarked, found by selectedSsid or, when none, as the
                                // first connected entry.
                                connectResults.clear();

                                if (selectedSsid != null) {
                                    for (WifiEntry item : wifiNetworks) {
                                        if (item.ssid.equalsIgnoreCase(selectedSsid)) {
                                            item.setConnected(false);
                                            handler.sendEmptyMessage(msgNotifyAdapter);
                                            break;
                                        }
                                    }
                                } else {
                                    for (WifiEntry item : wifiNetworks) {
                                        if (item.connected) {
                                            item.setConnected(false);
                                            break;
                                        }
                                    }
                                }
                                selectedWifi = network;
                                selectedSsid = network.ssid;
                                showSendingConfigTips(network.getDisplayName());

                                // One ConfigSendTask thread per camera sends the credentials to
                                // port 9005, and replies return as SetWifiAccountCompleted
                                // broadcasts. In setup mode type 2 without selectable destinations
                                // each camera is first sent the cloud destination.
                                for (DeviceItem device : devices) {
                                    if (AppConfig.setupMode.getType() == 2) {
                                        if (!AppConfig.supportsStorageDestination) {
                                            WifiConfigParam restoreParam = new WifiConfigParam();
                                            restoreParam.address = "0.0.0.0";
                                            restoreParam.destination = "ArcSoftCloud";
                                            deviceSearcher.sendCommand(device.srcId, device.ipAddress, 9005, restoreParam);
                                        }
                                    }
                                    networkLost = false;
                                    WifiAccountParam account = new WifiAccountParam(
                                            helper.getSsid(), helper.getPassword(), username, password, helper.getSecurityType());
                                    ConfigSendTask sendTask = new
                                            ConfigSendTask(SearchDeviceActivity.this, device.ipAddress, 9005, account, device.srcId,
                                            device.getName());
                                    Thread thread = new Thread(sendTask);
                                    thread.start();
                                }
                            }
                        }
                    }).setNegativeButton(getResources().getString(R.string.btn_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.hideSoftInput(SearchDeviceActivity.this, view);
                            dialog.dismiss();
                            alertDialog = null;
                        }
                    }).create();

            alertDialog.setOnShowListener(new WifiDialogShowListener(this, helper));
            alertDialog.setCancelable(false);
            if (ActivityLogger.isActive(tag)) {
                alertDialog.show();
            }
        }
    }

    void showMessageDialog(String info) {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        // The dialog is built when the activity is visible or on Honeycomb and later; otherwise
        // the text shows as a toast.
        if (this.isVisble() || AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            alertDialog = DialogBuilder.newBuilder(this).setTitle(getResources().getString(R.string.info_title)).setMessage(info).setPositiveButton
                    (getResources().getString(R.string.btn_ok),
                            new InfoOkListener(this)).create();
            alertDialog.setCancelable(false);
            if (ActivityLogger.isActive(tag)) {
                alertDialog.show();
            }
        } else {
            AppUtils.showToast(this, info);
        }
    }

    /**
     * Synchronized with the other discovery callbacks. A camera is skipped if its srcId is already
     * listed, ignoring case, or if it has cloudInfo and some DeviceManager.deviceMap key contains
     * its srcId, ignoring case. A new camera is handed to the handler, which appends it.
     */
    @Override
    public synchronized void onDeviceFound(PeerEvent event) {
        boolean exists = false;
        for (DeviceItem item : devices) {
            if (item.getSrcId().equalsIgnoreCase(event.srcId)) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            DeviceItem item = new DeviceItem(event.srcId, event.name, event.ipAddress, event.path);
            if (event.cloudInfo != null) {
                ConcurrentHashMap<String, String> allDevices = DeviceManager.deviceMap;
                if (allDevices != null) {
                    for (String k : allDevices.keySet()) {
                        if (k.toLowerCase().contains(event.srcId.toLowerCase())) {
                            return;
                        }
                    }
                }
            }

            Message message = new Message();
            message.what = msgDeviceFound;
            message.obj = item;
            handler.sendMessage(message);
        }
    }

    @Override
    public synchronized void onSearchFinished() {
        Message message = new Message();
        message.what = msgSearchFinished;
        handler.sendMessage(message);
    }

    @Override
    public synchronized void onDeviceImageReady(String srcId, String filePath) {
        Bundle bundle = new Bundle();
        bundle.putString("com.closeli.cotcloud.aws.src", srcId);
        bundle.putString(imagePathKey, filePath);
        Message msg = new Message();
        msg.what = msgImageLoaded;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Created with no looper argument, so it runs on the thread that built the activity; list and
     * adapter updates from the discovery callbacks are applied here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgNotifyAdapter:
                    adapter.notifyDataSetChanged();
                    break;
                case msgRefreshList:
                    refreshAdapter();
                    break;
                case msgDeviceFound:
                    devices.add((DeviceItem) msg.obj);
                    refreshAdapter();
                    break;
                // Decodes the file and sets it on the first camera with that srcId; an empty src
                // or path, or a file that does not decode, leaves the list unchanged.
                case msgImageLoaded:
                    Bundle b = msg.getData();
                    if (b != null) {
                        String src = b.getString("com.closeli.cotcloud.aws.src");
                        String filePath = b.getString(imagePathKey);
                        if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(filePath)) {
                            for (DeviceItem item : devices) {
                                if (src.equalsIgnoreCase(item.getSrcId())) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                                    if (bitmap != null) {
                                        item.setBitmap(bitmap);
                                        handler.sendEmptyMessage(msgRefreshList);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Added to DeviceManager in onCreate and removed in onDestroy.
     */
    CameraDataListener deviceChangeListener = new DeviceChangeListener(this);

    private void markFirstLaunchDone() {
        PreferenceStore preferences = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
        preferences.putBoolean("com.closeli.cotcloud.aws.FirstLaunch", false);
        preferences.commit();
    }

    /**
     * Each call creates a new dialog and overwrites progressDialog, so only the latest one is
     * reachable through dismissProgressDialog. Back presses are consumed so the dialog cannot be
     * backed out of.
     */
    final void showProgressDialog(String title, String info) {
        progressDialog = ProgressDialog.show(this, title, info, true, true);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Repeated calls do nothing after the first, because the field is set to null.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Close failures are printed, not thrown, so cleanup in finally cannot replace an exception
     * already in flight.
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
     * Logs in to DeviceManager on every call, and to CloudService too unless it is already logged
     * in; the login progress dialog stays up for later results to close.
     */
    final void startLogin() {
        StatsTracker.track(StatsEvent.AddNewCamera, StatsStep.Step2);
        showProgressDialog(null, getString(R.string.loggin_in));
        DeviceManager.login(this, ServiceHelper.getServer(), cloudToken, username, password, unifiedId);
        if (!CloudService.isLoggedIn()) {
            CloudService.login(this, username, password, cloudToken, unifiedId, null);
        }
    }

    /**
     * OK and Cancel go to RetryOkListener and RetryCancelListener; an exception while showing is
     * caught and printed.
     */
    void showRetryDialog(String info) {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        alertDialog = DialogBuilder.newBuilder(this).setTitle(getResources().getString(R.string.info_title)).setMessage(info)
                .setPositiveButton(getResources().getString(R.string.btn_ok), new RetryOkListener(this))
                .setNegativeButton(getResources().getString(R.string.btn_cancel), new RetryCancelListener(this))
                .create();
        alertDialog.setCancelable(false);
        try {
            if (ActivityLogger.isActive(tag)) {
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Opens the next screen (or returns a result) and closes this one.
    void finishAndNavigate(boolean returnResult) {
        // The first-launch flag is cleared on any exit. Then one target is chosen: LoginActivity
        // when coming from sign-up, else RESULT_OK for the caller when returnResult is true, else
        // the phone or tablet main screen by AppUtils.isPhone. finishRequested makes finish() run
        // once.
        PreferenceStore preferences = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
        boolean firstLaunch = preferences.getBoolean("com.closeli.cotcloud.aws.FirstLaunch", true);
        Intent intent = new Intent();
        if (firstLaunch) {
            markFirstLaunchDone();
        }
        if (fromSignUp) {
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        } else if (returnResult) {
            setResult(RESULT_OK);
        } else {
            intent.setClass(this, AppUtils.isPhone(this) ? DrawerMainActivity.class
                    : com.arcsoft.ipcameratablet.DrawerMainActivity.class);
            startActivity(intent);
        }
        if (!finishRequested) {
            finishRequested = true;
            finish();
        }
    }

    private View.OnClickListener deviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens DeviceSettingActivity for the camera stored in the view tag; a view without a
            // tag is ignored.
            DeviceItem item = (DeviceItem) v.getTag();
            if (item != null) {
                Intent intent = new Intent();
                intent.putExtra("com.closeli.cotcloud.aws.Title", item.getName());
                intent.putExtra("com.closeli.cotcloud.aws.path", item.getPath());
                intent.putExtra("com.closeli.cotcloud.aws.src", item.getSrcId());
                intent.putExtra("com.closeli.cotcloud.aws.IpAddress", item.getIpAddress());
                intent.setClass(SearchDeviceActivity.this, DeviceSettingActivity.class);
                SearchDeviceActivity.this.startActivity(intent);
            }
        }
    };

    private void showResetWifiDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }

        // Shown whether or not the activity is active, and the user may cancel it; the positive
        // button goes to ResetWifiListener.
        alertDialog = DialogBuilder.newBuilder(this).setTitle(getResources().getString(R.string.oops)).setMessage
                (getString(R.string.check_wifi_done)).setPositiveButton(getResources().getString(R.string.reset_wifi),
                new ResetWifiListener(this))
                .create();
        if (alertDialog != null) {
            alertDialog.setCancelable(true);
            alertDialog.show();
        }
    }

    /**
     * The duplicate check and the add both run in the posted Runnable on the handler's thread;
     * srcIds are compared exactly, case included, unlike onDeviceFound.
     */
    @Override
    public void onNasFound(PeerEvent event) {
        final DeviceItem item = new DeviceItem(event.srcId, event.name, event.ipAddress, event.path);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (DeviceItem nas : nasDevices) {
                    if (nas.getSrcId().compareTo(item.getSrcId()) == 0) {
                        return;
                    }
                }
                nasDevices.add(item);
                Message message = new Message();
                message.what = msgRefreshList;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * The view change is posted to the handler rather than done in place.
     */
    private void showSendingConfigTips(final String networkName) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.setnetwork_tips).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.progress_txt)).setText(getString(R.string.send_config));
            }
        });
    }

    /**
     * Also posted to the handler. Only true makes the Next button visible; false just hides the
     * tips.
     */
    private void hideSendingConfigTips(final boolean success) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.setnetwork_tips).setVisibility(View.GONE);
                if (success) {
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
