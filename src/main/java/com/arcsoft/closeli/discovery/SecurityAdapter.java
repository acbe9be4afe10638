/*
 * Supplies four security names to a single-choice list: the first comes from a string resource and
 * the rest are fixed labels. The dialog's chosen position reads the same array through
 * getSecurityName.
 */
package com.arcsoft.closeli.discovery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.closeli.cotcloud.aws.R;

/** The securities a hidden network may use, for the single-choice dialog: none, WEP, WPA, WPA2. */
class SecurityAdapter extends BaseAdapter {
    final SetUpHorizontalPage page;
    private final String[] names;

    SecurityAdapter(SetUpHorizontalPage page) {
        this.page = page;
        // The array order fixes the positions: 0 none, 1 WEP, 2 WPA PSK, 3 WPA2 PSK.
        this.names = new String[]{page.getString(R.string.wifi_security_none),
                "WEP", "WPA PSK", "WPA2 PSK"};
    }

    String getSecurityName(int position) {
        // There is no range check, so a position outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        return this.names[position];
    }

    @Override
    public int getCount() {
        return this.names.length;
    }

    @Override
    public Object getItem(int position) {
        return this.names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The root of this platform layout is a CheckedTextView, so the TextView cast below
            // holds.
            view = LayoutInflater.from(this.page.activity)
                    .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        ((TextView) view).setText(this.names[position]);
        return view;
    }
}
