/*
 * Unregisters the camera in a background task. queryUnregister runs off the main thread and calls
 * PurchaseManager.unregisterDevice with the device id, source id and doDelete. onUnregisterResult
 * then hides progress and either sends the delete-camera broadcast or shows the msg_18 toast.
 */
package com.arcsoft.closeli.setting;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.ProductType;
import com.arcsoft.closeli.auth.AliAuthHelper;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.BackgroundTask;
import com.closeli.cotcloud.aws.R;

class CameraSettingActivity$88 extends BackgroundTask {
    final CameraSettingActivity activity;
    /**
     * This flag is passed unchanged to unregisterDevice as its third argument.
     */
    final boolean doDelete;
    CameraSettingActivity$88(CameraSettingActivity activity, boolean doDelete) {
        this.activity = activity;
        this.doDelete = doDelete;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return queryUnregister((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onUnregisterResult((Boolean) result);
    }

    protected Boolean queryUnregister(Void... params) {
        if (AppConfig.productType == ProductType.CloseliAli) {
            // For the CloseliAli product, login is ensured before the unregister call, on the same
            // background thread.
            AliAuthHelper.ensureLogin();
        }
        return PurchaseManager.unregisterDevice(this.activity.camera.getDeviceId(), this.activity.camera.getSrcId(), this.doDelete);
    }

    protected void onUnregisterResult(Boolean isSuccess) {
        this.activity.hideProgress();
        // The result is logged before branching, so both outcomes appear in the log.
        Logger.info("CameraSetting", "removeCamera--by unregisterDevice result=" + isSuccess);
        if (isSuccess.booleanValue()) {
            this.activity.sendDeleteCameraBroadcast();
        } else {
            CameraSettingActivity.showToastResource(this.activity, R.string.msg_18);
        }
    }
}
