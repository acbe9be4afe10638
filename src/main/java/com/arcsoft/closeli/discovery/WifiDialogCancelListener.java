/*
 * Cancel dismisses the network list and clears the page's dialog field, so the page holds no
 * closed dialog.
 */
package com.arcsoft.closeli.discovery;

import android.content.DialogInterface;

/** Closes the Wi-Fi network list. */
class WifiDialogCancelListener implements DialogInterface.OnClickListener {
    final SetUpHorizontalPage page;

    WifiDialogCancelListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.page.dialog = null;
    }
}
