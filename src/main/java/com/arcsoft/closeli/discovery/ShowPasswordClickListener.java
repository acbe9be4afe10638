/*
 * Each tap flips the visible flag, applies it to the page's password field through DialogBuilder,
 * and shows the icon that matches the new state.
 */
package com.arcsoft.closeli.discovery;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.arcsoft.closeli.utils.DialogBuilder;

/** Shows or hides the Wi-Fi password as typed; the eye icon tells which. */
class ShowPasswordClickListener implements View.OnClickListener {
    final SetUpHorizontalPage page;
    final ImageView icon;
    final Drawable visibleDrawable;
    final Drawable invisibleDrawable;
    /**
     * The flag starts false, so the first tap shows the password and the visibleDrawable.
     */
    private boolean visible = false;

    ShowPasswordClickListener(SetUpHorizontalPage page, ImageView icon, Drawable visibleDrawable,
            Drawable invisibleDrawable) {
        this.page = page;
        this.icon = icon;
        this.visibleDrawable = visibleDrawable;
        this.invisibleDrawable = invisibleDrawable;
    }

    @Override
    public void onClick(View v) {
        this.visible = !this.visible;
        DialogBuilder.setPasswordVisible(this.page.wifiPasswordEdit, this.visible);
        this.icon.setImageDrawable(this.visible ? this.visibleDrawable : this.invisibleDrawable);
    }
}
