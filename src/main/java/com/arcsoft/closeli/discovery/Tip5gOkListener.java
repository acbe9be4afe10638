/*
 * OK dismisses the 5 GHz tip and clears the page's dialog field, so the page no longer holds a
 * closed dialog.
 */
package com.arcsoft.closeli.discovery;

import android.content.DialogInterface;

/** Closes the 5 GHz tip. */
class Tip5gOkListener implements DialogInterface.OnClickListener {
    final SetUpHorizontalPage page;

    Tip5gOkListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.page.dialog = null;
    }
}
