/*
 * Builds each row of the main camera list straight from the page's cameraItems and cameraTasks at
 * the time of the call. getView fills a new or recycled row and picks one of three states for the
 * camera: offline, online but turned off, or on. Taps go back to the page: the help text calls
 * showTroubleShootDialog, and the turn-on button calls connectCameraWithSchedule with a
 * ConnectCallback that holds the camera and the button.
 */
package com.arcsoft.closeli;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.widget.LoadingButton;
import com.closeli.cotcloud.aws.R;

/**
 * The rows of the main camera list, one per item of the page's cameraItems in their order: the
 * camera's thumbnail, name and state. An offline camera's row offers the troubleshooting help, a
 * camera that is turned off a button that turns it on.
 */
public class CameraListAdapter extends BaseAdapter {
    final MainPhonePage page;

    public CameraListAdapter(MainPhonePage page) {
        this.page = page;
    }

    @Override
    public int getCount() {
        return page.cameraItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getCameraItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the row and not the camera when the order changes.
        return position;
    }

    /** The item at the list position, or null past the cameras (the footer row and beyond). */
    public CameraItem getCameraItem(int position) {
        // Positions past the end, such as a footer row's, give null instead of throwing.
        if (position < 0 || position >= page.cameraItems.size()) {
            return null;
        }
        return page.cameraItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row still holds the last camera's content, so each view below is set on every
        // path that fills the row.
        if (view == null) {
            view = LayoutInflater.from(page.activity).inflate(R.layout.camera_list_item, parent, false);
        }
        CameraItem item = getCameraItem(position);
        if (item == null || item.camera == null) {
            return view;
        }
        final CameraInfo camera = item.camera;

        ((TextView) view.findViewById(R.id.camera_item_tv_name)).setText(camera.getDeviceName());

        ImageView thumbnail = (ImageView) view.findViewById(R.id.camera_item_iv_thumbnail);
        Bitmap bitmap = camera.getThumbnail();
        if (bitmap != null) {
            thumbnail.setImageBitmap(bitmap);
        } else {
            thumbnail.setImageResource(R.drawable.camera_item_thumbnail_default);
        }

        // The alert icon shows when either a motion or a sound alert is set on the camera.
        view.findViewById(R.id.camera_item_iv_alert).setVisibility(
                camera.hasMotionAlert() || camera.hasSoundAlert() ? View.VISIBLE : View.GONE);
        // The checking spinner shows while cameraTasks still holds a query for this camera's src
        // id.
        view.findViewById(R.id.camera_item_pb_checking).setVisibility(
                page.cameraTasks.containsKey(camera.getSrcId()) ? View.VISIBLE : View.GONE);

        TextView statusView = (TextView) view.findViewById(R.id.camera_item_tv_status);
        View helpView = view.findViewById(R.id.camera_item_tv_help);
        final LoadingButton turnOnButton = (LoadingButton) view.findViewById(R.id.camera_item_lb_turn_on);
        // Both controls are hidden first, so a reused row shows only the one its branch turns back
        // on.
        helpView.setVisibility(View.GONE);
        turnOnButton.setVisibility(View.GONE);
        // Offline is tested before turned-off, so a camera that is both shows only the disconnect
        // text and the help.
        if (!camera.isOnline()) {
            statusView.setText(R.string.camera_list_tips_disconnect);
            statusView.setVisibility(View.VISIBLE);
            helpView.setVisibility(View.VISIBLE);
            helpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    page.showTroubleShootDialog(camera);
                }
            });
        } else if (!camera.isTurnedOn()) {
            statusView.setText(R.string.camera_list_tips_off);
            statusView.setVisibility(View.VISIBLE);
            turnOnButton.setVisibility(View.VISIBLE);
            // Clears any loading state a reused button still carries from an earlier row.
            turnOnButton.setLoading(false, false);
            turnOnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button shows loading before the connect starts and is handed to
                    // ConnectCallback together with the camera.
                    turnOnButton.setLoading(true, true);
                    page.connectCameraWithSchedule(camera, new ConnectCallback(page, camera, turnOnButton), true);
                }
            });
        } else {
            // A camera that is online and turned on shows no status text.
            statusView.setVisibility(View.GONE);
        }
        return view;
    }
}
