/*
 * Runs the app's main screen: a drawer layout whose left menu picks which page fills the main
 * content area, with the camera list page as the default page that stays underneath the others.
 * Menu entries are tag strings built once into pendingGroupNames; a click maps the tag to a page
 * and calls switchFragment or restoreDefaultFragment, which keep currentFragment, the fragment
 * transaction and the top bar in step. currentFragment is the state most handlers share: the back
 * key, the scene toggle, the settings button and the multi-screen button all read it. Lifecycle
 * calls go on to the camera list page, and launchingActivity, set by the startActivity overrides,
 * tells onPause whether the app is going to the background. Camera changes, event bus messages and
 * broadcasts refresh the multi-screen button, the group selection and the menu.
 */
package com.arcsoft.closeli;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.arcsoft.closeli.data.CameraGroup;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.database.GroupDatabase;
import com.arcsoft.closeli.discovery.AddNewDeviceActivity;
import com.arcsoft.closeli.discovery.DeviceSetupActivity;
import com.arcsoft.closeli.discovery.HemuAddCameraChooseTypeActivity;
import com.arcsoft.closeli.discovery.HemuCameraTypes;
import com.arcsoft.closeli.discovery.HemuSetupActivity;
import com.arcsoft.closeli.download.DownloadActivity;
import com.arcsoft.closeli.manager.GroupManager;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.camera.DeviceChangeListener;
import com.arcsoft.closeli.fragment.AboutFragment;
import com.arcsoft.closeli.fragment.AccountFragment;
import com.arcsoft.closeli.fragment.CameraListFragment;
import com.arcsoft.closeli.fragment.DeviceManageFragment;
import com.arcsoft.closeli.fragment.FaceManagerFragment;
import com.arcsoft.closeli.fragment.FeedbackFragment;
import com.arcsoft.closeli.fragment.GeneralSettingFragment;
import com.arcsoft.closeli.fragment.LinkageFragment;
import com.arcsoft.closeli.fragment.LinkageListener;
import com.arcsoft.closeli.fragment.MainFragment;
import com.arcsoft.closeli.fragment.MyServiceFragment;
import com.arcsoft.closeli.fragment.PromotionsFragment;
import com.arcsoft.closeli.fragment.PublicCameraFragment;
import com.arcsoft.closeli.fragment.SceneListener;
import com.arcsoft.closeli.fragment.ScanQrCodeFragment;
import com.arcsoft.closeli.fragment.SimplicamStoreFragment;
import com.arcsoft.closeli.fragment.SocialNetworkFragment;
import com.arcsoft.closeli.fragment.SystemNoticeFragment;
import com.arcsoft.closeli.fragment.VipSectionFragment;
import com.arcsoft.closeli.fragment.XiaoMiMiFragment;
import com.arcsoft.closeli.api.ApiManager;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.event.CameraCountEvent;
import com.arcsoft.closeli.share.FacebookShare;
import com.arcsoft.closeli.player.MultiPlayerSupport;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseFragmentActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.PermissionUtils;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.closeli.cotcloud.aws.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
/**
 * Every page object is created once in initFragments and reused; showing a page adds it to the
 * main content area and removes the previous page, unless the previous page is the camera list.
 */
public class DrawerMainActivity extends BaseFragmentActivity {

	/**
	 * Default page, added in initFragments and never removed by switchFragment or
	 * restoreDefaultFragment; the lifecycle methods call it directly, so onCreate must have
	 * created it before onStart runs.
	 */
	CameraListFragment cameraListFragment;
	private AccountFragment accountFragment;
	private AboutFragment aboutFragment;
	private PromotionsFragment promotionsFragment;
	private XiaoMiMiFragment xiaoMiMiFragment;
	private SocialNetworkFragment socialNetworkFragment;
	private GeneralSettingFragment generalSettingFragment;
	private ScanQrCodeFragment scanQrCodeFragment;
	private FaceManagerFragment faceManagerFragment;
	private SimplicamStoreFragment simplicamStoreFragment;
	private VipSectionFragment vipSectionFragment;
	private PublicCameraFragment publicCameraFragment;

	private SystemNoticeFragment systemNoticeFragment;
	private FeedbackFragment feedbackFragment;
	DeviceManageFragment deviceManageFragment;
	private MyServiceFragment myServiceFragment;
	LinkageFragment myLinkageFragment;

	/**
	 * The page shown now. It starts as cameraListFragment and changes only in switchFragment and
	 * restoreDefaultFragment; its tag is compared with menu tags so that the page already shown is
	 * not opened again.
	 */
	MainFragment currentFragment;

	private FragmentManager fragmentManager;

	// 左侧面板
	DrawerLayout drawerLayout;

	public ListView leftListView;

	public View leftDrawerView;
	/**
	 * Request codes read by onActivityResult: requestFragment passes the result on to the camera
	 * list when it is showing, requestGroup is the code openCameraGroupActivity uses, and
	 * requestNone is ignored.
	 */
	private final int requestNone = 0;
	private final int requestFragment = 1;
	private final int requestGroup = 2;

	// dialog 的adapter，也是button 展开的adapter
	GroupAdapter groupAdapter;
	// group 列表
	ListView groupListView;
	/**
	 * Its tag holds the selected group id, with "" for all cameras; checking it opens groupDialog
	 * and unchecking it dismisses the dialog.
	 */
	ToggleButton groupToggle;// main页面的按钮
	ToggleButton sceneListToggle;
	// 包含listview的对象
	private View groupDialogView;
	Dialog groupDialog;// 对话框的对象
	/**
	 * Cleared by groupDialog's dismiss listener, whether the dialog closes by a touch outside, an
	 * item click or the toggle.
	 */
	boolean groupListShown;// 对话框是否在显示
	private ProgressDialog progressDialog = null;

	// 左侧列表的名字
	final List<String> pendingGroupNames = new ArrayList<String>();

	private ImageButton settingsButton;
	private TextView titleView;
	private View appIconView;

	private View helpView;
	private View multiPlayerView;

	/**
	 * Set by the ClientAvailable broadcast, after which the left menu is redrawn.
	 */
	boolean clientAvailable = false;

	/** 是否已收到登出完成的广播 */
	boolean logoutCompleted = false;

	/**
	 * The group list that syncGroups updates in place when the group screen returns; loaded once
	 * in initViews when camera groups are supported.
	 */
	List<CameraGroup> groups;

	private boolean sceneListShown = false;

	private int pendingCount = 0;

