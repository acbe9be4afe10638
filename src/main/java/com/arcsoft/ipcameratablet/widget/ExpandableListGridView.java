package com.arcsoft.ipcameratablet.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * The recorded-video list: one group per date, whose child rows each hold a row of the grid of
 * that date's clips. Every group stays expanded, also when the adapter's data change, so the
 * list reads as a grid with date headings; setSelectedGroup scrolls to a date.
 */
public class ExpandableListGridView extends ExpandableListView {

    private ExpandableListAdapter gridAdapter;

    private final DataSetObserver expandObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            expandAllGroups();
        }
    };

    public ExpandableListGridView(Context context) {
        this(context, null);
    }

    public ExpandableListGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        if (gridAdapter != null) {
            gridAdapter.unregisterDataSetObserver(expandObserver);
        }
        super.setAdapter(adapter);
        gridAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(expandObserver);
            expandAllGroups();
        }
    }

    private void expandAllGroups() {
        for (int i = 0; i < gridAdapter.getGroupCount(); i++) {
            if (!isGroupExpanded(i)) {
                expandGroup(i);
            }
        }
    }
}
