package com.arcsoft.ipcameratablet.layout;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * The camera grid of the tablet main page: how many pages of cells it has, and its layout mode,
 * 0 for the landscape grid of two columns and 1 for the portrait single column.
 */
public class GridConfig {

    public static final int LAYOUT_LANDSCAPE = 0;
    public static final int LAYOUT_PORTRAIT = 1;

    public static int pageCount;
    public static int layoutMode = LAYOUT_LANDSCAPE;

    private GridConfig() {
    }

    /** Reads the layout mode from the activity's orientation; no page is counted yet. */
    public static void init(Activity activity) {
        int orientation = activity.getResources().getConfiguration().orientation;
        layoutMode = orientation == Configuration.ORIENTATION_PORTRAIT ? LAYOUT_PORTRAIT : LAYOUT_LANDSCAPE;
        pageCount = 0;
    }

    /** Columns of cells on a page in the current layout mode. */
    public static int columns() {
        return layoutMode == LAYOUT_PORTRAIT ? 1 : 2;
    }
}
