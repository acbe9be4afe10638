package com.arcsoft.closeli.ui.login;

import android.os.Bundle;

import com.arcsoft.closeli.cloud.CloudCallback;
import com.arcsoft.closeli.data.AccountBean;
import com.arcsoft.closeli.purchase.ErrorMessageResolver;
import com.closeli.cotcloud.aws.R;

/**
 * Result of asking the cloud to send a code. Asked from the sign-up panel, the code button waits
 * out its countdown before it can ask again; asked from the reset panel, the panel for the code
 * and the new password opens. A failure shows the code's message.
 */
public class LoginResultCallback implements CloudCallback {
    private final LoginActivity activity;
    /** The tag of the panel that asked ("Register", "ForgetPassword", ...). */
    private final Object panelTag;

    public LoginResultCallback(LoginActivity activity) {
        this.activity = activity;
        this.panelTag = activity.panels.get(activity.pager.getCurrentItem()).getTag();
    }

    @Override
    public void onResult(int code, AccountBean account) {
        if (activity.isFinishing()) {
            return;
        }
        activity.dismissProgress();
        if (code != 0) {
            activity.showAlert(activity.getString(R.string.info_title),
                    ErrorMessageResolver.getMessage(activity, code, R.string.error_send_failed));
        } else if ("Register".equals(panelTag)) {
            activity.countdownHandler.sendEmptyMessage(4);
        } else {
            Bundle data = new Bundle();
            data.putInt(VerifyFragment.KEY_TYPE, VerifyFragment.TYPE_RESET);
            data.putString(VerifyFragment.KEY_USERNAME, account.getUsername());
            activity.verifyFragment = new VerifyFragment(new VerifyFragmentFinishListener() {
                @Override
                public void onFinish(int type, int result, Bundle data) {
                    activity.smbLoginActionListener.resetPassword(data.getString(VerifyFragment.KEY_USERNAME),
                            data.getString(VerifyFragment.KEY_PASSWORD), data.getString(VerifyFragment.KEY_CODE));
                }
            }, activity);
            activity.verifyFragment.setArguments(data);
            activity.verifyFragment.show(R.id.loginpanel_login_container);
        }
    }
}
