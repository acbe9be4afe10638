/*
 * Hosts the device setup flow. onCreate builds a SetUpHorizontalPage controller on the setup_root
 * view and initializes it. Back presses, resume and pause, activity results, permission results
 * and destruction are then forwarded to that controller. Phones are locked to portrait and other
 * devices to sensor landscape.
 */
package com.arcsoft.closeli.discovery;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.arcsoft.setup.controller.SetupController;
import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.ProductType;
import com.arcsoft.closeli.analytics.ActivityTracker;
import com.arcsoft.closeli.analytics.AnalyticsTracker;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.closeli.cotcloud.aws.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DeviceSetupActivity extends BaseActivity {

    /**
     * Created in onCreate. Every later lifecycle callback uses it without a null check.
     */
    private SetupController setupController;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActivityTracker.register(this);

        setRequestedOrientation(AppUtils.isPhone(this) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        setContentView(R.layout.setup_simplicam);
        if (AppConfig.productType == ProductType.CloseliSMB) {
            setupController = new SetUpHorizontalPage(this, findViewById(R.id.setup_root));
        } else
            setupController = new SetUpHorizontalPage(this, findViewById(R.id.setup_root));
        setupController.init();

    }

    @Override
    public void onBackPressed() {
        // handleBack returning true means the controller consumed the press, so the activity stays
        // open.
        if(!setupController.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupController.resume();
        // Analytics resume and pause calls are made only when the product's analytics provider is
        // "Umeng".
        if (AppConfig.productType.getAnalyticsProvider().equals("Umeng"))
            AnalyticsTracker.onResume(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        setupController.pause();
        if (AppConfig.productType.getAnalyticsProvider().equals("Umeng"))
            AnalyticsTracker.onPause(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ((SetUpHorizontalPage) setupController).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller is released before the activity is unregistered from ActivityTracker.
        setupController.release();
        ActivityTracker.unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grant){
        ((SetUpHorizontalPage) setupController).onRequestPermissionsResult(requestCode, permission, grant);
        super.onRequestPermissionsResult(requestCode, permission, grant);
    }

}
