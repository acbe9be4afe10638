/*
 * Backs a list view with a list of strings given by the caller. Count, item and id all come from
 * that list's positions. Each row reuses the view the list hands back and inflates the row layout
 * only when there is none.
 */
package com.arcsoft.closeli;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.closeli.cotcloud.aws.R;

import java.util.List;

/**
 * Rows of the feedback type list: one text per type.
 */
public class FeedbackTypeAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<String> types;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show once the list
     * redraws.
     */
    public FeedbackTypeAdapter(Context context, List<String> types) {
        this.inflater = LayoutInflater.from(context);
        this.types = types;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row's place and not the text in it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_feedback_type, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.feedback_tv_type)).setText(types.get(position));
        return convertView;
    }
}
