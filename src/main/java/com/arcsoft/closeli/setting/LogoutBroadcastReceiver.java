/*
 * Handles the four actions registered by AccountChangePasswordActivity. Both logout-completed
 * actions lead to the same steps, but only while all three password fields hold text: progress and
 * dialog are dismissed, the fields are cleared and goToLogin is called. The close-activities
 * action finishes the screen once, and the network action does nothing.
 */
package com.arcsoft.closeli.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.arcsoft.closeli.Logger;

class LogoutBroadcastReceiver extends BroadcastReceiver {
    final AccountChangePasswordActivity activity;

    LogoutBroadcastReceiver(AccountChangePasswordActivity accountChangePasswordActivity) {
        this.activity = accountChangePasswordActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.logoutcompleted")) {
            Logger.info(AccountChangePasswordActivity.TAG, "receiver P2PLogout broadcast");
            // With any field empty the broadcast is ignored and the screen stays open.
            if (!(TextUtils.isEmpty(activity.oldPassword) || TextUtils.isEmpty(activity.newPassword) ||
                    TextUtils.isEmpty(activity.confirmPassword))) {
                activity.dismissProgress();
                if (activity.dialog != null) {
                    activity.dialog.dismiss();
                    activity.dialog = null;
                }
                // Clearing the fields makes a second logout broadcast fail the check above, so
                // goToLogin runs only once; this holds for the UPNS broadcast arriving after the
                // cloud one.
                activity.oldPassword = "";
                activity.newPassword = "";
                activity.confirmPassword = "";
                activity.goToLogin();
                return;
            }
            return;
        } else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.close.activities")) {
            Logger.error(AccountChangePasswordActivity.TAG, "receiver close activity broadcast");
            // Shares the finishing guard, so nothing happens when goToLogin's own broadcast
            // arrives after that method already finished the screen.
            if (!activity.finishing) {
                activity.finishing = true;
                activity.finish();
            }
            return;
        } else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.UpnsLogoutCompleted")) {
            Logger.info(AccountChangePasswordActivity.TAG, "receiver upns Logout broadcast");
            if (!(TextUtils.isEmpty(activity.oldPassword) || TextUtils.isEmpty(activity.newPassword) ||
                    TextUtils.isEmpty(activity.confirmPassword))) {
                activity.dismissProgress();
                if (activity.dialog != null) {
                    activity.dialog.dismiss();
                    activity.dialog = null;
                }
                activity.oldPassword = "";
                activity.newPassword = "";
                activity.confirmPassword = "";
                activity.goToLogin();
                return;
            }
            return;
        } else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.NetworkStateChanged")) {
        }
    }
}
