/*
 * Builds the account page and carries out signing out and removing the account. Both actions ask
 * for confirmation first and then call endSession(). endSession() clears the saved credentials and
 * the chosen group, and logs out of the cloud and device layers. It then releases the camera
 * manager and, when asked, deletes the account's local data. Last, it broadcasts the close action
 * and opens the login screen before finishing the current activity.
 */
package com.arcsoft.closeli.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.database.AccountDatabase;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.service.ServiceHelper;
import com.arcsoft.closeli.setting.AccountChangePasswordActivity;
import com.arcsoft.closeli.ui.login.LoginActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.closeli.cotcloud.aws.R;

/**
 * The account page: who is signed in, changing the password, signing out, and taking the account
 * off this phone. Signing out and taking the account off end the session, close the app's screens
 * and open the login screen.
 */
public class AccountFragment extends MainFragment {
    @Override
    public String getFragmentId() {
        return "account";
    }

    @Override
    public Object getTitleValue() {
        return R.string.menu_account;
    }

    @Override
    protected void onBuildPage(LayoutInflater inflater, LinearLayout content) {
        addText(content, CloudService.getDisplayName());
        // The user name line is skipped when no user name is set.
        if (CloudService.username != null) {
            addText(content, CloudService.username);
        }
        addButton(content, R.string.chpw_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AccountChangePasswordActivity.class));
            }
        });
        addButton(content, R.string.account_sign_out, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout(getActivity());
            }
        });
        // The remove button appears only when the build enables account removal.
        if (AppConfig.supportRemoveAccount) {
            addButton(content, R.string.account_remove, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAccount(getActivity());
                }
            });
        }
    }

    /** Signs out after the user confirms. */
    public void logout(final Activity activity) {
        // Nothing happens on cancel, because the negative button has no listener.
        DialogBuilder.newBuilder(activity)
                .setTitle(R.string.careful)
                .setMessage(R.string.account_sign_out_confirm)
                .setPositiveButton(R.string.account_sign_out, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endSession(activity, false);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create().show();
    }

    /** Takes the account's data off this phone and signs out, after the user confirms. */
    public void removeAccount(final Activity activity) {
        DialogBuilder.newBuilder(activity)
                .setTitle(R.string.careful)
                .setMessage(R.string.account_remove_confirm)
                .setPositiveButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passing true asks endSession() to delete this account's data as well.
                        endSession(activity, true);
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create().show();
    }

    /**
     * Forgets the stored password and tokens (and with removeData the account's cameras and
     * settings on this phone), ends the cloud and device sessions, closes the app's screens and
     * opens the login screen.
     */
    static void endSession(Activity activity, boolean removeData) {
        // Read before the sessions end. With no user name, no data is cleared even when removal
        // was asked for.
        String account = CloudService.username;
        Logger.info("AccountFragment", "end session, remove data: " + removeData);
        PreferenceStore preferences = PreferenceStore.getInstance(activity, "GeneralInfo");
        // The password and the cloud token are overwritten with null, while the short token and
        // the saved group are removed; commit() writes the changes.
        preferences.putString("com.closeli.cotcloud.aws.password", null);
        preferences.putString("com.closeli.cotcloud.aws.cloudtoken", null);
        preferences.remove("com.closeli.cotcloud.aws.shorttoken");
        preferences.remove("GroupId");
        preferences.commit();

        // The cloud session ends first, then the device session with the running service, and then
        // the camera manager is released.
        CloudService.logout();
        DeviceManager.logout(activity, ServiceHelper.getService());
        CameraManager.release();
        if (removeData && account != null) {
            AccountDatabase.clearUserData(activity.getContentResolver(), account);
        }

        // Sent so the app's other screens close; this activity finishes itself after starting the
        // login screen.
        activity.sendBroadcast(new Intent("com.closeli.cotcloud.aws.close.activities"));
        Intent intent = new Intent(activity, LoginActivity.class);
        if (removeData) {
            // Tells the login screen that the account was deleted.
            intent.putExtra("com.closeli.cotcloud.aws.DeleteAccountSuccess", true);
        }
        activity.startActivity(intent);
        // Finished last so the login screen is started from a live activity.
        activity.finish();
    }
}
