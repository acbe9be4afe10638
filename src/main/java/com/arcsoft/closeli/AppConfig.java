package com.arcsoft.closeli;

import android.os.Build;
import android.os.Environment;

/**
 * The build's switches. This build is the Closeli product (package com.closeli.cotcloud.aws):
 * the paths of the other product lines (Hemu, ChinaMobile, HongTu, ChangXing, XiaoMi, SMB, ...)
 * are off, and the features that this product's screens show are on. The fields at the end hold
 * run-time state that several screens share.
 */
public class AppConfig {
    /** The product this build is. */
    public static ProductType productType = ProductType.Closeli;

    /** Settings of the phone or tablet the app runs on. */
    public static final DeviceConfig device = new DeviceConfig();

    // Start, login and account
    public static boolean showTutorialSupported = true;
    public static boolean autoLoginSupported = true;
    public static boolean hideAutoLogin = false;
    public static boolean requireInputToLogin = true;
    public static boolean phoneLoginEnabled = false;
    public static boolean newsletterSupported = true;
    public static boolean experienceSupported = false;
    public static boolean rejectPasswordSameAsAccount = true;
    public static boolean alwaysSavePassword = false;
    public static boolean savePasswordWithToken = true;
    public static boolean smbResetPasswordEnabled = false;
    public static boolean bindPhoneEnabled = false;
    public static boolean bindPhoneRequired = false;
    public static boolean bindPhoneNoticeEnabled = false;

    // Drawer and main screens
    public static boolean homePageEnabled = false;
    public static boolean deviceManageEnabled = false;
    public static boolean linkageEnabled = false;
    public static boolean placeShareEnabled = false;
    public static boolean faceRecognitionEnabled = true;
    public static boolean publicCameraEnabled = true;
    public static boolean favoritesEnabled = true;
    public static boolean promotionsEnabled = false;
    public static boolean xiaoMiMiEnabled = false;
    public static boolean facebookEnabled = true;
    public static boolean supportSocialNetwork = false;
    public static boolean secondaryFlag = false;
    public static boolean scanQrCodeEnabled = false;
    public static boolean simplicamStoreEnabled = true;
    public static boolean buySimplicamEnabled = true;
    public static boolean systemNoticeEnabled = false;
    public static boolean feedbackEnabled = true;
    public static boolean supportHelp = true;
    public static boolean multiPlayerEnabled = true;
    public static boolean supportCameraGroup = true;
    public static boolean groupFilterEnabled = true;
    public static boolean supportRemoveAccount = true;
    public static boolean rateAppEnabled = true;
    public static boolean rateDialogEnabled = true;
    public static boolean hemuAddCameraEnabled = false;
    public static boolean addCameraByType = false;
    public static boolean addCameraByTypeLegacy = false;
    public static boolean supportNotification = true;
    public static boolean backgroundTaskEnabled = true;
    public static boolean warningBannerEnabled = true;
    public static boolean checkAfterAddCamera = true;
    public static boolean customCameraOrder = true;
    public static boolean showAddCell = true;
    public static boolean keepLinkService = true;
    public static boolean scheduleEnabled = true;
    public static boolean scheduleSyncEnabled = false;
    public static boolean isSimplicam = true;
    public static boolean isHemu = false;
    public static boolean widgetEnabled = true;
    /** Minutes between widget refreshes; -1 turns the refresh alarm off. */
    public static int widgetUpdateMinutes = 30;

    // Recordings, purchases and playback
    public static boolean showDvrTab = true;
    public static boolean showAlarmTab = true;
    public static boolean showMotion = true;
    public static boolean showPerson = false;
    public static boolean is3GPlatform = false;
    public static boolean isSimpleCloudplay = false;
    public static boolean dvrServiceEnabled = true;
    public static boolean dvrReminderEnabled = true;
    public static boolean purchaseEnabled = true;
    public static boolean showDvrPurchasePage = true;
    public static boolean useHemuDvrPurchase = false;
    public static boolean showLoadingTips = true;
    public static boolean stretchToWidth = false;
    /** Idle time in milliseconds after which the flow saver stops a live stream; 0 turns it off. */
    public static int flowSaverDelay = 5 * 60 * 1000;
    public static boolean wifiOnly = false;
    /** The folder that the media scanner rescans after a saved picture is removed. */
    public static String mediaScanPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath();

