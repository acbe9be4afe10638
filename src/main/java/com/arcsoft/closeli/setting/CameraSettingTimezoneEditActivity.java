/*
 * Lets the user pick a camera's time zone from a filterable list and sends the choice to the
 * camera. The caller passes the device id, the current time zone and whether this is camera setup;
 * camera setup selects command 1824 with sub type 1 instead of 1793 with 18. A tapped row becomes
 * a time zone string, which sendTimezoneRequest sends over the purchase channel or XMPP. A reply
 * that succeeds with the same command and sub type broadcasts SetDeviceTimeZone, returns the value
 * through setResult and finishes the screen. With AppConfig.waitForResponse off, the screen
 * returns straight away instead of waiting.
 */
package com.arcsoft.closeli.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.closeli.xmpp.XmppMessage2;
import com.arcsoft.closeli.xmpp.XmppResponse;
import com.closeli.cotcloud.aws.R;

import java.util.HashMap;

public class CameraSettingTimezoneEditActivity extends BaseActivity {
    /**
     * Camera source id. A null or empty id makes sendTimezoneRequest do nothing.
     */
    String deviceId;
    /**
     * The value handed back: the incoming time zone until a row is picked, then the string built
     * from that row.
     */
    String timezone;
    String originalTimezone;
    String timezoneName;
    EditText timezoneInput;
    /**
     * Command and sub type of the request; each reply must carry these same values to count as
     * done.
     */
    int requestType;
    int responseType;
    private ProgressDialog progressDialog;

    private final XmppCallback xmppListener = new XmppReplyListener(this);
    private final PurchaseCallback purchaseListener = new PurchaseReplyListener(this);

    /**
     * Static bridge so the nested reply listener can reach the private applyTimezone.
     */
    static void applyTimezone(CameraSettingTimezoneEditActivity activity, String deviceId, boolean statusOk) {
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
        // Camera setup uses command 1824 with sub type 1; the settings path uses 1793 with sub
        // type 18.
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
        // Hides the filter box's keyboard before the screen leaves the foreground.
        AppUtils.hideKeyboard(this, this.timezoneInput);
        super.onPause();
    }

    private void initViews() {
        this.timezoneName = TimeZoneUtils.getDisplayName(this, this.timezone);
        Logger.info("", "setup--initViews: timeZoneName=" + this.timezoneName + ", timezone=" + this.timezone);
        findViewById(R.id.timezone_edit_tv_title).setOnClickListener(new TitleBackListener(this));
        final TimezoneListAdapter adapter = new TimezoneListAdapter(this, this);
        // Filtered once with the empty string at creation; later filters come from
        // TimezoneFilterWatcher.
        adapter.getFilter().filter("");
        ListView listTimezones = (ListView) findViewById(R.id.timezone_edit_lv_timezone_list);
        listTimezones.setAdapter(adapter);
        listTimezones.setOnItemClickListener(new TimezonePickListener(this, adapter));
        this.timezoneInput = (EditText) findViewById(R.id.timezone_edit_etwbl_new_timezone);
        this.timezoneInput.setText(this.timezoneName);
        // selectAll means the first key typed replaces the shown name. The watcher is added after
        // setText, so showing the name does not itself filter the list.
        this.timezoneInput.selectAll();
        this.timezoneInput.addTextChangedListener(new TimezoneFilterWatcher(this, adapter));
    }

    /**
     * Called only after a pick, so the caller gets the built string. The title back path never
     * sets a result.
     */
    final void returnResult() {
        Intent data = new Intent();
        data.setAction("com.closeli.cotcloud.aws.ResultActionTimezone");
        data.putExtra("com.closeli.cotcloud.aws.timezone", this.timezone);
        setResult(RESULT_OK, data);
    }

    final void sendTimezoneRequest(String deviceId, int productId, Object msgObject) {
        // A null or empty id returns before any dialog is shown or any request is sent.
        if (deviceId == null || "".equals(deviceId)) {
            return;
        }
        if (AppConfig.waitForResponse) {
            showProgressDialog(null, getString(R.string.set_time_zone));
        } else {
            // When not waiting, the result is set and finish is called before the send. finish
            // only schedules the close, so the request below still goes out.
            applyTimezone(deviceId, false);
        }
        if (AppConfig.usePurchaseChannel) {
            // The purchase channel takes the command and the sub type as separate arguments; XMPP
            // wraps both in an XmppMessage2.
            PurchaseManager.send(deviceId, this.requestType, productId, msgObject, this.purchaseListener);
        } else {
            XmppClient.send(deviceId, new XmppMessage2(this.requestType, productId, msgObject), this.xmppListener);
        }
    }

    /**
     * Broadcasts only when statusOk is true, and does so through the application context, which
     * stays usable when this runs for a screen that has already finished. The result is set and
     * finish is called either way.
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
        // Shown cancelable, then made non-cancelable, so the back key cannot dismiss it while the
        // reply is awaited.
        this.progressDialog = ProgressDialog.show(this, title, message, true, true);
        this.progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
        this.progressDialog.setCancelable(false);
        this.progressDialog.setOnKeyListener(new SearchKeyBlocker(this));
    }

    /**
     * Does nothing when no dialog is showing.
     */
    final void dismissProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * The title bar closes the screen without choosing a time zone.
     */
    static class TitleBackListener implements View.OnClickListener {
        final CameraSettingTimezoneEditActivity activity;

