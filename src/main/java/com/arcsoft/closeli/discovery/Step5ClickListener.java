package com.arcsoft.closeli.discovery;

import android.view.View;

import com.arcsoft.closeli.utils.AppUtils;

/** A tap beside the Wi-Fi fields closes the keyboard and the name suggestions. */
class Step5ClickListener implements View.OnClickListener {
    final SetUpHorizontalPage page;

    Step5ClickListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        AppUtils.hideKeyboard(this.page.activity, this.page.wifiNameEdit);
        if (this.page.wifiNameList != null) {
            this.page.hideWifiList();
        }
    }
}
