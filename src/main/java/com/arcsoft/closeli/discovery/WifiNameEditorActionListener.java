package com.arcsoft.closeli.discovery;

import android.view.KeyEvent;
import android.widget.TextView;

/** The keyboard's action key on the name field moves on to the password. */
class WifiNameEditorActionListener implements TextView.OnEditorActionListener {
    final SetUpHorizontalPage page;

    WifiNameEditorActionListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (this.page.wifiNameList != null) {
            this.page.hideWifiList();
        }
        this.page.wifiPasswordEdit.requestFocus();
        return true;
    }
}
