package com.arcsoft.closeli.discovery;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.arcsoft.closeli.data.WifiEntry;
import com.closeli.cotcloud.aws.R;

/**
 * The form of the Wi-Fi connect dialog (layout wifi_connect_dlg) for one network of a camera's
 * list: the password twice, and for the row without a name (a network typed by hand) the name
 * and the security as well; a network the camera is on already shows as connected only.
 */
public class WifiDialogHelper {
    /** The securities offered for a network typed by hand, as the spinner lists them. */
    private static final String[] SECURITIES = {"", "WEP", "WPA", "WPA2"};

    private final Activity activity;
    private final WifiEntry wifiEntry;
    private final TextView connectedText;
    private final EditText ssidEdit;
    private final Spinner securitySpinner;
    private final EditText passwordEdit;
    private final EditText confirmEdit;

    public WifiDialogHelper(Activity activity, View view, WifiEntry wifiEntry) {
        this.activity = activity;
        this.wifiEntry = wifiEntry;
        this.connectedText = (TextView) view.findViewById(R.id.wifi_dlg_connected);
        this.ssidEdit = (EditText) view.findViewById(R.id.wifi_dlg_ssid);
        this.securitySpinner = (Spinner) view.findViewById(R.id.wifi_dlg_security);
        this.passwordEdit = (EditText) view.findViewById(R.id.wifi_dlg_password);
        this.confirmEdit = (EditText) view.findViewById(R.id.wifi_dlg_confirm);

        String[] labels = {activity.getString(R.string.wifi_security_none), "WEP", "WPA", "WPA2"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.securitySpinner.setAdapter(adapter);
        this.securitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                setPasswordShown(position != 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        this.connectedText.setVisibility(View.GONE);
        this.ssidEdit.setVisibility(View.GONE);
        this.securitySpinner.setVisibility(View.GONE);
        if (TextUtils.isEmpty(wifiEntry.ssid)) {
            showSsidInput();
        } else {
            int index = indexOfSecurity(wifiEntry.getSecurity());
            this.securitySpinner.setSelection(index);
        }
    }

    private static int indexOfSecurity(String security) {
        for (int i = 0; i < SECURITIES.length; i++) {
            if (SECURITIES[i].equalsIgnoreCase(security)) {
                return i;
            }
        }
        return 0;
    }

    private void setPasswordShown(boolean shown) {
        int visibility = shown ? View.VISIBLE : View.GONE;
        this.passwordEdit.setVisibility(visibility);
        this.confirmEdit.setVisibility(visibility);
        if (!shown) {
            this.passwordEdit.setText("");
            this.confirmEdit.setText("");
        }
    }

    /** A network the camera is on: no inputs, just that it is connected. */
    public void setConnectedMode(boolean connected) {
        this.connectedText.setVisibility(connected ? View.VISIBLE : View.GONE);
        this.ssidEdit.setVisibility(View.GONE);
        this.securitySpinner.setVisibility(View.GONE);
        setPasswordShown(!connected);
    }

    /** The network is typed by hand: its name and security are asked for. */
    public void showSsidInput() {
        this.ssidEdit.setVisibility(View.VISIBLE);
        this.securitySpinner.setVisibility(View.VISIBLE);
        this.ssidEdit.setText(this.wifiEntry.ssid);
    }

    /** An open network needs no password (one typed by hand gets it back with a security). */
    public void hidePassword() {
        setPasswordShown(false);
    }

    /** Focus on the first empty input, with the keyboard up. */
    public void onDialogShown() {
        EditText target = null;
        if (this.ssidEdit.getVisibility() == View.VISIBLE && TextUtils.isEmpty(this.ssidEdit.getText())) {
            target = this.ssidEdit;
        } else if (this.passwordEdit.getVisibility() == View.VISIBLE) {
            target = this.passwordEdit;
        }
        if (target != null) {
            target.requestFocus();
            InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public String getSsid() {
        if (this.ssidEdit.getVisibility() == View.VISIBLE) {
            return this.ssidEdit.getText().toString().trim();
        }
        return this.wifiEntry.ssid;
    }

    public boolean isSsidEmpty() {
        return TextUtils.isEmpty(getSsid());
    }

    /** The network to join: the list's entry, or one made from the name typed by hand. */
    public WifiEntry getWifiEntry() {
        String ssid = getSsid();
        if (ssid.equals(this.wifiEntry.ssid)) {
            return this.wifiEntry;
        }
        return WifiEntry.create(this.activity, ssid);
    }

    public String getPassword() {
        if (this.passwordEdit.getVisibility() != View.VISIBLE) {
            return "";
        }
        return this.passwordEdit.getText().toString();
    }

    public boolean isPasswordConfirmed() {
        if (this.passwordEdit.getVisibility() != View.VISIBLE) {
            return true;
        }
        return this.passwordEdit.getText().toString().equals(this.confirmEdit.getText().toString());
    }

    /** "WPA2", "WPA", "WEP", or "" for an open network. */
    public String getSecurity() {
        if (this.securitySpinner.getVisibility() == View.VISIBLE) {
            return SECURITIES[Math.max(0, this.securitySpinner.getSelectedItemPosition())];
        }
        return this.wifiEntry.getSecurity();
    }
}
