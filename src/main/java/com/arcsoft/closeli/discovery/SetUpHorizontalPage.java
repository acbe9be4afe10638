/*
 * Runs the camera setup wizard as a horizontal pager, for either adding a camera or changing its
 * Wi-Fi network. The pages cover powering the camera, pressing its button, entering the Wi-Fi name
 * and password, showing a QR code built from those values, and waiting. An overlay of result views
 * (check, scan tips, failure, timeout, success) is switched by updateScanState. Wi-Fi scanning,
 * the typed-name history stored in preferences, location-permission checks and optional voice
 * prompts all feed the network page. Once a camera is reported, submitCameraSetup sends its time
 * zone over the purchase channel or XMPP, and openNextActivity or finish ends the screen.
 */
package com.arcsoft.closeli.discovery;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.setup.controller.SetupController;
import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.CameraDataListener;
import com.arcsoft.closeli.DrawerMainActivity;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.ProductType;
import com.arcsoft.closeli.SoundPlayer;
import com.arcsoft.closeli.analytics.ActivityTracker;
import com.arcsoft.closeli.analytics.AnalyticsTracker;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.data.CameraSetupInfo;
import com.arcsoft.closeli.data.CameraUpdateInfo;
import com.arcsoft.closeli.data.WifiEntry;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.ui.login.LoginActivity;
import com.arcsoft.closeli.update.CameraCheckCallback;
import com.arcsoft.closeli.update.CameraCheckClient;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BackgroundTask;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.PermissionUtils;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.closeli.utils.TimeZoneUtils;
import com.arcsoft.closeli.utils.WifiUtils;
import com.arcsoft.closeli.widget.CancelableViewPager;
import com.arcsoft.closeli.widget.IndicatorStyle;
import com.arcsoft.closeli.widget.ResizedRelativeLayout;
import com.arcsoft.closeli.widget.StepIndicator;
import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppClient;
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.esd.CheckCameraRet;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class SetUpHorizontalPage extends SetupController {
    /**
     * Used only for the prompt at sound index 3. onPause pauses it and resumePlayback restarts it
     * while soundPlayingIndex is 3, and onDestroy releases it and sets it to null.
     */
    MediaPlayer mediaPlayer;
    private String userName;
    private String password;
    private String shortToken;
    /**
     * Set to 0 in onCreate. The pager itself tracks the current page through
     * viewPager.getCurrentItem().
     */
    int pageIndex;
    CancelableViewPager viewPager;
    /**
     * Filled by initPager in the order step1, step2, step5, step6, step7. In change-network mode
     * step1Page is left out, so each later page sits one index lower than in add-camera mode.
     */
    List<View> pageViews;
    private SetupPagerAdapter pagerAdapter;
    View step1Page;
    View step2Page;
    View step5Page;
    View step6Page;
    View step7Page;
    View setupTipsView;
    private View scanTimeoutView;
    private View scanSuccessView;
    private View scanPrepareView;
    TextView hiddenWifiText;
    CheckBox hiddenWifiCheck;
    String selectedWifi;
    ListView dialogListView;
    AlertDialog dialog;
    private View closeButton;
    private View redFlashingButton;
    private View noSoundButton;
    String deviceName;
    String timeZoneId;
    /**
     * Cleared and set to null in onDestroy.
     */
    ArrayList<CameraInfo> cameraList;
    /**
     * Cancelled with interruption and set to null by both finishWifiSetup and onDestroy, so at
     * most one such task is kept.
     */
    BackgroundTask<?, ?, ?> backgroundTask;
    View scanTipView;
    private View scanFailedTipView;
    private StepIndicator stepIndicator;
    private WifiManager wifiManager;
    /**
     * Set by scanWifiNetworks(true) to the scanned entry marked as connected. isWifiTooFar reads
     * its frequency.
     */
    WifiEntry currentWifi;
    private WifiInfo connectionInfo;
    private WifiDeviceAdapter scanAdapter;
    private ProgressDialog progressDialog;
    private Button prepareNextButton;
    private Button page2NextButton;
    private Button generateQrButton;
    private Button registerButton;
    View setNetworkTitle;
    View wifiIconView;
    EditText wifiNameEdit;
    EditText wifiPasswordEdit;
    ListView wifiNameList;
    View wifiNameListShadow;
    WifiNameAdapter wifiNameAdapter;
    /**
     * The five "enabled" bitmaps and the five wifiIcon bitmaps are each decoded on first use by
     * getWifiIconBitmap and then reused. onDestroy recycles every non-null one.
     */
    private Bitmap enabledWifi0;
    private Bitmap enabledWifi1;
    private Bitmap enabledWifi2;
    private Bitmap enabledWifi3;
    private Bitmap enabledWifi4;
    private Bitmap wifiIcon0;
    private Bitmap wifiIcon1;
    private Bitmap wifiIcon2;
    private Bitmap wifiIcon3;
    private Bitmap wifiIcon4;
    SoundPlayer soundPlayer;
    /**
     * State codes 1 to 5. The phase codes below run from 0 to 4.
     */
    private final int stateCheck = 1;
    private final int stateScan = 2;
    private final int stateNoSound = 3;
    private final int stateFailed = 4;
    private final int stateSuccessed = 5;
    /**
     * 120000 ms, that is two minutes.
     */
    final int scanTimeoutMillis = 120000;
    /**
     * The history cap. saveWifiNameHistory and addWifiNameHistory use the same value 5 as a
     * literal.
     */
    private final int maxWifiHistory = 5;
    Date startTime = null;
    /**
     * Position i in this array is loaded as sound id i by initSoundPlayer. playStepSound(index)
     * and soundPlayingIndex refer to these positions, so playStepSound(0) plays the first entry.
     */
    private final int[] rawResIds = new int[]{
            R.raw.setup_hemu_c12_power_is_red,
            R.raw.setup_hemu_c12_press_btn_set,
            R.raw.setup_hemu_c12_input_ssid,
            R.raw.setup_hemu_c12_scan_qr,
            R.raw.setup_hemu_c12_connecting
    };
    private final int phaseInit = 0;
    private final int phaseScan = 1;
    private final int phaseNoSound = 2;
    private final int phaseFailed = 3;
    private final int phaseTimeout = 4;
    /**
     * -1 means no stream. Both fields are reset to -1 when a failure, timeout or success view is
     * shown, so resumePlayback does not replay a prompt afterwards.
     */
    int soundStreamId = -1;
    int soundPlayingIndex = -1;
    /**
     * onBackPressed compares this to decide between going back one page and finishing the
     * activity.
     */
    SetupStep step = SetupStep.Step_Prepare0;
    private boolean fromSignUp = false;
    int retryDelay = 200;
    int pendingCount = 0;
    List<WifiEntry> wifiEntries = new ArrayList<>();
    /**
     * Holds the time-zone id last chosen on the picker screen and handled in onActivityResult.
     */
    private String selectedTimeZone = "";
    /**
     * Saved typed network names, newest first, at most five after addWifiNameHistory.
     * filteredWifiNames holds the subset that matches the current text in the name field.
     */
    List<String> wifiNameHistory = new ArrayList<>();
    List<String> filteredWifiNames = new ArrayList<>();
    boolean isNameFiltered = false;
    /**
     * Starts true and is set false by the first filterWifiNames or showWifiList call. While it is
     * still true, refreshWifiName may overwrite the name field even when forced.
     */
    private boolean initialFilter = true;
    boolean isDialogShown = false;
    /** True while the history list is sliding away (set by its hide animation). */
    boolean isPrepared = false;
    /**
     * Cleared by finishWifiSetup.
     */
    boolean isCameraReady = false;
    private QrCodeGenerator qrGenerator = null;
    private boolean isCheckBusy = false;
    /**
     * Read from the intent extra, defaulting to true. False switches the pager to change-network
     * mode with one fewer page.
     */
    boolean isAddCamera = true;
    boolean isFirstStep = true;
    /**
     * Guards both finish() paths, so the activity is finished only once, whether by Back,
     * openNextActivity or submitCameraSetup.
     */
    boolean finishing = false;
    boolean hasPendingNetwork = false;
    List<String> ssidList = new ArrayList<>();
    List<String> ssidHistory = new ArrayList<>();
    String sourceId = "";
    private boolean inhibitProcess = false;
    /**
     * Set true once a time zone comes back from the picker. submitCameraSetup then skips sending
     * the device default zone.
     */
    boolean timeZoneSelected = false;
    private final int connectTimeout = 15000;
    int pollCount = 0;
    int cameraType = 0;
    /**
     * startCheckCamera sends message 1 to this handler and finishWifiSetup removes message 4.
     * onDestroy clears every pending message and callback.
     */
    Handler handler = new SetUpHorizontalPage$1(this);
    /**
     * Registered in the constructor for two app broadcasts and unregistered in onDestroy. The two
     * calls must stay paired.
     */
    BroadcastReceiver networkReceiver = new SetUpHorizontalPage$12(this);
    private View.OnTouchListener pagerTouchListener = new PagerTouchListener(this);
    CameraDataListener cameraDataListener = new SetUpHorizontalPage$43(this);
    private final XmppCallback xmppCallback = new SetUpHorizontalPage$45(this);
    private PurchaseCallback purchaseCallback = new SetUpHorizontalPage$46(this);
    /**
     * These two flags pick one of four analytics results in reportSetupResult. onActivityResult
     * sets them when the user returns a new zone or name.
     */
    private boolean timeZoneNameChanged = false;
    private boolean deviceNameChanged = false;
    /**
     * Only ever set to true, by onCheckCameraResult. While true, updateScanState hides the add-new
     * button on the success view.
     */
    boolean cameraNeedsUpgrade = false;
    private CameraUpdateInfo cameraUpdateInfo = null;
    /**
     * Set false before CameraCheckClient.checkCamera is called and true when onCheckCameraResult
     * runs, with or without a result.
     */
    boolean checkResponded = false;
    private final CameraCheckCallback checkCallback = new SetUpHorizontalPage$53(this);

    public SetUpHorizontalPage(Activity activity, View view) {
        super(activity, view);
        // Both actions share one filter and this one receiver. Registration happens here rather
        // than in onCreate, so the receiver is live for the whole object lifetime until onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.closeli.cotcloud.aws.NetworkStateChanged");
        filter.addAction("com.closeli.cotcloud.aws.NetworkConnectedChanged");
        this.activity.registerReceiver(this.networkReceiver, filter);
    }

    @Override
    protected void onCreate() {
        // The "GeneralInfo" store is read before super.onCreate, and the same instance supplies
        // the password, token, phone number and tip flag below.
        PreferenceStore store = PreferenceStore.getInstance(this.activity, "GeneralInfo");
        super.onCreate();
        this.rootView.setBackgroundColor(this.getResources().getColor(R.color.closeli_bg));
        // CloseliSMB always takes the user name from the intent. Other products prefer a stored
        // SMB phone number and fall back to the intent extra only when that number is empty or
        // missing.
        if (AppConfig.productType == ProductType.CloseliSMB) {
            this.userName = this.getIntent().getStringExtra("com.closeli.cotcloud.aws.username");
        } else {
            String phoneNumber = store.getString("SmbPhoneNumber", null);
            if (!TextUtils.isEmpty(phoneNumber)) {
                this.userName = phoneNumber;
            } else {
                this.userName = this.getIntent().getStringExtra("com.closeli.cotcloud.aws.username");
            }
        }
        // Defaults to an empty string. startQrGeneration uses it only when no short token is
        // stored.
        this.password = store.getString("com.closeli.cotcloud.aws.password", "");
        this.sourceId = this.getIntent().getStringExtra("com.closeli.cotcloud.aws.src");
        this.fromSignUp = this.getIntent().getBooleanExtra("com.closeli.cotcloud.aws.FromSignUp", false);
        this.isAddCamera = this.getIntent().getBooleanExtra("com.closeli.cotcloud.aws.qrcodeisforaddcamera", true);
        this.shortToken = store.getString("com.closeli.cotcloud.aws.shorttoken", null);
        this.cameraType = this.getIntent().getIntExtra("com.closeli.cotcloud.aws.AddHeMuCameraType", 0);
        this.pageIndex = 0;
        // initPager must run before initViews, because initViews looks up buttons inside step1Page
        // to step7Page and sizes the step indicator from pageViews.
        this.initPager(!this.isAddCamera);
        this.initViews();
        this.initSoundPlayer();
        DeviceManager.addListener(this.cameraDataListener);
        // The prepare tip shows only when adding a camera and the stored flag is still true, which
        // is its default. onStepChanged checks the same flag.
        if (store.getBoolean("ShowPreparetip", true) && this.isAddCamera) {
            this.updateScanState(SetupResult.Check);
        }
        // Does nothing unless initSoundPlayer created a player, which happens only for cameraType
        // 1.
        this.playStepSound(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forced, so a name the user typed after the first filter is kept. An untouched field
        // follows the network the phone is connected to now.
        this.refreshWifiName(true);
        this.resumePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.dismissProgress();
        // Pairs with the registerReceiver call in the constructor.
        this.activity.unregisterReceiver(this.networkReceiver);
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        // Recycling runs in one try block, so an exception in any recycle skips the bitmaps after
        // it but not the rest of onDestroy.
        try {
            if (this.enabledWifi0 != null) {
                this.enabledWifi0.recycle();
            }
            if (this.enabledWifi1 != null) {
                this.enabledWifi1.recycle();
            }
            if (this.enabledWifi2 != null) {
                this.enabledWifi2.recycle();
            }
            if (this.enabledWifi3 != null) {
                this.enabledWifi3.recycle();
            }
            if (this.enabledWifi4 != null) {
                this.enabledWifi4.recycle();
            }
            if (this.wifiIcon0 != null) {
                this.wifiIcon0.recycle();
            }
            if (this.wifiIcon1 != null) {
                this.wifiIcon1.recycle();
            }
            if (this.wifiIcon2 != null) {
                this.wifiIcon2.recycle();
            }
            if (this.wifiIcon3 != null) {
                this.wifiIcon3.recycle();
            }
            if (this.wifiIcon4 != null) {
                this.wifiIcon4.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.qrGenerator != null) {
            this.qrGenerator.release();
            this.qrGenerator = null;
        }
        if (this.stepIndicator != null) {
            this.stepIndicator.clear();
        }
        if (this.cameraList != null) {
            this.cameraList.clear();
            this.cameraList = null;
        }
        if (this.backgroundTask != null) {
            this.backgroundTask.cancel(true);
            this.backgroundTask = null;
        }
        // A null token removes every pending message and posted callback on this handler.
        this.handler.removeCallbacksAndMessages(null);
        this.wifiEntries.clear();
        Logger.info("SetUpHorizontalPage", "removePeerChangedListener");
        // Closes the analytics event opened in initPager. startTime is set there only for Umeng
        // when not in change-network mode, which matches isAddCamera here. Elapsed milliseconds
        // become whole seconds, for example 95400 ms becomes 95.
        if (this.isAddCamera) {
            if (AppConfig.productType.getAnalyticsProvider().equals("Flurry")) {
                ActivityTracker.endTimedEvent("Add camera button tapped");
            } else if (AppConfig.productType.getAnalyticsProvider().equals("Umeng")) {
                Date date = new Date();
                AnalyticsTracker.onEventValue("Add_camera_button_tapped", null,
                        Integer.parseInt(String.valueOf((date.getTime() - this.startTime.getTime()) / 1000L)));
            }
        }
        DeviceManager.removeListener(this.cameraDataListener);
        if (this.soundPlayer != null) {
            this.soundPlayer.release();
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    @Override
    public boolean onBackPressed() {
        // When the tips overlay was visible, Back only closes it. Otherwise Back goes one page
        // back, except on the waiting page. On the first step it finishes the activity, and so
        // does Step_Prepare1 in change-network mode.
        if (this.isSetupTipsHidden()) {
            if (this.step != SetupStep.Step_Prepare0 && (this.isAddCamera || this.step != SetupStep.Step_Prepare1)) {
                if (this.step != SetupStep.Step_Waiting) {
                    AppUtils.hideKeyboard(this.activity, this.activity.getCurrentFocus());
                    this.goPrevPage();
                }
            } else if (!this.finishing) {
                this.finishing = true;
                this.activity.finish();
            }
        }
        // Always true, so the host never handles Back itself.
        return true;
    }

    private void initPager(boolean changeNetworkOnly) {
        // Opens the timed "add camera" event (Flurry) or logs the event and stores the start time
        // (Umeng). onDestroy closes or measures it.
        if (!changeNetworkOnly) {
            if (AppConfig.productType.getAnalyticsProvider().equals("Flurry")) {
                ActivityTracker.logEvent("Add camera button tapped", true);
            } else if (AppConfig.productType.getAnalyticsProvider().equals("Umeng")) {
                AnalyticsTracker.onEvent("Add_camera_button_tapped");
                this.startTime = new Date();
            }
        }
        this.viewPager = (CancelableViewPager) this.findViewById(R.id.hpager);
        this.viewPager.setOnTouchListener(this.pagerTouchListener);
        this.viewPager.setVisibility(View.VISIBLE);
        LayoutInflater inflater = this.activity.getLayoutInflater();
        this.pageViews = new ArrayList<>();
        // Phones and tablets inflate different layouts with the same view ids, so all later
        // lookups work on either one.
        if (AppUtils.isPhone(this.activity)) {
            this.step1Page = inflater.inflate(R.layout.setup_smb_step1, null);
            this.step2Page = inflater.inflate(R.layout.setup_smb_step2, null);
            this.step5Page = inflater.inflate(R.layout.setup_smb_step5, null);
            this.step6Page = inflater.inflate(R.layout.setup_smb_step6, null);
            this.step7Page = inflater.inflate(R.layout.setup_smb_step7, null);
        } else {
            this.step1Page = inflater.inflate(R.layout.setup_smb_step1_tbl, null);
            this.step2Page = inflater.inflate(R.layout.setup_smb_step2_tbl, null);
            this.step5Page = inflater.inflate(R.layout.setup_smb_step5_tbl, null);
            this.step6Page = inflater.inflate(R.layout.setup_smb_step6_tbl, null);
            this.step7Page = inflater.inflate(R.layout.setup_smb_step7_tbl, null);
        }
        // Add-camera mode gets five pages and change-network mode gets four. Page indices used
        // elsewhere, such as the 0 and 1 in onStepChanged, depend on this choice.
        if (!changeNetworkOnly) {
            this.pageViews.add(this.step1Page);
        }
        this.pageViews.add(this.step2Page);
        this.pageViews.add(this.step5Page);
        this.pageViews.add(this.step6Page);
        this.pageViews.add(this.step7Page);
        this.pagerAdapter = new SetupPagerAdapter(this);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Each mode gets its own page-change listener, because the same pager index means a
        // different page in each mode.
        if (changeNetworkOnly) {
            this.viewPager.setOnPageChangeListener(new ChangeNetworkPageListener(this));
        } else {
            this.viewPager.setOnPageChangeListener(new AddCameraPageListener(this));
        }
        // startAnimation runs the background only when it is an AnimationDrawable, so a static
        // image here is left untouched.
        if (AppConfig.animateSetupImages) {
            ImageView setupImage = (ImageView) this.step1Page.findViewById(R.id.setup_img);
            if (this.cameraType == 1) {
                setupImage.setBackgroundResource(R.drawable.image_add_camera_hemu);
            } else {
                setupImage.setBackgroundResource(R.drawable.image_add_camera);
            }
            this.startAnimation(setupImage);
        }
        // cameraType 1 uses its own reset text and an animated press image. Other types get a
        // fixed image without calling startAnimation.
        if (this.cameraType == 1) {
            ((TextView) this.step2Page.findViewById(R.id.setup_press_reset_content))
                    .setText(this.getString(R.string.setup_press_reset_hemu_c12));
            View pressImage = this.step2Page.findViewById(R.id.setup_img2);
            pressImage.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.image_add_camera_press_hemu));
            this.startAnimation(pressImage);
        } else {
            this.step2Page.findViewById(R.id.setup_img2)
                    .setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.image_press));
        }
        // The layout listeners added here and below run after the pages are measured.
        if (!AppUtils.isPhone(this.activity)) {
            this.step2Page.getViewTreeObserver().addOnGlobalLayoutListener(new SetUpHorizontalPage$34(this));
        }
        this.step5Page.getViewTreeObserver().addOnGlobalLayoutListener(new SetUpHorizontalPage$40(this));
        this.step6Page.getViewTreeObserver().addOnGlobalLayoutListener(new SetUpHorizontalPage$47(this));
        View qrImage = this.step6Page.findViewById(R.id.qrcode_image);
        qrImage.getViewTreeObserver().addOnGlobalLayoutListener(new QrImageLayoutListener(this, qrImage));
    }

    private void initViews() {
        this.setupTipsView = this.findViewById(R.id.setup_tips);
        this.scanSuccessView = this.findViewById(R.id.scan_qrcode_suc);
        this.scanTimeoutView = this.findViewById(R.id.scan_qrcode_timeout);
        this.scanPrepareView = this.findViewById(R.id.scan_qrcode_prepare);
        this.scanTipView = this.findViewById(R.id.scan_qrcode_tip);
        this.scanFailedTipView = this.findViewById(R.id.scanfailed_qrcode_tip);
        // The prepare view looks up its camera image before the product check, and only Closeli
        // replaces it.
        ImageView oemCamera = (ImageView) this.scanPrepareView.findViewById(R.id.setup_oem_cam);
        if (AppConfig.productType == ProductType.Closeli) {
            oemCamera.setBackgroundResource(R.drawable.icon_cam1);
        }
        this.closeButton = this.setupTipsView.findViewById(R.id.btn_close);
        this.closeButton.setOnClickListener(new CloseTipsClickListener(this));
        // One listener instance serves the close buttons of the prepare, scan-tip and scan-failed
        // views.
        SetUpHorizontalPage$56 onClickListener = new SetUpHorizontalPage$56(this);
        this.scanPrepareView.findViewById(R.id.setup_btn_close).setOnClickListener(onClickListener);
        this.scanTipView.findViewById(R.id.setup_btn_close).setOnClickListener(onClickListener);
        this.scanFailedTipView.findViewById(R.id.setup_btn_close).setOnClickListener(onClickListener);
        CheckBox prepareCheck = (CheckBox) this.scanPrepareView.findViewById(R.id.setup_prepare_check);
        prepareCheck.setOnClickListener(new PrepareCheckClickListener(this, prepareCheck));
        CheckBox scanCheck = (CheckBox) this.scanTipView.findViewById(R.id.setup_scan_check);
        scanCheck.setOnClickListener(new ScanCheckClickListener(this, scanCheck));
        this.findViewById(R.id.btn_quit).setOnClickListener(new QuitClickListener(this));
        this.prepareNextButton = (Button) this.step1Page.findViewById(R.id.prepare_next);
        this.prepareNextButton.setOnClickListener(new Step1NextClickListener(this));
        // The product-specific text is set first and the cameraType 1 text after it, so for that
        // type the latter wins.
        if (ProductType.Kenxen == AppConfig.productType) {
            ((TextView) this.step1Page.findViewById(R.id.page1_tv_message)).setText(R.string.setup_plugin_power_kenxen);
        } else if (AppConfig.isOem) {
            ((TextView) this.step1Page.findViewById(R.id.page1_tv_message)).setText(R.string.setup_plugin_power_oem);
        }
        if (this.cameraType == 1) {
            ((TextView) this.step1Page.findViewById(R.id.page1_tv_message)).setText(R.string.setup_plugin_power_hemu_c12);
        }
        this.page2NextButton = (Button) this.step2Page.findViewById(R.id.prepare_next);
        this.page2NextButton.setOnClickListener(new Step2NextClickListener(this));
        this.generateQrButton = (Button) this.step5Page.findViewById(R.id.btn_generate_qr);
        this.generateQrButton.setOnClickListener(new SetUpHorizontalPage$7(this));
        this.registerButton = (Button) this.step6Page.findViewById(R.id.btn_register);
        this.registerButton.setOnClickListener(new RegisterClickListener(this));
        this.redFlashingButton = this.step7Page.findViewById(R.id.btn_red_flashing);
        this.redFlashingButton.setOnClickListener(new RedFlashingClickListener(this));
        if (ProductType.Kenxen == AppConfig.productType) {
            ((TextView) this.step7Page.findViewById(R.id.tv_message)).setText(R.string.setup_waitfor_processing1_kenxen);
            ((TextView) this.step7Page.findViewById(R.id.btn_red_flashing)).setText(R.string.setup_red_flashing_quickly_kenxen);
        } else if (AppConfig.isOem) {
            ((TextView) this.step7Page.findViewById(R.id.tv_message)).setText(R.string.setup_waitfor_processing1_oem);
            ((TextView) this.step7Page.findViewById(R.id.btn_red_flashing)).setText(R.string.setup_red_flashing_quickly_oem);
        }
        if (this.cameraType == 1) {
            ((TextView) this.step7Page.findViewById(R.id.tv_message)).setText(R.string.setup_waitfor_processing1_hemu_c12);
        }
        this.noSoundButton = this.step6Page.findViewById(R.id.ll_btn_nosound);
        this.noSoundButton.setOnClickListener(new NoSoundClickListener(this));
        this.wifiIconView = this.step5Page.findViewById(R.id.wifi_icon);
        this.wifiIconView.setOnClickListener(new WifiIconClickListener(this));
        this.scanAdapter = new WifiDeviceAdapter(this);
        // With history disabled, wifiNameList, wifiNameAdapter and wifiNameListShadow stay null.
        // hideWifiList, showWifiList, filterWifiNames and saveWifiNameHistory all dereference
        // them.
        if (AppConfig.wifiNameHistoryEnabled) {
            this.wifiNameAdapter = new WifiNameAdapter(this);
            this.initWifiNameList();
            this.wifiNameListShadow = this.step5Page.findViewById(R.id.wifi_name_list_shadow);
        } else {
            this.step5Page.findViewById(R.id.wifi_name_list_shadow).setVisibility(View.GONE);
        }
        this.wifiNameEdit = (EditText) this.step5Page.findViewById(R.id.wifi_name);
        this.wifiNameEdit.setOnFocusChangeListener(new WifiNameFocusListener(this));
        this.wifiNameEdit.setOnEditorActionListener(new WifiNameEditorActionListener(this));
        this.wifiNameEdit.setOnTouchListener(new WifiNameTouchListener(this));
        this.wifiNameEdit.addTextChangedListener(new WifiNameTextWatcher(this));
        this.wifiPasswordEdit = (EditText) this.step5Page.findViewById(R.id.wifi_password);
        this.wifiPasswordEdit.setOnFocusChangeListener(new WifiPasswordFocusListener(this));
        this.wifiManager = (WifiManager) this.activity.getSystemService(Context.WIFI_SERVICE);
        // getRealSsid returns an empty string when the phone has no BSSID, so the field is cleared
        // and gets focus for typing.
        this.connectionInfo = this.wifiManager.getConnectionInfo();
        if (this.connectionInfo != null) {
            String name = getRealSsid(this.connectionInfo);
            this.wifiNameEdit.setText(name);
            this.wifiPasswordEdit.setText("");
            this.onNetworkChanged(this.isWifiSecured(name), true);
            if (TextUtils.isEmpty(name)) {
                this.wifiNameEdit.requestFocus();
            }
        }
        this.refreshWifiName(true);
        this.setNetworkTitle = this.step5Page.findViewById(R.id.setup_set_network_title);
        ResizedRelativeLayout step5Root = (ResizedRelativeLayout) this.step5Page.findViewById(R.id.setup5_root);
        step5Root.setOnResizeListener(new Step5ResizeListener(this));
        step5Root.setOnClickListener(new Step5ClickListener(this));
        // The eye icon starts as "invisible". Its listener receives both drawables so it can swap
        // them.
        ImageView showPassword = (ImageView) this.step5Page.findViewById(R.id.setup5_showpassword);
        Drawable visibleDrawable = this.getResources().getDrawable(R.drawable.password_visible);
        Drawable invisibleDrawable = this.getResources().getDrawable(R.drawable.password_invisible);
        showPassword.setImageDrawable(invisibleDrawable);
        showPassword.setOnClickListener(new ShowPasswordClickListener(this, showPassword, visibleDrawable, invisibleDrawable));
        this.hiddenWifiText = (TextView) this.step5Page.findViewById(R.id.wifi_hidden_txt);
        // When hidden networks are not supported, the row and its tip are hidden. hiddenWifiCheck
        // then stays null, but startQrGeneration still finds the checkbox by id.
        if (!AppConfig.hiddenWifiSupported) {
            this.step5Page.findViewById(R.id.wifi_hidden).setVisibility(View.GONE);
            this.step5Page.findViewById(R.id.wifi_hidden_tip).setVisibility(View.GONE);
        } else {
            this.hiddenWifiText.setText(this.getString(R.string.wifi_security_none));
            this.hiddenWifiCheck = (CheckBox) this.step5Page.findViewById(R.id.wifi_hidden_check);
            this.hiddenWifiCheck.setOnClickListener(new SetUpHorizontalPage$21(this));
            this.step5Page.findViewById(R.id.wifi_hidden_btn).setOnClickListener(new SetUpHorizontalPage$22(this));
            this.step5Page.findViewById(R.id.wifi_hidden).setVisibility(View.GONE);
            this.step5Page.findViewById(R.id.wifi_hidden).setOnClickListener(new HiddenWifiClickListener(this));
        }
        // The indicator area is hidden for UI scheme 3, but the indicator is still built. Its
        // count matches the page list, so 5 when adding a camera and 4 otherwise.
        this.findViewById(R.id.step_ll_indicate).setVisibility(AppConfig.productType.getUiScheme() == 3 ? View.GONE : View.VISIBLE);
        this.stepIndicator = new StepIndicator((ViewGroup) this.findViewById(R.id.step_ll_indicate), IndicatorStyle.GREY);
        this.stepIndicator.setCount(this.pageViews.size());
        // Init hides every result view and leaves the tips overlay as it is.
        this.updateScanState(SetupResult.Init);
        if (!this.isAddCamera) {
            this.showChangeNetworkTitle();
        }
    }

    final void checkLocationPermission() {
        // Request code 4 is the one onRequestPermissionsResult handles by calling this method
        // again once every permission is granted.
        if (PermissionUtils.checkPermissions(this.activity, PermissionUtils.LOCATION_PERMISSIONS, 4)) {
            LocationManager lm = (LocationManager) this.activity.getSystemService(Context.LOCATION_SERVICE);
            // From SDK 23 on, the GPS provider must also be enabled before the list is shown.
            // Otherwise a dialog offers the settings screen, and onActivityResult with request
            // code 1 checks the provider again.
            if (AppUtils.getSdkVersion() >= 23 && !lm.isProviderEnabled("gps")) {
                String message = String.format(this.activity.getResources().getString(R.string.location_service_content),
                        AppConfig.productType.getDisplayName(this.activity));
                this.dialog = DialogBuilder.newBuilder(this.activity)
                        .setTitle(this.activity.getResources().getString(R.string.location_service_title))
                        .setMessage(message)
                        .setPositiveButton(this.activity.getResources().getString(R.string.permission_go_to_set),
                                new LocationSettingsClickListener(this))
                        .setNegativeButton(R.string.btn_cancel, new LocationCancelClickListener(this)).create();
                this.dialog.show();
            } else {
                // The Wi-Fi icon is disabled while the network list dialog is open.
                this.wifiIconView.setEnabled(false);
                this.showWifiDialog();
            }
        }
    }

    final void hideWifiList() {
        // With no matches the list is hidden at once and the divider comes back. With matches, the
        // shadow slides along the y axis from 0 to -1.0 over 300 ms, and the animation listener
        // handles the end state.
        if (this.wifiNameList.getVisibility() == View.VISIBLE) {
            if (this.filteredWifiNames.size() == 0) {
                this.wifiNameList.setVisibility(View.GONE);
                this.wifiNameListShadow.setVisibility(View.GONE);
                this.step5Page.findViewById(R.id.edittext_divider).setVisibility(View.VISIBLE);
            } else {
                Animation animation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, -1.0f);
                animation.setDuration(300L);
                animation.setAnimationListener(new SetUpHorizontalPage$27(this));
                this.wifiNameListShadow.startAnimation(animation);
            }
        }
    }

    final void showWifiList() {
        this.initialFilter = false;
        // When exactly one saved name matches and equals the typed text, the list would only
        // repeat the field, so an open list is closed instead. For example, history "Home" with
        // text "Home" hides it.
        if (this.filteredWifiNames.size() != 1 || !this.wifiNameEdit.getText().toString().equals(this.filteredWifiNames.get(0))) {
            if (!this.filteredWifiNames.isEmpty()) {
                this.step5Page.findViewById(R.id.edittext_divider).setVisibility(View.GONE);
            } else {
                this.step5Page.findViewById(R.id.edittext_divider).setVisibility(View.VISIBLE);
            }
            this.wifiNameList.setVisibility(View.VISIBLE);
            this.wifiNameListShadow.setVisibility(View.VISIBLE);
        } else if (this.wifiNameList.getVisibility() == View.VISIBLE) {
            this.wifiNameList.setVisibility(View.GONE);
            this.wifiNameListShadow.setVisibility(View.GONE);
            this.step5Page.findViewById(R.id.edittext_divider).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Matching is a case-insensitive substring test, and an empty filter keeps the whole history.
     * For example, history ["HomeNet", "Office"] with filter "net" leaves ["HomeNet"].
     */
    final synchronized void filterWifiNames(String filter) {
        List<String> tempList = new ArrayList<>();
        if (TextUtils.isEmpty(filter)) {
            tempList.clear();
            tempList.addAll(this.wifiNameHistory);
        } else {
            for (int i = 0; i < this.wifiNameHistory.size(); i++) {
                String tempWifi = this.wifiNameHistory.get(i);
                if (tempWifi.toLowerCase().contains(filter.toLowerCase())) {
                    tempList.add(tempWifi);
                }
            }
        }
        this.filteredWifiNames.clear();
        this.filteredWifiNames.addAll(tempList);
        this.wifiNameAdapter.updateItems();
        this.wifiNameAdapter.notifyDataSetChanged();
        // The first call, made while the page is set up, only hides the list. Later calls show it
        // when anything matches.
        if (this.initialFilter) {
            hideWifiList();
            this.initialFilter = false;
        } else if (this.filteredWifiNames.isEmpty()) {
            this.step5Page.findViewById(R.id.edittext_divider).setVisibility(View.VISIBLE);
        } else {
            this.showWifiList();
        }
    }

    /**
     * The stop comes first because start() on an AnimationDrawable that is already running does
     * nothing. This way the animation always restarts from its first frame.
     */
    final void startAnimation(View v) {
        Drawable drawable = v.getBackground();
        if (AnimationDrawable.class.isInstance(drawable)) {
            AnimationDrawable ad = (AnimationDrawable) drawable;
            ad.stop();
            ad.start();
        }
    }

    private void stopAnimation(View v) {
        Drawable drawable = v.getBackground();
        if (AnimationDrawable.class.isInstance(drawable)) {
            ((AnimationDrawable) drawable).stop();
        }
    }

    final void stopAllAnimations() {
        // Stops the green LED animation on the waiting page and, when setup images animate, the
        // image on the first page.
        View v = this.step7Page.findViewById(R.id.led_green_glowing);
        Drawable drawable = v.getBackground();
        if (AnimationDrawable.class.isInstance(drawable)) {
            ((AnimationDrawable) drawable).stop();
        }
        if (AppConfig.animateSetupImages) {
            drawable = (this.step1Page.findViewById(R.id.setup_img)).getBackground();
            if (AnimationDrawable.class.isInstance(drawable)) {
                ((AnimationDrawable) drawable).stop();
            }
        }
    }

    final void updateStepIndicator(int index) {
        this.stepIndicator.setCurrent(index);
    }

    final void updateScanState(SetupResult result) {
        View prepareView = this.findViewById(R.id.scan_qrcode_prepare);
        View tipView = this.findViewById(R.id.scan_qrcode_tip);
        View failedTipView = this.findViewById(R.id.scanfailed_qrcode_tip);
        View noSoundView = this.findViewById(R.id.addnew_failed);
        View timeoutView = this.findViewById(R.id.scan_qrcode_timeout);
        View scanSuccessView = this.findViewById(R.id.scan_qrcode_suc);
        // Listeners are attached again on every call. Each call replaces the previous one, so
        // repeated calls do not stack them.
        noSoundView.findViewById(R.id.btn_reset).setOnClickListener(new FailedResetClickListener(this));
        noSoundView.findViewById(R.id.btn_cancel).setOnClickListener(new FailedCancelClickListener(this));
        noSoundView.findViewById(R.id.btn_conn_5g).setOnClickListener(new Connect5gClickListener(this));
        timeoutView.findViewById(R.id.btn_reset).setOnClickListener(new TimeoutResetClickListener(this));
        // The name and time-zone area shows only when adding a camera whose source supports
        // settings. The time-zone row inside it also needs AppConfig.supportTimeZone.
        if (this.isAddCamera && DeviceManager.supportsSettings(this.sourceId)) {
            scanSuccessView.findViewById(R.id.ll_set_area).setVisibility(View.VISIBLE);
            if (!AppConfig.supportTimeZone) {
                scanSuccessView.findViewById(R.id.v_set_area_divide).setVisibility(View.GONE);
                scanSuccessView.findViewById(R.id.ll_set_time_zone).setVisibility(View.GONE);
            }
        } else {
            scanSuccessView.findViewById(R.id.ll_set_area).setVisibility(View.GONE);
        }
        ((TextView) scanSuccessView.findViewById(R.id.current_device_name)).setText(this.deviceName);
        ((TextView) scanSuccessView.findViewById(R.id.current_time_zone)).setText(TimeZoneUtils.getDisplayName(this.activity, this.timeZoneId));
        scanSuccessView.findViewById(R.id.ll_set_device_name).setOnClickListener(new SetUpHorizontalPage$32(this));
        scanSuccessView.findViewById(R.id.ll_set_time_zone).setOnClickListener(new SetUpHorizontalPage$33(this));
        scanSuccessView.findViewById(R.id.btn_ok).setOnClickListener(new SetUpHorizontalPage$35(this));
        scanSuccessView.findViewById(R.id.btn_addnew).setVisibility(this.isAddCamera && !this.cameraNeedsUpgrade ? View.VISIBLE : View.GONE);
        scanSuccessView.findViewById(R.id.btn_addnew).setOnClickListener(new AddNewClickListener(this));
        // All six result views are hidden first, so at most one of them is visible after any call.
        prepareView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        failedTipView.setVisibility(View.GONE);
        noSoundView.setVisibility(View.GONE);
        timeoutView.setVisibility(View.GONE);
        scanSuccessView.setVisibility(View.GONE);
        // Any result other than Init opens the tips overlay with its tip close control and hides
        // the plain close button.
        if (result != SetupResult.Init) {
            this.setupTipsView.setVisibility(View.VISIBLE);
            this.setupTipsView.findViewById(R.id.tip_close).setVisibility(View.VISIBLE);
            this.closeButton.setVisibility(View.GONE);
            if (AppConfig.animateSetupImages) {
                this.stopAnimation(noSoundView.findViewById(R.id.simplicam_red_flashing));
                this.stopAnimation(timeoutView.findViewById(R.id.simplicam_red_flashing));
            }
            if (result == SetupResult.Check) {
                prepareView.setVisibility(View.VISIBLE);
            } else if (result == SetupResult.Scan) {
                TextView distance_cm_tips = (TextView) tipView.findViewById(R.id.distance_cm_tips);
                // Fills the range into the string, for example 10 and 20 for centimetres and 4 and
                // 8 for inches. Closeli keeps the centimetre line invisible but still sets its
                // text.
                String distance1 = String.format(this.getString(R.string.qrc_dis_cm), Integer.valueOf(10), Integer.valueOf(20));
                distance_cm_tips.setText(distance1);
                if (AppConfig.productType == ProductType.Closeli) {
                    distance_cm_tips.setVisibility(View.INVISIBLE);
                }

                distance_cm_tips = (TextView) tipView.findViewById(R.id.distance_inc_tips);
                distance1 = String.format(this.getString(R.string.qrc_dis_inch), Integer.valueOf(4), Integer.valueOf(8));
                distance_cm_tips.setText(distance1);

                tipView.setVisibility(View.VISIBLE);
                View qrcodeScanning = tipView.findViewById(R.id.qrcode_scaning);
                if (this.cameraType == 1) {
                    qrcodeScanning.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.image_scan_type_c12));
                } else {
                    qrcodeScanning.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.simplicam_scanning_qrcode));
                }
                this.startAnimation(qrcodeScanning);
            } else if (result == SetupResult.NoSound) {
                // Closeli and LeCamPlus show only the inch range (4 and 8). Other products get
                // both ranges (10 to 20 cm, then 4 to 8).
                if (AppConfig.productType != ProductType.Closeli && AppConfig.productType != ProductType.LeCamPlus) {
                    ((TextView) failedTipView.findViewById(R.id.tv_scan_distance_tip)).setText(String.format(
                            this.getString(R.string.setup_check_distance_other),
                            Integer.valueOf(10), Integer.valueOf(20), Integer.valueOf(4), Integer.valueOf(8)));
                } else {
                    ((TextView) failedTipView.findViewById(R.id.tv_scan_distance_tip)).setText(String.format(
                            this.getString(R.string.setup_check_distance), Integer.valueOf(4), Integer.valueOf(8)));
                }

                failedTipView.setVisibility(View.VISIBLE);
                LinearLayout view_no4_layout = (LinearLayout) failedTipView.findViewById(R.id.ll_no4);
                if (AppConfig.productType != ProductType.Closeli) {
                    view_no4_layout.setVisibility(View.GONE);
                }
                TextView stillError = (TextView) failedTipView.findViewById(R.id.tv_scan_still_error);
                String t1 = this.getString(R.string.setup_still_error1);
                String t2 = this.getString(R.string.setup_still_error2);
                // The link and colour cover only the second line. For example, t1 "Abc" and t2
                // "Help" give the span 4 to 8, which starts just after the newline.
                SpannableString spanContent = new SpannableString(t1 + "\n" + t2);
                spanContent.setSpan(new URLSpan(this.getString(R.string.setup_still_link)), t1.length() + 1, t1.length() + t2.length() + 1, 33);
                spanContent.setSpan(new ForegroundColorSpan(this.getColor(R.color.app_base)), t1.length() + 1, t1.length() + t2.length() + 1, 33);
                stillError.setText(spanContent);
                stillError.setMovementMethod(LinkMovementMethod.getInstance());
                if (ProductType.Kenxen == AppConfig.productType) {
                    ((TextView) failedTipView.findViewById(R.id.scanfailed_tv_light_flashing)).setText(R.string.setup_check_turn_on_kenxen);
                }
            } else if (result == SetupResult.Failed) {
                // Clears the sound tracking so resumePlayback does not replay a voice prompt over
                // the failure screen. The timeout and success branches do the same.
                this.soundStreamId = -1;
                this.soundPlayingIndex = -1;
                Map<String, String> params = new HashMap<>();
                if (AppConfig.productType.getAnalyticsProvider().equals("Flurry")) {
                    params.put("result", "unknown");
                    ActivityTracker.logEvent("Error screen: Connecting failed", params);
                } else {
                    params.put("result", "unknown");
                    AnalyticsTracker.onEvent("Error_screen_Connecting_failed", params);
                }
                this.closeButton.setVisibility(View.GONE);
                noSoundView.setVisibility(View.VISIBLE);
                if (AppConfig.animateSetupImages) {
                    if (ProductType.Kenxen == AppConfig.productType) {
                        if (this.cameraType == 1) {
                            noSoundView.findViewById(R.id.simplicam_red_flashing).setBackgroundResource(R.drawable.image_finish_03_hemu);
                        } else {
                            noSoundView.findViewById(R.id.simplicam_red_flashing).setBackgroundResource(R.drawable.image_finish_03);
                        }
                    } else {
                        if (this.cameraType == 1) {
                            noSoundView.findViewById(R.id.simplicam_red_flashing).setBackgroundResource(R.drawable.image_add_camera_failed_hemu);
                        } else {
                            noSoundView.findViewById(R.id.simplicam_red_flashing).setBackgroundResource(R.drawable.image_add_camera_failed);
                        }
                        this.startAnimation(noSoundView.findViewById(R.id.simplicam_red_flashing));
                    }
                }
            } else if (result == SetupResult.Timeout) {
                this.soundStreamId = -1;
                this.soundPlayingIndex = -1;
                Map<String, String> params = new HashMap<>();
                if (AppConfig.productType.getAnalyticsProvider().equals("Flurry")) {
                    params.put("result", "timeout");
                    ActivityTracker.logEvent("Error screen: Connecting failed", params);
                } else {
                    params.put("result", "timeout");
                    AnalyticsTracker.onEvent("Error_screen_Connecting_failed", params);
                }
                timeoutView.setVisibility(View.VISIBLE);
                if (AppConfig.animateSetupImages) {
                    if (ProductType.Kenxen == AppConfig.productType) {
                        timeoutView.findViewById(R.id.simplicam_red_flashing).setBackgroundResource(R.drawable.fail2);
                    } else {
                        if (this.cameraType == 1) {
                            timeoutView.findViewById(R.id.simplicam_red_flashing).setBackgroundResource(R.drawable.image_add_camera_timeout_hemu);
                        } else {
                            timeoutView.findViewById(R.id.simplicam_red_flashing).setBackgroundResource(R.drawable.image_add_camera_timeout);
                        }
                        this.startAnimation(timeoutView.findViewById(R.id.simplicam_red_flashing));
                    }
                }
            } else if (result == SetupResult.Successed) {
                this.soundStreamId = -1;
                this.soundPlayingIndex = -1;
                if (AppConfig.productType.getAnalyticsProvider().equals("Flurry")) {
                    ActivityTracker.logEvent("users successfully add camera");
                } else {
                    AnalyticsTracker.onEvent("users_successfully_add_camera");
                }
                this.closeButton.setVisibility(View.GONE);
                scanSuccessView.setVisibility(View.VISIBLE);
                if (AppConfig.productType == ProductType.ChinaMobile) {
                    if (this.cameraType == 1) {
                        scanSuccessView.findViewById(R.id.setup_simplicam_suc_image).setBackgroundResource(R.drawable.image_finish_01_hemu);
                        ((TextView) scanSuccessView.findViewById(R.id.setup_simplicam_suc_tv_title))
                                .setText(this.getString(R.string.setup_blue_glowing));
                    } else {
                        scanSuccessView.findViewById(R.id.setup_simplicam_suc_image).setBackgroundResource(R.drawable.image_finish_01);
                        ((TextView) scanSuccessView.findViewById(R.id.setup_simplicam_suc_tv_title))
                                .setText(this.getString(R.string.setup_green_glowing));
                    }
                }
                // A successful add stores the typed network name in the history.
                if (AppConfig.wifiNameHistoryEnabled) {
                    this.addWifiNameHistory();
                }
            } else if (result == SetupResult.Upgrade) {
                if (AppConfig.productType.getAnalyticsProvider().equals("Flurry")) {
                    ActivityTracker.logEvent("add camera upgrade");
                } else {
                    AnalyticsTracker.onEvent("add_camera_upgrade");
                }
            }
        }
    }

    final void startQrGeneration() {
        // One generator is created lazily and reused for later codes. onDestroy releases it.
        if (this.qrGenerator == null) {
            this.qrGenerator = new QrCodeGenerator(this.activity, (ImageView) this.step6Page.findViewById(R.id.qrcode_image));
        }
        String encryption = "";
        // An encryption code is sent only for hidden networks, using the name chosen in the
        // security dialog. Otherwise the field stays empty.
        if (((CheckBox) this.step5Page.findViewById(R.id.wifi_hidden_check)).isChecked()) {
            encryption = this.getSecurityType(this.hiddenWifiText.getText().toString());
        }
        String pwd;
        // A stored short token is used in place of the password whenever it is not empty.
        if (TextUtils.isEmpty(this.shortToken)) {
            pwd = this.password;
        } else {
            pwd = this.shortToken;
        }
        CameraSetupInfo info = new CameraSetupInfo(this.userName, pwd, this.wifiNameEdit.getText().toString(),
                this.wifiPasswordEdit.getText().toString(), AppConfig.productType.getProductId(), "", encryption);
        // SetupCameraType.fromIndex gets the raw cameraType extra, which defaults to 0.
        info.setCameraType(SetupCameraType.fromIndex(this.cameraType));
        this.qrGenerator.generate(info, this.isAddCamera);
    }

    final void onStepChanged(SetupStep setupStep) {
        boolean needSkipSetupPage = true;
        // Each step change allows the pager to scroll again.
        this.viewPager.setCanScroll(true);
        if (setupStep == SetupStep.Step_Prepare0) {
            PreferenceStore preferenceStore = PreferenceStore.getInstance(this.activity, "GeneralInfo");
            if (preferenceStore.getBoolean("ShowPreparetip", true)) {
                this.updateScanState(SetupResult.Check);
            }
            this.playStepSound(0);
            this.viewPager.setCurrentItem(0);
        } else if (setupStep == SetupStep.Step_Prepare1) {
            // By default Step_Prepare1 jumps to page 1, past the first page. Change-network mode,
            // the start-at-first-page setting and two listed products stay on page 0, which in
            // change-network mode is already step2Page.
            if (!this.isAddCamera || AppConfig.startAtFirstPage || AppConfig.productType == ProductType.PuJiangHuaShu
                    || AppConfig.productType == ProductType.CloseliAli) {
                needSkipSetupPage = false;
            }
            this.viewPager.setCurrentItem(needSkipSetupPage ? 1 : 0);
        }
    }

    private void showChangeNetworkTitle() {
        ((TextView) this.step1Page.findViewById(R.id.page1_title)).setText(R.string.change_wifi_network);
    }

    private void onNetworkChanged(boolean secured, boolean reset) {
    }

    private void showWifiDialog() {
        // Scans again before building the dialog, so the list reflects the current results.
        this.initWifiDialogList();
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        AlertDialog.Builder builder;
        // Older SDKs build the dialog without a theme argument.
        if (AppUtils.getSdkVersion() < 11) {
            builder = new AlertDialog.Builder(this.activity);
        } else {
            builder = new AlertDialog.Builder(this.activity, 3);
        }
        builder.setTitle(this.getResources().getString(R.string.change_wifi_network));
        builder.setView(this.dialogListView);
        builder.setNegativeButton(this.getResources().getString(R.string.btn_cancel), new WifiDialogCancelListener(this));
        this.dialog = builder.create();
        this.dialog.setOnDismissListener(new WifiDialogDismissListener(this));
        this.dialog.setCancelable(true);
        this.dialog.show();
        // The height is set after show() to three quarters of the screen, for example 1440 px on a
        // 1920 px display.
        DisplayMetrics dm = new DisplayMetrics();
        this.dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = this.dialog.getWindow().getAttributes();
        params.height = dm.heightPixels * 3 / 4;
        this.dialog.getWindow().setGravity(Gravity.CENTER);
        this.dialog.getWindow().setAttributes(params);
    }

    final void show5GTipDialog() {
        // This dialog and the others share the dialog field, so each one first dismisses whatever
        // is showing.
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        AlertDialog.Builder builder = AppUtils.getSdkVersion() < 11
                ? new AlertDialog.Builder(this.activity) : new AlertDialog.Builder(this.activity, 3);
        builder.setTitle(AppUtils.getAppName(this.activity));
        builder.setMessage(this.getResources().getString(R.string.setup_connect_5g_tip));
        builder.setNegativeButton(this.getResources().getString(R.string.btn_ok), new Tip5gOkListener(this));
        this.dialog = builder.create();
        this.dialog.setCancelable(true);
        this.dialog.show();
    }

    final void showAlertDialog(int titleId, int messageId, boolean cancelable, DialogInterface.OnClickListener okListener) {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        this.dialog = DialogBuilder.newBuilder(this.activity).setTitle(titleId).setMessage(messageId)
                .setPositiveButton(R.string.btn_ok, okListener).create();
        // Callers choose whether Back or an outside tap can dismiss this dialog.
        this.dialog.setCancelable(cancelable);
        this.dialog.show();
    }

    @TargetApi(11)
    final void showResultDialog(String title, int stringResId) {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        // The dialog is skipped only when the activity is finishing on an SDK below 11. In that
        // case a toast is shown and the next activity opens directly.
        if (!isFinishing() || AppUtils.getSdkVersion() >= 11) {
            AlertDialog.Builder builder = AppUtils.getSdkVersion() < 11
                    ? new AlertDialog.Builder(this.activity) : new AlertDialog.Builder(this.activity, 3);
            builder.setTitle(title).setMessage(stringResId)
                    .setPositiveButton(this.getResources().getString(R.string.btn_ok), new ResultOkListener(this));
            this.dialog = builder.create();
            // Not cancelable, so the result can be acknowledged only through its OK listener.
            this.dialog.setCancelable(false);
            this.dialog.show();
            return;
        }
        AppUtils.showToast(this.activity, this.getResources().getString(R.string.qrc_suc_tips));
        this.openNextActivity();
    }

    private void initWifiDialogList() {
        scanWifiNetworks(false);
        // The list view is created once and kept for later dialogs. Its settings and adapter are
        // applied again on each call.
        if (this.dialogListView == null) {
            this.dialogListView = new ListView(this.activity);
        }
        this.dialogListView.setDivider(null);
        this.dialogListView.setCacheColorHint(this.getResources().getColor(android.R.color.transparent));
        this.dialogListView.setBackgroundColor(this.getResources().getColor(R.color.clr_white));
        if (AppUtils.getSdkVersion() >= 9) {
            this.dialogListView.setOverScrollMode(2);
        }
        this.dialogListView.setOnItemClickListener(new WifiItemClickListener(this));
        this.dialogListView.setAdapter(this.scanAdapter);
        this.scanAdapter.notifyDataSetChanged();
    }

    private void initWifiNameList() {
        // Loads the saved names before the adapter is attached, so the first draw already holds
        // the history.
        this.loadWifiNameHistory(this.activity);
        this.wifiNameList = (ListView) this.step5Page.findViewById(R.id.wifi_name_list);
        this.wifiNameList.setAdapter(this.wifiNameAdapter);
    }

    private void refreshWifiName(boolean force) {
        if (this.connectionInfo != null) {
            String name = this.wifiNameEdit.getText().toString();
            String ssid = getRealSsid(this.connectionInfo);
            if (!name.equals(ssid)) {
                // A forced refresh keeps a name that differs from the connected network once the
                // user has filtered. Otherwise the field takes the connected SSID, and the
                // password is cleared and gets focus.
                if (!force || this.initialFilter) {
                    this.wifiNameEdit.setText(ssid);
                    this.wifiPasswordEdit.setText("");
                    this.onNetworkChanged(this.isWifiSecured(ssid), true);
                    this.wifiPasswordEdit.requestFocus();
                } else {
                    return;
                }
            }
            // Focus moves to the name field when either the network or the field is empty, unless
            // it already has focus.
            if ((TextUtils.isEmpty(ssid) || TextUtils.isEmpty(name)) && !this.wifiNameEdit.isFocused()) {
                this.wifiNameEdit.requestFocus();
            }
        }
    }

    private void scanWifiNetworks(boolean ignoreCurrent) {
        // The entry list is rebuilt from scratch. getScanResults returns the latest available
        // results, which may predate this startScan.
        this.wifiEntries.clear();
        this.wifiManager = (WifiManager) this.activity.getSystemService(Context.WIFI_SERVICE);
        this.wifiManager.startScan();
        List<ScanResult> results = this.wifiManager.getScanResults();
        this.connectionInfo = this.wifiManager.getConnectionInfo();
        Map<String, DiscoveryMessage.WifiInfo> map = new HashMap<>();
        Map<String, Integer> frequencyMap = new HashMap<>();
        if (results != null) {
            for (ScanResult scanResult : results) {
                try {
                    Logger.info("SetUpHorizontalPage", "Wi-Fi: " + scanResult.toString());
                    // The camera's own network name is looked up for each scan result, and a null
                    // name turns this filter off.
                    String modelName = WifiUtils.getCameraSsid(this.activity, AppConfig.productType);
                    // Skip the camera's own access point
                    boolean isInvalidWiFi = modelName != null && scanResult.SSID.toUpperCase().contains(modelName.toUpperCase());
                    // Results above 4000 MHz are dropped, as are empty names and the camera's
                    // network, so only 2.4 GHz networks reach the list.
                    if (!(isInvalidWiFi || TextUtils.isEmpty(scanResult.SSID) || this.is5GFrequency(scanResult.frequency))) {
                        // One entry per SSID keeps the strongest access point and its frequency.
                        // For example, "Office" seen at levels 2 and 3 is kept at level 3.
                        if (map.containsKey(scanResult.SSID)) {
                            DiscoveryMessage.WifiInfo l = map.get(scanResult.SSID);
                            DiscoveryMessage.WifiInfo r = buildWifiInfo(scanResult);
                            if (l == null) {
                                map.put(scanResult.SSID, buildWifiInfo(scanResult));
                                frequencyMap.put(scanResult.SSID, Integer.valueOf(scanResult.frequency));
                            } else if (l.signalLevel < r.signalLevel) {
                                map.put(scanResult.SSID, r);
                                frequencyMap.put(scanResult.SSID, Integer.valueOf(scanResult.frequency));
                            }
                        } else {
                            map.put(scanResult.SSID, buildWifiInfo(scanResult));
                            frequencyMap.put(scanResult.SSID, Integer.valueOf(scanResult.frequency));
                        }
                    }
                } catch (Exception e) {
                    Logger.error("SetUpHorizontalPage", "Get Wi-Fi list occur unexpected error: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        // The map does not keep scan order, so the entries come out in no fixed order.
        for (DiscoveryMessage.WifiInfo wifiInfo : map.values()) {
            WifiEntry wifiEntry = new WifiEntry(this.activity, wifiInfo);
            wifiEntry.frequency = frequencyMap.get(wifiEntry.ssid);
            // currentWifi is updated only when the caller asks and the entry is marked connected.
            // Otherwise the previous value stays.
            if (wifiInfo.connected == 1 && ignoreCurrent) {
                this.currentWifi = wifiEntry;
            }
            this.wifiEntries.add(wifiEntry);
        }
    }

    /** Scans again (keeping the connected network as currentWifi) and lets the name field follow it. */
    final void refreshWifiList(boolean force) {
        this.scanWifiNetworks(true);
        this.scanAdapter.notifyDataSetChanged();
        this.refreshWifiName(force);
    }

    private DiscoveryMessage.WifiInfo buildWifiInfo(ScanResult scanResult) {
        DiscoveryMessage.WifiInfo wifiInfo = null;
        if (scanResult != null) {
            wifiInfo = new DiscoveryMessage.WifiInfo();
            wifiInfo.bssid = scanResult.BSSID;
            wifiInfo.capabilities = scanResult.capabilities;
            // The raw RSSI maps to five levels, 0 to 4, which getWifiIconBitmap turns into icons.
            wifiInfo.signalLevel = WifiManager.calculateSignalLevel(scanResult.level, 5);
            wifiInfo.ssid = scanResult.SSID;
            // An entry counts as connected when its SSID equals the connected network's real name.
            // An empty name when not connected matches nothing, because empty SSIDs are filtered
            // out.
            if (scanResult.SSID.equals(getRealSsid(this.connectionInfo))) {
                wifiInfo.connected = 1;
            } else {
                wifiInfo.connected = 0;
            }
        }
        return wifiInfo;
    }

    // Unknown networks are treated as secured
    private boolean isWifiSecured(String ssid) {
        for (WifiEntry entry : this.wifiEntries) {
            if (entry.ssid.equals(ssid)) {
                return !TextUtils.isEmpty(entry.getSecurity());
            }
        }
        return true;
    }

    private String getRealSsid(WifiInfo info) {
        Logger.debug("SetUpHorizontalPage", String.format("get real SSID for: %s", info));
        // No connected access point, shown by an empty BSSID, gives an empty name.
        if (info == null || TextUtils.isEmpty(info.getBSSID())) {
            return "";
        }
        String ssid = info.getSSID();
        // Surrounding quotes are removed, turning "\"Home\"" into "Home", unless WifiInfo's text
        // form already contains the quoted value. In that case the value is returned as is.
        if (!TextUtils.isEmpty(ssid) && ssid.startsWith("\"") && ssid.endsWith("\"") && !info.toString().contains(ssid)) {
            String realSSID = ssid.substring(1, ssid.length() - 1);
            Logger.debug("SetUpHorizontalPage", String.format("SSID is surrounded by double quotation, real SSID=[%s]", realSSID));
            return realSSID;
        } else if (TextUtils.isEmpty(ssid)) {
            return "";
        } else {
            return ssid;
        }
    }

    final void goNextPage() {
        int index = this.viewPager.getCurrentItem();
        int count = this.viewPager.getChildCount();
        // Moves one page forward with smooth scrolling.
        this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() + 1, true);
    }

    private void goPrevPage() {
        int index = this.viewPager.getCurrentItem();
        // Does nothing on the first page.
        if (index > 0) {
            this.viewPager.setCurrentItem(index - 1, true);
        }
    }

    // Closes the tips overlay if it is shown; returns true when there was nothing to close
    private boolean isSetupTipsHidden() {
        if (this.setupTipsView.getVisibility() != View.VISIBLE) {
            return true;
        }
        this.stopAnimation(this.scanTipView.findViewById(R.id.qrcode_scaning));
        View layout = this.findViewById(R.id.addnew_failed);
        // The overlay stays open while the connect-failed view is visible, so Back cannot dismiss
        // that screen. The method still returns false.
        if (layout.getVisibility() != View.VISIBLE) {
            this.setupTipsView.setVisibility(View.GONE);
        }
        return false;
    }

    private void clearFirstLaunch() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(this.activity, "GeneralInfo");
        // After this flag is saved, openNextActivity takes its branch for later launches.
        preferenceStore.putBoolean("com.closeli.cotcloud.aws.FirstLaunch", false);
        preferenceStore.commit();
    }

    public synchronized boolean saveWifiNameHistory() {
        PreferenceStore store = PreferenceStore.getInstance(this.activity, "GeneralInfo");
        // Only the first five names are written. For example, seven names in memory give a stored
        // size of 5 with items 0 to 4. Keys above the size may remain, but loadWifiNameHistory
        // reads only the stored size.
        int size = this.wifiNameHistory.size() > 5 ? 5 : this.wifiNameHistory.size();
        store.putInt("wifi_name_history_size", size);
        Logger.info("SetUpHorizontalPage", "saveWifiNameHistory() : " + this.wifiNameHistory);
        for (int index = 0; index < size; index++) {
            store.remove("wifi_name_history_item_" + index);
            store.putString("wifi_name_history_item_" + index, this.wifiNameHistory.get(index));
        }
        store.commit();
        this.wifiNameAdapter.notifyDataSetChanged();
        return true;
    }

    public synchronized void addWifiNameHistory() {
        String name = this.wifiNameEdit.getText().toString();
        Logger.info("SetUpHorizontalPage", "addWifiNameHistory() : name :" + name + "  " + this.wifiNameHistory);
        boolean addFlag = false;
        int index = 0;
        while (index < this.wifiNameHistory.size()) {
            // A name already in the history moves to the front, so names never repeat.
            if (name.equals(this.wifiNameHistory.get(index))) {
                this.moveWifiHistoryToTop(index);
                addFlag = true;
                break;
            }
            index++;
        }
        if (!addFlag) {
            this.wifiNameHistory.add(0, name);
            // A new name goes to the front and drops the sixth. For example, [A,B,C,D,E] plus F
            // becomes [F,A,B,C,D], and E is also removed from the filtered list.
            if (this.wifiNameHistory.size() > 5) {
                String wifiName = this.wifiNameHistory.remove(5);
                index = 0;
                while (index < this.filteredWifiNames.size()) {
                    if (wifiName.equals(this.filteredWifiNames.get(index))) {
                        this.filteredWifiNames.remove(index);
                    }
                    index++;
                }
            }
            this.filterWifiNames(name);
        }
        // Every call writes the history, whether the name was new or moved.
        this.saveWifiNameHistory();
    }

    public void moveWifiHistoryToTop(int index) {
        // Shifts the earlier names down by one and puts the chosen one first. For example, index 2
        // turns [A,B,C,D] into [C,A,B,D]. Index 0 leaves the list as it is.
        if (index > 0) {
            String name = this.wifiNameHistory.get(index);
            int i = index;
            while (i > 0) {
                this.wifiNameHistory.set(i, this.wifiNameHistory.get(i - 1));
                i--;
            }
            this.wifiNameHistory.set(0, name);
        }
    }

    public void loadWifiNameHistory(Context context) {
        PreferenceStore store = PreferenceStore.getInstance(this.activity, "GeneralInfo");
        this.wifiNameHistory.clear();
        int size = store.getInt("wifi_name_history_size", 0);
        // Reads exactly the stored count of items, in saved order.
        for (int i = 0; i < size; i++) {
            this.wifiNameHistory.add(store.getString("wifi_name_history_item_" + i, null));
        }
        // The filtered list is added to here, not cleared.
        this.filteredWifiNames.addAll(this.wifiNameHistory);
    }

    final void showProgress(int messageId) {
        // Only one progress dialog is kept. It is not cancelable and its progress is
        // indeterminate.
        this.dismissProgress();
        this.progressDialog = ProgressDialog.show(this.activity, null, this.getString(messageId), true, false);
    }

    final void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    final void openNextActivity() {
        boolean firstLaunch = PreferenceStore.getInstance(this.activity, "GeneralInfo")
                .getBoolean("com.closeli.cotcloud.aws.FirstLaunch", true);
        Intent intent = new Intent();
        // On first launch the flag is cleared. Coming from sign-up leads to login, otherwise to
        // the main drawer screen for phone or tablet. Later launches bring an existing main screen
        // to the front instead of stacking a new one.
        if (firstLaunch) {
            if (this.fromSignUp) {
                intent.setClass(this.activity, LoginActivity.class);
            } else {
                intent.setClass(this.activity, AppUtils.isPhone(this.activity)
                        ? DrawerMainActivity.class : com.arcsoft.ipcameratablet.DrawerMainActivity.class);
            }
            this.clearFirstLaunch();
        } else if (this.fromSignUp) {
            intent.setClass(this.activity, LoginActivity.class);
        } else {
            intent.setClass(this.activity, AppUtils.isPhone(this.activity)
                    ? DrawerMainActivity.class : com.arcsoft.ipcameratablet.DrawerMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        this.activity.startActivity(intent);
        // The activity is finished only once, even if another path already finished it.
        if (!this.finishing) {
            this.finishing = true;
            this.activity.finish();
        }
    }

    /** Ends the wait once the camera is back on its new network. */
    final void finishWifiSetup() {
        // Clears the ready flag, stops pending message 4 and the background task, then stops the
        // LED animations before the name is saved.
        this.isCameraReady = false;
        this.handler.removeMessages(4);
        if (this.backgroundTask != null) {
            this.backgroundTask.cancel(true);
            this.backgroundTask = null;
        }
        this.stopAllAnimations();
        if (AppConfig.wifiNameHistoryEnabled) {
            this.addWifiNameHistory();
        }
    }

    final void startCheckCamera() {
        // Only Closeli with update checks enabled asks the server. The answer arrives through
        // checkCallback and onCheckCameraResult. Every other product sends message 1 to the
        // handler straight away.
        if (AppConfig.productType == ProductType.Closeli && AppConfig.checkCameraUpdate) {
            this.checkResponded = false;
            CameraCheckClient.checkCamera(this.sourceId, this.checkCallback);
            return;
        }
        this.handler.sendEmptyMessage(1);
    }

    final Bitmap getWifiIconBitmap(boolean encrypted, int level) {
        // Each level's bitmap is decoded once and cached. Levels 4 and 5 share an icon, and any
        // other value, such as -1 or 7, falls back to level 0.
        Bitmap bitmap = null;
        if (encrypted) {
            switch (level) {
                case 0:
                    if (this.enabledWifi0 == null) {
                        this.enabledWifi0 = BitmapFactory.decodeResource(this.getResources(), R.drawable.wifi0e);
                    }
                    bitmap = this.enabledWifi0;
                    break;
                case 1:
                    if (this.enabledWifi1 == null) {
                        this.enabledWifi1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.wifi1e);
                    }
                    bitmap = this.enabledWifi1;
                    break;
                case 2:
                    if (this.enabledWifi2 == null) {
                        this.enabledWifi2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.wifi2e);
                    }
                    bitmap = this.enabledWifi2;
                    break;
                case 3:
                    if (this.enabledWifi3 == null) {
                        this.enabledWifi3 = BitmapFactory.decodeResource(this.getResources(), R.drawable.wifi3e);
                    }
                    bitmap = this.enabledWifi3;
                    break;
                case 4:
                case 5:
                    if (this.enabledWifi4 == null) {
                        this.enabledWifi4 = BitmapFactory.decodeResource(this.getResources(), R.drawable.wifi4e);
                    }
                    bitmap = this.enabledWifi4;
                    break;
                default:
                    if (this.enabledWifi0 == null) {
                        this.enabledWifi0 = BitmapFactory.decodeResource(this.getResources(), R.drawable.wifi0e);
                    }
                    bitmap = this.enabledWifi0;
                    break;
            }
        } else {
            switch (level) {
                case 0:
                    if (this.wifiIcon0 == null) {
                        this.wifiIcon0 = BitmapFactory.decodeResource(this.getResources(), R.drawable.wifi0);
                    }
                    bitmap = this.wifiIcon0;
                    break;
                case 1:
                    if (this.wifiIcon1 == null) {
                        this.wifiIcon1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.wifi1);
                    }
                    bitmap = this.wifiIcon1;
                    break;
                case 2:
                    if (this.wifiIcon2 == null) {
                        this.wifiIcon2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.wifi2);
                    }
                    bitmap = this.wifiIcon2;
                    break;
                case 3:
                    if (this.wifiIcon3 == null) {
                        this.wifiIcon3 = BitmapFactory.decodeResource(this.getResources(), R.drawable.wifi3);
                    }
                    bitmap = this.wifiIcon3;
                    break;
                case 4:
                case 5:
                    if (this.wifiIcon4 == null) {
                        this.wifiIcon4 = BitmapFactory.decodeResource(this.getResources(), R.drawable.wifi4);
                    }
                    bitmap = this.wifiIcon4;
                    break;
                default:
                    if (this.wifiIcon0 == null) {
                        this.wifiIcon0 = BitmapFactory.decodeResource(this.getResources(), R.drawable.wifi0);
                    }
                    bitmap = this.wifiIcon0;
                    break;
            }
        }
        return bitmap;
    }

    @Override
    protected void onPause() {
        // Stops the active voice stream but keeps its id and index, so resumePlayback can start
        // the same prompt again.
        if (this.soundStreamId != -1) {
            this.soundPlayer.stop(this.soundStreamId);
        }
        if (this.mediaPlayer != null && this.soundPlayingIndex == 3) {
            this.mediaPlayer.pause();
        }
        super.onPause();
    }

    private void resumePlayback() {
        if (this.soundPlayer != null) {
            // Replays the last prompt only when both a stream and an index were recorded.
            if (!(this.soundStreamId == -1 || this.soundPlayingIndex == -1)) {
                this.soundStreamId = this.soundPlayer.play(this.soundPlayingIndex);
            }
            if (this.mediaPlayer != null && this.soundPlayingIndex == 3) {
                this.mediaPlayer.start();
            }
        }
    }

    private void initSoundPlayer() {
        // Sound is prepared only for cameraType 1. Stream 3 is set five steps below its maximum,
        // for example 10 when the maximum is 15. Prompt i is loaded as sound id i.
        if (1 == this.cameraType) {
            AudioManager audioManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(3, audioManager.getStreamMaxVolume(3) - 5, 0);
            this.soundPlayer = SoundPlayer.getInstance(this.activity);
            for (int i = 0; i < this.rawResIds.length; i++) {
                this.soundPlayer.load(i, this.rawResIds[i]);
            }
        }
    }

    final void playStepSound(int index) {
        if (this.soundPlayer != null) {
            // While a prompt is playing it is stopped and the new one plays here. Otherwise
            // PlaySoundRunnable plays it on a new thread, which also covers loading that may not
            // have finished yet.
            if (this.soundStreamId != -1) {
                this.soundPlayer.stop(this.soundStreamId);
                this.soundStreamId = this.soundPlayer.play(index);
                this.soundPlayingIndex = index;
                return;
            }
            new Thread(new PlaySoundRunnable(this, index)).start();
        }
    }

    final boolean isWifiTooFar() {
        // False when no current network is known. Otherwise it compares frequency in MHz, so 2437
        // gives false and 5180 gives true.
        if (this.currentWifi != null) {
            return this.is5GFrequency(this.currentWifi.frequency);
        }
        return false;
    }

    private boolean is5GFrequency(int frequency) {
        return frequency > 4000;
    }

    private void sendRequest(String deviceId, int protocolType, Object arg) {
        // A null or empty device id sends nothing and shows no progress. Otherwise the progress
        // dialog stays up until the callback dismisses it.
        if (deviceId != null && !"".equals(deviceId)) {
            this.showProgress(R.string.connecting_message);
            // The same request code and arguments go either through the purchase channel or as an
            // XMPP message, each with its own callback.
            if (AppConfig.usePurchaseChannel) {
                PurchaseManager.send(deviceId, 1824, protocolType, arg, this.purchaseCallback);
                return;
            }
            XmppClient.send(deviceId, new XmppMessage(1824, protocolType, arg), this.xmppCallback);
        }
    }

    private void reportSetupResult() {
        Map<String, String> params = new HashMap<>();
        String result = "";
        // The two change flags give four results, for example a renamed camera with its zone
        // unchanged reports "change name only".
        if (this.timeZoneNameChanged && this.deviceNameChanged) {
            result = "change name and timezone";
        } else if (!this.timeZoneNameChanged && !this.deviceNameChanged) {
            result = "no change name and timezone";
        } else if (!this.timeZoneNameChanged && this.deviceNameChanged) {
            result = "change name only";
        } else if (this.timeZoneNameChanged && !this.deviceNameChanged) {
            result = "change timezone only";
        }
        if (AppConfig.productType.getAnalyticsProvider().equals("Flurry")) {
            params.put("result", "" + result);
            ActivityTracker.logEvent("Screen: set camera details", params);
            return;
        }
        params.put("result", "" + result);
        AnalyticsTracker.onEvent("Screen_set_camera_details", params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the picker screen. Only a successful result with data is handled, and the
        // action is compared without regard to case. Empty values are ignored, so the old zone or
        // name stays.
        if (requestCode == 0) {
            if (resultCode == -1 && data != null) {
                String action = data.getAction();
                if ("com.closeli.cotcloud.aws.ResultActionTimezone".equalsIgnoreCase(action)) {
                    String tzId = data.getStringExtra("com.closeli.cotcloud.aws.timezone");
                    if (!TextUtils.isEmpty(tzId)) {
                        this.selectedTimeZone = tzId;
                        this.timeZoneId = tzId;
                        this.timeZoneSelected = true;
                        this.timeZoneNameChanged = true;
                        ((TextView) this.findViewById(R.id.current_time_zone)).setText(TimeZoneUtils.getDisplayName(this.activity, this.timeZoneId));
                    }
                } else if ("com.closeli.cotcloud.aws.ResultActionDeviceName".equalsIgnoreCase(action)) {
                    String name = data.getStringExtra("com.closeli.cotcloud.aws.devicename");
                    if (!TextUtils.isEmpty(name)) {
                        this.deviceName = name;
                        this.deviceNameChanged = true;
                        ((TextView) this.findViewById(R.id.current_device_name)).setText(this.deviceName);
                    }
                }
            }
        } else if (requestCode == 1) {
            // Request 1 is the return from location settings. If GPS is now on, the network list
            // opens. Otherwise a second dialog offers the settings again.
            LocationManager lm = (LocationManager) this.activity.getSystemService(Context.LOCATION_SERVICE);
            if (lm.isProviderEnabled("gps")) {
                this.wifiIconView.setEnabled(false);
                showWifiDialog();
                return;
            }
            this.dialog = DialogBuilder.newBuilder(this.activity)
                    .setTitle(this.activity.getResources().getString(R.string.location_service_deny_title))
                    .setMessage(this.activity.getResources().getString(R.string.location_service_deny_content))
                    .setPositiveButton(this.activity.getResources().getString(R.string.permission_go_to_set),
                            new LocationDenySettingsListener(this))
                    .setNegativeButton(R.string.btn_cancel, new LocationDenyCancelListener(this)).create();
            this.dialog.show();
        }
    }

    // Maps a security name to the code used in the QR payload
    private String getSecurityType(String security) {
        // The order matters. "wpa2" is checked before "wpa" because every WPA2 name also contains
        // "wpa". For example, "WPA2-PSK" gives "2\n", and an unknown or empty name gives "0\n".
        security = security.toLowerCase();
        if (!TextUtils.isEmpty(security) && security.contains("wpa2")) {
            return "2\n";
        }
        if (!TextUtils.isEmpty(security) && security.contains("wpa")) {
            return "1\n";
        }
        if (!TextUtils.isEmpty(security) && security.contains("wep")) {
            return "3\n";
        }
        return "0\n";
    }

    final void showSecurityDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        SecurityAdapter adapter = new SecurityAdapter(this);
        String origin = this.hiddenWifiText.getText().toString();
        // Preselects the row whose name equals the current security text, or the first row when
        // none matches.
        int position = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (origin.equals(adapter.getSecurityName(i))) {
                position = i;
                break;
            }
        }
        this.dialog = DialogBuilder.newBuilder(this.activity).setTitle(R.string.setup_security)
                .setSingleChoiceItems(adapter, position, new SecurityChoiceListener(this, adapter))
                .setPositiveButton(R.string.btn_ok, new SecurityOkListener(this))
                .setNegativeButton(R.string.btn_cancel, new SecurityCancelListener(this)).create();
        this.dialog.setCancelable(true);
        this.dialog.show();
    }

    public void onCheckCameraResult(CheckCameraRet result) {
        // A null result drops any earlier update info. A non-null result is merged into one reused
        // info object.
        if (result != null) {
            if (this.cameraUpdateInfo == null) {
                this.cameraUpdateInfo = new CameraUpdateInfo();
            }
            this.cameraUpdateInfo.update(result);
        } else {
            this.cameraUpdateInfo = null;
        }
        // The upgrade flag is only raised here, never cleared, so one positive answer keeps it
        // true.
        if (this.cameraUpdateInfo != null && this.cameraUpdateInfo.needsUpgrade()) {
            this.cameraNeedsUpgrade = true;
        }
        this.checkResponded = true;
    }

    public void submitCameraSetup() {
        this.reportSetupResult();
        // The device zone is sent only when zones are supported, none was picked, and the source
        // id is set and supports settings. Otherwise the activity just finishes.
        if (AppConfig.supportTimeZone && !this.timeZoneSelected && !TextUtils.isEmpty(this.sourceId)
                && DeviceManager.supportsSettings(this.sourceId)) {
            TimeZone timeZone = TimeZone.getDefault();
            String timeZoneID = timeZone.getID();
            if (AppConfig.restrictTimeZoneList) {
                boolean matchFound = false;
                List<HashMap<String, Object>> timeZoneList = TimeZoneUtils.getTimeZoneList(this.activity, false);
                // An empty list skips the check and keeps the device zone.
                if (timeZoneList.size() > 0) {
                    for (HashMap<String, Object> location : timeZoneList) {
                        if (timeZoneID.equalsIgnoreCase(String.valueOf(location.get("id")))) {
                            matchFound = true;
                            break;
                        }
                    }
                    // Fall back to a supported zone when the device zone is not in the list
                    if (!matchFound) {
                        timeZone = TimeZone.getTimeZone("America/Los_Angeles");
                        if (timeZone == null) {
                            timeZone = TimeZone.getDefault();
                        }
                    }
                }
            }
            // Builds the id, offset text and offset in seconds. For example, a zone one hour ahead
            // ends in "offset 3600".
            String locationID = timeZone.getID() + " " + TimeZoneUtils.getOffsetText(timeZone) + " offset "
                    + (timeZone.getOffset(Calendar.getInstance().getTimeInMillis()) / 1000);
            this.sendRequest(this.sourceId, 1, locationID);
        } else if (!this.finishing) {
            this.finishing = true;
            this.activity.finish();
        }
        // Both branches reset the stored last camera type to -1.
        PreferenceStore.getInstance(this.activity, "GeneralInfo").putInt("com.closeli.cotcloud.aws.AddHeMuCameraLastType", -1).commit();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission must be granted. Code 4 then repeats the location check, and any denial
        // goes to PermissionUtils.handleDenied with the same code.
        if (PermissionUtils.isAllGranted(grantResults)) {
            switch (requestCode) {
                case 4:
                    checkLocationPermission();
                    break;
                default:
                    break;
            }
        } else {
            PermissionUtils.handleDenied(this.activity, permissions, requestCode);
        }
    }
}
