/*
 * Click handler that makes the hidden-network input area follow the hidden-Wi-Fi checkbox: shown
 * when checked, removed from layout when not.
 */
package com.arcsoft.closeli.discovery;

import android.view.View;

import com.closeli.cotcloud.aws.R;

class SetUpHorizontalPage$21 implements View.OnClickListener {
    final SetUpHorizontalPage page;

    SetUpHorizontalPage$21(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (this.page.hiddenWifiCheck.isChecked()) {
            this.page.step5Page.findViewById(R.id.wifi_hidden).setVisibility(View.VISIBLE);
        } else {
            this.page.step5Page.findViewById(R.id.wifi_hidden).setVisibility(View.GONE);
        }
    }
}
