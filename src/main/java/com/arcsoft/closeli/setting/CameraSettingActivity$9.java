/*
 * Click handler that only shows the cloud_invalid toast. It opens nothing and changes no state.
 */
package com.arcsoft.closeli.setting;

import android.view.View;

import com.arcsoft.closeli.utils.AppUtils;
import com.closeli.cotcloud.aws.R;

class CameraSettingActivity$9 implements android.view.View.OnClickListener {
    final CameraSettingActivity activity;
    CameraSettingActivity$9(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.showToast(this.activity, R.string.cloud_invalid);
    }
}
