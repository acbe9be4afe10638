package com.arcsoft.closeli.discovery;

import android.view.View;

/** Opens the list of Wi-Fi networks around (location permission and service first). */
class WifiIconClickListener implements View.OnClickListener {
    final SetUpHorizontalPage page;

    WifiIconClickListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        this.page.checkLocationPermission();
    }
}
