package com.arcsoft.closeli.setting;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * While the time zone is being sent, the search key is swallowed so it cannot open search over
 * the waiting dialog; other keys are left to the dialog, which is not cancelable.
 */
class CameraSettingTimezoneEditActivity$6 implements DialogInterface.OnKeyListener {
    final CameraSettingTimezoneEditActivity activity;

    CameraSettingTimezoneEditActivity$6(CameraSettingTimezoneEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
