package com.arcsoft.closeli.setting;

import com.arcsoft.closeli.purchase.PurchaseCallback;

/**
 * Replies to the commands sent through the purchase channel; they are applied as the XMPP replies
 * are ($96).
 */
class CameraSettingActivity$97 implements PurchaseCallback {
    final CameraSettingActivity activity;

    CameraSettingActivity$97(CameraSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final String srcId, final int command, final int type, Object data, final int result) {
        this.activity.handler.post(new Runnable() {
            @Override
            public void run() {
                CameraSettingActivity$96.applyResult(CameraSettingActivity$97.this.activity, srcId, command, type, result);
            }
        });
    }
}
