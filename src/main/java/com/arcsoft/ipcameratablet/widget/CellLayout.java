package com.arcsoft.ipcameratablet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.arcsoft.ipcameratablet.layout.GridConfig;

/** One page of the tablet camera grid: a grid of cells, with the columns of the current layout mode. */
public class CellLayout extends GridView {

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(GridConfig.columns());
        setStretchMode(STRETCH_COLUMN_WIDTH);
    }
}
