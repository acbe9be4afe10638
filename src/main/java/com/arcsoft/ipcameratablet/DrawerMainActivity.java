/*
 * Runs the tablet main screen: a side drawer of page ids, a top bar, and a content area. The
 * content area's base page is the camera list fragment, which stays for the activity's whole life
 * while other pages are added over it and removed again. onCreate fills the drawer ids, then
 * builds views and fragments, then starts the rate prompt check, the badge receiver and optional
 * background loading; the camera list fragment gets each lifecycle call and new intents forwarded.
 * Drawer taps go through selectDrawerItem or start other activities, and switchFragment and
 * restoreDefaultFragment swap pages and set which top bar, logout and remove-account views show.
 * currentFragment is the shared state that every page change reads and updates.
 */
package com.arcsoft.ipcameratablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.CameraGroupActivity;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.ProductType;
import com.arcsoft.closeli.analytics.ActivityTracker;
import com.arcsoft.closeli.api.ApiManager;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.CameraGroup;
import com.arcsoft.closeli.database.GroupDatabase;
import com.arcsoft.closeli.discovery.HemuCameraTypes;
import com.arcsoft.closeli.discovery.DeviceSetupActivity;
import com.arcsoft.closeli.discovery.HemuAddCameraChooseTypeActivity;
import com.arcsoft.closeli.discovery.HemuSetupActivity;
import com.arcsoft.closeli.event.MainEvent;
import com.arcsoft.closeli.fragment.AboutFragment;
import com.arcsoft.closeli.fragment.AccountFragment;
import com.arcsoft.closeli.fragment.FaceManagerFragment;
import com.arcsoft.closeli.fragment.FeedbackFragment;
import com.arcsoft.closeli.fragment.MainFragment;
import com.arcsoft.closeli.fragment.SystemNoticeFragment;
import com.arcsoft.closeli.fragment.CameraListFragment;
import com.arcsoft.closeli.fragment.PublicCameraFragment;
import com.arcsoft.closeli.fragment.SimplicamStoreFragment;
import com.arcsoft.closeli.fragment.SocialNetworkFragment;
import com.arcsoft.closeli.fragment.VipSectionFragment;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.manager.DeviceEventListener;
import com.arcsoft.closeli.manager.GroupManager;
import com.arcsoft.closeli.player.MultiPlayerSupport;
import com.arcsoft.closeli.share.FacebookShare;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseFragmentActivity;
import com.arcsoft.closeli.MultiPlayerActivity;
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
 * The class-wide suppression covers the deprecated platform calls used below, such as
 * Display.getHeight and DrawerLayout.setDrawerListener.
 */
@SuppressWarnings("deprecation")
public class DrawerMainActivity extends BaseFragmentActivity {

    private static final String TAG = DrawerMainActivity.class.getSimpleName();

    /**
     * Public, static and mutable, so a new value is shared by every instance of this activity and
     * by any code that reads these fields.
     */
    public static int pageSize = 25;
    public static int initialMode = 1;

    DrawerLayout drawerLayout;
    public ListView drawerList;

    /**
     * Ordered page ids for the drawer, filled once by initDrawerItems before initViews creates the
     * drawer adapter. Every id is followed by a "line" entry, and empty strings are placed between
     * groups of ids.
     */
    List<String> drawerItems = new ArrayList<String>();
    /**
     * The page now shown in main_content. It starts as mainFragment and is replaced by
     * switchFragment and restoreDefaultFragment; the back key, drawer selection and the
     * multi-player button all read it.
     */
    MainFragment currentFragment;

    /**
     * Created in initFragments, which runs inside initViews during onCreate. Every lifecycle
     * method below dereferences it, so onCreate must finish initViews before any of them run.
     */
    CameraListFragment mainFragment;
    private SocialNetworkFragment socialFragment;
    private FaceManagerFragment faceManagerFragment;
    private SimplicamStoreFragment simplicamStoreFragment;
    private VipSectionFragment vipFragment;
    private PublicCameraFragment publicCameraFragment;
    private SystemNoticeFragment noticeFragment;
    private FeedbackFragment feedbackFragment;
    private AboutFragment aboutFragment;
    AccountFragment accountFragment;

    /**
     * True while the group popup is open. The toggle listener reads it to decide between show and
     * dismiss. The dismiss listener and both add/edit buttons reset it, so a tap outside the popup
     * also clears it.
     */
    boolean groupDialogShowing = false;
    ListView groupListView;
    List<CameraGroup> groups;
    GroupListAdapter groupAdapter;
    private View groupDialogView;
    Dialog groupDialog;
    /**
     * Shows the selected group's name, and its tag holds that group's id, with "" meaning all
     * cameras. updateGroupSelection compares against this tag.
     */
    ToggleButton groupToggle;

    /**
     * Set by updateSettingsBadge from preferences; when either is true the settings button uses
     * its "new" background.
     */
    public boolean faceRecognitionNew = false;
    boolean vipSectionNew = false;

