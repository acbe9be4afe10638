/*
 * Runs the password change for products other than CloseliSMB and HemuPro. onPreExecute shows
 * progress, and the background step sends the activity's current new and old passwords with the
 * stored login type to PurchaseManager. onPostExecute then hands the integer result to
 * onChangeResult.
 */
package com.arcsoft.closeli.setting;

import android.text.TextUtils;

import com.arcsoft.closeli.purchase.ErrorMessageResolver;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BackgroundTask;
import com.arcsoft.closeli.utils.PasswordPolicy;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.closeli.cotcloud.aws.R;

class AccountPasswordChangeTask extends BackgroundTask {
    final PreferenceStore preferences;
    final String loginType;
    final AccountChangePasswordActivity activity;

    AccountPasswordChangeTask(AccountChangePasswordActivity accountChangePasswordActivity) {
        this.activity = accountChangePasswordActivity;
        preferences = PreferenceStore.getInstance(this.activity.getApplicationContext(), "GeneralInfo");
        // Read once at construction; an unset preference gives "".
        loginType = preferences.getString("com.closeli.cotcloud.aws.LoginWith", "");
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return changePasswordInBackground((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onChangeResult((Integer) result);
    }

    protected Integer changePasswordInBackground(Void... params) {
        String newPass = activity.newPassword;
        String oldPass = activity.oldPassword;
        return PurchaseManager.changePassword(activity, loginType, newPass, oldPass);
    }

    @Override
    protected void onPreExecute() {
        activity.showProgress(R.string.connecting_message);
    }

    protected void onChangeResult(Integer ret) {
        // A result arriving after onDestroy is dropped, so no dialog or toast touches a destroyed
        // screen.
        if (!activity.destroyed) {
            activity.dismissProgress();
            // 0 means success: saved credentials are cleared, the policy is told, and logout
            // starts. Any other code becomes a toast, which falls back to a generic message when
            // the resolver returns null or empty text.
            if (ret == 0) {
                activity.clearSavedPassword();
                PasswordPolicy.onPasswordChanged(activity);
                activity.logout();
            } else {
                String errMsg = ErrorMessageResolver.getMessage(activity, ret);
                AppUtils.showToast(activity, TextUtils.isEmpty(errMsg) ? activity.getString(R.string.change_unknow_error) : errMsg);
            }
        }
    }
}
