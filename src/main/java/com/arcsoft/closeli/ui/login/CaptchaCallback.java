package com.arcsoft.closeli.ui.login;

import android.os.Bundle;
import android.widget.EditText;

import com.arcsoft.closeli.cloud.CloudCallback;
import com.arcsoft.closeli.data.AccountBean;
import com.arcsoft.closeli.purchase.ErrorMessageResolver;
import com.closeli.cotcloud.aws.R;

/**
 * Result of checking the sign-up code that the user typed in the sign-up panel: when it is right,
 * the panel for choosing the password opens, and its confirm signs up with the account, that
 * password and the code; else the code's message shows.
 */
public class CaptchaCallback implements CloudCallback {
    private final LoginActivity activity;
    /** The code as it was checked, read from the sign-up panel when the check started. */
    private final String code;

    public CaptchaCallback(LoginActivity activity) {
        this.activity = activity;
        EditText codeInput = (EditText) activity.panels.get(activity.pager.getCurrentItem()).findViewById(R.id.et_captcha);
        this.code = codeInput != null ? codeInput.getText().toString() : "";
    }

    @Override
    public void onResult(int result, AccountBean account) {
        if (activity.isFinishing()) {
            return;
        }
        activity.dismissProgress();
        if (result == 0) {
            Bundle data = new Bundle();
            data.putInt(VerifyFragment.KEY_TYPE, VerifyFragment.TYPE_REGISTER);
            data.putString(VerifyFragment.KEY_USERNAME, account.getUsername());
            data.putString(VerifyFragment.KEY_CODE, code);
            activity.verifyFragment = new VerifyFragment(new VerifyFragmentFinishListener() {
                @Override
                public void onFinish(int type, int finishResult, Bundle data) {
                    activity.smbLoginActionListener.register(data.getString(VerifyFragment.KEY_USERNAME),
                            data.getString(VerifyFragment.KEY_PASSWORD), data.getString(VerifyFragment.KEY_CODE));
                }
            }, activity);
            activity.verifyFragment.setArguments(data);
            activity.verifyFragment.show(R.id.loginpanel_login_container);
        } else {
            activity.showAlert(activity.getString(R.string.hmm),
                    ErrorMessageResolver.getMessage(activity, result, R.string.smb_login_checkcode_incorrect));
        }
    }
}
