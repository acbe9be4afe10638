/*
 * Each check runs only when the ones before it pass, so a tap shows at most one toast, and the
 * change is submitted only when every check passes.
 */
package com.arcsoft.closeli.setting;

import android.text.TextUtils;
import android.view.View;

import com.arcsoft.closeli.network.NetworkUtils;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.PasswordPolicy;
import com.closeli.cotcloud.aws.R;

/**
 * The change-password screen's submit: checks the three passwords that the watchers keep (all
 * filled, new and confirm equal, the new one within the password policy) and the network, then
 * submits the change.
 */
class AccountUpdateClickListener implements View.OnClickListener {
    /**
     * The activity's password fields are read here on each click, so the checks see the values as
     * they are at the moment of the tap.
     */
    final AccountChangePasswordActivity activity;

    AccountUpdateClickListener(AccountChangePasswordActivity accountChangePasswordActivity) {
        this.activity = accountChangePasswordActivity;
    }

    public void onClick(View view) {
        AppUtils.hideKeyboard(activity, view);
        // TextUtils.isEmpty treats null as empty, so the equals and length calls below never get a
        // null new password.
        if (TextUtils.isEmpty(activity.oldPassword) || TextUtils.isEmpty(activity.newPassword)
                || TextUtils.isEmpty(activity.confirmPassword)) {
            AppUtils.showToast(activity, R.string.invalid_password);
        } else if (!activity.newPassword.equals(activity.confirmPassword)) {
            AppUtils.showToast(activity, R.string.confirm_password_failed);
        } else if (activity.newPassword.length() < PasswordPolicy.getMinLength()
                || activity.newPassword.length() > PasswordPolicy.getMaxLength()) {
            AppUtils.showToast(activity, activity.getString(R.string.wrong_password_length,
                    PasswordPolicy.getMinLength(), PasswordPolicy.getMaxLength()));
        } else if (!PasswordPolicy.isComplex(activity.newPassword)) {
            AppUtils.showToast(activity, R.string.not_match_complex_password);
        } else if (!NetworkUtils.isConnected()) {
            AppUtils.showToast(activity, R.string.network_error);
        } else {
            activity.submitPasswordChange();
        }
    }
}
