/*
 * Runs the tablet home screen that shows the user's cameras in pages of four grid cells. onCreate
 * loads cameras first from the local account database and then through CameraManager. Each result
 * is merged by source id into cameraItems, the single list that the grid pages, stream buffers,
 * dialogs and lookups all read. Broadcasts, device state callbacks, login callbacks and background
 * loads mostly end in requestRefresh, which queues one message 1 on mainHandler. The page
 * lifecycle decides what is live: the network receiver, preview requests and stream buffers exist
 * only between onResume and onPause, while the action receiver, worker thread and service binding
 * last from onCreate to onDestroy.
 */
package com.arcsoft.ipcameratablet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arcsoft.setup.controller.SetupController;
import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.CameraDataListener;
import com.arcsoft.closeli.EventsActivity;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.Player1Activity;
import com.arcsoft.closeli.ProductType;
import com.arcsoft.closeli.PublicCameraPlayerActivity;
import com.arcsoft.closeli.analytics.ActivityTracker;
import com.arcsoft.closeli.analytics.AnalyticsTracker;
import com.arcsoft.closeli.analytics.StatsEvent;
import com.arcsoft.closeli.analytics.StatsStep;
import com.arcsoft.closeli.analytics.StatsTracker;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.cloud.CloudCallback;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.AccountBean;
import com.arcsoft.closeli.data.CameraGroup;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.data.GroupCameraItem;
import com.arcsoft.closeli.database.AccountDatabase;
import com.arcsoft.closeli.database.CameraSortComparator;
import com.arcsoft.closeli.database.CameraDatabase;
import com.arcsoft.closeli.database.GroupDatabase;
import com.arcsoft.closeli.discovery.AddNewDeviceActivity;
import com.arcsoft.closeli.discovery.DeviceSetupActivity;
import com.arcsoft.closeli.discovery.HemuAddCameraChooseTypeActivity;
import com.arcsoft.closeli.discovery.HemuCameraTypes;
import com.arcsoft.closeli.discovery.HemuSetupActivity;
import com.arcsoft.closeli.event.MainEvent;
import com.arcsoft.closeli.network.NetworkUtils;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.preview.PreviewController;
import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.service.CameraService;
import com.arcsoft.closeli.service.ServiceHelper;
import com.arcsoft.closeli.stream.CameraStream;
import com.arcsoft.closeli.stream.SessionCleaner;
import com.arcsoft.closeli.stream.StreamFactory;
import com.arcsoft.closeli.ui.login.LoginActivity;
import com.arcsoft.closeli.update.CameraCheckCallback;
import com.arcsoft.closeli.update.CameraCheckClient;
import com.arcsoft.closeli.upns.UpnsManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.closeli.utils.TaskListener;
import com.arcsoft.closeli.widget.MultiDirectionSlidingDrawer;
import com.arcsoft.closeli.widget.SettingsSwitch;
import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppClient;
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.closeli.xmpp.XmppMessage2;
import com.arcsoft.closeli.xmpp.XmppResponse;
import com.arcsoft.homelink.LinkService;
import com.arcsoft.ipcameratablet.layout.GridConfig;
import com.arcsoft.ipcameratablet.widget.CellLayout;
import com.arcsoft.ipcameratablet.widget.ScrollLayout;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
/**
 * Page controller built on SetupController: the superclass receives the host Activity and root
 * View, and the activity, findViewById, getResources and getString used throughout come from it.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainTabletPage extends SetupController {
	/**
	 * Layout related pixel, get screen density first when layout, &amp; use later
	 */
	private int screenLongPixel;
	/**
	 * Filled in onCreate from the display metrics as the larger and smaller screen side, so the
	 * pair is the same in either orientation; for example 800x1280 and 1280x800 both give long
	 * 1280 and short 800.
	 */
	private int screenShortPixel;

	/**
	 * Created in onCreate, started in onResume only while the network is up, paused in onPause,
	 * and released and set to null in onDestroy; every caller checks it for null.
	 */
	PreviewController previewManager;

	AlertDialog bindPhoneDialog;
	/**
	 * Shared slot for the modal alert dialogs; most show methods dismiss whatever it holds before
	 * storing a new one, and their button handlers set it back to null.
	 */
	AlertDialog dialog;
	/**
	 * Its touch listener consumes every touch, so while the view is visible it blocks input to the
	 * views under it.
	 */
	private View freezeView;

	private HandlerThread thumbnailThread;
	/**
	 * Bound to the looper of thumbnailThread; onDestroy removes its pending work before quitting
	 * that thread.
	 */
	Handler thumbnailHandler;

	/**
	 * Exists only when the warning banner is enabled; onPause and onResume toggle its paused state
	 * and onDestroy stops it.
	 */
	private CloudTask cloudTask;

	CameraDatabase cameraDatabase;

	/**
	 * Grid of the page now shown, set by showPage; updatePreviewTask reads its visible range when
	 * called without an end index.
	 */
	private CellLayout currentGrid;
	View viewBefore;
	View viewAfter;
	/**
	 * Holds one LinearLayout per page, each wrapping the CellLayout stored at the same index in
	 * gridPages, so view index and page index must stay in step.
	 */
	ScrollLayout scrollLayout;

	private LinearLayout notificationLayout;
	private TextView notificationTitle;
	private LinearLayout notificationClose;
	private ImageView notificationDelete;
	private RelativeLayout notificationTopBar;
	MultiDirectionSlidingDrawer notificationDrawer;
	private ListView notificationList;

	/**
	 * One MATCH_PARENT params object reused for every page grid added in updateGridViews.
	 */
	LinearLayout.LayoutParams gridLayoutParams;

	Bitmap disconnectedIcon;
	/**
	 * Both icons are decoded once in onCreate and recycled in onDestroy.
	 */
	Bitmap standbyIcon;

	private final int constOne = 1;
	private final int constTwo = 2;
	/**
	 * Lowest end index updatePreviewTask asks previews for; an end of 7 covers cells 0 to 7, so at
	 * least eight cells are requested.
	 */
	private final int previewIndexFloor = 7;
	private final int constEight = 8;
	private final int constNine = 9;
	private final int constTen = 10;
	private final int constEleven = 11;
	private final int constTwelve = 12;

	/**
	 * Binding returned by ServiceHelper in onCreate and handed back to ServiceHelper.unbindService
	 * in onDestroy.
	 */
	private CameraService cloudService = null;
	private ProgressDialog loadingDialog = null;

	String userAccount = null;
	String userPassword = null;
	String cloudToken = null;
	/**
	 * Credentials copied from CloudService in onCreate; onResume uses them to log in again and the
	 * database queries use userAccount as the account key.
	 */
	String unifiedId = null;
	/**
	 * Set by handlePasswordChanged; it stops a second run of that method and stops onDestroy from
	 * calling exitApp.
	 */
	boolean exitRequested = false;
	/**
	 * True from onPause to onResume; loginCallback does not refresh while it is set.
	 */
	boolean paused = false;

	// All cameras added by user
	ArrayList<CameraItem> cameraItems = new ArrayList<CameraItem>();

	/**
	 * Starts as an adapter over the whole list at page 0; showPage swaps in the adapter of the
	 * page it shows, and updatePreviewTask and mergeCameraList read whichever is current.
	 */
	GridAdapter gridAdapter = new GridAdapter(this, cameraItems, 0);
	CameraManager cameraManager = CameraManager.getInstance();
	boolean resuming = false;
	/**
	 * Set by the constructor and overwritten by onNewIntent; onNewIntent treats 1 as a request to
	 * open a player and resets it to -1.
	 */
	public int startResult = 0;
	/**
	 * Set when the page hands off to a player, events or add-camera screen: the next onResume then
	 * skips marking cameras for refresh and clears the flag, and showUpdateDialog returns early
	 * while it is set.
	 */
	boolean ignoreResume = false;
	boolean hasPendingStartup = false;

	/**
	 * Set when the add camera flow is opened; if true, the camera status is
	 * refreshed in onResume().
	 */
	boolean addCameraPending = false;

	/**
	 * If true, popup bind phone dialog when resume.
	 */
	boolean bindPhonePending = false;

	// Camera whose player was opened last.
	private String lastOpenedSrc = null;

	int currentSlotIndex = 0;
	int currentSlotCount = 0;

	ArrayList<CellLayout> gridPages = new ArrayList<CellLayout>();
	/**
	 * Rebuilt by updateGridViews with one list of up to four items per page, in the same order as
	 * gridPages.
	 */
	ArrayList<ArrayList<CameraItem>> pageItems = new ArrayList<ArrayList<CameraItem>>();

	private int currentPage = 0;
	/**
	 * Mirrors GridConfig.pageCount after each updateGridViews; rebuildTcpBuffers reads pageItems
	 * only while it is above zero.
	 */
	private int pageCount = 0;

	/**
	 * Replaced by a new map on every requestCameraStatus, keyed by source id with one
	 * ThumbnailTask per camera.
	 */
	HashMap<String, ThumbnailTask> thumbnailTasks = new HashMap<String, ThumbnailTask>();
	/**
	 * Client update records; onNewIntent scans them for an entry whose client matches the camera
	 * to open.
	 */
	final ArrayList<ClientUpdateInfo> previewTasks = new ArrayList<ClientUpdateInfo>();

	NotificationAdapter notificationAdapter = new NotificationAdapter(this);
	/**
	 * Warnings shown in the notification drawer; its size sets the banner state in
	 * updateNotificationBar.
	 */
	final ArrayList<NotificationEvent> notificationItems = new ArrayList<NotificationEvent>();

	private AlertDialog settingsDialog = null;

	/**
	 * Bound to the looper of the thread that builds the page; refreshNotifications posts banner
	 * updates through it.
	 */
	Handler uiHandler = new Handler();

	/**
	 * Streams kept open for the cameras on the visible page, keyed by source id; rebuildTcpBuffers
	 * stages the next set in nextBuffers and swaps it in.
	 */
	private HashMap<String, CameraStream> activeBuffers = new HashMap<String, CameraStream>();

	HashMap<String, CameraStream> nextBuffers = new HashMap<String, CameraStream>();

	/**
	 * Message 1 is the refresh request from requestRefresh and is passed to the MainTabletPage$35
	 * superclass; 10013 is the VIP prompt timer that onResume sets 1800000 ms, 30 minutes, ahead.
	 */
	Handler mainHandler = new MainTabletPage$35(this) {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				super.handleMessage(message);
				break;
			case 10013:
				showVipPrompt();
				break;
			default:
				super.handleMessage(message);
				break;
			}
		}
	};

	/**
	 * Registered in onResume and unregistered in onPause, so network changes are handled only
	 * while the page is visible: on connect it asks for camera status with a token and update
	 * check, otherwise it shows the connection dialog.
	 */
	private BroadcastReceiver networkReceiver = new MainTabletPage$36(this) {
		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			if (NetworkUtils.isConnected()) {
				DeviceManager.setNetworkAvailable(true);
				requestCameraStatus(true, true);
			} else {
				DeviceManager.setNetworkAvailable(false);
				showConnectFailed();
			}
		}
	};

	/**
	 * Registered in onCreate for the actions in actionFilter. Actions not matched by name here,
	 * such as SetDeviceName or InvalidToken, fall to the last branch, which closes the loading
	 * dialog and queues a refresh.
	 */
	private BroadcastReceiver actionReceiver = new MainTabletPage$37(this) {
		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			String action = intent.getAction();
			// Read for every action, but only the delete branch uses it.
			String src = intent.getStringExtra("com.closeli.cotcloud.aws.src");
			if ("com.closeli.cotcloud.aws.DeleteCamera".equals(action)) {
				dismissLoading();
				removeCameraBySrc(src);
			} else if ("com.closeli.cotcloud.aws.close.activities".equals(action)) {
				// Finishing here also runs when handlePasswordChanged sends the close broadcast
				// from this page.
				activity.finish();
			} else if ("com.closeli.cotcloud.aws.RefreshCamearList".equals(action)) {
				updatePreviewTask(0, 0);
			} else if ("com.closeli.cotcloud.aws.AddCamera".equals(action)
					|| "com.closeli.cotcloud.aws.logincompleted".equals(action)
					|| "init.cameralist.completed".equals(action)) {
				refreshCameraStatus();
			} else {
				dismissLoading();
				requestRefresh();
			}
		}
	};

	/**
	 * Posts to mainHandler so setCameraEnabled runs on the handler's thread like the other list
	 * updates; a state of 1 enables the camera.
	 */
	CameraDataListener cameraStateListener = new CameraDataListener() {
		@Override
		public void onStateChanged(final String srcId, final int state) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					setCameraEnabled(srcId, state);
				}
			});
		}
	};

	/**
	 * A result of 0 shows the update dialog with no camera and isFirstTime true, so that dialog
	 * lists only cameras that need a forced update.
	 */
	CameraCheckCallback tokenListener = new CameraCheckCallback() {
		@Override
		public void onResult(int result, Object data) {
			if (result == 0) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						showUpdateDialog(null, true);
					}
				});
			}
		}
	};

	final TaskListener taskListener = new TaskListener() {
		@Override
		public void onFinish() {
			requestRefresh();
		}
	};

	/**
	 * After the MainTabletPage$5 superclass handles the login result, a refresh is queued unless
	 * the page is paused.
	 */
	CloudCallback loginCallback = new MainTabletPage$5(this) {
		@Override
		public void onResult(int result, AccountBean data) {
			super.onResult(result, data);
			if (!paused) {
				requestRefresh();
			}
		}
	};

	/**
	 * Read from preferences in the constructor; refreshCameraList passes it as needUpdate to its
	 * first status request and then stores false.
	 */
	boolean firstShow;

	/**
	 * Stores the start result and reads the first-show flag before onCreate runs.
	 */
	public MainTabletPage(Activity activity, View view, int startResult) {
		super(activity, view);
		this.startResult = startResult;

		firstShow = isFirstShow(activity);
	}

	@Override
	protected void onCreate() {
		super.onCreate();

		disconnectedIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.ico_grid_disconnected);
		standbyIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.ico_grid_standby);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		// For metrics 1280 wide and 800 high this gives long 1280 and short 800; equal sides give
		// the same value to both.
		screenLongPixel = displayMetrics.widthPixels > displayMetrics.heightPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels;
		screenShortPixel = displayMetrics.widthPixels < displayMetrics.heightPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels;
		Logger.debug("MainTabletPage", "mScreenWidthPixel : " + screenLongPixel 
				+ "mScreenHeightPixel : " + screenShortPixel
				+" mScreenDensity : " + AppUtils.getDensity((Context) activity) +
				" mDisplayMetrics.scaledDensity : " + displayMetrics.scaledDensity + 
				" mDisplayMetrics.densityDpi : " + displayMetrics.densityDpi);

		userAccount = CloudService.username;
		userPassword = CloudService.password;
		cloudToken = CloudService.getToken();
		unifiedId = CloudService.unifiedId;

		// Thumbnail work runs on this thread's looper; it is quit in onDestroy.
		thumbnailThread = new HandlerThread("UpdateThumbnailThread");
		thumbnailThread.start();
		thumbnailHandler = new Handler(thumbnailThread.getLooper());

		// Grid params and views are set up before any load starts, because load results call
		// requestRefresh, and the grid update uses scrollLayout and the page arrows.
		initGridLayout();

		initViews();

		cameraDatabase = CameraDatabase.getInstance();

		previewManager = new PreviewController(activity);

		cloudService = ServiceHelper.bindService(activity, null);
		// Registered here and removed in onDestroy; state changes arrive through
		// cameraStateListener.
		DeviceManager.addListener(cameraStateListener);

		IntentFilter actionFilter = new IntentFilter();
		actionFilter.addAction("com.closeli.cotcloud.aws.SetDeviceName");
		actionFilter.addAction("com.closeli.cotcloud.aws.SetDeviceTimeZone");
		actionFilter.addAction("com.closeli.cotcloud.aws.GetDevicePreview");
		actionFilter.addAction("com.closeli.cotcloud.aws.DeleteCamera");
		actionFilter.addAction("com.closeli.cotcloud.aws.AddCamera");
		actionFilter.addAction("com.closeli.cotcloud.aws.UpdateCameraFirmware");
		actionFilter.addAction("com.closeli.cotcloud.aws.logincompleted");
		actionFilter.addAction("init.cameralist.completed");
		actionFilter.addAction("com.closeli.cotcloud.aws.close.activities");
		actionFilter.addAction("com.closeli.cotcloud.aws.UpdateCameraStubStatus");
		actionFilter.addAction("com.closeli.cotcloud.aws.DeviceStatusChange");
		actionFilter.addAction("com.closeli.cotcloud.aws.InvalidToken");
		actionFilter.addAction("com.closeli.cotcloud.aws.RefreshCamearList");
		// The notification action is listened for only when notifications are supported.
		if (AppConfig.supportNotification) {
			actionFilter.addAction("com.closeli.cotcloud.aws.ReceivedNotification");
		}
		// Paired with unregisterReceiver in onDestroy.
		activity.registerReceiver(actionReceiver, actionFilter);

		// Get all camera informations from local DB.
		loadCamerasFromDb();
		refreshCameraList(); 
		if (AppConfig.backgroundTaskEnabled) {
			startBackgroundTask();
		}
		if (AppConfig.warningBannerEnabled) {			
			// Any existing task is stopped before a new one is made, so at most one CloudTask runs
			// from this page.
			if (cloudTask != null) {
				cloudTask.stop();
				cloudTask = null;
			}
			cloudTask = new CloudTask(this);
			cloudTask.start();
		}
	}

	/**
	 * Grid configuration must be set up before the first updateGridViews reads GridConfig.
	 */
	private void initGridLayout() {
		GridConfig.init(activity);
		gridLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Finds the scroll area, page arrows and buttons and wires their clicks; the notification
	 * views are set up first.
	 */
	private void initViews() {
		initNotificationViews();
		
		scrollLayout = (ScrollLayout) findViewById(R.id.views);
		
		viewBefore = findViewById(R.id.view_before);
		viewBefore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves one page back; showPage hides this arrow on the first page.
				scrollLayout.snapToScreen(currentPage - 1);
			}
		});
		
		viewAfter = findViewById(R.id.view_after);
		viewAfter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves one page forward; showPage hides this arrow on the last page.
				scrollLayout.snapToScreen(currentPage + 1);
			}
		});

		findViewById(R.id.main_btn_more).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showExitDialog();
					}
				});
		
		findViewById(R.id.add_new_camera).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openAddCameraFlow();
					}
		});
		
		if (AppConfig.buySimplicamEnabled) {
			// The store entry is shown and wired only when buySimplicamEnabled is set, so it
			// otherwise keeps its layout visibility.
			findViewById(R.id.rl_buy_simplicam).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_buy_simplicam).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openSimplicamStore();
					}
			});
		}
		
		freezeView = findViewById(R.id.main_freeze_view);
		freezeView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Teardown runs roughly in reverse of onCreate: dialogs, receiver, service binding and
	 * listener, preview controller, camera data, bitmaps, worker thread, database and cloud task.
	 * The process is ended only when the activity is finishing and no password-change exit is in
	 * progress.
	 */
	@Override
	protected void onDestroy() {
		dismissLoading();

		clearUpdateInfo();

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		activity.unregisterReceiver(actionReceiver);

		ServiceHelper.unbindService(cloudService);

		DeviceManager.removeListener(cameraStateListener);
		CameraCheckClient.setDialogShown(false);

		if (previewManager != null) {
			previewManager.release();
			previewManager = null;
		}

		// Each CameraInfo is released before the list is cleared, so nothing still in the list
		// holds released data after onDestroy.
		for (CameraItem image : cameraItems) {
			image.cameraInfo.release();
		}

		if (disconnectedIcon != null) {
			disconnectedIcon.recycle();
		}

		if (standbyIcon != null) {
			standbyIcon.recycle();
		}

		if (cameraItems != null) {
			cameraItems.clear();
		}

		if (thumbnailHandler != null) {
			thumbnailHandler.removeCallbacksAndMessages(null);
		}
		if (thumbnailThread != null) {
			thumbnailThread.quit();
		}

		if (cameraDatabase != null) {
			cameraDatabase.close();
		}

		if (cloudTask != null) {
			cloudTask.stop();
			cloudTask = null;
		}

		// handlePasswordChanged already opened the login screen; calling exitApp then could end
		// the process under it.
		if (!exitRequested) {
			if (activity.isFinishing()) {
				exitApp();
			}
		}

	}

	/**
	 * Marks the page active, refreshes cameras if an add flow was opened, logs in again where
	 * needed, restarts the VIP timer and queues a refresh.
	 */
	@Override
	public void onResume() {
		paused = false;
		resuming = false;

		// The flag is cleared before the reload so one add flow triggers one status refresh.
		if (addCameraPending) {
			addCameraPending = false;
			refreshCameraStatus();
		}

		AppConfig.mainPageShown = true;
		AppConfig.mainPagePaused = false;
		AppConfig.mainPageActive = true;
		// No camera is current while the home page is showing; openPlayer and openPlayerAt set it
		// again.
		AppConfig.currentSrcId = null;

		// The device may have gone off-line while away
		if (!NetworkUtils.isConnected()) {
			DeviceManager.setNetworkAvailable(false);
			showConnectFailed();
			if (previewManager != null) {
				previewManager.stop();
			}
		} else {
			// The device login and cloud login are checked and redone separately, since either may
			// have dropped while the page was hidden.
			if (!DeviceManager.isLoggedIn()) {
				Logger.info("MainTabletPage","P2p is now offline, try to login...");
				DeviceManager.login(activity, ServiceHelper.getService(),
						cloudToken,
						userAccount, userPassword, unifiedId);
			}
			
			if (!CloudService.isLoggedIn()) {
				Logger.info("MainTabletPage", "cloud is now offline, try to login...");
				CloudService.login(activity, userAccount,
						userPassword, cloudToken, unifiedId, loginCallback);
			}

			// Previews restart only in the connected branch; when offline the controller is
			// stopped instead.
			if (previewManager != null) {
				previewManager.start();
			}
		}

		String currentTime = Long.toString(System.currentTimeMillis());
		Logger.debug("MainTabletPage", "TimeTest MainActivity onResume start: "
				+ currentTime);

		// Removing first keeps one pending prompt: resuming at minute 0 and again at minute 20
		// moves the prompt from minute 30 to minute 50.
		mainHandler.removeMessages(10013);
		mainHandler.sendEmptyMessageDelayed(10013, 1800000L);
		
		// After a player, events or add flow the cameras are not all marked for refresh;
		// ignoreResume is consumed here either way.
		if (!ignoreResume && cameraItems != null) {
			for (CameraItem item : cameraItems) {
				item.cameraInfo.setNeedRefresh(true);
			}
		}
		ignoreResume = false;
		
		requestRefresh();
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction("com.closeli.cotcloud.aws.NetworkStateChanged");
		// Must match the unregisterReceiver in onPause; Android throws on unregistering a receiver
		// that is not registered.
		activity.registerReceiver(networkReceiver, networkFilter);

		// The dialog appears only when a bind is pending and binding is both enabled and required.
		if (bindPhonePending && AppConfig.bindPhoneEnabled && AppConfig.bindPhoneRequired) {
			showBindPhoneDialog();
		}

		if (cloudTask != null) {
			cloudTask.setPaused(false);
		}

		lastOpenedSrc = null;
	}

	/**
	 * Undoes onResume: marks the page inactive, unregisters the network receiver, closes stream
	 * buffers, pauses previews and the cloud task, and closes the bind dialog.
	 */
	@Override
	public void onPause() {
		paused = true;
		AppConfig.mainPagePaused = true;
		AppConfig.mainPageActive = false;

		activity.unregisterReceiver(networkReceiver);
		// No grid stream stays open while the page is hidden; rebuildTcpBuffers opens them again
		// when a page is shown.
		releaseActiveBuffers();

		if (previewManager != null) {
			previewManager.pause();
		}

		if (bindPhoneDialog != null) {
			bindPhoneDialog.dismiss();
			bindPhoneDialog = null;
		}
		
		if (cloudTask != null) {
			cloudTask.setPaused(true);
		}

		super.onPause();
	}

	@Override
	public void onStop() {
		dismissLoading();

		super.onStop();
	}

	/**
	 * Back is taken over to show the exit dialog and reports handled; any other key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			showExitDialog();
			handled = true;
			break;

		default:
			break;
		}

		return handled;
	}

	/**
	 * A start result of 1 opens the player for the camera named by the src extra at the event
	 * start time, or -1 if the extra is missing. Any other value only overwrites startResult.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		startResult = intent.getIntExtra("com.closeli.cotcloud.aws.startresult", 0);
		if (startResult == 1) {
			// Reset so the same start result is not handled twice.
			startResult = -1;
			String src = intent.getStringExtra("com.closeli.cotcloud.aws.src");
			long eventTime = intent.getLongExtra(
					"com.closeli.cotcloud.aws.EventStartTime", -1L);
			for (CameraItem camera : cameraItems) {
				if (camera.cameraInfo.getSrcId().equalsIgnoreCase(
						src)) {
					for(int i = 0;i < previewTasks.size();i++){
						ClientUpdateInfo taskInfo = previewTasks.get(i);
						if(taskInfo != null
								&& TextUtils.equals(taskInfo.client, camera.cameraInfo.getSrcId())){
							// For a matching entry in update mode 2, the player is not opened when
							// isVersionNotNewer holds for the app version against the entry's
							// version.
							if(taskInfo.updateMode == 2){
								if(this.isVersionNotNewer(getAppVersionName(), taskInfo.version)){
									return;
								}
							}
						}
					}
					openPlayerAt(camera.cameraInfo, eventTime);
					break;
				}
			}
		} 
	}
	
	/**
	 * Reads the cameras saved for userAccount on a background thread; a null result leaves the
	 * list as it is.
	 */
	private void loadCamerasFromDb() {
		Logger.info("MainTabletPage", "start GetCameraList from local DB");
		new AsyncTask<Void, Void, List<CameraInfo>>() {

			@Override
			protected List<CameraInfo> doInBackground(Void... params) {
				return AccountDatabase.queryCameras(activity.getContentResolver(), userAccount);
			}

			@Override
			protected void onPostExecute(List<CameraInfo> result) {
				if (result != null) {
					mergeCameraList(result);
					requestRefresh();
				}
			}
		}.execute(new Void[0]);
	}

	/**
	 * Loads through cameraManager in the background and copies saved sort order and local state
	 * onto the result. On the UI thread a null result shows the retry dialog; otherwise the list
	 * is merged, expiring plans are shown, status is requested, the first-show flag is cleared and
	 * previews are requested.
	 */
	final void refreshCameraList() {
		showLoading(null,
				getString(R.string.loading_message),
				false);
		new AsyncTask<Void, Void, List<CameraInfo>>() {

			@Override
			protected List<CameraInfo> doInBackground(Void... params) {
				List<CameraInfo> cameraList = cameraManager.loadCameras(activity, userAccount);
				if (cameraList != null) {
					restoreCameraStates(cameraList);
				}
				return cameraList;
			}

			@Override
			protected void onPostExecute(List<CameraInfo> result) {
				dismissLoading();
				if (result == null) {
					showLoadFailed();
					return;
				}
				mergeCameraList(result);
				requestRefresh();
				String expiringCameraNames = getExpiringCameraNames(result);
				if (!TextUtils.isEmpty(expiringCameraNames)) {
					showDvrExpired(expiringCameraNames);
				}
				requestCameraStatus(true, firstShow);
				setFirstShow(activity, false);
				// Passing 0, 0 lets updatePreviewTask take the range from the visible grid, or 0
				// to 7 when no grid is set.
				updatePreviewTask(0, 0);
			}
		}.execute(new Void[0]);
	}

	/**
	 * Joins with ", " the names of owned, non-trial cameras on service type 1 or 2 whose end time
	 * is at most three days after the server time. Both times are seconds and are multiplied by
	 * 1000; Long.parseLong throws on a non-numeric server time.
	 */
	private String getExpiringCameraNames(List<CameraInfo> cameraList) {
		String cameraNames = "";
		ArrayList<String> tempNames = new ArrayList<String>();
		for (CameraInfo cameraInfo : cameraList) {
			if (cameraInfo.getShareType() == 1
					|| cameraInfo.isTrialService())
				continue;
			boolean isExpiring = ((cameraInfo.getServiceType() == 1 || cameraInfo
					.getServiceType() == 2) && !TextUtils.isEmpty(cameraInfo.getServiceEndTime()));
			if (!isExpiring)
				continue;

			// Remind when the service ends within three days
			int days = 3;
			Calendar calendarPurchased = Calendar.getInstance();
			Date datePurchased = new Date(
					Long.parseLong(cameraInfo.getServerTime()) * 1000l);
			calendarPurchased.setTime(datePurchased);

			Calendar calendarExpired = Calendar.getInstance();
			calendarExpired.setTimeInMillis(
					Long.parseLong(cameraInfo.getServiceEndTime()) * 1000l);
			calendarExpired.add(Calendar.DAY_OF_MONTH, -days);

			// The same-day test is needed because after() compares exact instants. Example: end on
			// day 10 moves the mark to day 7; a server time on day 7 counts whatever its hour, day
			// 8 counts, day 6 does not.
			if ((calendarPurchased.get(Calendar.YEAR) == calendarExpired
					.get(Calendar.YEAR) && calendarPurchased
					.get(Calendar.DAY_OF_YEAR) == calendarExpired
					.get(Calendar.DAY_OF_YEAR))
					|| calendarPurchased.after(calendarExpired))
				isExpiring = true;
			else
				isExpiring = false;
			if (isExpiring) {
				tempNames.add(cameraInfo.getDeviceName());
			}
		}

		// Names A, B, C give "A, B, C"; no names give an empty string, which refreshCameraList
		// treats as nothing to show.
		for (int i = 0; i < tempNames.size(); i++) {
			if (i != (tempNames.size() - 1)) {
				cameraNames += tempNames.get(i);
				cameraNames += ", ";
			} else {
				cameraNames += tempNames.get(i);
			}
		}
		return cameraNames;
	}

	/**
	 * Shown only when both the DVR service and its reminder are enabled; replaces any dialog in
	 * the shared slot and cannot be cancelled, only confirmed.
	 */
	private void showDvrExpired(String cameraNames) {
		if (AppConfig.dvrServiceEnabled
				&& AppConfig.dvrReminderEnabled) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			dialog = DialogBuilder.newBuilder(activity)
					.setTitle(R.string.heads_up)
					.setMessage(
							String.format(
									getString(R.string.dvr_expired_reminder_new),
									cameraNames))
					.setPositiveButton(R.string.setting_face_got_it,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									MainTabletPage.this.dialog = null;
								}
							}).create();
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * Uses the list cameraManager already holds instead of loading again, then copies saved states
	 * and merges; no loading dialog is shown.
	 */
	final void refreshCameraStatus() {
		new AsyncTask<Void, Void, List<CameraInfo>>() {

			@Override
			protected List<CameraInfo> doInBackground(Void... params) {
				List<CameraInfo> cameraList = cameraManager.getCameraList();
				if (cameraList != null) {
					restoreCameraStates(cameraList);
				}
				return cameraList;
			}

			@Override
			protected void onPostExecute(List<CameraInfo> result) {
				if (result != null) {
					mergeCameraList(result);
					requestRefresh();
				}
			}
		}.execute(new Void[0]);
	}

	/**
	 * First pass: each incoming camera replaces the data of the item with the same source id,
	 * ignoring case, or is appended as a new item. Second pass, run only when the counts differ:
	 * items whose id is not in the list are removed. Example: items A, B, C and list A, B give 3
	 * against 2, so C is removed.
	 */
	void mergeCameraList(List<CameraInfo> cameraList) {
		for (CameraInfo camera : cameraList) {
			boolean exist = false;
			Iterator<CameraItem> ci = cameraItems.iterator();
			while (ci.hasNext()) {
				CameraItem item = ci.next();
				if (camera.getSrcId().equalsIgnoreCase(
						item.cameraInfo.getSrcId())) {
					// The CameraItem is kept and only its data is swapped, so its position in
					// cameraItems does not change.
					item.cameraInfo = camera;
					exist = true;
					break;
				}
			}
			if (!exist) {
				CameraItem item = new CameraItem(this,camera);
				cameraItems.add(item);
			}
		}
		if (cameraItems.size() != cameraList.size()) {
			// Need delete
			List<CameraItem> deleteList = new ArrayList<CameraItem>();
			for (CameraItem item : cameraItems) {
				boolean exist = false;
				Iterator<CameraInfo> ci = cameraList.iterator();
				while (ci.hasNext()) {
					CameraInfo camera = ci.next();
					if (camera.getSrcId().equalsIgnoreCase(
							item.cameraInfo.getSrcId())) {
						exist = true;
						break;
					}
				}

				if (!exist)
					deleteList.add(item);
			}
			cameraItems.removeAll(deleteList);
		}
		// Announces the camera count using the current gridAdapter, which after showPage is the
		// adapter of the page shown.
		EventBus.getDefault().post(new MainEvent(2, Integer.valueOf(gridAdapter.getCount())));
	}

	/**
	 * Queries the database every call; callers run it off the main thread, in doInBackground or on
	 * the background-task thread.
	 */
	void restoreCameraStates(List<CameraInfo> cameraInfos) {
		if (cameraInfos != null && cameraInfos.size() > 0) {
			Context context = activity;
			ContentResolver cr = context.getContentResolver();
			List<CameraInfo> accountInfos = 
					AccountDatabase.queryCameras(cr, userAccount);
			if (accountInfos.size() > 0) {
				copyCameraStats(cameraInfos, accountInfos);
			}
		}
	}

	/**
	 * Indexes the fresh list by exact source id, copies sort order and local state from matching
	 * saved rows onto those objects, then sorts the fresh list with CameraSortComparator.
	 */
	private void copyCameraStats(List<CameraInfo> cameraInfos,
			List<CameraInfo> accountCameras) {
		Map<String, CameraInfo> accountCameraMap =
				new HashMap<String, CameraInfo>();
		for (CameraInfo info : cameraInfos) {
			accountCameraMap.put(info.getSrcId(), info);
		}

		for (CameraInfo accountCamera : accountCameras) {
			if (accountCameraMap.containsKey(accountCamera.getSrcId())) {
				accountCameraMap.get(accountCamera
						.getSrcId()).setSortOrder(accountCamera.getSortOrder());
				accountCameraMap.get(accountCamera
						.getSrcId()).setLocalState(accountCamera.getLocalState());
			}
		}

		Collections.sort(cameraInfos,
				new CameraSortComparator());
	}

	/**
	 * Passing false makes the next onResume skip marking cameras for refresh.
	 */
	public void setRefreshOnResume(boolean refresh) {
		ignoreResume = !refresh;
	}

	/**
	 * Does nothing while finishing or while an update or client check is running. Otherwise clears
	 * the saved update details and sends the app version with every camera id; a result of 0 posts
	 * a notification refresh. With no cameras no request is sent.
	 */
	final void checkClientUpdate() {
		if (activity.isFinishing() || CameraCheckClient.isUpdating()
				|| CameraCheckClient.checkingClient) {
			return;
		}

		clearUpdateInfo();

		ArrayList<String> cameras = getCameraIds();
		if (cameras.size() > 0) {
			String version = getAppVersionName();
			String[] deviceIds = new String[cameras.size()];
			cameras.toArray(deviceIds);
			CameraCheckClient.checkClientUpdate(version, deviceIds,
					new MainTabletPage$4$1(new MainTabletPage$4(this, deviceIds), false) {
						@Override
						public void onResult(int result, Object data) {
							if (result == 0) {
								postRefresh();
							}
						}
					});
		}
	}

	/**
	 * Removes the four saved client update keys in one commit.
	 */
	private void clearUpdateInfo() {
		PreferenceStore.getInstance(activity, "GeneralInfo")
		.remove("com.closeli.cotcloud.aws.ClientNewVersion")
		.remove("com.closeli.cotcloud.aws.ClientUrl")
		.remove("com.closeli.cotcloud.aws.ClientChecksum")
		.remove("com.closeli.cotcloud.aws.ClientUrlType")
		.commit();
	}

	/**
	 * Source ids in list order, skipping items whose CameraInfo is null.
	 */
	public ArrayList<String> getCameraIds() {
		ArrayList<String> deviceIds = new ArrayList<String>();

		if (cameraItems != null) {
			for (int i = 0; i < cameraItems.size(); i++) {
				CameraInfo camera = cameraItems.get(i).cameraInfo;
				if (camera != null) {
					deviceIds.add(camera.getSrcId());
				}
			}
		}

		return deviceIds;
	}

	/**
	 * Returns null when the package lookup fails.
	 */
	protected String getAppVersionName() {
		String versionName = null;
		try {
			String pkName = getActivity().getPackageName();
			versionName = getActivity().getPackageManager().getPackageInfo(pkName, PackageManager.GET_CONFIGURATIONS).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * True only when both versions are given and compareVersions returns less than 1; a null on
	 * either side gives false.
	 */
	protected boolean isVersionNotNewer(String curVersion, String clientVersion) {
		boolean notNewer = true;
		if (curVersion != null && clientVersion != null) {
			int ret = AppUtils.compareVersions(curVersion, clientVersion);
			if (ret >= 1) {
				notNewer = false;
			}
		} else {
			notNewer = false;
		}
		return notNewer;
	}

	/**
	 * Runs refreshNotifications on mainHandler, so callbacks from other threads can call this.
	 */
	final void postRefresh() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				refreshNotifications();
			}
		});
	}

	/**
	 * Stops this camera's grid stream, makes it the current camera and opens Player1Activity at
	 * the given start time; ignoreResume keeps the return from re-marking every camera.
	 */
	private void openPlayerAt(CameraInfo camera, long startTime) {
		CameraStream stream = activeBuffers.get(camera
				.getSrcId());
		if (stream != null) {
			stream.stop();
		}
		AppConfig.currentSrcId = camera.getSrcId();
		
		StatsTracker.track(StatsEvent.LivePreview, StatsStep.Step1);
		Intent intent = new Intent();
		intent.putExtra("com.closeli.cotcloud.aws.src",
				camera.getSrcId());
		intent.putExtra("com.closeli.cotcloud.aws.EventStartTime",
				startTime);
		intent.setClass(activity, Player1Activity.class);

		activity.startActivity(intent);
		ignoreResume = true;
		lastOpenedSrc = camera.getSrcId();
	}

	/**
	 * Same hand-off as openPlayerAt without a start time; public cameras open
	 * PublicCameraPlayerActivity with request code 1, whose result onActivityResult uses to remove
	 * a camera.
	 */
	private void openPlayer(CameraInfo camera) {
		CameraStream stream = activeBuffers.get(camera
				.getSrcId());
		if (stream != null) {
			stream.stop();
		}
		AppConfig.currentSrcId = camera.getSrcId();
		
		StatsTracker.track(StatsEvent.LivePreview, StatsStep.Step1);
		Intent intent = new Intent();
		intent.putExtra("com.closeli.cotcloud.aws.src",
				camera.getSrcId());
		if(camera.isPublic()){
			intent.setClass(activity, PublicCameraPlayerActivity.class);
			activity.startActivityForResult(intent, 1);
		}else{
			intent.setClass(activity, Player1Activity.class);
			activity.startActivity(intent);
		}
		ignoreResume = true;
		lastOpenedSrc = camera.getSrcId();
	}

	/**
	 * Sets both flags first, so the next onResume refreshes camera status even if no screen opens.
	 * The branches are tried in order; the first four load their screen by class name, and a
	 * missing class only logs an error.
	 */
	final void openAddCameraFlow() {
		ignoreResume = true;
		addCameraPending = true;
		if (AppConfig.addCameraByType) {
			try {
				Intent intent =
						new Intent(activity, Class.forName("com.closeli.ipc.discovery.ChooseCameraTypeActivity"));
				activity.startActivity(intent);
				activity.overridePendingTransition(
						R.anim.slide_up_in, 0);
			} catch (ClassNotFoundException e) {
				Logger.error("MainTabletPage", "Not found AddCameraActivity class");
			}

		} else if (AppConfig.addCameraByTypeLegacy
				|| AppConfig.productType == ProductType.CloseliAli) {
			try {
				Intent intent =
						new Intent(activity, Class.forName("com.closeli.ipc.discovery.ChooseCameraTypeActivity"));
				activity.startActivity(intent);
				activity.overridePendingTransition(
						R.anim.slide_up_in, 0);
			} catch (ClassNotFoundException e) {
				Logger.error("MainTabletPage","Not found AddCameraActivity class");
			}

		} else if (AppConfig.productType == ProductType.PuJiangHuaShu) {
			try {
				Intent intent =
						new Intent(activity, Class.forName("com.closeli.ipc.discovery.ChooseCameraTypeActivity"));
				activity.startActivity(intent);
				activity.overridePendingTransition(
						R.anim.slide_up_in, 0);
			} catch (ClassNotFoundException e) {
				Logger.error("MainTabletPage", "Not found AddCameraActivity class");
			}
		} else if (AppConfig.productType == ProductType.ChinaMobile) {
			try {
				Intent intent =
						new Intent(activity, Class.forName("com.cmcc.hemuyi.discovery.AddCameraActivity"));
				intent.putExtra("com.closeli.cotcloud.aws.qrcodeisforaddcamera", true);
				activity.startActivity(intent);
				activity.overridePendingTransition(
						R.anim.slide_up_in, 0);
			} catch (ClassNotFoundException e) {
				Logger.error("MainTabletPage", "Not found AddCameraActivity class");
			}
		} else if (AppConfig.isHemu) {
			Intent intent = new Intent(activity,
					HemuAddCameraChooseTypeActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_up_in, 0);
		} else {
			// Credentials come from CloudService when its username is set; otherwise from
			// preferences, with empty strings as defaults, and a cloud login is started with no
			// callback.
			String userName;
			String password;
			String token;
			String unifiedID;
			if (TextUtils.isEmpty(CloudService.username)) {
				PreferenceStore pref = PreferenceStore.getInstance(
						activity, "GeneralInfo");
				userName = pref.getString("com.closeli.cotcloud.aws.username", "");
				password = pref.getString("com.closeli.cotcloud.aws.password", "");
				token = pref.getString("com.closeli.cotcloud.aws.cloudtoken", "");
				unifiedID = pref.getString("com.closeli.cotcloud.aws.unifiedID", "");
				CloudService.login(activity, userName, password,
						token, unifiedID, null);
			} else {
				userName = CloudService.username;
				password = CloudService.password;
				token = CloudService.getToken();
				unifiedID = CloudService.unifiedId;
			}

			Intent intent = new Intent();
			// Setup type 2 opens the Hemu setup, 1 the new-device screen, anything else the
			// generic setup, which gets the camera type preset when exactly one type exists.
			if (AppConfig.productType.getSetupType() == 2) {
				intent.setClass(activity, HemuSetupActivity.class);
			} else if (AppConfig.productType.getSetupType() == 1) {
				intent.setClass(activity, AddNewDeviceActivity.class);
			} else {
				intent.setClass(activity, DeviceSetupActivity.class);
				if (HemuCameraTypes.getTypes().length == 1) {
					intent.putExtra("com.closeli.cotcloud.aws.AddHeMuCameraType",
							HemuCameraTypes.getTypes()[0]);
				}
			}
			intent.putExtra("com.closeli.cotcloud.aws.username", userName);
			intent.putExtra("com.closeli.cotcloud.aws.password", password);
			intent.putExtra("com.closeli.cotcloud.aws.cloudtoken", token);
			intent.putExtra("com.closeli.cotcloud.aws.unifiedID", unifiedID);
			intent.putExtra("com.closeli.cotcloud.aws.FromMain", true);
			activity.startActivity(intent);			
		}
	}
	
	/**
	 * The host activity must be a DrawerMainActivity; the cast throws otherwise.
	 */
	final void openSimplicamStore() {
		((DrawerMainActivity) activity).selectDrawerItem("simplicam_store");
	}
	
	/**
	 * Sends the preview controller a map from CameraInfo to preview id for cells start to end,
	 * inclusive. An end of 0 or less takes the visible range of currentGrid; the end is then
	 * raised to 7. Example: (0, 0) with no grid asks for cells 0 to 7. Null cells and add cells
	 * are skipped, and any exception is only printed.
	 */
	synchronized void updatePreviewTask(int start, int end) {
		try{
			Logger.info("MainTabletPage", String.format("updateGetDevicePreviewTask start: %s, %s", start, end));
			if (end <= 0 && currentGrid != null) {
				start = currentGrid.getFirstVisiblePosition();
				end = currentGrid.getLastVisiblePosition();
				Logger.info("MainTabletPage", String.format("updateGetDevicePreviewTask gv index: %s, %s", start, end));
			}
			
			if (end <= previewIndexFloor)
				end = previewIndexFloor;
			Logger.info("MainTabletPage", String.format("updateGetDevicePreviewTask index inited: %s, %s", start, end));
			HashMap<CameraInfo, String> cameraList = new HashMap<CameraInfo, String>();
			CameraItem item;
			for (int i = start; i <= end; i++) {
				item = gridAdapter.getCameraItem(i);
				if (item != null && !item.cameraInfo.isAddItem()) {
					cameraList.put(item.cameraInfo, item.cameraInfo.getPreviewId());
				}
			}
			
			if(previewManager != null){
				previewManager.requestPreviews(cameraList);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the camera with this source id, ignoring case, from previews, the page list,
	 * CameraManager's list and the account database, and queues a refresh; returns false and
	 * changes nothing when no item matches.
	 */
	synchronized boolean removeCameraBySrc(String src){
		Logger.info("MainTabletPage", "remove item by srcId begin: " + src);
		boolean isOk = false;
		CameraItem item = findItemBySrc(src);
		if(item != null){
			Logger.info("MainTabletPage", "item found and removed by srcId: " + src);
			previewManager.removePreview(item.cameraInfo.getSrcId());
			if (cameraItems != null) {
				cameraItems.remove(item);
			}
			CameraManager.getInstance().getCameraList()
					.remove(item.cameraInfo);
			requestRefresh();
			AccountDatabase.deleteCamera(
					activity.getContentResolver(),userAccount, item.cameraInfo.getSrcId());
			isOk = true;
		}else{
			Logger.info("MainTabletPage", "can not target srcId: " + src);
		}
		return isOk;
	}
	
	/**
	 * Merges requests: if message 1 is already queued nothing is added, so three broadcasts before
	 * the handler runs lead to one refresh.
	 */
	final void requestRefresh() {
		if (!mainHandler.hasMessages(1)) {
			mainHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Updates only the first item whose source id matches, ignoring case; any state other than 1
	 * disables it.
	 */
	void setCameraEnabled(String src, int enabled) {
		for (int i = 0; i < this.cameraItems.size(); i++) {
			CameraInfo info = this.cameraItems.get(i).cameraInfo;
			if (info.getSrcId().equalsIgnoreCase(
					src)) {
				info.setEnabled(enabled == 1);
				requestRefresh();
				break;
			}
		}
	}
	
	/**
	 * Closes the grid streams and signals the application exit. If the app is in the background
	 * and the link service is to be kept, it logs out and finishes; otherwise it also stops
	 * LinkService and ends the process with System.exit.
	 */
	final void exitApp() {
		releaseActiveBuffers();
		IPCamApplication.onExit();

		if (!AppUtils.isRunningInForeground(activity) && AppConfig.keepLinkService) {
			CloudService.logout();
			UpnsManager.release();
			activity.finish();
		} else {
			Intent intent = new Intent(activity, LinkService.class);
			activity.stopService(intent);
			CloudService.logout();
			UpnsManager.release();
			activity.finish();
			System.exit(0);
		}
	}

	/**
	 * Stores a new exit dialog in the shared slot; Exit runs exitApp and Cancel clears the slot.
	 * Nothing is shown once the activity is finishing.
	 */
	private void showExitDialog() {
		if (!activity.isFinishing()) {
			dialog = DialogBuilder.newBuilder(activity)
					.setTitle(getResources().getString(R.string.careful))
					.setMessage(getResources().getString(R.string.confirm_exit2))
					.setPositiveButton(getResources().getString(R.string.Exit),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									exitApp();
								}
							})
					.setNegativeButton(getResources().getString(R.string.btn_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									MainTabletPage.this.dialog = null;
								}
							}).create();

			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {

				}
			});
			dialog.show();
		}
	}

	/**
	 * Replaces any loading dialog with an indeterminate one that cannot be cancelled, whatever the
	 * cancelable argument says; the key listener returns false for every key.
	 */
	private void showLoading(String title, String message, boolean cancelable) {
		dismissLoading();
		loadingDialog = ProgressDialog.show(activity, title, message, true, true);
		loadingDialog.setCancelable(false);
		loadingDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				return false;
			}
		});
	}

	/**
	 * Safe to call repeatedly; the field is null after the first dismiss.
	 */
	final void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Replaces the shared dialog with a non-cancellable notice that names the app; OK dismisses it
	 * and clears the slot.
	 */
	private void showConnectFailed() {
		if (!activity.isFinishing()) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			dialog = DialogBuilder.newBuilder(activity)
					.setTitle(getResources().getString(R.string.could_not_connect))
					.setMessage(
							String.format(getString(R.string.wifi_3g_invalid),
									AppUtils.getAppName(activity)))
					.setPositiveButton(getResources().getString(R.string.btn_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									MainTabletPage.this.dialog = null;

								}
							}).create();
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * OK clears the slot and retries refreshCameraList; Cancel only dismisses.
	 */
	final void showLoadFailed() {
		if (!activity.isFinishing()) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			dialog = DialogBuilder.newBuilder(activity)
					.setTitle(getResources().getString(R.string.info_title))
					.setMessage(getString(R.string.load_camera_failed))
					.setPositiveButton(getResources().getString(R.string.btn_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									MainTabletPage.this.dialog = null;
									refreshCameraList();
								}
							})
					.setNegativeButton(getString(R.string.btn_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			dialog.setCancelable(false);
			dialog.show();
		}
	}
	
	/**
	 * Splits cameraItems into pages of four, adding an add cell after the last camera when
	 * showAddCell is set. Example: 5 cameras with the add cell give 6 cells and ceil(6/4) = 2
	 * pages, the second holding camera 4 and the add cell. Pages are then trimmed or created to
	 * match, and the current page is shown.
	 */
	final void updateGridViews() {
		int gridCount = cameraItems.size();
		if(AppConfig.showAddCell){
			// With no cameras no add cell is counted, so the count stays 0 and no pages are built.
			if (gridCount == 0)
				gridCount = 0;
			else
				gridCount = gridCount + 1;
		}
		GridConfig.pageCount = (int) Math
				.ceil(gridCount / 4.0f);
		
		// Clamped into range; with zero pages the first test sets -1 and the second raises it back
		// to 0.
		if (currentPage >= GridConfig.pageCount)
			currentPage = GridConfig.pageCount - 1;
		if (currentPage < 0)
			currentPage = 0;
		pageCount = GridConfig.pageCount;
		pageItems.clear();
		for (int i = 0; i < GridConfig.pageCount; i++) {
			pageItems.add(new ArrayList<CameraItem>());
			for (int j = i * 4; j < ((i + 1) * 4 > gridCount ? gridCount
					: (i + 1) * 4); j++) {
				// Cell j equal to the camera count is the extra add cell; j of 0 is excluded, and
				// with zero cameras no cell is built anyway.
				if (j != 0 && j == cameraItems.size()) {
					// add new camera item.
					CameraItem camera = new CameraItem(this, new CameraInfo(
							userAccount, 1000));
					camera.cameraInfo.setAddItem(true);
					pageItems.get(i).add(camera);
				} else {
					CameraInfo info = cameraItems.get(j).cameraInfo;
					if (info != null)
						info.setAddItem(false);
					pageItems.get(i).add(cameraItems.get(j));
				}
			}
		}
		int countPages = gridPages.size();
		Logger.debug("MainTabletPage", "updateGridViews countPages : " + GridConfig.pageCount 
				+ " old count : " + countPages + " mImageItemList.size() : " 
				+ cameraItems.size());
		// Trailing pages are removed from both gridPages and scrollLayout at the same index, then
		// every kept page gets its new items.
		if (countPages >= GridConfig.pageCount) {
			for (int i = countPages - 1; i >= GridConfig.pageCount; i--) {
				gridPages.remove(i);
				scrollLayout.removeViewAt(i);
			}
			GridAdapter gridAdapter;
			for (int i = 0; i < gridPages.size(); i++) {
				gridAdapter = (GridAdapter) gridPages.get(i).getAdapter();
				gridAdapter.setItems(pageItems.get(i), i);
			}
			// When pages were removed, scrolling moves to the new last page.
			if (countPages > GridConfig.pageCount) {
				scrollLayout.snapToScreen(GridConfig.pageCount - 1);
			}
		} else {
			// New pages get their own adapter, click listener and empty scroll listener, and are
			// added to gridPages and scrollLayout in the same order.
			for (int i = countPages; i < GridConfig.pageCount; i++) {
				LinearLayout ll = new LinearLayout(activity);
				final int pageIndex = i;

				CellLayout grid = new CellLayout(activity);
				grid.setAdapter(new GridAdapter(this, pageItems.get(i),
						pageIndex));
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						CameraItem item = ((GridAdapter) parent.getAdapter()).getCameraItem(position);
						if (item == null || item.cameraInfo == null) {
							return;
						}
						// Cell position plus four times the page index gives the global cell;
						// equal to the camera count means the add cell, e.g. 5 cameras and page 1,
						// position 1.
						if (pageIndex * 4 + position == cameraItems.size()) {
							openAddCameraFlow();
						} else {
							openPlayer(item.cameraInfo);
						}
					}
				});
				grid.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
					}
				});
				gridPages.add(grid);
				ll.addView(gridPages.get(i), gridLayoutParams);
				scrollLayout.addView(ll);
			}

		}

		// Reset on every update; each page change goes through showPage.
		scrollLayout
				.setPageListener(new ScrollLayout.PageListener() {

					@Override
					public void page(int which) {
						showPage(which);
					}

				});

		// showPage rebuilds the buffers itself; other layout modes, or no pages, rebuild them
		// directly.
		if (GridConfig.layoutMode == 0 && GridConfig.pageCount > 0) {
			showPage(currentPage);
		} else {
			rebuildTcpBuffers();
		}
	}

	/**
	 * For a valid index: makes it the current page, gives its adapter the page items, updates the
	 * 1-based page labels and arrows, and notifies the adapter. Buffers are rebuilt for
	 * currentPage even when the index is out of range.
	 */
	private void showPage(int which) {
		if (which >= 0 && which < gridPages.size()) {
			currentPage = which;
			
			currentGrid = gridPages.get(which);
			gridAdapter = (GridAdapter) gridPages.get(which).getAdapter();
			ArrayList<CameraItem> list = pageItems.get(which);
			gridAdapter.setItems(list, which);
			Logger.debug("MainTabletPage",
					"current page item count : " + gridAdapter.getCount());
			
			TextView pageIndex = (TextView) findViewById(R.id.page_index);
			pageIndex.setText("" + (which + 1));
			
			TextView pageCnt = (TextView) findViewById(R.id.page_count);
			pageCnt.setText("" + (gridPages.size()));
			
			int totalPage = gridPages.size();
			// One page hides both arrows; the first page shows only next, the last only previous,
			// and middle pages both.
			if (totalPage == 1) {
				viewBefore.setVisibility(View.GONE);
				viewAfter.setVisibility(View.GONE);
			} else if (which == 0) {
				viewBefore.setVisibility(View.GONE);
				viewAfter.setVisibility(View.VISIBLE);
			} else if (which == totalPage - 1) {
				viewBefore.setVisibility(View.VISIBLE);
				viewAfter.setVisibility(View.GONE);
			} else {
				viewBefore.setVisibility(View.VISIBLE);
				viewAfter.setVisibility(View.VISIBLE);
			}
			
			ImageButton before = (ImageButton) findViewById(R.id.before);
			ImageButton after = (ImageButton) findViewById(R.id.after);
			before.setEnabled(scrollLayout.hasPrevious());
			after.setEnabled(scrollLayout.hasNext());
							
			gridAdapter.notifyDataSetChanged();
		}
		rebuildTcpBuffers();
	}
	
	/**
	 * Unlike rebuildTcpBuffers, nothing is reused: every open stream is released and both maps end
	 * empty.
	 */
	private void releaseActiveBuffers() {
		nextBuffers.clear();
		for (CameraStream sc : activeBuffers.values()) {
			sc.release(false);
		}
		activeBuffers.clear();
	}

	/**
	 * Keeps streams only for the cameras on the current page. Example: open streams for A and B,
	 * page holds B and C: B is reused, C is created, A is released, and the open set becomes B and
	 * C.
	 */
	private void rebuildTcpBuffers() {
		// build all stream controllers needed for display
		nextBuffers.clear();
		
		// With no pages nextBuffers stays empty, so every open stream is released below.
		if (pageCount > 0 && currentPage >= 0) {
			cacheItemsTcpBuffer(pageItems.get(currentPage));
		}

		// kill off all leftovers
		for (CameraStream sc : activeBuffers.values()) {
			sc.release(false);
		}
		activeBuffers.clear();

		// store all active stream controllers
		activeBuffers.putAll(nextBuffers);
	}

	/**
	 * Only cameras that are on, online and support the TCP buffer get a stream. Removing a reused
	 * stream from activeBuffers keeps the release loop in rebuildTcpBuffers from closing it; new
	 * streams are registered with SessionCleaner.
	 */
	private void cacheItemsTcpBuffer(List<CameraItem> items) {
		Activity activity = getActivity();

		for (CameraItem item : items) {
			CameraInfo camInfo = item.cameraInfo;
			if (camInfo.isTurnedOn() && camInfo.isOnline() && camInfo.isTcpBufferSupported()) {
				CameraStream controller = activeBuffers.remove(camInfo.getSrcId());
				if (controller == null) {
					controller = SessionCleaner.register(StreamFactory.create(activity, camInfo),
							false, "MainTablePage cacheItemsTcpBuffer");
				}
				nextBuffers.put(camInfo.getSrcId(), controller);
			}
		}
	}

	/**
	 * Logs the tap through Flurry when it is the analytics provider, otherwise through the other
	 * tracker, then opens EventsActivity for the camera at the current time, marked as not opened
	 * from the player.
	 */
	void openEvents(CameraInfo camera) {
		Intent intent = new Intent();
		Map<String, String> param = new HashMap<String, String>();
		// add flurry statistics
		if (AppConfig.productType.getAnalyticsProvider().equals("Flurry")) {
			ActivityTracker.logEvent("tap on events");
			param.put("from", "MainTabletPage");
			ActivityTracker.logEvent("View events screen", param);
		// add ga statistics
		} else {
			AnalyticsTracker.onEvent("tap_on_events");
			param.put("from", "MainTabletPage");
			AnalyticsTracker.onEvent("View_events_screen", param);
		}

		intent.putExtra("com.closeli.cotcloud.aws.src",
				camera.getSrcId());
		intent.putExtra("com.closeli.cotcloud.aws.CameraTime", 
				System.currentTimeMillis());
		intent.putExtra("com.closeli.cotcloud.aws.FromPlayer", false);
		intent.setClass(activity, EventsActivity.class);
		activity.startActivity(intent);
		ignoreResume = true;
	}

	/**
	 * A confirm dialog pops after checking camera update. "Update" starts the
	 * firmware update, "update later" dismisses the dialog.
	 */
	void showUpdateDialog(final CameraInfo camera, boolean isFirstTime) {
		// Returns without a dialog while finishing, while CameraCheckClient says one is already
		// shown, or while ignoreResume is set.
		if (activity.isFinishing() || CameraCheckClient.isDialogShown()
				|| ignoreResume)
			return;

		// The caller's stack is written to the error log; failure to build it is only printed.
		try {
			StackTraceElement[] traces = Thread.currentThread()
					.getStackTrace();
			if (traces != null) {
				StringBuilder builder = new StringBuilder();
				builder.append("showUpdateDialog:");
				for (StackTraceElement e : traces) {
					builder.append(String.format("\n    %s, %s, %s",
							e.getClassName(), e.getFileName(),
							e.getLineNumber()));
				}
				Logger.error("MainTabletPage", builder.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Collect the cameras with a firmware update
		final ArrayList<CameraInfo> cameraUpdates = new ArrayList<CameraInfo>();
		if (cameraItems != null) {
			for (CameraItem item : cameraItems) {
				if (item.cameraInfo.hasFirmwareUpdate()) {
					// On the first check only cameras needing a forced update are listed;
					// otherwise every camera with an update is.
					if (!isFirstTime || item.cameraInfo.needsForceUpdate()) {
						cameraUpdates.add(item.cameraInfo);
					}
				}
			}
		}
		
		// With no camera given, a dialog is shown only if the list is not empty; its positive
		// button reads update all for more than one camera and update this for exactly one.
		if (camera == null) {			
			if (cameraUpdates.size() > 0) {
				dialog = DialogBuilder
						.newBuilder(activity)
						.setTitle(
								getResources().getString(
								R.string.update_camera))
						.setMessage(
								CameraCheckClient
										.getUpdateTip(activity))
						.setPositiveButton(
								getString(cameraUpdates.size() > 1 ? 
										R.string.update_all : R.string.update_this), 
										new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
												DialogInterface dialog,
												int which) {
											for (CameraInfo info : cameraUpdates) {
												updateFirmware(info);
											}
											dialog.dismiss();
										}
								}).create();
				// Later is left out only for account type 1 with exactly one camera that needs a
				// forced update, so that dialog offers only the update.
				if(CameraManager.getInstance().getAccountType() != 1 || cameraUpdates.size() != 1 || !cameraUpdates.get(0).needsForceUpdate())
					dialog.setButton(
							AlertDialog.BUTTON_NEGATIVE,
							getString(R.string.update_later),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
				});
				dialog.setCancelable(false);
				dialog.show();

				// Marked shown so later checks return early; onDestroy clears the mark.
				CameraCheckClient.setDialogShown(true);
			}
		} else {
			// For a given camera the neutral button updates only that camera; an update-all button
			// is added when more than one camera is listed.
			dialog = DialogBuilder
					.newBuilder(activity)
					.setTitle(
							getResources().getString(
									R.string.update_camera))
					.setMessage(
							CameraCheckClient
									.getUpdateTip(activity))
					.setNeutralButton(
							getString(R.string.update_this_simplicam),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									updateFirmware(camera);
									dialog.dismiss();
								}
					})
					.setNegativeButton(
							getString(R.string.update_later),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
					}).create();

			if (cameraUpdates.size() > 1) {
				dialog.setButton(AlertDialog.BUTTON_POSITIVE,
						getString(R.string.update_all),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								for (CameraInfo info : cameraUpdates) {
									updateFirmware(info);
								}
								dialog.dismiss();
							}
						});

			}
			dialog.setCancelable(false);
			dialog.show();

			CameraCheckClient.setDialogShown(true);
		}
	}
	
	/**
	 * Confirms a successful firmware update; it can be cancelled or closed by touching outside.
	 */
	private void showUpdateSuccess(CameraInfo camera) {
		AlertDialog updateSuccessDialog = DialogBuilder
				.newBuilder(activity)
				.setTitle(R.string.update_success_title)
				.setMessage(R.string.update_success_desc)
				.setPositiveButton(getString(R.string.update_success_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		updateSuccessDialog.setCancelable(true);
		updateSuccessDialog.setCanceledOnTouchOutside(true);
		updateSuccessDialog.show();
	}

	/**
	 * Shown only when the account has no phone number; stores NoticeBindPhone as false first. The
	 * later button appears only when binding is optional, and either button clears
	 * bindPhonePending.
	 */
	final void showBindPhoneDialog() {
		if (TextUtils.isEmpty(new AccountBean(CloudService.accountData, null).getPhoneNumber())) {
			PreferenceStore.getInstance(activity, "GeneralInfo").putBoolean("NoticeBindPhone", false).commit();
			bindPhoneDialog = DialogBuilder.newBuilder(getActivity())
					.setTitle(R.string.bind_phone)
					.setMessage(!AppConfig.bindPhoneRequired ? R.string.bind_phone_notice_xupuyi
							: R.string.bind_phone_notice)
					.setPositiveButton(R.string.bind_phone_immediate,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									bindPhonePending = false;
									dialog.dismiss();
								}
							}).create();
			if (!AppConfig.bindPhoneRequired) {
				bindPhoneDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.bind_phone_later),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								bindPhonePending = false;
								dialog.dismiss();
							}
						});
			}
			bindPhoneDialog.setCancelable(false);
			bindPhoneDialog.show();
		}
	}

	/**
	 * Asks for a rating at most once a week, if an Amazon camera is present.
	 */
	final boolean showRateDialog() {
		// The window is 604800000 ms, seven days: a prompt at T blocks calls until T plus seven
		// days. The default of -1 lets the first call through, and the time is saved only when the
		// dialog is shown.
		PreferenceStore pref = PreferenceStore.getInstance(activity, "GeneralInfo");
		long lastPrompt = pref.getLong("RateInAmazon", -1L);
		long currentTimeMillis = System.currentTimeMillis();
		boolean shown;
		if (lastPrompt + 604800000L > currentTimeMillis) {
			shown = false;
		} else {
			CameraInfo camera = null;
			for (CameraItem item : this.cameraItems) {
				// Keeps the Amazon camera with the earliest add time; non-Amazon items leave the
				// choice unchanged.
				camera = item.cameraInfo.isAmazonDevice()
						&& (camera == null || item.cameraInfo.getAddTime() < camera.getAddTime())
						? item.cameraInfo : camera;
			}
			if (camera != null) {
				DialogBuilder.newBuilder(activity).setTitle(R.string.rate_amazon)
						.setMessage(R.string.rate_content).setCancelable(true)
						.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setNegativeButton(R.string.rate_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.create().show();
				pref.putLong("RateInAmazon", currentTimeMillis).commit();
				shown = true;
			} else {
				shown = false;
			}
		}
		return shown;
	}

	/**
	 * The flag is cleared before the dialog appears, so the prompt is shown at most once for this
	 * preference store even if it is dismissed.
	 */
	final boolean showVipPrompt() {
		boolean shown = false;
		PreferenceStore pref = PreferenceStore.getInstance(activity, "GeneralInfo");
		if (pref.getBoolean("ShowVipPrompt", true)) {
			pref.putBoolean("ShowVipPrompt", false).commit();
			DialogBuilder.newBuilder(activity).setTitle(R.string.vip_surprise)
					.setMessage(R.string.vip_section_available).setCancelable(false)
					.setPositiveButton(R.string.vip_go_look, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showVipArea();
						}
					})
					.setNegativeButton(R.string.vip_not_now, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showVipNoProblem();
						}
					}).show();
			shown = true;
		}
		return shown;
	}

	/**
	 * Makes the VIP area visible and hands it to the MainTabletPage$31 click listener on its OK
	 * button.
	 */
	final void showVipArea() {
		final View vipArea = activity.findViewById(R.id.main_rl_vip_area);
		vipArea.setVisibility(View.VISIBLE);
		activity.findViewById(R.id.main_btn_vip_ok).setOnClickListener(new MainTabletPage$31(this, vipArea));
	}

	final void showVipNoProblem() {
		DialogBuilder.newBuilder(activity).setMessage(R.string.vip_no_problem).setCancelable(false)
				.setPositiveButton(R.string.btn_ok, new MainTabletPage$32(this)).show();
	}

	/**
	 * Runs the firmware update off the main thread; only a true result shows the success dialog,
	 * and a false one shows nothing.
	 */
	private void updateFirmware(final CameraInfo camera) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				return Boolean.valueOf(CameraCheckClient.updateFirmware(camera));
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result != null && result.booleanValue()) {
					showUpdateSuccess(camera);
				}
			}
		}.execute(new Void[0]);
	}

	/**
	 * The count is read now and the banner updated later through uiHandler, while the adapter is
	 * notified at once.
	 */
	protected void refreshNotifications() {
		final int size = notificationItems.size();
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				updateNotificationBar(size);
			}
		});
		if (notificationAdapter != null) {
			notificationAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Close and delete both empty the warning list, the top bar opens the drawer, and tapping a
	 * warning removes it; each change goes through refreshNotifications.
	 */
	private void initNotificationViews() {
		notificationLayout = (LinearLayout) findViewById(R.id.ll_main_notification);
		notificationLayout.setVisibility(View.GONE);
		notificationTitle = (TextView) findViewById(R.id.tv_notification_title);
		notificationClose = (LinearLayout) findViewById(R.id.ll_notification_close);
		notificationClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notificationItems.clear();
				refreshNotifications();
			}
		});
		notificationDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.notification_sliding);
		notificationTopBar = (RelativeLayout) findViewById(R.id.main_notification_top_bar);
		notificationTopBar.setVisibility(View.GONE);
		notificationTopBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!notificationDrawer.isOpened()) {
					notificationDrawer.open();
				}
			}
		});
		notificationDelete = (ImageView) findViewById(R.id.iv_notification_delete);
		notificationDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteNotificationDialog();
			}
		});
		notificationList = (ListView) findViewById(R.id.notification_list);
		notificationList.setAdapter(notificationAdapter);
		notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bounds check covers a tap arriving after the list has shrunk.
				if (position >= 0 && position < notificationItems.size()) {
					notificationItems.remove(position);
					refreshNotifications();
				}
			}
		});
	}

	/**
	 * Zero hides the banner. One hides the top bar and close button; 2 to 4 show the top bar
	 * titled with the count; 5 or more also show close. The list is sized to at most five rows
	 * plus the dividers between them: three rows of 60 px with 2 px dividers give 180 + 2 × 2 =
	 * 184 px.
	 */
	private void updateNotificationBar(int count) {
		int shownCount = 5;
		if (count <= 0) {
			notificationLayout.setVisibility(View.GONE);
		} else {
			notificationLayout.setVisibility(View.VISIBLE);
			if (count == 1) {
				notificationTopBar.setVisibility(View.GONE);
				notificationClose.setVisibility(View.GONE);
			} else if (count > 1 && count < 5) {
				notificationTitle.setText(Integer.toString(count) + " Warnings!");
				notificationTopBar.setVisibility(View.VISIBLE);
				notificationClose.setVisibility(View.GONE);
			} else if (count >= 5) {
				notificationTitle.setText(Integer.toString(count) + " Warnings!");
				notificationTopBar.setVisibility(View.VISIBLE);
				notificationClose.setVisibility(View.VISIBLE);
			}
			if (!notificationDrawer.isOpened()) {
				notificationDrawer.open();
			}
			// The list shows at most five items
			int adapterCount = notificationAdapter.getCount();
			if (adapterCount <= 5) {
				shownCount = adapterCount;
			}
			int totalHeight = 0;
			for (int i = 0; i < shownCount; i++) {
				View view = notificationAdapter.getView(i, null, notificationList);
				view.measure(0, 0);
				totalHeight += view.getMeasuredHeight();
			}
			ViewGroup.LayoutParams layoutParams = notificationList.getLayoutParams();
			int dividerHeight = notificationList.getDividerHeight();
			shownCount--;
			layoutParams.height = shownCount * dividerHeight + totalHeight;
			notificationList.setLayoutParams(layoutParams);
		}
	}

	@SuppressLint("NewApi")
	protected void showDeleteNotificationDialog() {
		if (!activity.isFinishing()) {
			AlertDialog deleteDialog = (AppUtils.getSdkVersion() < 11 ? new AlertDialog.Builder(activity)
					: new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT))
					.setTitle(activity.getResources().getString(R.string.btn_delete))
					.setMessage(activity.getResources().getString(R.string.delete_clip_confirm))
					.setPositiveButton(activity.getResources().getString(R.string.btn_delete),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									notificationItems.clear();
									refreshNotifications();
								}
							})
					.setNegativeButton(activity.getResources().getString(R.string.btn_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
			deleteDialog.setCancelable(false);
			deleteDialog.show();
		}
	}

	/**
	 * Clears motion and sound alerts on every camera and queues one refresh; false does nothing.
	 */
	protected void clearCameraAlerts(boolean clear) {
		if (clear && this.cameraItems != null) {
			for (int i = 0; i < this.cameraItems.size(); i++) {
				CameraInfo info = this.cameraItems.get(i).cameraInfo;
				if (info != null) {
					info.setMotionAlert(false);
					info.setSoundAlert(false);
				}
			}
			requestRefresh();
		}
	}

	CameraInfo getCameraInfo(String src) {
		return cameraManager.getCamera(src);
	}

	/**
	 * Matches source ids ignoring case and returns the first match, or null.
	 */
	private CameraItem findItemBySrc(String src) {
		Iterator<CameraItem> iterator = cameraItems.iterator();
		while (iterator.hasNext()) {
			CameraItem item = iterator.next();
			if (item.cameraInfo.getSrcId().equalsIgnoreCase(src)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Matches device ids ignoring case; an empty or null id returns null without searching.
	 */
	private CameraInfo findCameraByDevice(String deviceId) {
		if (!TextUtils.isEmpty(deviceId)) {
			for (CameraItem item : cameraItems) {
				if (deviceId.equalsIgnoreCase(item.cameraInfo.getDeviceId())) {
					return item.cameraInfo;
				}
			}
		}
		return null;
	}
	
	final void handlePasswordChanged() {
		// The cloud and p2p logins may each report the same rejected session: one login screen.
		if (exitRequested) {
			return;
		}
		// Set before anything else so a second report returns at the top.
		exitRequested = true;
		Logger.info("MainTabletPage", "process change password message sent by xmpp");
		PreferenceStore pref = PreferenceStore.getInstance(activity, "GeneralInfo");

		// Stored password and token are replaced with null and VIP and SMB data removed, so later
		// starts do not reuse the rejected login.
		pref.putString("com.closeli.cotcloud.aws.password", null);
		pref.remove("com.closeli.cotcloud.aws.SmbLoginPassword");
		pref.remove("VipNumber");
		pref.remove("NeedSetVip");
		pref.putString("com.closeli.cotcloud.aws.cloudtoken", null);
		pref.putLong("RateTimestamp", -1L);
		pref.commit();
		
		// Every session is closed before the login screen opens: cloud, device, push, stream
		// sessions, camera cache and analytics.
		CloudService.logout();
		DeviceManager.logout((Context) null, ServiceHelper.getService());
		UpnsManager.release();
		SessionCleaner.clearSessions();
		CameraManager.release();
		com.arcsoft.closeli.analytics.ActivityTracker.reset(activity.getApplicationContext());

		// This page's actionReceiver finishes the activity on this broadcast; exitRequested then
		// keeps onDestroy from calling exitApp.
		activity.sendBroadcast(new Intent("com.closeli.cotcloud.aws.close.activities"));

		Intent intent = new Intent();
		intent.putExtra("com.closeli.cotcloud.aws.passwordchanged", true);
		intent.setClass(activity, LoginActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Starts a fresh thumbnail task map sized to the list and sends the non-empty source ids to
	 * CameraCheckClient; with no cameras no request is made and the map stays empty.
	 */
	void requestCameraStatus(boolean needToken,boolean needUpdate) {
		int num = cameraItems == null ?  0 : cameraItems.size();
		thumbnailTasks = new HashMap<String, ThumbnailTask>(num);
		if(num > 0){
			ArrayList<String> temp = new ArrayList<String>();
			for(CameraItem item : cameraItems){
				if (!TextUtils.isEmpty(item.cameraInfo.getSrcId())) {
					temp.add(item.cameraInfo.getSrcId());
					thumbnailTasks.put(
							item.cameraInfo.getSrcId(),
							new ThumbnailTask(this, item.cameraInfo.getSrcId()));
				}
			}
			CameraCheckClient.checkCameras(temp, tokenListener, needToken, needUpdate);
		}
	}

	private void startCameraSetup(CameraInfo camera) {
		// Only with Wi-Fi setup support and setup type 3 is a setup screen opened, chosen in the
		// same order as openAddCameraFlow; a missing class logs and returns. Otherwise the Wi-Fi
		// tips appear.
		if(AppConfig.supportWifiSetting && (AppConfig.productType.getSetupType() == 3)){
			Intent intent = new Intent();
			if(AppConfig.addCameraByType){
				try {
					intent.setClass(activity, Class.forName("com.closeli.ipc.discovery.ChooseCameraTypeActivity"));
				} catch (ClassNotFoundException e) {
					Logger.error("MainTabletPage",
							"Not found AddCameraActivity class");
					return;
				}
			}else if(AppConfig.addCameraByTypeLegacy
					|| AppConfig.productType == ProductType.CloseliAli){
				try {
					intent.setClass(activity, Class.forName("com.closeli.ipc.discovery.ChooseCameraTypeActivity"));
				} catch (ClassNotFoundException e) {
					Logger.error("MainTabletPage", "Not found AddCameraActivity class");
					return;
				}
				
			}else if(AppConfig.productType == ProductType.PuJiangHuaShu){
				try {
					intent.setClass(activity, Class.forName("com.closeli.ipc.discovery.ChooseCameraTypeActivity"));
				} catch (ClassNotFoundException e) {
					Logger.error("MainTabletPage", "Not found AddCameraActivity class");
					return;
				}
			}else if(AppConfig.productType == ProductType.ChinaMobile){
				try {
					intent.setClass(activity, Class.forName("com.cmcc.hemuyi.discovery.AddCameraActivity"));
				} catch (ClassNotFoundException e) {
					Logger.error("MainTabletPage", "Not found AddCameraActivity class");
					return;
				}
			}else{
				intent.setClass(activity, DeviceSetupActivity.class);
			}
			PreferenceStore pref = PreferenceStore.getInstance(activity, "GeneralInfo");
			String userName = pref.getString("com.closeli.cotcloud.aws.username", "");
			String password = pref.getString("com.closeli.cotcloud.aws.password", "");
			String cloudToken = pref.getString("com.closeli.cotcloud.aws.cloudtoken", "");
			intent.putExtra("com.closeli.cotcloud.aws.username", userName);
			intent.putExtra("com.closeli.cotcloud.aws.password", password);
			intent.putExtra("com.closeli.cotcloud.aws.src",
					camera.getSrcId());
			intent.putExtra("com.closeli.cotcloud.aws.cloudtoken", cloudToken);
			// Marks this as setup for an existing camera, with its source id and type, not a new
			// add.
			intent.putExtra("com.closeli.cotcloud.aws.qrcodeisforaddcamera", false);
			intent.putExtra("com.closeli.cotcloud.aws.AddHeMuCameraType",
					camera.getCameraType());
			activity.startActivity(intent);
		}else{
			showWifiChangeTips();
		}
	}

	/**
	 * Tell user to change wifi network and set up a new Simplicam.
	 */
	private void showWifiChangeTips() {
		// Uses a local dialog rather than the shared slot, so it does not replace or clear another
		// dialog there.
		if (!activity.isFinishing()) {
			AlertDialog dialog = DialogBuilder
					.newBuilder(activity)
					.setTitle(
							getResources().getString(
									R.string.change_wifi_network))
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
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			if (dialog != null) {
				dialog.setCancelable(true);
				dialog.show();
			}
		}
	}
	
	/**
	 * Replaces the shared dialog with a troubleshooting view. Its buttons dismiss the dialog and
	 * clear the slot, and the re-add button starts Wi-Fi setup; cameras without Wi-Fi get other
	 * text and lose the re-add option.
	 */
	void showTroubleShoot(final CameraInfo cameraInfo) {

		if (!activity.isFinishing()) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			View contentView = LayoutInflater.from(activity).inflate(
					R.layout.trouble_shoot_view, null);
			contentView.findViewById(R.id.re_adding_wifi)
					.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									dialog = null;
									startCameraSetup(cameraInfo);
								}
							});

			contentView.findViewById(R.id.btn_ok)
					.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									dialog = null;
								}
							});
			AlertDialog.Builder builder;
			if (AppUtils.getSdkVersion() < 11) {
				builder = new AlertDialog.Builder(activity);
			} else {
				builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
			}
			dialog = builder
					.setTitle(null)
					.setView(contentView)
					.create();

			dialog.setCancelable(false);
			dialog.show();

			if (!cameraInfo.hasWifi()) {
				TextView msg1TV = (TextView) contentView.findViewById(R.id.trouble_shoot_tv_msg1);
				msg1TV.setText(R.string.trouble_shoot_no_wifi_msg1);
				TextView msg2TV = (TextView) contentView.findViewById(R.id.trouble_shoot_tv_msg2);
				msg2TV.setText(R.string.trouble_shoot_no_wifi_msg2);
				TextView msg3TV = (TextView) contentView.findViewById(R.id.trouble_shoot_tv_msg3);
				msg3TV.setText(R.string.trouble_shoot_no_wifi_msg3);
				contentView.findViewById(R.id.trouble_shoot_v_divide1).setVisibility(View.GONE);
				contentView.findViewById(R.id.re_adding_wifi).setVisibility(View.GONE);
			}

			DisplayMetrics displayMetrics = new DisplayMetrics();
			dialog.getWindow().getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			if (AppUtils.isTablet(activity)) {
				// 设备是平板
				lp.width = displayMetrics.widthPixels;
				// Widths between 481 and 719 become 480 and between 721 and 1079 become 720;
				// exactly 720 or 1080 and wider keep the screen width.
				if (displayMetrics.widthPixels < 720
						&& displayMetrics.widthPixels > 480) {
					lp.width = 480;
				}
				if (displayMetrics.widthPixels < 1080
						&& displayMetrics.widthPixels > 720) {
					lp.width = 720;
				}
			} else {
				// 设备不是平板，是手机
				int pixels = 510;
				if (AppUtils.getSdkVersion() < 15) {
					pixels = 510;
				} else {
					pixels = 465;
				}
				// Phones use 465 dp from API 15, 510 dp below; at density 2.0, 465 gives 930 px.
				lp.width = (int) (pixels * displayMetrics.density);
			}
			dialog.getWindow().setBackgroundDrawableResource(
					R.color.transparent);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.getWindow().setAttributes(lp);
		}
	}

	/**
	 * Request code 1 is the public player opened by openPlayer; the returned source id is removed
	 * from the list.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && data != null) {
			removeCameraBySrc(data.getStringExtra("com.closeli.cotcloud.aws.src"));
		}
	}

	/**
	 * The layout is posted to the parent's message queue instead of being applied now; the view
	 * must have a parent.
	 */
	public void postViewLayout(final View view, final int left, final int top, final int right, final int bottom) {
		((View) view.getParent()).post(new Runnable() {
			@Override
			public void run() {
				view.layout(left, top, right, bottom);
			}
		});
	}

	/**
	 * Shows the connecting dialog and sends command 1815 with -1 and 1 through PurchaseManager for
	 * Simplicam builds, otherwise through XmppClient; the result is handled by the
	 * MainTabletPage$54 or MainTabletPage$56 callback.
	 */
	private void sendCameraCommand(final CameraInfo camera, final SettingsSwitch switchView) {
		showLoading(null, activity.getString(R.string.connecting_message), false);
		if (AppConfig.isSimplicam) {
			PurchaseManager.send(camera.getSrcId(), 1815, -1, Integer.valueOf(1), 
					new MainTabletPage$54(this, switchView, camera));
		} else {
			XmppClient.send(
					camera.getSrcId(),
					new XmppMessage2(1815, -1, Integer.valueOf(1)),
					new MainTabletPage$56(this, switchView, camera));
		}
	}
	
	void confirmCameraSwitch(final CameraInfo camera, final SettingsSwitch switchView, final boolean isChecked) {
		// Acts only when both arguments are non-null and the switch is turned on; other cases do
		// nothing.
		if (camera != null && switchView != null && isChecked) {
			if (!AppConfig.scheduleEnabled) {
				sendCameraCommand(camera, switchView);
			} else {
				if (settingsDialog != null) {
					settingsDialog.dismiss();
					settingsDialog = null;
				}
				PreferenceStore persistentPreferences = PreferenceStore.getInstance(activity,
						"GeneralInfo");
				String schedule = persistentPreferences.getString(camera
						.getSrcId() + "com.closeli.cotcloud.aws.ScheduleListString", "");
				boolean hasSchedule = !TextUtils.isEmpty(schedule);
				// A saved schedule for this camera brings a warning first: confirming sends the
				// command, cancelling flips the switch back.
				if (hasSchedule) {
					settingsDialog = DialogBuilder.newBuilder(activity).create();
					settingsDialog.setTitle(activity.getString(R.string.heads_up));
					settingsDialog.setMessage(activity.getString(R.string.setting_schedule_auto_turn_on_off_turn_off_camera_by_manual));
					settingsDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.setting_face_got_it),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									sendCameraCommand(camera, switchView);
								}
							});
					settingsDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switchView.setChecked(!isChecked);
								}
							});
					settingsDialog.show();
				} else {
					sendCameraCommand(camera, switchView);
				}
			}
		}
	}

	/**
	 * Check whether the first-show flag is still set.
	 *
	 * @param context
	 */
	private boolean isFirstShow(Context context) {
		// Defaults to true, so a new install counts as a first show until refreshCameraList stores
		// false.
		return PreferenceStore.getInstance(context,"GeneralInfo")
				.getBoolean("com.closeli.cotcloud.aws.FirstShow", true);
	}

	/**
	 * Store the first-show flag.
	 * 
	 * @param context
	 */
	private void setFirstShow(Context context, boolean value) {
		PreferenceStore pref =
				PreferenceStore.getInstance(context, "GeneralInfo");
		if (pref != null) {
			pref.putBoolean("com.closeli.cotcloud.aws.FirstShow", value);
			pref.commit();
		}
	}

	/**
	 * With a group id, keeps the cameras of that group in member order and merges them, which
	 * drops other cameras when the counts differ; a missing or empty group changes nothing. With
	 * no id, the list is cleared and rebuilt from CameraManager.
	 */
	public void filterCameras(String groupId) {
		ArrayList<CameraInfo> cameraInfos = CameraManager.getInstance().getCameraList();

		if (!TextUtils.isEmpty(groupId)) {
			CameraGroup group =
					GroupDatabase.queryGroup(getActivity().getContentResolver(),
							groupId);
			if (group != null) {
				ArrayList<GroupCameraItem> members = group.getCameraItems();
				if (members != null && members.size() > 0) {
					List<CameraInfo> filteredList = new ArrayList<CameraInfo>();
					for (GroupCameraItem member : members) {
						for (CameraInfo info : cameraInfos) {
							if (member.getSrcId().equalsIgnoreCase(
									info.getSrcId())) {
								filteredList.add(info);
								break;
							}
						}
					}
					mergeCameraList(filteredList);
					requestRefresh();
				}
			}
		} else {
			if (cameraItems != null) {
				cameraItems.clear();
			}
			mergeCameraList(cameraInfos);
			requestRefresh();
		}
	}

	public int getCameraCount() {
		return cameraItems.size();
	}

	/**
	 * Returns the input list itself when the id is empty or the list is null; a missing or empty
	 * group gives a new empty list.
	 */
	List<CameraInfo> filterCamerasByGroup(String groupId,
			ArrayList<CameraInfo> cameraInfos) {
		ArrayList<CameraInfo> filteredList = new ArrayList<CameraInfo>();
		if (!TextUtils.isEmpty(groupId) && cameraInfos != null) {
			CameraGroup group = GroupDatabase.queryGroup(
					getActivity().getContentResolver(), groupId);
			if (group != null) {
				ArrayList<GroupCameraItem> members = group.getCameraItems();
				if (members != null && members.size() > 0) {
					for (GroupCameraItem member : members) {
						for (CameraInfo info : cameraInfos) {
							if (member.getSrcId().equalsIgnoreCase(
									info.getSrcId())) {
								filteredList.add(info);
								break;
							}
						}
					}
				}
			}
		} else {
			filteredList = cameraInfos;
		}
		return filteredList;
	}

	/**
	 * Copies CameraManager's list and copies saved states onto the copy on a new thread; the
	 * CameraInfo objects are shared, so the live list then sorts by the new order on mainHandler.
	 * A null list starts nothing.
	 */
	final void startBackgroundTask() {
		final ArrayList<CameraInfo> cameraList = cameraManager.getCameraList();
		if (cameraList == null) {
			return;
		}
		final ArrayList<CameraInfo> snapshot = new ArrayList<CameraInfo>(cameraList);
		new Thread(new Runnable() {
			@Override
			public void run() {
				restoreCameraStates(snapshot);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						Collections.sort(cameraList, new CameraSortComparator());
					}
				});
			}
		}).start();
	}

}
