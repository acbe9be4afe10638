/*
 * Shows the recorded videos of one camera as swipeable pages, one RecordedVideosPage per mode,
 * with a shared calendar popup for choosing dates. onCreate reads the camera identity from intent
 * extras, then builds the views, then the pages, then checks the DVR subscription, and registers a
 * broadcast receiver that refreshes or unlocks the pages as video-list events arrive. For cloud
 * cameras it posts a handler loop that keeps requesting the video list until a loading flag is
 * cleared. The static flags RecordedVideosPage.isLoading and isClosed are shared with the pages
 * and the polling runnables, and onDestroy undoes all of this setup.
 */
package com.arcsoft.closeli;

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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.arcsoft.closeli.analytics.StatsEvent;
import com.arcsoft.closeli.analytics.StatsStep;
import com.arcsoft.closeli.analytics.StatsTracker;
import com.arcsoft.closeli.calendar.MonthActivity;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.connect.CameraConnector;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.purchase.CloseliServiceActivity;
import com.arcsoft.closeli.purchase.DVRPlanActivity;
import com.arcsoft.closeli.purchase.HemuDVRPlanPurchaseActivity;
import com.arcsoft.closeli.purchase.PurchaseChecker;
import com.arcsoft.closeli.setting.CameraSettingActivity;
import com.arcsoft.closeli.ui.CalendarPopup;
import com.arcsoft.closeli.ui.DvrCallback;
import com.arcsoft.closeli.ui.RecordedVideosPage;
import com.arcsoft.closeli.analytics.ActivityTracker;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.PermissionUtils;
import com.arcsoft.closeli.utils.TimeZoneUtils;
import com.arcsoft.closeli.viewpagerindicator.UnderlineTabPageIndicator;
import com.arcsoft.closeli.widget.CancelableViewPager;
import com.arcsoft.homelink.entity.RecordVideoInfo;
import com.arcsoft.ipcameratablet.widget.ExpandableListGridView;
import com.closeli.cotcloud.aws.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Recorded videos main ui controller class
 */

public class RecordedVideosWithModeActivity extends BaseActivity implements View.OnTouchListener {
    /**
     * Tag for the lifecycle and broadcast log lines; the handler and radio-group logs use their
     * own literal string instead.
     */
    private final String logTag = "RecordedVideosActivity";

    Context context;
    /**
     * Filled from intent extras in onCreate: source picks the camera in the subscription checks
     * and the camera dialog, while macId picks cameraInfo and is compared with the device id
     * carried by each broadcast.
     */
    String source = "";
    String macId = "";
    String deviceId = "";
    String deviceName = "";
    /**
     * Stays -1 when the intent carries no service id, which makes checkSubscription ask
     * PurchaseChecker instead; a value of 0 leads to the subscribe dialog.
     */
    int dvrServiceId = -1;
    private ProgressDialog progressDialog = null;
    CameraInfo cameraInfo;
    boolean isCloud = false;
    /**
     * True only when the intent carried a positive timestamp; it lets a completed broadcast start
     * the last-timestamp poll, and is cleared by the checknew broadcast or by onDestroy.
     */
    boolean needChecked = false;
    long timestamp = -1;
    /**
     * Set once by the back key so finish is called only once; it also makes the receiver ignore
     * any broadcast that arrives afterwards.
     */
    boolean activityFinished = false;
    /**
     * Index into pages used by the calendar, edit, handler and receiver code; initPages sets it to
     * 0.
     */
    int currentPage = 0;

    private boolean fromPlayer = false;
    /**
     * Group position from the date-change broadcast, applied and reset to -1 by the next
     * EXPANDLIST message.
     */
    int pendingGroupPosition = -1;
    /**
     * Created only when no service id came with the intent, and cancelled in onDestroy.
     */
    PurchaseChecker purchaseTask = null;

    CancelableViewPager viewPager;
    UnderlineTabPageIndicator tabIndicator;

    List<RecordedVideosPage> pages;
    /**
     * One popup shared by every page; while it shows, broadcasts skip their refresh and the back
     * key only dismisses it.
     */
    CalendarPopup editMode;
    CameraDialog dialog;

    VideoPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_recorded_videos_with_mode);

        // Static flag shared with the pages; a new instance clears it because onDestroy of an
        // earlier one leaves it true.
        RecordedVideosPage.isClosed = false;
        overridePendingTransition(0, 0);
        context = this;
        // Extras are read as CharSequence and cast, so a missing extra leaves the field null
        // rather than the empty default.
        source = (String) getIntent().getCharSequenceExtra("com.closeli.cotcloud.aws.src");
        isCloud = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.iscloud", false);
        fromPlayer = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.fromplayer", false);
        macId = (String) getIntent().getCharSequenceExtra("com.closeli.cotcloud.aws.macid");
        deviceId = (String) getIntent().getCharSequenceExtra("com.closeli.cotcloud.aws.did");
        deviceName = (String) getIntent().getCharSequenceExtra("com.closeli.cotcloud.aws.devicename");
        dvrServiceId = getIntent().getIntExtra("com.closeli.cotcloud.aws.dvrserviceid", -1);
        timestamp = getIntent().getLongExtra("com.closeli.cotcloud.aws.timestamp", -1);
        // With no timestamp extra the default -1 gives false, so the last-timestamp poll is never
        // started.
        needChecked = timestamp > 0;

        // HemuPro builds fall back to findCamera when getCamera has no entry for this mac id.
        cameraInfo = CameraManager.getInstance().getCamera(macId);
        if (cameraInfo == null && AppConfig.productType == ProductType.HemuPro) {
            cameraInfo = CameraManager.getInstance().findCamera(macId);
        }
        // Order matters: initPages passes the editMode built by initViews to each page, and
        // checkSubscription loops over the pages that initPages creates.
        initViews();
        initPages();
        checkSubscription();

        // The receiver is registered for this activity's lifetime and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.closeli.cotcloud.aws.videochanged");
        filter.addAction("com.closeli.cotcloud.aws.videocompleted");
        filter.addAction("com.closeli.cotcloud.aws.videofailed");
        filter.addAction("com.closeli.cotcloud.aws.videodatechange");
        filter.addAction("com.closeli.cotcloud.aws.checknew");
        filter.addAction("recordedvideo.statuschanged");
        context.registerReceiver(receiver, filter);

        // For cloud cameras a request for the video list is sent after 1 s and then every 5 s,
        // until isLoading is cleared by a completed or failed broadcast or by the back key on the
        // loading dialog.
        if (isCloud) {
            RecordedVideosPage.isLoading = true;
            showLoading(null, getString(R.string.loading_message), false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!RecordedVideosPage.isLoading) {
                        return;
                    }
                    Link sendAllCommand = new Link(Link.getVideoChanged, macId, "");
                    LinkManager.send(sendAllCommand);
                    handler.postDelayed(this, 5000);
                }
            }, 1000);

        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes the calendar popup; a later one finishes the activity.
        if (editMode != null && editMode.isShowing()) {
            editMode.dismiss();
        } else {
            if(!activityFinished){
                activityFinished = true;
                finish();
            }
        }
    }

    private void checkSubscription() {
        // Runs only when the purchase page is enabled and the app is active, and only for a camera
        // that is unknown or can buy DVR; a service id from the intent is applied at once,
        // otherwise PurchaseChecker looks it up.
        if (AppConfig.showDvrPurchasePage && AppConfig.isActive) {
            CameraInfo exist = CameraManager.getInstance().getCamera(source);

            if (exist == null && AppConfig.productType == ProductType.HemuPro) {
                exist = CameraManager.getInstance().findCamera(source);
            }
            if (exist == null || exist.canPurchaseDvr()) {
                if (dvrServiceId != -1) {
                    for (RecordedVideosPage page : pages) {
                        page.setDvrServiceId(dvrServiceId);
                    }
                    if(dvrServiceId == 0){
                        showSubscribeDialog();
                    }
                } else {
                    // The callback parses serviceStatus: "0" becomes 0, is pushed to every page
                    // and opens the subscribe dialog, while a value that cannot be parsed leaves
                    // dvrServiceId unchanged.
                    purchaseTask = new PurchaseChecker(deviceId, mData -> {
                        if (mData != null) {
                            String s = (String) mData.get("serviceStatus");
                            try {
                                dvrServiceId = Integer.parseInt(s);
                                for (RecordedVideosPage page : pages) {
                                    page.setDvrServiceId(dvrServiceId);
                                }
                                if(dvrServiceId == 0){
                                    showSubscribeDialog();
                                }
                            } catch (Exception e) {
                                // keep the current service id when the status cannot be read
                            }
                        }
                    });
                    purchaseTask.start();
                }
            }
        }

    }

    /**
     * Because && binds tighter than ||, visibility only blocks the dialog on SDK versions below
     * 11; a disabled purchase page, an inactive app or the HongTu product always does.
     */
    public void showSubscribeDialog() {
        if (!isVisble() && AppUtils.getSdkVersion() < 11 || !AppConfig.showDvrPurchasePage || !AppConfig.isActive || AppConfig.productType == ProductType.HongTu
                ) {
            return;
        }
        // The camera check is repeated here because the handler's SHOW_SUBSCRIBE case also calls
        // this method, not only checkSubscription.
        CameraInfo exist = CameraManager.getInstance().getCamera(source);

        if (exist == null && AppConfig.productType == ProductType.HemuPro) {
            exist = CameraManager.getInstance().findCamera(source);
        }
        if (exist == null || exist.canPurchaseDvr()) {
            AlertDialog dialog = DialogBuilder.newBuilder(context)
                    .setTitle(context.getResources().getString(R.string.bummer))
                    .setMessage(String.format(context.getResources().getString(R.string.recorded_new_dvr), AppUtils.getAppName(context)))
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    })
                    .setPositiveButton(R.string.dvr_subscribe, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The purchase screen depends on the build: Closeli gets its service
                            // page, simple cloud play gets the Hemu plan page, and any other build
                            // gets the generic DVR plan page; each receives the mac id and device
                            // id.
                            Intent intent = new Intent();
                            if (AppConfig.productType == ProductType.Closeli) {
                                intent.setClass(RecordedVideosWithModeActivity.this, CloseliServiceActivity.class);
                            }else if(AppConfig.isSimpleCloudplay){
                                intent.setClass(RecordedVideosWithModeActivity.this, HemuDVRPlanPurchaseActivity.class);
                            } else {
                                intent.setClass(RecordedVideosWithModeActivity.this, DVRPlanActivity.class);
                            }
                            intent.putExtra("com.closeli.cotcloud.aws.src", macId);
                            intent.putExtra("com.closeli.cotcloud.aws.did", deviceId);
                            startActivity(intent);
                        }
                    })
                    .create();
            // Disable canceling dialog
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Handed to every page, which calls it to open the purchase screen or to show and hide the
     * shared loading dialog; string is a string resource id.
     */
    DvrCallback dvrCallback = new DvrCallback() {

        @Override
        public void onSubscribe() {
            // Picks the same purchase screen by the same product rules as the subscribe dialog.
            Intent intent = new Intent();
            if (AppConfig.productType == ProductType.Closeli) {
                intent.setClass(RecordedVideosWithModeActivity.this, CloseliServiceActivity.class);
            } else if(AppConfig.isSimpleCloudplay){
                intent.setClass(RecordedVideosWithModeActivity.this, HemuDVRPlanPurchaseActivity.class);
            }else {
                intent.setClass(RecordedVideosWithModeActivity.this, DVRPlanActivity.class);
            }
            intent.putExtra("com.closeli.cotcloud.aws.src", macId);
            intent.putExtra("com.closeli.cotcloud.aws.did", deviceId);
            startActivity(intent);
        }

        @Override
        public void onLoadingChanged(boolean dialogShow, int string) {
            // Showing replaces any dialog that is already open, since showLoading dismisses the
            // old one first.
            if (dialogShow) {
                showLoading(null, getString(string), false);
            } else {
                dismissLoading();
            }
        }

    };

    /**
     * Builds the popup and camera dialog before anything else, because initPages hands editMode to
     * each page.
     */
    private void initViews() {

        editMode = new CalendarPopup(this, macId);
        dialog = new CameraDialog(context, source);

        TextView view = (TextView) findViewById(R.id.recorded_video_tv_title);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is registered on the settings screen's instance before it is
                // opened, so a rename there can update this title.
                CameraSettingActivity activity = CameraSettingActivity.getInstance(RecordedVideosWithModeActivity.this);
                activity.setCameraNameListener(cameraNameListener);
                Intent intent = new Intent();
                intent.putExtra("com.closeli.cotcloud.aws.src", macId);
                intent.setClass(context, CameraSettingActivity.class);
                context.startActivity(intent);
            }
        });

        // The title text is always set, but the title shows only when the screen was opened from
        // the player.
        if (fromPlayer) {
            view.setText(deviceName);
            view.setVisibility(View.VISIBLE);

        } else {
            view.setText(deviceName);
            view.setVisibility(View.GONE);
        }
        // Assigned after the click handler is built; that handler reads the field when it is
        // tapped, so it still gets this listener.
        cameraNameListener = new CameraNameListener() {

            @Override
            public void onCameraNameChanged(String id, String name) {
                // A name change reported for the camera shown here updates the title and reloads
                // the pages.
                if (macId.equals(id)) {
                    deviceName = name;
                    ((TextView) findViewById(R.id.recorded_video_tv_title)).setText(name);
                    pagerAdapter.refresh();
                }
            }

        };

        // Root whose child count updatePermissionTip uses to tell whether the tip is shown.
        rootLayout = (ViewGroup)findViewById(R.id.recorded_root_ll);
        findViewById(R.id.recorded_video_ib_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the month view with the current page's mode, its start date (the current
                // time if the page is null) and its list of dates as a serializable extra.
                Intent intent = new Intent();
                intent.putExtra("com.closeli.cotcloud.aws.src", source);
                intent.putExtra("com.closeli.cotcloud.aws.macid", macId);
                intent.putExtra("com.closeli.cotcloud.aws.devicename", deviceName);
                intent.putExtra("com.closeli.cotcloud.aws.mode", modeForPosition(currentPage));
                intent.putExtra("com.closeli.cotcloud.aws.fromdate", pages.get(currentPage) == null ? System.currentTimeMillis() : pages.get(currentPage).getFromDate());
                Bundle dateBundle = new Bundle();
                dateBundle.putSerializable("com.closeli.cotcloud.aws.datelist", (Serializable) pages.get(currentPage).getDateList());
                intent.putExtras(dateBundle);
                intent.setClass(context, MonthActivity.class);
                context.startActivity(intent);
            }
        });

        editButton = (TextView)findViewById(R.id.recorded_video_edit);
        // HongTu builds turn the edit button into a live-preview button that opens the player for
        // this camera.
        if (AppConfig.productType == ProductType.HongTu) {
            view.setText(getString(R.string.hongtu_select_title));
            editButton.setText(getString(R.string.live));
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    StatsTracker.track(StatsEvent.LivePreview, StatsStep.Step1);
                    Intent intent = new Intent();
                    intent.putExtra("com.closeli.cotcloud.aws.src", macId);
                    intent.setClass(RecordedVideosWithModeActivity.this, Player1Activity.class);
                    startActivity(intent);
                }
            });
        } else {
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the calendar: hiding it unlocks swiping and returns the page to its
                    // list; showing it loads the page's start date and dates into the popup and
                    // locks swiping, so the pager stays on the page the popup was filled from.
                    if (pages.get(currentPage) != null) {
                        // show calendar
                        if (editMode.isShowing()) {
                            editMode.dismiss();
                            viewPager.setCanScroll(true);
                            pages.get(currentPage).onCalendarHidden();
                            pages.get(currentPage).showList();
                        } else {
                            editMode.setVisibility(pages.get(currentPage) == null ? System.currentTimeMillis() : pages.get(currentPage).getFromDate());
                            editMode.calendarView.setDateList(pages.get(currentPage).getDateList());
                            viewPager.setCanScroll(false);
                            pages.get(currentPage).showCalendar();
                            pages.get(currentPage).onCalendarShown();
                        }
                    }
                }
            });
        }
    }

    /**
     * Maps a pager position to the mode of the page built there, following the order used by
     * initPages; for example, with person and motion shown and no 3G platform the pages are -1, 2,
     * 3, 1, and position 3 gives 1. With none of the three flags it always gives 2.
     */
    final int modeForPosition(int p) {
        int mode = 2;
        if (AppConfig.showPerson || AppConfig.showMotion || AppConfig.is3GPlatform) {
            switch (p) {
                case 0:
                    mode = -1;
                    break;
                case 1:
                    mode = 2;
                    break;
                case 2:
                    mode = AppConfig.showPerson ? 3 : (AppConfig.showMotion ? 1 : 4);
                    break;
                case 3:
                    mode = AppConfig.showPerson && AppConfig.showMotion ? 1 : 4;
                    break;
                case 4:
                    mode = 4;
                    break;
                default:
                    mode = -1;
                    break;
            }
        }
        return mode;
    }

    private void initPages() {
        // HongTu builds get two fixed pages, modes 4 and 2, switched by a radio group instead of a
        // tab indicator; no page-change listener is attached here.
        if (AppConfig.productType == ProductType.HongTu) {
            pages = new ArrayList<RecordedVideosPage>();
            pages.add(new RecordedVideosPage(this, 4, editMode, dvrCallback));
            pages.add(new RecordedVideosPage(this, 2, editMode, dvrCallback));
            pagerAdapter = new VideoPagerAdapter(this, pages);
            viewPager = (CancelableViewPager)findViewById(R.id.vPager);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);
            RadioGroup group = (RadioGroup)findViewById(R.id.page_recorded_videos_with_mode_ll_trip_title);
            group.setVisibility(View.VISIBLE);
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    Log.d("RecordedVideosActivity","checkedId is :" + i);
                    // The popup is closed before switching, since it was filled for the page being
                    // left.
                    if (editMode!=null&&editMode.isShowing()) {
                        editMode.dismiss();
                    }

                    if (i == R.id.page_recorded_videos_with_mode_ll_trip_tv_photo) {
                        Log.d("RecordedVideosActivity","checkedId is :photo");
                        viewPager.setCurrentItem(0);
                    } else if (i == R.id.page_recorded_videos_with_mode_ll_trip_tv_video) {
                        Log.d("RecordedVideosActivity","checkedId is :video");
                        viewPager.setCurrentItem(1);
                    }

                }
            });
        } else {
            viewPager = (CancelableViewPager)findViewById(R.id.vPager);
            tabIndicator = (UnderlineTabPageIndicator) findViewById(R.id.icontitle);
            pages = new ArrayList<RecordedVideosPage>();
            // With none of the three flags the tab bar is hidden and the only page is mode 2;
            // otherwise the all-modes page (-1) comes first.
            if (!AppConfig.showPerson && !AppConfig.showMotion && !AppConfig.is3GPlatform) {
                tabIndicator.setVisibility(View.GONE);
            } else {
                pages.add(new RecordedVideosPage(this, -1, editMode, dvrCallback));
            }
            pages.add(new RecordedVideosPage(this, 2, editMode, dvrCallback));

            if (AppConfig.showPerson) {
                pages.add(new RecordedVideosPage(this, 3, editMode, dvrCallback));
            }
            if (AppConfig.showMotion) {
                pages.add(new RecordedVideosPage(this, 1, editMode, dvrCallback));
            }
            if (AppConfig.is3GPlatform) {
                pages.add(new RecordedVideosPage(this, 4, editMode, dvrCallback));
            }

            // Pages are added in the same order modeForPosition assumes, so adding or reordering
            // one here needs a matching change there.
            pagerAdapter = new VideoPagerAdapter(this, pages);
            viewPager.setOnTouchListener(this);
            viewPager.setAdapter(pagerAdapter);
            // Both branches start on page 0; only the tabbed one attaches the indicator and its
            // page-change listener.
            if (AppConfig.showPerson || AppConfig.showMotion || AppConfig.is3GPlatform) {

                tabIndicator.setViewPager(viewPager);
                tabIndicator.setOnPageChangeListener(new PageChangeListener(this));
                viewPager.setCurrentItem(0);
                currentPage = 0;

            } else {
                viewPager.setCurrentItem(0);
                currentPage = 0;
            }
        }
    }

    /**
     * Returning false leaves every touch to the pager's own handling.
     */
    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Set first so the last-timestamp poll sees it; cancelling the purchase task stops its
        // callback from touching pages that are being released.
        RecordedVideosPage.isClosed = true;
        dismissLoading();
        Log.i(logTag, "OnDestroy isClosed = true");
        if (purchaseTask != null) {
            purchaseTask.cancel();
            purchaseTask = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // The adapter is detached from the pager before the adapter releases its pages.
        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager.setAdapter(null);
        }

        if (pagerAdapter != null && pages != null) {
            pagerAdapter.release();
        }
        if (editMode != null) {
            editMode.dismiss();
        }
        // Also ends that polling loop at its next check.
        needChecked = false;
        // Drops both polling runnables and any queued handler message, so none runs against the
        // released pages.
        handler.removeCallbacksAndMessages(null);
        CameraConnector.setReconnect(false);
        unregisterReceiver(receiver);
        ActivityTracker.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // On every return the pages refresh and any pending date group is selected; the permission
        // tip is checked 400 ms later.
        if (pagerAdapter != null) {
            handler.sendEmptyMessage(EXPANDLIST);
        }
        TimeZoneUtils.update(this);
        handler.sendEmptyMessageDelayed(UPDATE_PREMISSIONTIP, 400);

        for (RecordedVideosPage page : pages) {
            page.resume();
        }
        super.onResume();
    }

    private CameraNameListener cameraNameListener;
    /**
     * Message codes for the handler below; EXPANDLIST is sent by onResume and UPDATE_PREMISSIONTIP
     * follows it 400 ms later.
     */
    private final static int EXPANDLIST = 3;
    private final static int SHOW_SUBSCRIBE = 2;
    private final static int UPDATE_THUMBSIZE = 1;
    private final static  int UPDATE_PREMISSIONTIP = 6;

    /**
     * Runs on the looper of the thread that builds the activity, which is also where the posted
     * polling runnables run.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_THUMBSIZE:
                    pages.get(currentPage).updateThumbSize(modeForPosition(currentPage));
                    break;
                case SHOW_SUBSCRIBE:
                    for (RecordedVideosPage page : pages) {
                        page.setDvrServiceId(dvrServiceId);
                    }
                    if(dvrServiceId == 0){
                        showSubscribeDialog();
                    }
                    break;
                case EXPANDLIST:
                    // Opens the date group chosen by the last date-change broadcast on the current
                    // page's list, then clears the request so a later resume does not repeat it.
                    if (pendingGroupPosition != -1) {
                        ExpandableListGridView listview = (ExpandableListGridView) pages
                                .get(currentPage).getView().findViewById(R.id.video_date_list);
                        listview.setSelectedGroup(pendingGroupPosition);
                    }
                    pendingGroupPosition = -1;
                    pagerAdapter.refresh();
                    break;

                case UPDATE_PREMISSIONTIP:
                    updatePermissionTip();
                    break;
                default:
                    break;
            }

            // Returning false lets the Handler's own handleMessage run too.
            return false;
        }
    });

    private ViewGroup rootLayout;
    private TextView editButton;
    private TextView permissionTipView;

    /**
     * Assumes the root has three children without the tip and four with it, the tip at index 1:
     * with storage permission granted and four children the tip is removed, and without it and
     * three children a new tip is inserted.
     */
    final void updatePermissionTip(){
        if(PermissionUtils.hasPermissions(this, PermissionUtils.STORAGE_PERMISSIONS)) {
            if(rootLayout.getChildCount() == 4) {
                rootLayout.removeViewAt(1);
            }
        } else if(rootLayout.getChildCount() == 3) {
            View v = LayoutInflater.from(this).inflate(R.layout.permission_tip, null);
            permissionTipView = (TextView) v.findViewById(R.id.permission_tip_tv);
            // The tip text fills the stub with the favorites label and the product's display name.
            String ab = AppConfig.productType.getDisplayName(this);
            String content = String.format(getResources().getString(R.string.permission_storage_content_stub),
                    getResources().getString(R.string.my_favorites), ab);
            permissionTipView.setText(content);
            rootLayout.addView(v, 1);
        }
    }

    final void showLoading(String title, String msg, boolean canCancel) {
        // Only one loading dialog exists at a time; the previous one is dismissed first.
        dismissLoading();
        progressDialog = ProgressDialog.show(context, title, msg, true, true);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
        // Overrides the cancelable flag passed to show, so the back key reaches the key listener
        // instead of cancelling the dialog.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // On release of the back key, a cloud screen also clears isLoading, which ends the
                // video-list poll from onCreate at its next run.
                if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
                    if (isCloud) {
                        RecordedVideosPage.isLoading = false;
                    }
                    dismissLoading();
                }
                return false;
            }
        });
    }

    final void dismissLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result 0 is ignored; result 1 passes the returned video info to the current page.
        if(resultCode == 0){ // cancel

        }else if(resultCode == 1){//success
            RecordVideoInfo info=data.getParcelableExtra("tempInfo");
            if(pages!=null){
                pages.get(currentPage).updateVideoInfo(info);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast is logged, but none is acted on once the back key has finished the
            // activity.
            Log.i(logTag, "onReceive: activityFinished=" + activityFinished + ", " + intent.getAction());
            if (!activityFinished) {
                String action = intent.getAction();
                // While the calendar popup shows, the video-list broadcasts skip refreshing.
                boolean bEdit = editMode != null && editMode.isShowing();

                // A changed list hides the loading dialog; for this camera a visible screen
                // refreshes unless the page is busy, and its progress is hidden either way.
                if (action.equals("com.closeli.cotcloud.aws.videochanged")) {
                    dismissLoading();
                    String devID = intent.getStringExtra("com.closeli.cotcloud.aws.devid");
                    Log.i(logTag, "onReceive: Link_SERVER_VIDEOCHANGED, hideProgressCircle macId=" + macId + ", devID=" + devID + ", bEdit=" + bEdit + ", isVisble()=" + isVisble());
                    if (macId.equals(devID)) {
                        if (!bEdit && isVisble()) {
                            if (!pages.get(currentPage).isBusy()) {
                                pagerAdapter.refresh();
                            }
                            pages.get(currentPage).showProgress(false);
                        }
                    }
                } else if (action.equals("com.closeli.cotcloud.aws.videocompleted")) {
                    dismissLoading();
                    String devID = intent.getStringExtra("com.closeli.cotcloud.aws.devid");
                    Log.i(logTag, "onReceive: Link_SERVER_VIDEOCOMPLETED, hideProgressCircle  needChecked=" + needChecked + ", macId=" + macId + ", devID=" + devID + ", bEdit=" + bEdit + ", isVisble()=" + isVisble());

                    // A completed list refreshes this camera's pages and ends the onCreate poll,
                    // but only when the screen is visible and the popup is closed.
                    if (macId.equals(devID)) {
                        if (!bEdit && isVisble()) {
                            pagerAdapter.refresh();
                            RecordedVideosPage.isLoading = false;
                        }
                    }

                    // Starts polling for the last video timestamp every 5 s; the loop stops once
                    // checknew clears needChecked or the activity is destroyed.
                    if (needChecked && isCloud) {
                        RecordedVideosPage.isLoading = true;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!needChecked || RecordedVideosPage.isClosed) {
                                    return;
                                }
                                Link sendcommand = new Link(Link.getVideoLastTimestamp, macId, "");
                                LinkManager.send(sendcommand);
                                handler.postDelayed(this, 5 * 1000);
                            }
                        }, 5 * 1000);
                    }
                } else if (action.equals("com.closeli.cotcloud.aws.videofailed")) {
                    Log.i(logTag, "onReceive: Link_SERVER_VIDEOFAILED, hideProgressCircle");
                    dismissLoading();
                    String devID = intent.getStringExtra("com.closeli.cotcloud.aws.devid");
                    // A failure for this camera refreshes the pages, ends loading and shows an
                    // error toast, only on a visible screen with the popup closed.
                    if (macId.equals(devID)) {
                        if (!bEdit && isVisble()) {
                            pagerAdapter.refresh();
                            RecordedVideosPage.isLoading = false;

                            AppUtils.showToast(RecordedVideosWithModeActivity.this.context, RecordedVideosWithModeActivity.this.context.getResources().getString(R.string.msg_14));
                        }
                    }
                } else if (action.equals("com.closeli.cotcloud.aws.videodatechange")) {
                    // Only stored; the group is opened by the next EXPANDLIST message, and a
                    // missing extra means group 0.
                    int pos = intent.getIntExtra("com.closeli.cotcloud.aws.grouppos", 0);
                    pendingGroupPosition = pos;
                } else if (action.equals("recordedvideo.statuschanged")) {
                    // While a video plays, swiping and the tab bar are disabled; they are enabled
                    // again when the flag comes back false.
                    boolean isPlaying = intent.getBooleanExtra("openstatus", false);
                    if(viewPager != null){
                        viewPager.setCanScroll(!isPlaying);
                    }
                    if(tabIndicator != null){
                        tabIndicator.setEnabled(!isPlaying);
                    }
                } else if (action.equals("com.closeli.cotcloud.aws.checknew")) {
                    String devID = intent.getStringExtra("com.closeli.cotcloud.aws.devid");
                    // Cleared for any device id, so a checknew broadcast for any camera ends this
                    // screen's timestamp poll.
                    needChecked = false;
                    if (macId.equals(devID)) {
                        if (!bEdit && isVisble()) {
                            if (!pages.get(currentPage).isBusy()) {
                                pagerAdapter.refresh();
                            }
                            pages.get(currentPage).showProgress(false);
                        }
                    }
                }
            }
        }
    };
}
