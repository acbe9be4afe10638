/*
 * Draws the warning list straight from the page's notificationItems, reading that list on every
 * call without copying it. The page refreshes the list when CloudTask removes expired alerts from
 * it. The camera line is looked up by the alert's deviceId at bind time, so a camera's new name
 * shows on the next redraw, and a camera that is no longer known hides the line.
 */
package com.arcsoft.ipcameratablet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.data.CameraInfo;
import com.closeli.cotcloud.aws.R;

/**
 * The rows of the warning list on the tablet main page, one per item of the page's
 * notificationItems: the alert's kind (motion or sound), its title and the camera it came from.
 */
public class NotificationAdapter extends BaseAdapter {
    final MainTabletPage page;

    public NotificationAdapter(MainTabletPage page) {
        this.page = page;
    }

    @Override
    public int getCount() {
        return page.notificationItems.size();
    }

    @Override
    public Object getItem(int position) {
        return page.notificationItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(page.activity).inflate(R.layout.main_notification_item, parent, false);
        }
        NotificationEvent event = page.notificationItems.get(position);
        ((ImageView) view.findViewById(R.id.notification_item_iv_type)).setImageResource(
                event.type == 1 ? R.drawable.notification_sound : R.drawable.notification_motion);
        ((TextView) view.findViewById(R.id.notification_item_tv_title)).setText(event.title);
        // The message line is hidden on every row.
        view.findViewById(R.id.notification_item_tv_message).setVisibility(View.GONE);
        CameraInfo camera = page.getCameraInfo(event.deviceId);
        TextView cameraView = (TextView) view.findViewById(R.id.notification_item_tv_camera);
        // When no camera matches the alert's deviceId, the line is hidden so that a recycled row
        // cannot show another camera's name.
        if (camera != null) {
            cameraView.setText(camera.getDeviceName());
            cameraView.setVisibility(View.VISIBLE);
        } else {
            cameraView.setVisibility(View.GONE);
        }
        return view;
    }
}
