package com.arcsoft.closeli.discovery;

import android.view.MotionEvent;
import android.view.View;

import com.arcsoft.closeli.AppConfig;

/**
 * A touch on the name field opens the names used before, unless the list is still sliding away.
 * The touch goes on to the field.
 */
class WifiNameTouchListener implements View.OnTouchListener {
    final SetUpHorizontalPage page;

    WifiNameTouchListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && AppConfig.wifiNameHistoryEnabled
                && this.page.wifiNameList != null && !this.page.isPrepared) {
            this.page.filterWifiNames(this.page.wifiNameEdit.getText().toString());
        }
        return false;
    }
}
