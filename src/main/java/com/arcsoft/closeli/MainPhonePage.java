/*
 * Drives the main camera-list screen on a phone: it loads the account's cameras, first from the
 * local database and then through loadCameraList, merges them into cameraItems by srcId, and
 * redraws through requestListRefresh, which routes every change into a single pending message 1 on
 * uiHandler. Scrolling, drag-sorting, broadcasts, device data and push callbacks all end in that
 * refresh, and an idle list asks PreviewController for thumbnails of the visible rows. Lifecycle
 * calls must pair: onCreate registers mainReceiver and starts the thumbnail thread, which
 * onDestroy tears down, and onResume registers networkReceiver, which onPause removes. Most
 * dialogs share the currentDialog slot, and the two logout paths wipe stored credentials before
 * the login screen opens.
 */
package com.arcsoft.closeli;

import android.view.Gravity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arcsoft.setup.controller.SetupController;
import com.arcsoft.closeli.analytics.StatsAction;
import com.arcsoft.closeli.analytics.StatsEvent;
import com.arcsoft.closeli.analytics.StatsReporter;
import com.arcsoft.closeli.analytics.StatsSender;
import com.arcsoft.closeli.analytics.StatsStep;
import com.arcsoft.closeli.analytics.StatsTracker;
import com.arcsoft.closeli.analytics.StatsType;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.cloud.CloudCallback;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.AccountBean;
import com.arcsoft.closeli.data.CameraGroup;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.data.GroupCameraItem;
import com.arcsoft.closeli.database.AccountDatabase;
import com.arcsoft.closeli.database.CameraDatabase;
import com.arcsoft.closeli.database.CameraSortComparator;
import com.arcsoft.closeli.database.GroupDatabase;
import com.arcsoft.closeli.discovery.DeviceSetupActivity;
import com.arcsoft.closeli.dragsort.DragController;
import com.arcsoft.closeli.dragsort.DragSortableList;
import com.arcsoft.closeli.dragsort.ItemDropListener;
import com.arcsoft.closeli.dragsort.ItemRemoveListener;
import com.arcsoft.closeli.dragsort.ScrollSpeedProfile;
import com.arcsoft.closeli.event.CameraCountEvent;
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
import com.arcsoft.closeli.analytics.ActivityTracker;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.CameraUtils;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.closeli.utils.ResultListener;
import com.arcsoft.closeli.widget.CameraListListener;
import com.arcsoft.closeli.widget.CameraListView;
import com.arcsoft.closeli.widget.MultiDirectionSlidingDrawer;
import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppClient;
import com.arcsoft.closeli.xmpp.XmppCommand;
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.closeli.xmpp.XmppResponse;
import com.arcsoft.homelink.LinkService;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
public class MainPhonePage extends SetupController
{
	/**
	 * Adapter over cameraItems. It is built in initCameraList, and its count is what
	 * updateCameraList reports on the event bus.
	 */
	CameraListAdapter cameraListAdapter;
	PreviewController previewController;
	AlertDialog bindPhoneDialog;
	AlertDialog currentDialog;
	private View freezeView;
	/**
	 * Background looper thread created in onCreate. onDestroy clears threadHandler's queue first
	 * and then quits this thread, so no queued work runs after the page is gone.
	 */
	private HandlerThread thumbnailThread;
	Handler threadHandler;
	private WarningBanner warningBanner;
	private LinearLayout notificationLayout;
	private TextView notificationTitle;
	private LinearLayout notificationCloseLayout;
	private ImageView notificationDeleteButton;
	private RelativeLayout notificationTopBar;
	MultiDirectionSlidingDrawer notificationDrawer;
	private ListView notificationList;
	CameraDatabase cameraDatabase;
	CameraManager cameraManager;
	/**
	 * Drag-sortable list that the adapter, the footer, the DragController and every listener below
	 * are attached to in initCameraList.
	 */
	CameraListView cameraListView;
	View footerView;

	private final String logTag = "MainPhonePage";
	private final int mainMenuIndex = 1;
	private final int msgEnableClipWarning = 3;
	private final int msgUpdateWarnings = 4;
	private final int msgCheckUpdate = 5;
	private final int msgRemovePreview = 6;
	private final int msgRefreshPreview = 7;
	private final int msgRefreshThumbnail = 7;
	private final int msgCheckFollowStatus = 8;
	private final int msgShowUpdateDialog = 9;
	private final int msgUpdateThumbnail = 10;
	private final int msgMoveToBackground = 11;
	private final int msgShowMandatoryUpdate = 12;
	private final int msgStartLoad = 13;
	private final int msgHideFreezeView = 14;

	/**
	 * Service binding taken in onCreate and handed back in onDestroy through
	 * ServiceHelper.unbindService.
	 */
	private CameraService cameraService = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Credentials copied from CloudService in onCreate. onResume passes them back to the device
	 * and cloud logins when either one has dropped.
	 */
	String userAccount = null;
	String userPassword = null;
	String cloudToken = null;
	String userId = null;
	/**
	 * Set once a password-change logout has started. It stops a second logout from the same event
	 * and keeps onDestroy from exiting the whole application while the login screen opens.
	 */
	boolean skipExit = false;
	/**
	 * Rows behind the list, one per camera and matched by srcId ignoring case. The drop listener
	 * reorders it, updateCameraList merges into it, and removeCameraBySrcId and onDestroy shrink
	 * it.
	 */
	ArrayList<CameraItem> cameraItems = new ArrayList<CameraItem>();
	/**
	 * Cleared on each onResume. Nothing in this page sets it to true.
	 */
	boolean pendingRefresh = false;
	public int startResultCode = 0;
	/**
	 * True while a page opened from here is in front. onResume skips the full redraw when it is
	 * set and then clears it, and showUpdateDialog refuses to open while it is true.
	 */
	boolean inBackground = false;
	boolean exitRequested = false;
	private String lastSrcId = null;
	/**
	 * Set by openAddCameraPage and consumed by the next onResume, which then reloads cameras in
	 * startLoadTask.
	 */
	boolean addCameraPending = false;
	NotificationAdapter notificationAdapter = new NotificationAdapter(this);
	/**
	 * Warnings shown in the notification drawer. The close button and the delete dialog both clear
	 * it and then call refreshItemsAndNotify.
	 */
	final ArrayList<WarningItem> warningItems = new ArrayList<WarningItem>();
	private AlertDialog pendingDialog = null;
	private AlertDialog scheduleDialog = null;
	AlertDialog mandatoryUpgradeDialog = null;
	private AlertDialog updateFailedDialog = null;

