/*
 * One-shot layout listener that, once step 2 is laid out, sizes four scan message views to the
 * step-2 image width plus 40 dp and stores that width in pollCount, which the upgrade screen later
 * gets as its area width.
 */
package com.arcsoft.closeli.discovery;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.arcsoft.closeli.utils.AppUtils;
import com.closeli.cotcloud.aws.R;

class SetUpHorizontalPage$34 implements ViewTreeObserver.OnGlobalLayoutListener {
    final SetUpHorizontalPage page;

    SetUpHorizontalPage$34(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void onGlobalLayout() {
        // Unregisters itself first so the resizing runs once; left registered, it would run again
        // on every later layout pass.
        this.page.step2Page.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        int setupImgWidth = this.page.step2Page.findViewById(R.id.setup_img2).getWidth();
        // Example: a 300 px image at density 2.0 gives 300 + 80 = 380 px for each view.
        int paddingLength = (int) (AppUtils.getDensity(this.page.activity) * 40.0f);
        this.page.pollCount = setupImgWidth + paddingLength;
        // Each view's existing LayoutParams object is edited and set back, so only the width
        // changes and setLayoutParams requests a new layout.
        ViewGroup.LayoutParams params = this.page.findViewById(R.id.scan_qrcode_prepare).getLayoutParams();
        params.width = this.page.pollCount;
        this.page.findViewById(R.id.scan_qrcode_prepare).setLayoutParams(params);
        params = this.page.findViewById(R.id.scanfailed_qrcode_tip).getLayoutParams();
        params.width = this.page.pollCount;
        this.page.findViewById(R.id.scanfailed_qrcode_tip).setLayoutParams(params);
        params = this.page.findViewById(R.id.scan_qrcode_tip).getLayoutParams();
        params.width = this.page.pollCount;
        this.page.findViewById(R.id.scan_qrcode_tip).setLayoutParams(params);
        params = this.page.findViewById(R.id.scan_qrcode_timeout).getLayoutParams();
        params.width = this.page.pollCount;
        this.page.findViewById(R.id.scan_qrcode_timeout).setLayoutParams(params);
    }
}
