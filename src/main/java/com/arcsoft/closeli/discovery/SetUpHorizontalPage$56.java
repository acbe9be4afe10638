/*
 * Click handler that hides the setup tips and starts the QR-code scanning animation on the scan
 * tip view.
 */
package com.arcsoft.closeli.discovery;

import android.view.View;

import com.closeli.cotcloud.aws.R;

class SetUpHorizontalPage$56 implements View.OnClickListener {
    final SetUpHorizontalPage page;

    SetUpHorizontalPage$56(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        this.page.setupTipsView.setVisibility(View.GONE);
        this.page.startAnimation(this.page.scanTipView.findViewById(R.id.qrcode_scaning));
    }
}
