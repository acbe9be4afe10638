/*
 * Row 0 stands for all cameras, and every later row is offset by one into the activity's groups
 * list. getView finds the row's group through getItem, so position 0 yields null and shows the
 * all-cameras string. A row is marked when its id equals the tag of the activity's groupToggle,
 * and all cameras uses "" as its id.
 */
package com.arcsoft.ipcameratablet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.arcsoft.closeli.data.CameraGroup;
import com.closeli.cotcloud.aws.R;

/**
 * The rows of the camera group dialog of the tablet drawer: first "All cameras" (its item is
 * null), then the groups of DrawerMainActivity.groups. The group the toggle shows is marked.
 */
public class GroupListAdapter extends BaseAdapter {
    final DrawerMainActivity activity;

    public GroupListAdapter(DrawerMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // With no groups list, only the all-cameras row is shown.
        return 1 + (activity.groups == null ? 0 : activity.groups.size());
    }

    @Override
    public Object getItem(int position) {
        // Example: position 3 returns groups.get(2).
        return position == 0 ? null : activity.groups.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.group_list_item, parent, false);
        }
        CameraGroup group = (CameraGroup) getItem(position);
        TextView nameView = (TextView) view.findViewById(R.id.group_item_tv_name);
        nameView.setText(group == null ? activity.getString(R.string.hemu_group_dialog_all_camera) : group.getName());
        // With no toggle, "" is compared, which marks the all-cameras row. A toggle whose tag is
        // null marks no row.
        Object selected = activity.groupToggle == null ? "" : activity.groupToggle.getTag();
        String id = group == null ? "" : group.getId();
        boolean current = id.equals(selected);
        view.setSelected(current);
        // INVISIBLE keeps the mark's space, so names line up on every row.
        view.findViewById(R.id.group_item_iv_selected).setVisibility(current ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
