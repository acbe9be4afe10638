/*
 * Holds its own copy of the page's filteredWifiNames, refreshed only by updateItems. showDropDown
 * copies the list, notifies the ListView and asks the page to show it. A tap on a row puts that
 * name in the name field, closes the list and focuses the password.
 */
package com.arcsoft.closeli.discovery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The network names used before that match what is typed, shown under the name field; a tap on
 * one takes it.
 */
class WifiNameAdapter extends BaseAdapter {
    final SetUpHorizontalPage page;
    /**
     * Later changes to the page's list stay invisible until updateItems runs and the adapter is
     * notified.
     */
    private final List<String> items = new ArrayList<String>();

    WifiNameAdapter(SetUpHorizontalPage page) {
        this.page = page;
    }

    /** Takes the page's current suggestions. */
    void updateItems() {
        this.items.clear();
        this.items.addAll(this.page.filteredWifiNames);
    }

    /** Opens the suggestions under the name field. */
    void showDropDown() {
        updateItems();
        // Notifying after the copy makes the ListView read the new count and rows.
        notifyDataSetChanged();
        this.page.showWifiList();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the root of setup_wifi_name_item to be a TextView.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(this.page.activity).inflate(R.layout.setup_wifi_name_item, parent, false);
        }
        final String name = this.items.get(position);
        view.setText(name);
        // The listener is set again on every bind, because a recycled row would otherwise keep the
        // name of its earlier position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.wifiNameEdit.setText(name);
                // The cursor is placed after the last character of the chosen name.
                page.wifiNameEdit.setSelection(name.length());
                page.hideWifiList();
                page.wifiPasswordEdit.requestFocus();
            }
        });
        return view;
    }
}