    /**
     * Visible only while the account page is current; switchFragment and restoreDefaultFragment
     * hide these views on every other page.
     */
    View logoutView;
    View removeView;
    View removeDivider;

    private View appIcon;
    private TextView titleView;

    private ImageButton settingsButton;
    /**
     * Assigned only when multi-player is enabled and supported; otherwise it stays null and
     * updateMyCamerasButton does nothing.
     */
    private View multiPlayerView;

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_tablet);
        
        // Request code 1 marks this permission request; onRequestPermissionsResult below receives
        // the outcome.
        PermissionUtils.requestPermissions(this, PermissionUtils.REQUIRED_PERMISSIONS, 1);
        
        // Both registrations are undone in onDestroy. onEventMainThread receives MainEvents only
        // after the EventBus registration here.
        CameraManager.getInstance().addListener(deviceEventListener);
        EventBus.getDefault().register(this);

        // Must run before initViews, because initViews creates the drawer adapter from this list.
        initDrawerItems();
        // Creates every fragment and assigns settingsButton, so onStart's use of mainFragment and
        // the updateSettingsBadge call below both depend on this running first.
        initViews();

        checkRateApp();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.closeli.cotcloud.aws.ClientAvailable");
        // Each broadcast of this action recomputes the settings badge; the receiver is
        // unregistered in onDestroy.
        registerReceiver(clientAvailableReceiver, intentfilter);

        // Sets the initial settings button background; it needs settingsButton, which initViews
        // assigned above.
        updateSettingsBadge();
        
        if(AppConfig.faceRecognitionEnabled) {
            // Person info loads on a separate named thread with the application context, so
            // onCreate does not wait for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    QueryThread queryThread = new QueryThread();
                    queryThread.loadPersonInfo(getApplicationContext());
                }
            }, "LoadPersonInfoTask").start();
        }

        if(AppConfig.bindPhoneNoticeEnabled) {
            // When the feature is on, the flag is written as true on every onCreate, whatever
            // value it held before.
            PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo").putBoolean("NoticeBindPhone", true).commit();
        }
    }

    @Override
    public void onStart() {
        Logger.debug(TAG, "TimeTest MainActivity onStart end: " + Long.toString(System.currentTimeMillis()));

        super.onStart();
        // The camera list fragment gets its start, resume, pause and stop calls from here, each
        // after the matching super call.
        mainFragment.onActivityStart();
        
        ActivityTracker.onStart(DrawerMainActivity.this);
	}

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "TimeTest MainActivity onResume end: " + Long.toString(System.currentTimeMillis()));

        mainFragment.onActivityResume();

        // The API manager is resumed first and then asked to refresh, each time this screen comes
        // back to the foreground.
        ApiManager.resume();
        ApiManager.refresh();
    }

    @Override
    public void onPause() {
        Logger.debug(TAG, "TimeTest MainActivity onPause end: " + Long.toString(System.currentTimeMillis()));

        super.onPause();
        mainFragment.onActivityPause();
    }

    @Override
    public void onStop() {
        Logger.debug(TAG, "TimeTest MainActivity onStop end: " + Long.toString(System.currentTimeMillis()));

        super.onStop();
        mainFragment.onActivityStop();
        
        ActivityTracker.onStop(this);
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "TimeTest MainActivity onDestroy end: " + Long.toString(System.currentTimeMillis()) +
                " is finished by user : " + isFinishing());

        // The fragment and listener releases run before super.onDestroy. Each unregister pairs
        // with a registration made in onCreate.
        mainFragment.onActivityDestroy();
        socialFragment.release();
        CameraManager.getInstance().removeListener(deviceEventListener);
        EventBus.getDefault().unregister(this);
        unregisterReceiver(clientAvailableReceiver);
        // The first-show flag is written as true on each destroy, whether or not the user is
        // finishing the activity.
        setFirstShowFlag(this, true);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug(TAG, "TimeTest MainActivity onNewIntent end: " + Long.toString(System.currentTimeMillis()));
        super.onNewIntent(intent);
        // New intents for this running instance go to the camera list fragment, whichever page is
        // showing.
        mainFragment.onNewIntent(intent);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // the instance state is deliberately not saved
    }

    private void initViews() {

    	// logoutView and removeView are null-checked before use, but settingsView and the help
    	// view are used directly, so those ids must exist in main_tablet.
    	appIcon = findViewById(R.id.app_icon);
        titleView = (TextView) findViewById(R.id.topbar_title);

        logoutView = findViewById(R.id.main_rl_logout);
        if (logoutView != null) {
            logoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logout and removal are delegated to the account fragment, which gets the
                    // activity.
                    accountFragment.logout(DrawerMainActivity.this);
                }
            });
        }

        removeDivider = findViewById(R.id.remove_divider);

        removeView = findViewById(R.id.main_rl_remove);
        if (removeView != null) {
            // When account removal is off, both views are hidden here, and switchFragment keeps them
            // hidden on the account page too.
            if (!AppConfig.supportRemoveAccount) {
                removeView.setVisibility(View.GONE);
                removeDivider.setVisibility(View.GONE);
            }

            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountFragment.removeAccount(DrawerMainActivity.this);
                }
            });
        }

        settingsButton = (ImageButton) findViewById(R.id.main_btn_settings);
        View settingsView = findViewById(R.id.main_rl_settings);
        settingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
                // Auto refresh on the camera list is switched off when settings opens; nothing in
                // this class switches it back on.
                mainFragment.setRefreshEnabled(false);
            }
        });

        if (AppConfig.supportHelp) {
            findViewById(R.id.main_rl_help).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new WelcomeFragment goes through switchFragment, so the top bar switches
                    // to title mode and the help view is hidden while it shows.
                    switchFragment(new WelcomeFragment());
                }
            });
        } else {
            findViewById(R.id.main_rl_help).setVisibility(View.GONE);
        }

        // The multi-player entry is wired only when both the flag and device support hold;
        // otherwise multiPlayerView stays null.
        if(AppConfig.multiPlayerEnabled && MultiPlayerSupport.isSupported()) {
            multiPlayerView = findViewById(R.id.main_rl_multi_player);
            multiPlayerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), MultiPlayerActivity.class);
                    startActivity(intent);
                }
            });
        }

        // At this point mainFragment is still null because initFragments runs later, so the
        // multi-player view, if present, is set to GONE. It can appear later through
        // switchFragment, restoreDefaultFragment or a type 2 MainEvent.
        updateMyCamerasButton("mycameras");

        drawerLayout = (DrawerLayout) findViewById(R.id.main_layout);

        // All four drawer callbacks are empty; opening and closing the drawer triggers nothing in
        // this class.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        drawerList = (ListView) findViewById(R.id.left_drawer);

        DrawerItemAdapter drawerAdapter = new DrawerItemAdapter(this);
        // Drawer rows route through drawerItemClickListener, which reads each row view's tag
        // rather than the position.
        drawerList.setOnItemClickListener(drawerItemClickListener);
        drawerList.setAdapter(drawerAdapter);

        // Must come before bindTopBar, which dereferences noticeFragment created in initFragments.
        initFragments();

        View topBar = findViewById(R.id.main_rl_top_bar);
        noticeFragment.bindTopBar(topBar);

        // The VIP logo replaces the app icon only when the account is VIP and the "ShowVipPrompt"
        // preference has been set to false.
        if (CloudService.isVip() && !PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo").getBoolean("ShowVipPrompt", true)) {
            ((ImageView) appIcon).setImageResource(R.drawable.logo_closeli_vip);
        }

        // With camera groups on, the group title row takes the app icon's place in the top bar,
        // and the popup and toggle below are built.
        if (AppConfig.supportCameraGroup) {
            appIcon.setVisibility(View.GONE);
            findViewById(R.id.main_ll_group_title).setVisibility(View.VISIBLE);

            // The popup is created once and reused; positionDialog sets its content view each time
            // it opens.
            groupDialog = new AlertDialog.Builder(this, R.style.PopupDialog).create();
            groupDialog.setCanceledOnTouchOutside(true);
            groupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    groupDialogShowing = false;
                }
            });

            // Inflated with no parent; if inflation returns null, the popup buttons, the list and
            // groupToggle are all left unset.
            groupDialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.group_dialog, null);
            if (groupDialogView != null) {
                groupDialogView.setAlpha(0.8f);

                groupDialogView.findViewById(R.id.dialog_iv_add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both buttons close the popup and then open CameraGroupActivity for
                        // result with request code 2, which onActivityResult handles.
                        groupDialog.dismiss();
                        groupDialogShowing = false;

                        openCameraGroupActivity(CameraGroupActivity.GROUP_ADD);
                    }
                });
                groupDialogView.findViewById(R.id.dialog_iv_edit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        groupDialog.dismiss();
                        groupDialogShowing = false;

                        openCameraGroupActivity(CameraGroupActivity.GROUP_EDIT);
                    }
                });

                // A snapshot of the groups when the views are built; mergeGroups is the method
                // here that updates this list in place.
                groups = GroupManager.getGroups(getApplicationContext());
                groupListView = (ListView)groupDialogView.findViewById(R.id.dialog_lv_group);
                groupAdapter = new GroupListAdapter(this);
                groupListView.setAdapter(groupAdapter);
                groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        groupDialog.dismiss();
                        // Row 0 stands for all cameras and is stored as the empty group id; other
                        // rows are CameraGroup entries from the adapter. The choice is saved under
                        // "GroupId" so the next onCreate restores it.
                        if(i == 0){
                            if(groupToggle != null){
                                groupToggle.setText(getString(R.string.hemu_group_dialog_all_camera));
                                groupToggle.setTag("");
                            }
                            mainFragment.setGroupId("");
                            PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo")
                                    .putString("GroupId", "").commit();
                        }else{
                            // For rows above 0, the adapter's getItem is cast to CameraGroup, so
                            // it must return CameraGroup objects for those positions.
                            CameraGroup group = (CameraGroup)groupAdapter.getItem(i);
                            if(groupToggle != null){
                                groupToggle.setText(group.getName());
                                groupToggle.setTag(group.getId());
                            }
                            mainFragment.setGroupId(group.getId());
                            PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo")
                                    .putString("GroupId", group.getId()).commit();
                        }
                    }
                });

                groupToggle = (ToggleButton) findViewById(R.id.main_tb_show_grouplist);
                // Restores the last saved choice. A saved id whose group the database no longer
                // returns falls back to the all-cameras label with an empty tag, the same as when
                // nothing was saved.
                String groupId = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo").getString("GroupId", "");
                if(!TextUtils.isEmpty(groupId)){
                    CameraGroup group = GroupDatabase.queryGroup(getContentResolver(), groupId);
                    if(group != null){
                        groupToggle.setText(group.getName());
                        groupToggle.setTag(group.getId());
                    }else{
                        String groupAll = getString(R.string.hemu_group_dialog_all_camera);
                        groupToggle.setText(groupAll);
                        groupToggle.setTag("");
                    }
                }else{
                    String groupAll = getString(R.string.hemu_group_dialog_all_camera);
                    groupToggle.setText(groupAll);
                    groupToggle.setTag("");
                }
                groupToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // isPressed() tells a user tap apart from setChecked calls in code, such
                        // as in updateGroupSelection, so only a tap opens or closes the dialog.
                        // A tap opens the list when it is closed and closes it otherwise, whichever
                        // way the toggle flips: the layout starts it checked and code unchecks it.
                        if (compoundButton.isPressed()) {
                            if (!groupDialogShowing) {
                                groupDialog.show();
                                groupDialogShowing = true;

                                // The list is capped at the screen height minus the top bar
                                // height. For example, a 1200-pixel screen with a 100-pixel bar
                                // gives a 1100-pixel cap.
                                Window window = groupDialog.getWindow();
                                int screenHeight = window.getWindowManager().getDefaultDisplay().getHeight();
                                int maxHeight = screenHeight - findViewById(R.id.main_rl_top_bar).getHeight();
                                positionDialog(groupDialog, groupListView, maxHeight);
                            } else {
                                groupDialog.dismiss();
                                groupDialogShowing = false;
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * With every flag off and no VIP, the list is mycameras, line, "", line, account, line, "",
     * line, about, line: ten entries. Each enabled feature inserts its id and a "line" entry in
     * the fixed position shown.
     */
    private void initDrawerItems() {
        drawerItems.add("mycameras");
        drawerItems.add("line");

        if (AppConfig.publicCameraEnabled) {
            drawerItems.add("publiccamera");
            drawerItems.add("line");
        }

        if (AppConfig.favoritesEnabled) {
            drawerItems.add("myfavorites");
            drawerItems.add("line");
        }

        if (AppConfig.faceRecognitionEnabled) {
            // Empty ids are placed between groups of real ids; a row whose view has no tag is
            // ignored by drawerItemClickListener.
            drawerItems.add("");
            drawerItems.add("line");

            drawerItems.add("facerecognitionmanager");
            drawerItems.add("line");
        }

        drawerItems.add("");
        drawerItems.add("line");

        drawerItems.add("account");
        drawerItems.add("line");

        // VIP status is checked once, here, so a change later in the session does not add or
        // remove this entry.
        if (CloudService.isVip()) {
            drawerItems.add("vip_section");
            drawerItems.add("line");
        }

        if (AppConfig.facebookEnabled || AppConfig.supportSocialNetwork) {
            drawerItems.add("socialnetwork");
            drawerItems.add("line");
        }

        drawerItems.add("");
        drawerItems.add("line");

        if (AppConfig.simplicamStoreEnabled) {
            drawerItems.add("simplicam_store");
            drawerItems.add("line");

            drawerItems.add("");
            drawerItems.add("line");
        }

        if (AppConfig.systemNoticeEnabled) {
            drawerItems.add("hemu_system_notice");
            drawerItems.add("line");

            drawerItems.add("");
            drawerItems.add("line");
        }

        if (AppConfig.feedbackEnabled) {
            drawerItems.add("feedback");
            drawerItems.add("line");
        }

        drawerItems.add("about");
        drawerItems.add("line");
    }

    /**
     * All pages are created up front and reused for the activity's lifetime; only the camera list
     * is added now and becomes currentFragment. commit schedules the transaction rather than
     * running it at once.
     */
    private void initFragments() {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        mainFragment = new CameraListFragment();
        aboutFragment = new AboutFragment();
        accountFragment = new AccountFragment();
        socialFragment = new SocialNetworkFragment();
        faceManagerFragment = new FaceManagerFragment();
        simplicamStoreFragment = new SimplicamStoreFragment();
        vipFragment = new VipSectionFragment();
        publicCameraFragment = new PublicCameraFragment();
        noticeFragment = new SystemNoticeFragment();
        feedbackFragment = new FeedbackFragment();

        transaction.add(R.id.main_content, mainFragment);
        currentFragment = mainFragment;

        transaction.commit();
    }

    /**
     * "RateTimestamp" holds one of three states: -1 when no value has been stored, 0 when the user
     * chose rate or cancel and will not be asked again, or the time at which the next 30-day wait
     * began. When Play services are unavailable nothing is read or stored.
     */
    private void checkRateApp() {
        if (AppConfig.rateAppEnabled) {
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (status != ConnectionResult.SUCCESS) {
                Logger.error(TAG, String.format("Connect Google play service failed: %s, skip to check rate app", status));
            } else {
                final PreferenceStore store = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
                long lastRateTime = store.getLong("RateTimestamp", -1L);
                long now = System.currentTimeMillis();
                // The first check with Play services available only starts the clock and shows no
                // prompt.
                if (lastRateTime == -1) {
                    store.putLong("RateTimestamp", now).commit();
                } else if (lastRateTime != 0 && now - lastRateTime >= 30L * 24 * 3600 * 1000) {

                    DialogBuilder.newBuilder(DrawerMainActivity.this)
                            .setTitle(getString(R.string.rate_title, AppUtils.getAppName(getApplicationContext())))
                            .setMessage(R.string.rate_content)
                            .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Writing 0 stops all future prompts, because the check above
                                    // requires a nonzero time.
                                    store.putLong("RateTimestamp", 0L).commit();

                                    // 跳转到GooglePlay
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // The market scheme opens this app's store page.
                                        // ActivityNotFoundException is caught when no installed
                                        // app handles that URI.
                                        intent.setData(Uri.parse(String.format("market://details?id=%s", getPackageName())));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        Logger.error(TAG, "Google Play not found");
                                    }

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
                                    store.putLong("RateTimestamp", 0L).commit();

                                    dialog.dismiss();
                                }
                            })
                            .create().show();

                    // Runs right after show(), before any button is clicked, so the stored time
                    // moves to now, and a later "rate now" or "cancel" click overwrites it with 0.
                    store.putLong("RateTimestamp", now).commit();
                }
            }
        }
    }

    /**
     * The row view's tag, not its position, decides the action. The add-camera and favorites tags
     * start activities and return early, so this path does not close the drawer for them.
     */
    AdapterView.OnItemClickListener drawerItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Rows whose view has no tag do nothing and leave the drawer open.
            if (v.getTag() != null) {
                String tag = String.valueOf(v.getTag());
                if ("addcamera".equals(tag)) {
                    openAddCamera();
                    return;
                } else if ("myfavorites".equals(tag)) {
                    openFavorites();
                    return;
                }

                selectDrawerItem(tag);
                drawerLayout.closeDrawer(drawerList);
            }
        }
    };

    /**
     * Picks one of three ways to add a camera: the product type checked first, the add-camera
     * flag, or the default setup flow. Only the default flow closes the drawer, and it passes
     * account credentials to the setup activity as extras.
     */
    final void openAddCamera() {
        if (AppConfig.productType == ProductType.ChinaMobile) {
            try {
                // The target activity is looked up by class name at run time; when that class is
                // not in the app, only an error is logged and nothing starts.
                Intent intent = new Intent(this, Class.forName("com.cmcc.hemuyi.discovery.AddCameraActivity"));
                intent.putExtra("com.closeli.cotcloud.aws.qrcodeisforaddcamera", true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up_in, 0);
            } catch (ClassNotFoundException e) {
                Logger.error(TAG, "Not found AddCameraActivity class");
            }
        } else if (AppConfig.hemuAddCameraEnabled) {
            startActivity(new Intent(this, HemuAddCameraChooseTypeActivity.class));
            overridePendingTransition(R.anim.slide_up_in, 0);
        } else {
            if (drawerLayout.isDrawerOpen(drawerList)) {
                drawerLayout.closeDrawer(drawerList);
            }

            String username;
            String password;
            String cloudToken;
            String unifiedID;
            // When no username is held in memory, the stored username, password, token and id are
            // read, a login is started with them, and those stored values are passed on in the
            // extras below.
            if (TextUtils.isEmpty(CloudService.username)) {
                PreferenceStore store = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
                username = store.getString("com.closeli.cotcloud.aws.username", "");
                password = store.getString("com.closeli.cotcloud.aws.password", "");
                cloudToken = store.getString("com.closeli.cotcloud.aws.cloudtoken", "");
                unifiedID = store.getString("com.closeli.cotcloud.aws.unifiedID", "");

                CloudService.login(this, username, password, cloudToken, unifiedID, null);
            } else {
                username = CloudService.username;
                password = CloudService.password;
                cloudToken = CloudService.getToken();
                unifiedID = CloudService.unifiedId;
            }

            Intent intent = new Intent();

            // Setup type 2 selects one setup activity. Any other type uses DeviceSetupActivity,
            // which gets a preset camera type when exactly one type is defined.
            if (AppConfig.productType.getSetupType() == 2) {
                intent.setClass(this, HemuSetupActivity.class);
            } else {
                intent.setClass(this, DeviceSetupActivity.class);

                if (HemuCameraTypes.getTypes().length == 1) {
                    intent.putExtra("com.closeli.cotcloud.aws.AddHeMuCameraType", HemuCameraTypes.getTypes()[0]);
                }
            }

            intent.putExtra("com.closeli.cotcloud.aws.username", username);
            intent.putExtra("com.closeli.cotcloud.aws.password", password);
            intent.putExtra("com.closeli.cotcloud.aws.cloudtoken", cloudToken);
            intent.putExtra("com.closeli.cotcloud.aws.unifiedID", unifiedID);
            intent.putExtra("com.closeli.cotcloud.aws.FromMain", true);
            startActivity(intent);
        }
    }

    @Override
    public void switchFragment(MainFragment fragment) {

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (fragment instanceof CameraListFragment) {
            if (AppConfig.supportHelp) {
                findViewById(R.id.main_rl_help).setVisibility(View.VISIBLE);
            }
            appIcon.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);

            if (AppConfig.supportCameraGroup) {
                appIcon.setVisibility(View.GONE);
                findViewById(R.id.main_ll_group_title).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.main_rl_help).setVisibility(View.GONE);
            appIcon.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            // A title whose string form parses as an int is used as a string resource id. Any
            // other value, such as plain text, makes parseInt throw, and the catch sets the text
            // as it is.
            Object title = fragment.getTitleValue();
            try {
                titleView.setText(Integer.parseInt(String.valueOf(title)));
            } catch (Exception e) {
                titleView.setText(String.valueOf(title));
            }

            if (AppConfig.supportCameraGroup) {
                findViewById(R.id.main_ll_group_title).setVisibility(View.GONE);
            }
        }

        // Logout and remove are shown only on the account page, and remove only when account
        // removal is supported.
        if (fragment instanceof AccountFragment) {
            logoutView.setVisibility(View.VISIBLE);

            if (AppConfig.supportRemoveAccount) {
                removeView.setVisibility(View.VISIBLE);
                removeDivider.setVisibility(View.VISIBLE);
            }
        } else {
            logoutView.setVisibility(View.GONE);
            removeView.setVisibility(View.GONE);
            removeDivider.setVisibility(View.GONE);
        }

        // The main page is kept and never passed to setActive. Any other current page gets
        // setActive(this, false) before the new page goes into main_content.
        boolean back = currentFragment != null && !(currentFragment instanceof CameraListFragment);
        if (back) {
            transaction.remove(currentFragment);
            currentFragment.setActive(this, false);
        }

        // The new page is added, not replaced, so the camera list underneath stays attached the
        // whole time.
        transaction.add(R.id.main_content, fragment);
        transaction.commit();

        currentFragment = fragment;

        // The multi-player view is re-evaluated for the new page; it can show only when the page
        // id is "mycameras".
        updateMyCamerasButton(currentFragment.getFragmentId());
    }

    @Override
    public void restoreDefaultFragment(MainFragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment instanceof CameraListFragment) {
            if (AppConfig.supportHelp) {
                findViewById(R.id.main_rl_help).setVisibility(View.VISIBLE);
            }
            appIcon.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);

            if (AppConfig.supportCameraGroup) {
                appIcon.setVisibility(View.GONE);
                findViewById(R.id.main_ll_group_title).setVisibility(View.VISIBLE);
            }
        } else {
            // Only the current page is removed; mainFragment was never removed, so it shows again
            // without being added back.
            transaction.remove(currentFragment);
            transaction.commit();
            currentFragment = mainFragment;

            if (AppConfig.supportHelp) {
                findViewById(R.id.main_rl_help).setVisibility(View.VISIBLE);
            }
            appIcon.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            logoutView.setVisibility(View.GONE);
            removeView.setVisibility(View.GONE);
            removeDivider.setVisibility(View.GONE);

            // The drawer rows are refreshed so they match the page now current.
            BaseAdapter adapter = (BaseAdapter) drawerList.getAdapter();
            adapter.notifyDataSetChanged();

            if (AppConfig.supportHelp) {
                findViewById(R.id.main_rl_help).setVisibility(View.VISIBLE);
            }
            appIcon.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);

            if (AppConfig.supportCameraGroup) {
                appIcon.setVisibility(View.GONE);
                findViewById(R.id.main_ll_group_title).setVisibility(View.VISIBLE);
            }
        }

        updateMyCamerasButton(currentFragment.getFragmentId());
    }

    /**
     * Opens the favorites activity with source and mode extras. Like settings, it switches off
     * auto refresh on the camera list, and nothing in this class switches it back on.
     */
    final void openFavorites() {
        Intent intent = new Intent();
        intent.putExtra("com.closeli.cotcloud.aws.src", "ArcSoftCloud");
        intent.putExtra("com.closeli.cotcloud.aws.iscloud", true);
        intent.putExtra("com.closeli.cotcloud.aws.fromplayer", true);

        intent.setClass(this, FavoritesActivityEx.class);
        startActivity(intent);

        mainFragment.setRefreshEnabled(false);
    }

    /**
     * Ends with a drawer redraw after every branch except the early return for the page already
     * shown. Every page but "mycameras" is opened through the fragment's show(this), which gets
     * the activity.
     */
    public void selectDrawerItem(String itemId) {
        if (currentFragment != null && itemId.equals(currentFragment.getFragmentId())) {
            // already showing this page
            return;
        } else if ("mycameras".equals(itemId)) {
            // "mycameras" has no show call; the current page gets setActive(this, true) instead.
            currentFragment.setActive(this, true);
        } else if ("myfavorites".equals(itemId)) {
            // no page for this item
        } else if ("socialnetwork".equals(itemId)) {
            socialFragment.show(this);
        } else if ("account".equals(itemId)) {
            accountFragment.show(this);
        } else if ("latestnews".equals(itemId) || "welcome".equals(itemId)) {
            // no page for these items
        } else if ("about".equals(itemId)) {
            aboutFragment.show(this);
        } else if ("facerecognitionmanager".equals(itemId)) {
            // Opening face management clears its "new" flag first, so the badge recompute right
            // after no longer counts it.
            PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo")
                    .putBoolean("com.closeli.cotcloud.aws.FaceRecognitionShowNew", false).commit();
            updateSettingsBadge();
            faceManagerFragment.show(this);
        } else if ("simplicam_store".equals(itemId)) {
            simplicamStoreFragment.show(this);
        } else if ("vip_section".equals(itemId)) {
            // Entering the VIP section records the visit, which turns vipSectionNew false on the
            // next badge recompute.
            PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo")
                    .putBoolean("HaveEnterVipSection", true).commit();
            updateSettingsBadge();
            vipFragment.show(this);
        } else if("publiccamera".equals(itemId)) {
            publicCameraFragment.show(this);
        } else if(itemId.endsWith("hemu_system_notice")){
            noticeFragment.show(this);
        } else if("feedback".equals(itemId)) {
            feedbackFragment.show(this);
        }

        BaseAdapter adapter = (BaseAdapter) drawerList.getAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * The face flag defaults to true until selectDrawerItem writes false. The VIP flag is true
     * until the VIP section has been entered. For example, with face recognition on and the page
     * never opened, the button gets the "new" background. A flag whose feature check fails keeps
     * its last value.
     */
    private void updateSettingsBadge() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");

        if (AppConfig.faceRecognitionEnabled) {
            faceRecognitionNew = preferenceStore.getBoolean("com.closeli.cotcloud.aws.FaceRecognitionShowNew", true);
        }

        if (CloudService.isVip()) {
            vipSectionNew = !preferenceStore.getBoolean("HaveEnterVipSection", false);
        }

        if (faceRecognitionNew || vipSectionNew) {
            settingsButton.setBackgroundResource(R.drawable.btn_settings_new_style);
        } else {
            settingsButton.setBackgroundResource(R.drawable.btn_settings_style);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keys other than back go to the default handling
        boolean processed = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(drawerList)) {
                drawerLayout.closeDrawer(drawerList);
            } else if (currentFragment == null || !currentFragment.handleKeyDown(keyCode, event)) {
                processed = super.onKeyDown(keyCode, event);
            }
        } else {
            processed = super.onKeyDown(keyCode, event);
        }

        return processed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 results are passed to the camera list only while it is the current page.
        if (requestCode == 1) {
            if (currentFragment instanceof CameraListFragment) {
                ((CameraListFragment) currentFragment).onActivityResult(requestCode, resultCode, intent);
            }
        }
        else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // Request code 2 comes from openCameraGroupActivity. A result with a non-empty
                // group id is looked up in the database and applied through updateGroupSelection.
                String groupId = intent.getStringExtra("groupId");
                if(!TextUtils.isEmpty(groupId)){
                    CameraGroup group = GroupDatabase.queryGroup(getContentResolver(), groupId);
                    updateGroupSelection(group);
                }
            }
        }
        // When sharing is enabled, every result, whatever its request code, is also passed to the
        // share callback manager before super.
        if (AppConfig.facebookEnabled) {
            FacebookShare.getInstance().getCallbackManager().onActivityResult(requestCode, resultCode, intent);
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Registered in onCreate for the client-available action; each broadcast recomputes the
     * settings badge from preferences.
     */
    private final BroadcastReceiver clientAvailableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSettingsBadge();
        }
    };

    /**
     * Added to CameraManager in onCreate and removed in onDestroy; its one callback does nothing
     * here.
     */
    private DeviceEventListener deviceEventListener = new DeviceEventListener() {

        @Override
        public void onCameraSetAvailable() {

        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionUtils.isAllGranted(grantResults)) {

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The preference store is null-checked before writing, and commit runs after putBoolean.
     */
    private void setFirstShowFlag(Context context, boolean isFirstShow) {
        PreferenceStore preferenceStore =
                PreferenceStore.getInstance(context, "GeneralInfo");
        if (preferenceStore != null) {
            preferenceStore.putBoolean("com.closeli.cotcloud.aws.FirstShow", isFirstShow);
            preferenceStore.commit();
        }
    }

    /**
     * Makes groups match addedGroups, comparing ids without case. Existing groups get their name
     * and cameras updated, and new ones are appended. For example, [A, B] merged with [A2, C],
     * where A2 has A's id, gives [A, B, C], then B is dropped to leave [A, C].
     */
    private void mergeGroups(List<CameraGroup> addedGroups) {
        for(CameraGroup addedGroup : addedGroups){
            boolean isExist = false;
            for(CameraGroup group : groups){
                if(addedGroup.getId().equalsIgnoreCase(group.getId())){
                    group.setName(addedGroup.getName());
                    group.setCameraItems(addedGroup.getCameraItems());
                    isExist = true;
                    break;
                }
            }
            if(!isExist){
                groups.add(addedGroup);
            }
        }
        // The removal pass runs only when the sizes differ after merging; in the example, 3
        // against 2 triggers it.
        if(groups.size() != addedGroups.size()){
            List<CameraGroup> groupsToRemove = new ArrayList<CameraGroup>();
            for(CameraGroup group : groups){
                boolean isExist = false;
                for(CameraGroup addedGroup : addedGroups){
                    if(addedGroup.getId().equalsIgnoreCase(group.getId())){
                        isExist = true;
                        break;
                    }
                }
                if(!isExist){
                    groupsToRemove.add(group);
                }
            }
            groups.removeAll(groupsToRemove);
        }
    }

    /**
     * Request code 2 ties the result to the group branch in onActivityResult.
     */
    private void openCameraGroupActivity(String operationType){
        Intent intent = new Intent();
        intent.putExtra("groupOperationType", operationType);
        intent.setClass(this, CameraGroupActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * Sums each row's height, measured with no size limit; an empty list or a missing adapter
     * gives 0.
     */
    private int measureListHeight(ListView list) {

        int totalHeight = 0;
        ListAdapter adapter = list.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Each row is built fresh through the adapter with no recycled view, so the cost
                // grows with the row count each time the popup opens.
                View listItem = adapter.getView(i, null, list);
                listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                totalHeight += listItem.getMeasuredHeight();
            }
        }

        return totalHeight;
    }

    /**
     * Places the popup at the top with a y offset equal to the top bar's height, so it opens just
     * below the bar. The list height is capped at maxHeight, and the shared popup view is set as
     * the content at a fixed 800-pixel width.
     */
    private void positionDialog(Dialog dialog, ListView list, int maxHeight) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.TOP);
        lp.y = findViewById(R.id.main_rl_top_bar).getHeight();
        window.setAttributes(lp);

        ViewGroup.LayoutParams params = list.getLayoutParams();
        // For example, rows totalling 1300 pixels against an 1100-pixel cap fix the list at 1100
        // and it scrolls. At 900 pixels it wraps its content.
        if (measureListHeight(list) > maxHeight) {
            params.height = maxHeight;
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        list.setLayoutParams(params);

        int dialogWidth = 800;
        RelativeLayout.LayoutParams dialogParams = new RelativeLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(groupDialogView, dialogParams);
    }

    /**
     * Shows the multi-player entry only on the "mycameras" page when the feature is on and
     * supported and the camera list holds more than one camera. With two cameras it shows; with
     * one, or on any other page, it is hidden.
     */
    private void updateMyCamerasButton(String fragmentId) {
        if(multiPlayerView != null) {
            if (AppConfig.multiPlayerEnabled
                    && "mycameras".equalsIgnoreCase(fragmentId)
                    && mainFragment != null
                    && mainFragment.getCameraCount() > 1
                    && MultiPlayerSupport.isSupported()) {
                multiPlayerView.setVisibility(View.VISIBLE);
            } else {
                multiPlayerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Delivered on the main thread once EventBus registration in onCreate has run. Type 2
     * re-checks the multi-player entry for the current page, type 3 reloads the selected group,
     * and other types are ignored.
     */
    public void onEventMainThread(MainEvent event) {
        switch (event.getType()){
            case 2:
                updateMyCamerasButton(currentFragment.getFragmentId());
                break;
            case 3: {
                String groupId = GroupManager.getSelectedGroupId(getApplicationContext());
                CameraGroup group = GroupDatabase.queryGroup(getContentResolver(), groupId);
                updateGroupSelection(group);
                break;
            }
            default:
                break;
        }
    }

    /**
     * A null group resets the toggle to all cameras, unchecks it and clears the camera list's
     * group. A non-null group acts only when its id equals the toggle's tag, which refreshes the
     * shown name. Unchecking here is not a user press, so the toggle listener leaves the popup
     * alone.
     */
    private void updateGroupSelection(CameraGroup group){
        if(group == null){
            String groupAll = getString(R.string.hemu_group_dialog_all_camera);
            groupToggle.setText(groupAll);
            groupToggle.setChecked(false);
            if(mainFragment != null){
                mainFragment.setGroupId("");
            }
        }else{
            if(group.getId().equals(groupToggle.getTag())){
                String groupName = group.getName();
                groupToggle.setText(groupName);
                groupToggle.setChecked(false);
                if(mainFragment != null){
                    mainFragment.setGroupId(group.getId());
                }
            }
        }
    }
}
