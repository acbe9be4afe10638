/*
 * Reads the src extra, shows the camera's name, or the src id when CameraManager has no such
 * camera, with a checking message, and starts a PurchaseChecker. Its result goes to showPlan,
 * which shows one of three states: unknown, an active plan, or none. Subclasses set their own
 * title after super.onCreate, using the views found here. The checker is cancelled in onDestroy.
 */
package com.arcsoft.closeli.purchase;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.esd.ServicePurInfo;
import com.closeli.cotcloud.aws.R;

/**
 * The recording plan of a camera (extra src; did names the device for the store): the plan the
 * cloud reports for it, or that it has none. Buying is the store's part, which this build lacks,
 * so the screen shows the state only.
 */
public class DVRPlanActivity extends BaseActivity {
    String srcId;
    TextView titleText;
    TextView stateText;
    TextView infoText;
    PurchaseChecker checker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvr_plan);
        srcId = getIntent().getStringExtra("com.closeli.cotcloud.aws.src");

        titleText = (TextView) findViewById(R.id.dvr_plan_tv_title);
        stateText = (TextView) findViewById(R.id.dvr_plan_tv_state);
        infoText = (TextView) findViewById(R.id.dvr_plan_tv_info);
        findViewById(R.id.dvr_plan_tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CameraInfo camera = CameraManager.getInstance().getCamera(srcId);
        ((TextView) findViewById(R.id.dvr_plan_tv_camera)).setText(camera != null ? camera.getDeviceName() : srcId);
        stateText.setText(R.string.player_plan_checking);

        checker = new PurchaseChecker(srcId, new PurchaseChecker.OnLoadFinished() {
            @Override
            public void onCheckFinished(boolean fromLocal, boolean purchased, ServicePurInfo info) {
                showPlan(purchased, info);
            }
        });
        checker.start();
    }

    final void showPlan(boolean purchased, ServicePurInfo info) {
        // No plan info means the state could not be found, whatever purchased says.
        if (info == null) {
            stateText.setText(R.string.player_plan_unknown);
        } else if (purchased) {
            // An active plan is named by its service name, or by its numeric id when the name is
            // empty: an empty name with id 3 shows "3".
            stateText.setText(getString(R.string.player_plan_active,
                    TextUtils.isEmpty(info.sServiceName) ? String.valueOf(info.iServiceID) : info.sServiceName));
        } else {
            stateText.setText(R.string.player_plan_none);
        }
    }

    @Override
    protected void onDestroy() {
        if (checker != null) {
            checker.cancel();
            checker = null;
        }
        super.onDestroy();
    }
}
