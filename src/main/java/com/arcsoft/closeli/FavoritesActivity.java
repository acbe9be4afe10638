/*
 * Shows recorded videos in a swipeable pager with one RecordedVideosPage per video mode, and keeps
 * those pages in step with broadcasts and the DVR plan state. onCreate reads the source id and
 * flags from the intent. It builds the title bar before the pager because the title bar creates
 * the calendar popup that every page receives. It then checks the DVR subscription and registers
 * the status receiver. Broadcasts and the async purchase check feed work into the main-thread
 * handler, which reloads, relabels or scrolls the current page. onDestroy undoes the registration
 * and releases the pages.
 */
package com.arcsoft.closeli;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.calendar.MonthActivity;
import com.arcsoft.closeli.connect.CameraConnector;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.purchase.CloseliServiceActivity;
import com.arcsoft.closeli.purchase.DVRPlanActivity;
import com.arcsoft.closeli.purchase.HemuDVRPlanPurchaseActivity;
import com.arcsoft.closeli.purchase.PurchaseChecker;
import com.arcsoft.closeli.ui.CalendarPopup;
import com.arcsoft.closeli.ui.DvrCallback;
import com.arcsoft.closeli.ui.RecordedVideosPage;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.viewpagerindicator.UnderlineTabPageIndicator;
import com.arcsoft.closeli.widget.CancelableViewPager;
import com.arcsoft.homelink.core.HomelinkInit;
import com.arcsoft.ipcameratablet.widget.ExpandableListGridView;
import com.closeli.cotcloud.aws.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FavoritesActivity extends BaseActivity implements View.OnTouchListener {
    Context context;

    CancelableViewPager viewPager;

    UnderlineTabPageIndicator indicator;

    List<RecordedVideosPage> pages;

    VideoPagerAdapter videoPagerAdapter;

    /**
     * One popup created in initTitleBar and shared by every page; while it is showing, broadcasts
     * skip page refreshes and the back key only closes it.
     */
    CalendarPopup videoListPopup;

    CameraInfo camera;

    String sourceId = "";

    String macId = "";

    String did = "";

    String deviceName = "";

    /**
     * -1 means the plan is not known yet and a purchase check is needed; 0 is the value that
     * brings up the subscribe dialog.
     */
    int dvrServiceId = -1;

    private ProgressDialog loadingDialog = null;

    boolean isCloud = false;

    /**
     * Guards onBackPressed so repeated back presses call finish() once.
     */
    boolean isClosed = false;

    /**
     * Index into pages; modeForPage turns it into the mode of that page.
     */
    int currentPage = 0;

    private boolean fromPlayer = false;

    /**
     * Group index carried by a videodatechange broadcast, held until message 3 scrolls the list to
     * it; -1 means nothing is pending.
     */
    int pendingGroupPos = -1;

    PurchaseChecker purchaseChecker = null;

    /**
     * Created during field initialisation on the main thread, so every message runs on the UI
     * thread even when sent from the purchase checker's callback.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 reloads the current page using the mode that matches its pager
                // position.
                case 1:
                    pages.get(currentPage).loadVideos(modeForPage(currentPage));
                    break;
                // Message 2 applies a plan id that has just become known to all pages, then
                // prompts to subscribe when that id is 0.
                case 2:
                    for (RecordedVideosPage page : pages) {
                        page.setDvrServiceId(dvrServiceId);
                    }
                    if (dvrServiceId == 0) {
                        showSubscribeDialog();
                    }
                    break;
                // Message 3 is sent from onResume. It scrolls the current page's date list to the
                // pending group, clears the pending value and refreshes the adapter.
                case 3:
                    if (pendingGroupPos != -1) {
                        View view = pages.get(currentPage).getView();
                        ExpandableListGridView listView = (ExpandableListGridView) view
                                .findViewById(R.id.video_date_list);
                        listView.setSelectedGroup(pendingGroupPos);
                    }
                    pendingGroupPos = -1;
                    videoPagerAdapter.refresh();
                    break;
            }
            return false;
        }
    });

    /**
     * Callback handed to every page so that pages can open the purchase screen and drive this
     * activity's single loading dialog.
     */
    DvrCallback pageCallback = new DvrCallback() {
        @Override
        public void onSubscribe() {
            // The default target is DVRPlanActivity. The product type check and then the config
            // flag can each replace it, and the first matching branch wins.
            final Intent intent = new Intent();
            intent.setClass(FavoritesActivity.this, DVRPlanActivity.class);
            if (AppConfig.productType == ProductType.Closeli) {
                intent.setClass(FavoritesActivity.this, CloseliServiceActivity.class);
            } else if (AppConfig.useHemuDvrPurchase) {
                intent.setClass(FavoritesActivity.this, HemuDVRPlanPurchaseActivity.class);
            }
            intent.putExtra("com.closeli.cotcloud.aws.src", macId);
            intent.putExtra("com.closeli.cotcloud.aws.did", did);
            startActivity(intent);
        }

        @Override
        public void onLoadingChanged(boolean isShow, int tipId) {
            if (isShow) {
                showLoading(null, getString(tipId), false);
            } else {
                dismissLoading();
            }
        }
    };

    /**
     * Any of the three video broadcasts first closes the loading dialog shown by the cloud connect
     * in onCreate. Refreshing is skipped while the popup is open or the screen is not visible.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            String intentAction = i.getAction();
            boolean showing = videoListPopup != null && videoListPopup.isShowing();
            if (intentAction.equals("com.closeli.cotcloud.aws.videochanged")) {
                dismissLoading();
                i.getStringExtra("com.closeli.cotcloud.aws.devid");
                if (!showing && isVisble()) {
                    // A page that reports itself busy is not refreshed, but its progress indicator
                    // is still hidden.
                    if (!pages.get(currentPage).isBusy()) {
                        videoPagerAdapter.refresh();
                    }
                    pages.get(currentPage).showProgress(false);
                }
            } else if (intentAction.equals("com.closeli.cotcloud.aws.videocompleted")) {
                dismissLoading();
                i.getStringExtra("com.closeli.cotcloud.aws.devid");
                if (!showing && isVisble()) {
                    videoPagerAdapter.refresh();
                    // The completed and failed broadcasts also clear the static loading flag that
                    // onCreate sets for cloud sources.
                    RecordedVideosPage.isLoading = false;
                }
            } else if (intentAction.equals("com.closeli.cotcloud.aws.videofailed")) {
                dismissLoading();
                i.getStringExtra("com.closeli.cotcloud.aws.devid");
                if (!showing && isVisble()) {
                    videoPagerAdapter.refresh();
                    RecordedVideosPage.isLoading = false;
                    AppUtils.showToast(context, context.getResources().getString(
                            R.string.msg_14));
                }
            } else if (intentAction.equals("com.closeli.cotcloud.aws.videodatechange")) {
                // Only stored here; the list scrolls to this group on the next onResume.
                int groupPos = i.getIntExtra("com.closeli.cotcloud.aws.grouppos", 0);
                pendingGroupPos = groupPos;
            } else if (intentAction.equals("recordedvideo.statuschanged")) {
                // While a page's popup is open, swiping and tab taps are disabled so that the page
                // under the popup cannot change.
                boolean openPopup = i.getBooleanExtra("openstatus", false);
                viewPager.setCanScroll(!openPopup);
                indicator.setEnabled(!openPopup);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.page_recorded_videos_with_mode);
        // The static flag is reset at every creation because onDestroy of an earlier instance
        // leaves it true.
        RecordedVideosPage.isClosed = false;
        overridePendingTransition(0, 0);
        context = this;
        isCloud = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.iscloud",
                false);

        fromPlayer = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.fromplayer", false);
        dvrServiceId = getIntent().getIntExtra("com.closeli.cotcloud.aws.dvrserviceid", -1);
        sourceId = (String) this.getIntent().getCharSequenceExtra(
                "com.closeli.cotcloud.aws.src");

        // When the camera is not registered under this id, one product type also tries findCamera.
        // A camera of null is allowed further on.
        camera = CameraManager.getInstance().getCamera(sourceId);
        if (camera == null) {
            if (AppConfig.productType == ProductType.HemuPro) {
                camera = CameraManager.getInstance().findCamera(sourceId);
            }
        }
        if(isCloud){
            RecordedVideosPage.isLoading = true;
            // Posting the work delays the cloud connect and the loading dialog until onCreate has
            // finished and the views exist. The dialog is closed again by the video broadcasts.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HomelinkInit.init(context);
                    // For that product type with a known camera, the camera's cloud token is
                    // passed to the connector.
                    if (AppConfig.productType == ProductType.HemuPro && camera != null) {
                        CameraConnector.connect(FavoritesActivity.this.getApplicationContext(), null, null, camera.getCloudToken());
                    } else {
                        CameraConnector.connect(FavoritesActivity.this.getApplicationContext(), null, null);
                    }
                    showLoading(null, getString(R.string.loading_message), false);
                }
            });
        }

        // initTitleBar has to run before initViewPager, because the pages are built with the popup
        // it creates.
        initTitleBar();
        initViewPager();
        checkDvrSubscription();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.closeli.cotcloud.aws.videochanged");
        filter.addAction("com.closeli.cotcloud.aws.videocompleted");
        filter.addAction("com.closeli.cotcloud.aws.videofailed");
        filter.addAction("com.closeli.cotcloud.aws.videodatechange");
        filter.addAction("recordedvideo.statuschanged");
        // Registered on every creation and unregistered in onDestroy, so the two calls stay
        // paired.
        context.registerReceiver(statusReceiver, filter);
    }

    @Override
    public void onBackPressed() {
        boolean showing = videoListPopup != null && videoListPopup.isShowing();
        if (showing) {
            videoListPopup.dismiss();
            return;
        }

        if (!isClosed) {
            isClosed = true;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Sets the shared static flag before the loading dialog, the purchase check and the pages
        // are torn down.
        RecordedVideosPage.isClosed = true;
        dismissLoading();
        Logger.info("FavoritesActivity", "OnDestroy isClosed = true");
        if (purchaseChecker != null) {
            purchaseChecker.cancel();
            purchaseChecker = null;
        }

        // Clearing the views and the adapter detaches the pages before the adapter releases them.
        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager.setAdapter(null);
        }
        if (videoPagerAdapter != null && pages != null) {
            videoPagerAdapter.release();
        }
        if (videoListPopup != null) {
            videoListPopup.dismiss();
        }
        // Turns off reconnecting in CameraConnector for the connection that onCreate may have
        // opened.
        CameraConnector.setReconnect(false);
        unregisterReceiver(statusReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The adapter exists from onCreate onwards, so every resume queues message 3; it runs
        // after onResume returns.
        if (videoPagerAdapter != null) {
            handler.sendEmptyMessage(3);
        }
        super.onResume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves touch handling to the pager itself.
        return false;
    }

    private void initTitleBar() {
        // The popup is built with macId, which is still its initial empty value at this point.
        videoListPopup = new CalendarPopup(this, macId);
        TextView titleTextView = (TextView) this.findViewById(R.id.recorded_video_tv_title);
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        if (this.fromPlayer) {
            titleTextView.setText(this.getString(R.string.my_favorites));
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setText(this.getString(R.string.my_favorites));
            titleTextView.setVisibility(View.GONE);
        }

        // Opens the month calendar for the current page. It passes the page's mode, its start date
        // and its date list, which must be Serializable to fit in the bundle.
        View btnCalendar = this.findViewById(R.id.recorded_video_ib_calendar);
        btnCalendar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("com.closeli.cotcloud.aws.src", sourceId);
                intent.putExtra("com.closeli.cotcloud.aws.macid", macId);
                intent.putExtra("com.closeli.cotcloud.aws.devicename", deviceName);
                intent.putExtra("com.closeli.cotcloud.aws.mode", modeForPage(currentPage));
                long fromDate = (pages.get(currentPage) == null) ? System.currentTimeMillis() : pages
                        .get(currentPage).getFromDate();
                intent.putExtra("com.closeli.cotcloud.aws.fromdate", fromDate);
                Bundle args = new Bundle();
                args.putSerializable("com.closeli.cotcloud.aws.datelist",
                        (Serializable) pages.get(currentPage).getDateList());
                intent.putExtras(args);
                intent.setClass(context, MonthActivity.class);
                context.startActivity(intent);
            }
        });
    }

    private void initViewPager() {
        viewPager = (CancelableViewPager) this.findViewById(R.id.vPager);
        indicator = (UnderlineTabPageIndicator) findViewById(R.id.icontitle);

        pages = new ArrayList<RecordedVideosPage>();

        // Pages are added in the fixed order -1, 2, then 3 when the DVR tab is shown, then 1 when
        // the alarm tab is shown. With neither tab, only the mode-2 page exists and the indicator
        // is hidden. modeForPage must mirror this order.
        if(AppConfig.showDvrTab || AppConfig.showAlarmTab) {
            pages.add(new RecordedVideosPage(this, -1, videoListPopup, pageCallback));
        } else {
            indicator.setVisibility(View.GONE);
        }

        pages.add(new RecordedVideosPage(this, 2, videoListPopup, pageCallback));
        if(AppConfig.showDvrTab) {
            pages.add(new RecordedVideosPage(this, 3, videoListPopup, pageCallback));
        }
        if(AppConfig.showAlarmTab) {
            pages.add(new RecordedVideosPage(this, 1, videoListPopup, pageCallback));
        }
        videoPagerAdapter = new VideoPagerAdapter(this, pages);

        viewPager.setOnTouchListener(this);
        viewPager.setAdapter(videoPagerAdapter);
        if(AppConfig.showDvrTab || AppConfig.showAlarmTab) {
            indicator.setViewPager(viewPager);
            // The listener is attached to the indicator, which relays page changes once it is
            // bound to the pager.
            indicator.setOnPageChangeListener(new IndicatorPageListener(this));
            viewPager.setCurrentItem(0);
            currentPage = 0;
        } else {
            viewPager.setCurrentItem(0);
            currentPage = 0;
        }
    }

    private void checkDvrSubscription() {
        // Runs only when both the DVR service and purchasing are enabled, and only for an owned
        // camera or one that cannot be found.
        if (AppConfig.dvrServiceEnabled
                && AppConfig.purchaseEnabled) {
            CameraInfo camera = CameraManager.getInstance().getCamera(sourceId);
            if (camera == null) {
                if (AppConfig.productType == ProductType.HemuPro) {
                    camera = CameraManager.getInstance().findCamera(sourceId);
                }
            }
            if (camera == null || camera.isOwner()) {
                // A plan id passed in the intent is used directly. Otherwise an async
                // PurchaseChecker looks it up, and onDestroy cancels that checker.
                if (dvrServiceId != -1) {
                    for (RecordedVideosPage page : pages) {
                        page.setDvrServiceId(dvrServiceId);
                    }
                    if (dvrServiceId == 0) {
                        showSubscribeDialog();
                    }
                } else {
                    // Ask the purchase service for the DVR plan, then update the pages
                    purchaseChecker = new PurchaseChecker(did,
                            new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    // The result arrives as an Integer in msg.obj, and any other
                                    // payload leaves the id unchanged. The id is forwarded to
                                    // message 2 only once it is no longer -1.
                                    if (msg.obj instanceof Integer) {
                                        dvrServiceId = (Integer) msg.obj;
                                    }
                                    if (dvrServiceId != -1) {
                                        handler.sendEmptyMessage(2);
                                    }
                                    return false;
                                }
                            }));
                    purchaseChecker.start();
                }
            }
        }
    }

    public void showSubscribeDialog() {
        // When the screen is not visible, the dialog is still shown on Honeycomb and later.
        if (isVisble() || AppUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB ) {
            if (AppConfig.dvrServiceEnabled
                    && AppConfig.purchaseEnabled) {
                CameraInfo camera = CameraManager.getInstance().getCamera(sourceId);

                if (camera == null) {
                    if (AppConfig.productType == ProductType.HemuPro) {
                        camera = CameraManager.getInstance().findCamera(sourceId);
                    }
                }

                // Same owner rule as checkDvrSubscription. The dialog cannot be cancelled, so the
                // user has to pick Cancel or Subscribe.
                if (camera == null || camera.isOwner()) {
                    AlertDialog dialog = DialogBuilder
                            .newBuilder(context)
                            .setTitle(
                                    context.getResources()
                                            .getString(R.string.bummer))
                            .setMessage(
                                    String.format(
                                            context
                                                    .getResources()
                                                    .getString(
                                                            R.string.recorded_new_dvr),
                                            AppUtils.getAppName(context)))
                            .setNegativeButton(R.string.btn_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton(R.string.dvr_subscribe,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                            // Subscribe opens the plan from the first mode-3 page.
                                            // That page exists only when the DVR tab is shown;
                                            // without it, the button just closes the dialog.
                                            if (pages != null) {
                                                for (RecordedVideosPage page : pages) {
                                                    if(page.getMode() == 3) {
                                                        page.openDvrPlan();
                                                        break;
                                                    }
                                                }
                                            }
                                            dialog.dismiss();
                                        }
                                    }).create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        }
    }

    // Maps a pager position to the video mode shown on that page
    final int modeForPage(int page) {
        // Example: with the DVR tab hidden and the alarm tab shown, the pages are -1, 2, 1.
        // Position 2 takes the else branch and returns 1, which matches the page built there.
        int mode;

        if(AppConfig.showDvrTab || AppConfig.showAlarmTab) {
            switch (page) {
                case 0:
                    mode = -1;
                    break;
                case 1:
                    mode = 2;
                    break;
                case 2:
                    if(AppConfig.showDvrTab) {
                        mode = 3;
                    } else {
                        mode = 1;
                    }
                    break;
                case 3:
                    mode = 1;
                    break;
                default:
                    mode = -1;
                    break;
            }
        } else {
            // With neither tab shown, the mode-2 page is the only one, so every position maps to
            // 2.
            mode = 2;
        }

        return mode;
    }

    final void showLoading(String title, String message, boolean cancelable) {
        // Closing any earlier dialog first leaves a single dialog behind the loadingDialog field.
        dismissLoading();
        loadingDialog = ProgressDialog.show(context, title, message, true, true);
        loadingDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
        loadingDialog.setCancelable(true);
        // Any key event on the dialog, including back, closes it and is consumed.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                dismissLoading();
                return true;
            }
        });
    }

    final void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Setting the field to null makes later calls do nothing, so broadcasts and onDestroy
            // can call this freely.
            loadingDialog = null;
        }
    }
}
