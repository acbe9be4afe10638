/*
 * Gives SearchDeviceTabletActivity's list its rows from one of three activity lists, picked by the
 * mode captured in the constructor. getCount and getItem go through items(), and getView branches
 * on the same mode, so the count and the rows always come from the same list. Each bind reads the
 * activity's fields as they are at that moment: wifiList, nasDevices, devices, selectedNasIndex,
 * loadingBitmap and itemClickListener. After any of them change, the activity must notify the
 * adapter before the rows show the change.
 */
package com.arcsoft.ipcameratablet;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.data.WifiEntry;
import com.arcsoft.closeli.discovery.DeviceItem;
import com.arcsoft.closeli.widget.CheckableRelativeLayout;
import com.closeli.cotcloud.aws.R;

import java.util.List;

/**
 * The list of the screen SearchDeviceTabletActivity shows when the adapter is made: the found
 * cameras on the camera grid (snapshot, name, address, settings arrow), the networks the cameras
 * see on the Wi-Fi screen (signal, name, connected mark) or the NAS found on the storage screen
 * (name, chosen mark).
 */
public class DeviceAdapter extends BaseAdapter {
    final SearchDeviceTabletActivity activity;
    /** The screen this adapter lists: the activity's mode when it was made. */
    final int mode;

    public DeviceAdapter(SearchDeviceTabletActivity activity) {
        this.activity = activity;
        this.mode = activity.currentMode;
    }

    /**
     * Wi-Fi is tested first, then NAS storage. Any other mode value falls through to the camera
     * list, so the camera grid is the default.
     */
    private List<?> items() {
        if (mode == activity.modeWifi) {
            return activity.wifiList;
        }
        if (mode == activity.modeNasStorage) {
            return activity.nasDevices;
        }
        return activity.devices;
    }

    @Override
    public int getCount() {
        return items().size();
    }

    @Override
    public Object getItem(int position) {
        return items().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (mode == activity.modeWifi) {
            // A recycled view is used as it is. The mode is fixed for this adapter, so every
            // recycled view came from this same layout.
            View view = convertView != null ? convertView : inflater.inflate(R.layout.search_wifi_item, parent, false);
            WifiEntry wifi = activity.wifiList.get(position);
            ImageView icon = (ImageView) view.findViewById(R.id.search_item_image);
            // A network with an empty SSID gets no icon, and its name falls back to the "others"
            // string. Both the check box and the row take the connected flag, so a recycled row
            // cannot keep the previous network's mark.
            if (TextUtils.isEmpty(wifi.getSsid())) {
                icon.setImageDrawable(null);
            } else {
                // The "e" icons stand for a secured network.
                icon.setImageBitmap(SearchDeviceTabletActivity.getWifiIcon(activity,
                        !TextUtils.isEmpty(wifi.getSecurity()), wifi.signalLevel));
            }
            ((TextView) view.findViewById(R.id.search_item_name)).setText(
                    TextUtils.isEmpty(wifi.getTitle()) ? activity.getString(R.string.others) : wifi.getTitle());
            ((CheckBox) view.findViewById(R.id.search_item_check)).setChecked(wifi.connected);
            ((CheckableRelativeLayout) view).setChecked(wifi.connected);
            return view;
        }
        if (mode == activity.modeNasStorage) {
            View view = convertView != null ? convertView : inflater.inflate(R.layout.search_nas_item, parent, false);
            // Only the row whose position equals selectedNasIndex gets the chosen radio; an index
            // that matches no position marks none. Changing the selection needs a redraw before
            // the mark moves.
            DeviceItem nas = activity.nasDevices.get(position);
            ((TextView) view.findViewById(R.id.search_item_name)).setText(nas.getName());
            ((ImageView) view.findViewById(R.id.search_item_radio)).setImageResource(
                    position == activity.selectedNasIndex ? R.drawable.setup_3_radio_c : R.drawable.setup_3_radio_n);
            return view;
        }
        View view = convertView != null ? convertView : inflater.inflate(R.layout.search_device_item, parent, false);
        DeviceItem camera = activity.devices.get(position);
        ImageView image = (ImageView) view.findViewById(R.id.search_item_image);
        // Until the camera has a snapshot, the shared loading bitmap fills the cell.
        image.setImageBitmap(camera.getImage() != null ? camera.getImage() : activity.loadingBitmap);
        ((TextView) view.findViewById(R.id.search_item_name)).setText(camera.getName());
        ((TextView) view.findViewById(R.id.search_item_detail)).setText(camera.getIp());
        ImageView arrow = (ImageView) view.findViewById(R.id.search_item_arrow);
        arrow.setImageBitmap(activity.getArrowBitmap());
        // The tag is set again on every bind, so a recycled arrow carries this row's camera. The
        // shared itemClickListener gets the arrow view and can read the camera from its tag.
        arrow.setTag(camera);
        arrow.setOnClickListener(activity.itemClickListener);
        return view;
    }
}