	/**
	 * Created without an explicit Looper, so it posts to the thread that builds the page. Only
	 * what 2, which opens the add-camera flow, and what 6, which drops a camera's preview, do
	 * anything; msg.obj must be a CameraInfo for both.
	 */
	Handler mainHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 2:
					openAddCameraFlow((CameraInfo) msg.obj);
					break;
				case 6:
					previewController.removePreview(((CameraInfo) msg.obj).getSrcId());
					break;
			}
		}
	};

	// drag and sort settings of the camera list
	public int floatStartMode = 2;
	public boolean floatViewFlag = false;
	public int floatDragMode = 1;
	public boolean floatAnimated = true;
	/**
	 * These five settings are read only once, in createFloatViewManager during initCameraList, so
	 * they must be changed before onCreate runs to take effect.
	 */
	public boolean dragEnabledFlag = true;

	/**
	 * When it is true, onResume shows the bind-phone dialog, and only if binding is both enabled
	 * and required.
	 */
	boolean bindPhoneCheckPending = false;
	/**
	 * One CameraTask per srcId with a status check in flight. refreshCameraStatus replaces the
	 * whole map, and loadCallback removes an entry when its status arrives.
	 */
	HashMap<String, CameraTask> cameraTasks = new HashMap<String, CameraTask>();
	/**
	 * Camera notices checked by onNewIntent. A notice of type 2 whose version the app is below
	 * blocks opening playback for that camera.
	 */
	final ArrayList<CameraNotice> cameraNotices = new ArrayList<CameraNotice>();
	/**
	 * Live preview streams by srcId. The player methods stop a camera's stream before opening it,
	 * and clearTcpBufferCache releases all of them on pause.
	 */
	final HashMap<String, CameraStream> cameraStreams = new HashMap<String, CameraStream>();
	/**
	 * Streams set aside by cacheTcpBuffers, keyed by srcId.
	 */
	final HashMap<String, CameraStream> cachedStreams = new HashMap<String, CameraStream>();

	/**
	 * Runs on the thread that built the page (MainPhonePage$40). Message 1 redraws the list, and
	 * message 10013, scheduled from onResume, sets the status refresh interval.
	 */
	final Handler uiHandler = new MainPhonePage$40(this);

	private final BroadcastReceiver networkReceiver = new MainPhonePage$42(this);

	/**
	 * Keeps the page's cameras in step with the app's broadcasts (MainPhonePage$43). Action strings
	 * must match the senders.
	 */
	private final BroadcastReceiver mainReceiver = new MainPhonePage$43(this);

	/**
	 * Device data only triggers a redraw while the page is active or shown, so updates that arrive
	 * while it is hidden are dropped, not queued.
	 */
	private final CameraDataListener cameraDataListener = new CameraDataListener()
	{
		@Override
		public void handleData(Message msg)
		{
			if (AppConfig.mainPageActive || AppConfig.mainPageShown)
			{
				requestListRefresh();
			}
		}
	};

	final CameraCheckCallback loadCallback = new CameraCheckCallback()
	{
		@Override
		public void onStatusReceived(String srcId)
		{
			cameraTasks.remove(srcId);
			requestListRefresh();
		}
	};

	/**
	 * Moves the dragged row inside cameraItems. For example, dropping from 3 to 0 takes the item
	 * out of index 3 and inserts it at 0, which shifts the old rows 0 to 2 down by one. A drop
	 * back onto its own index does nothing.
	 */
	private final ItemDropListener dropListener = new ItemDropListener()
	{
		@Override
		public void onDrop(int from, int to)
		{
			if (from != to)
			{
				CameraItem item = cameraItems.remove(from);
				cameraItems.add(to, item);
				requestListRefresh();
			}
		}
	};

	private final ItemRemoveListener removeListener = new ItemRemoveListener()
	{
		@Override
		public void onRemove(int which)
		{
			requestListRefresh();
		}
	};

	/**
	 * Returns the input w unchanged, so the drag scroll speed follows the list's own measure with
	 * no scaling.
	 */
	private final ScrollSpeedProfile dragScrollProfile = new ScrollSpeedProfile()
	{
		@Override
		public float getSpeed(float w, long t)
		{
			return w;
		}
	};

	/**
	 * When the list widget recalculates a camera, its cached preview is discarded and the list
	 * redrawn. An srcId that the camera manager does not know is ignored.
	 */
	private final CameraListListener cameraListListener = new CameraListListener()
	{
		@Override
		public void onRecalculate(String srcId)
		{
			CameraInfo camera = findCameraInfo(srcId);
			if (camera != null)
			{
				previewController.removePreview(camera.getSrcId());
				requestListRefresh();
			}
		}
	};

	/**
	 * Previews are requested only after scrolling stops, for the first through last visible rows.
	 * Nothing is requested during a fling.
	 */
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				updateDevicePreviewTask(view.getFirstVisiblePosition(), view.getLastVisiblePosition());
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
		}
	};

	final ResultListener resultListener = new ResultListener()
	{
		@Override
		public void onResult(boolean success)
		{
			if (success)
			{
				requestListRefresh();
			}
		}
	};

	/**
	 * Any callback from the event hub redraws the list whatever its payload. onCreate registers it
	 * and onDestroy unregisters it.
	 */
	private GcmListener xmppListener = new GcmListener()
	{
		@Override
		public void handleCallback(Object message)
		{
			requestListRefresh();
		}
	};

	CloudCallback cloudLoginCallback = new MainPhonePage$14(this);

	boolean firstShow;

	/**
	 * firstShow is read from the "GeneralInfo" preferences at construction and defaults to true
	 * when the key has never been written.
	 */
	public MainPhonePage(Activity context, View view, int startResultCode)
	{
		super(context, view);
		this.startResultCode = startResultCode;
		firstShow = isFirstShow(context);
	}

	@Override
	protected void onCreate()
	{
		// Timing for the first thumbnail starts here. The analytics provider name decides which of
		// the two reporters records it.
		StatsTracker.track(StatsEvent.GetFirstThumbnail, StatsStep.Step1);
		if (AppConfig.productType.getAnalyticsProvider().equals("Flurry"))
		{
			StatsSender.begin(StatsType.GetFirstThumbnail);
		}else{
			StatsReporter.begin(StatsAction.GetFirstThumbnail);
		}
		Logger.warn(logTag, "TimeTest " + logTag + " onCreated end: " + System.currentTimeMillis());
		super.onCreate();
		userAccount = CloudService.username;
		userPassword = CloudService.password;
		cloudToken = CloudService.getToken();
		userId = CloudService.unifiedId;

		// The thumbnail thread must be started before its getLooper is handed to threadHandler,
		// because the looper of a HandlerThread exists only once it is running.
		thumbnailThread = new HandlerThread("UpdateThumbnailThread");
		thumbnailThread.start();
		threadHandler = new Handler(thumbnailThread.getLooper());

		cameraDatabase = CameraDatabase.getInstance();
		cameraManager = CameraManager.getInstance();
		initCameraList();
		previewController = new PreviewController(activity);
		cameraService = ServiceHelper.bindService(activity, null);
		// The receiver is registered before any load starts, so camera broadcasts sent while the
		// loads run reach this page. Notification broadcasts are added only when notifications are
		// supported.
		IntentFilter mainIntentFilter = new IntentFilter();
		mainIntentFilter.addAction("com.closeli.cotcloud.aws.SetDeviceName");
		mainIntentFilter.addAction("com.closeli.cotcloud.aws.SetDeviceTimeZone");
		mainIntentFilter.addAction("com.closeli.cotcloud.aws.GetDevicePreview");
		mainIntentFilter.addAction("com.closeli.cotcloud.aws.DeleteCamera");
		mainIntentFilter.addAction("com.closeli.cotcloud.aws.AddCamera");
		mainIntentFilter.addAction("com.closeli.cotcloud.aws.logincompleted");
		mainIntentFilter.addAction("init.cameralist.completed");
		mainIntentFilter.addAction("com.closeli.cotcloud.aws.close.activities");
		mainIntentFilter.addAction("com.closeli.cotcloud.aws.UpdateCameraStubStatus");
		mainIntentFilter.addAction("com.closeli.cotcloud.aws.UpdateCameraFirmware");
		mainIntentFilter.addAction("com.closeli.cotcloud.aws.NetworkStateChanged");
		mainIntentFilter.addAction("com.closeli.cotcloud.aws.DeviceStatusChange");
		mainIntentFilter.addAction("com.closeli.cotcloud.aws.SmbFollowChanged");
		mainIntentFilter.addAction("com.closeli.cotcloud.aws.InvalidToken");
		mainIntentFilter.addAction("com.closeli.cotcloud.aws.RefreshCamearList");
		if (AppConfig.supportNotification)
		{
			mainIntentFilter.addAction("com.closeli.cotcloud.aws.ReceivedNotification");
		}
		activity.registerReceiver(mainReceiver, mainIntentFilter);
		// The local database query shows the cached cameras quickly. loadCameraList then runs with
		// a progress dialog and replaces them, each result going through updateCameraList.
		loadCamerasFromLocalDb();
		DeviceManager.addListener(cameraDataListener);

		loadCameraList();

		if (AppConfig.backgroundTaskEnabled)
		{
			startBackgroundTask();
		}

		EventHub.getInstance().register(xmppListener);
		// An existing banner is stopped before a new one is made, so two banners never run
		// together.
		if (AppConfig.warningBannerEnabled)
		{
			if (warningBanner != null)
			{
				warningBanner.stop();
				warningBanner = null;
			}
			warningBanner = new WarningBanner(this);
			warningBanner.start();
		}
	}

	private void initCameraList()
	{
		// Both plain lists stay hidden. Only the drag-sortable list with id main_dslv_camera_list
		// is used.
		findViewById(R.id.main_celv_camera_list).setVisibility(View.GONE);
		findViewById(R.id.main_celv_camera_follow_list).setVisibility(View.GONE);
		// The footer carries the add-camera button and the optional store and experience entries.
		// It starts hidden.
		footerView = activity.getLayoutInflater().inflate(R.layout.cameralist_footer_add_camera, null);
		footerView.setVisibility(View.GONE);
		footerView.findViewById(R.id.iv_footer_add).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openAddCameraPage();
			}
		});

		if (AppConfig.buySimplicamEnabled)
		{
			footerView.findViewById(R.id.iv_footer_rl_buy).setVisibility(View.VISIBLE);
			footerView.findViewById(R.id.iv_footer_tv_buy).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					openSimplicamStore();
				}
			});
		}
		final PreferenceStore preferenceStore = PreferenceStore.getInstance(activity, "GeneralInfo");
		// This entry shows only while its preference is still true, default true. Its close button
		// receives the same store, so it can turn that preference off.
		final boolean showExperienceHemuRecordedVideo = preferenceStore.getBoolean("com.closeli.cotcloud.aws.ExperienceHemuRecordedVideo", true);
		if (AppConfig.experienceSupported && showExperienceHemuRecordedVideo)
		{
			footerView.findViewById(R.id.iv_footer_experience_hemu_recorded_video_rl).setVisibility(View.VISIBLE);
			footerView.findViewById(R.id.iv_footer_experience_hemu_recorded_video).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});
			footerView.findViewById(R.id.iv_footer_experience_hemu_recorded_video_btn_close).setOnClickListener(new MainPhonePage$41(this, preferenceStore));
		}
		else
		{
			footerView.findViewById(R.id.iv_footer_experience_hemu_recorded_video_rl).setVisibility(View.GONE);
		}

		cameraListAdapter = new CameraListAdapter(this);
		cameraListView = (CameraListView) findViewById(R.id.main_dslv_camera_list);
		// The footer is added as not selectable, so tapping it does not reach the item click
		// listener below.
		cameraListView.addFooterView(footerView, null, false);
		cameraListView.setAdapter(cameraListAdapter);

		// One DragController acts as both float-view manager and touch listener, so drag gestures
		// reach it before the list handles them.
		DragController floatViewManager = createFloatViewManager(cameraListView);
		cameraListView.setFloatViewManager(floatViewManager);
		cameraListView.setOnTouchListener(floatViewManager);
		cameraListView.setDragEnabled(dragEnabledFlag);
		cameraListView.setDropListener(dropListener);
		cameraListView.setRemoveListener(removeListener);
		cameraListView.setDragScrollProfile(dragScrollProfile);
		cameraListView.setCameraListListener(cameraListListener);
		cameraListView.setOnScrollListener(scrollListener);
		cameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// getCameraItem returns null for positions without a camera, such as the footer,
				// and those taps are ignored.
				CameraItem cameraItem = cameraListAdapter.getCameraItem(position);
				if (cameraItem != null)
				{
					openLivePlayer(cameraItem.camera);
				}
			}
		});
		initNotificationViews();

		findViewById(R.id.add_new_camera).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				openAddCameraPage();
			}
		});

		if (AppConfig.buySimplicamEnabled)
		{
			findViewById(R.id.rl_buy_simplicam).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_buy_simplicam).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					openSimplicamStore();
				}
			});
		}

		// The freeze view consumes every touch by returning true, so while it is visible the
		// controls beneath it cannot be used.
		freezeView = findViewById(R.id.main_freeze_view);
		freezeView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
	}

	private void initNotificationViews()
	{
		notificationLayout = (LinearLayout) findViewById(R.id.ll_main_notification);
		notificationLayout.setVisibility(View.GONE);
		notificationTitle = (TextView) findViewById(R.id.tv_notification_title);

		notificationCloseLayout = (LinearLayout) findViewById(R.id.ll_notification_close);
		notificationCloseLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				warningItems.clear();
				refreshItemsAndNotify();
			}
		});

		notificationDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.notification_sliding);
		notificationTopBar = (RelativeLayout) findViewById(R.id.main_notification_top_bar);
		notificationTopBar.setVisibility(View.GONE);
		// Tapping the collapsed bar opens the drawer only when there is at least one warning and
		// the drawer is still closed.
		notificationTopBar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (warningItems.size() <= 0)
				{
					return;
				}
				if (!notificationDrawer.isOpened())
				{
					notificationDrawer.open();
				}
			}
		});
		notificationDeleteButton = (ImageView) findViewById(R.id.iv_notification_delete);
		notificationDeleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (warningItems.size() <= 0)
				{
					return;
				}
				showDeleteClipDialog();
			}
		});
		notificationList = (ListView) findViewById(R.id.notification_list);
		notificationList.setAdapter(notificationAdapter);
		notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				refreshItemsAndNotify();
			}
		});
	}

	/**
	 * Chooses the banner layout from the warning count and sizes the list to its rows. With 0 or
	 * fewer the banner hides. With 1 the bar and close control hide. With 2 to 4 the title reads,
	 * for example, "3 Warnings!" and the bar shows. With 5 or more the close control shows as
	 * well.
	 */
	private void updateWarningBanner(int warningCount)
	{
		if (warningCount <= 0)
		{
			notificationLayout.setVisibility(View.GONE);
			return;
		}
		notificationLayout.setVisibility(View.VISIBLE);

		if (warningCount == 1)
		{
			notificationTopBar.setVisibility(View.GONE);
			notificationCloseLayout.setVisibility(View.GONE);
		}
		else if (warningCount > 1 && warningCount < 5)
		{
			notificationTitle.setText(Integer.toString(warningCount) + " " + "Warnings!");
			notificationTopBar.setVisibility(View.VISIBLE);
			notificationCloseLayout.setVisibility(View.GONE);
		}
		else if (warningCount >= 5)
		{
			notificationTitle.setText(Integer.toString(warningCount) + " " + "Warnings!");
			notificationTopBar.setVisibility(View.VISIBLE);
			notificationCloseLayout.setVisibility(View.VISIBLE);
		}

		if (!notificationDrawer.isOpened())
		{
			notificationDrawer.open();
		}

		// the list shows at most five notifications
		int totalHeight = 0;
		int noticeCounts = notificationAdapter.getCount();
		int max = noticeCounts > 5 ? 5 : noticeCounts;
		int height = 0;
		for (int i = 0; i < max; i++)
		{
			View tempView = notificationAdapter.getView(i, null, notificationList);
			tempView.measure(0, 0);
			height = tempView.getMeasuredHeight();
			totalHeight += height;
		}

		final ViewGroup.LayoutParams layoutParams = notificationList.getLayoutParams();
		int dividerHeight = notificationList.getDividerHeight();
		// With no notices max is 0, so the height is the divider height times -1. The method
		// reaches this point only when warningCount is above 0, and it is the adapter count that
		// sets max here.
		layoutParams.height = totalHeight + dividerHeight * (max - 1);
		notificationList.setLayoutParams(layoutParams);
	}

	@SuppressLint("NewApi")
	protected void showDeleteClipDialog()
	{
		// The dialog cannot be cancelled, so the user must choose. Delete clears every warning at
		// once, not a single clip.
		AlertDialog alertDialog = DialogBuilder.newBuilder(activity)
				.setTitle(activity.getResources().getString(R.string.btn_delete))
				.setMessage(activity.getResources().getString(R.string.delete_clip_confirm))
				.setPositiveButton(activity.getResources().getString(R.string.btn_delete), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						warningItems.clear();
						refreshItemsAndNotify();
					}
				})
				.setNegativeButton(activity.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Turns off the loading and playing flags of each preview and then schedules one redraw. When
	 * the argument is false, nothing changes.
	 */
	protected void resetItemStates(boolean needRefreshList)
	{
		boolean needReset = needRefreshList;

		if (needReset && cameraItems != null)
		{
			for (int i = 0; i < cameraItems.size(); i++)
			{
				CameraItem item = cameraItems.get(i);
				if (item != null)
				{
					item.camera.setPreviewLoading(false);
					item.camera.setPreviewPlaying(false);
				}
			}
			requestListRefresh();
		}
	}

	/**
	 * The count is read before posting, so the banner shows the number of warnings at the moment
	 * of the call even if the list changes before the post runs. The adapter is told at once, on
	 * the calling thread.
	 */
	protected void refreshItemsAndNotify()
	{
		final int warningCount = warningItems.size();
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				updateWarningBanner(warningCount);
			}
		});

		if (notificationAdapter != null)
		{
			notificationAdapter.notifyDataSetChanged();
		}
	}

	public void hideNoDeviceView() {
		findViewById(R.id.no_device_view).setVisibility(View.GONE);
	}

	public void setGoingToBackground(boolean b) {
		inBackground = !b;
		Logger.debug("testbackground", "set go to background: " + b);
	}

	/**
	 * Skips the check while the activity is finishing or while a client update or client check is
	 * already running. Stored update info is cleared before each new check.
	 */
	final void checkClientUpdate()
	{
		if (activity.isFinishing())
		{
			return;
		}

		if (CameraCheckClient.isUpdating() || CameraCheckClient.checkingClient)
		{
			return;
		}

		this.clearClientUpdateInfo();

		ArrayList<String> crawlerSrcIdList = getCameraSrcIds();

		// The check runs only when the page has at least one camera, and it sends every srcId with
		// the installed version name.
		if (crawlerSrcIdList.size() > 0)
		{
			String oldVersionName = this.getAppVersionName();
			String[] crawlerSrcIdArray = new String[crawlerSrcIdList.size()];
			crawlerSrcIdList.toArray(crawlerSrcIdArray);
			CameraCheckClient.checkClientUpdate(oldVersionName, crawlerSrcIdArray, new CameraCheckCallback(){
				@Override
				public void onResult(int result, Object data){
					// A result of 0 opens the update dialog for all cameras, a negative result is
					// only logged, and a positive one is ignored.
					if (result == 0){
						showUpdateDialog(null, false);
					} else if (result < 0)
					{
						Logger.debug(logTag, "client update check failed: " + result);
					}
				}
			});
		}
	}

	/**
	 * Removes the four stored client-update keys in one commit. onDestroy and exitApplication call
	 * it as well, so stale update info does not outlive the page.
	 */
	private void clearClientUpdateInfo()
	{
		PreferenceStore.getInstance(activity, "GeneralInfo")
				.remove("com.closeli.cotcloud.aws.ClientNewVersion")
				.remove("com.closeli.cotcloud.aws.ClientUrl")
				.remove("com.closeli.cotcloud.aws.ClientChecksum")
				.remove("com.closeli.cotcloud.aws.ClientUrlType")
				.commit();
	}

	/**
	 * The drag handle is the whole row root, so a drag can start from anywhere on a camera row.
	 */
	public DragController createFloatViewManager(DragSortableList listView)
	{
		DragController manager = new DragController(listView);

		manager.setDragHandleId(R.id.camera_item_ll_root);

		manager.setRemoveEnabled(floatViewFlag);
		manager.setSortEnabled(floatAnimated);
		manager.setDragInitMode(floatStartMode);
		manager.setRemoveMode(floatDragMode);

		return manager;
	}

	@Override
	protected void onDestroy()
	{
		Logger.warn(logTag, "TimeTest " + logTag + " onClose end: " + System.currentTimeMillis());
		// super.onDestroy runs first, and then the page releases its own resources in order:
		// dialogs, receivers and the service, previews, camera objects, the thumbnail thread, the
		// database and the banner.
		super.onDestroy();
		dismissProgressDialog();
		clearClientUpdateInfo();

		EventHub.getInstance().unregister(xmppListener);
		if(currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
		}

		activity.unregisterReceiver(mainReceiver);
		ServiceHelper.unbindService(cameraService);
		DeviceManager.removeListener(cameraDataListener);
		CameraCheckClient.setDialogShown(false);
		previewController.release();
		previewController = null;
		// Each camera is released before the list is cleared, because clearing first would lose
		// the references needed to release them.
		if (cameraItems != null)
		{
			for (CameraItem cameraItem : cameraItems)
			{
				cameraItem.camera.release();
			}
		}
		if (cameraItems != null)
		{
			cameraItems.clear();
		}

		if (threadHandler != null)
		{
			threadHandler.removeCallbacksAndMessages(null);
		}

		if (thumbnailThread != null)
		{
			thumbnailThread.quit();
		}
		if (cameraDatabase != null)
		{
			cameraDatabase.close();
		}

		if(warningBanner != null){
			warningBanner.stop();
			warningBanner = null;
		}

		// If going to end the page, then end the whole app.
		if (!skipExit && activity.isFinishing())
		{
			exitApplication(true);
		}
	}

	@Override
	public void onResume()
	{
		// The stored screen size is refreshed only in portrait and only when the stored width is
		// larger than the stored height. When nothing is stored both values are -1, and -1 > -1 is
		// false, so nothing is written then.
		PreferenceStore store = PreferenceStore.getInstance(activity, "GeneralInfo");
		int pixelWidth = store.getInt("com.closeli.cotcloud.aws.DeviceWidthPixel", -1);
		int pixelHeight = store.getInt("com.closeli.cotcloud.aws.DeviceHeightPixel", -1);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		if (displayMetrics.heightPixels > displayMetrics.widthPixels)
		{
			if (pixelWidth > pixelHeight)
			{
				store.putInt("com.closeli.cotcloud.aws.DeviceHeightPixel", displayMetrics.heightPixels)
						.commit();
				store.putInt("com.closeli.cotcloud.aws.DeviceWidthPixel", displayMetrics.widthPixels)
						.commit();
			}
		}

		pendingRefresh = false;
		boolean startLoad = false;
		if (addCameraPending)
		{
			addCameraPending = false;
			startLoad = true;
		}

		if (startLoad)
		{
			// A pending add-camera return reloads cameras, and when configured it also runs
			// AddCameraResultTask to check the result of adding.
			startLoadTask();
			if (AppConfig.checkAfterAddCamera)
			{
				new AddCameraResultTask(this, activity).execute();
			}
		}

		AppConfig.mainPageShown = true;
		AppConfig.mainPagePaused = false;
		AppConfig.mainPageActive = true;
		AppConfig.currentSrcId = null;

		// Offline, the page marks the device network down, shows the connect-failed dialog and
		// stops previews. Online, it logs in again to whichever of the device and cloud services
		// has dropped, and starts previews.
		if (!NetworkUtils.isConnected())
		{
			DeviceManager.setNetworkAvailable(false);
			showConnectFailedDialog();
			previewController.stop();
		}
		else
		{
			if (!DeviceManager.isLoggedIn())
			{
				Logger.info(logTag, "P2p is now offline, try to login...");
				DeviceManager.login(activity, ServiceHelper.getService(), cloudToken,
						userAccount, userPassword, userId);
			}
			if(!CloudService.isLoggedIn()) {
				Logger.info(logTag, "cloud is now offline, try to login...");
				CloudService.login(activity, userAccount, userPassword, cloudToken, userId, cloudLoginCallback);
			}

			previewController.start();
		}

		Logger.warn(logTag, "TimeTest " + logTag + " onResume start: " + System.currentTimeMillis());
		this.uiHandler.removeMessages(10013);
		// Any earlier 10013 is removed before a new one is scheduled, so only one is ever pending.
		// It fires 1800000 ms, or 30 minutes, after the most recent resume.
		uiHandler.sendEmptyMessageDelayed(10013, 1800000L);

		// refresh the list only when not coming back from a page opened by this one
		if (!inBackground)
		{
			if (cameraItems != null)
			{
				// Every camera is flagged for refresh before the redraw is queued, so the redraw
				// reloads each row's data.
				for (CameraItem cameraItem : cameraItems)
				{
					cameraItem.camera.setNeedRefresh(true);
				}
			}

			// Message 1 redraws the list; the handler does not read arg1.
			Message message = Message.obtain();
			message.what = 1;
			message.arg1 = 1;
			uiHandler.sendMessage(message);
		}

		inBackground = false;

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.closeli.cotcloud.aws.NetworkStateChanged");
		// This receiver is registered on every resume and unregistered on every pause. Android
		// throws when a receiver that is not registered is unregistered, so the two calls must
		// stay paired.
		activity.registerReceiver(networkReceiver, intentFilter);
		lastSrcId = null;

		if(bindPhoneCheckPending) {
			if(AppConfig.bindPhoneEnabled && AppConfig.bindPhoneRequired) {
				showBindPhoneDialog();
			}
		}

		if(warningBanner != null){
			warningBanner.setPaused(false);
		}

		super.onResume();
		Logger.warn(logTag, "TimeTest " + logTag + " onResume end: " + System.currentTimeMillis());
	}

	@Override
	public void onPause()
	{
		Logger.warn(logTag, "TimeTest " + logTag + " onPause end: " + System.currentTimeMillis());
		// Drops any pending what 14 on mainHandler so it cannot run while the page is paused.
		mainHandler.removeMessages(14);
		AppConfig.mainPagePaused = true;
		AppConfig.mainPageActive = false;
		activity.unregisterReceiver(networkReceiver);
		previewController.pause();
		// Releases every live preview stream on pause. onResume's previewController.start does not
		// recreate them.
		clearTcpBufferCache();
		if (bindPhoneDialog != null)
		{
			bindPhoneDialog.dismiss();
			bindPhoneDialog = null;
		}
		if(warningBanner != null){
			warningBanner.setPaused(true);
		}
		super.onPause();
	}

	@Override
	public void onStop()
	{
		Logger.warn(logTag, "TimeTest " + logTag + " onStop end: " + System.currentTimeMillis());
		dismissProgressDialog();
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			result = true;
			showExitConfirm();
		}

		return result;
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		// Only start result 1 opens playback. The field is then set to -1 so the same intent is
		// not handled twice.
		startResultCode = intent.getIntExtra("com.closeli.cotcloud.aws.startresult", 0);
		if (startResultCode == 1)
		{
			startResultCode = -1;
			String srcId = intent.getStringExtra("com.closeli.cotcloud.aws.src");
			long eventStartTime = intent.getLongExtra("com.closeli.cotcloud.aws.EventStartTime", -1L);
			CameraInfo cameraInfo = findCameraInfo(srcId);
			if (cameraInfo != null)
			{
				for (int i = 0; i < cameraNotices.size(); i++)
				{
					CameraNotice notice = cameraNotices.get(i);
					// If any notice of type 2 for this camera names a version that the running app
					// is below, the method returns and playback does not open.
					if (notice != null && TextUtils.equals(notice.srcId, cameraInfo.getSrcId()) && notice.type == 2
							&& isVersionLower(getAppVersionName(), notice.version))
					{
						return;
					}
				}
				openPlaybackPlayer(cameraInfo, eventStartTime);
			}
		}
	}

	/**
	 * Loads on a background thread and applies the result on the main thread. A null result is
	 * ignored, while an empty list passes through updateCameraList and removes every row.
	 */
	final void startLoadTask()
	{
		new AsyncTask<Void, Void, List<CameraInfo>>()
		{
			@Override
			protected List<CameraInfo> doInBackground(Void... params)
			{
				return cameraManager.loadCameras(activity, userAccount);
			}

			@Override
			protected void onPostExecute(List<CameraInfo> cameras)
			{
				if (cameras != null)
				{
					updateCameraList(cameras);
					requestListRefresh();
				}
			}
		}.execute();
	}

	/**
	 * Copies sort order and local state from the database's copy of each camera onto the fresh
	 * list. With an empty input, or no local cameras, the list is left as it is.
	 */
	void mergeLocalCameraSettings(List<CameraInfo> cameraList)
	{
		if (cameraList != null && cameraList.size() > 0)
		{
			Context context = this.activity;
			String account = userAccount;
			List<CameraInfo> localCameraList = AccountDatabase.queryCameras(context.getContentResolver(), account);
			if (localCameraList.size() > 0)
			{
				mergeCameraSettings(cameraList, localCameraList);
			}
		}
	}

	/**
	 * Matches by exact srcId through a map, so each local camera costs one lookup. Local cameras
	 * absent from the new list are ignored, and the list is then sorted in place with
	 * CameraSortComparator.
	 */
	private void mergeCameraSettings(List<CameraInfo> cameraList, List<CameraInfo> localCameraList)
	{
		Map<String, CameraInfo> cameraMap = new HashMap<String, CameraInfo>();
		for (CameraInfo camera : cameraList)
		{
			cameraMap.put(camera.getSrcId(), camera);
		}
		for (CameraInfo localCamera : localCameraList)
		{
			if (cameraMap.containsKey(localCamera.getSrcId()))
			{
				cameraMap.get(localCamera.getSrcId()).setSortOrder(localCamera.getSortOrder());
				cameraMap.get(localCamera.getSrcId()).setLocalState(localCamera.getLocalState());
			}
		}
		Collections.sort(cameraList, new CameraSortComparator());
	}

	private void loadCamerasFromLocalDb()
	{
		Logger.info(logTag, "start GetCameraList from local DB");

		new AsyncTask<Void, Void, List<CameraInfo>>()
		{
			@Override
			protected List<CameraInfo> doInBackground(Void... params)
			{
				return AccountDatabase.queryCameras(activity.getContentResolver(), userAccount);
			}

			@Override
			protected void onPostExecute(List<CameraInfo> cameras)
			{
				// An empty cached list is ignored, so an empty database never clears rows already
				// shown.
				if (cameras != null && cameras.size() > 0)
				{
					updateCameraList(cameras);
					requestListRefresh();
				}
			}
		}.execute();
	}

	/**
	 * Shows a progress dialog while loading from the server (MainPhonePage$13). A null result means
	 * failure and offers a retry dialog. An empty list is applied and clears the page.
	 */
	final void loadCameraList()
	{
		showProgressDialog(null, getString(R.string.loading_message), false);
		StatsTracker.track(StatsEvent.GetCameraList, StatsStep.Step1);
		new MainPhonePage$13(this).execute();
	}

	/**
	 * Posts a single refresh to mainHandler. The delay argument is not read.
	 */
	private void postListRefresh(int delay)
	{
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				requestListRefresh();
			}
		});
	}

	void openLivePlayer(CameraInfo cameraInfo)
	{
		// The page's own preview stream for this camera is stopped before the player opens.
		CameraStream cameraStream = cameraStreams.get(cameraInfo.getSrcId());
		if (cameraStream != null)
		{
			cameraStream.stop();
		}

		AppConfig.currentSrcId = cameraInfo.getSrcId();

		StatsTracker.track(StatsEvent.LivePreview, StatsStep.Step1);
		Intent intent = new Intent();
		intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
		// Shared cameras of a public model open in the public player, and all others open in
		// Player1Activity.
		if(CameraUtils.isPublicModel(cameraInfo.getModel()) && cameraInfo.isShared()) {
			intent.setClass(activity, PublicCameraPlayerActivity.class);
		}else {
			intent.setClass(activity, Player1Activity.class);
		}
		// Request code 1 ties this launch to onActivityResult, which removes the camera whose
		// srcId the player returns.
		activity.startActivityForResult(intent, 1);
		inBackground = true;
		lastSrcId = cameraInfo.getSrcId();
	}

	/**
	 * Uses startActivity, not startActivityForResult, so playback never returns a srcId to remove.
	 * The event start time defaults to -1 when the intent has none.
	 */
	void openPlaybackPlayer(CameraInfo cameraInfo, long eventStartTime)
	{
		CameraStream cameraStream = cameraStreams.get(cameraInfo.getSrcId());
		if (cameraStream != null)
		{
			cameraStream.stop();
		}

		AppConfig.currentSrcId = cameraInfo.getSrcId();

		StatsTracker.track(StatsEvent.LivePreview, StatsStep.Step1);
		Intent intent = new Intent();
		intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
		intent.putExtra("com.closeli.cotcloud.aws.EventStartTime", eventStartTime);
		intent.setClass(activity, Player1Activity.class);
		activity.startActivity(intent);
		inBackground = true;
		lastSrcId = cameraInfo.getSrcId();
	}

	/**
	 * The flags are set before launch and stay set even when the activity class cannot be found,
	 * so the next resume still reloads cameras.
	 */
	final void openAddCameraPage()
	{
		inBackground = true;
		addCameraPending = true;

		try {
			// The class is looked up by name at run time. When it is absent the method only logs,
			// and no activity opens.
			Intent intent = new Intent(activity, Class.forName("com.closeli.ipc.discovery.ChooseCameraTypeActivity"));
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.slide_up_in, 0);
		} catch (ClassNotFoundException e) {
			Logger.debug(logTag, "Not found AddCameraActivity class");
		}
	}

	final void openSimplicamStore()
	{
		// The host activity must be a DrawerMainActivity, otherwise this cast throws
		// ClassCastException.
		DrawerMainActivity parent = (DrawerMainActivity) activity;
		parent.switchToFragment("simplicam_store");
	}

	/**
	 * Synchronized so that concurrent callers build their preview requests one at a time. Any
	 * exception is printed and swallowed, so a failed request never reaches the caller.
	 */
	synchronized void updateDevicePreviewTask(int start, final int end)
	{
		try
		{
			Logger.info(logTag, String.format("updateGetDevicePreviewTask start: %s, %s", start, end));

			Map cameraInfoToDefaultImageMap = new HashMap();

			if (cameraListAdapter != null)
			{
				int startIndex = start;
				int endIndex = end;

				// An end of zero or less, as from the loaders' (0, 0) calls, falls back to the
				// rows currently visible.
				if (endIndex <= 0 && cameraListView != null)
				{
					startIndex = cameraListView.getFirstVisiblePosition();
					endIndex = cameraListView.getLastVisiblePosition();
					Logger.info(logTag, String.format("updateGetDevicePreviewTask gv index: %s, %s", startIndex, endIndex));
				}

				// The end index is raised to at least 7, so at least the rows up to index 7 are
				// requested. For example, visible rows 0 to 3 become a request for rows 0 to 7,
				// and rows outside the adapter come back null and are skipped.
				if (endIndex <= 7)
				{
					endIndex = 7;
				}

				Logger.info(logTag, String.format("updateGetDevicePreviewTask index inited: %s, %s", startIndex, endIndex));

				if (cameraListAdapter != null)
				{
					for (int i = startIndex; i <= endIndex; i++)
					{
						CameraItem cameraItem = cameraListAdapter.getCameraItem(i);

						// Only online cameras with preview enabled are requested, each mapped to
						// its current thumbnail as the image shown until the preview arrives.
						if (cameraItem != null
								&& cameraItem.camera.isOnline()
								&& cameraItem.camera.isPreviewEnabled())
						{
							cameraInfoToDefaultImageMap.put(cameraItem.camera, cameraItem.camera.getThumbnail());
						}
					}
				}
			}
			previewController.requestPreviews(cameraInfoToDefaultImageMap);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Removes the camera from four places: its cached preview, this page's rows, the camera
	 * manager's shared list and the account database. It returns false, and changes nothing, when
	 * no row matches srcId ignoring case.
	 */
	synchronized boolean removeCameraBySrcId(String srcId)
	{
		boolean ret = false;
		Logger.info(logTag, "remove item by srcId begin: " + srcId);
		CameraItem cameraItem = findItemBySrcId(srcId);
		if (cameraItem != null)
		{
			ret = true;
			Logger.info(logTag, String.format("item found and removed by srcId=[%s], name=[%s]", srcId, cameraItem.camera.getDeviceName()));
			previewController.removePreview(srcId);
			if (cameraItems != null)
			{
				cameraItems.remove(cameraItem);
			}

			CameraManager.getInstance().getCameraList().remove(cameraItem.camera);

			requestListRefresh();

			AccountDatabase.deleteCamera(activity.getContentResolver(), userAccount, cameraItem.camera.getSrcId());
		}
		else
		{
			Logger.info(logTag, "can not target srcId: " + srcId);
		}

		return ret;
	}

	/**
	 * A linear search ignoring case that returns the first match, or null. A null srcId throws,
	 * because it is passed to equalsIgnoreCase on each camera's id.
	 */
	private CameraItem findItemBySrcId(String srcId)
	{
		CameraItem temp = null;
		for (CameraItem cameraItem : cameraItems)
		{
			if (cameraItem.camera.getSrcId().equalsIgnoreCase(srcId))
			{
				temp = cameraItem;
				break;
			}
		}
		return temp;
	}

	/**
	 * Coalesces refreshes: at most one message 1 is ever pending.
	 */
	final void requestListRefresh()
	{
		if (!uiHandler.hasMessages(1))
		{
			uiHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Merges by srcId ignoring case. A camera that already has a row replaces the camera inside
	 * that row, so position and row state are kept, while a new camera gets a new row at the end.
	 * For example, rows [A, B] with new [B, C] give [A, B', C], and the removal pass then leaves
	 * [B', C].
	 */
	void updateCameraList(List<CameraInfo> cameraList)
	{
		for (CameraInfo newCamera : cameraList)
		{
			boolean updated = false;
			for (CameraItem oldCameraItem : cameraItems)
			{
				if (newCamera.getSrcId().equalsIgnoreCase(oldCameraItem.camera.getSrcId()))
				{
					oldCameraItem.camera = newCamera;
					updated = true;
					break;
				}
			}

			if (!updated)
			{
				cameraItems.add(new CameraItem(this, newCamera));
			}
		}
		// The removal pass runs only when the row count differs from the new list's size.
		if (cameraItems.size() != cameraList.size())
		{
			List<CameraItem> removedCameraItem = new ArrayList<CameraItem>();
			for (CameraItem oldCameraItem : cameraItems)
			{
				boolean removed = true;
				for (CameraInfo newCamera : cameraList)
				{
					if (newCamera.getSrcId().equalsIgnoreCase(oldCameraItem.camera.getSrcId()))
					{
						removed = false;
						break;
					}
				}
				if (removed)
				{
					removedCameraItem.add(oldCameraItem);
				}
			}

			cameraItems.removeAll(removedCameraItem);
		}
		// With custom ordering on, the sort order saved by the camera manager is copied onto the
		// matching rows. The order of cameraItems itself does not change here.
		if (AppConfig.customCameraOrder)
		{
			for (CameraInfo camera : cameraManager.loadCameras(activity, userAccount))
			{
				for (CameraItem cameraItem : cameraItems)
				{
					if (camera.getSrcId().equalsIgnoreCase(cameraItem.camera.getSrcId()))
					{
						cameraItem.camera.setSortOrder(camera.getSortOrder());
					}
				}
			}
		}
		if (cameraListAdapter != null)
		{
			// Listeners get the row count through an event of type 2.
			EventBus.getDefault().post(new CameraCountEvent(2, Integer.valueOf(cameraListAdapter.getCount())));
		}
	}

	void setCameraEnabled(String srcId, int elementType)
	{
		CameraInfo cameraInfo = findCameraInfo(srcId);
		if (cameraInfo != null)
		{
			// An element type of 1 enables the camera, and any other value disables it.
			cameraInfo.setEnabled(elementType == 1);
			requestListRefresh();
		}
	}

	/**
	 * Both branches log out of the cloud, release push and camera state and finish the activity.
	 * Only when the app is in the foreground, or the link service is not kept, is that service
	 * also stopped, and only then does forceExit end the process with System.exit(0).
	 */
	private void exitApplication(boolean forceExit)
	{
		clearClientUpdateInfo();

		IPCamApplication.onExit();

		if (AppUtils.isRunningInForeground(activity) || !AppConfig.keepLinkService)
		{
			Intent svc = new Intent(activity, LinkService.class);
			activity.stopService(svc);

			CloudService.logout();
			UpnsManager.release();

			CameraManager.release();

			activity.finish();

			if (forceExit)
			{
				System.exit(0);
			}
		}
		else
		{
			CloudService.logout();
			UpnsManager.release();
			CameraManager.release();
			activity.finish();
		}
	}

	private void showExitConfirm()
	{
		if (activity.isFinishing())
		{
			return;
		}

		// Stored in currentDialog, so onDestroy dismisses it if it is still open.
		currentDialog = DialogBuilder.newBuilder(activity)
				.setTitle(getResources().getString(R.string.careful))
				.setMessage(getResources().getString(R.string.confirm_exit2))
				.setPositiveButton(getResources().getString(R.string.Exit), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						exitApplication(true);
					}
				})
				.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (currentDialog != null)
						{
							currentDialog.dismiss();
						}
					}
				})
				.create();
		currentDialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(final DialogInterface dialog)
			{
			}
		});
		currentDialog.show();
	}

	private void showProgressDialog(String title, String message, boolean cancelable)
	{
		// A dialog already showing is closed first, so only one progress dialog exists. The
		// cancelable argument is not used.
		dismissProgressDialog();
		progressDialog = ProgressDialog.show(activity, title, message, true,
				true);
		// Touch-outside and normal cancel are turned off, but the key listener still lets Back
		// close the dialog.
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					dismissProgressDialog();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * The field is cleared after dismissing, so repeated calls, such as from onStop and onDestroy,
	 * do nothing.
	 */
	final void dismissProgressDialog()
	{
		if (activity != null && progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Replaces whatever dialog currentDialog holds. It cannot be cancelled, so only OK closes it.
	 */
	private void showConnectFailedDialog()
	{
		if (activity.isFinishing())
		{
			return;
		}

		if (currentDialog != null)
		{
			currentDialog.dismiss();
			currentDialog = null;
		}

		currentDialog = DialogBuilder.newBuilder(activity)
				.setTitle(getResources().getString(R.string.could_not_connect))
				.setMessage(getString(R.string.wifi_3g_invalid, new Object[]{AppUtils.getAppName(activity)}))
				.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (currentDialog != null)
						{
							currentDialog.dismiss();
						}
					}
				})
				.create();
		currentDialog.setCancelable(false);
		currentDialog.show();
	}

	/**
	 * OK starts loadCameraList again, which reopens the progress dialog, while Cancel just closes
	 * this one. The dialog can be cancelled by Back.
	 */
	final void showLoadFailedDialog()
	{
		if (activity.isFinishing())
		{
			return;
		}
		if (null != currentDialog)
		{
			currentDialog.dismiss();
			currentDialog = null;
		}

		currentDialog = DialogBuilder.newBuilder(activity)
				.setTitle(getResources().getString(R.string.info_title))
				.setMessage(getString(R.string.load_camera_failed))
				.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (currentDialog != null)
						{
							currentDialog.dismiss();
						}

						loadCameraList();
					}
				})
				.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (null != currentDialog)
						{
							currentDialog.dismiss();
						}
					}
				}).create();
		currentDialog.setCancelable(true);
		currentDialog.show();
	}

	void showUpdateDialog(final CameraInfo updateCamera, final boolean cameraOnly)
	{
		// Returns without showing anything while finishing, while another update dialog is marked
		// shown, or while a child page is in front.
		if (activity.isFinishing() || CameraCheckClient.isDialogShown() || inBackground)
		{
			return;
		}

		if(currentDialog != null){
			currentDialog.dismiss();
			currentDialog = null;
		}

		try
		{
			// Logs the full call stack so each showing of the update dialog can be traced to its
			// caller. A failure here is only printed.
			StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
			if (null != stackElements)
			{
				StringBuilder sb = new StringBuilder();
				sb.append("showUpdateDialog:");
				for (StackTraceElement stackTraceElement : stackElements)
				{
					sb.append(String.format("\n    %s, %s, %s",
							stackTraceElement.getClassName(), stackTraceElement.getFileName(), stackTraceElement.getLineNumber()));
				}
				Logger.debug(logTag, sb.toString());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// when cameraOnly is set, only cameras with a mandatory update are listed
		ArrayList<CameraInfo> cameraList = new ArrayList<CameraInfo>();
		if (cameraItems != null)
		{
			for (CameraItem cameraItem : cameraItems)
			{
				// A camera is listed when it has a firmware update. With cameraOnly set it must
				// also need a forced update.
				if (cameraItem.camera.hasFirmwareUpdate() && (!cameraOnly || cameraItem.camera.needsForceUpdate()))
				{
					cameraList.add(cameraItem.camera);
				}
			}
		}
		if (updateCamera == null)
		{
			if (cameraList.size() > 0)
			{
				LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View updateCameraView = mInflater.inflate(R.layout.update_camera_dialog, null);
				TextView tvTip = (TextView) updateCameraView.findViewById(R.id.update_camera_tv_tip);
				tvTip.setText(CameraCheckClient.getUpdateTip(activity));
				final ArrayList<CameraInfo> tempCameraList = cameraList;
				currentDialog = DialogBuilder.newBuilder(activity)
						.setTitle(getResources().getString(R.string.update_camera))
						.setView(updateCameraView)
						.create();

				TextView tvUpdateAll = (TextView) updateCameraView.findViewById(R.id.tv_update_all);
				// The button reads "update all" for two or more cameras and "update this" for one,
				// and either way it updates every listed camera.
				tvUpdateAll.setText(cameraList.size() > 1 ? R.string.update_all : R.string.update_this);
				tvUpdateAll.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(currentDialog != null){
							currentDialog.dismiss();
						}
						for (CameraInfo camera : tempCameraList)
						{
							runCameraCheck(camera);
						}
						CameraCheckClient.setDialogShown(false);
					}
				});
				// With account type 1 and one camera whose update is forced, the later option and
				// its divider are hidden, so the user can only update.
				if (CameraManager.getInstance().getAccountType() == 1 && cameraList.size() == 1 && cameraList.get(0).needsForceUpdate())
				{
					updateCameraView.findViewById(R.id.tv_update_later).setVisibility(View.GONE);
					updateCameraView.findViewById(R.id.v_update_divide1).setVisibility(View.GONE);
				}
				else
				{
					updateCameraView.findViewById(R.id.tv_update_later).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if(currentDialog != null){
								currentDialog.dismiss();
							}
							refreshCameraStatus(false, false);
							CameraCheckClient.setDialogShown(false);
						}
					});
				}
				updateCameraView.findViewById(R.id.tv_update_this).setVisibility(View.GONE);
				updateCameraView.findViewById(R.id.v_update_divide2).setVisibility(View.GONE);
				currentDialog.setCancelable(false);
				currentDialog.show();
				// The dialog is marked shown only after show, and each button clears the mark so
				// the next update dialog can open.
				CameraCheckClient.setDialogShown(true);
			}
		}
		else
		{
			LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View updateCameraView = mInflater.inflate(R.layout.update_camera_dialog, null);
			TextView tvTip = (TextView) updateCameraView.findViewById(R.id.update_camera_tv_tip);
			tvTip.setText(CameraCheckClient.getUpdateTip(activity));

			currentDialog = DialogBuilder.newBuilder(activity)
					.setTitle(getResources().getString(R.string.update_camera))
					.setView(updateCameraView)
					.create();

			if (cameraList.size() > 1)
			{
				updateCameraView.findViewById(R.id.tv_update_all).setVisibility(View.VISIBLE);
			}
			else
			{
				updateCameraView.findViewById(R.id.tv_update_all).setVisibility(View.GONE);
				updateCameraView.findViewById(R.id.v_update_divide2).setVisibility(View.GONE);
			}
			updateCameraView.findViewById(R.id.tv_update_all).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(currentDialog != null){
						currentDialog.dismiss();
					}
					for (CameraItem cameraItem : cameraItems)
					{
						if (cameraItem.camera.hasFirmwareUpdate())
						{
							runCameraCheck(cameraItem.camera);
						}
					}
					CameraCheckClient.setDialogShown(false);
				}
			});
			updateCameraView.findViewById(R.id.tv_update_this).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(currentDialog != null){
						currentDialog.dismiss();
					}
					runCameraCheck(updateCamera);
					CameraCheckClient.setDialogShown(false);
				}
			});
			updateCameraView.findViewById(R.id.tv_update_later).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(currentDialog != null){
						currentDialog.dismiss();
					}
					CameraCheckClient.setDialogShown(false);
				}
			});
			((TextView) updateCameraView.findViewById(R.id.tv_update_this)).setText(R.string.update_this_simplicam);
			currentDialog.setCancelable(false);
			currentDialog.show();
			CameraCheckClient.setDialogShown(true);
		}
	}

	private void showUpdateSuccessDialog(final CameraInfo item)
	{
		AlertDialog updateSuccessDialog = DialogBuilder.newBuilder(activity)
				.setTitle(R.string.update_success_title).setMessage(
						R.string.update_success_desc).setPositiveButton(
								getString(R.string.update_success_ok),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}).create();
		updateSuccessDialog.setCancelable(true);
		updateSuccessDialog.setCanceledOnTouchOutside(true);
		updateSuccessDialog.show();
	}

	final boolean showBindPhoneDialog() {
		// The dialog shows only when the account has no phone number, and the notice flag is
		// stored as false at that point. It returns true exactly when the dialog is shown.
		AccountBean account = new AccountBean(CloudService.accountData, null);

		if (TextUtils.isEmpty(account.getPhoneNumber())) {
			PreferenceStore.getInstance(activity, "GeneralInfo").putBoolean("NoticeBindPhone", false).commit();
			bindPhoneDialog = DialogBuilder.newBuilder(getActivity())
					.setTitle(R.string.bind_phone)
					.setMessage((!AppConfig.bindPhoneRequired && AppConfig.productType == ProductType.CloseliuCloud) ? R.string.bind_phone_notice_xupuyi
										: R.string.bind_phone_notice)
					.setPositiveButton(R.string.bind_phone_immediate, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.create();

			// The later button is added only when binding is optional, so a required bind leaves
			// only the one positive button.
			if(!AppConfig.bindPhoneRequired) {
				bindPhoneDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.bind_phone_later), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			}
			bindPhoneDialog.setCancelable(false);
			bindPhoneDialog.show();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Prompts at most once a week; 604800000 ms is 7 days. The default of -1 lets the first call
	 * through. The target is the earliest-added camera that isAmazonDevice, and the timestamp is
	 * stored only when the dialog is actually shown.
	 */
	final boolean showRateDialog()
	{
		final PreferenceStore store = PreferenceStore.getInstance(activity, "GeneralInfo");
		long lastTimeOfRatePrompt = store.getLong("RateInAmazon", -1L);
		long nowTime = System.currentTimeMillis();

		// prompt at most once a week
		if (lastTimeOfRatePrompt + 604800000L > nowTime) {
			return false;
		}

		CameraInfo targetCamera = null;
		for (CameraItem item : cameraItems) {
			if (item.camera.isAmazonDevice()) {
				// Picks the camera with the smallest add time. When times are equal the earlier
				// row wins, because the comparison is strict.
				if (targetCamera == null || item.camera.getAddTime() < targetCamera.getAddTime()) {
					targetCamera = item.camera;
				}
			}
		}

		if (targetCamera != null)
		{
			DialogBuilder.newBuilder(activity).setTitle(R.string.rate_amazon).setMessage(R.string.rate_content)
					.setCancelable(true)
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
					}).create().show();

			store.putLong("RateInAmazon", nowTime).commit();
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * The preference is set to false before the dialog shows, so the prompt appears at most once
	 * per install even if the dialog is never answered.
	 */
	final boolean showVipPrompt()
	{
		boolean vipPrompted = false;
		PreferenceStore preferenceStore = PreferenceStore.getInstance(activity, "GeneralInfo");
		boolean showVipPrompt = preferenceStore.getBoolean("ShowVipPrompt", true);
		if (showVipPrompt)
		{
			preferenceStore.putBoolean("ShowVipPrompt", false).commit();

			DialogBuilder.newBuilder(activity).setTitle(R.string.vip_surprise).setMessage(R.string.vip_section_available)
					.setCancelable(false)
					.setPositiveButton(R.string.vip_go_look, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showVipArea();
						}
					}).setNegativeButton(R.string.vip_not_now, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			vipPrompted = true;
		}
		return vipPrompted;
	}

	/**
	 * Reveals the area in the host activity's layout and wires its OK button. This view lives
	 * outside the page's own view.
	 */
	final void showVipArea()
	{
		final View vipAreaView = activity.findViewById(R.id.main_rl_vip_area);
		vipAreaView.setVisibility(View.VISIBLE);

		activity.findViewById(R.id.main_btn_vip_ok).setOnClickListener(new MainPhonePage$37(this, vipAreaView));
	}

	final void showVipNoProblemDialog()
	{
		DialogBuilder.newBuilder(activity).setMessage(R.string.vip_no_problem).setCancelable(false)
				.setPositiveButton(R.string.btn_ok, new MainPhonePage$38(this)).show();
	}

	/**
	 * Clears update state and updates the camera's firmware off the main thread, then reports the
	 * outcome and schedules a redraw.
	 */
	private void runCameraCheck(final CameraInfo cameraInfo){
		new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected Boolean doInBackground(Void... params)
			{
				// Clears the update state before updateFirmware, so the row does not show the old
				// update state while the update runs. On the main thread afterwards, success and
				// failure each show their own dialog, and the list is redrawn either way.
				cameraInfo.clearUpdateState();
				return Boolean.valueOf(CameraCheckClient.updateFirmware(cameraInfo));
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				if (result.booleanValue())
				{
					showUpdateSuccessDialog(cameraInfo);
				}
				else
				{
					showUpdateFailedDialog(cameraInfo);
				}
				requestListRefresh();
			}
		}.execute();
	}

	/**
	 * Null rows are skipped, so the result can be shorter than cameraItems.
	 */
	public ArrayList<String> getCameraSrcIds(){

		ArrayList<String> ret  = new ArrayList<String>();
		if (cameraItems != null)
		{
			for (int i = 0; i < cameraItems.size(); i++)
			{
				CameraItem item = cameraItems.get(i);
				if (item != null)
				{
					ret.add(item.camera.getSrcId());
				}
			}
		}
		return ret;
	}

	/**
	 * Returns null when the package cannot be found. isVersionLower then treats a null version as
	 * not lower.
	 */
	protected String getAppVersionName()
	{
		String versionName = null;
		try
		{
			String packageName = getActivity().getPackageName();
			PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
			versionName = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Returns true only when both versions are present and compareVersions returns 0 or less, so
	 * equal versions count as lower. For example, comparing "2.1" with "2.1" gives 0, so this
	 * returns true. Either version null gives false.
	 */
	protected boolean isVersionLower(String currentVersion, String limitedVersion)
	{
		boolean isLower = true;
		if (currentVersion != null && limitedVersion != null)
		{
			int result = AppUtils.compareVersions(currentVersion, limitedVersion);

			if (result >= 1)
			{
				isLower = false;
			}
		}
		else
		{
			isLower = false;
		}
		return isLower;
	}

	/**
	 * Looks the camera up in the camera manager, not in this page's rows, so it can find cameras
	 * that the current group filter hides.
	 */
	CameraInfo findCameraInfo(String srcId)
	{
		return cameraManager.getCamera(srcId);
	}

	/**
	 * find camera in in-memory camera list.
	 * @param uid
	 * @return
	 */
	private CameraInfo findCameraByUid(String uid)
	{
		if (!TextUtils.isEmpty(uid) && cameraItems != null)
		{
			for (CameraItem cameraItem : cameraItems)
			{
				if (uid.equalsIgnoreCase(cameraItem.camera.getDeviceId()))
				{
					return cameraItem.camera;
				}
			}
		}
		return null;
	}

	final void quitToLoginOnPasswordChange()
	{
		// The cloud and p2p logins may each report the same rejected session: one login screen.
		if (skipExit)
		{
			return;
		}
		skipExit = true;
		Logger.info(logTag, "process change password message sent by xmpp");

		// Clears the stored password, cloud token and related keys in one commit and resets the
		// rate timestamp to -1, so the next login starts with no saved session.
		PreferenceStore preferences = PreferenceStore.getInstance(activity, "GeneralInfo");
		preferences.putString("com.closeli.cotcloud.aws.password", null);
		preferences.remove("com.closeli.cotcloud.aws.SmbLoginPassword");
		preferences.remove("VipNumber");
		preferences.remove("NeedSetVip");
		preferences.putString("com.closeli.cotcloud.aws.cloudtoken", null);
		preferences.remove("com.closeli.cotcloud.aws.shorttoken");
		preferences.putLong("RateTimestamp", -1L);
		preferences.commit();
		Logger.info(logTag, "quitToLoginPageWhenPasswordChanged editor token null");

		// The services are shut down before the close broadcast, and the login screen is opened
		// with the password-changed flag.
		CloudService.logout();
		DeviceManager.logout((Context) null, ServiceHelper.getService());
		UpnsManager.release();
		SessionCleaner.clearSessions();
		CameraManager.release();

		ActivityTracker.reset(activity.getApplicationContext());
		activity.sendBroadcast(new Intent("com.closeli.cotcloud.aws.close.activities"));
		Intent intent = new Intent();
		intent.putExtra("com.closeli.cotcloud.aws.passwordchanged", true);
		intent.setClass(activity, LoginActivity.class);
		activity.startActivity(intent);
		inBackground = true;
	}

	/**
	 * Follows the same steps as the password-change path and also clears the account's local data.
	 * It has no skipExit guard.
	 */
	final void quitToLoginOnAccountRemoved()
	{
		Logger.info(logTag, "process account removed message sent by xmpp");

		PreferenceStore preferences = PreferenceStore.getInstance(activity, "GeneralInfo");
		preferences.putString("com.closeli.cotcloud.aws.password", null);
		preferences.remove("com.closeli.cotcloud.aws.SmbLoginPassword");
		preferences.remove("VipNumber");
		preferences.remove("NeedSetVip");
		preferences.putString("com.closeli.cotcloud.aws.cloudtoken", null);
		preferences.remove("com.closeli.cotcloud.aws.shorttoken");
		preferences.putLong("RateTimestamp", -1L);
		preferences.commit();
		Logger.info(logTag, "quitToLoginPageWhenAccountRemoved editor token null");

		CloudService.logout();
		DeviceManager.logout((Context) null, ServiceHelper.getService());
		UpnsManager.release();
		SessionCleaner.clearSessions();
		CameraManager.release();
		AccountDatabase.clearUserData(activity.getContentResolver(), userAccount);
		ActivityTracker.reset(activity.getApplicationContext());
		activity.sendBroadcast(new Intent("com.closeli.cotcloud.aws.close.activities"));
		Intent intent = new Intent();
		intent.putExtra("com.closeli.cotcloud.aws.DeleteAccountSuccess", true);
		intent.setClass(activity, LoginActivity.class);
		activity.startActivity(intent);
		inBackground = true;
	}

	/**
	 * The new thread only posts a refresh to uiHandler, so the redraw itself still runs on the
	 * handler's thread.
	 */
	final void startBackgroundTask(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				postPendingTask();
			}
		}).start();
	}

	final void postPendingTask()
	{
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				requestListRefresh();
			}
		});
	}

	/**
	 * The cached map is emptied without releasing its streams. Every live stream is released with
	 * false and that map is then emptied.
	 */
	private void clearTcpBufferCache()
	{
		Logger.info(logTag, "will clearTcpBufferCache ");
		cachedStreams.clear();
		for (CameraStream temStream : cameraStreams.values())
		{
			temStream.release(false);
		}
		cameraStreams.clear();
	}

	/**
	 * Moves each eligible camera's stream from the live map into the cache, reusing it when it
	 * exists. Otherwise a new stream is made and registered with SessionCleaner. Offline cameras,
	 * and those with preview disabled, are skipped.
	 */
	private void cacheTcpBuffers(List<CameraInfo> cameraInfos)
	{
		Activity c = getActivity();
		for (CameraInfo cameraInfo : cameraInfos)
		{
			if (cameraInfo.isOnline()
					&& cameraInfo.isPreviewEnabled())
			{
				CameraStream cameraStream = cameraStreams.remove(cameraInfo.getSrcId());
				if (cameraStream == null)
				{
					cameraStream = StreamFactory.create(c, cameraInfo);
					cameraStream = SessionCleaner.register(cameraStream, false, "MainPhonePage cacheItemsTcpBuffer");
				}
				cachedStreams.put(cameraInfo.getSrcId(), cameraStream);
			}
		}
	}

	/**
	 * Any earlier mandatory-upgrade dialog is closed first. The layout is inflated before the null
	 * checks, so a null camera returns without a dialog. Try Again reruns the firmware update, and
	 * Later only closes the dialog.
	 */
	private void showMandatoryUpgradeFailed(final CameraInfo camera){
		if (mandatoryUpgradeDialog != null)
		{
			mandatoryUpgradeDialog.dismiss();
			mandatoryUpgradeDialog = null;
		}
		LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.mandatory_upgrade_failed_dialog_view, null);
		if(view == null || camera == null){
			return;
		}
		// The camera's update state is cleared before the dialog appears, so the row stops showing
		// the update as in progress.
		camera.clearUpdateState();
		mandatoryUpgradeDialog = DialogBuilder.newBuilder(activity)
				.setTitle(getString(R.string.camera_setting_motionregion_more_tile))
				.setView(view).create();
		mandatoryUpgradeDialog.setCancelable(false);
		mandatoryUpgradeDialog.show();

		view.findViewById(R.id.mandatory_upgrade_failed_btn_gethelp).setVisibility(View.GONE);
		view.findViewById(R.id.mandatory_upgrade_v_divider).setVisibility(View.GONE);
		Button tryAgain = (Button) view.findViewById(R.id.mandatory_upgrade_failed_btn_try_again);
		tryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mandatoryUpgradeDialog != null)
				{
					mandatoryUpgradeDialog.dismiss();
					mandatoryUpgradeDialog = null;
				}
				runCameraCheck(camera);
			}
		});
		Button later = (Button) view.findViewById(R.id.mandatory_upgrade_failed_btn_later);
		later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mandatoryUpgradeDialog != null)
				{
					mandatoryUpgradeDialog.dismiss();
					mandatoryUpgradeDialog = null;
				}
			}
		});
	}

	/**
	 * Replaces any earlier failure dialog. Try Again starts runCameraCheck before dismissing, and
	 * a null camera shows nothing.
	 */
	private void showUpdateFailedDialog(final CameraInfo cameraInfo)
	{
		if (cameraInfo != null)
		{
			if (updateFailedDialog != null)
			{
				updateFailedDialog.dismiss();
				updateFailedDialog = null;
			}
			cameraInfo.clearUpdateState();
			updateFailedDialog = DialogBuilder.newBuilder(activity)
					.setTitle(getString(R.string.camera_setting_motionregion_more_tile))
					.setMessage(getString(R.string.update_camera_failed))
					.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							runCameraCheck(cameraInfo);
							if(updateFailedDialog != null)
							{
								updateFailedDialog.dismiss();
								updateFailedDialog = null;
							}
						}
					})
					.setNegativeButton(R.string.later, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if(updateFailedDialog != null)
							{
								updateFailedDialog.dismiss();
								updateFailedDialog = null;
							}
						}
					}).create();
			updateFailedDialog.setCancelable(false);
			updateFailedDialog.show();
		}
	}

	/**
	 * Starts a new status round: cameraTasks is replaced with one CameraTask per non-empty srcId,
	 * and the check is sent only when there is at least one row. loadCallback later removes each
	 * srcId as its status arrives.
	 */
	void refreshCameraStatus(boolean isForced, boolean spcTable)
	{
		Logger.warn(logTag, "----------------------------");

		int size = 0;
		if (cameraItems == null)
		{
			size = 0;
		}
		else
		{
			size = cameraItems.size();
		}
		cameraTasks = new HashMap<String, CameraTask>(size);
		if (size > 0)
		{
			ArrayList<String> srcIds = new ArrayList<String>();
			for (CameraItem cameraItem : cameraItems)
			{
				if (!TextUtils.isEmpty(cameraItem.camera.getSrcId()))
				{
					srcIds.add(cameraItem.camera.getSrcId());
					CameraTask cameraTask = new CameraTask(this, cameraItem.camera.getSrcId());
					cameraTasks.put(cameraItem.camera.getSrcId(), cameraTask);
				}
			}
			CameraCheckClient.checkCameras(srcIds, loadCallback, isForced, spcTable);
		}
	}

	private void openAddCameraFlow(CameraInfo cameraInfo){

		// The setup screen opens only when wifi setting is supported and the product's setup type
		// is 3. Otherwise a dialog explains how to change the camera's network.
		if (AppConfig.supportWifiSetting && AppConfig.productType.getSetupType() == 3)
		{
			Intent intent = new Intent();
			if (AppConfig.addCameraByType || AppConfig.addCameraByTypeLegacy)
			{
				try {
					intent.setClass(activity, Class.forName("com.closeli.ipc.discovery.ChooseCameraTypeActivity"));
				} catch (ClassNotFoundException e) {
					Logger.debug(logTag, "Not found AddCameraActivity class");
					return;
				}
			}
			else
			{
				intent.setClass(activity, DeviceSetupActivity.class);
			}

			// Missing credentials become "" in the extras, not null, so the setup screen always
			// receives a string.
			PreferenceStore store = PreferenceStore.getInstance(activity, "GeneralInfo");
			String username = store.getString("com.closeli.cotcloud.aws.username", "");
			String unifiedID = store.getString("com.closeli.cotcloud.aws.unifiedID", "");
			String password = store.getString("com.closeli.cotcloud.aws.password", "");
			String cloudToken = store.getString("com.closeli.cotcloud.aws.cloudtoken", "");
			intent.putExtra("com.closeli.cotcloud.aws.username", username);
			intent.putExtra("com.closeli.cotcloud.aws.password", password);
			intent.putExtra("com.closeli.cotcloud.aws.src", cameraInfo.getSrcId());
			intent.putExtra("com.closeli.cotcloud.aws.cloudtoken", cloudToken);
			intent.putExtra("com.closeli.cotcloud.aws.unifiedID", unifiedID);
			intent.putExtra("com.closeli.cotcloud.aws.qrcodeisforaddcamera", false);
			intent.putExtra("com.closeli.cotcloud.aws.AddHeMuCameraType", cameraInfo.getCameraType());
			activity.startActivity(intent);
			inBackground = true;
		} else {
			showWifiChangeDialog();
		}
	}

	private void showWifiChangeDialog() {
		AlertDialog tipsDialog = DialogBuilder.newBuilder(activity)
				.setTitle(getResources().getString(R.string.change_wifi_network)).setMessage(getString(R.string.change_wifi_network_tip)
								+ "\n1." + getString(R.string.change_wifi_network_tip1)
								+ "\n2." + getString(R.string.change_wifi_network_tip2)
								+ "\n3." + getString(R.string.change_wifi_network_tip3))
				.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (currentDialog != null) {
							currentDialog.dismiss();
						}
					}
				})
				.create();
		if (tipsDialog != null)
		{
			tipsDialog.setCancelable(true);
			tipsDialog.show();
		}
	}

	/**
	 * Replaces currentDialog with the troubleshooting view. Re-adding over wifi closes it and
	 * starts openAddCameraFlow for this camera.
	 */
	final void showTroubleShootDialog(final CameraInfo cameraInfo)
	{
		if (currentDialog != null)
		{
			currentDialog.dismiss();
			currentDialog = null;
		}
		View view = LayoutInflater.from(activity).inflate(R.layout.trouble_shoot_view, null);
		view.findViewById(R.id.re_adding_wifi).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (currentDialog != null)
				{
					currentDialog.dismiss();
				}
				openAddCameraFlow(cameraInfo);
			}
		});
		view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (currentDialog != null)
				{
					currentDialog.dismiss();
				}
			}
		});
		currentDialog = DialogBuilder.newBuilder(activity).setTitle(null).setView(view).create();
		currentDialog.setCancelable(false);
		currentDialog.show();
		// Without add-by-type, a camera with no wifi gets the no-wifi messages and loses the
		// re-add option. With add-by-type the whole content block is hidden.
		if (!AppConfig.addCameraByType && !AppConfig.addCameraByTypeLegacy)
		{
			if (!cameraInfo.hasWifi())
			{
				((TextView) view.findViewById(R.id.trouble_shoot_tv_msg1)).setText(R.string.trouble_shoot_no_wifi_msg1);
				((TextView) view.findViewById(R.id.trouble_shoot_tv_msg2)).setText(R.string.trouble_shoot_no_wifi_msg2);
				((TextView) view.findViewById(R.id.trouble_shoot_tv_msg3)).setText(R.string.trouble_shoot_no_wifi_msg3);
				view.findViewById(R.id.trouble_shoot_v_divide1).setVisibility(View.GONE);
				view.findViewById(R.id.re_adding_wifi).setVisibility(View.GONE);
			}
		}
		else
		{
			view.findViewById(R.id.trouble_shoot_view_rl_content).setVisibility(View.GONE);
		}
		DisplayMetrics metrics = new DisplayMetrics();
		currentDialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		WindowManager.LayoutParams attributes = currentDialog.getWindow().getAttributes();
		// On phones the width steps down by range. For example, 600 px becomes 480 and 1000 px
		// becomes 720, while exactly 720 or 1080 keeps the screen width. On other devices it is
		// 510 dp below SDK 15 and 465 dp otherwise, so 465 at density 2.0 gives 930 px.
		if (AppUtils.isPhone(activity))
		{
			attributes.width = metrics.widthPixels;
			if (metrics.widthPixels < 720 && metrics.widthPixels > 480)
			{
				attributes.width = 480;
			}
			if (metrics.widthPixels < 1080 && metrics.widthPixels > 720)
			{
				attributes.width = 720;
			}
		}
		else
		{
			attributes.width = (int) ((AppUtils.getSdkVersion() < 15 ? 510 : 465) * metrics.density);
		}
		currentDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		currentDialog.getWindow().setGravity(Gravity.CENTER);
		currentDialog.getWindow().setAttributes(attributes);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, the live player, with a returned intent removes a camera. The
		// result code is not checked.
		if (requestCode == 1 && data != null) {
			String srcId = data.getStringExtra("com.closeli.cotcloud.aws.src");
			removeCameraBySrcId(srcId);
		}
	}

	/**
	 * The update is posted to the parent, so it runs on the next pass of the parent's queue. The
	 * view's layout params must be FrameLayout.LayoutParams, or the cast throws.
	 */
	public void updateViewLayout(final View view, final int width, final int height, final int x, final int y)
	{
		((View)view.getParent()).post(new Runnable()
		{
			@Override
			public void run()
			{
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
				layoutParams.width = width;
				layoutParams.height = height;
				layoutParams.leftMargin = x;
				layoutParams.topMargin = y;
				view.setLayoutParams(layoutParams);
			}
		});
	}

	/**
	 * Sends command 1815 with arguments -1 and 1 through either the purchase channel or the chat
	 * client. The progress dialog closes on the response, and on the chat path success means a
	 * result code of 0.
	 */
	private void connectCamera(final CameraInfo camera, final ConnectCallback connectCallback) {
		showProgressDialog(null, activity.getString(R.string.connecting_message), false);
		if (AppConfig.usePurchaseChannel)
		{
			PurchaseManager.send(camera.getSrcId(), 1815, -1, Integer.valueOf(1), new MainPhonePage$66(this, connectCallback, camera));
		}
		else
		{
			XmppClient.send(camera.getSrcId(), new XmppCommand(1815, -1, Integer.valueOf(1)), new XmppCallback()
			{
				@Override
				public void onResponse(String srcId, XmppMessage request, XmppResponse response)
				{
					dismissProgressDialog();
					connectCallback.onCommandResponse(response.getResultCode() == 0);
				}
			});
		}
	}

	void connectCameraWithSchedule(final CameraInfo camera, final ConnectCallback connectCallback, boolean checkExistDismissSchedule)
	{
		// Returns without calling back when the camera or callback is null, or when
		// checkExistDismissSchedule is false.
		if (null == camera || null == connectCallback || !checkExistDismissSchedule)
		{
			return;
		}
		if (AppConfig.scheduleEnabled || AppConfig.scheduleSyncEnabled)
		{
			if (scheduleDialog != null)
			{
				scheduleDialog.dismiss();
				scheduleDialog = null;
			}
			// Each camera's schedule is stored under its srcId followed by a fixed suffix. An
			// empty schedule connects at once, with no warning.
			String scheduleListString = PreferenceStore.getInstance(activity, "GeneralInfo").getString(camera.getSrcId() + "com.closeli.cotcloud.aws.ScheduleListString", "");
			if (TextUtils.isEmpty(scheduleListString))
			{
				connectCamera(camera, connectCallback);
				return;
			}
			scheduleDialog = DialogBuilder.newBuilder(activity).create();
			scheduleDialog.setTitle(activity.getString(R.string.heads_up));
			scheduleDialog.setMessage(activity.getString(R.string.setting_schedule_auto_turn_on_off_turn_off_camera_by_manual));
			scheduleDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.setting_face_got_it), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						connectCamera(camera, connectCallback);
					}
				});
			scheduleDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Cancel reports false to the callback, so the caller hears about the
						// declined connection.
						connectCallback.onCommandResponse(false);
					}
				});
			scheduleDialog.show();
		}
		else
		{
			connectCamera(camera, connectCallback);
		}
	}

	private boolean isFirstShow(Context context) {
		PreferenceStore preferences = PreferenceStore.getInstance(context, "GeneralInfo");
		return preferences.getBoolean("com.closeli.cotcloud.aws.FirstShow", true);
	}

	void setFirstShow(Context context, boolean flag) {
		PreferenceStore preferences = PreferenceStore.getInstance(context, "GeneralInfo");
		if (null != preferences) {
			preferences.putBoolean("com.closeli.cotcloud.aws.FirstShow", flag);
			preferences.commit();
		}
	}

	/**
	 * An empty group id clears the rows and shows every camera. Otherwise the group's members are
	 * shown in group order, and rows outside the group are dropped through updateCameraList. A
	 * missing or empty group leaves the list as it is.
	 */
	public void filterCameraList(String cameragGroupId) {

		ArrayList<CameraInfo> cameraList = CameraManager.getInstance().getCameraList();

		if (!TextUtils.isEmpty(cameragGroupId)) {
			CameraGroup cameraGroup = GroupDatabase.queryGroup(getActivity().getContentResolver(), cameragGroupId);
			if (cameraGroup != null) {
				ArrayList<GroupCameraItem> groupCameraItemList = cameraGroup.getCameraItems();
				if (groupCameraItemList != null && groupCameraItemList.size() > 0) {
					List<CameraInfo> cameraInfoList = new ArrayList<CameraInfo>();
					CameraInfo cameraInfo = null;
					for (GroupCameraItem item : groupCameraItemList) {
						for (CameraInfo cam : cameraList) {
							if (item.getSrcId().equalsIgnoreCase(cam.getSrcId())) {
								cameraInfo = cam;
								cameraInfoList.add(cameraInfo);
								break;
							}
						}
					}

					updateCameraList(cameraInfoList);
					cameraListAdapter.notifyDataSetChanged();
				}
			}
		} else {
			if (cameraItems != null) {
				cameraItems.clear();
			}

			updateCameraList(cameraList);
			cameraListAdapter.notifyDataSetChanged();
		}
	}

	public int getCameraCount() {
		return (cameraListAdapter.getCount());
	}

	/**
	 * With a group id and a list, it returns only the members found in that list, in group order,
	 * and returns an empty list when the group is missing or empty. Otherwise the input list comes
	 * back unchanged. For example, group [B, A] over the list [A, B, C] gives [B, A].
	 */
	public List<CameraInfo> filterCamerasByGroup(String groupId, ArrayList<CameraInfo> cameraList) {

		ArrayList<CameraInfo> cameraInfoList = new ArrayList<CameraInfo>();
		if (!TextUtils.isEmpty(groupId) && cameraList != null) {
			CameraGroup cameraGroup = GroupDatabase.queryGroup(getActivity().getContentResolver(), groupId);
			if (cameraGroup != null) {
				ArrayList<GroupCameraItem> groupCameraItemList = cameraGroup.getCameraItems();

				if (groupCameraItemList != null && groupCameraItemList.size() > 0) {
					CameraInfo cameraInfo = null;
					for (GroupCameraItem item : groupCameraItemList) {
						for (CameraInfo cam : cameraList) {
							if (item.getSrcId().equalsIgnoreCase(cam.getSrcId())) {
								cameraInfo = cam;
								cameraInfoList.add(cameraInfo);
								break;
							}
						}
					}
				}
			}
			cameraList = cameraInfoList;
		}
		return cameraList;
	}
}
