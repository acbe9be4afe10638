package com.arcsoft.closeli.discovery;

import android.content.DialogInterface;

/** The network list is closed: its icon may open it again. */
class WifiDialogDismissListener implements DialogInterface.OnDismissListener {
    final SetUpHorizontalPage page;

    WifiDialogDismissListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.page.wifiIconView.setEnabled(true);
    }
}
