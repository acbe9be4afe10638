/*
 * Dialog button handler that dismisses the dialog and opens a DVR plan screen for this camera,
 * waiting for its result with request code 0.
 */
package com.arcsoft.closeli.setting;

import android.content.DialogInterface;
import android.content.Intent;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.ProductType;
import com.arcsoft.closeli.purchase.CloseliServiceActivity;
import com.arcsoft.closeli.purchase.DVRPlanActivity;
import com.arcsoft.closeli.purchase.HemuDVRPlanPurchaseActivity;

class CameraSettingActivity$50 implements DialogInterface.OnClickListener {
    final CameraSettingActivity activity;
    CameraSettingActivity$50(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // DVRPlanActivity is the default. The Closeli product type takes CloseliServiceActivity
        // first, and only other product types with useHemuDvrPurchase set get
        // HemuDVRPlanPurchaseActivity.
        Intent intent = new Intent(this.activity, DVRPlanActivity.class);
        if (AppConfig.productType == ProductType.Closeli) {
            intent.setClass(this.activity, CloseliServiceActivity.class);
        } else if (AppConfig.useHemuDvrPurchase) {
            intent.setClass(this.activity, HemuDVRPlanPurchaseActivity.class);
        }
        // The src and did extras are added whichever target class was chosen.
        intent.putExtra("com.closeli.cotcloud.aws.src", this.activity.camera.getSrcId());
        intent.putExtra("com.closeli.cotcloud.aws.did", this.activity.camera.getDeviceId());
        this.activity.startActivityForResult(intent, 0);
    }
}
