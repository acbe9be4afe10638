/*
 * Animation listener for hiding the Wi-Fi name list. isPrepared is true while the animation runs;
 * at its end the list and its shadow are removed from layout, the edit-text divider shows again
 * and the flag is cleared.
 */
package com.arcsoft.closeli.discovery;

import android.view.View;
import android.view.animation.Animation;

import com.closeli.cotcloud.aws.R;

class SetUpHorizontalPage$27 implements Animation.AnimationListener {
    final SetUpHorizontalPage page;

    SetUpHorizontalPage$27(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.page.isPrepared = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.page.wifiNameList.setVisibility(View.GONE);
        this.page.wifiNameListShadow.setVisibility(View.GONE);
        this.page.step5Page.findViewById(R.id.edittext_divider).setVisibility(View.VISIBLE);
        this.page.isPrepared = false;
    }
}
