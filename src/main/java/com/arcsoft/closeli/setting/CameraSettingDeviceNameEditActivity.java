/*
 * Checks a new camera name, sends it, and reports the camera's answer. saveName checks the name,
 * stores it in pendingName, shows a progress dialog that can't be cancelled, and sends through the
 * purchase channel or XMPP as AppConfig.usePurchaseChannel chooses. Both callbacks pass into
 * onNameResult, which drops answers for another camera or setting and dismisses the dialog. On
 * success it broadcasts and sets the result from pendingName. onDestroy dismisses a dialog still
 * open if no answer came.
 */
package com.arcsoft.closeli.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppClient;
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.closeli.xmpp.XmppResponse;
import com.closeli.cotcloud.aws.R;

import java.io.UnsupportedEncodingException;

/**
 * Renames a camera (extras src and devicename), with the usual names as suggestions. The new name
 * is sent to the camera (setting 1 of command 1793); once the camera takes it, the SetDeviceName
 * broadcast tells the other screens, and the result (action ResultActionDeviceName, extra
 * devicename) tells the caller.
 */
public class CameraSettingDeviceNameEditActivity extends BaseActivity {
    private static final int COMMAND_SETTING = 1793;
    /**
     * onNameResult matches the command and key against these so unrelated answers are ignored.
     */
    private static final int SETTING_NAME = 1;

    String deviceId;
    String deviceName;
    /**
     * The name sent last; onNameResult reports this value, not anything taken from the response.
     */
    String pendingName;
    AutoCompleteTextView nameInput;
    private ProgressDialog progressDialog;

    private final PurchaseCallback purchaseListener = new PurchaseCallback() {
        @Override
        public void onResult(String srcId, int type, int key, Object value, int result) {
            // The purchase channel's type and key map to onNameResult's command and key.
            onNameResult(srcId, type, key, result);
        }
    };

    private final XmppCallback xmppListener = new XmppCallback() {
        @Override
        public void onResponse(String srcId, XmppMessage request, XmppResponse response) {
            onNameResult(srcId, response.getCommand(), response.getSubType(), response.getResultCode());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_setting_device_name_edit);
        deviceId = getIntent().getStringExtra("com.closeli.cotcloud.aws.src");
        deviceName = getIntent().getStringExtra("com.closeli.cotcloud.aws.devicename");
        findViewById(R.id.device_name_edit_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameInput = (AutoCompleteTextView) findViewById(R.id.device_name_edit_et_name);
        nameInput.setAdapter(new DeviceNameAdapter(this, this));
        nameInput.setText(deviceName);
        // Everything is selected, so typing replaces the current name.
        nameInput.selectAll();
        findViewById(R.id.device_name_edit_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveName(nameInput.getText().toString().trim());
            }
        });
    }

    @Override
    public void onPause() {
        AppUtils.hideKeyboard(this, nameInput);
        super.onPause();
    }

    final void saveName(String name) {
        // An empty name or one with a line break is rejected before any length check.
        if (name.length() == 0 || name.contains("\n")) {
            AppUtils.showToast(this, R.string.invalid_name);
            return;
        }
        try {
            // The limit is in UTF-8 bytes, not characters: 255 ASCII letters pass, 256 fail, and
            // 100 characters of three bytes each (300 bytes) also fail.
            if (name.getBytes("UTF-8").length >= 256) {
                AppUtils.showLongToast(this, String.format(getString(R.string.limited_name_length), 255));
                return;
            }
        } catch (UnsupportedEncodingException e) {
            AppUtils.showToast(this, R.string.invalid_name);
            return;
        }
        // An unchanged name closes the screen without sending and without setting a result.
        if (name.equals(deviceName)) {
            finish();
            return;
        }
        pendingName = name;
        progressDialog = ProgressDialog.show(this, null, getString(R.string.connecting_message), true, false);
        if (AppConfig.usePurchaseChannel) {
            PurchaseManager.send(deviceId, COMMAND_SETTING, SETTING_NAME, name, purchaseListener);
        } else {
            XmppClient.send(deviceId, new XmppMessage(COMMAND_SETTING, SETTING_NAME, name), xmppListener);
        }
    }

    final void onNameResult(String srcId, int command, int key, int result) {
        // Camera ids are compared ignoring case; answers for another camera, command or key leave
        // the dialog open.
        if (deviceId == null || !deviceId.equalsIgnoreCase(srcId) || command != COMMAND_SETTING || key != SETTING_NAME) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // On failure the screen stays open with the name still in the field, so the user can
        // retry.
        if (result != 0) {
            AppUtils.showToast(this, R.string.rename_failed);
            return;
        }
        // The broadcast goes through the application context, which outlives this screen as it
        // finishes.
        Context appContext = IPCamApplication.getContext();
        Intent broadcast = new Intent("com.closeli.cotcloud.aws.SetDeviceName");
        broadcast.putExtra("com.closeli.cotcloud.aws.src", deviceId);
        broadcast.putExtra("com.closeli.cotcloud.aws.devicename", pendingName);
        broadcast.putExtra("com.closeli.cotcloud.aws.ConfigResult", true);
        appContext.sendBroadcast(broadcast);
        Intent data = new Intent();
        data.setAction("com.closeli.cotcloud.aws.ResultActionDeviceName");
        data.putExtra("com.closeli.cotcloud.aws.devicename", pendingName);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onDestroy() {
        // Dismissed here so a dialog still waiting for an answer is not left attached to a
        // destroyed screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }
}
