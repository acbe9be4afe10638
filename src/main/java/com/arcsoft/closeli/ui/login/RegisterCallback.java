package com.arcsoft.closeli.ui.login;

import com.arcsoft.closeli.cloud.CloudCallback;
import com.arcsoft.closeli.data.AccountBean;
import com.arcsoft.closeli.purchase.ErrorMessageResolver;
import com.closeli.cotcloud.aws.R;

/**
 * Result of a sign-up (by e-mail, or by phone with a code): on success the new account is put in
 * the login panel and logged in (an e-mail account that still needs activation gets the
 * activation dialog from that login); else the code's message shows.
 */
public class RegisterCallback implements CloudCallback {
    private final LoginActivity activity;

    public RegisterCallback(LoginActivity activity) {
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
            activity.username = account.getUsername();
            activity.password = account.getPassword();
            activity.switchToLoginPage();
            activity.loginWithAccount(account.getUsername(), account.getPassword(), "");
        } else {
            activity.showAlert(activity.getString(R.string.signup_failed),
                    ErrorMessageResolver.getMessage(activity, code, R.string.signup_failed));
        }
    }
}
