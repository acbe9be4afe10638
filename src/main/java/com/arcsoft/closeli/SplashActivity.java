/*
 * Acts as the entry screen and decides where the app goes next. onCreate makes the window
 * fullscreen, fixes the orientation, prepares the application and device manager, starts
 * LinkService and captures the launch extras. If the user is already logged in it routes on at
 * once; otherwise it shows the splash layout driven by a SplashViewController, which reports back
 * through onSplashFinished. routeToNextPage chooses the main drawer screen for phone or tablet, a
 * product-specific guide or tutorial, or the login screen. launch then copies the captured extras
 * onto the chosen intent, starts it with a fade and finishes this activity.
 */
package com.arcsoft.closeli;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.arcsoft.setup.controller.SetupController;
import com.arcsoft.closeli.callback.SplashCallback;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.helper.ChangXingHelper;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.ui.login.LoginActivity;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.homelink.LinkService;
import com.closeli.cotcloud.aws.R;

/**
 * 程序启动页面<br/>
 * 主要功能:<br/>
 * (1) 判断之前是否已经登录过，确定是否直接跳转到main page<br/>
 * (2) 如果没有，启动并初始化Setup模块<br/>
 * (3) 处理Setup各种行为并响应<br/>
 */
public class SplashActivity extends Activity implements SplashCallback {

    /**
     * Created only when the user is not logged in, so it is also null on the already-logged-in
     * path.
     */
    private SetupController splashController;
    private String src;
    /**
     * Holds 0 and -1 unless the launch intent supplied values; launch forwards them unchanged.
     */
    private int startResult;
    private long eventStartTime = -1;

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 无通知栏
        // The navigation bar is hidden only when AppUtils reports SDK 15 or above; older devices
        // get only the fullscreen flag.
        if (AppUtils.getSdkVersion() >= 15) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        super.onCreate(savedInstanceState);

        // Phones are forced to portrait and tablets to sensor landscape. If the current
        // orientation differs, the system recreates the activity, so the checks below return early
        // and leave the work to the new instance. splashController then stays null, which
        // onBackPressed and onDestroy allow for.
        setRequestedOrientation(AppUtils.isPhone(this) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // 当前方向与请求的方向不一致时，等待旋转后重建
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE
                && AppUtils.isPhone(this)) {
            return;
        }

        if (config.orientation == Configuration.ORIENTATION_PORTRAIT
                && !AppUtils.isPhone(this)) {
            return;
        }

        loadInitialData();

        IPCamApplication.prepare();
        DeviceManager.init(getApplicationContext());

        startService(new Intent(this, LinkService.class));

        // 从最近任务启动时不读取 Intent 中的参数
        int flags = getIntent().getFlags();
        // When launched from recents, none of these fields are read, so src stays null,
        // startResult 0 and eventStartTime -1, and those defaults are what launch forwards.
        if ((flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            src = getIntent().getStringExtra("com.closeli.cotcloud.aws.src");
            startResult = getIntent().getIntExtra("com.closeli.cotcloud.aws.startresult", 0);
            eventStartTime = getIntent().getLongExtra("com.closeli.cotcloud.aws.EventStartTime",-1);
        }

        // On this path no content view is ever set; the splash layout is skipped and the next
        // screen starts straight away.
        if (CloudService.isLoggedIn()) {
            routeToNextPage(true);
        } else {
            setContentView(R.layout.splash);

            View content = findViewById(R.id.splash_container);
            // This activity is passed both as the context and as the SplashCallback, so the
            // controller's finish signal arrives at onSplashFinished.
            splashController = new SplashViewController(this, content, this);
            splashController.init();
        }
    }

    @Override
    public void onBackPressed() {
        // The controller may consume Back, for example to step within the splash flow; only when
        // it declines does the activity's default Back handling run.
        if (splashController == null || !splashController.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (splashController != null) {
            splashController.release();
            splashController = null;
        }
    }

    private void loadInitialData() {
        (new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }
        }).execute();
    }

    @Override
    public void onSplashFinished(SetupController sp) {
        // Passes false, so an intent started from the splash flow does not get the
        // exclude-from-recents flag.
        routeToNextPage(false);
    }

    private void routeToNextPage(boolean setReorderToFront) {
        // Goes to the main screen when the user is either logged in or, with auto-login built into
        // the product, has auto-login turned on.
        if (CloudService.isLoggedIn()
                || (AppConfig.autoLoginSupported && CloudService.isAutoLoginEnabled())) {
            if (!CloudService.isLoggedIn()) {
                // After a restart the main screen signs in with the saved account and token.
                CloudService.loadToken(this);
            }
            Intent intent = new Intent();

            if (AppConfig.productType == ProductType.ChangXing
                    && CloudService.needsGuide()) {
                // The guide activity is loaded by name at runtime; ChangXingHelper.start runs only
                // if the lookup succeeds, because forName throws before it.
                try {
                    intent.setClass(this,
                            Class.forName("com.closeli.changxing.ChangXingLeaderActivity"));
                    ChangXingHelper.getInstance().start();
                } catch (ClassNotFoundException e) {
                    Logger.warn("SplashActivity", "ClassNotFoundException ChangXingLeaderActivity");
                }
            } else {
                // Phones and tablets use different DrawerMainActivity classes, picked by the same
                // isPhone check that chose the orientation.
                intent.setClass(this, AppUtils.isPhone(this) ? DrawerMainActivity.class
                        : com.arcsoft.ipcameratablet.DrawerMainActivity.class);
            }
            launch(intent, setReorderToFront);
        } else {
            PreferenceStore ps = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
            // True only when the tutorial feature is enabled and the preference is still at its
            // default of true; SplashTutorialActivity sets it to false once it opens.
            boolean showTutorial = AppConfig.showTutorialSupported
                    ? ps.getBoolean("com.closeli.cotcloud.aws.ShowTutorialAuto", true) : false;

            if (showTutorial) {
                if (AppConfig.productType == ProductType.HongTu) {
                    try {
                        startActivity(new Intent(this,
                                Class.forName("com.arcsoft.closeli.splash.HongtuSplashActivity")));
                    } catch (ClassNotFoundException e) {
                        Logger.warn("SplashActivity", "Not found HongtuSplashActivity class");
                    }
                } else {
                    startActivity(new Intent(this, SplashTutorialActivity.class));
                }
                // Unlike launch, this path adds no extras and no fade transition before finishing.
                finish();
            } else if (AppConfig.autoLoginSupported
                    && CloudService.isAutoLoginEnabled()) {
                Intent intent = new Intent();
                intent.setClass(this, AppUtils.isPhone(this) ? DrawerMainActivity.class
                                : com.arcsoft.ipcameratablet.DrawerMainActivity.class);
                launch(intent, setReorderToFront);
            } else {
                // The login screen still receives src, startResult and eventStartTime through
                // launch.
                launch(new Intent(this, LoginActivity.class), setReorderToFront);
            }
        }
    }

    private void launch(Intent intent, boolean setReorderToFront) {
        intent.putExtra("com.closeli.cotcloud.aws.src", src);
        intent.putExtra("com.closeli.cotcloud.aws.startresult", startResult);
        intent.putExtra("com.closeli.cotcloud.aws.EventStartTime", eventStartTime);
        // setFlags replaces any flags already on the intent with
        // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS rather than adding to them.
        if (setReorderToFront) {
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }

        startActivity(intent);

        // The transition override has to come right after startActivity to apply to this switch of
        // screens.
        overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);

        // Finishing removes the splash from the back stack, so Back on the next screen does not
        // return here.
        finish();
    }
}
