/*
 * Fills one list from SearchDeviceActivity's shared lists, choosing which list by the view state
 * captured in the constructor. getCount, getItem and getView all branch on that state. A row is
 * inflated only when no recycled view is passed in, and its fields are then rebound on every call.
 * The camera row's arrow carries its entry as a tag and uses the activity's shared click listener.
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
 * The list of SearchDeviceActivity for the view it was made for: the cameras found (snapshot,
 * name, model, an arrow to their settings), the Wi-Fi networks the first camera sees (signal,
 * name, checked when the cameras are on it; the last row is a network typed by hand), or the
 * storage devices found (name, chosen or not).
 */
class SearchResultAdapter extends BaseAdapter {
    final SearchDeviceActivity activity;
    private final int viewState;

    SearchResultAdapter(SearchDeviceActivity activity) {
        this.activity = activity;
        // The state is read once and is final, so if the activity later switches view, this
        // adapter keeps serving the old list.
        this.viewState = activity.viewState;
    }

    @Override
    public int getCount() {
        if (this.viewState == this.activity.viewCamera) {
            return this.activity.cameraList.size();
        } else if (this.viewState == this.activity.viewWifi) {
            return this.activity.wifiList.size();
        } else if (this.viewState == this.activity.viewNas) {
            return this.activity.nasList.size();
        }
        // An unknown state gives an empty list.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (this.viewState == this.activity.viewCamera) {
            return this.activity.cameraList.get(position);
        } else if (this.viewState == this.activity.viewWifi) {
            return this.activity.wifiList.get(position);
        }
        // Any state that is neither camera nor Wi-Fi reads the storage list here, unlike getCount,
        // which returns 0 for unknown states.
        return this.activity.nasList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        if (this.viewState == this.activity.viewWifi) {
            View view = convertView != null ? convertView : inflater.inflate(R.layout.search_wifi_item, parent, false);
            WifiEntry wifi = this.activity.wifiList.get(position);
            ImageView icon = (ImageView) view.findViewById(R.id.search_item_image);
            // An entry with an empty ssid gets no icon; otherwise the icon reflects whether a
            // security is set and the signal level.
            if (TextUtils.isEmpty(wifi.ssid)) {
                icon.setImageDrawable(null);
            } else {
                icon.setImageBitmap(this.activity.getWifiIcon(!TextUtils.isEmpty(wifi.getSecurity()), wifi.signalLevel));
            }
            ((TextView) view.findViewById(R.id.search_item_name)).setText(
                    TextUtils.isEmpty(wifi.getTitle()) ? this.activity.getString(R.string.others) : wifi.getTitle());
            ((CheckBox) view.findViewById(R.id.search_item_check)).setChecked(wifi.connected);
            ((CheckableRelativeLayout) view).setChecked(wifi.connected);
            return view;
        }
        if (this.viewState == this.activity.viewNas) {
            View view = convertView != null ? convertView : inflater.inflate(R.layout.search_nas_item, parent, false);
            // Only the row at selectedNasIndex shows the checked radio image; every other row
            // shows the unchecked one.
            DeviceEntry nas = this.activity.nasList.get(position);
            ((TextView) view.findViewById(R.id.search_item_name)).setText(nas.getName());
            ((ImageView) view.findViewById(R.id.search_item_radio)).setImageResource(
                    position == this.activity.selectedNasIndex ? R.drawable.setup_3_radio_c : R.drawable.setup_3_radio_n);
            return view;
        }
        // The camera layout is used for any state other than Wi-Fi and storage.
        View view = convertView != null ? convertView : inflater.inflate(R.layout.search_device_item, parent, false);
        DeviceEntry camera = this.activity.cameraList.get(position);
        ImageView image = (ImageView) view.findViewById(R.id.search_item_image);
        // Until a snapshot exists, the row shows the activity's shared loading bitmap.
        image.setImageBitmap(camera.getSnapshot() != null ? camera.getSnapshot() : this.activity.loadingBitmap);
        ((TextView) view.findViewById(R.id.search_item_name)).setText(camera.getName());
        ((TextView) view.findViewById(R.id.search_item_detail)).setText(camera.model);
        ImageView arrow = (ImageView) view.findViewById(R.id.search_item_arrow);
        arrow.setImageBitmap(this.activity.getArrowBitmap());
        // The tag tells the shared itemClickListener which camera's arrow was tapped.
        arrow.setTag(camera);
        arrow.setOnClickListener(this.activity.itemClickListener);
        return view;
    }
}
