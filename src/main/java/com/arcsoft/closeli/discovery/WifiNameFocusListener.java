/*
 * Does nothing while the history setting is off or the page has no suggestion list. Gaining focus
 * filters the suggestions by the current text, and losing it hides them.
 */
package com.arcsoft.closeli.discovery;

import android.view.View;

import com.arcsoft.closeli.AppConfig;

/** The name field offers the names used before while it has the focus. */
class WifiNameFocusListener implements View.OnFocusChangeListener {
    final SetUpHorizontalPage page;

    WifiNameFocusListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!AppConfig.wifiNameHistoryEnabled || this.page.wifiNameList == null) {
            return;
        }
        if (hasFocus) {
            this.page.filterWifiNames(this.page.wifiNameEdit.getText().toString());
        } else {
            this.page.hideWifiList();
        }
    }
}
