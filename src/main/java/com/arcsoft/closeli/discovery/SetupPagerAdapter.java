/*
 * Serves the page's prebuilt step views to a ViewPager. Views are reused rather than created, so
 * the page count and order follow pageViews.
 */
package com.arcsoft.closeli.discovery;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** Shows the setup page's step views, one pager page each. */
class SetupPagerAdapter extends PagerAdapter {
    final SetUpHorizontalPage page;

    SetupPagerAdapter(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public int getCount() {
        return this.page.pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = this.page.pageViews.get(position);
        // A view still attached to another parent must be detached first, because addView throws
        // if the child already has a parent.
        if (view.getParent() != container) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
