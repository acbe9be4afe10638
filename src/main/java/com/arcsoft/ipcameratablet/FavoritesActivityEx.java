/*
 * Shows a favorites screen of recorded videos as RecordPage tabs in a swipeable pager, and sets
 * each page's type from the camera's plan purchase state. onCreate reads the device from the
 * intent and, in cloud mode, starts a camera connection. It then builds the title bar, the pages
 * and the adapter, and starts a purchase check. The purchase result flows from PurchaseChecker or
 * PageLoader into selectedType, and then into every page's type; without a plan the user is
 * offered the plan screen. A broadcast receiver refreshes the current page as video loading moves
 * on, and one shared progress dialog reports loading for the activity and its pages.
 */
package com.arcsoft.ipcameratablet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.ProductType;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.connect.CameraConnector;
import com.arcsoft.closeli.purchase.CloseliServiceActivity;
import com.arcsoft.closeli.purchase.DVRPlanActivity;
import com.arcsoft.closeli.purchase.HemuDVRPlanPurchaseActivity;
import com.arcsoft.closeli.purchase.PurchaseChecker;
import com.arcsoft.closeli.ui.CalendarPopup;
import com.arcsoft.closeli.ui.DvrCallback;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.viewpagerindicator.UnderlineTabPageIndicator;
import com.arcsoft.closeli.widget.CancelableViewPager;
import com.arcsoft.closeli.widget.XListView;
import com.arcsoft.esd.ServicePurInfo;
import com.arcsoft.homelink.core.HomelinkInit;
import com.arcsoft.ipcameratablet.record.PageListener;
import com.arcsoft.ipcameratablet.record.PageLoader;
import com.arcsoft.ipcameratablet.record.RecordPage;
import com.arcsoft.ipcameratablet.widget.ExpandableListGridView;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;
import java.util.List;

