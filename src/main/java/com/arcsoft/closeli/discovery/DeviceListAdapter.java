/*
 * Holds no data of its own: every call reads the activity's devices and wifiNetworks lists, so its
 * rows follow whatever those lists hold when the list view asks. Positions below the device count
 * map to devices; later ones map to networks, offset by that count. Two view types keep each
 * recycled row matched to its layout. A tap on a device's arrow goes to the activity's shared
 * deviceClickListener, which gets the device from the arrow's tag.
 */
package com.arcsoft.closeli.discovery;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.data.WifiEntry;
import com.arcsoft.closeli.widget.CheckableRelativeLayout;
import com.closeli.cotcloud.aws.R;

/**
 * The list of DeviceSearchActivity: the devices handed to it first (snapshot, name, an arrow to
 * their settings), then the Wi-Fi networks the first device sees (signal, name, checked when the
 * devices are on it).
 */
class DeviceListAdapter extends BaseAdapter {
    private static final int TYPE_DEVICE = 0;
    private static final int TYPE_WIFI = 1;

    final DeviceSearchActivity activity;

    DeviceListAdapter(DeviceSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Example: 2 devices and 3 networks give 5 rows; position 3 is network index 1.
        return this.activity.devices.size() + this.activity.wifiNetworks.size();
    }

    @Override
    public Object getItem(int position) {
        int deviceCount = this.activity.devices.size();
        if (position < deviceCount) {
            return this.activity.devices.get(position);
        }
        return this.activity.wifiNetworks.get(position - deviceCount);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, so a convertView handed to getView always comes from the same layout as the
        // row it is reused for.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < this.activity.devices.size() ? TYPE_DEVICE : TYPE_WIFI;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        if (getItemViewType(position) == TYPE_DEVICE) {
            // Reusing convertView without checking its layout relies on getItemViewType keeping
            // device and network rows apart.
            View view = convertView != null ? convertView : inflater.inflate(R.layout.search_device_item, parent, false);
            DeviceItem device = this.activity.devices.get(position);
            ImageView image = (ImageView) view.findViewById(R.id.search_item_image);
            if (device.getImage() != null) {
                image.setImageBitmap(device.getImage());
            } else {
                // A recycled row still holds the previous device's image, so the placeholder is
                // set again until this device's snapshot arrives.
                image.setImageResource(R.drawable.camera_loading);
            }
            ((TextView) view.findViewById(R.id.search_item_name)).setText(device.getName());
            ((TextView) view.findViewById(R.id.search_item_detail)).setText(device.getIp());
            ImageView arrow = (ImageView) view.findViewById(R.id.search_item_arrow);
            arrow.setImageBitmap(this.activity.getArrowBitmap());
            // The tag carries the device, so one listener serves every row.
            arrow.setTag(device);
            arrow.setOnClickListener(this.activity.deviceClickListener);
            return view;
        }
        View view = convertView != null ? convertView : inflater.inflate(R.layout.search_wifi_item, parent, false);
        WifiEntry wifi = this.activity.wifiNetworks.get(position - this.activity.devices.size());
        ImageView icon = (ImageView) view.findViewById(R.id.search_item_image);
        // An entry with an empty ssid gets no signal icon; when its title is also empty it is
        // shown under the "others" label.
        if (TextUtils.isEmpty(wifi.ssid)) {
            icon.setImageDrawable(null);
        } else {
            // The lock variant is chosen whenever the security string is not empty.
            icon.setImageBitmap(this.activity.getWifiIcon(!TextUtils.isEmpty(wifi.getSecurity()), wifi.signalLevel));
        }
        ((TextView) view.findViewById(R.id.search_item_name)).setText(
                TextUtils.isEmpty(wifi.getTitle()) ? this.activity.getString(R.string.others) : wifi.getTitle());
        ((CheckBox) view.findViewById(R.id.search_item_check)).setChecked(wifi.connected);
        ((CheckableRelativeLayout) view).setChecked(wifi.connected);
        return view;
    }
}
