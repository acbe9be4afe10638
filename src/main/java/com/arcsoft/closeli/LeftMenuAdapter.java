/*
 * Turns the key list of DrawerMainActivity into drawer rows. Each key is sorted into one of three
 * view types, and that type picks both the layout that is inflated and whether the row can be
 * tapped. Only entry rows are filled. titleFor maps a key to its string resource, and isNew reads
 * saved flags, the VIP state and the activity's clientAvailable to decide the new marker. The list
 * is read from the activity on every call, so the adapter holds no copy of its own.
 */
package com.arcsoft.closeli;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.closeli.cotcloud.aws.R;

/**
 * The drawer menu of DrawerMainActivity: one row per key of its pendingGroupNames. "line" is a
 * separator and "" a spacer; every other key is an entry with its title, marked while its page
 * shows and flagged "new" while it has something the user has not seen.
 */
public class LeftMenuAdapter extends BaseAdapter {
    /**
     * The three row kinds. The values stay below getViewTypeCount, as the list view needs, so a
     * recycled view goes back only to a row of the same kind.
     */
    private static final int TYPE_ENTRY = 0;
    private static final int TYPE_LINE = 1;
    private static final int TYPE_SPACE = 2;

    final DrawerMainActivity activity;

    public LeftMenuAdapter(DrawerMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.pendingGroupNames.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.pendingGroupNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, 0 to 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        String tag = activity.pendingGroupNames.get(position);
        if ("line".equals(tag)) {
            return TYPE_LINE;
        }
        // Example: key "line" gives 1 and the line layout, the empty key gives 2 and the spacer,
        // and "about" gives 0.
        return tag.length() == 0 ? TYPE_SPACE : TYPE_ENTRY;
    }

    @Override
    public boolean isEnabled(int position) {
        // Separator and spacer rows cannot be tapped; only entries can.
        return getItemViewType(position) == TYPE_ENTRY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view = convertView;
        if (view == null) {
            // The list offers a convertView only for the same view type, so the layout chosen here
            // still fits when the view is reused.
            int layout = type == TYPE_LINE ? R.layout.left_menu_line
                    : type == TYPE_SPACE ? R.layout.left_menu_space : R.layout.left_menu_item;
            view = LayoutInflater.from(activity).inflate(layout, parent, false);
        }
        // Separator and spacer views have nothing to fill, so they return as inflated.
        if (type != TYPE_ENTRY) {
            return view;
        }
        String tag = activity.pendingGroupNames.get(position);
        ((TextView) view.findViewById(R.id.left_menu_item_tv_title)).setText(titleFor(tag));
        // An entry is current when its key equals the tag of the activity's current fragment. With
        // no fragment, no entry is marked.
        boolean current = activity.currentFragment != null && tag.equals(activity.currentFragment.getTag());
        view.setSelected(current);
        view.setActivated(current);
        view.findViewById(R.id.left_menu_item_iv_new).setVisibility(isNew(tag) ? View.VISIBLE : View.GONE);
        return view;
    }

    private boolean isNew(String tag) {
        // Flags come from the GeneralInfo preference store. A missing face recognition flag counts
        // as true, so that entry shows new until the flag is saved as false. The VIP entry shows
        // new only for a VIP whose entered flag is missing or false.
        PreferenceStore store = PreferenceStore.getInstance(activity.getApplicationContext(), "GeneralInfo");
        if ("facerecognitionmanager".equals(tag)) {
            return store.getBoolean("com.closeli.cotcloud.aws.FaceRecognitionShowNew", true);
        }
        if ("vip_section".equals(tag)) {
            return CloudService.isVip() && !store.getBoolean("HaveEnterVipSection", false);
        }
        if ("about".equals(tag)) {
            return activity.clientAvailable;
        }
        return false;
    }

    /** The title of the menu entry with this key. */
    static int titleFor(String tag) {
        // The checks run in order and the first match wins. Two keys share the account title, and
        // the notice title matches any key that ends in hemu_system_notice, so a key with a prefix
        // still gets it.
        if ("mycameras".equals(tag)) {
            return R.string.menu_my_cameras;
        } else if ("publiccamera".equals(tag)) {
            return R.string.menu_public_cameras;
        } else if ("myfavorites".equals(tag)) {
            return R.string.my_favorites;
        } else if ("facerecognitionmanager".equals(tag)) {
            return R.string.menu_face_recognition;
        } else if ("account".equals(tag) || "personalSettings".equals(tag)) {
            return R.string.menu_account;
        } else if ("promotions".equals(tag)) {
            return R.string.menu_promotions;
        } else if ("xiao_mi_mi".equals(tag)) {
            return R.string.menu_xiao_mi_mi;
        } else if ("vip_section".equals(tag)) {
            return R.string.menu_vip;
        } else if ("scanqrcode".equals(tag)) {
            return R.string.menu_scan_qr_code;
        } else if ("simplicam_store".equals(tag)) {
            return R.string.menu_store;
        } else if (tag.endsWith("hemu_system_notice")) {
            return R.string.menu_system_notice;
        } else if ("feedback".equals(tag)) {
            return R.string.menu_feedback;
        } else if ("myPlace".equals(tag)) {
            return R.string.home_page;
        } else if ("deviceManage".equals(tag)) {
            return R.string.menu_device_manage;
        } else if ("myService".equals(tag)) {
            return R.string.menu_my_service;
        } else if ("myLinkage".equals(tag)) {
            return R.string.menu_linkage;
        } else if ("placeShare".equals(tag)) {
            return R.string.menu_place_share;
        } else if ("generalsetting".equals(tag)) {
            return R.string.menu_settings;
        }
        // Any key not listed above, "about" included, falls back to the about title.
        return R.string.menu_about;
    }
}
