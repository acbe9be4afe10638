/*
 * Runs the HemuPro password change. The constructor keeps the already-encoded passwords, and the
 * background step passes them with the HemuSession token to LeCam.SMBUpdatePassword and logs the
 * code. onPostExecute then hands that code to handleResult.
 */
package com.arcsoft.closeli.setting;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.hemu.HemuSession;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BackgroundTask;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.esd.LeCam;
import com.closeli.cotcloud.aws.R;

class SmbPasswordChangeTask extends BackgroundTask {
    final AccountChangePasswordActivity activity;
    final String encodedNewPassword;
    final String encodedOldPassword;

    SmbPasswordChangeTask(AccountChangePasswordActivity accountChangePasswordActivity, String encodedNewPassword, String encodedOldPassword) {
        this.encodedNewPassword = encodedNewPassword;
        this.encodedOldPassword = encodedOldPassword;
        this.activity = accountChangePasswordActivity;
    }

    protected Integer updatePassword(Void... params) {
        // The new password precedes the old one here, as in the constructor.
        int updatePassword = LeCam.SMBUpdatePassword(HemuSession.getToken(), encodedNewPassword, encodedOldPassword);
        Logger.debug(AccountChangePasswordActivity.TAG, "SMBUpdatePassword ret is " + updatePassword);
        return updatePassword;
    }

    protected void handleResult(Integer result) {
        activity.dismissProgress();
        if (result == 0) {
            // Success records the passwordchangebyself flag, shows a success toast and starts
            // logout.
            PreferenceStore.getInstance(activity.getApplicationContext(), "GeneralInfo").putBoolean("com.closeli.cotcloud.aws.passwordchangebyself", true).commit();
            AppUtils.showToast(activity.getApplicationContext(), R.string.change_password_success);
            activity.logout();
        } else if (result == 45106) {
            // Code 45106 gets the wrong-password text; other codes get the failure text and a
            // full-width comma. Both append the code formatted into error_code with a trailing
            // space, so 500 is passed as "500 ".
            String currentString = activity.getResources().getString(R.string.hemu_smb_error_password_wrong) + String.format(activity.getString(R.string.error_code), new Object[]{result + " "});
            AppUtils.showToast(activity, currentString);
        } else {
            String currentString = activity.getResources().getString(R.string.change_password_failed) + "\uff0c" + String.format(activity.getString(R.string.error_code), new Object[]{result + " "});
            AppUtils.showToast(activity, currentString);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return updatePassword((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Integer) result);
    }
}
