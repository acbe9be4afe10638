package com.arcsoft.closeli;

import android.support.v4.view.ViewPager;

/**
 * Tab changes of the recordings screen: the shown page becomes the current page and its thumbnails
 * are sized for its mode (handler message 1).
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    final RecordedVideosWithModeActivity activity;

    PageChangeListener(RecordedVideosWithModeActivity activity) {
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