	/** 是否正在加载数据 */
	public boolean loading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_phone);
		// Asks for the required permissions with request code 1; the answer arrives in
		// onRequestPermissionsResult.
		PermissionUtils.requestPermissions(this, PermissionUtils.REQUIRED_PERMISSIONS, 1);

		// Removed again in onDestroy; its callbacks touch a view, so each one posts its work to
		// the UI thread.
		CameraManager.getInstance().addListener(deviceChangeListener);
		// Registering lets EventBus deliver CameraCountEvent to onEventMainThread; the
		// registration is undone in onDestroy.
		EventBus.getDefault().register(this);

		// The menu tags are built before initViews creates the left menu adapter.
		initLeftMenuItems();
		// initViews also creates every page through initFragments, so onStart and the later
		// lifecycle methods can use cameraListFragment.
		initViews();
		showRateDialogIfDue();

		/** 注册广播监听 */
		IntentFilter filter = new IntentFilter();
		// The receiver compares these actions with equalsIgnoreCase and is unregistered in
		// onDestroy.
		filter.addAction("com.closeli.cotcloud.aws.logoutcompleted");
		filter.addAction("com.closeli.cotcloud.aws.UpnsLogoutCompleted");
		filter.addAction("com.closeli.cotcloud.aws.ClientAvailable");
		filter.addAction("com.closeli.cotcloud.aws.updatefaceimprove");

		registerReceiver(actionReceiver, filter);

		// The task blocks on a future's get() while fetching the face model, so it runs on a
		// separate thread and not on the UI thread.
		if(AppConfig.faceRecognitionEnabled) {
			new Thread(new LoadPersonInfoTask(), "LoadPersonInfoTask").start();
		}

		/** 标记需要显示绑定手机提示 */
		if (AppConfig.bindPhoneNoticeEnabled)
			PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo").putBoolean("NoticeBindPhone", true).apply();
	}

	/*
	 * 添加好评弹框
	 */
	private void showRateDialogIfDue() {
		// RateTimestamp has three states: -1 (not stored) means first launch, 0 means the user
		// chose to rate and is never asked again, and any other value is the time the wait last
		// started.
		if (AppConfig.rateAppEnabled) {
			int availability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			// Without Play services the check stops here and the stored timestamp is left
			// unchanged.
			if (availability != ConnectionResult.SUCCESS) {
				Logger.warn("DrawerMainActivity", String.format("Connect Google play service failed: %s, skip to check rate app", availability));
				return;
			}
			PreferenceStore ps = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
			long rateTimestamp = ps.getLong("RateTimestamp", -1);
			long cTimestamp = System.currentTimeMillis();
			if (rateTimestamp == -1) {
				// 首次启动记为基准时间戳
				ps.putLong("RateTimestamp", cTimestamp).apply();
				return;
			}
			// rateTimestamp为0时不再弹框，否则每隔30天弹一次
			long delta = cTimestamp - rateTimestamp;
			// 2592000000 ms is 30 days (30 × 86,400,000). Example: a stored 1,000,000,000,000 and
			// a current 1,002,592,000,000 give a delta of exactly 2,592,000,000, so the dialog
			// shows; one millisecond less and it does not.
			if (rateTimestamp != 0 && delta >= 2592000000L) {
				DialogBuilder.newBuilder(this)
				.setTitle(getString(R.string.rate_title, AppUtils.getAppName(getApplicationContext())))
				.setMessage(R.string.rate_content)
				.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						IPCamApplication.getInstance().trackEvent("1_Main_Push_Pop_Rate");
						dialog.dismiss();
						// Writing 0 stops all later prompts and overwrites the timestamp stored
						// right after the dialog was shown.
						ps.putLong("RateTimestamp", 0).apply();
						final String appPackageName = getPackageName();
						try {
							// If no installed app handles the market: scheme,
							// ActivityNotFoundException is thrown and only logged.
							Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + appPackageName));
				            startActivity(i);
				        } catch (ActivityNotFoundException anfe) {
				        	Logger.info("ActivityNotFoundException: ", anfe.getMessage());
				        }
					}
				})
				.setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						IPCamApplication.getInstance().trackEvent("1_Main_Push_Pop");
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.rate_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						IPCamApplication.getInstance().trackEvent("1_Main_Push_Pop_Comment");
						dialog.dismiss();
					}
				}).create().show();
				// Stored as soon as the dialog is shown, so after Later, Cancel or a dismissal the
				// next prompt waits another 30 days; only Rate replaces it, with 0.
				ps.putLong("RateTimestamp", cTimestamp).apply();
			}
		}
	}
	
	@Override
	public void onStart() {
		Logger.info("DrawerMainActivity", "TimeTest MainActivity onStart end: " + System.currentTimeMillis());

		super.onStart();
		IPCamApplication.getInstance().onActivityStarted(this);
		// The camera list stays added while other pages are shown on top, so it gets every
		// lifecycle step of this activity.
		cameraListFragment.onActivityStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		IPCamApplication.getInstance().onActivityResumed(this);
		Logger.info("DrawerMainActivity", "TimeTest MainActivity onResume end: " + System.currentTimeMillis());
		cameraListFragment.onActivityResume();
		// Coming back to this screen clears both flags; onPause sets appInBackground again only
		// when no launch from here is in progress.
		IPCamApplication.appInBackground = false;
		launchingActivity = false;

		// 启动并恢复apimanager
		ApiManager.start();
		ApiManager.resume();

	}

	@Override
	public void onPause() {
		Logger.info("DrawerMainActivity", "TimeTest MainActivity onPause end: " + System.currentTimeMillis());

		super.onPause();
		IPCamApplication.getInstance().onActivityPaused(this);
		cameraListFragment.onActivityPause();

		// launchingActivity is true when this screen started another one through startActivity or
		// startActivityForResult, so leaving for it does not count as going to the background.
		if (!launchingActivity) {
			IPCamApplication.appInBackground = true;
		}

	}

	@Override
	public void onStop() {
		Logger.info("DrawerMainActivity", "TimeTest MainActivity onStop end: " + System.currentTimeMillis());

		super.onStop();

		IPCamApplication.getInstance().onActivityStopped(this);
		cameraListFragment.onActivityStop();
	}


	@Override
	public void onDestroy() {
		Logger.info("DrawerMainActivity", "TimeTest MainActivity onDestroy end: " + System.currentTimeMillis() + " is finished by user : " + isFinishing());

		cameraListFragment.onActivityDestroy();

		// socialNetworkFragment is created in initFragments whether or not it was ever shown, so
		// it is released here.
		socialNetworkFragment.release();

		EventBus.getDefault().unregister(this);

		CameraManager.getInstance().removeListener(deviceChangeListener);
		unregisterReceiver(actionReceiver);

		// Stores FirstShow as true each time this screen is destroyed.
		saveFirstShow(this, true);


		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.info("DrawerMainActivity", "TimeTest MainActivity onNewIntent end: " + System.currentTimeMillis());

		super.onNewIntent(intent);
		// A new intent for this running screen goes straight to the camera list page.
		cameraListFragment.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This screen's own request codes are handled first; then every result goes to the share
		// callback manager when that feature is on, and last to the superclass.
		switch (requestCode) {
			case requestNone:
				break;
			case requestFragment:
				// The result reaches the camera list only while it is the page shown.
				if (currentFragment instanceof CameraListFragment) {
					((CameraListFragment) currentFragment).onActivityResult(requestCode, resultCode, data);
				}
				break;
			case requestGroup:
				if (resultCode == RESULT_OK) {
					// The dialog's list takes in the groups the group screen added, renamed or deleted.
					syncGroups(GroupManager.getGroups(getApplicationContext()));
					groupAdapter.notifyDataSetChanged();
					// The groupId extra picks the group to select; if queryGroup returns null for
					// it, updateGroupSelection falls back to all cameras.
					String groupId = data.getStringExtra("groupId");
					if (!TextUtils.isEmpty(groupId)) {
						updateGroupSelection(GroupDatabase.queryGroup(getContentResolver(), groupId));
					}
				}
				break;
		}
		if (AppConfig.facebookEnabled) {
			FacebookShare.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 初始化界面 */
	private void initViews() {
		initLinkageViews();

		sceneListToggle = (ToggleButton) findViewById(R.id.main_tb_show_scene_list);
		sceneListToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Checked shows the scene list of the device-manage or linkage page; unchecked
				// sends the device-manage page back to its device list, and for the linkage page
				// only the flag is cleared.
				if (arg1 && currentFragment instanceof DeviceManageFragment) {
					sceneListShown = true;
					((DeviceManageFragment) currentFragment).showSceneList();
				} else if (arg1 && currentFragment instanceof LinkageFragment) {
					sceneListShown = true;
					((LinkageFragment) currentFragment).showSceneList();
				} else {
					sceneListShown = false;
					if (currentFragment instanceof DeviceManageFragment) {
						((DeviceManageFragment) currentFragment).showDeviceList();
					}
				}
			}
		});

		// 设置按钮点击事件
		settingsButton = (ImageButton) findViewById(R.id.main_btn_settings);

		final View settingsView = findViewById(R.id.main_rl_settings);
		// What a click does depends on which fragment is showing.
		settingsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The settings button works as a toggle: a second press while settings is shown
				// returns to the camera list.
				if (currentFragment == generalSettingFragment) {
					// 退出当前状态
					restoreDefaultFragment(generalSettingFragment);
				} else {
					switchFragment(generalSettingFragment);
				}
			}
		});

		// 帮助按钮点击事件
		helpView = findViewById(R.id.main_rl_help);
		// Without help support the help button is hidden and gets no click handler.
		if (AppConfig.supportHelp) {
			helpView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 启动应用向导页面.
					startActivity(new Intent(getApplicationContext(), LauncherGuideActivity.class));
				}
			});
		} else {
			helpView.setVisibility(View.GONE);
		}

		// 多分屏点击事件
		if (AppConfig.multiPlayerEnabled) {
			// multiPlayerView is looked up only when the feature is on; updateMultiPlayerView
			// checks the same flag before touching it.
			multiPlayerView = findViewById(R.id.main_rl_multi_player);
			multiPlayerView.setVisibility(View.VISIBLE);
			multiPlayerView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IPCamApplication.getInstance().trackEvent("1_Main_List_MultiScreen");
					// 只有当摄像机数量>=2时，才可以进入多分屏
					if (CameraManager.getInstance().getCameraList().size() < 2) {
						AppUtils.showToast(DrawerMainActivity.this, R.string.multi_player_tips);
					} else {
						startActivity(new Intent(getApplicationContext(), MultiPlayerActivity.class));
					}
				}
			});
		}

		//根据当前fragment的tag定制是否显示多分屏按钮

		updateMultiPlayerView("mycameras");

		// 初始化drawerlayout
		drawerLayout = (DrawerLayout) findViewById(R.id.main_layout);
		// The app icon shows the drawer glyph while the drawer is open and the logo again once it
		// closes.
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int arg0) {
			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {
			}

			@Override
			public void onDrawerOpened(View arg0) {
				((ImageView) appIconView).setImageDrawable(getResources().getDrawable(R.drawable.ic_drawer));
			}

			@Override
			public void onDrawerClosed(View arg0) {
				((ImageView) appIconView).setImageDrawable(getResources().getDrawable(R.drawable.logo));
				// The VIP logo replaces the plain logo only for VIP accounts whose ShowVipPrompt
				// flag is stored as false; initViews makes the same test at startup.
				if (CloudService.isVip() && !PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo").getBoolean("ShowVipPrompt", true)) {
					((ImageView) appIconView).setImageResource(R.drawable.logo_closeli_vip);
				}
			}
		});

		leftDrawerView = findViewById(R.id.left_drawer);

		// 初始化左边的控件
		LeftMenuAdapter leftMenuAdapter = new LeftMenuAdapter(this);
		// Item clicks go to leftItemClickListener, which reads the clicked tag from this adapter.
		leftListView = (ListView) findViewById(R.id.left_list);
		leftListView.setOnItemClickListener(leftItemClickListener);

		leftListView.setAdapter(leftMenuAdapter);

		// In the home-page layout the drawer header shows the account's display name.
		if (AppConfig.homePageEnabled) {
			findViewById(R.id.left_ll_title).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.left_title)).setText(CloudService.getDisplayName());
		}

		// Has to run before the bindTopBar call below, because systemNoticeFragment is created in
		// initFragments.
		initFragments();

		/**
		 * 顶部通栏
		 */
		View topBarView = findViewById(R.id.main_rl_top_bar);

		// Bind systemNoticeFragment to the top bar
		systemNoticeFragment.bindTopBar(topBarView);
		// appIconView is assigned here, after the drawer listener is set; that listener reads it
		// only when the drawer opens or closes.
		appIconView = findViewById(R.id.app_icon);
		titleView = (TextView) findViewById(R.id.topbar_title);
		findViewById(R.id.main_new_ll_logout).setVisibility(View.GONE);

		// 显示VIP顶部提示消息背景图标
		if (CloudService.isVip() && !PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo").getBoolean("ShowVipPrompt", true)) {
			((ImageView) appIconView).setImageResource(R.drawable.logo_closeli_vip);
		}

		// In the home-page layout a text title takes the place of the app icon.
		if (AppConfig.homePageEnabled) {
			appIconView.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(R.string.home_page);
		}
		/**
		 * 初始化dialog
		 */
		if (AppConfig.supportCameraGroup) {
			// With camera groups, the group title toggle takes the place of the app icon.
			appIconView.setVisibility(View.GONE);
			findViewById(R.id.main_ll_group_title).setVisibility(View.VISIBLE);

			// 获取dialog
			groupDialog = (new AlertDialog.Builder(DrawerMainActivity.this, R.style.PopupDialog)).create();
			// A touch outside closes the dialog; the dismiss listener then clears groupListShown.
			groupDialog.setCanceledOnTouchOutside(true);
			groupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface arg0) {
					groupListShown = false;
				}
			});


			// Inflated once and reused; sizeGroupDialog sets it as the dialog's content each time
			// the dialog opens.
			groupDialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.group_dialog, null);
			if (groupDialogView != null) {
				// An alpha of 0.8 draws the group panel at 80% opacity.
				groupDialogView.setAlpha((float) 0.8);

				// 添加按钮
				groupDialogView.findViewById(R.id.dialog_iv_add).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The dialog closes before the group screen starts; that screen's result
						// comes back under requestGroup.
						groupDialog.dismiss();
						openCameraGroupActivity(CameraGroupActivity.GROUP_ADD);
					}
				});
				// 编辑按钮
				groupDialogView.findViewById(R.id.dialog_iv_edit).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						groupDialog.dismiss();
						openCameraGroupActivity(CameraGroupActivity.GROUP_EDIT);
					}
				});

				// 获取group列表中的数据
				groups = GroupManager.getGroups(getApplicationContext());
				// groups is loaded just before the adapter is built, so syncGroups has a list to
				// update from then on.
				groupListView = (ListView) groupDialogView.findViewById(R.id.dialog_lv_group);

				groupAdapter = new GroupAdapter(DrawerMainActivity.this);
				groupListView.setAdapter(groupAdapter);
				groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The clicked group becomes the selection; updateGroupSelection also
						// unchecks the toggle.
						updateGroupSelection((CameraGroup) parent.getAdapter().getItem(position));
						groupDialog.dismiss();
					}
				});

				groupToggle = (ToggleButton) findViewById(R.id.main_tb_show_grouplist);
				// Restores the saved group: an empty id, or an id for which queryGroup returns
				// null, shows all cameras with the tag "".
				String groupId = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo").getString("GroupId", "");
				if (!TextUtils.isEmpty(groupId)) {
					CameraGroup cg = GroupDatabase.queryGroup(getContentResolver(), groupId);
					if (cg != null) {
						groupToggle.setText(cg.getName());
						groupToggle.setTag(cg.getId());
					} else {
						String allCameras = getString(R.string.hemu_group_dialog_all_camera);
						groupToggle.setText(allCameras);
						groupToggle.setTag("");
					}
				} else {
					String allCameras = getString(R.string.hemu_group_dialog_all_camera);
					groupToggle.setText(allCameras);
					groupToggle.setTag("");
				}
				groupToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						if (arg1) {
							// 显示对话框 (shown first: an AlertDialog puts its own content in on its
							// first show, which would replace the group list set before it)
							groupDialog.show();
							// The list's maximum height is half the height of this screen's window,
							// which is laid out (the dialog's is not yet), using integer math.
							// Example: 1000 px gives 500.
							sizeGroupDialog(groupDialog, groupListView, getWindow().getDecorView().getHeight() * 2 / 4);
						} else {
							// Unchecking, including the setChecked(false) in updateGroupSelection,
							// closes the dialog.
							groupDialog.dismiss();
						}
					}
				});
			}
		}
	}

	private void initLinkageViews() {
		findViewById(R.id.linkage_note).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Returns to the camera list first, so switchFragment then adds the account page
				// over it.
				restoreDefaultFragment(myLinkageFragment);
				switchFragment(accountFragment);
			}
		});

		findViewById(R.id.linkage_add).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				restoreDefaultFragment(myLinkageFragment);
				// The add-linkage screen is found by its class name at run time through
				// startActivityByClassName.
				startActivityByClassName("com.arcsoft.closeli.discovery.hemi.CloseliAddLinkageTypeActivity");
			}
		});
	}

	/**
	 * Builds an explicit intent with Class.forName; an empty or null name starts nothing.
	 */
	private void startActivityByClassName(String className) {
		Intent intent = null;
		if (!TextUtils.isEmpty(className)) {
			try {
				intent = new Intent(this, Class.forName(className));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			startActivity(intent);
		}
	}

	/** 初始化左侧菜单项 */
	private void initLeftMenuItems() {
		// There are two layouts: the home-page layout lists only entries, while the other puts a
		// "line" separator after each entry and empty-string entries between sections.
		if (AppConfig.homePageEnabled) {
			/**MyLocation*/
			pendingGroupNames.add("myPlace");

			/**Device Manage*/
			if (AppConfig.deviceManageEnabled) {
				pendingGroupNames.add("deviceManage");
			}

			/**MyService*/
			pendingGroupNames.add("myService");

			/** 智品商城 */
			if (AppConfig.simplicamStoreEnabled) {
				pendingGroupNames.add("closeliMarket");
			}

			/**MyLinkage*/
			if (AppConfig.linkageEnabled) {
				pendingGroupNames.add("myLinkage");
			}

			/**Place Share*/
			if (AppConfig.placeShareEnabled) {
				pendingGroupNames.add("placeShare");
			}

			/** 人脸识别 */
			if (AppConfig.faceRecognitionEnabled) {
				pendingGroupNames.add("facerecognitionmanager");
			}

			/**PersonSetting*/
			pendingGroupNames.add("personalSettings");

			/** 关于 */
			pendingGroupNames.add("about");
		} else {
			// Example: with every optional flag off and a non-VIP account, the list is mycameras,
			// line, "", line, account, line, "", line, about, line, ten items in all.
			pendingGroupNames.add("mycameras");
			pendingGroupNames.add("line");

			if (AppConfig.publicCameraEnabled) {
				pendingGroupNames.add("publiccamera");
				pendingGroupNames.add("line");
			}

			// 我的收藏
			if (AppConfig.favoritesEnabled) {
				pendingGroupNames.add("myfavorites");
				pendingGroupNames.add("line");
			}

			// 人脸识别
			if (AppConfig.faceRecognitionEnabled) {

				pendingGroupNames.add("");
				pendingGroupNames.add("line");

				pendingGroupNames.add("facerecognitionmanager");
				pendingGroupNames.add("line");

			}

			pendingGroupNames.add("");
			pendingGroupNames.add("line");

			pendingGroupNames.add("account");
			pendingGroupNames.add("line");

			if (AppConfig.promotionsEnabled) {
				pendingGroupNames.add("");
				pendingGroupNames.add("line");

				pendingGroupNames.add("promotions");
				pendingGroupNames.add("line");
			}

			if (AppConfig.xiaoMiMiEnabled) {
				pendingGroupNames.add("xiao_mi_mi");
				pendingGroupNames.add("line");
			}

			// 显示VIP专区
			if (CloudService.isVip()) {
				pendingGroupNames.add("vip_section");
				pendingGroupNames.add("line");
			}

			if (!AppConfig.facebookEnabled && AppConfig.secondaryFlag) {
			}

			// Without promotions, the empty-string entry the promotions block would have added
			// goes here.
			if (!AppConfig.promotionsEnabled) {
				pendingGroupNames.add("");
				pendingGroupNames.add("line");
			}

			if (AppConfig.scanQrCodeEnabled) {
				pendingGroupNames.add("scanqrcode");
				pendingGroupNames.add("line");

				pendingGroupNames.add("");
				pendingGroupNames.add("line");
			}

			if (AppConfig.simplicamStoreEnabled) {
				// 智品商城
				pendingGroupNames.add("simplicam_store");
				pendingGroupNames.add("line");

				pendingGroupNames.add("");
				pendingGroupNames.add("line");
			}

			if (AppConfig.systemNoticeEnabled) {
				// 显示系统消息
				pendingGroupNames.add("hemu_system_notice");
				pendingGroupNames.add("line");

				pendingGroupNames.add("");
				pendingGroupNames.add("line");
			}

			if (AppConfig.feedbackEnabled) {
				// 显示反馈与建议
				pendingGroupNames.add("feedback");
				pendingGroupNames.add("line");

				pendingGroupNames.add("");
				pendingGroupNames.add("line");
			}

			// 关于
			pendingGroupNames.add("about");
			pendingGroupNames.add("line");
		}
	}

	/** 初始化fragments */
	private void initFragments() {
		// Every page is created up front, even those the menu does not offer, but only the camera
		// list is added now; the others are added on demand by switchFragment.
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// Init framgnets
		cameraListFragment = new CameraListFragment();
		aboutFragment = new AboutFragment();
		accountFragment = new AccountFragment();
		promotionsFragment = new PromotionsFragment();
		xiaoMiMiFragment = new XiaoMiMiFragment();
		socialNetworkFragment = new SocialNetworkFragment();
		generalSettingFragment = new GeneralSettingFragment();
		scanQrCodeFragment = new ScanQrCodeFragment();
		faceManagerFragment = new FaceManagerFragment();
		simplicamStoreFragment = new SimplicamStoreFragment();
		vipSectionFragment = new VipSectionFragment();
		publicCameraFragment = new PublicCameraFragment();

		systemNoticeFragment = new SystemNoticeFragment();
		feedbackFragment = new FeedbackFragment();

		deviceManageFragment = new DeviceManageFragment();
		myServiceFragment = new MyServiceFragment();
		myLinkageFragment = new LinkageFragment();

		// 将默认的摄像机列表fragment添加到主内容区
		fragmentTransaction.add(R.id.main_content, cameraListFragment, cameraListFragment.getFragmentId());
		// Each page is added under the tag from getFragmentId; getTag() returns that tag, and
		// leftItemClickListener compares it with the clicked menu tag.
		currentFragment = cameraListFragment;

		fragmentTransaction.commit();
	}

	// 左侧菜单监听事件
	AdapterView.OnItemClickListener leftItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 避免连续点击导致多次加载
			if (loading) {
				return;
			}

			// Each menu item is cast to String and used as a tag.
			String tag = (String) parent.getAdapter().getItem(position);
			// Separators and the page already shown only close the drawer; the other branches
			// below leave the drawer as it is.
			if (tag.equals("line") || tag.equals(currentFragment.getTag())) {
				// 只是变化的项才会主动切换
				drawerLayout.closeDrawer(leftDrawerView);
				return;
			}

			// mycameras, myPlace, deviceManage and myService call restoreDefaultFragment, which
			// returns to the camera list; other tags call switchFragment or open an activity; a
			// tag with no branch, such as "", changes no page but the menu is still redrawn.
			if (tag.equals("mycameras")) {
				restoreDefaultFragment(cameraListFragment);
			} else if (tag.equals("myPlace")) {
				restoreDefaultFragment(myLinkageFragment);
			} else if (tag.equals("deviceManage")) {
				restoreDefaultFragment(deviceManageFragment);
			} else if (tag.equals("myService")) {
				restoreDefaultFragment(myServiceFragment);
			} else if (tag.equals("myfavorites")) {
				IPCamApplication.getInstance().trackEvent("1_Main_Menu_Fav");
				openFavorites();
			} else if (tag.equals("account")) {
				IPCamApplication.getInstance().trackEvent("1_Main_Menu_Profile");
				switchFragment(accountFragment);
			} else if (tag.equals("personalSettings")) {
				switchFragment(accountFragment);
			} else if (tag.equals("generalsetting")) {
				switchFragment(generalSettingFragment);
			} else if (tag.equals("promotions")) {
				switchFragment(promotionsFragment);
				IPCamApplication.getInstance().trackEvent("1_Main_Menu_HotActivities");
			} else if (tag.equals("xiao_mi_mi")) {	//小蜜蜜
				IPCamApplication.getInstance().trackEvent("1_1_Main_Menu_XiaoMiMi");
				switchFragment(xiaoMiMiFragment);
			} else if (tag.equals("placeShare")) {
				switchFragment(myLinkageFragment);
			} else if (tag.equals("myLinkage")) {
				switchFragment(myLinkageFragment);
			} else if (tag.equals("about")) {
				switchFragment(aboutFragment);
			} else if (tag.equals("scanqrcode")) {
				switchFragment(scanQrCodeFragment);
			} else if (tag.equals("facerecognitionmanager")) {
				// FaceRecognitionShowNew is set to false before the face page shows;
				// switchToFragment does the same.
				PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo").putBoolean("com.closeli.cotcloud.aws.FaceRecognitionShowNew", false).apply();
				switchFragment(faceManagerFragment);
			} else if (tag.equals("simplicam_store")) {
				IPCamApplication.getInstance().trackEvent("1_Main_Menu_ZhiPinMall");
				switchFragment(simplicamStoreFragment);
			} else if (tag.equals("vip_section")) {
				// 已经进入vip专区，隐藏对应的提示
				PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo").putBoolean("HaveEnterVipSection", true).apply();
				switchFragment(vipSectionFragment);
			} else if (tag.equals("publiccamera")) {
				// 进入公众摄像机
				switchFragment(publicCameraFragment);
			} else if (tag.endsWith("hemu_system_notice")) {
				IPCamApplication.getInstance().trackEvent("1_Main_Menu_SystemMessage");
				switchFragment(systemNoticeFragment);
			} else if (tag.equals("feedback")) {
				IPCamApplication.getInstance().trackEvent("1_Main_Menu_Feedback");
				switchFragment(feedbackFragment);
			}

			((LeftMenuAdapter) leftListView.getAdapter()).notifyDataSetChanged();
		}
	};

	/** 打开添加摄像机页面 */
	final void openAddCamera() {
		// Either opens the camera type chooser with a slide-up animation, or gathers the account's
		// credentials and opens a setup screen picked by the product's setup type.
		if (AppConfig.hemuAddCameraEnabled) {
			startActivity(new Intent(this, HemuAddCameraChooseTypeActivity.class));
			overridePendingTransition(R.anim.slide_up_in, 0);
		} else {
			if (drawerLayout.isDrawerOpen(leftDrawerView)) {
				drawerLayout.closeDrawer(leftDrawerView);
			}
			String username;
			String password;
			String cloudToken;
			String unifiedId;
			// When the in-memory username is empty, the saved credentials are read from
			// preferences and a login is started with them; the intent below carries the values
			// just read.
			if (TextUtils.isEmpty(CloudService.username)) {
				// 从本地配置中恢复账号信息
				PreferenceStore ps = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
				username = ps.getString("com.closeli.cotcloud.aws.username", "");
				password = ps.getString("com.closeli.cotcloud.aws.password", "");
				cloudToken = ps.getString("com.closeli.cotcloud.aws.cloudtoken", "");
				unifiedId = ps.getString("com.closeli.cotcloud.aws.unifiedID", "");
				CloudService.login(this, username, password, cloudToken, unifiedId, null);
			} else {
				username = CloudService.username;
				password = CloudService.password;
				cloudToken = CloudService.getToken();
				unifiedId = CloudService.unifiedId;
			}
			Intent intent = new Intent();
			// Setup type 2 opens HemuSetupActivity, 1 opens AddNewDeviceActivity, and any other
			// value opens DeviceSetupActivity.
			if (AppConfig.productType.getSetupType() == 2) {
				intent.setClass(this, HemuSetupActivity.class);
			} else if (AppConfig.productType.getSetupType() == 1) {
				intent.setClass(this, AddNewDeviceActivity.class);
			} else {
				intent.setClass(this, DeviceSetupActivity.class);
				// When exactly one camera type exists, it is passed to the setup screen as an
				// extra.
				if (HemuCameraTypes.getTypes().length == 1) {
					intent.putExtra("com.closeli.cotcloud.aws.AddHeMuCameraType", HemuCameraTypes.getTypes()[0]);
				}
			}
			intent.putExtra("com.closeli.cotcloud.aws.username", username);
			intent.putExtra("com.closeli.cotcloud.aws.password", password);
			intent.putExtra("com.closeli.cotcloud.aws.cloudtoken", cloudToken);
			intent.putExtra("com.closeli.cotcloud.aws.unifiedID", unifiedId);
			intent.putExtra("com.closeli.cotcloud.aws.FromMain", true);
			startActivity(intent);
			cameraListFragment.setRefreshEnabled(false);
		}
	}

	/** 打开下载页面 */
	final void openDownloads() {
		Intent intent = new Intent();
		intent.setClass(this, DownloadActivity.class);
		startActivity(intent);
		cameraListFragment.setRefreshEnabled(false);
	}

	/** 打开收藏页面 */
	final void openFavorites() {
		Intent intent = new Intent();
		intent.putExtra("com.closeli.cotcloud.aws.src", "ArcSoftCloud");
		intent.putExtra("com.closeli.cotcloud.aws.iscloud", true);
		intent.putExtra("com.closeli.cotcloud.aws.fromplayer", true);
		intent.setClass(this, FavoritesActivity.class);
		startActivity(intent);
		cameraListFragment.setRefreshEnabled(false);
	}

	/**
	 * The camera list shows the icon or home-page title, the help button and the group title; any
	 * other page shows its own title and hides help and the group title.
	 */
	private void updateTopBarForFragment(MainFragment fragment) {
		if (fragment instanceof CameraListFragment) {
			appIconView.setVisibility(View.VISIBLE);
			if(AppConfig.homePageEnabled) {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(R.string.home_page);
				appIconView.setVisibility(View.GONE);
			} else {
				titleView.setVisibility(View.GONE);
			}
			if(AppConfig.supportHelp) {
				helpView.setVisibility(View.VISIBLE);
			}
			if(AppConfig.supportCameraGroup) {
				appIconView.setVisibility(View.GONE);
				findViewById(R.id.main_ll_group_title).setVisibility(View.VISIBLE);
			}

		} else {
			appIconView.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
			// getTitleValue may give a string resource id or text. Example: "About" throws
			// NumberFormatException and is shown as text; a number that names no string resource
			// makes setText throw Resources.NotFoundException and is also shown as its digits;
			// null shows as "null".
			Object title = fragment.getTitleValue();
			try {
				int titleId = Integer.parseInt(String.valueOf(title));
				titleView.setText(titleId);
			} catch (Exception e) {
				titleView.setText(String.valueOf(title));
			}

			helpView.setVisibility(View.GONE);
			if(AppConfig.supportCameraGroup) {
				findViewById(R.id.main_ll_group_title).setVisibility(View.GONE);
			}

			if (AppConfig.homePageEnabled) {
				if (fragment instanceof DeviceManageFragment) {
					((DeviceManageFragment) fragment).setListener(sceneListener);
					findViewById(R.id.main_ll_scene).setVisibility(View.VISIBLE);
					sceneListToggle.setVisibility(View.VISIBLE);
				} else if (fragment instanceof LinkageFragment) {
					((LinkageFragment) fragment).setListener(linkageListener);
					findViewById(R.id.main_ll_scene).setVisibility(View.VISIBLE);
					sceneListToggle.setVisibility(View.VISIBLE);
					findViewById(R.id.main_rl_linkage).setVisibility(View.VISIBLE);
				} else {
					sceneListToggle.setVisibility(View.GONE);
					findViewById(R.id.main_rl_linkage).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Public entry that picks a page by tag; unlike the menu click it calls the page's show(this),
	 * and for mycameras and myPlace it calls setActive(this, true) on the page already shown.
	 */
	public void switchToFragment(String tag) {
		if (currentFragment != null && tag.equals(currentFragment.getTag())) {
			return;
		}

		if (tag.equals("mycameras")) {
			currentFragment.setActive(this, true);
		} else if (tag.equals("myPlace")) {
			currentFragment.setActive(this, true);
		} else if (tag.equals("myfavorites")) {
		} else if (tag.equals("generalsetting")) {
			generalSettingFragment.show(this);
		} else if (tag.equals("personalSettings") || tag.equals("account")) {
			accountFragment.show(this);
		} else if (tag.equals("promotions")) {
			promotionsFragment.show(this);
			IPCamApplication.getInstance().trackEvent("1_Main_Menu_HotActivities");
		} else if (tag.equals("xiao_mi_mi")) {
			IPCamApplication.getInstance().trackEvent("1_1_Main_Menu_XiaoMiMi");
			xiaoMiMiFragment.show(this);
		} else if (tag.equals("socialnetwork")) {
			socialNetworkFragment.show(this);
		} else if (tag.equals("about")) {
			aboutFragment.show(this);
		} else if (tag.equals("latestnews")) {

		} else if (tag.equals("scanqrcode")) {
			scanQrCodeFragment.show(this);
		} else if (tag.equals("facerecognitionmanager")) {
			PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo").putBoolean("com.closeli.cotcloud.aws.FaceRecognitionShowNew", false).apply();
			faceManagerFragment.show(this);
		} else if (tag.equals("simplicam_store")) {
			IPCamApplication.getInstance().trackEvent("1_Main_Menu_ZhiPinMall");
			simplicamStoreFragment.show(this);
		} else if (tag.equals("vip_section")) {
			PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo").putBoolean("HaveEnterVipSection", true).apply();
			vipSectionFragment.show(this);
		} else if (tag.equals("publiccamera")) {
			publicCameraFragment.show(this);
		} else if (tag.endsWith("hemu_system_notice")) {
			IPCamApplication.getInstance().trackEvent("1_Main_Menu_SystemMessage");
			systemNoticeFragment.show(this);
		} else if (tag.equals("feedback")) {
			IPCamApplication.getInstance().trackEvent("1_Main_Menu_Feedback");
			feedbackFragment.show(this);
		} else if (tag.equals("deviceManage")) {
			deviceManageFragment.show(this);
		} else if (tag.equals("myService")) {
			myServiceFragment.show(this);
		} else if (tag.equals("myLinkage")) {
			myLinkageFragment.show(this);
		}

		((LeftMenuAdapter) leftListView.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void switchFragment(MainFragment fragment) {
		// Does nothing when the page is already shown. The camera list is never removed, so other
		// pages go over it; any other shown page is removed and deactivated in the same
		// transaction before the new page is added.
		if (currentFragment == null || !currentFragment.equals(fragment)) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			boolean needReturnFlag = (currentFragment != null && !(currentFragment instanceof CameraListFragment)) ? true : false;
			if (needReturnFlag) {
				fragmentTransaction.remove(currentFragment);
				currentFragment.setActive(this, false);
			}
			fragmentTransaction.add(R.id.main_content, fragment, fragment.getFragmentId());
			fragmentTransaction.commit();
			// currentFragment is set before the top bar and the multi-screen button are updated,
			// since both read the new page.
			currentFragment = fragment;

			updateTopBarForFragment(currentFragment);
			updateMultiPlayerView(currentFragment.getTag());

		}
	}

	@Override
	public void restoreDefaultFragment(MainFragment fragment) {
		// The fragment argument is not read: any shown page other than the camera list is removed,
		// which leaves the camera list that was never taken out.
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// 回到默认的摄像机列表
		if (!(currentFragment instanceof CameraListFragment)) {
			fragmentTransaction.remove(currentFragment);
			fragmentTransaction.commit();
			currentFragment = cameraListFragment;
			((BaseAdapter) leftListView.getAdapter()).notifyDataSetChanged();
		}

		// The top bar and the multi-screen button are refreshed in both cases.
		updateTopBarForFragment(currentFragment);
		updateMultiPlayerView(currentFragment.getTag());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than Back go to the default handling.
		boolean handled = true;
		// Back closes an open drawer first; otherwise the shown page may consume it through
		// handleKeyDown, and only then does the default handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (drawerLayout.isDrawerOpen(leftDrawerView)) {
				drawerLayout.closeDrawer(leftDrawerView);
			} else {
				if (currentFragment != null && currentFragment.handleKeyDown(keyCode, event)) {
					return handled;
				}
				return super.onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Not calling the superclass means no fragment or view state is saved, so a recreated screen
	 * is built from scratch in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存界面状态
	}

	/**
	 * Set by both startActivity overrides and cleared in onResume; onPause reads it to tell
	 * leaving for a screen started from here apart from leaving the app.
	 */
	public boolean launchingActivity = false;

	@Override
	public void startActivity(Intent intent) {
		Logger.info("DrawerMainActivity", "vvvvvvvvvvvvv");
		launchingActivity = true;
		// Each launch from this screen pauses camera list refresh, including the market link in
		// the rate dialog and the activities started by class name.
		cameraListFragment.setRefreshEnabled(false);
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int id) {
		Logger.info("DrawerMainActivity", "vvvvvvvvvvvv 22222222222 v");
		launchingActivity = true;
		cameraListFragment.setRefreshEnabled(false);
		super.startActivityForResult(intent, id);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			// Id 65535 builds an indeterminate progress dialog with no title that cannot be
			// cancelled; other ids go to the superclass.
			case 65535:
				final ProgressDialog mpd = new ProgressDialog(this);
				dialog = mpd;
				mpd.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mpd.setMessage(this.getString(R.string.loading));
				mpd.setIndeterminate(true);
				mpd.setCancelable(false);
				break;
		}

		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (PermissionUtils.isAllGranted(grantResults)) {
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/** ************************* Action Receivers ************************* */

	private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both logout actions only set logoutCompleted; ClientAvailable sets clientAvailable
			// and redraws the menu.
			if (!TextUtils.isEmpty(action)) {
				/**
				 * 判断是否此action是为了退出
				 */
				if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.logoutcompleted") || action.equalsIgnoreCase("com.closeli.cotcloud.aws.UpnsLogoutCompleted")) {
					logoutCompleted = true;
				} else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.ClientAvailable")) {
					clientAvailable = true;
					((LeftMenuAdapter) leftListView.getAdapter()).notifyDataSetChanged();
				} else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.updatefaceimprove")) {
					// 人脸识别更新时刷新左侧列表
					if (leftListView != null)
						leftListView.invalidateViews();
				}
			}
		}
	};

	/**
	 * Adding, changing or deleting a camera re-evaluates the multi-screen button, on the UI thread
	 * because it touches a view.
	 */
	private DeviceChangeListener deviceChangeListener = new DeviceChangeListener() {
		@Override
		public void onDeviceAdded(final CameraInfo newCamera) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateMultiPlayerView(currentFragment.getTag());
				}
			});
		}

		@Override
		public void onDeviceChanged(final CameraInfo updatedCamera) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateMultiPlayerView(currentFragment.getTag());
				}
			});
		}

		@Override
		public void onDeviceDeleted(final CameraInfo removedCamera) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateMultiPlayerView(currentFragment.getTag());
				}
			});
		}
	};

	/**
	 * Called only from onDestroy, with true.
	 */
	private void saveFirstShow(Context context, boolean isFirstCreate) {
		PreferenceStore ps = PreferenceStore.getInstance(context, "GeneralInfo");
		if (ps != null) {
			ps.putBoolean("com.closeli.cotcloud.aws.FirstShow", isFirstCreate);
			ps.apply();
		}
	}

	/**
	 * The button shows only on the camera list page, when a camera is selected (position >= 0) and
	 * multi-play is supported. Example: tag "about" hides it, and "mycameras" with position -1
	 * hides it too; the tag match ignores case.
	 */
	private void updateMultiPlayerView(String tag) {
		if (AppConfig.multiPlayerEnabled) {
			if ("mycameras".equalsIgnoreCase(tag) && cameraListFragment != null) {
				int position = cameraListFragment.getSelectedPosition();
				if (position >= 0 && MultiPlayerSupport.isSupported()) {
					multiPlayerView.setVisibility(View.VISIBLE);
				} else {
					if (multiPlayerView != null) {
						multiPlayerView.setVisibility(View.GONE);
					}
				}
			} else {
				if (multiPlayerView != null) {
					multiPlayerView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * EventBus delivers CameraCountEvent here on the main thread because of the method's name;
	 * type 2 refreshes the multi-screen button and type 3 reapplies the group GroupManager reports
	 * as selected.
	 */
	public void onEventMainThread(CameraCountEvent event) {
		switch (event.getType()) {
			case 2:
	            	updateMultiPlayerView(currentFragment.getTag());
				break;
			case 3:
				String groupId = GroupManager.getSelectedGroupId(getApplicationContext());
				updateGroupSelection(GroupDatabase.queryGroup(getContentResolver(), groupId));
				break;
		}
	}

	/**
	 * operationType tells the group screen whether to add or edit; its result comes back to
	 * onActivityResult under requestGroup.
	 */
	private void openCameraGroupActivity(String operationType) {
		Intent intent = new Intent();
		intent.putExtra("groupOperationType", operationType);
		intent.setClass(this, CameraGroupActivity.class);
		startActivityForResult(intent, requestGroup);
	}

	/**
	 * 同步最新的group数据
	 */
	private void syncGroups(List<CameraGroup> changed) {
		// 将更改的groups与groups中的相同id对应起来
		for (CameraGroup g : changed) {
			// For each fresh group, a case-insensitive id match copies its name and icon URL into
			// the existing object, and an unknown id is appended. Example: groups [A, B, C] and
			// fresh [A', D] become [A', B, C, D].
			boolean hit = false;
			for (CameraGroup cg : groups) {
				if (g.getId().equalsIgnoreCase(cg.getId())) {
					hit = true;
					cg.setName(g.getName());
					cg.setIconUrl(g.getIconUrl());
					break;
				}
			}
			if (!hit) {
				groups.add(g);
			}
		}
		// With unique ids, every fresh id is now in groups, so equal sizes mean nothing was
		// deleted. Example: sizes 4 and 2 differ, so B and C are removed, leaving [A', D].
		if (groups.size() != changed.size()) {
			List<CameraGroup> deleted = new ArrayList<CameraGroup>();
			for (CameraGroup cg : groups) {
				boolean hit = false;
				for (CameraGroup g : changed) {
					if (g.getId().equalsIgnoreCase(cg.getId())) {
						hit = true;
					}
				}
				if (!hit) {
					deleted.add(cg);
				}
			}
			groups.removeAll(deleted);
		}
	}

	/** ************************* About Group ************************* */
	private int measureListHeight(ListView listv) {
		// Inflates every row through the adapter, measures it with UNSPECIFIED specs and sums only
		// the rows' heights; a list without an adapter gives 0.
		ListAdapter mAdapter = listv.getAdapter();
		int totalHeight = 0;
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View mView = mAdapter.getView(i, null, listv);
				mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				totalHeight += mView.getMeasuredHeight();
			}
		}
		return totalHeight;
	}

	/**
	 * group 展开列表尺寸调整
	 *
	 * @param listHeight ： 列表最大高度
	 */
	private void sizeGroupDialog(Dialog di, ListView listv, int listHeight) {

		// Runs after show(): pins the dialog window to the top of the screen, caps the list at
		// listHeight and sets groupDialogView as the content at the display's full width.
		Window dialogWindow = di.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		dialogWindow.setGravity(Gravity.TOP);
		// With TOP gravity, lp.y moves the window down by the top bar's height, so the dialog
		// opens just under it.
		lp.y = findViewById(R.id.main_rl_top_bar).getHeight(); // 新位置Y坐标
		dialogWindow.setAttributes(lp);

		ViewGroup.LayoutParams params = listv.getLayoutParams();
		int listViewHeight = measureListHeight(listv);
		int maxHeight = listHeight;
		// Example: rows summing to 700 px with a listHeight of 500 fix the list at 500; rows
		// summing to 300 px use WRAP_CONTENT.
		if (listViewHeight > maxHeight) {
			params.height = maxHeight;
		} else {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		listv.setLayoutParams(params);
		di.setContentView(groupDialogView, new RelativeLayout.LayoutParams(this.getWindowManager().getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * null selects "all cameras" with group id "", any other group that group. The toggle's tag
	 * holds the selected group id.
	 */
	private void updateGroupSelection(CameraGroup cg) {
		if (cg == null) {
			String allCameras = getString(R.string.hemu_group_dialog_all_camera);
			groupToggle.setText(allCameras);
			groupToggle.setTag("");
			// Unchecking the toggle also runs its listener, which dismisses the group dialog.
			groupToggle.setChecked(false);
			if (cameraListFragment != null) {
				// The camera list gets the same group id as the toggle's tag, "" for all cameras.
				cameraListFragment.setGroupId("");
			}
		} else {
			String name = cg.getName();
			groupToggle.setText(name);
			groupToggle.setTag(cg.getId());
			groupToggle.setChecked(false);
			if (cameraListFragment != null) {
				cameraListFragment.setGroupId(cg.getId());
			}
		}
	}

	/**
	 * Fetches the server's face model string, matches its entries to local persons by id and saves
	 * only the persons whose model changed.
	 */
	private class LoadPersonInfoTask implements Runnable {
		@Override
		public void run() {
			List<PersonInfo> pifs = PersonInfoManager.getInstance().getPersonInfos(getApplicationContext());
			List<PersonInfo> changed = new ArrayList<PersonInfo>();
			try {
				// get() blocks this worker thread until the model string arrives; any exception,
				// here or in the parsing below, stops matching, but the persons already collected
				// are still saved.
				String model = ApiManager.getFaceRecModel(getResources().getBoolean(R.bool.is_dial_cotcloud)).get();
				String[] modelItem;
				// An empty model string or no local persons skips matching, and nothing is saved.
				if (!TextUtils.isEmpty(model) && pifs.size() > 0) {
					// Entries are separated by ';' and fields by ':'; field 0 is matched with
					// localId and field 2 is parsed as modelId. Example: "7:x:42" matches localId
					// "7" and sets modelId to 42 and model to the whole entry.
					String[] models = model.split(";");
					for (PersonInfo pif : pifs) {
						boolean hit = false;
						for (String item : models) {
							modelItem = item.split(":");
							if (pif.localId.equals(modelItem[0])) {
								hit = true;
								// An existing model is kept; only a person with an empty model
								// takes the server's entry.
								if (TextUtils.isEmpty(pif.model)) {
									pif.modelId = Long.valueOf(modelItem[2]);
									pif.model = item;
									changed.add(pif);
								}
								break;
							}
						}
						// A person missing from the server's list loses its model, but only when
						// restored is set.
						if (!hit && pif.restored) {
							pif.model = null;
							changed.add(pif);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			for (PersonInfo pif : changed) {
				PersonInfoManager.getInstance().saveOrUpdate(getApplicationContext(), pif);
			}
		}

	}

	private LinkageListener linkageListener = new LinkageListener() {
		@Override
		public void onLimitCountChanged(int count) {
			findViewById(R.id.linkage_note).setVisibility(View.VISIBLE);
			// A positive count replaces every "1" in the note with the count, adds a leading "*"
			// and disables adding; 0 hides the note and enables adding; a negative count leaves
			// the note shown and the add button unchanged.
			if (count > 0) {
				String limitNote = getString(R.string.linkage_limit_note);
				((TextView) findViewById(R.id.linkage_note)).setText("*" + limitNote.replace("1", String.valueOf(count)));
				findViewById(R.id.linkage_add).setEnabled(false);
			} else if (count == 0) {
				findViewById(R.id.linkage_note).setVisibility(View.GONE);
				findViewById(R.id.linkage_add).setEnabled(true);
			}
		}
	};

	private SceneListener sceneListener = new SceneListener() {
		@Override
		public void onSceneListUpdated(SceneList sceneList) {
			// When the scene list updates, the listener registers itself again on the
			// device-manage page if that page is shown.
			if (currentFragment instanceof DeviceManageFragment) {
				((DeviceManageFragment) currentFragment).setListener(sceneListener);
			}
		}

		@Override
		public void onSceneListShown(boolean shown) {
			// Keeps the toggle in step with the page; setChecked runs the toggle's listener only
			// when the state changes, which calls showSceneList or showDeviceList again.
			if (currentFragment instanceof DeviceManageFragment) {
				sceneListShown = shown;
				sceneListToggle.setChecked(shown);
			}
		}
	};
}
