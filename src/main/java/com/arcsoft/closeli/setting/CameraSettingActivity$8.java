/*
 * Logs an analytics event and opens a DVR plan screen for the camera, choosing the target class
 * from the product type and AppConfig.
 */
package com.arcsoft.closeli.setting;

import android.content.Intent;
import android.view.View;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.ProductType;
import com.arcsoft.closeli.purchase.CloseliServiceActivity;
import com.arcsoft.closeli.purchase.DVRPlanActivity;
import com.arcsoft.closeli.purchase.HemuDVRPlanPurchaseActivity;

class CameraSettingActivity$8 implements android.view.View.OnClickListener {
    final CameraSettingActivity activity;
    CameraSettingActivity$8(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        IPCamApplication.getInstance().trackEvent("1_Settings_EnterDVR");
        Intent intent = new Intent(this.activity, DVRPlanActivity.class);
        // Closeli goes to CloseliServiceActivity with src and did. Other products with
        // useHemuDvrPurchase open HemuDVRPlanPurchaseActivity with only src, via startActivity and
        // an early return, so that path gets no result back.
        if (AppConfig.productType == ProductType.Closeli) {
            intent.setClass(this.activity, CloseliServiceActivity.class);
        } else if (AppConfig.useHemuDvrPurchase) {
            intent = new Intent(this.activity, HemuDVRPlanPurchaseActivity.class);
            intent.putExtra("com.closeli.cotcloud.aws.src", this.activity.camera.getSrcId());
            this.activity.startActivity(intent);
            return;
        }
        intent.putExtra("com.closeli.cotcloud.aws.src", this.activity.camera.getSrcId());
        intent.putExtra("com.closeli.cotcloud.aws.did", this.activity.camera.getDeviceId());
        // DVRPlanActivity and CloseliServiceActivity are started for a result with request code 0.
        this.activity.startActivityForResult(intent, 0);
    }
}