import com.arcsoft.closeli.network.NetworkUtils;
public class FavoritesActivityEx extends BaseActivity implements
		View.OnTouchListener {
	/**
	 * At most one dialog exists at a time: showLoading always dismisses the old one first, and
	 * dismissLoading clears this field so later calls do nothing.
	 */
	private ProgressDialog loadingDialog = null;
	Context context;
	CancelableViewPager viewPager;
	/**
	 * Page order matches pageTypeAt. Page types are -1 and 2, then 3 if the DVR tab is shown, then
	 * 1 if the alarm tab is shown. With both tabs off, only the type 2 page exists.
	 */
	List<RecordPage> pages;
	RecordPagerAdapter pagerAdapter;
	UnderlineTabPageIndicator tabIndicator;
	String deviceId = "";
	String sourceId = "";
	String deviceSerial = "";
	String pendingLabel = "";
	/**
	 * Purchase state shared by the callbacks: -1 unknown, 3 purchased, 1 not purchased.
	 */
	int selectedType = -1;
	boolean cloudMode = false;
	/**
	 * Set on the first back press so finish() runs only once.
	 */
	boolean finishing = false;
	int currentPage = 0;
	private boolean fromPlayback = false;
	CameraInfo cameraInfo;
	CalendarPopup calendarPopup;
	PurchaseChecker purchaseChecker = null;
	/**
	 * Built on the thread that creates the activity, so messages sent from loader callbacks run
	 * the page updates on the UI thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// reload type on current page
				// currentPage is kept by the page-change listener; pageTypeAt maps it back to the
				// same type that initPager gave that page.
				pages.get(currentPage).loadVideos(pageTypeAt(currentPage));
				break;
			case 2:// show dvr subscribe
				dismissLoading();
				// arg1 of 1 means a plan list is ready to show; any other value only shows the
				// failure toast.
				boolean premium = msg.arg1 == 1;
				if (premium) {
					openDvrPlan();
				} else {
					Logger.debug("FavoritesActivityEx","just test a bug 11111111111111111");
					String prodName = AppUtils.getAppName(context);
					AppUtils.showToast(context, String.format(context.getString(
							R.string.dvr_get_plan_failed), prodName));
				}
				break;
			// Applies the purchase type chosen in dataListener to every page. Type 1 (no plan) also
			// asks the user to subscribe.
			case 3:
				for(RecordPage page : pages){
					page.setType(selectedType);
				}
				if(selectedType == 1)
					showDvrSubscribeDialog();
				break;
			default:
				break;
			}
			return false;
		}
	});
	/**
	 * Given to every RecordPage, so a page can ask for the purchase state to be reloaded or drive
	 * the shared progress dialog.
	 */
	DvrCallback dataListener = new DvrCallback() {
		@Override
		public void onReload() {
			showLoading(null, getString(R.string.loading_message), false);
			// The result comes back through handler message 3 rather than touching the pages
			// directly from the loader's callback.
			new PageLoader(sourceId, deviceSerial, new PageListener() {
				@Override
				public void onPurchaseState(boolean purchased, List<ServicePurInfo> list) {
					dismissLoading();
					// Purchased maps to 3 and not purchased to 1. Without a network it falls back
					// to 1. The plans on offer are kept for the plan screen either way.
					selectedType = purchased ? 3 : 1;
					purchaseInfos = list;
					if(selectedType == 3){
						if (NetworkUtils.isConnected() == false) {
							selectedType = 1;
							AppUtils.showToast(context, getString(R.string.error_send_failed));
						}
					}
					handler.sendEmptyMessage(3);
				}
			}).load();
		}

		@Override
		public void onLoadingChanged(boolean flag, int textId) {
			if (flag) {
				showLoading(null, getString(textId), false);
			} else {
				dismissLoading();
			}
		}
	};
	private BroadcastReceiver recordReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			// While the calendar popup is open, load and change broadcasts do not refresh the
			// pages or clear the loading flag; the dialog is still dismissed.
			boolean showingPopup = calendarPopup != null
					&& calendarPopup.isShowing();
			if (action.equals("com.closeli.cotcloud.aws.videochanged")) {
				dismissLoading();
				intent.getStringExtra("com.closeli.cotcloud.aws.devid");
				if (!showingPopup) {
					// A page with no dates yet needs the whole adapter refreshed before its own
					// refresh can show anything.
					if (pages.get(currentPage).getDateList().isEmpty()) {
						pagerAdapter.refresh();
					}
					pages.get(currentPage)
							.refresh();
				}

			} else if (action.equals("com.closeli.cotcloud.aws.videocompleted")) {
				dismissLoading();
				intent.getStringExtra("com.closeli.cotcloud.aws.devid");
				if (!showingPopup) {
					pagerAdapter.refresh();
					// Clears the static flag that onCreate set in cloud mode, so pages stop
					// treating videos as still loading.
					RecordPage.isLoading = false;
				}
			} else if (action.equals("com.closeli.cotcloud.aws.videofailed")) {
				dismissLoading();
				intent.getStringExtra("com.closeli.cotcloud.aws.devid");
				if (!showingPopup) {
					pagerAdapter.refresh();
					RecordPage.isLoading = false;
					AppUtils.showToast(context, context.getResources().getString(R.string.msg_14));
				}
			} else if (action.equals("com.closeli.cotcloud.aws.videodatechange")) {
				// The group defaults to 0, the first date group, when the extra is absent.
				int groupPosition = intent.getIntExtra("com.closeli.cotcloud.aws.grouppos", 0);
				RecordPage page = pages.get(currentPage);
				View view = page.getView();
				ExpandableListGridView listView = (ExpandableListGridView) view.findViewById(R.id.video_date_list);
				listView.setSelectedGroup(groupPosition);
			} else if (action.equals("recordedvideo.statuschanged")) {
				boolean openstatus = intent.getBooleanExtra(
						"openstatus", false);
				// While a recorded video is open, swiping and tab switching are both locked, and
				// they are unlocked when the status turns false.
				viewPager.setCanScroll(!openstatus);
				tabIndicator.setEnabled(!openstatus);
			}
		}
	};
	ServicePurInfo purchaseInfo = null;
	List<ServicePurInfo> purchaseInfos = new ArrayList<ServicePurInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_recorded_videos_with_mode);
		// RecordPage.isClosed is static, shared by all pages. It is reset here and set again in
		// onDestroy.
		RecordPage.isClosed = false;
		overridePendingTransition(0, 0);
		context = this;
		deviceId = (String) getIntent().getCharSequenceExtra(
				"com.closeli.cotcloud.aws.src");
		cloudMode = getIntent().getBooleanExtra(
				"com.closeli.cotcloud.aws.iscloud", false);
		
		fromPlayback = getIntent().getBooleanExtra(
				"com.closeli.cotcloud.aws.fromplayer", false);
		// On HemuPro, findCamera is tried as a second lookup when getCamera finds nothing; for
		// other products cameraInfo may stay null.
		cameraInfo = CameraManager.getInstance().getCamera(deviceId);
		if(cameraInfo == null){
			if(AppConfig.productType == ProductType.HemuPro){
				cameraInfo = CameraManager.getInstance().findCamera(deviceId);
			}
		}
		if(cloudMode){
			RecordPage.isLoading = true;
			// Runs after onCreate returns, so the pager and receiver exist by then. The HemuPro
			// branch uses the camera's token when the camera is found.
			handler.post(new Runnable() {
				@Override
				public void run() {
					HomelinkInit.init(context);
					if(AppConfig.productType == ProductType.HemuPro && cameraInfo != null){
						CameraConnector.connect(FavoritesActivityEx.this.getApplicationContext(), null, null, cameraInfo.getCloudToken());
					}
					else{
						CameraConnector.connect(FavoritesActivityEx.this.getApplicationContext(), null, null);
					}
					showLoading(null, getString(R.string.loading_message), false);
				}
			});
		}
		
		// initTitleBar must run before initPager, because it creates the calendarPopup that every
		// RecordPage is given.
		initTitleBar();
		initPager();
		initPurchaseInfo();
		loadPurchaseState();

		// Only these actions reach recordReceiver; it stays registered until onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.closeli.cotcloud.aws.videochanged");
		filter.addAction("com.closeli.cotcloud.aws.videocompleted");
		filter.addAction("com.closeli.cotcloud.aws.videofailed");
		filter.addAction("com.closeli.cotcloud.aws.videodatechange");
		filter.addAction("recordedvideo.statuschanged");
		context.registerReceiver(recordReceiver, filter);
	}

	@Override
	public void onBackPressed() {
		// Back first closes the calendar popup; only a second press leaves the screen.
		if (calendarPopup != null && calendarPopup.isShowing()) {
			calendarPopup.dismiss();
		} else if (!finishing) {
			finishing = true;
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Set first so that pages can see the screen is closing while the steps below tear it
		// down.
		RecordPage.isClosed = true;
		dismissLoading();
		// Cancelled so its callback cannot update pages after they are released.
		if (purchaseChecker != null) {
			purchaseChecker.cancel();
			purchaseChecker = null;
		}
		// The adapter is detached from the pager before release so that the pager does not ask a
		// released adapter for views.
		if (viewPager != null) {
			viewPager.removeAllViews();
			viewPager.setAdapter(null);
		}

		if (pagerAdapter != null && pages != null) {
			pagerAdapter.release();
		}

		if (calendarPopup != null) {
			calendarPopup.dismiss();
		}
		
		// Stops reconnect attempts started by the connection in cloud mode.
		CameraConnector.setReconnect(false);
		unregisterReceiver(recordReceiver);

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (pagerAdapter != null) {
			pagerAdapter.refresh();
		}
		super.onResume();
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		return false;
	}
	/**
	 * Not cancelable: the user must pick Cancel, which does nothing, or Subscribe, which opens the
	 * plan screen.
	 */
	public void showDvrSubscribeDialog() {
		String prodName = AppUtils.getAppName(context);
		AlertDialog dlg = DialogBuilder
				.newBuilder(context)
				.setTitle(
						context.getResources().getString(R.string.bummer))
				.setMessage(
						String.format(context.getResources()
						.getString(R.string.recorded_new_dvr), prodName))
				.setNegativeButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}

						})
				.setPositiveButton(R.string.dvr_subscribe,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								openDvrPlan();
							}
						}).create();
		dlg.setCancelable(false);
		dlg.show();
	}

	/**
	 * Needs a non-empty purchaseInfos list, which only PageLoader fills; with an empty or null
	 * list it shows the failure toast instead.
	 */
	final void openDvrPlan() {
		boolean couldStart = false;
		if (purchaseInfos != null && purchaseInfos.size() != 0)
			couldStart = true;
		if (couldStart) {
			Intent intent = new Intent();
			// The Closeli product uses its own service screen; other products pick between two
			// plan screens by a config flag.
			if(AppConfig.productType == ProductType.Closeli){
				intent.setClass(context, CloseliServiceActivity.class);
			}
			else{
				if(AppConfig.useHemuDvrPurchase){
					intent.setClass(context, HemuDVRPlanPurchaseActivity.class);
				}
				else{
					intent.setClass(context, DVRPlanActivity.class);
				}
			}
			intent.putExtra("com.closeli.cotcloud.aws.src", sourceId);
			intent.putExtra("com.closeli.cotcloud.aws.did", deviceSerial);
			context.startActivity(intent);
		} else {
			Logger.debug("FavoritesActivityEx","just test a bug 22222222222222222");
			AppUtils.showToast(context, String.format(context.getString(
					R.string.dvr_get_plan_failed), AppUtils.getAppName(context)));
		}
	}

	private void loadPurchaseState() {
		// -1 means the purchase state is not known yet, as on the first call from onCreate, so
		// PurchaseChecker is asked. onDestroy stops it. Without a plan the plans on offer are
		// loaded (dataListener), whose answer asks the user to subscribe.
		if(selectedType != -1){
			for(RecordPage page:pages){
				page.setType(selectedType);
			}
			if(selectedType == 0)
				showDvrSubscribeDialog();
		}else{
			// The checker is keyed on deviceSerial only; its fromLocal and info values are not
			// used here.
			purchaseChecker = new PurchaseChecker(this.deviceSerial, new PurchaseChecker.OnLoadFinished() {
				@Override
				public void onCheckFinished(boolean fromLocal, boolean purchased, ServicePurInfo info) {
					// For example, purchased=false gives type 1: every page is set to 1 and plans
					// are loaded. When plans arrive, message 3 sets the type again and shows the
					// subscribe dialog.
					selectedType = purchased ? 3 : 1;
					for(RecordPage page:pages){
						page.setType(selectedType);
					}
					if(selectedType == 1)
						dataListener.onReload();
				}
			});
			purchaseChecker.start();
		}
	}

	/**
	 * Builds a placeholder plan with service id -1 and price 0 once; later calls keep the existing
	 * one.
	 */
	private void initPurchaseInfo() {
		if (purchaseInfo == null) {
			purchaseInfo = new ServicePurInfo();
			purchaseInfo.iServiceID = -1;
			purchaseInfo.dPrice = 0.0;
			purchaseInfo.sServiceName = " ";
			purchaseInfo.sProductId = " ";
		}
	}

	private void initTitleBar() {
		calendarPopup = new CalendarPopup(this, sourceId);

		TextView textCameraName = (TextView) findViewById(R.id.ipcamera_name);
		textCameraName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppUtils.scaleView(arg0);
				// Tapping the title sets every page of the adapter to type 0.
				pagerAdapter.setType(0);
			}
		});

		textCameraName.setText(getString(R.string.my_favorites));
		textCameraName.setVisibility(View.VISIBLE);
		findViewById(R.id.divided_line).setVisibility(View.GONE);
		// The calendar and today buttons are hidden here, so their listeners run only if another
		// part makes them visible.
		findViewById(R.id.calendar).setVisibility(View.GONE);
		findViewById(R.id.calendar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		findViewById(R.id.calendar_today).setVisibility(View.GONE);
		findViewById(R.id.calendar_today).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Jumps the current page's date list back to its first group.
						RecordPage page = pages.get(currentPage);
						View view = page.getView();
						XListView listView = (XListView) view
								.findViewById(R.id.video_date_list);
						listView.setSelectedGroup(0);
					}
				});
	}

	private void initPager() {
		viewPager = (CancelableViewPager) findViewById(R.id.vPager);
		tabIndicator = (UnderlineTabPageIndicator) findViewById(R.id.icontitle);
		tabIndicator.setDrawLine(false);

		pages = new ArrayList<RecordPage>();

		// The all-videos page (type -1) and the tab strip exist only when at least one of the DVR
		// or alarm tabs is enabled.
		if (AppConfig.showDvrTab || AppConfig.showAlarmTab) {
			pages.add(new RecordPage(this, -1, calendarPopup, dataListener));
		}
		else{
			tabIndicator.setVisibility(View.GONE);
			findViewById(R.id.icontitle_bg).setVisibility(View.GONE);
		}
		pages.add(new RecordPage(this, 2, calendarPopup, dataListener));
		
		if (AppConfig.showDvrTab){
			pages.add(new RecordPage(this, 3, calendarPopup, dataListener));
		}
		if(AppConfig.showAlarmTab){
			pages.add(new RecordPage(this, 1, calendarPopup, dataListener));
		}

		pagerAdapter = new RecordPagerAdapter(this,pages);
		viewPager.setOnTouchListener(this);
		viewPager.setAdapter(pagerAdapter);
		// Both branches start on page 0; the tab indicator is wired only when tabs are shown.
		if(AppConfig.showDvrTab || AppConfig.showAlarmTab){
			tabIndicator.setViewPager(viewPager);
			tabIndicator.setOnPageChangeListener(new PageChangeListener(this));
			
			viewPager.setCurrentItem(0);
			currentPage = 0;
		}
		else{
			viewPager.setCurrentItem(0);
			currentPage = 0;
		}
	}

	/**
	 * For example, with the DVR tab off and the alarm tab on, pages are -1, 2, 1, so position 2
	 * gives 1. With both tabs off, every position gives 2.
	 */
	final int pageTypeAt(int pos) {
		int subType = 2;
		if(AppConfig.showDvrTab || AppConfig.showAlarmTab){
			switch (pos) {
			case 0:
				subType = -1;
				break;
			case 1:
				subType = 2;
				break;
			case 2:
				subType = AppConfig.showDvrTab ? 3 : 1;
				break;
			case 3:
				subType = 1;
				break;
			default:
				subType = -1;
				break;
			}
		}
		return subType;
	}

	final void showLoading(String title, String message, boolean indeterminate) {
		// Replaces any dialog already shown instead of stacking a second one.
		dismissLoading();
		loadingDialog = android.app.ProgressDialog.show(context, title, message,
				true, true);
		loadingDialog
				.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
		loadingDialog.setCancelable(true);
		// Back on the dialog also closes the calendar popup and stops reconnecting. It returns
		// false so the dialog's own cancel handling still runs.
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
				if(i == KeyEvent.KEYCODE_BACK)
				{
					dismissLoading();
					calendarPopup.dismiss();
					CameraConnector.setReconnect(false);
				}
				return false;
			}
		});
	}

	final void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private PageListener pageListener = new PageListener(){
		@Override
		public void onPurchaseState(boolean purchased, List<ServicePurInfo> list){
			dismissLoading();
			pages.get(0).setType(-1);
			pages.get(1).setType(2);
			pages.get(2).setType(purchased ? 3 : 1);
		}
	};
}
