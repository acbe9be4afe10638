/*
 * Each RecordedVideosPage supplies a view and a title, and the page object is the pager's key, so
 * isViewFromObject and destroyItem map it back to its view. refresh and release go to every page
 * in list order, and refresh then has the pager rebind.
 */
package com.arcsoft.closeli;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.closeli.ui.RecordedVideosPage;

import java.util.List;

/**
 * Pages of the recordings screens, one per recording mode; the tab titles are the pages' titles.
 */
public class VideoPagerAdapter extends PagerAdapter {
    final Activity activity;
    final List<RecordedVideosPage> pages;

    public VideoPagerAdapter(Activity activity, List<RecordedVideosPage> pages) {
        this.activity = activity;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecordedVideosPage page = pages.get(position);
        View view = page.getView();
        // A view that already has a parent is not added again, so addView does not throw for a
        // page the pager kept.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((RecordedVideosPage) object).getView());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key matches the page's current view, so getView should return the same view while
        // the page is attached.
        return view == ((RecordedVideosPage) object).getView();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }

    /**
     * Reloads every page's recordings from the database.
     */
    public void refresh() {
        for (RecordedVideosPage page : pages) {
            page.refresh();
        }
        notifyDataSetChanged();
    }

    public void release() {
        for (RecordedVideosPage page : pages) {
            page.release();
        }
    }
}
