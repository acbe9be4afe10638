package com.arcsoft.closeli.discovery;

import android.view.View;
import android.widget.CheckBox;

import com.arcsoft.closeli.utils.PreferenceStore;

/** "Don't show again" on the preparation tips: the tips stay away while it is checked. */
class PrepareCheckClickListener implements View.OnClickListener {
    final SetUpHorizontalPage page;
    final CheckBox checkBox;

    PrepareCheckClickListener(SetUpHorizontalPage page, CheckBox checkBox) {
        this.page = page;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        PreferenceStore.getInstance(this.page.activity, "GeneralInfo")
                .putBoolean("ShowPreparetip", !this.checkBox.isChecked()).commit();
    }
}
