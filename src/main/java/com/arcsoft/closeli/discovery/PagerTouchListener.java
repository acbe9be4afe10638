package com.arcsoft.closeli.discovery;

import android.view.MotionEvent;
import android.view.View;

import com.arcsoft.closeli.utils.AppUtils;

/** A touch on the pages closes the keyboard and the name suggestions; the pager still gets it. */
class PagerTouchListener implements View.OnTouchListener {
    final SetUpHorizontalPage page;

    PagerTouchListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AppUtils.hideKeyboard(this.page.activity, v);
            if (this.page.wifiNameList != null) {
                this.page.hideWifiList();
            }
        }
        return false;
    }
}
