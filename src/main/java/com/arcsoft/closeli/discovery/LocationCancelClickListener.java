/*
 * Closes the location prompt and leaves the location settings unopened.
 */
package com.arcsoft.closeli.discovery;

import android.content.DialogInterface;

/** The location service stays off: no network list. */
class LocationCancelClickListener implements DialogInterface.OnClickListener {
    final SetUpHorizontalPage page;

    LocationCancelClickListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The page's dialog field is reset so it no longer points at the dismissed dialog.
        this.page.dialog = null;
    }
}
