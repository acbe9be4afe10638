/*
 * Reads the phone's current network name into the name field. On OK, sends the typed name and
 * password to the camera through one of two channels, chosen by AppConfig.usePurchaseChannel. Both
 * channels' callbacks lead into onWifiResult, which keeps only replies for this camera and this
 * setting, then moves to the UI thread to close the progress dialog and report. The typed name is
 * held in pendingSsid between sending and the reply, so the result carries the name that was sent
 * rather than whatever the field holds by then.
 */
package com.arcsoft.closeli.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppClient;
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.closeli.xmpp.XmppMessage2;
import com.arcsoft.closeli.xmpp.XmppResponse;
import com.closeli.cotcloud.aws.R;

/**
 * Moves a connected camera (src extra) to another Wi-Fi network. The network name and password are
 * sent as setting 17 (a String[] of name and password); when the camera accepts them the screen
 * returns ResultActionWifiNetwork with WifiNetworkName.
 */
public class ChangeWifiActivity extends BaseActivity {
	private CameraInfo camera;
	private EditText ssidEdit;
	private EditText passwordEdit;
	private String pendingSsid;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A src that matches no camera closes the screen before any layout is set, so no view or
		// callback is set up in that case.
		camera = CameraManager.getInstance().getCamera(getIntent().getStringExtra("com.closeli.cotcloud.aws.src"));
		if (camera == null) {
			finish();
			return;
		}
		setContentView(R.layout.change_wifi);
		findViewById(R.id.change_wifi_tv_title).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ssidEdit = (EditText) findViewById(R.id.change_wifi_et_ssid);
		passwordEdit = (EditText) findViewById(R.id.change_wifi_et_password);
		// The field starts with the phone's own network name, or empty when that can't be read.
		ssidEdit.setText(currentSsid());
		findViewById(R.id.change_wifi_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendWifi();
			}
		});
	}

	/**
	 * The network the phone is on, without the quotes Android puts around it; empty when unknown.
	 */
	private String currentSsid() {
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
		String ssid = info != null ? info.getSSID() : null;
		// Android reports the marker "<unknown ssid>" when the name can't be read; that marker
		// becomes an empty field, as a null does.
		if (ssid == null || "<unknown ssid>".equals(ssid)) {
			return "";
		}
		// The length check keeps a lone quote character from being cut to an invalid range; for
		// example "\"Home\"" becomes Home.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * Only the name is trimmed and required; the password is sent exactly as typed, so an empty
	 * password is allowed.
	 */
	final void sendWifi() {
		String ssid = ssidEdit.getText().toString().trim();
		if (TextUtils.isEmpty(ssid)) {
			AppUtils.showToast(this, R.string.network_empty);
			return;
		}
		pendingSsid = ssid;
		String[] network = new String[] {ssid, passwordEdit.getText().toString()};
		// The dialog is shown as not cancelable, so it stays up until onWifiResult dismisses it.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.connecting_message), true, false);
		if (AppConfig.usePurchaseChannel) {
			PurchaseManager.send(camera.getSrcId(), 17, network, purchaseCallback);
		} else {
			XmppClient.send(camera.getSrcId(), new XmppMessage2(1793, 17, network), xmppCallback);
		}
	}

	/**
	 * Replies for another camera, another command or another setting are ignored; the source id is
	 * compared ignoring case. The UI work is posted with runOnUiThread, so the callbacks may call
	 * this from any thread.
	 */
	final void onWifiResult(String srcId, int command, int type, final boolean success) {
		if (!camera.getSrcId().equalsIgnoreCase(srcId) || command != 1793 || type != 17) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// The dialog is closed before this check, so it is dismissed even when the screen
				// is already finishing.
				if (isFinishing()) {
					return;
				}
				if (!success) {
					AppUtils.showToast(ChangeWifiActivity.this, R.string.set_wifi_failed);
					return;
				}
				AppUtils.showToast(ChangeWifiActivity.this, R.string.set_wifi_success);
				Intent intent = new Intent("com.closeli.cotcloud.aws.ResultActionWifiNetwork");
				intent.putExtra("com.closeli.cotcloud.aws.src", camera.getSrcId());
				intent.putExtra("com.closeli.cotcloud.aws.WifiNetworkName", pendingSsid);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * A result code of 0 counts as success; the reply's command and sub type are passed on for the
	 * filter in onWifiResult.
	 */
	private final XmppCallback xmppCallback = new XmppCallback() {
		@Override
		public void onResponse(String srcId, XmppMessage message, XmppResponse response) {
			onWifiResult(srcId, response.getCommand(), response.getSubType(), response.getResultCode() == 0);
		}
	};

	/**
	 * Here too only result 0 counts as success; the data argument is not used.
	 */
	private final PurchaseCallback purchaseCallback = new PurchaseCallback() {
		@Override
		public void onResult(String srcId, int command, int type, Object data, int result) {
			onWifiResult(srcId, command, type, result == 0);
		}
	};
}
