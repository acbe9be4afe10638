/*
 * Hosts the change-password screen, whose three fields have watchers that filter typed characters
 * and copy accepted text into oldPassword, newPassword and confirmPassword. submitPasswordChange
 * picks one of three back ends by product type, and their result handlers dismiss progress and, on
 * success, call logout. The receiver registered in onCreate turns a later logout-completed
 * broadcast into goToLogin. The package-private fields are the state shared with those helper
 * classes: destroyed keeps late results off a dead screen, and finishing stops finish() from
 * running twice.
 */
package com.arcsoft.closeli.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.common.crypto.PasswordEncoder;
import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.ProductType;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.stream.SessionCleaner;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.smb.AccountService;
import com.arcsoft.closeli.service.ServiceHelper;
import com.arcsoft.closeli.ui.login.LoginActivity;
import com.arcsoft.closeli.upns.UpnsManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.closeli.cotcloud.aws.R;

public class AccountChangePasswordActivity extends BaseActivity {
    static final String TAG = AccountChangePasswordActivity.class.getSimpleName();
    /**
     * Set only by the watchers; an emptied field stores "", which makes the logout receiver ignore
     * logout broadcasts.
     */
    String oldPassword;
    String newPassword;
    String confirmPassword;
    /**
     * Set in onDestroy and checked by AccountPasswordChangeTask and PasswordChangeResultHandler
     * before they touch dialogs or toasts.
     */
    boolean destroyed = false;
    /**
     * Shared guard for the back button, goToLogin and the close-activities broadcast, so whichever
     * comes first calls finish() and the rest skip it.
     */
    boolean finishing = false;
    private TextView updateButton;
    private ProgressDialog progressDialog = null;
    AlertDialog dialog;
    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy; the two
     * calls must stay paired.
     */
    BroadcastReceiver logoutReceiver = new LogoutBroadcastReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait, other devices to landscape following the sensor.
        if (AppUtils.isPhone(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        setContentView(R.layout.account_change_password);
        initViews();

        IntentFilter flt = new IntentFilter();
        flt.addAction("com.closeli.cotcloud.aws.logoutcompleted");
        flt.addAction("com.closeli.cotcloud.aws.UpnsLogoutCompleted");
        flt.addAction("com.closeli.cotcloud.aws.close.activities");
        flt.addAction("com.closeli.cotcloud.aws.NetworkStateChanged");
        registerReceiver(logoutReceiver, flt);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        dismissProgress();
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!finishing) {
            finishing = true;
            AccountChangePasswordActivity.this.finish();
        }
    }

    /**
     * Each field gets the same setup: default typeface, hidden text (through DialogBuilder for
     * CloseliSMB, a PasswordTransformationMethod otherwise), and its own watcher that writes one
     * of the three password fields.
     */
    private void initViews() {
        findViewById(R.id.chpw_tv_back_logo).setOnClickListener(new BackClickListener(this));
        EditText editText = (EditText) findViewById(R.id.chpwd_dlg_tv_cur_password);
        editText.setTypeface(Typeface.DEFAULT);
        if (AppConfig.productType == ProductType.CloseliSMB) {
            DialogBuilder.setPasswordVisible(editText, false);
        } else {
            editText.setTransformationMethod(new PasswordTransformationMethod());
        }
        editText.addTextChangedListener(new CurrentPasswordWatcher(this, editText));

        editText = (EditText) findViewById(R.id.chpwd_dlg_tv_new_password);
        editText.setTypeface(Typeface.DEFAULT);
        if (AppConfig.productType == ProductType.CloseliSMB) {
            DialogBuilder.setPasswordVisible(editText, false);
        } else {
            editText.setTransformationMethod(new PasswordTransformationMethod());
        }
        editText.addTextChangedListener(new NewPasswordWatcher(this, editText));

        editText = (EditText) findViewById(R.id.chpwd_dlg_tv_confirm_password);
        editText.setTypeface(Typeface.DEFAULT);
        if (AppConfig.productType == ProductType.CloseliSMB) {
            DialogBuilder.setPasswordVisible(editText, false);
        } else {
            editText.setTransformationMethod(new PasswordTransformationMethod());
        }
        editText.addTextChangedListener(new ConfirmPasswordWatcher(this, editText));

        updateButton = (TextView) findViewById(R.id.account_update);
        updateButton.setOnClickListener(new AccountUpdateClickListener(this));
    }

    /**
     * CloseliSMB passes the raw passwords to AccountService with a callback, and HemuPro encodes
     * both before handing them to SmbPasswordChangeTask. Every other product runs
     * AccountPasswordChangeTask, which shows its own progress in onPreExecute.
     */
    final void submitPasswordChange() {
        if (AppConfig.productType == ProductType.CloseliSMB) {
            showProgress(R.string.connecting_message);
            AccountService.getInstance().changePassword(this.oldPassword, this.newPassword, new PasswordChangeResultHandler(this));
        } else if (AppConfig.productType == ProductType.HemuPro) {
            showProgress(R.string.connecting_message);
            String encodedNewPsw = PasswordEncoder.encode(newPassword);
            String encodedOldPsw = PasswordEncoder.encode(oldPassword);
            new SmbPasswordChangeTask(this, encodedNewPsw, encodedOldPsw).execute(new Void[0]);
        } else {
            new AccountPasswordChangeTask(this).execute((Void[]) null);
        }
    }

    /**
     * Cloud logout runs only when logged in, while device, push and camera teardown always run;
     * the progress dialog stays up until the logout receiver or onDestroy dismisses it.
     */
    final void logout() {
        showProgress(R.string.logging_out);
        if (CloudService.isLoggedIn()) {
            CloudService.logout();
        }
        DeviceManager.logout(getBaseContext(), ServiceHelper.getService());
        UpnsManager.release();
        CameraManager.release();
    }

    /**
     * The stored password and cloud token are blanked rather than removed, the other four keys are
     * removed, and a single commit writes all six changes.
     */
    final void clearSavedPassword() {
        PreferenceStore prefs = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
        prefs.putString("com.closeli.cotcloud.aws.password", "");
        prefs.putString("com.closeli.cotcloud.aws.cloudtoken", "");
        prefs.remove("com.closeli.cotcloud.aws.SmbLoginPassword");
        prefs.remove("VipNumber");
        prefs.remove("NeedSetVip");
        prefs.remove("com.closeli.cotcloud.aws.shorttoken");
        prefs.commit();
        Logger.info(TAG, "savePassword, editor token null");
    }

    /**
     * Any open dialog is dismissed first, so at most one exists; the new one is indeterminate and
     * cannot be cancelled by the user.
     */
    final void showProgress(int messageId) {
        dismissProgress();
        progressDialog = ProgressDialog.show(this, null, getString(messageId), true, false);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
    }

    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Sessions are cleared before the login screen starts. The final broadcast closes other open
     * screens and also reaches this one, whose finishing flag is already set, so finish() is not
     * repeated.
     */
    final void goToLogin() {
        SessionCleaner.clearSessions();
        startActivity(new Intent(this, LoginActivity.class));
        if (!finishing) {
            finishing = true;
            AccountChangePasswordActivity.this.finish();
        }
        sendBroadcast(new Intent("com.closeli.cotcloud.aws.close.activities"));
    }

}
