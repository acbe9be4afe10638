/*
 * Each tutorial page is a ready-made view kept for the adapter's lifetime: instantiateItem
 * attaches it to the pager, destroyItem detaches it, and the view itself serves as the page key.
 */
package com.arcsoft.closeli;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** Shows the first-run tutorial's pages, one view per page, in the given order. */
public class TutorialPagerAdapter extends PagerAdapter {
    private final View[] pages;

    public TutorialPagerAdapter(Context context, View[] pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages[position];
        // The parent check keeps addView from throwing when the page is still attached to this
        // container.
        if (page.getParent() != container) {
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
