package com.arcsoft.closeli.discovery;

import android.view.View;

/** Next on the power page: on to pressing the camera's button. */
class Step1NextClickListener implements View.OnClickListener {
    final SetUpHorizontalPage page;

    Step1NextClickListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        this.page.goNextPage();
    }
}
