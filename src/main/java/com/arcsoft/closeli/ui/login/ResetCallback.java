package com.arcsoft.closeli.ui.login;

import com.arcsoft.closeli.cloud.CloudCallback;
import com.arcsoft.closeli.data.AccountBean;
import com.arcsoft.closeli.purchase.ErrorMessageResolver;
import com.closeli.cotcloud.aws.R;

/**
 * Result of setting a new password with a reset code: on success the account is put in the login
 * panel, which opens to log in with the new password; else the code's message shows.
 */
public class ResetCallback implements CloudCallback {
    private final LoginActivity activity;

    public ResetCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int code, AccountBean account) {
        if (activity.isFinishing()) {
            return;
        }
        activity.dismissProgress();
        if (code == 0) {
            activity.usernameInput.setText(account.getUsername());
            activity.switchToLoginPage();
            activity.showAlert(activity.getString(R.string.info_title), activity.getString(R.string.reset_password_success));
        } else {
            activity.showAlert(activity.getString(R.string.hmm),
                    ErrorMessageResolver.getMessage(activity, code, R.string.reset_unknow_error));
        }
    }
}