        TitleBackListener(CameraSettingTimezoneEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // No setResult here, so the caller gets the default canceled result.
            this.activity.finish();
        }
    }

    /**
     * A picked time zone is sent to the camera as "<id> <offset text> offset <seconds>", the form the
     * cameras carry (see TimeZoneUtils); the reply handlers then return it to the caller.
     */
    static class TimezonePickListener implements AdapterView.OnItemClickListener {
        final CameraSettingTimezoneEditActivity activity;
        final TimezoneListAdapter adapter;

        TimezonePickListener(CameraSettingTimezoneEditActivity activity, TimezoneListAdapter adapter) {
            this.activity = activity;
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HashMap<String, Object> zone = this.adapter.getItem(position);
            // Example: id Asia/Tokyo, gmt GMT+09:00 and an offset of 32400000 ms give "Asia/Tokyo
            // GMT+09:00 offset 32400".
            this.activity.timezone = zone.get("id") + " " + zone.get("gmt") + " offset "
                    + (((Integer) zone.get("offset")).intValue() / 1000);
            this.activity.timezoneName = (String) zone.get("name");
            // responseType is passed as productId, so it is the sub type the reply must echo.
            this.activity.sendTimezoneRequest(this.activity.deviceId, this.activity.responseType, this.activity.timezone);
        }
    }

    /**
     * Narrows the time zone list to the text typed so far.
     */
    static class TimezoneFilterWatcher implements TextWatcher {
        final CameraSettingTimezoneEditActivity activity;
        final TimezoneListAdapter adapter;

        TimezoneFilterWatcher(CameraSettingTimezoneEditActivity activity, TimezoneListAdapter adapter) {
            this.activity = activity;
            this.adapter = adapter;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed, so leading or trailing spaces do not change the match.
            this.adapter.getFilter().filter(s.toString().trim());
        }
    }

    static class XmppReplyListener implements XmppCallback {
        final CameraSettingTimezoneEditActivity activity;

        XmppReplyListener(CameraSettingTimezoneEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String srcid, XmppMessage message, XmppResponse response) {
            // Replies for other devices are ignored. A failure leaves the screen open with the
            // msg_18 toast, so another zone can be picked. A success that does not match
            // requestType and responseType only closes the dialog.
            if (this.activity.deviceId.equalsIgnoreCase(srcid)) {
                this.activity.dismissProgressDialog();
                if (response.getResultCode() != 0) {
                    Logger.info("", "setup--failed: response.getResultCode()=" + response.getResultCode());
                    AppUtils.showToast(this.activity, this.activity.getString(R.string.msg_18));
                } else if (response.getCommand() == this.activity.requestType && response.getSubType() == this.activity.responseType) {
                    Logger.info("", "setup--receive: timezone=" + this.activity.timezone);
                    Intent intent = new Intent("com.closeli.cotcloud.aws.SetDeviceTimeZone");
                    intent.putExtra("com.closeli.cotcloud.aws.src", srcid);
                    intent.putExtra("com.closeli.cotcloud.aws.timezone", this.activity.timezone);
                    this.activity.sendBroadcast(intent);
                    this.activity.returnResult();
                    this.activity.finish();
                }
            }
        }
    }

    static class PurchaseReplyListener implements PurchaseCallback {
        final CameraSettingTimezoneEditActivity activity;

        PurchaseReplyListener(CameraSettingTimezoneEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(String srcid, int iProductID, int messageID, Object messageObject, int responseStatus) {
            if (this.activity.deviceId.equalsIgnoreCase(srcid)) {
                // While the screen is open, this handles the reply the same way the XMPP handler
                // does.
                if (!this.activity.isClosed() && !this.activity.isFinishing()) {
                    this.activity.dismissProgressDialog();
                    if (responseStatus != 0) {
                        Logger.info("", "setup--failed: response.getResponse()=" + responseStatus);
                        AppUtils.showToast(this.activity, this.activity.getString(R.string.msg_18));
                    } else if (iProductID == this.activity.requestType && messageID == this.activity.responseType) {
                        Logger.info("", "setup--receive: timezone=" + this.activity.timezone);
                        Intent intent = new Intent("com.closeli.cotcloud.aws.SetDeviceTimeZone");
                        intent.putExtra("com.closeli.cotcloud.aws.src", srcid);
                        intent.putExtra("com.closeli.cotcloud.aws.timezone", this.activity.timezone);
                        this.activity.sendBroadcast(intent);
                        this.activity.returnResult();
                        this.activity.finish();
                    }
                } else if (!AppConfig.waitForResponse) {
                    CameraSettingTimezoneEditActivity.applyTimezone(this.activity, srcid, responseStatus == 0 && iProductID == this.activity.requestType && messageID == this.activity.responseType);
                }
            }
        }
    }

    /**
     * While the time zone is being sent, the search key is swallowed so it cannot open search over
     * the waiting dialog; other keys are left to the dialog, which is not cancelable.
     */
    static class SearchKeyBlocker implements DialogInterface.OnKeyListener {
        final CameraSettingTimezoneEditActivity activity;

        SearchKeyBlocker(CameraSettingTimezoneEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes the search key; every other key returns false.
            return keyCode == KeyEvent.KEYCODE_SEARCH;
        }
    }
}
