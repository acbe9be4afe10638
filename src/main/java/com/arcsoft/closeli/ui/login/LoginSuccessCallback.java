package com.arcsoft.closeli.ui.login;

import com.arcsoft.closeli.cloud.CloudCallback;
import com.arcsoft.closeli.data.AccountBean;
import com.arcsoft.closeli.purchase.ErrorMessageResolver;
import com.arcsoft.closeli.upns.UpnsManager;
import com.closeli.cotcloud.aws.R;

/**
 * Result of a cloud login started by the login screen: on success the account is saved, the phone
 * is registered for the account's alerts and the main screen opens; an account that is not
 * activated yet gets the activation dialog; any other code shows its message.
 */
public class LoginSuccessCallback implements CloudCallback {
    private final LoginActivity activity;

    public LoginSuccessCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int code, AccountBean account) {
        if (activity.isFinishing()) {
            return;
        }
        activity.dismissProgress();
        if (code == 0) {
            activity.saveAccountInfo(account);
            UpnsManager.register(activity.getApplicationContext(), account.getUnifiedId(), null, true,
                    account.getCloudToken());
            activity.openMainScreen();
        } else if (code == 30020) {
            activity.showActivateAccountDialog();
        } else {
            activity.showAlert(activity.getString(R.string.uh_oh),
                    ErrorMessageResolver.getMessage(activity, code, R.string.login_failed));
        }
    }
}
