/*
 * Receives the CloseliSMB change result from AccountService. Unless the activity is destroyed, it
 * dismisses progress; then on status 0 it clears saved credentials, notifies the password policy
 * and logs out, and otherwise it shows a toast.
 */
package com.arcsoft.closeli.setting;

import com.arcsoft.closeli.account.PasswordChangeCallback;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.PasswordPolicy;
import com.closeli.cotcloud.aws.R;

class PasswordChangeResultHandler implements PasswordChangeCallback {
    final AccountChangePasswordActivity activity;

    PasswordChangeResultHandler(AccountChangePasswordActivity accountChangePasswordActivity) {
        this.activity = accountChangePasswordActivity;
    }

    public void onResult(int status) {
        if (!activity.destroyed) {
            activity.dismissProgress();
            if (status == 0) {
                activity.clearSavedPassword();
                PasswordPolicy.onPasswordChanged(activity);
                activity.logout();
            } else if (status == 30040) {
                AppUtils.showToast(activity, R.string.old_password_wrong);
            } else {
                AppUtils.showToast(activity, R.string.change_password_failed);
            }
        }
    }
}
