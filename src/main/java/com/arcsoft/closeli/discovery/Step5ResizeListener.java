package com.arcsoft.closeli.discovery;

import android.os.Message;

import com.arcsoft.closeli.widget.ResizedRelativeLayout;

/**
 * The Wi-Fi page shrinks when the keyboard opens and grows back when it closes: message 3 hides
 * (arg1 0) or shows again (arg1 1) the title and tips above the fields.
 */
class Step5ResizeListener implements ResizedRelativeLayout.OnResizeListener {
    final SetUpHorizontalPage page;

    Step5ResizeListener(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {
        if (oldh == 0 || h == oldh) {
            return;
        }
        Message msg = this.page.handler.obtainMessage(3);
        msg.arg1 = h > oldh ? 1 : 0;
        this.page.handler.sendMessage(msg);
    }
}
