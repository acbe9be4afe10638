/*
 * Guides adding cameras found on the local network. It lists the found cameras, asks the first one
 * for the Wi-Fi networks it can see, and sends the chosen Wi-Fi credentials, account and storage
 * settings to each camera. It then records new cameras in a devices.xml file held by the cloud
 * service. Discovery callbacks arrive through the handler, and replies to settings sent to cameras
 * come back as broadcasts that configReceiver tallies per camera ID. The screen moves between a
 * list state and a completed state, and most exits go through finishAndNavigate, which picks the
 * next screen from the sign-up, back-press and first-launch flags.
 */
package com.arcsoft.closeli.discovery;

import android.app.Activity;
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
import android.provider.Settings;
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
import com.arcsoft.closeli.network.NetworkUtils;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.service.ServiceHelper;
import com.arcsoft.closeli.setting.WifiConfigSender;
import com.arcsoft.closeli.ui.login.LoginActivity;
import com.arcsoft.closeli.utils.ActivityLogger;
import com.arcsoft.closeli.utils.ActivityStatus;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BackgroundTask;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.closeli.widget.CheckableRelativeLayout;
import com.arcsoft.closeli.widget.PullToRefreshListView;
import com.arcsoft.esd.DeviceInfo;
import com.closeli.cotcloud.aws.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class DeviceSearchActivity extends com.arcsoft.closeli.utils.BaseActivity implements DeviceDiscoveryCallback
{
    /**
     * initViews always looks up searchTipsLayout. The other layouts are found only when a matching
     * config flag holds, so showDeviceList and showCompletedView null-check each one before
     * changing its visibility.
     */
    private LinearLayout searchTipsLayout;
    private LinearLayout wifiConfigTipsLayout;
    private LinearLayout storageDestinationLayout;
    private LinearLayout storageDestinationLayout2;
    private LinearLayout completedLayout;
    
    /**
     * Assigned only when storage is selectable or changeStorage is set. Otherwise it stays null,
     * and only null-checked code may touch it.
     */
    ListView nasListView;
    private ToggleButton storageToggle;
    /**
     * Shows the radio mark for the cloud storage choice. initViews makes it non-clickable, so only
     * code changes its image: the NAS and cloud click handlers, the stored preference at startup,
     * and SetRecordDevice replies.
     */
    ImageButton cloudChooseButton;
    /**
     * Pull-to-refresh list for the screen's main content. Its refresh gesture calls
     * startWifiSearch, and finishRefresh stops the gesture's animation once the Wi-Fi list
     * broadcast arrives.
     */
    private PullToRefreshListView deviceListView;
    LinearLayout nextButton;
    /**
     * At most one progress dialog exists at a time, because showProgressDialog dismisses the
     * current one before creating a new one. dismissProgressDialog nulls the field, so calling it
     * twice is harmless.
     */
    private ProgressDialog progressDialog;
    
    /**
     * onCreate decodes loadingBitmap. getWifiIcon and getArrowBitmap decode the other bitmaps
     * lazily on first use. onDestroy recycles every non-null one, so none may be used after the
     * activity is destroyed.
     */
    private Bitmap loadingBitmap;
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
     * The handler's handleMessage switches on these codes. Discovery callbacks, the toggle and the
     * connect flow post them so that list and adapter work runs on the handler's thread.
     */
    private final int msgRefreshList = 0;
    private final int msgStartSearch = 1;
    private final int msgSearchFinished = 2;
    private final int msgDeviceFound = 6;
    private final int msgNotifyAdapter = 7;
    private final int msgImageLoaded = 8;
    
    /**
     * The two screen states. currentState decides what the Next button, the back key and list item
     * clicks do. showDeviceList and showCompletedView are the places that change it.
     */
    private final int stateList = 1002;
    private final int stateCompleted = 1004;
    int currentState = stateList;
    
    /**
     * Values stored per camera in pendingRecordStatus. zeroValue means a storage request was sent
     * and no reply has come yet, oneValue means the camera reported success, and unsetValue means
     * it reported failure.
     */
    private final int unsetValue = -1;
    private final int zeroValue = 0;
    private final int oneValue = 1;
    
    /**
     * tag is the key under which ActivityLogger tracks this screen's lifecycle. The show-dialog
     * methods call ActivityLogger.isActive(tag) before showing a dialog. activityName is only the
     * Logger label.
     */
    private final String tag = DeviceSearchActivity.class.getSimpleName();
    private final String activityName = "SearchDeviceExActivity";
    /**
     * Bundle key for the image file path in msgImageLoaded messages. It is paired with the
     * camera's src ID under the shared src extra key.
     */
    private final String imagePathKey = "ItemImagePath";
    
    /**
     * Read from the launching intent. When true, finishAndNavigate always opens LoginActivity,
     * whatever the back-press and first-launch flags say.
     */
    private boolean fromSignUp = false;
    /**
     * Credentials from the launching intent. They are passed to CloudService.login and
     * DeviceManager.login and are embedded in the account and Wi-Fi settings sent to each camera.
     */
    String unifiedId, cloudToken;
    String username, password;
    /**
     * selectedSsid is the SSID last sent to the cameras. The connect flow uses it to unmark the
     * previously connected entry, and configReceiver uses it to mark the new one once every camera
     * succeeds.
     */
    String selectedSsid, pendingSsid;
    /**
     * devices holds the found cameras and is replaced in onCreate by the list passed in the
     * intent. nasDevices holds storage devices reported through onNasFound, with no two sharing a
     * src ID.
     */
    ArrayList<DeviceItem> devices, nasDevices;
    /**
     * Networks reported by the first camera. An extra entry made by WifiEntry.create is appended
     * last, and configReceiver never marks that last entry as connected.
     */
    ArrayList<WifiEntry> wifiNetworks;
    /**
     * Per-camera Wi-Fi results keyed by src ID. The report is built when the map holds as many
     * entries as devices, and a second reply from the same camera overwrites its entry instead of
     * adding one.
     */
    Map<String, WifiConnectResult> connectResults;
    /**
     * showDeviceList replaces the adapter each time, so code that calls
     * adapter.notifyDataSetChanged depends on showDeviceList having run first in onCreate.
     */
    DeviceListAdapter adapter;
    WifiEntry selectedWifi;
    /**
     * Created on the first startWifiSearch and reused after that. It sends the Wi-Fi list request,
     * account settings and storage settings to cameras.
     */
    DeviceSearcher deviceSearcher;
    private Object lock = new Object();
    /**
     * Read from the intent before initViews, which depends on it. When set, tapping the cloud row
     * sends a storage change to every camera in DeviceManager.deviceMap through WifiConfigSender,
     * instead of to the found cameras.
     */
    boolean changeStorage;
    /**
     * Index into nasDevices of the chosen storage device. A value of -1 means no NAS is chosen,
     * which the cloud row sets when it selects the cloud.
     */
    int selectedNasIndex = -1;
    /**
     * Holds the background task started by startCameraCheck. Each call replaces it with a new
     * task.
     */
    BackgroundTask<?, ?, ?> searchTask;
    /**
     * Tracks one storage-change round, mapping camera src ID to zeroValue, oneValue or unsetValue.
     * It is created lazily on the first cloud-row tap in changeStorage mode and cleared only after
     * every camera succeeds.
     */
    HashMap<String, Integer> pendingRecordStatus;
    /**
     * Makes finishAndNavigate call finish() only once. handleBackPress also sets it before
     * finishing.
     */
    private boolean finishRequested = false;
    /**
     * Single shared dialog. Each show method dismisses the current one first. A dialog built while
     * the activity is inactive is kept here without being shown, and onResume shows it.
     */
    AlertDialog alertDialog;
    /**
     * networkReceiver sets this when a disconnect broadcast arrives in the list state. The connect
     * flow resets it before sending configuration to each camera.
     */
    boolean networkLost = false;
    
    /**
     * The Next button resets this on every click. When startCameraCheck finds no match, it selects
     * between the retry dialog and the already-registered message.
     */
    boolean alreadyRegistered = false;
    
    /**
     * Creates all four collections so they are non-null before onCreate. onCreate later replaces
     * devices with the intent's list.
     */
    public DeviceSearchActivity()
    {
        devices = new ArrayList<DeviceItem>();
        nasDevices = new ArrayList<DeviceItem>();
        wifiNetworks = new ArrayList<WifiEntry>();
        connectResults = new HashMap<String, WifiConnectResult>();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The listener is registered before super.onCreate and removed in onDestroy, so the two
        // calls stay paired for the activity's lifetime.
        DeviceManager.addListener(peerListener);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.search_device_adhoc);
        
        loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_loading);
        
        // The four credential extras are read once here and reused by every later login and camera
        // settings message.
        username = getIntent().getStringExtra("com.closeli.cotcloud.aws.username");
        password = getIntent().getStringExtra("com.closeli.cotcloud.aws.password");
        cloudToken = getIntent().getStringExtra("com.closeli.cotcloud.aws.cloudtoken");
        unifiedId = getIntent().getStringExtra("com.closeli.cotcloud.aws.unifiedID");
        
        fromSignUp = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.FromSignUp", false);
        // Replaces the empty constructor list with the cameras passed by the caller. The rest of
        // the screen, including startWifiSearch, works on this list.
        devices = (ArrayList<DeviceItem>) getIntent().getSerializableExtra("com.closeli.cotcloud.aws.DeviceList");
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // Must be read before initViews, because initViews decides from this flag whether to wire
        // the storage destination views.
        changeStorage = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.ChangeStorage", false);
        initViews();
        // showDeviceList with true builds the adapter and starts the Wi-Fi list request to the
        // first camera.
        currentState = stateList;
        showDeviceList(true);
        
        // Both receivers are registered after the views exist, because their handlers update views
        // and the adapter. onDestroy unregisters them inside a try block.
        IntentFilter netFilter = new IntentFilter();
        netFilter.addAction("com.closeli.cotcloud.aws.NetworkStateChanged");
        registerReceiver(networkReceiver, netFilter);
        
        // The filter lists five actions, but configReceiver's branches act only on device name,
        // Wi-Fi list, Wi-Fi result and storage result broadcasts.
        IntentFilter configFilter = new IntentFilter();
        configFilter.addAction("com.closeli.cotcloud.aws.SetDeviceName");
        configFilter.addAction("com.closeli.cotcloud.aws.GetWifiInfoCompleted");
        configFilter.addAction("com.closeli.cotcloud.aws.SetWifiAccountCompleted");
        configFilter.addAction("com.closeli.cotcloud.aws.logincompleted");
        configFilter.addAction("com.closeli.cotcloud.aws.SetRecordDevice");
        registerReceiver(configReceiver, configFilter);
    }
    
    private void initViews()
    {
        // The back logo finishes the flow as a back press. finishAndNavigate(true) sets RESULT_OK
        // unless the user came from sign-up.
        findViewById(R.id.sign_up_back_logo).setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                finishAndNavigate(true);
            }
        });
        deviceListView = (PullToRefreshListView) findViewById(R.id.list);
        deviceListView.setDivider(null);
        // setOverScrollMode is only called on SDK level 9 and above, as the check requires.
        if (AppUtils.getSdkVersion() >= 9)
        {
            deviceListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        
        // Sets the "last refreshed" time label to the current date and time in the device locale's
        // short format. finishRefresh sets it again after each refresh.
        deviceListView.setRefreshTime(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(System.currentTimeMillis()).toString());
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Item clicks open camera settings only in the list state. In the completed state
                // the list is hidden anyway.
                if (currentState == stateList)
                {
                    // The clicked position is shifted down by one before indexing devices, so
                    // position 1 maps to devices.get(0).
                    DeviceItem device = devices.get(position - 1);
                    if (device != null)
                    {
                        // Sends the camera's name, path, src ID and IP to DeviceSettingActivity,
                        // the same extras that deviceClickListener sends.
                        Intent details = new Intent();
                        details.putExtra("com.closeli.cotcloud.aws.Title", device.getName());
                        details.putExtra("com.closeli.cotcloud.aws.path", device.getPath());
                        details.putExtra("com.closeli.cotcloud.aws.src", device.getSrcId());
                        details.putExtra("com.closeli.cotcloud.aws.IpAddress", device.getIp());
                        details.setClass(DeviceSearchActivity.this, DeviceSettingActivity.class);
                        startActivity(details);
                    }
                }
            }
        });
        deviceListView.setXListViewListener(new PullToRefreshListView.XListViewListener()
        {
            public void onRefresh()
            {
                // Pull-to-refresh asks the first camera for its Wi-Fi list again. It does not run
                // a new camera discovery.
                startWifiSearch();
            }
            
            public void onLoadMore()
            {
            }
        });
        
        nextButton = (LinearLayout) findViewById(R.id.search_next);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reset on every Next click, so startCameraCheck's failure message depends only on
                // what happens during this attempt.
                alreadyRegistered = false;
                switch (currentState)
                {
                    case stateList:
                        // When storage is not selectable and the setup type is not 2, Next
                        // finishes setup: it logs in to the cloud if needed, then runs
                        // downloadDeviceConfig. Otherwise onStateSelected decides, and it acts
                        // only for setup type 2.
                        if (!AppConfig.storageSelectable && AppConfig.productType.getSetupType() != 2)
                        {
                            showProgressDialog(null, getString(R.string.msg_22));
                            // When loginState is 0 or 2, a login is started first and the download
                            // waits for its callback. Any other value goes straight to the
                            // download.
                            if (CloudService.loginState == 0 || CloudService.loginState == 2)
                            {
                                CloudService.login(DeviceSearchActivity.this, username, password, cloudToken, unifiedId, new CloudCallback()
                                {
                                    
                                    @Override
                                    public void onResult(int result, AccountBean accountInfo)
                                    {
                                        // Login counts as successful only with result 0 and a
                                        // non-null account. On failure the progress dialog closes
                                        // and msg_25 is shown, and the user stays on this screen.
                                        if (result == 0 && accountInfo != null)
                                        {
                                            downloadDeviceConfig();
                                        }
                                        else
                                        {
                                            dismissProgressDialog();
                                            AppUtils.showToast(getBaseContext(), getString(R.string.msg_25));
                                        }
                                    }
                                });
                            }
                            else
                            {
                                downloadDeviceConfig();
                            }
                        }
                        else
                        {
                            onStateSelected(currentState);
                        }
                        break;
                    case stateCompleted:
                        // Checks that the phone itself is on Wi-Fi before checking the cameras
                        // with the server. Without Wi-Fi it offers to search again through
                        // showResetWifiDialog.
                        if (!NetworkUtils.isWifiConnected(DeviceSearchActivity.this))
                        {
                            showResetWifiDialog();
                        }
                        else
                        {
                            StatsTracker.track(StatsEvent.AddNewCamera, StatsStep.Step1);
                            // With at least one camera, starts the server check and logs in to the
                            // device service if needed. With no cameras the flow just exits as a
                            // back press.
                            if (devices.size() > 0)
                            {
                                startCameraCheck();
                                if (!DeviceManager.isLoggedIn())
                                {
                                    startLogin();
                                }
                            }
                            else
                            {
                                finishAndNavigate(true);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        nextButton.setVisibility(View.GONE);
        
        searchTipsLayout = (LinearLayout) findViewById(R.id.search_tips_layout);
        
        // The NAS list, storage toggle and cloud row are wired only when storage is selectable or
        // changeStorage is set. Otherwise their fields stay null.
        if (AppConfig.storageSelectable || changeStorage)
        {
            nasListView = (ListView) findViewById(R.id.list_nas);
            
            nasListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Choosing a NAS clears the cloud radio and records the index. It saves the
                    // NAS src ID as the stored destination and sends that NAS's IP and ID as the
                    // storage target to each found camera on port 9005.
                    cloudChooseButton.setImageResource(R.drawable.setup_3_radio_n);
                    nasListView.setSelection(position);
                    selectedNasIndex = position;
                    nasListView.invalidateViews();
                    
                    try
                    {
                        DeviceItem nas = nasDevices.get(selectedNasIndex);
                        if (nas != null)
                        {
                            PreferenceStore ps = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
                            ps.putString("com.closeli.cotcloud.aws.StorageDestination", nas.getSrcId()).commit();
                        }
                        StorageTarget storage = new StorageTarget();
                        storage.ipAddress = nas.getIp();
                        storage.destination = nas.getSrcId();
                        // The same StorageTarget object is sent to every camera in devices, one
                        // sendStorageSetting call each.
                        for (DeviceItem camera : devices)
                        {
                            deviceSearcher.sendStorageSetting(camera.getSrcId(), camera.getIp(), 9005, storage);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            
            storageToggle = (ToggleButton) findViewById(R.id.storage_destination);
            storageToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // Checking shows the on button and posts msgStartSearch to the handler.
                    // Unchecking shows the off button, empties nasDevices and refreshes the
                    // adapter.
                    if (isChecked)
                    {
                        findViewById(R.id.btn_on).setVisibility(View.VISIBLE);
                        findViewById(R.id.btn_off).setVisibility(View.GONE);
                        
                        Message msg = new Message();
                        msg.what = msgStartSearch;
                        handler.sendMessage(msg);
                    }
                    else
                    {
                        findViewById(R.id.btn_on).setVisibility(View.GONE);
                        findViewById(R.id.btn_off).setVisibility(View.VISIBLE);
                        
                        nasDevices.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            
            // The toggle is wired but hidden, so users cannot reach it on this screen.
            storageToggle.setVisibility(View.GONE);
            
            final CheckableRelativeLayout cloudLayout = (CheckableRelativeLayout) findViewById(R.id.arcsoft_cloud_layout);
            cloudLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // In changeStorage mode the row flips the stored destination between the cloud
                    // string and an empty destination. Changes go through WifiConfigSender to
                    // DeviceManager's cameras, and SetRecordDevice replies settle the result.
                    if (changeStorage)
                    {
                        PreferenceStore ps = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
                        String configStorageDestination = ps.getString("com.closeli.cotcloud.aws.StorageDestination", "");
                        // Toggle between the cloud and no storage destination.
                        configStorageDestination = configStorageDestination.equals("ArcSoftCloud") ? "" : "ArcSoftCloud";
                        
                        // A round is already pending, so only cameras not at oneValue get the
                        // request again and go back to zeroValue. For example {A:1, B:-1} resends
                        // to B only. If all are at oneValue, nothing is sent and the dialog
                        // closes.
                        if (pendingRecordStatus != null && pendingRecordStatus.size() > 0)
                        {
                            boolean showWait = false;
                            showProgressDialog(null, getString(R.string.connecting_message));
                            for (String srcId : pendingRecordStatus.keySet())
                            {
                                if (pendingRecordStatus.get(srcId) != oneValue)
                                {
                                    WifiConfigSender nic = new WifiConfigSender(DeviceSearchActivity.this,
                                            DeviceManager.getSession(), srcId, configStorageDestination, "0.0.0.0", 10);
                                    nic.send();
                                    pendingRecordStatus.put(srcId, zeroValue);
                                    showWait = true;
                                }
                            }
                            if (!showWait)
                            {
                                dismissProgressDialog();
                            }
                        }
                        else
                        {
                            // This starts a new round: the map is created or emptied, and every
                            // camera in DeviceManager.deviceMap gets the request and is marked
                            // zeroValue.
                            ConcurrentHashMap<String, String> devices = DeviceManager.deviceMap;
                            if (devices != null)
                            {
                                boolean showWait = false;
                                
                                if (pendingRecordStatus == null)
                                {
                                    pendingRecordStatus = new HashMap<String, Integer>();
                                }
                                else
                                {
                                    pendingRecordStatus.clear();
                                }
                                showProgressDialog(null, getString(R.string.connecting_message));
                                
                                for (String srcId : devices.keySet())
                                {
                                    WifiConfigSender nic = new WifiConfigSender(DeviceSearchActivity.this,
                                            DeviceManager.getSession(), srcId, configStorageDestination, "0.0.0.0", 10);
                                    nic.send();
                                    pendingRecordStatus.put(srcId, zeroValue);
                                    showWait = true;
                                }
                                // An empty deviceMap sends nothing, so the dialog is closed
                                // straight away instead of waiting for replies that will not come.
                                if (!showWait)
                                {
                                    dismissProgressDialog();
                                }
                            }
                            else
                            {
                                // When DeviceManager has no camera map, no request is sent and
                                // only a failure toast is shown.
                                AppUtils.showLongToast(DeviceSearchActivity.this, getString(R.string.set_storage_failed));
                            }
                        }
                    }
                    else
                    {
                        // Outside changeStorage mode, the cloud row clears the NAS selection,
                        // saves the cloud destination, sends a cloud StorageTarget to each found
                        // camera and then sets the cloud radio.
                        selectedNasIndex = -1;
                        nasListView.invalidateViews();
                        
                        try
                        {
                            PreferenceStore ps = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
                            ps.putString("com.closeli.cotcloud.aws.StorageDestination", "ArcSoftCloud").commit();
                            
                            StorageTarget storage = new StorageTarget();
                            storage.ipAddress = "0.0.0.0";
                            storage.destination = "ArcSoftCloud";
                            for (DeviceItem camera : devices)
                            {
                                deviceSearcher.sendStorageSetting(camera.getSrcId(), camera.getIp(), 9005, storage);
                            }
                            cloudChooseButton.setImageResource(R.drawable.setup_3_radio_c);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            });
            
            cloudChooseButton = (ImageButton) findViewById(R.id.choose_cloud);
            cloudChooseButton.setClickable(false);
            
            // The radio's starting state comes from the saved destination. Any value other than
            // the cloud string, including a missing one, shows it unselected.
            PreferenceStore ps = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
            String configStorageDestination = ps.getString("com.closeli.cotcloud.aws.StorageDestination", "");
            
            if (configStorageDestination.equals("ArcSoftCloud"))
            {
                cloudChooseButton.setImageResource(R.drawable.setup_3_radio_c);
            }
            else
            {
                cloudChooseButton.setImageResource(R.drawable.setup_3_radio_n);
            }
            
            storageDestinationLayout = (LinearLayout) findViewById(R.id.storage_destination_layout);
            storageDestinationLayout2 = (LinearLayout) findViewById(R.id.storage_destination_layout2);
        }
        
        // Setup type 2 shows a completed layout and a button that opens the system settings
        // screen. SDK 11 and above open the Wi-Fi settings; older levels open the wireless
        // settings.
        if (AppConfig.productType.getSetupType() == 2)
        {
            completedLayout = (LinearLayout) findViewById(R.id.ad_hoc_ll_completed);
            findViewById(R.id.search_device_rl_go_wifi).setOnClickListener(new View.OnClickListener()
            {
                // Jump to wifi setting UI
                @Override
                public void onClick(View v)
                {
                    if (AppUtils.getSdkVersion() >= 11)
                    {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    }
                    else
                    {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(intent);
                    }
                }
            });
        }
        if (AppConfig.showWifiConfigTips)
        {
            wifiConfigTipsLayout = (LinearLayout) findViewById(R.id.wifi_config_tips_layout);
            // For setup type 2 the tips heading asks the user to choose the camera network.
            if (AppConfig.productType.getSetupType() == 2)
            {
                TextView textView = (TextView) findViewById(R.id.search_tv_choose_wifi);
                textView.setText(R.string.choose_camera_network);
            }
        }
        
    }
    
    /**
     * Stops both the refresh and load-more animations and stamps the current time. configReceiver
     * calls it when the Wi-Fi list arrives.
     */
    final void finishRefresh()
    {
        deviceListView.stopRefresh();
        deviceListView.stopLoadMore();
        deviceListView.setRefreshTime(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(System.currentTimeMillis()).toString());
    }
    
    /**
     * Fetches the account's device list from the server once on a background thread. If a server
     * entry matches the first found camera, it broadcasts AddCamera with the server's details and
     * finishes. Otherwise it posts a retry or already-registered dialog to the handler.
     */
    final void startCameraCheck()
    {
        showProgressDialog(null, getString(R.string.updating));
        
        searchTask = new BackgroundTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    // PurchaseManager.getDeviceList blocks on this background thread. The
                    // interrupt check after it drops the result without touching the UI.
                    LinkedHashMap<String, DeviceInfo> resultDevicesExtra = PurchaseManager.getDeviceList(true);
                    
                    if (Thread.currentThread().isInterrupted())
                    {
                        Logger.debug(activityName, String.format("checkCameraListInThread, interrupted=[%s]", Thread.currentThread().isInterrupted()));
                        return null;
                    }
                    
                    if (resultDevicesExtra != null)
                    {
                        Iterator<DeviceInfo> iter = resultDevicesExtra.values().iterator();
                        boolean allDone = false;
                        while (iter.hasNext())
                        {
                            DeviceInfo info = iter.next();
                            // Only devices.get(0) is compared. The match is a case-insensitive
                            // substring test, so server ID "Cam-AB12" matches found src ID "ab12".
                            if (info != null && devices != null && devices.size() > 0)
                            {
                                if (info.sDeviceID.toLowerCase().contains(devices.get(0).srcId.toLowerCase()))
                                {
                                    Intent intent = new Intent("com.closeli.cotcloud.aws.AddCamera");
                                    intent.putExtra("com.closeli.cotcloud.aws.src", info.sDeviceID);
                                    intent.putExtra("com.closeli.cotcloud.aws.Title", info.sDeviceName);
                                    intent.putExtra("com.closeli.cotcloud.aws.did", info.sDid);
                                    intent.putExtra("com.closeli.cotcloud.aws.feature", info.sComment);
                                    intent.putExtra("com.closeli.cotcloud.aws.DvrServiceId", info.iServiceID);
                                    intent.putExtra("com.closeli.cotcloud.aws.DvrServiceName", info.sServiceName);
                                    // The broadcast carries the server's device ID, name, did,
                                    // comment and service fields, and ConfigResult true marks the
                                    // add as successful.
                                    intent.putExtra("com.closeli.cotcloud.aws.ConfigResult", true);
                                    sendBroadcast(intent);
                                    
                                    allDone = true;
                                    break;
                                }
                            }
                        }
                        // A match ends the task after navigation and records Step6. The dialog
                        // code below is skipped by the early return.
                        if (allDone)
                        {
                            finishAndNavigate(true);
                            StatsTracker.track(StatsEvent.AddNewCamera, StatsStep.Step6);
                            return null;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                
                // The dialog is posted to the handler only while the task is still running and not
                // interrupted, so a cancelled check shows nothing.
                if (running && !Thread.currentThread().isInterrupted())
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            StatsTracker.track(StatsEvent.AddNewCamera, StatsStep.Step6);
                            dismissProgressDialog();
                            // showRetryDialog's OK starts this check again. The already-registered
                            // message only closes itself.
                            if (!alreadyRegistered)
                            {
                                showRetryDialog(getString(R.string.adhoc_timeout));
                            }
                            else
                            {
                                showMessageResDialog(getString(R.string.uh_oh), R.string.already_registered);
                            }
                        }
                    });
                }
                
                return null;
            }
        }.execute();
    }
    
    /**
     * Downloads devices.xml into the cache config folder and rewrites it as temp.xml. Existing
     * entries keep their id and name, and found cameras not yet listed are appended and announced
     * with AddCamera broadcasts. Settings go to each found camera. temp.xml is uploaded only if
     * something was added, and every path ends in finishAndNavigate(false).
     */
    final void downloadDeviceConfig()
    {
        final String configDir = getCacheDir().getAbsolutePath() + "/config/";
        CloudService.downloadFile(this, configDir, "devices.xml", new DownloadCallback()
        {
            @Override
            public void onComplete(int result)
            {
                // result 0 is the only value treated as a successful download. Any other value
                // takes the failure branch at the end.
                if (result == 0)
                {
                    FileInputStream fis = null;
                    FileOutputStream fos = null;
                    try
                    {
                        File downloadedCfg = new File(configDir + "devices.xml");
                        fis = new FileInputStream(downloadedCfg);
                        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = domFactory.newDocumentBuilder();
                        Document doc = builder.parse(fis);
                        
                        Element root = doc.getDocumentElement();
                        root.getElementsByTagName("device");
                        File xmlFile = new File(configDir + "temp.xml");
                        fos = new FileOutputStream(xmlFile);
                        
                        XmlSerializer serializer = Xml.newSerializer();
                        serializer.setOutput(fos, "UTF-8");
                        // The serializer writes newline and tab text between tags, so the uploaded
                        // file keeps one element per line, with the name indented under its
                        // device.
                        serializer.startDocument("UTF-8", true);
                        serializer.text("\n");
                        serializer.startTag(null, "device-list");
                        NodeList deviceNodes = root.getElementsByTagName("device");
                        boolean added = false;
                        List<String> devicesConfigured = new ArrayList<String>();
                        // Copy the devices already in the downloaded config.
                        for (int i = 0; i < deviceNodes.getLength(); i++)
                        {
                            Element deviceElement = (Element) deviceNodes.item(i);
                            serializer.text("\n\t");
                            serializer.startTag(null, "device");
                            serializer.attribute(null, "id", deviceElement.getAttribute("id"));
                            // IDs already in the file are collected here. The later check uses
                            // List.contains, so IDs match exactly, including case.
                            devicesConfigured.add(deviceElement.getAttribute("id"));
                            NodeList deviceDetails = deviceElement.getChildNodes();
                            for (int j = 0; j < deviceDetails.getLength(); j++)
                            {
                                // Only the first child named "name", in any case, is copied; other
                                // children are dropped. A device with no name child is written
                                // with its id alone.
                                if (!deviceDetails.item(j).getNodeName().equalsIgnoreCase("name"))
                                {
                                    continue;
                                }
                                
                                serializer.text("\n\t\t");
                                serializer.startTag(null, "name");
                                serializer.text(deviceDetails.item(j).getTextContent());
                                serializer.endTag(null, "name");
                                break;
                            }
                            
                            serializer.text("\n\t");
                            serializer.endTag(null, "device");
                        }
                        // Append the newly found devices.
                        for (DeviceItem device : devices)
                        {
                            // A found camera whose src ID is not yet listed gets a new device
                            // element with its current name, and added is set so the file will be
                            // uploaded.
                            if (!devicesConfigured.contains(device.srcId))
                            {
                                serializer.text("\n\t");
                                serializer.startTag(null, "device");
                                serializer.attribute(null, "id", device.srcId);
                                serializer.text("\n\t\t");
                                serializer.startTag(null, "name");
                                serializer.text(device.name);
                                serializer.endTag(null, "name");
                                serializer.text("\n\t");
                                serializer.endTag(null, "device");
                                added = true;
                                
                                Intent intent = new Intent("com.closeli.cotcloud.aws.AddCamera");
                                intent.putExtra("com.closeli.cotcloud.aws.src", device.srcId);
                                intent.putExtra("com.closeli.cotcloud.aws.Title", device.name);
                                intent.putExtra("com.closeli.cotcloud.aws.ConfigResult", true);
                                sendBroadcast(intent);
                                Logger.error(activityName, "Send broadcast to add new device, srcId=" + device.srcId);
                            }
                            // Unless the setup type is 2, every found camera, whether new or
                            // already listed, gets the account settings. When storage is not
                            // selectable it also gets a cloud StorageTarget, both on port 9005.
                            if (AppConfig.productType.getSetupType() != 2)
                            {
                                AccountCredentials account = new AccountCredentials(username, password);
                                deviceSearcher.sendAccountSetting(device.srcId, device.ip, 9005, account);
                                if (!AppConfig.storageSelectable)
                                {
                                    StorageTarget storage = new StorageTarget();
                                    storage.ipAddress = "0.0.0.0";
                                    storage.destination = "ArcSoftCloud";
                                    deviceSearcher.sendStorageSetting(device.getSrcId(), device.getIp(), 9005, storage);
                                }
                            }
                        }
                        // The closing text and end tag finish the device-list root. endDocument
                        // then flushes the serializer before the stream is flushed and closed.
                        serializer.text("\n");
                        serializer.endTag(null, "device-list");
                        serializer.endDocument();
                        // The streams are closed here on success. The finally block closes them
                        // again through closeQuietly for the exception path, and a second close on
                        // these streams has no effect.
                        fos.flush();
                        fos.close();
                        fis.close();
                        
                        // Upload happens only when at least one camera was appended. Otherwise
                        // temp.xml is deleted and the flow exits without changing the cloud copy.
                        if (added)
                        {
                            CloudService.uploadFile(xmlFile.getAbsolutePath(), new UploadCallback()
                            {
                                @Override
                                public void onUploadComplete(int result)
                                {
                                    // The temporary file is deleted before the result is checked,
                                    // so it never stays in the cache whether the upload succeeded
                                    // or failed.
                                    if (xmlFile.exists())
                                    {
                                        xmlFile.delete();
                                    }
                                    // Success closes the dialog and exits with setup type 2 and
                                    // with other types alike. Failure exits the same way and also
                                    // shows msg_25 through runOnUiThread.
                                    if (result == 0)
                                    {
                                        if (AppConfig.productType.getSetupType() == 2)
                                        {
                                            dismissProgressDialog();
                                            finishAndNavigate(false);
                                        }
                                        else
                                        {
                                            dismissProgressDialog();
                                            finishAndNavigate(false);
                                        }
                                    }
                                    else
                                    {
                                        dismissProgressDialog();
                                        finishAndNavigate(false);
                                        runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                AppUtils.showLongToast(getBaseContext(), getString(R.string.msg_25));
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        else
                        {
                            dismissProgressDialog();
                            if (xmlFile.exists())
                            {
                                xmlFile.delete();
                            }
                            
                            finishAndNavigate(false);
                        }
                    }
                    catch (Exception e)
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dismissProgressDialog();
                                AppUtils.showLongToast(getBaseContext(), getString(R.string.msg_25));
                            }
                        });
                        e.printStackTrace();
                        finishAndNavigate(false);
                    }
                    finally
                    {
                        closeQuietly(fos);
                        closeQuietly(fis);
                    }
                }
                else
                {
                    // A failed download is logged and reported with msg_25, and the flow still
                    // exits through finishAndNavigate(false).
                    Logger.error(activityName, "Download config file failed.");
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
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
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is consumed in both known states and routed to handleBackPress. Any other
        // state falls through to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            switch (currentState)
            {
                case stateList:
                    handleBackPress(currentState);
                    return true;
                
                case stateCompleted:
                    handleBackPress(currentState);
                    return true;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
    }
    
    @Override
    public void onResume()
    {
        ActivityLogger.logStatus(tag, ActivityStatus.Status_OnResume);
        // For setup type 2 the ad-hoc connecting flag is cleared on every resume, and
        // setupInterrupted is cleared for all setup types.
        if (AppConfig.productType.getSetupType() == 2)
        {
            AppConfig.adHocConnecting = false;
        }
        AppConfig.setupInterrupted = false;
        
        // Refreshes the list, then shows any dialog that was built while the activity was
        // inactive, since the show methods skip show() in that case but keep alertDialog.
        adapter.notifyDataSetChanged();
        if (alertDialog != null)
        {
            alertDialog.show();
        }
        super.onResume();
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    
    @Override
    public void onPause()
    {
        ActivityLogger.logStatus(tag, ActivityStatus.Status_OnPause);
        super.onPause();
    }
    
    @Override
    public void onDestroy()
    {
        // Teardown order: dismiss dialogs, unregister the receivers (errors are caught), stop the
        // searcher, recycle cached bitmaps and camera images, then remove the device listener.
        // hideSendingConfigTips is posted to the handler and runs later.
        hideSendingConfigTips(false);
        
        dismissProgressDialog();
        
        if (alertDialog != null)
        {
            alertDialog.dismiss();
            alertDialog = null;
        }
        
        try
        {
            unregisterReceiver(networkReceiver);
            unregisterReceiver(configReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        wifiNetworks.clear();
        nasDevices.clear();
        
        if (deviceSearcher != null)
        {
            deviceSearcher.stop();
        }
        
        if (loadingBitmap != null)
        {
            loadingBitmap.recycle();
        }
        if (wifi0EnabledBitmap != null)
        {
            wifi0EnabledBitmap.recycle();
        }
        if (wifi1EnabledBitmap != null)
        {
            wifi1EnabledBitmap.recycle();
        }
        if (wifi2EnabledBitmap != null)
        {
            wifi2EnabledBitmap.recycle();
        }
        if (wifi3EnabledBitmap != null)
        {
            wifi3EnabledBitmap.recycle();
        }
        if (wifi4EnabledBitmap != null)
        {
            wifi4EnabledBitmap.recycle();
        }
        if (wifi0Bitmap != null)
        {
            wifi0Bitmap.recycle();
        }
        if (wifi1Bitmap != null)
        {
            wifi1Bitmap.recycle();
        }
        if (wifi2Bitmap != null)
        {
            wifi2Bitmap.recycle();
        }
        if (wifi3Bitmap != null)
        {
            wifi3Bitmap.recycle();
        }
        if (wifi4Bitmap != null)
        {
            wifi4Bitmap.recycle();
        }
        if (arrowBitmap != null)
        {
            arrowBitmap.recycle();
        }
        // Each camera image is recycled in its own try, so a missing image for one camera is
        // logged and the loop goes on to the next.
        for (DeviceItem device : devices)
        {
            try
            {
                device.getImage().recycle();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        devices.clear();
        
        Logger.debug(activityName, "removePeerChangedListener");
        DeviceManager.removeListener(peerListener);
        ActivityLogger.logStatus(tag, ActivityStatus.Status_OnDestroy);
        super.onDestroy();
    }
    
    /**
     * Decodes the arrow bitmap on first use and caches it. onDestroy recycles it.
     */
    final Bitmap getArrowBitmap()
    {
        if (arrowBitmap == null)
        {
            arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_2);
        }
        return arrowBitmap;
    }
    
    /**
     * Picks a cached signal icon, one set for secured and one for open networks. Levels 0 to 4
     * each have their own icon, level 5 reuses the level-4 icon, and any other level uses level 0.
     * For example, secured level 5 gives wifi4e and open level 7 gives wifi0. Callers share these
     * bitmaps.
     */
    final Bitmap getWifiIcon(boolean isSecurity, int level)
    {
        Bitmap wifiBitmap = null;
        if (isSecurity)
        {
            switch (level)
            {
                case 0:
                    if (wifi0EnabledBitmap == null)
                    {
                        wifi0EnabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi0e);
                    }
                    wifiBitmap = wifi0EnabledBitmap;
                    break;
                case 1:
                    if (wifi1EnabledBitmap == null)
                    {
                        wifi1EnabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi1e);
                    }
                    wifiBitmap = wifi1EnabledBitmap;
                    break;
                case 2:
                    if (wifi2EnabledBitmap == null)
                    {
                        wifi2EnabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi2e);
                    }
                    wifiBitmap = wifi2EnabledBitmap;
                    break;
                case 3:
                    if (wifi3EnabledBitmap == null)
                    {
                        wifi3EnabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi3e);
                    }
                    wifiBitmap = wifi3EnabledBitmap;
                    break;
                case 4:
                    if (wifi4EnabledBitmap == null)
                    {
                        wifi4EnabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi4e);
                    }
                    wifiBitmap = wifi4EnabledBitmap;
                    break;
                case 5:
                    if (wifi4EnabledBitmap == null)
                    {
                        wifi4EnabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi4e);
                    }
                    wifiBitmap = wifi4EnabledBitmap;
                    break;
                default:
                    if (wifi0EnabledBitmap == null)
                    {
                        wifi0EnabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi0e);
                    }
                    wifiBitmap = wifi0EnabledBitmap;
                    break;
            }
        }
        else
        {
            switch (level)
            {
                case 0:
                    if (wifi0Bitmap == null)
                    {
                        wifi0Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi0);
                    }
                    wifiBitmap = wifi0Bitmap;
                    break;
                case 1:
                    if (wifi1Bitmap == null)
                    {
                        wifi1Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi1);
                    }
                    wifiBitmap = wifi1Bitmap;
                    break;
                case 2:
                    if (wifi2Bitmap == null)
                    {
                        wifi2Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi2);
                    }
                    wifiBitmap = wifi2Bitmap;
                    break;
                case 3:
                    if (wifi3Bitmap == null)
                    {
                        wifi3Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi3);
                    }
                    wifiBitmap = wifi3Bitmap;
                    break;
                case 4:
                    if (wifi4Bitmap == null)
                    {
                        wifi4Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi4);
                    }
                    wifiBitmap = wifi4Bitmap;
                    break;
                case 5:
                    if (wifi4Bitmap == null)
                    {
                        wifi4Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi4);
                    }
                    wifiBitmap = wifi4Bitmap;
                    break;
                default:
                    if (wifi0Bitmap == null)
                    {
                        wifi0Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wifi0);
                    }
                    wifiBitmap = wifi0Bitmap;
                    break;
            }
        }
        return wifiBitmap;
    }
    
    /**
     * Used by handler messages and broadcasts that change camera data, so the list redraws from
     * the current collections.
     */
    final void refreshAdapter()
    {
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Only the list state with setup type 2 moves on, to the completed view. Other combinations do
     * nothing here.
     */
    private void onStateSelected(int state)
    {
        switch (state)
        {
            case stateList:
                if (AppConfig.productType.getSetupType() == 2)
                {
                    showCompletedView();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * In the list state, back finishes directly without finishAndNavigate, so no result is set and
     * no other screen opens. In the completed state it returns to the list and starts a new Wi-Fi
     * request.
     */
    private void handleBackPress(int currentState)
    {
        switch (currentState)
        {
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
    
    private void showDeviceList(boolean refreshList)
    {
        // Sets the list state first, so clicks and keys handled after this use list behaviour. It
        // then shows the device list and hides the storage, NAS and completed views.
        currentState = stateList;
        findViewById(R.id.rootview).setBackgroundColor(getResources().getColor(R.color.setting_bg));
        
        if (searchTipsLayout != null)
        {
            searchTipsLayout.setVisibility(View.GONE);
        }
        if (wifiConfigTipsLayout != null)
        {
            wifiConfigTipsLayout.setVisibility(View.VISIBLE);
        }
        if (storageDestinationLayout != null)
        {
            storageDestinationLayout.setVisibility(View.GONE);
        }
        if (storageDestinationLayout2 != null)
        {
            storageDestinationLayout2.setVisibility(View.GONE);
        }
        if (completedLayout != null)
        {
            completedLayout.setVisibility(View.GONE);
        }
        if (deviceListView != null)
        {
            deviceListView.setVisibility(View.VISIBLE);
        }
        if (nasListView != null)
        {
            nasListView.setVisibility(View.GONE);
        }
        if (AppConfig.showWifiConfigTips)
        {
            TextView textView = (TextView) findViewById(R.id.search_tv_choose_wifi);
            textView.setText(R.string.choose_camera_network);
        }
        // The Next label reads "next" when more steps follow (storage selection or setup type 2)
        // and "done" when this step ends setup.
        if (AppConfig.storageSelectable || AppConfig.productType.getSetupType() == 2)
        {
            TextView textView = (TextView) findViewById(R.id.search_tv_next);
            textView.setText(R.string.next);
        }
        else
        {
            TextView textView = (TextView) findViewById(R.id.search_tv_next);
            textView.setText(R.string.done);
        }
        findViewById(R.id.complete_devide_line).setVisibility(View.VISIBLE);
        
        // The Wi-Fi list is cleared and a new adapter is attached, so the list is empty until
        // startWifiSearch adds its entry or the Wi-Fi list broadcast arrives.
        wifiNetworks.clear();
        adapter = null;
        adapter = new DeviceListAdapter(DeviceSearchActivity.this);
        deviceListView.setAdapter(adapter);
        if (refreshList)
        {
            startWifiSearch();
        }
    }
    
    private void showCompletedView()
    {
        // selectedWifi must already be set by the connect dialog, because setup type 2 puts its
        // title into the heading.
        currentState = stateCompleted;
        
        if (searchTipsLayout != null)
        {
            searchTipsLayout.setVisibility(View.GONE);
        }
        if (wifiConfigTipsLayout != null)
        {
            wifiConfigTipsLayout.setVisibility(View.VISIBLE);
        }
        if (storageDestinationLayout != null)
        {
            storageDestinationLayout.setVisibility(View.GONE);
        }
        if (storageDestinationLayout2 != null)
        {
            storageDestinationLayout2.setVisibility(View.GONE);
        }
        if (completedLayout != null)
        {
            completedLayout.setVisibility(View.VISIBLE);
        }
        if (deviceListView != null)
        {
            deviceListView.setVisibility(View.GONE);
        }
        if (nasListView != null)
        {
            nasListView.setVisibility(View.GONE);
        }
        if (AppConfig.productType.getSetupType() == 2)
        {
            TextView textView = (TextView) findViewById(R.id.search_tv_choose_wifi);
            textView.setText(String.format(getString(R.string.done_camera_network), selectedWifi.getTitle()));
        }
        
        TextView textView = (TextView) findViewById(R.id.search_tv_next);
        textView.setText(R.string.done);
        findViewById(R.id.complete_devide_line).setVisibility(View.INVISIBLE);
    }
    
    /**
     * Needs at least one camera, otherwise it shows a failure toast. It adds the extra entry,
     * shows a progress dialog and asks the first camera's IP for its Wi-Fi list. An existing
     * searcher is stopped and reused.
     */
    final void startWifiSearch()
    {
        if (devices.size() > 0)
        {
            // When called from pull-to-refresh the list is not cleared first, so this entry sits
            // after the old ones until the GetWifiInfoCompleted broadcast rebuilds the list.
            wifiNetworks.add(WifiEntry.create(this, ""));
            // Clearing the selection means the next connect attempt unmarks whichever entry is
            // flagged as connected, instead of searching by SSID.
            selectedSsid = null;
            handler.sendEmptyMessage(msgNotifyAdapter);
            showProgressDialog(null, getString(R.string.searching_wifi));
            
            String ip = devices.get(0).ip;
            if (deviceSearcher == null)
            {
                deviceSearcher = new DeviceSearcher();
            }
            else
            {
                deviceSearcher.stop();
            }
            deviceSearcher.requestWifiList(getApplicationContext(), ip);
        }
        else
        {
            AppUtils.showToast(this, getString(R.string.get_wifi_failed));
        }
    }
    
    private void showWifiConnectDialog(final WifiEntry wifiEntry)
    {
        if (alertDialog != null)
        {
            alertDialog.dismiss();
            alertDialog = null;
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.wifi_connect_dlg, null);
        final WifiDialogHelper dialogHelper = new WifiDialogHelper(DeviceSearchActivity.this, view, wifiEntry);
        // An entry already marked as connected gets a read-only dialog with just an OK button. Any
        // other entry gets the editable connect form.
        if (wifiEntry.connected)
        {
            dialogHelper.setConnectedMode(true);
            if (AppUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB)
            {
                view.setBackgroundColor(getResources().getColor(R.color.clr_white));
            }
            alertDialog = DialogBuilder.newBuilder(DeviceSearchActivity.this)
                    .setTitle(wifiEntry.getTitle())
                    .setView(view)
                    .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            alertDialog = null;
                        }
                    }).create();
            alertDialog.setCancelable(false);
            if (ActivityLogger.isActive(tag))
            {
                alertDialog.show();
            }
        }
        else
        {
            // An entry with no security type hides the password fields, so the helper sends no
            // password input.
            if (TextUtils.isEmpty(wifiEntry.getSecurity()))
            {
                dialogHelper.hidePassword();
            }
            if (AppUtils.getSdkVersion() < Build.VERSION_CODES.HONEYCOMB)
            {
                view.setBackgroundColor(getResources().getColor(R.color.clr_white));
            }
            // The white background is set again after the version check, so the connect form gets
            // it on every SDK level.
            view.setBackgroundColor(getResources().getColor(R.color.clr_white));
            alertDialog = DialogBuilder.newBuilder(DeviceSearchActivity.this)
                    .setTitle(TextUtils.isEmpty(wifiEntry.getTitle()) ? getString(R.string.others) : wifiEntry.getTitle())
                    .setView(view)
                    .setPositiveButton(getResources().getString(R.string.connect), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            AppUtils.hideKeyboard(DeviceSearchActivity.this, view);
                            dialog.dismiss();
                            alertDialog = null;
                            // An empty SSID or an unconfirmed password shows a toast and reopens
                            // the same dialog. The dialog was already dismissed, so only one stays
                            // on screen.
                            if (dialogHelper.isSsidEmpty())
                            {
                                AppUtils.showToast(DeviceSearchActivity.this, getString(R.string.network_empty));
                                showWifiConnectDialog(wifiEntry);
                                return;
                            }
                            
                            if (!dialogHelper.isPasswordConfirmed())
                            {
                                AppUtils.showToast(DeviceSearchActivity.this,
                                        getString(R.string.confirm_password_failed));
                                showWifiConnectDialog(wifiEntry);
                                return;
                            }
                            
                            // A new round starts: earlier per-camera results are cleared so
                            // configReceiver counts only replies to this attempt.
                            connectResults.clear();
                            
                            // Clear the mark on the previously connected network.
                            if (selectedSsid != null)
                            {
                                // With a known previous SSID, the entry with that SSID
                                // (case-insensitive) is unmarked. Otherwise the first entry
                                // flagged as connected is unmarked.
                                for (WifiEntry entry : wifiNetworks)
                                {
                                    if (entry.ssid.equalsIgnoreCase(selectedSsid))
                                    {
                                        entry.setConnected(false);
                                        handler.sendEmptyMessage(msgNotifyAdapter);
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                for (WifiEntry entry : wifiNetworks)
                                {
                                    if (entry.connected)
                                    {
                                        entry.setConnected(false);
                                        break;
                                    }
                                }
                            }
                            // The chosen entry and SSID are kept so configReceiver can mark the
                            // right entry once every camera reports success, and showCompletedView
                            // can show its title.
                            selectedWifi = wifiEntry;
                            selectedSsid = wifiEntry.ssid;
                            showSendingConfigTips(wifiEntry.getTitle());
                            // For each camera: setup type 2 without selectable storage first gets
                            // a cloud StorageTarget. Then a ConfigSendTask sends the dialog's
                            // SSID, password and security along with the account credentials on
                            // its own thread to port 9005.
                            for (DeviceItem device : devices)
                            {
                                if (AppConfig.productType.getSetupType() == 2 && !AppConfig.storageSelectable)
                                {
                                    StorageTarget storage = new StorageTarget();
                                    storage.ipAddress = "0.0.0.0";
                                    storage.destination = "ArcSoftCloud";
                                    deviceSearcher.sendStorageSetting(device.srcId, device.ip, 9005, storage);
                                }
                                networkLost = false;
                                CloudAuthRequest reqparams = new CloudAuthRequest(dialogHelper.getSsid(), dialogHelper.getPassword(),
                                        username, password, dialogHelper.getSecurity());
                                ConfigSendTask configTask = new ConfigSendTask(DeviceSearchActivity.this, device.ip, 9005,
                                        reqparams, device.srcId, device.getName());
                                new Thread(configTask).start();
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.btn_cancel),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    AppUtils.hideKeyboard(DeviceSearchActivity.this, view);
                                    dialog.dismiss();
                                    alertDialog = null;
                                }
                            }).create();
            // The helper is told once the dialog is on screen, after create() and the show call.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
            {
                @Override
                public void onShow(DialogInterface dialog)
                {
                    dialogHelper.onDialogShown();
                }
            });
            alertDialog.setCancelable(false);
            // The dialog is shown only while the activity is active. Otherwise it stays in
            // alertDialog and onResume shows it.
            if (ActivityLogger.isActive(tag))
            {
                alertDialog.show();
            }
        }
    }
    
    final void showMessageDialog(String msg)
    {
        if (alertDialog != null)
        {
            alertDialog.dismiss();
            alertDialog = null;
        }
        
        // When the activity is not visible on SDK levels below Honeycomb, a toast replaces the
        // dialog and alertDialog stays null.
        if (isVisble() || AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
        {
            alertDialog = DialogBuilder.newBuilder(this)
                    .setTitle(getResources().getString(R.string.info_title))
                    .setMessage(msg)
                    .setPositiveButton(getResources().getString(R.string.btn_ok),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    alertDialog = null;
                                }
                            }).create();
        }
        else
        {
            AppUtils.showToast(this, msg);
            return;
        }
        
        alertDialog.setCancelable(false);
        if (ActivityLogger.isActive(tag))
        {
            alertDialog.show();
        }
    }
    
    /**
     * Click handler for views whose tag holds a DeviceItem. It opens DeviceSettingActivity with
     * the same extras as the list item click, and a view with no tag is ignored.
     */
    final View.OnClickListener deviceClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            DeviceItem entry = (DeviceItem) view.getTag();
            if (entry != null)
            {
                Intent details = new Intent();
                details.putExtra("com.closeli.cotcloud.aws.Title", entry.getName());
                details.putExtra("com.closeli.cotcloud.aws.path", entry.getPath());
                details.putExtra("com.closeli.cotcloud.aws.src", entry.getSrcId());
                details.putExtra("com.closeli.cotcloud.aws.IpAddress", entry.getIp());
                details.setClass(DeviceSearchActivity.this, DeviceSettingActivity.class);
                startActivity(details);
            }
        }
    };
    
    CameraDataListener peerListener = new CameraDataListener()
    {
        @Override
        public void onPeerChanged(int oper, Bundle peer)
        {
        }
    };
    
    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity.
     * Discovery callbacks post to it, which keeps adapter and view changes on that thread.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case msgRefreshList:
                    refreshAdapter();
                    break;
                
                case msgNotifyAdapter:
                    adapter.notifyDataSetChanged();
                    break;
                
                // Decodes the image file for the camera with a matching src ID (case-insensitive),
                // stores it on that camera and asks for a list refresh. A failed decode leaves the
                // old image, and only the first match is used.
                case msgImageLoaded:
                    Bundle bundle = msg.getData();
                    if (bundle != null)
                    {
                        String src = bundle.getString("com.closeli.cotcloud.aws.src");
                        String imagePath = bundle.getString(imagePathKey);
                        if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(imagePath))
                        {
                            for (DeviceItem item : devices)
                            {
                                if (src.equalsIgnoreCase(item.getSrcId()))
                                {
                                    Bitmap loadedImage = BitmapFactory.decodeFile(imagePath);
                                    if (loadedImage != null)
                                    {
                                        item.setImage(loadedImage);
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
    
    private BroadcastReceiver networkReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, android.content.Intent intent)
        {
            // A missing extra counts as connected. Only a disconnect reported in the list state
            // sets networkLost.
            boolean isNetworkConnected = intent.getBooleanExtra("com.closeli.cotcloud.aws.NetworkCurrentState", true);
            if (!isNetworkConnected && currentState == stateList)
            {
                networkLost = true;
            }
        }
    };
    
    private BroadcastReceiver configReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, android.content.Intent intent)
        {
            String action = intent.getAction();
            String src;
            boolean succeeded;
            // A successful rename with a src ID updates the first camera whose ID matches
            // case-insensitively and redraws the list.
            if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.SetDeviceName"))
            {
                src = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
                succeeded = intent.getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", false);
                String title = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.devicename");
                if (succeeded && src != null)
                {
                    for (DeviceItem device : devices)
                    {
                        if (src.equalsIgnoreCase(device.getSrcId()))
                        {
                            device.setName(title);
                            refreshAdapter();
                            break;
                        }
                    }
                }
            }
            else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.GetWifiInfoCompleted"))
            {
                // The refresh animation and progress dialog are stopped whether or not the list
                // arrived, so a failed request does not leave a spinner on screen.
                finishRefresh();
                dismissProgressDialog();
                
                Bundle bundle = intent.getExtras();
                Serializable serializable = bundle.getSerializable("com.closeli.cotcloud.aws.WifiInfoList");
                ArrayList<DiscoveryMessage.WifiInfo> wifis = (ArrayList<DiscoveryMessage.WifiInfo>) serializable;
                if (wifis != null)
                {
                    // The old list is replaced by one WifiEntry per reported network, with the
                    // extra entry appended last, matching what startWifiSearch adds.
                    wifiNetworks.clear();
                    for (DiscoveryMessage.WifiInfo wifiinfo : wifis)
                    {
                        WifiEntry wifiEntry = new WifiEntry(DeviceSearchActivity.this, wifiinfo);
                        wifiNetworks.add(wifiEntry);
                    }
                    wifiNetworks.add(WifiEntry.create(DeviceSearchActivity.this, ""));
                    handler.sendEmptyMessage(msgNotifyAdapter);
                }
                else
                {
                    AppUtils.showToast(DeviceSearchActivity.this, getString(R.string.get_wifi_failed));
                }
            }
            else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.SetWifiAccountCompleted"))
            {
                // Locks connectResults, the map that the connect dialog clears at the start of
                // each round.
                synchronized (connectResults)
                {
                    String srcId = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
                    String srcName = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.Title");
                    boolean connectResult = intent.getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", false);
                    
                    // In setup type 2 the first reply decides: failure hides the sending tips and
                    // shows an error. Success starts a WifiDisconnectWaiter thread instead of
                    // counting replies.
                    if (AppConfig.productType.getSetupType() == 2)
                    {
                        if (!connectResult)
                        {
                            hideSendingConfigTips(false);
                            showMessageDialog(getString(R.string.set_wifi_failed));
                        }
                        else
                        {
                            Thread monitor = new Thread(new WifiDisconnectWaiter(DeviceSearchActivity.this));
                            monitor.setName("WaitWifiDisconnect");
                            monitor.start();
                        }
                    }
                    else
                    {
                        // For other setup types, replies are tallied until every camera has
                        // answered. With two cameras, the first reply makes the size 1 and waits,
                        // and the second triggers the report.
                        connectResults.put(srcId, new WifiConnectResult(srcName, connectResult));
                        // Report once every device has answered.
                        if (connectResults.size() == devices.size())
                        {
                            dismissProgressDialog();
                            StringBuilder successBuilder = new StringBuilder();
                            StringBuilder failureBuilder = new StringBuilder();
                            for (String src1 : connectResults.keySet())
                            {
                                if (connectResults.get(src1).isSuccess())
                                {
                                    successBuilder.append("\n\t" + connectResults.get(src1).getTitle());
                                }
                                else
                                {
                                    failureBuilder.append("\n\t" + connectResults.get(src1).getTitle());
                                }
                            }
                            // When no camera failed, the entry for selectedSsid is marked
                            // connected unless it is the last entry. For example, with four
                            // entries a match at index 3 is left unmarked.
                            if (failureBuilder.length() == 0)
                            {
                                for (WifiEntry entry : wifiNetworks)
                                {
                                    if (entry.getSsid().equalsIgnoreCase(selectedSsid))
                                    {
                                        entry.setConnected(wifiNetworks.indexOf(entry) == wifiNetworks.size() - 1 ? false
                                                : true);
                                        handler.sendEmptyMessage(msgNotifyAdapter);
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                // With any failure, a dialog lists the connected names, then the
                                // disconnected names, each on its own indented line. The results
                                // are then cleared.
                                successBuilder.insert(0, getString(R.string.connected) + ":");
                                failureBuilder.insert(0, getString(R.string.disconnected) + ":");
                                String finalRes = successBuilder.toString() + "\n\n"
                                        + failureBuilder.toString();
                                showMessageDialog(finalRes);
                                connectResults.clear();
                            }
                        }
                    }
                }
                
            }
            else if (!action.equals("com.closeli.cotcloud.aws.logincompleted")
                    && action.equals("com.closeli.cotcloud.aws.SetRecordDevice"))
            {
                String srcId = intent.getStringExtra("com.closeli.cotcloud.aws.src");
                // Replies from cameras outside the current storage round are ignored.
                if (pendingRecordStatus == null || !pendingRecordStatus.containsKey(srcId))
                {
                    return;
                }
                else
                {
                    if (intent.getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", false))
                    {
                        pendingRecordStatus.put(srcId, oneValue);
                    }
                    else
                    {
                        pendingRecordStatus.put(srcId, unsetValue);
                    }
                    
                    // The round is complete only when no camera is still at zeroValue. For example
                    // {A:1, B:-1} is complete but not all succeeded, so a toast is shown and the
                    // map is kept, and the next cloud tap resends to B only.
                    boolean isCompleted = true;
                    boolean allSucceeded = true;
                    for (String src1 : pendingRecordStatus.keySet())
                    {
                        if (pendingRecordStatus.get(src1) == zeroValue)
                        {
                            isCompleted = false;
                            break;
                        }
                        else if (pendingRecordStatus.get(src1) == unsetValue)
                        {
                            allSucceeded = false;
                        }
                    }
                    
                    if (isCompleted)
                    {
                        if (allSucceeded)
                        {
                            String storageDestination = intent
                                    .getStringExtra("com.closeli.cotcloud.aws.StorageDestination");
                            // On full success the destination carried by this last reply is saved
                            // and shown on the cloud radio. The map is then cleared, so the next
                            // tap starts a new round.
                            if (storageDestination != null)
                            {
                                PreferenceStore ps = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
                                ps.putString("com.closeli.cotcloud.aws.StorageDestination", storageDestination).commit();
                                
                                if (cloudChooseButton != null)
                                {
                                    if (storageDestination.equals("ArcSoftCloud"))
                                    {
                                        cloudChooseButton.setImageResource(R.drawable.setup_3_radio_c);
                                    }
                                    else
                                    {
                                        cloudChooseButton.setImageResource(R.drawable.setup_3_radio_n);
                                    }
                                }
                            }
                            pendingRecordStatus.clear();
                        }
                        else
                        {
                            AppUtils.showToast(DeviceSearchActivity.this, getString(R.string.set_storage_failed));
                        }
                        // The progress dialog closes once the round completes, whether it
                        // succeeded or failed.
                        dismissProgressDialog();
                    }
                }
            }
        }
    };
    
    /**
     * Clears the first-launch flag in the GeneralInfo preferences. finishAndNavigate calls it on
     * the first pass.
     */
    private void markFirstLaunchDone()
    {
        PreferenceStore ps = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
        ps.putBoolean("com.closeli.cotcloud.aws.FirstLaunch", false);
        ps.commit();
    }
    
    /**
     * Closes a stream that may be null, logging instead of throwing, so it can run in a finally
     * block after the streams may already be closed.
     */
    private static void closeQuietly(Closeable c)
    {
        if (c != null)
        {
            try
            {
                c.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The dialog cannot be cancelled and its key listener swallows the back key, so only
     * dismissProgressDialog removes it.
     */
    final void showProgressDialog(String title, String message)
    {
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(this, title, message, true, true);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(
                R.drawable.loading_anim_large));
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    return true;
                }
                return false;
            }
        });
    }
    
    final void dismissProgressDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    /**
     * Records Step2, shows a progress dialog and starts the device-service login. It also starts a
     * cloud login with no callback if the cloud session is not logged in.
     */
    final void startLogin()
    {
        StatsTracker.track(StatsEvent.AddNewCamera, StatsStep.Step2);
        showProgressDialog(null, getString(R.string.loggin_in));
        DeviceManager.login(this, ServiceHelper.getService(), cloudToken, username, password, unifiedId);
        if (!CloudService.isLoggedIn())
        {
            CloudService.login(this, username, password, cloudToken, unifiedId, null);
        }
    }
    
    /**
     * OK runs startCameraCheck again, and Cancel leaves the flow through finishAndNavigate(false).
     * Errors from show are caught and logged.
     */
    final void showRetryDialog(String msg)
    {
        if (alertDialog != null)
        {
            alertDialog.dismiss();
            alertDialog = null;
        }
        
        alertDialog = DialogBuilder.newBuilder(this)
                .setTitle(getResources().getString(R.string.info_title))
                .setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.btn_ok),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                startCameraCheck();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                finishAndNavigate(false);
                            }
                        }).create();
        alertDialog.setCancelable(false);
        try
        {
            if (ActivityLogger.isActive(tag))
            {
                alertDialog.show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Both first-launch branches navigate alike: sign-up opens LoginActivity, a back press sets
     * RESULT_OK, and otherwise the phone or tablet main screen opens. The first pass also clears
     * the first-launch flag, and finish runs once.
     */
    final void finishAndNavigate(boolean clickBack)
    {
        PreferenceStore ps = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
        boolean firstLaunch = ps.getBoolean("com.closeli.cotcloud.aws.FirstLaunch", true);
        Intent main = new Intent();
        if (firstLaunch)
        {
            markFirstLaunchDone();
            if (fromSignUp)
            {
                main.setClass(DeviceSearchActivity.this, LoginActivity.class);
                startActivity(main);
            }
            else if (clickBack)
            {
                this.setResult(Activity.RESULT_OK);
            }
            else
            {
                if (AppUtils.isPhone(DeviceSearchActivity.this))
                {
                    main.setClass(DeviceSearchActivity.this, DrawerMainActivity.class);
                }
                else
                {
                    main.setClass(DeviceSearchActivity.this, com.arcsoft.ipcameratablet.DrawerMainActivity.class);
                }
                startActivity(main);
            }
        }
        else
        {
            if (fromSignUp)
            {
                main.setClass(DeviceSearchActivity.this, LoginActivity.class);
                startActivity(main);
            }
            else if (clickBack)
            {
                this.setResult(Activity.RESULT_OK);
            }
            else
            {
                if (AppUtils.isPhone(DeviceSearchActivity.this))
                {
                    main.setClass(DeviceSearchActivity.this, DrawerMainActivity.class);
                }
                else
                {
                    main.setClass(DeviceSearchActivity.this, com.arcsoft.ipcameratablet.DrawerMainActivity.class);
                }
                startActivity(main);
            }
        }
        if (!finishRequested)
        {
            finishRequested = true;
            finish();
        }
    }
    
    @Override
    public void onNasFound(PeerEvent peerEvent)
    {
        // Ignores a NAS whose src ID is already listed. The compareTo test is case-sensitive,
        // unlike the camera checks. A new NAS is added and a list refresh is posted.
        DeviceItem foundNas = new DeviceItem(peerEvent.srcId, peerEvent.name, peerEvent.ipAddress, peerEvent.imagePath);
        for (DeviceItem device : nasDevices)
        {
            if (device.getSrcId().compareTo(foundNas.getSrcId()) == 0)
            {
                return;
            }
        }
        
        nasDevices.add(foundNas);
        Message msg = new Message();
        msg.what = msgRefreshList;
        handler.sendMessage(msg);
    }
    
    /**
     * Posted to the handler, so it can be called from any thread. It shows the sending tips panel
     * with the fixed send_config text.
     */
    private void showSendingConfigTips(final String message)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                findViewById(R.id.setnetwork_tips).setVisibility(View.VISIBLE);
                TextView textView = (TextView) findViewById(R.id.progress_txt);
                textView.setText(getString(R.string.send_config));
            }
        });
    }
    
    /**
     * Posted to the handler like showSendingConfigTips. With showDone true it also reveals the
     * Next button.
     */
    final void hideSendingConfigTips(final boolean showDone)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                findViewById(R.id.setnetwork_tips).setVisibility(View.GONE);
                if (showDone)
                {
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    
    /**
     * Unlike the other dialogs, this one can be cancelled and is shown without the active check.
     * Its button starts a new Wi-Fi list request.
     */
    final void showResetWifiDialog()
    {
        if (alertDialog != null)
        {
            alertDialog.dismiss();
            alertDialog = null;
        }
        alertDialog = DialogBuilder.newBuilder(this).setTitle(getResources().getString(R.string.oops))
                .setMessage(getString(R.string.check_wifi_done))
                .setPositiveButton(getResources().getString(R.string.reset_wifi), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        startWifiSearch();
                    }
                }).create();
        if (alertDialog != null)
        {
            alertDialog.setCancelable(true);
            alertDialog.show();
        }
    }
    
    /**
     * Shows a titled message from a string resource with only an OK button, using the same
     * single-dialog replacement and active check as showRetryDialog.
     */
    private void showMessageResDialog(String title, int messageId)
    {
        if (alertDialog != null)
        {
            alertDialog.dismiss();
            alertDialog = null;
        }
        
        alertDialog = DialogBuilder.newBuilder(this)
                .setTitle(title)
                .setMessage(messageId)
                .setPositiveButton(getResources().getString(R.string.btn_ok),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                alertDialog = null;
                            }
                        }).create();
        alertDialog.setCancelable(false);
        try
        {
            if (ActivityLogger.isActive(tag))
            {
                alertDialog.show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public synchronized void onDeviceFound(PeerEvent event)
    {
        // Synchronized with the other discovery callbacks. A src ID already in devices
        // (case-insensitive) is ignored.
        boolean newDevice = true;
        for (DeviceItem device : devices)
        {
            if (device.getSrcId().equalsIgnoreCase(event.srcId))
            {
                newDevice = false;
                break;
            }
        }
        
        if (newDevice)
        {
            DeviceItem item = new DeviceItem(event.srcId, event.name, event.ipAddress, event.imagePath);
            boolean foundInCamera = false;
            // Skip devices that are already in the camera list.
            if (event.boundAccount != null)
            {
                ConcurrentHashMap<String, String> cameraList = DeviceManager.deviceMap;
                if (cameraList != null)
                {
                    Iterator<String> iter = cameraList.keySet().iterator();
                    while (iter.hasNext())
                    {
                        String deviceId = iter.next();
                        if (deviceId.toLowerCase().contains(event.srcId.toLowerCase()))
                        {
                            foundInCamera = true;
                            break;
                        }
                    }
                }
            }
            if (!foundInCamera)
            {
                Message msg = new Message();
                msg.what = msgDeviceFound;
                msg.obj = item;
                handler.sendMessage(msg);
            }
        }
    }
    
    @Override
    public synchronized void onSearchFinished()
    {
        // Only posts msgSearchFinished to the handler, so any reaction runs on the handler's
        // thread.
        Message msg = new Message();
        msg.what = msgSearchFinished;
        handler.sendMessage(msg);
    }
    
    @Override
    public synchronized void onDeviceImageReady(String srcId, String filePath)
    {
        // Packs the src ID and file path into a bundle so the handler decodes the image on its own
        // thread and applies it to the matching camera.
        Bundle extra = new Bundle();
        extra.putString("com.closeli.cotcloud.aws.src", srcId);
        extra.putString(imagePathKey, filePath);
        Message msg = new Message();
        msg.what = msgImageLoaded;
        msg.setData(extra);
        handler.sendMessage(msg);
    }
}
