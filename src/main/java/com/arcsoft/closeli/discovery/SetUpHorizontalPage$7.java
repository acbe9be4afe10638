/*
 * Checks the Wi-Fi entry on click, in order: an empty network name shows a toast, a network judged
 * too far shows the 5 GHz tip dialog, an empty password asks for confirmation, and only a filled
 * password goes straight to the next page.
 */
package com.arcsoft.closeli.discovery;

import android.text.TextUtils;
import android.view.View;

import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.closeli.cotcloud.aws.R;

class SetUpHorizontalPage$7 implements View.OnClickListener {
    final SetUpHorizontalPage page;

    SetUpHorizontalPage$7(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(this.page.wifiNameEdit.getText().toString())) {
            AppUtils.showToast(this.page.activity, R.string.network_empty);
        } else if (this.page.isWifiTooFar()) {
            this.page.show5GTipDialog();
        } else {
            // The keyboard is hidden before either the dialog or the page change.
            AppUtils.hideKeyboard(this.page.activity, this.page.activity.getCurrentFocus());
            // The raw text is checked, so a password made only of spaces has a nonzero length and
            // counts as filled.
            if (TextUtils.isEmpty(this.page.wifiPasswordEdit.getText())) {
                // an open network: ask before continuing without a password
                DialogBuilder.newBuilder(this.page.activity).setTitle(R.string.heads_up).setMessage(R.string.setup_wifi_not_scure).setCancelable(true).setPositiveButton(R.string.btn_ok, new SetUpHorizontalPage$7$2(this)).setNegativeButton(R.string.btn_cancel, new SetUpHorizontalPage$7$1(this)).create().show();
            } else {
                this.page.goNextPage();
            }
        }
    }
}