    // Adding cameras and Wi-Fi setup
    public static boolean nasEnabled = false;
    public static boolean wifiConfigEnabled = false;
    public static boolean storageSelectable = false;
    public static boolean showWifiConfigTips = true;
    public static boolean animateSetupImages = true;
    public static boolean hiddenWifiSupported = true;
    public static boolean wifiNameHistoryEnabled = true;
    public static boolean restrictTimeZoneList = false;
    public static boolean startAtFirstPage = false;
    public static boolean checkCameraUpdate = true;
    public static boolean isOem = false;
    public static boolean isQuickSetup = false;
    public static boolean isFisheye = false;

    // Camera settings
    /** Settings and commands go through the cloud channel (PurchaseManager) instead of XMPP. */
    public static boolean usePurchaseChannel = true;
    /** A setting shows progress and takes effect only once the camera answers. */
    public static boolean waitForResponse = true;
    public static boolean useProgressDialog = true;
    /** A setting the user may not change stays tappable and answers with "operation failed". */
    public static boolean lockDisabledSettings = true;
    public static boolean partnerLayout = false;
    public static boolean extendedStorageSettings = false;
    public static boolean supportLocalStorage = true;
    public static boolean supportSdCardStatus = true;
    public static boolean supportRecordMode = true;
    public static boolean supportClipImage = true;
    public static boolean supportCloudRecording = true;
    public static boolean supportServicePlan = true;
    public static boolean supportAutoTurnOnOff = true;
    public static boolean warnScheduleOnManualTurnOff = true;
    public static boolean showCameraOnOffTitle = true;
    public static boolean supportFaceManager = true;
    public static boolean faceDetectionEnabled = true;
    public static boolean supportMotionDetection = true;
    public static boolean supportMotionSensitivity = true;
    public static boolean supportMotionRegions = true;
    public static boolean updateMotionRegionOnToggle = true;
    public static boolean supportSoundDetection = true;
    public static boolean supportSoundSensitivity = true;
    public static boolean showSensitivity = true;
    public static boolean supportNotificationInterval = true;
    public static boolean useNotificationSettings = true;
    public static boolean useNotificationStopTitle = false;
    public static boolean hideScheduleSubtitleOnPhone = false;
    public static boolean plainScheduleStyle = false;
    public static boolean confirmBeforeApply = true;
    public static boolean locationScheduleEnabled = true;
    public static boolean showMuteSchedule = true;
    public static boolean supportVideoFormat = true;
    public static boolean supportVideoQuality = true;
    public static boolean supportStatusLight = true;
    public static boolean supportBuzzer = true;
    public static boolean supportNightMode = true;
    public static boolean supportRotate = true;
    public static boolean useRotateDialog = false;
    public static boolean supportAltPtzMode = false;
    public static boolean supportMagicZoom = false;
    public static boolean supportLogSwitch = true;
    public static boolean supportTimeZone = true;
    public static boolean supportAntiFlicker = true;
    public static boolean applyAntiFlickerDirectly = false;
    public static boolean skipRestartWarning = false;
    public static boolean supportWifiSetting = true;
    public static boolean supportFirmwareUpdate = true;
    public static boolean supportFamily = true;
    public static boolean supportSharePublic = true;
    public static boolean supportReboot = true;
    public static boolean supportRemoveRecordedVideo = true;
    public static boolean allowRemoveOutdatedCamera = true;
    public static boolean showDeviceId = true;
    public static boolean showModelType = true;
    public static boolean copyMacAddress = true;

    // Run-time state shared between screens
    /** True while one of the app's activities is started (kept by IPCamApplication). */
    public static boolean isActive = false;
    public static boolean mainPageShown = false;
    public static boolean mainPageActive = false;
    public static boolean mainPagePaused = false;
    /** The camera whose live view the main page opened last. */
    public static String currentSrcId = null;
    /** Milliseconds between camera status refreshes. */
    public static int statusRefreshInterval = 30 * 1000;
    /** Set when the screen came on while the keyguard was still up. */
    public static boolean screenLocked = false;
    public static boolean adHocConnecting = false;
    public static boolean setupInterrupted = false;

    /** Settings of the phone or tablet the app runs on. */
    public static class DeviceConfig {
        /**
         * Before Android 3.0 a video surface had to be a push-buffer surface with a YUV window
         * format; later versions ignore that type.
         */
        public boolean usePushBuffers() {
            return Build.VERSION.SDK_INT < 11;
        }
    }
}
