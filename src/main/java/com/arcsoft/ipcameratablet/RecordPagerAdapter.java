package com.arcsoft.ipcameratablet;

import android.app.Activity;

import com.arcsoft.closeli.VideoPagerAdapter;
import com.arcsoft.ipcameratablet.record.RecordPage;

import java.util.Collections;
import java.util.List;

/**
 * The pages of the tablet favorites screen: the recordings pager of the phone screens, which can
 * also set one purchase type on every page.
 */
public class RecordPagerAdapter extends VideoPagerAdapter {
    private final List<RecordPage> recordPages;

    public RecordPagerAdapter(Activity activity, List<RecordPage> pages) {
        super(activity, Collections.unmodifiableList(pages));
        this.recordPages = pages;
    }

    /** Sets the purchase type of every page (see RecordPage.setType). */
    public void setType(int purchaseType) {
        for (RecordPage page : recordPages) {
            page.setType(purchaseType);
        }
    }
}
