/*
 * Turns the activity's list of drawer ids into rows of three kinds. getItemViewType sorts each id
 * into entry, line or space. getViewTypeCount lets the list recycle views by kind, and isEnabled
 * makes only entries clickable. For an entry, getView sets the title through titleFor, marks the
 * row whose id matches the current fragment, and shows the "new" badge from two activity flags.
 * Everything is read from the activity at bind time: drawerItems, currentFragment,
 * faceRecognitionNew and vipSectionNew. Changes to them show only after the list is redrawn.
 */
package com.arcsoft.ipcameratablet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.closeli.cotcloud.aws.R;

/**
 * The drawer of the tablet DrawerMainActivity: one row per id of its drawerItems. "line" is a
 * separator and "" a spacer; every other id is an entry with its title and the id as its tag (the
 * drawer's click listener reads it), marked while its page shows and flagged "new" while it has
 * something the user has not seen.
 */
public class DrawerItemAdapter extends BaseAdapter {
    /**
     * The list requires view types to run from 0 up to getViewTypeCount() - 1, so these three
     * values must stay 0, 1 and 2.
     */
    private static final int TYPE_ENTRY = 0;
    private static final int TYPE_LINE = 1;
    private static final int TYPE_SPACE = 2;

    final DrawerMainActivity activity;

    public DrawerItemAdapter(DrawerMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.drawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.drawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // This count must match the three types above; a type outside the range breaks view
        // recycling.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        String id = activity.drawerItems.get(position);
        if ("line".equals(id)) {
            return TYPE_LINE;
        }
        // An id that is neither "line" nor empty counts as an entry, whatever its text.
        return id.length() == 0 ? TYPE_SPACE : TYPE_ENTRY;
    }

    @Override
    public boolean isEnabled(int position) {
        // Separators and spacers cannot be clicked or highlighted.
        return getItemViewType(position) == TYPE_ENTRY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = convertView;
        if (view == null) {
            // The layout is chosen only when inflating. The list hands back a convertView only of
            // the same view type, so a reused view already has the right layout.
            int layout = type == TYPE_LINE ? R.layout.left_menu_line
                    : type == TYPE_SPACE ? R.layout.left_menu_space : R.layout.left_menu_item;
            view = LayoutInflater.from(activity).inflate(layout, parent, false);
        }
        if (type != TYPE_ENTRY) {
            // The tag is cleared so that a recycled entry view used as a separator no longer
            // carries an old id.
            view.setTag(null);
            return view;
        }
        String id = activity.drawerItems.get(position);
        view.setTag(id);
        ((TextView) view.findViewById(R.id.left_menu_item_tv_title)).setText(titleFor(id));
        // With no current fragment, the "mycameras" entry is the one marked.
        String currentId = activity.currentFragment == null ? "mycameras" : activity.currentFragment.getFragmentId();
        boolean current = id.equals(currentId);
        // Both selected and activated are set, so a state drawable keyed on either one marks the
        // row.
        view.setSelected(current);
        view.setActivated(current);
        view.findViewById(R.id.left_menu_item_iv_new).setVisibility(isNew(id) ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Only these two ids can show the badge; every other id returns false.
     */
    private boolean isNew(String id) {
        if ("facerecognitionmanager".equals(id)) {
            return activity.faceRecognitionNew;
        }
        if ("vip_section".equals(id)) {
            return activity.vipSectionNew;
        }
        return false;
    }

    /** The title of the drawer entry with this id. */
    static int titleFor(String id) {
        // Every id is matched exactly except the system notice, which matches any id that ends in
        // "hemu_system_notice". Any id that matches none of these gets the about title.
        if ("mycameras".equals(id)) {
            return R.string.menu_my_cameras;
        } else if ("publiccamera".equals(id)) {
            return R.string.menu_public_cameras;
        } else if ("myfavorites".equals(id)) {
            return R.string.my_favorites;
        } else if ("facerecognitionmanager".equals(id)) {
            return R.string.menu_face_recognition;
        } else if ("account".equals(id)) {
            return R.string.menu_account;
        } else if ("vip_section".equals(id)) {
            return R.string.menu_vip;
        } else if ("socialnetwork".equals(id)) {
            return R.string.menu_social_network;
        } else if ("simplicam_store".equals(id)) {
            return R.string.menu_store;
        } else if (id.endsWith("hemu_system_notice")) {
            return R.string.menu_system_notice;
        } else if ("feedback".equals(id)) {
            return R.string.menu_feedback;
        } else if ("addcamera".equals(id)) {
            return R.string.main_add_camera;
        }
        return R.string.menu_about;
    }
}
