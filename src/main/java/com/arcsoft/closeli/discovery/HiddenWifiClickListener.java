/*
 * Forwards a click to the page's showSecurityDialog and keeps no state beyond the page it was
 * given at construction.
 */
package com.arcsoft.closeli.discovery;

import android.view.View;

/** Picks the security of a hidden network. */
class HiddenWifiClickListener implements View.OnClickListener {
    final SetUpHorizontalPage page;

    HiddenWifiClickListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        this.page.showSecurityDialog();
    }
}
