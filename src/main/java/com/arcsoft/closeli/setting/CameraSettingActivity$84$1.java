/*
 * Background task that asks PurchaseManager to share the camera publicly off the main thread, then
 * applies the Ret_ShareDevice result back on completion. A failure unchecks the public-share item
 * and shows the msg_18 toast.
 */
package com.arcsoft.closeli.setting;

import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.BackgroundTask;
import com.arcsoft.esd.Ret_ShareDevice;
import com.closeli.cotcloud.aws.R;

class CameraSettingActivity$84$1 extends BackgroundTask {
    final CameraSettingActivity$84 parent;
    CameraSettingActivity$84$1(CameraSettingActivity$84 parent) {
        this.parent = parent;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params must be a Void[] array or this cast fails.
        return queryShareDevice((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onShareDeviceResult((Ret_ShareDevice) result);
    }

    protected Ret_ShareDevice queryShareDevice(Void... params) {
        return PurchaseManager.shareDevice(this.parent.activity.camera.getSrcId());
    }

    protected void onShareDeviceResult(Ret_ShareDevice result) {
        this.parent.activity.hideProgress();
        // A null result is handled like a non-zero ret: the switch is rolled back and the toast is
        // shown.
        if (result == null || result.ret != 0) {
            this.parent.activity.sharePublicItem.setChecked(false, false);
            CameraSettingActivity.showToastResource(this.parent.activity, R.string.msg_18);
            return;
        }
        // The camera is marked publicly shared only when ret is 0.
        this.parent.activity.camera.setPublicShared(true);
    }
}
