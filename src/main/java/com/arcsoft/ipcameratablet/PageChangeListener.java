package com.arcsoft.ipcameratablet;

import android.support.v4.view.ViewPager;

/**
 * Tab changes of the tablet favorites screen: the shown page becomes the current page and its
 * recordings are loaded for its type (handler message 1).
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    final FavoritesActivityEx activity;

    PageChangeListener(FavoritesActivityEx activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        activity.currentPage = position;
        activity.handler.sendEmptyMessage(1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
