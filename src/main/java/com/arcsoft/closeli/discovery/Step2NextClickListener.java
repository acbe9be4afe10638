package com.arcsoft.closeli.discovery;

import android.view.View;

/** Next on the press-the-button page: on to the Wi-Fi network. */
class Step2NextClickListener implements View.OnClickListener {
    final SetUpHorizontalPage page;

    Step2NextClickListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        this.page.goNextPage();
    }
}
