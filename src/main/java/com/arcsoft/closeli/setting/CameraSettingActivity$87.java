/*
 * API callback that hides the progress indicator and calls ApiManager.refresh on success. On
 * failure it shows the msg_18 toast, and errCode is not used.
 */
package com.arcsoft.closeli.setting;

import com.arcsoft.closeli.api.ApiCallback;
import com.arcsoft.closeli.api.ApiManager;
import com.arcsoft.closeli.api.ApiRequest;
import com.closeli.cotcloud.aws.R;

class CameraSettingActivity$87 implements ApiCallback {
    final CameraSettingActivity activity;
    CameraSettingActivity$87(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOperationResult(ApiRequest request, boolean isSuccess, int errCode) {
        this.activity.hideProgress();
        if (isSuccess) {
            ApiManager.refresh();
            return;
        }
        CameraSettingActivity.showToastResource(this.activity, R.string.msg_18);
    }
}
