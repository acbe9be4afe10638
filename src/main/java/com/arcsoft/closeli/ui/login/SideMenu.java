package com.arcsoft.closeli.ui.login;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A menu panel that slides over the login screen; back hides it while it shows. */
public class SideMenu extends FrameLayout {
    public SideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void hide() {
        setVisibility(GONE);
    }
}
