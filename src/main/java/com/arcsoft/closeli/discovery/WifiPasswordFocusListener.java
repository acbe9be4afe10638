package com.arcsoft.closeli.discovery;

import android.view.View;

/** The name suggestions close when the password field takes the focus. */
class WifiPasswordFocusListener implements View.OnFocusChangeListener {
    final SetUpHorizontalPage page;

    WifiPasswordFocusListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && this.page.wifiNameList != null) {
            this.page.hideWifiList();
        }
    }
}
