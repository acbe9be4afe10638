package com.arcsoft.closeli;

import android.support.v4.view.ViewPager;

/**
 * Tab changes of the favorites screen: the tab shown becomes the screen's current page, and its
 * recordings are loaded for its mode (handler message 1).
 */
class IndicatorPageListener implements ViewPager.OnPageChangeListener {
    final FavoritesActivity activity;

    IndicatorPageListener(FavoritesActivity activity) {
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
