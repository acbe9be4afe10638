package com.arcsoft.closeli.discovery;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/** Once the QR code's view is laid out, it is made square (as high as it is wide). */
class QrImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SetUpHorizontalPage page;
    final View qrImage;

    QrImageLayoutListener(SetUpHorizontalPage page, View qrImage) {
        this.page = page;
        this.qrImage = qrImage;
    }

    @Override
    public void onGlobalLayout() {
        int width = this.qrImage.getWidth();
        if (width <= 0) {
            return;
        }
        this.qrImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        ViewGroup.LayoutParams params = this.qrImage.getLayoutParams();
        if (params.height != width) {
            params.height = width;
            this.qrImage.setLayoutParams(params);
        }
    }
}
