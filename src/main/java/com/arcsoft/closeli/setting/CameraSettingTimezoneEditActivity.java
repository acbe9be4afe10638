package com.arcsoft.closeli.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.TimeZoneUtils;
import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppClient;
import com.arcsoft.closeli.xmpp.XmppMessage2;
import com.closeli.cotcloud.aws.R;

/**
 * Lets the user pick a camera time zone from a filterable list and sends it to the device. The
 * result intent carries the chosen zone.
 */
public class CameraSettingTimezoneEditActivity extends BaseActivity {
    String deviceId;
    String timezone;
    String originalTimezone;
    String timezoneName;
    EditText timezoneInput;
    int requestType;
    int responseType;
    private ProgressDialog progressDialog;

    private final XmppCallback xmppListener = new CameraSettingTimezoneEditActivity$4(this);
    private final PurchaseCallback purchaseListener = new CameraSettingTimezoneEditActivity$5(this);

    static void access$3100(CameraSettingTimezoneEditActivity activity, String deviceId, boolean statusOk) {
        activity.applyTimezone(deviceId, statusOk);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(AppUtils.isPhone(this) ? 1 : 6);
        setContentView(R.layout.camera_setting_timezone_edit);
        this.deviceId = getIntent().getStringExtra("com.closeli.cotcloud.aws.src");
        this.timezone = getIntent().getStringExtra("com.closeli.cotcloud.aws.timezone");
        this.originalTimezone = this.timezone;
        Logger.info("", "setup--onCreate: mSrcid=" + this.deviceId + ", timezone=" + this.timezone);
        boolean isFromAddCamera = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.AddCamera", false);
        Logger.debug("CameraSettingTimezoneEditActivity", "From add camera: " + isFromAddCamera);
        // The add-camera flow uses its own request type and expected reply id. Both reply handlers
        // accept success only when both values match.
        if (isFromAddCamera) {
            this.requestType = 1824;
            this.responseType = 1;
        } else {
            this.requestType = 1793;
            this.responseType = 18;
        }
        initViews();
    }

    @Override
    public void onPause() {
        // Hides the keyboard before the screen is covered.
        AppUtils.hideKeyboard(this, this.timezoneInput);
        super.onPause();
    }

    private void initViews() {
        this.timezoneName = TimeZoneUtils.getDisplayName(this, this.timezone);
        Logger.info("", "setup--initViews: timeZoneName=" + this.timezoneName + ", timezone=" + this.timezone);
        findViewById(R.id.timezone_edit_tv_title).setOnClickListener(new CameraSettingTimezoneEditActivity$1(this));
        final TimezoneListAdapter adapter = new TimezoneListAdapter(this, this);
        // An empty filter fills the list with every time zone at start.
        adapter.getFilter().filter("");
        ListView listTimezones = (ListView) findViewById(R.id.timezone_edit_lv_timezone_list);
        listTimezones.setAdapter(adapter);
        listTimezones.setOnItemClickListener(new CameraSettingTimezoneEditActivity$2(this, adapter));
        this.timezoneInput = (EditText) findViewById(R.id.timezone_edit_etwbl_new_timezone);
        this.timezoneInput.setText(this.timezoneName);
        // The whole name is selected, so the first keystroke replaces it.
        this.timezoneInput.selectAll();
        this.timezoneInput.addTextChangedListener(new CameraSettingTimezoneEditActivity$3(this, adapter));
    }

    final void returnResult() {
        Intent data = new Intent();
        data.setAction("com.closeli.cotcloud.aws.ResultActionTimezone");
        data.putExtra("com.closeli.cotcloud.aws.timezone", this.timezone);
        setResult(-1, data);
    }

    final void sendTimezoneRequest(String deviceId, int productId, Object msgObject) {
        // A null or empty device id sends nothing and shows no dialog.
        if (deviceId == null || "".equals(deviceId)) {
            return;
        }
        if (AppConfig.waitForResponse) {
            showProgressDialog(null, getString(R.string.set_time_zone));
        } else {
            // Without waiting, the screen finishes at once with no broadcast. A success broadcast
            // then comes only from the cloud reply handler.
            applyTimezone(deviceId, false);
        }
        if (AppConfig.usePurchaseChannel) {
            PurchaseManager.send(deviceId, this.requestType, productId, msgObject, this.purchaseListener);
        } else {
            XmppClient.send(deviceId, new XmppMessage2(this.requestType, productId, msgObject), this.xmppListener);
        }
    }

    /**
     * Broadcasts through the application context because the activity finishes right afterwards.
     * The result is set and the screen finishes on both outcomes.
     */
    private void applyTimezone(String deviceId, boolean statusOk) {
        if (statusOk) {
            Context appContext = IPCamApplication.getContext();
            Intent intent = new Intent("com.closeli.cotcloud.aws.SetDeviceTimeZone");
            intent.putExtra("com.closeli.cotcloud.aws.src", deviceId);
            intent.putExtra("com.closeli.cotcloud.aws.timezone", this.timezone);
            appContext.sendBroadcast(intent);
        }
        returnResult();
        finish();
    }

    private void showProgressDialog(String title, String message) {
        this.progressDialog = ProgressDialog.show(this, title, message, true, true);
        this.progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
        // Overrides the cancelable flag passed to show.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setOnKeyListener(new CameraSettingTimezoneEditActivity$6(this));
    }

    final void dismissProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }
}
