/*
 * The adapter reads the page's wifiEntries on every call and keeps no copy, so it must be notified
 * whenever that list changes. Each row shows an icon chosen by security and signal level, and the
 * network name.
 */
package com.arcsoft.closeli.discovery;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.data.WifiEntry;
import com.closeli.cotcloud.aws.R;

/** The Wi-Fi networks the phone sees, for the network list dialog: signal icon and name. */
class WifiDeviceAdapter extends BaseAdapter {
    final SetUpHorizontalPage page;

    WifiDeviceAdapter(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public int getCount() {
        return this.page.wifiEntries.size();
    }

    @Override
    public Object getItem(int position) {
        return this.page.wifiEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // attachToRoot is false, so the row takes the parent's layout params without being
            // added to it twice.
            view = LayoutInflater.from(this.page.activity).inflate(R.layout.setup_wifi_item, parent, false);
        }
        // An entry counts as secured only when getSecurity is neither null nor empty.
        WifiEntry entry = this.page.wifiEntries.get(position);
        ((ImageView) view.findViewById(R.id.wifi_item_icon)).setImageBitmap(
                this.page.getWifiIconBitmap(!TextUtils.isEmpty(entry.getSecurity()), entry.signalLevel));
        TextView name = (TextView) view.findViewById(R.id.wifi_item_ssid);
        name.setText(entry.getTitle());
        // The row is marked when its ssid exactly equals, case included, the text in the name
        // field.
        name.setSelected(entry.ssid.equals(this.page.wifiNameEdit.getText().toString()));
        return view;
    }
}
