/*
 * Click handler that toggles the hidden-Wi-Fi checkbox itself and keeps the hidden-network input
 * area in step with the box's new state.
 */
package com.arcsoft.closeli.discovery;

import android.view.View;

import com.closeli.cotcloud.aws.R;

class SetUpHorizontalPage$22 implements View.OnClickListener {
    final SetUpHorizontalPage page;

    SetUpHorizontalPage$22(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        // Checked becomes unchecked with the area hidden; unchecked becomes checked with the area
        // shown.
        if (this.page.hiddenWifiCheck.isChecked()) {
            this.page.hiddenWifiCheck.setChecked(false);
            this.page.step5Page.findViewById(R.id.wifi_hidden).setVisibility(View.GONE);
            return;
        }
        this.page.hiddenWifiCheck.setChecked(true);
        this.page.step5Page.findViewById(R.id.wifi_hidden).setVisibility(View.VISIBLE);
    }
}
