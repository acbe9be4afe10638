package com.arcsoft.closeli.discovery;

import android.view.animation.Animation;

import com.closeli.cotcloud.aws.R;

/**
 * isPrepared is true only while the animation runs. When it ends, the list and its shadow are gone
 * and the divider is shown again.
 */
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
        this.page.wifiNameList.setVisibility(8);
        this.page.wifiNameListShadow.setVisibility(8);
        this.page.step5Page.findViewById(R.id.edittext_divider).setVisibility(0);
        this.page.isPrepared = false;
    }
}
