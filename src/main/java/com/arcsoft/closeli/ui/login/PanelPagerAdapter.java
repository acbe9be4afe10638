/*
 * Serves the pages straight from LoginActivity.panels, so the page count and order follow that
 * list. Each page's key object is the panel View itself, which isViewFromObject compares by
 * identity.
 */
package com.arcsoft.closeli.ui.login;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** Shows the login screen's panels (sign up, log in, reset password) as the pager's pages. */
public class PanelPagerAdapter extends PagerAdapter {
    private final LoginActivity activity;

    public PanelPagerAdapter(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.panels.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View panel = activity.panels.get(position);
        // Skips adding a panel that is already attached to this container, since a view cannot be
        // added twice.
        if (panel.getParent() != container) {
            container.addView(panel);
        }
        return panel;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
