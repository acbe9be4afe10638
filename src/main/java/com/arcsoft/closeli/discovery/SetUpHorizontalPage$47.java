/*
 * One-shot layout listener that, once step 6 is laid out, gives the step-6 content the same width
 * as the step-2 image, as is done for step 5.
 */
package com.arcsoft.closeli.discovery;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.closeli.cotcloud.aws.R;

class SetUpHorizontalPage$47 implements ViewTreeObserver.OnGlobalLayoutListener {
    final SetUpHorizontalPage page;

    SetUpHorizontalPage$47(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onGlobalLayout() {
        // Removes itself before changing layout params, since that change causes another layout
        // pass.
        this.page.step6Page.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        ViewGroup.LayoutParams params = this.page.step6Page.findViewById(R.id.setup_step6).getLayoutParams();
        params.width = this.page.step2Page.findViewById(R.id.setup_img2).getWidth();
        this.page.step6Page.findViewById(R.id.setup_step6).setLayoutParams(params);
    }
}
