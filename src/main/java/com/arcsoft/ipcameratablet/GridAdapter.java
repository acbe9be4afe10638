/*
 * Binds one page of the camera grid. getView picks one of three cell forms: blank, add camera, or
 * a camera cell with its state. The adapter reads from the owning page: the state icons, the
 * thumbnailTasks map that drives the checking spinner, and the actions its listeners call
 * (troubleshoot, switch confirmation, update dialog, events). setItems swaps in another page's
 * cells and triggers a redraw. Item ids combine the page index and the position. Every view a cell
 * can show is set on each bind, because the grid recycles cells between cameras.
 */
package com.arcsoft.ipcameratablet;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.widget.SettingsSwitch;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;

/**
 * The cells of one page of the tablet camera grid (pageIndex), at most four. A camera cell shows
 * the camera's picture, name and state: offline (with the troubleshooting help), turned off (with
 * a switch that turns it on), an alert mark, a check in progress, a firmware update on offer, and
 * the entry to its events. The add item shows the "add camera" cell. A camera that is on line
 * and turned on shows a check in progress until its preview arrives.
 */
public class GridAdapter extends BaseAdapter {
    final MainTabletPage page;
    /**
     * This may be null; the grid then has no cells.
     */
    private ArrayList<CameraItem> items;
    private int pageIndex;

    public GridAdapter(MainTabletPage page, ArrayList<CameraItem> items, int pageIndex) {
        this.page = page;
        this.items = items;
        this.pageIndex = pageIndex;
    }

    /** Shows these cells as page pageIndex of the grid. */
    public void setItems(ArrayList<CameraItem> items, int pageIndex) {
        this.items = items;
        this.pageIndex = pageIndex;
        // Without this notification, the grid keeps drawing the old page's cells.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getCameraItem(position);
    }

    /** The cell at the position, or null past the cells of the page. */
    public CameraItem getCameraItem(int position) {
        // Both a null list and an out-of-range position return null, and getView draws a blank
        // cell for null.
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Example: position 3 on page 2 gives 2 * 4 + 3 = 11. The ids stay unique across pages
        // only while a page holds at most four cells.
        return pageIndex * 4 + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(page.activity).inflate(R.layout.tb_grid_cell, parent, false);
        }
        CameraItem item = getCameraItem(position);
        View cameraView = view.findViewById(R.id.tb_cell_rl_camera);
        View addView = view.findViewById(R.id.tb_cell_ll_add);
        // Both parts are hidden so that a recycled cell shows nothing from its previous camera.
        if (item == null || item.cameraInfo == null) {
            cameraView.setVisibility(View.GONE);
            addView.setVisibility(View.GONE);
            return view;
        }
        final CameraInfo camera = item.cameraInfo;
        // The add item is checked before any camera field is read, and it shows only the add cell.
        if (camera.isAddItem()) {
            cameraView.setVisibility(View.GONE);
            addView.setVisibility(View.VISIBLE);
            return view;
        }
        addView.setVisibility(View.GONE);
        cameraView.setVisibility(View.VISIBLE);

        ((TextView) view.findViewById(R.id.tb_cell_tv_name)).setText(camera.getDeviceName());

        ImageView thumbnail = (ImageView) view.findViewById(R.id.tb_cell_iv_thumbnail);
        Bitmap bitmap = camera.getThumbnail();
        // Without a thumbnail, the default drawable is set so a recycled cell cannot show another
        // camera's picture.
        if (bitmap != null) {
            thumbnail.setImageBitmap(bitmap);
        } else {
            thumbnail.setImageResource(R.drawable.camera_item_thumbnail_default);
        }

        // One mark covers both alert kinds.
        view.findViewById(R.id.tb_cell_iv_alert).setVisibility(
                camera.hasMotionAlert() || camera.hasSoundAlert() ? View.VISIBLE : View.GONE);
        // The spinner needs a pending task for this camera's src id, and the camera must also be
        // online and turned on. An offline camera with a pending task shows no spinner. Once its
        // preview is applied, the task is removed from thumbnailTasks and the spinner goes away on
        // the next redraw.
        ThumbnailTask task = page.thumbnailTasks.get(camera.getSrcId());
        view.findViewById(R.id.tb_cell_pb_checking).setVisibility(
                task != null && task.isPending() && camera.isOnline() && camera.isTurnedOn()
                        ? View.VISIBLE : View.GONE);

        ImageView stateView = (ImageView) view.findViewById(R.id.tb_cell_iv_state);
        TextView statusView = (TextView) view.findViewById(R.id.tb_cell_tv_status);
        View helpView = view.findViewById(R.id.tb_cell_tv_help);
        final SettingsSwitch turnOnSwitch = (SettingsSwitch) view.findViewById(R.id.tb_cell_ss_turn_on);
        // These are reset before the state branch because a recycled cell may carry them from
        // another camera. The listener is cleared before any setChecked, so setting the state
        // cannot reach the previous camera's listener.
        helpView.setVisibility(View.GONE);
        turnOnSwitch.setVisibility(View.GONE);
        turnOnSwitch.setOnCheckedChangeListener(null);
        // Online is tested first, so an offline camera shows as disconnected even when it is also
        // turned off.
        if (!camera.isOnline()) {
            stateView.setImageBitmap(page.disconnectedIcon);
            stateView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.camera_list_tips_disconnect);
            statusView.setVisibility(View.VISIBLE);
            helpView.setVisibility(View.VISIBLE);
            helpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    page.showTroubleShoot(camera);
                }
            });
        } else if (!camera.isTurnedOn()) {
            stateView.setImageBitmap(page.standbyIcon);
            stateView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.camera_list_tips_off);
            statusView.setVisibility(View.VISIBLE);
            // Only the owner gets the switch; other users see the off state with no way to turn it
            // on here.
            if (camera.isOwner()) {
                turnOnSwitch.setChecked(false, false);
                turnOnSwitch.setVisibility(View.VISIBLE);
                turnOnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        page.confirmCameraSwitch(camera, turnOnSwitch, isChecked);
                    }
                });
            }
        } else {
            // A camera that is online and turned on shows neither a state icon nor a status text.
            stateView.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
        }

        View updateView = view.findViewById(R.id.tb_cell_tv_update);
        // The update entry appears only when an update exists and the camera can take it. The
        // click listener is always set, but a GONE view gets no clicks.
        updateView.setVisibility(camera.hasFirmwareUpdate() && camera.canUpdate() ? View.VISIBLE : View.GONE);
        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.showUpdateDialog(camera, false);
            }
        });

        // The events entry is wired on every camera cell, whatever its state.
        view.findViewById(R.id.tb_cell_tv_events).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.openEvents(camera);
            }
        });
        return view;
    }
}
