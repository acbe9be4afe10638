package com.arcsoft.closeli.discovery;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/** Opens the location settings again. */
class LocationDenySettingsListener implements DialogInterface.OnClickListener {
    final SetUpHorizontalPage page;

    LocationDenySettingsListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.page.dialog = null;
        // request code 1: onActivityResult checks the location service again on return
        this.page.activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
    }
}
