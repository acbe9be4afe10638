/*
 * Sends clicks on the back logo to onBackPressed, so the header button and the back key share the
 * activity's single-finish guard.
 */
package com.arcsoft.closeli.setting;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final AccountChangePasswordActivity activity;

    BackClickListener(AccountChangePasswordActivity accountChangePasswordActivity) {
        this.activity = accountChangePasswordActivity;
    }

    public void onClick(View view) {
        activity.onBackPressed();
    }
}
