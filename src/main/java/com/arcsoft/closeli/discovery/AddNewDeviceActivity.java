/*
 * Adds a device to the account by sending its ID and password, then following the asynchronous
 * replies that arrive as broadcasts. The add button's handler resets the progress flags and sends
 * either an AddFriendTask or, when an earlier reply asked for a new device password, a
 * SetDeviceInfoTask. The broadcast receiver writes each reply into the shared boolean fields and
 * asks handleResult whether every step is done and has succeeded. On success, fetchDeviceList runs
 * on a background thread, may wait on onlineLock until the camera listener signals, reloads the
 * device list and broadcasts an AddCamera intent before finishing. The camera listener and the
 * receiver are registered in onCreate and removed in onDestroy.
 */
package com.arcsoft.closeli.discovery;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.closeli.setting.SetDeviceInfoTask;
import com.arcsoft.closeli.setting.SetDevicePasswordTask;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.closeli.CameraDataListener;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.request.AddFriendTask;
import com.closeli.cotcloud.aws.R;
import com.arcsoft.esd.DeviceInfo;

import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The annotation covers the AlertDialog.Builder constructor that takes a theme, which
 * showErrorDialog and the retry dialog only use when the SDK version is 11 or higher.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AddNewDeviceActivity extends BaseActivity {
    /**
     * IDs of devices already known to the caller, taken from the launch intent; null when the
     * extra is absent, in which case isDeviceInList always returns false.
     */
    private String[] deviceIds;
    private String[] deviceNames;
    private AlertDialog dialog;
    private final String tag = "AddNewDeviceActivity";
    /**
     * Set on the UI thread by showProgress and cleared by dismissProgress, which may be requested
     * from any thread.
     */
    ProgressDialog progressDialog = null;
    /**
     * Becomes true only when an AddFriend reply arrives outside password mode; until then
     * handleResult changes nothing and returns false.
     */
    boolean requestSent = false;
    boolean addFriendSuccess = false;
    /**
     * Set by a SetAccountInfo broadcast, by an AddFriend reply whose NeedCheckAccount extra is
     * false, or by a failed online callback from the camera listener.
     */
    boolean accountInfoReceived = false;
    boolean accountInfoSuccess = false;
    /**
     * Both record flags start true and are reset to true on every send, so the record step counts
     * as done unless a SetRecordDevice broadcast reports failure.
     */
    boolean recordDeviceReceived = true;
    boolean recordDeviceSuccess = true;
    /**
     * Guards every finish or back-navigation path, so the back key, the duplicate-device check and
     * the fetch thread close the screen only once.
     */
    boolean finishing = false;
    /**
     * Taken from the AddFriend reply; while true the ID field is locked, the confirm field is
     * shown and the add button sends the new device password instead of an add request.
     */
    boolean needSetPassword = false;
    /**
     * When true, fetchDeviceList reloads the list at once instead of waiting for the camera to
     * report.
     */
    boolean skipAccountCheck = false;
    /**
     * Written by the camera listener callbacks; when already true as fetchDeviceList starts, the
     * wait on onlineLock is skipped.
     */
    boolean xmppMessageReceived = false;
    String deviceName;
    EditText deviceIdEdit;
    EditText passwordEdit;
    EditText confirmPasswordEdit;
    View addButton;
    AlertDialog retryDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener is added before anything else so its callbacks can update the flags and
        // wake a fetch thread; onDestroy removes it.
        DeviceManager.addListener(cameraDataListener);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_device);

        Intent intent = getIntent();
        // Only deviceIds is read later, by isDeviceInList, to spot a device the caller already
        // has.
        deviceIds = intent.getStringArrayExtra("com.closeli.cotcloud.aws.DeviceIdList");
        deviceNames = intent.getStringArrayExtra("com.closeli.cotcloud.aws.DeviceNameList");
        initViews();

        // register broadcast receiver
        IntentFilter filter = new IntentFilter();
        // Each action matches one branch of the receiver below; unregisterReceiver in onDestroy
        // pairs with this call.
        filter.addAction("com.closeli.cotcloud.aws.AddFriend");
        filter.addAction("com.closeli.cotcloud.aws.SetRecordDevice");
        filter.addAction("com.closeli.cotcloud.aws.SetAccountInfo");
        filter.addAction("com.closeli.cotcloud.aws.SetDeviceInfo");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Back in password mode returns the form to the plain add state (ID editable, password fields
     * cleared, confirm field hidden) instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        AppUtils.hideKeyboard(getBaseContext(), deviceIdEdit);
        if (needSetPassword) {
            needSetPassword = false;
            deviceIdEdit.setEnabled(true);
            passwordEdit.setText("");
            confirmPasswordEdit.setText("");
            confirmPasswordEdit.setVisibility(View.GONE);
            runPendingTask();
        } else if (!finishing) {
            finishing = true;
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Open dialogs are dismissed before the activity goes away so none stays attached to a
        // destroyed window.
        if (dialog != null ) {
            dialog.dismiss();
            dialog = null;
        }

        if (retryDialog != null) {
            retryDialog.dismiss();
            retryDialog = null;
        }
        unregisterReceiver(receiver);
        DeviceManager.removeListener(cameraDataListener);
        super.onDestroy();
    }

    /**
     * Binds the views and their listeners; the add button starts disabled and
     * refreshAddButtonEnabledStatus turns it on once both ID and password hold text.
     */
    private void initViews() {
        addButton = findViewById(R.id.add_new_camera_tv_add);
        addButton.setEnabled(false);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Validation runs in order: device ID, then password, then, in password mode, the
                // confirm password; the first empty field gets focus and a toast, and nothing is
                // sent.
                String deviceId = deviceIdEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                String confirmPassword = confirmPasswordEdit.getText().toString();

                // If the device ID is empty, notify the user and stay on this screen
                if (deviceId == null || deviceId.equalsIgnoreCase("")) {
                    AppUtils.showToast(getBaseContext(), getString(R.string.invalid_device_id));
                    deviceIdEdit.requestFocus();
                    return;
                }

                // If the password is empty, notify the user and stay on this screen
                if (password == null || password.equalsIgnoreCase("")) {
                    AppUtils.showToast(getBaseContext(), getString(R.string.invalid_password));
                    passwordEdit.requestFocus();
                    return;
                }

                // If the confirm password is empty, notify the user and stay on this screen
                if (needSetPassword) {
                    if (confirmPassword == null || confirmPassword.equalsIgnoreCase("")) {
                        AppUtils.showToast(getBaseContext(), getString(R.string.invalid_password));
                        confirmPasswordEdit.requestFocus();
                        return;
                    }
                } else if (isDeviceInList(deviceId)) {

                    deviceIdEdit.selectAll();
                    deviceIdEdit.requestFocus();
                    passwordEdit.setText("");
                    confirmPasswordEdit.setText("");
                    if (!finishing) {
                        finishing = true;
                        finish();
                    }
                    return;
                }

                // Every send starts from a clean state so replies from an earlier attempt cannot
                // satisfy handleResult for this one.
                requestSent = false;
                addFriendSuccess = false;
                accountInfoReceived = false;
                accountInfoSuccess = false;
                recordDeviceReceived = true;
                recordDeviceSuccess = true;
                skipAccountCheck = false;
                // In password mode a mismatch between the two password fields only shows a toast;
                // no request is sent and no progress dialog appears.
                if (needSetPassword) {
                    if (passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
                        // The account username and password come from the GeneralInfo preferences
                        // and default to empty strings when not stored.
                        PreferenceStore store = PreferenceStore.getInstance(getApplicationContext(), "GeneralInfo");
                        String username = store.getString("com.closeli.cotcloud.aws.username", "");
                        String accountPassword = store.getString("com.closeli.cotcloud.aws.password", "");
                        showProgress(getResources().getString(R.string.connecting_message));
                        // The reply to this task arrives as a SetDeviceInfo broadcast, which calls
                        // fetchDeviceList directly on success without going through handleResult.
                        new SetDeviceInfoTask(getBaseContext(), DeviceManager.getSession(), DeviceManager.getDeviceKey(deviceId), password, username,
                                accountPassword, "ArcSoftCloud", "0.0.0.0", 10).send();
                    } else {
                        AppUtils.showToast(getBaseContext(), getString(R.string.invalidconfirmpassword));
                    }
                } else {
                    showProgress(getResources().getString(R.string.connecting_message));
                    // The reply arrives as an AddFriend broadcast, which decides between password
                    // mode and the normal result check.
                    new AddFriendTask(getBaseContext(), DeviceManager.getSession(), deviceId, password).send();
                }
                // Hide keyboard if it's showed
                AppUtils.hideKeyboard(getBaseContext(), deviceIdEdit);
            }

        });

        deviceIdEdit = (EditText) findViewById(R.id.add_new_device_etwc_device_id);
        // Each of the three text watchers only recomputes whether the add button is enabled after
        // the text changes.
        deviceIdEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                refreshAddButtonEnabledStatus();
            }

            public void beforeTextChanged(CharSequence s,
                    int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s,
                    int start, int before, int count) {
            }
        });

        passwordEdit = (EditText) findViewById(R.id.add_new_device_etwc_password);
        // Sets the regular typeface on the password field before the masking transformation, so
        // its font matches the plain-text ID field.
        passwordEdit.setTypeface(Typeface.DEFAULT);
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        passwordEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                refreshAddButtonEnabledStatus();
            }

            public void beforeTextChanged(CharSequence s,
                    int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s,
                    int start, int before, int count) {
            }
        });

        confirmPasswordEdit = (EditText) findViewById(R.id.add_new_device_etwc_confirm_password);
        confirmPasswordEdit.setTypeface(Typeface.DEFAULT);
        confirmPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                refreshAddButtonEnabledStatus();
            }

            public void beforeTextChanged(CharSequence s,
                    int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s,
                    int start, int before, int count) {
            }
        });

        // Tapping the title area hides the soft keyboard.
        final View content = findViewById(R.id.add_new_camera_tv_title);
        content.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                AppUtils.hideKeyboard(getBaseContext(), content);
            }

        });

        TextView tip = (TextView) findViewById(R.id.add_new_device_tv_deviceid_tips);
        // Both hint lines show the field's label followed by a fixed run of X characters as the
        // sample format.
        tip.setText(getString(R.string.device_id) + ": XXXXXXX");
        tip = (TextView) findViewById(R.id.add_new_device_tv_pwd_tips);
        tip.setText(getString(R.string.password) + ": XXXXXXX");
    }

    /**
     * Passes no message, so an AddFriend failure reported from here shows the default
     * add_camera_failed text.
     */
    final boolean checkResult() {
        return handleResult(null);
    }

    final void runPendingTask() {
        (new Thread(new Runnable() {

            public void run() {
            }

        })).start();
    }

    // Returns true once every step of adding the device has succeeded; shows an error otherwise
    final boolean handleResult(String comment) {
        // Example: AddFriend succeeds with an account check required, so the account flags are
        // false and the call returns false with no UI change; a later SetAccountInfo success makes
        // both received flags true and the call returns true.
        if (requestSent) {
            if (addFriendSuccess) {
                // While either reply is still outstanding the method returns false without
                // touching the UI, leaving the progress dialog visible.
                if (accountInfoReceived && recordDeviceReceived) {
                    runPendingTask();
                    if (accountInfoSuccess && recordDeviceSuccess) {
                        return true;
                    }

                    // When both steps failed only the account failure is logged and shown, because
                    // it is checked first.
                    if (!accountInfoSuccess) {
                        dismissProgress();
                        deviceIdEdit.requestFocus();
                        Logger.error(tag, "AddNewDeviceActivity SetAccountInfo failed!");
                        showErrorDialog(getResources().getString(
                                R.string.add_device_failed));
                    } else if (!recordDeviceSuccess) {
                        dismissProgress();
                        deviceIdEdit.requestFocus();
                        Logger.error(tag, "AddNewDeviceActivity SetRecordDevice failed!");
                        showErrorDialog(getResources().getString(
                                R.string.add_device_failed));
                    }
                }
            } else {
                // AddFriend failure shows the reply's own message when one was supplied, or
                // add_camera_failed otherwise.
                dismissProgress();
                deviceIdEdit.requestFocus();
                Logger.error(tag, "AddNewDeviceActivity AddFriend failed!");
                showErrorDialog(comment == null ? getResources().getString(
                        R.string.add_camera_failed) : comment);
                runPendingTask();
            }
        }
        return false;
    }

    /**
     * Runs on a thread named GetDeviceListFromPurchase so the wait and the list request stay off
     * the UI thread; every exit either finishes the screen or posts an error back through handler.
     */
    final void fetchDeviceList(final String deviceId, final String deviceName) {
        (new Thread(new Runnable() {

            public void run() {
                LinkedHashMap<String, DeviceInfo> deviceMap = null;
                try {
                    // The wait lasts at most 300000 ms, five minutes; a notifyAll from the camera
                    // listener ends it early. A notify sent before the wait starts is not
                    // remembered, so only xmppMessageReceived lets the thread skip it.
                    if (!skipAccountCheck && !xmppMessageReceived) {
                        // Wait up to five minutes for the camera to come online or send a message
                        synchronized (onlineLock) {
                            Logger.info("AddNewDeviceActivity", "start waiting online or xmpp message");
                            onlineLock.wait(300000);
                        }
                    }
                    // A null list is treated as success and reported with only the entered ID and
                    // the name from the AddFriend reply.
                    deviceMap = PurchaseManager.getDeviceList(true);
                    if (deviceMap == null) {
                        Intent broadcastIntent = new Intent("com.closeli.cotcloud.aws.AddCamera");
                        broadcastIntent.putExtra("com.closeli.cotcloud.aws.src", deviceId);
                        broadcastIntent.putExtra("com.closeli.cotcloud.aws.Title", deviceName);
                        broadcastIntent.putExtra("com.closeli.cotcloud.aws.ConfigResult", true);
                        sendBroadcast(broadcastIntent);

                        if (!finishing) {
                            finishing = true;
                            finish();
                        }
                        return;
                    } else {
                        // IDs are compared ignoring case; the first matching entry is broadcast
                        // with its full details and the screen closes. If no entry matches, the
                        // loop ends and the code falls through to the error path.
                        for (DeviceInfo info : deviceMap.values()) {
                            if (info != null && deviceId.equalsIgnoreCase(info.sDeviceID)) {
                                Intent broadcastIntent = new Intent("com.closeli.cotcloud.aws.AddCamera");
                                broadcastIntent.putExtra("com.closeli.cotcloud.aws.src",
                                        info.sDeviceID);
                                broadcastIntent.putExtra("com.closeli.cotcloud.aws.Title",
                                        info.sDeviceName);
                                broadcastIntent.putExtra("com.closeli.cotcloud.aws.did", info.sDid);
                                broadcastIntent.putExtra("com.closeli.cotcloud.aws.feature",
                                        info.sComment);
                                broadcastIntent.putExtra("com.closeli.cotcloud.aws.DvrServiceId",
                                        info.iServiceID);
                                broadcastIntent.putExtra("com.closeli.cotcloud.aws.DvrServiceName",
                                        info.sServiceName);
                                broadcastIntent.putExtra("com.closeli.cotcloud.aws.DvrStatus",
                                        info.iStatus);
                                broadcastIntent.putExtra("com.closeli.cotcloud.aws.ConfigResult", true);
                                sendBroadcast(broadcastIntent);
                                if (!finishing) {
                                    finishing = true;
                                    finish();
                                }
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Posted through handler, which is created with the activity on the main thread,
                // so the dialog and focus changes run on the UI thread.
                handler.post(new Runnable() {

                    public void run() {
                        dismissProgress();
                        deviceIdEdit.requestFocus();
                        showErrorDialog(getString(R.string.add_camera_failed));
                        runPendingTask();
                    }
                });
            }
        }, "GetDeviceListFromPurchase")).start();
    }

    // Matches on the last 12 characters of the device ID
    final boolean isDeviceInList(String deviceId) {
        // Example: entering "AB123456789XYZ" (14 characters) gives the feature "123456789XYZ"; the
        // result is true only if some deviceIds entry and some key of DeviceManager.deviceMap both
        // contain it, ignoring case. IDs shorter than 12 characters never match.
        if (deviceIds != null && deviceId != null && deviceId.length() >= 12) {
            String feature = deviceId.substring(deviceId.length() - 12);

            for (String id : deviceIds) {
                if (id.toLowerCase().contains(feature.toLowerCase())) {
                    ConcurrentHashMap<String, String> sessionMap = DeviceManager.deviceMap;
                    if (sessionMap != null) {
                        for (String key : sessionMap.keySet()) {
                            if (key.toLowerCase().contains(feature.toLowerCase())) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Can be called from any thread because the dialog is built inside runOnUiThread; the later
     * setCancelable(false) overrides the cancelable value passed to show, so the user cannot
     * dismiss it.
     */
    final void showProgress(final String msg) {
        this.runOnUiThread(new Runnable() {

            public void run() {
                progressDialog = ProgressDialog.show(AddNewDeviceActivity.this, null, msg, true, true);
                progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
                progressDialog.setCancelable(false);
            }

        });
    }

    /**
     * The field is checked twice: the outer check avoids posting when nothing is shown, and the
     * inner one handles a dismiss that already ran before this runnable.
     */
    final void dismissProgress() {
        if (progressDialog != null) {
            this.runOnUiThread(new Runnable() {

                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }

            });
        }
    }

    /**
     * Below SDK 11 the builder uses the default theme, otherwise the holo light theme; both
     * versions are non-cancelable, so only the OK button closes the dialog.
     */
    final void showErrorDialog(String msg) {
        if (AppUtils.getSdkVersion() < 11) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.warning))
                    .setMessage(msg)
                    .setPositiveButton(getResources().getString(R.string.btn_ok),
                            new DialogInterface.OnClickListener() {

                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }

                            }).create();
            dialog.setCancelable(false);
            dialog.show();
        } else {
            dialog = new AlertDialog.Builder(this,
                    AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(getResources().getString(R.string.warning))
                    .setMessage(msg)
                    .setPositiveButton(getResources().getString(R.string.btn_ok),
                            new DialogInterface.OnClickListener() {

                                public void onClick(
                                        DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }

                            }).create();
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread, where it can touch the
     * views and call handleResult directly.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.AddFriend")) {
                String message;

                // Every AddFriend reply overwrites needSetPassword and addFriendSuccess;
                // deviceName is kept for the later fetchDeviceList calls from the other branches.
                needSetPassword = intent.getBooleanExtra("com.closeli.cotcloud.aws.NeedSetPassword", false);
                addFriendSuccess = intent.getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", false);
                deviceName = intent.getStringExtra("com.closeli.cotcloud.aws.devicename");
                message = intent.getStringExtra("com.closeli.cotcloud.aws.ConfigMessage");
                // no account check needed: treat account info as received and successful
                if (!intent.getBooleanExtra("com.closeli.cotcloud.aws.NeedCheckAccount", true)) {
                    accountInfoReceived = true;
                    accountInfoSuccess = true;
                    skipAccountCheck = true;
                }

                // Password mode leaves requestSent false, so checkResult calls from other
                // broadcasts stay silent until a SetDeviceInfo reply arrives.
                if (needSetPassword) {
                    deviceIdEdit.setEnabled(false);
                    confirmPasswordEdit.setVisibility(View.VISIBLE);
                    showErrorDialog(message == null ? getResources().getString(
                            R.string.add_camera_failed) : message);
                    dismissProgress();
                } else {

                    // Marking the request as sent lets handleResult act: it shows an error at once
                    // if AddFriend failed, or returns true immediately when no account check is
                    // needed.
                    requestSent = true;
                    if (handleResult(message)) {
                        String deviceId = intent.getStringExtra("com.closeli.cotcloud.aws.src");
                        fetchDeviceList(deviceId, deviceName);
                    }
                }
            } else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.SetRecordDevice")) {
                // Late result broadcasts update their flags and call checkResult; whichever reply
                // completes the set starts fetchDeviceList with the device ID it carries.
                recordDeviceReceived = true;
                recordDeviceSuccess = intent.getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult",
                        false);
                if (checkResult()) {

                    String deviceId = intent.getStringExtra("com.closeli.cotcloud.aws.src");
                    fetchDeviceList(deviceId, deviceName);
                }
            } else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.SetAccountInfo")) {
                accountInfoReceived = true;
                accountInfoSuccess = intent.getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", false);
                if (checkResult()) {
                    String deviceId = intent.getStringExtra("com.closeli.cotcloud.aws.src");
                    fetchDeviceList(deviceId, deviceName);
                }
            } else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.SetDeviceInfo")) {
                // Reply to the SetDeviceInfoTask sent in password mode; the progress dialog is
                // closed whatever the outcome.
                dismissProgress();
                runPendingTask();
                if (intent.getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", false)) {
                    String deviceId = intent.getStringExtra("com.closeli.cotcloud.aws.src");
                    fetchDeviceList(deviceId, deviceName);
                } else {
                    // On failure a retry dialog resets the progress flags and, in password mode
                    // with matching fields, resends the password with SetDevicePasswordTask. Below
                    // SDK 11 cancel only closes the dialog; from SDK 11 it also finishes the
                    // screen.
                    if (AppUtils.getSdkVersion() < 11) {
                        retryDialog = new AlertDialog.Builder(AddNewDeviceActivity.this).setTitle(getResources().getString(R.string.info_title)).setMessage(getResources().getString(R.string.add_device_failed))
                                .setPositiveButton(getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        String deviceId = deviceIdEdit.getText().toString();
                                        String password = passwordEdit.getText().toString();
                                        requestSent = false;
                                        addFriendSuccess = false;
                                        accountInfoReceived = false;
                                        accountInfoSuccess = false;
                                        recordDeviceReceived = true;
                                        recordDeviceSuccess = true;
                                        if (needSetPassword) {
                                            boolean passwordMatched = passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString());

                                            if (passwordMatched) {
                                                showProgress(getResources().getString(R.string.connecting_message));
                                                new SetDevicePasswordTask(getBaseContext(), DeviceManager.getSession(), DeviceManager.getDeviceKey(deviceId), password).send();
                                            } else {
                                               AppUtils.showToast(getBaseContext(), getString(R.string.invalidconfirmpassword));
                                            }
                                        }

                                        // Hide keyboard if it's showed
                                        AppUtils.hideKeyboard(getBaseContext(), deviceIdEdit);
                                    }
                                }).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).create();
                        retryDialog.show();
                    } else {
                        retryDialog = new AlertDialog.Builder(AddNewDeviceActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle(getResources().getString(R.string.info_title)).setMessage(getResources().getString(R.string.add_device_failed))
                                .setPositiveButton(getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        String deviceId = deviceIdEdit.getText().toString();
                                        String password = passwordEdit.getText().toString();
                                        requestSent = false;
                                        addFriendSuccess = false;
                                        accountInfoReceived = false;
                                        accountInfoSuccess = false;
                                        recordDeviceReceived = true;
                                        recordDeviceSuccess = true;
                                        if (needSetPassword) {
                                            boolean passwordMatched = passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString());

                                            if (passwordMatched) {
                                                showProgress(getResources().getString(R.string.connecting_message));
                                                new SetDevicePasswordTask(getBaseContext(), DeviceManager.getSession(), DeviceManager.getDeviceKey(deviceId), password).send();
                                            } else {
                                                AppUtils.showToast(getBaseContext(), getString(R.string.invalidconfirmpassword));
                                            }
                                        }

                                        // Hide keyboard if it's showed
                                        AppUtils.hideKeyboard(getBaseContext(), deviceIdEdit);
                                    }
                                }).setNegativeButton(getResources().getString(R.string.btn_cancel),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        }).create();
                        retryDialog.show();
                    }
                }
            }
        }
    };

    /**
     * Wakes the fetch thread waiting on onlineLock whenever the camera reports online, a
     * live-start message or an offline message.
     */
    CameraDataListener cameraDataListener = new CameraDataListener() {
        @Override
        public void onAccountOnLineReceived(String cameraId, boolean success) {
            super.onAccountOnLineReceived(cameraId, success);

            // A failed online report marks the account step as received and failed; checkResult
            // then shows the error if AddFriend already succeeded and the record step is done.
            if (success) {
                xmppMessageReceived = true;
            } else {
                accountInfoSuccess = false;
                accountInfoReceived = true;
                checkResult();
            }

            synchronized (onlineLock) {
                onlineLock.notifyAll();
            }
        }

        @Override
        public void onMessageReceiveForStartLive(String cameraId, String msg) {
            super.onMessageReceiveForStartLive(cameraId, msg);
            xmppMessageReceived = true;
            synchronized (onlineLock) {
                onlineLock.notifyAll();
            }
        }

        @Override
        public void onXmppReceiveForOffLine(String cameraId) {
            super.onXmppReceiveForOffLine(cameraId);
            xmppMessageReceived = true;
            synchronized (onlineLock) {
                onlineLock.notifyAll();
            }
        }
    };

    /**
     * Monitor shared by fetchDeviceList's timed wait and the listener's notifyAll calls.
     */
    final Object onlineLock = new Object();
    final Handler handler = new Handler();

    /**
     * Only the ID and password fields are checked here, so an empty confirm field in password mode
     * is caught by the click handler instead.
     */
    final void refreshAddButtonEnabledStatus() {
        boolean enabled = deviceIdEdit.getText().length() >= 1
                && passwordEdit.getText().length() >= 1;
        addButton.setEnabled(enabled);
    }
}
