/*
 * Click handler that hides the view it was built with, then flips the activity's app icon to the
 * VIP logo image.
 */
package com.arcsoft.ipcameratablet;

import android.view.View;

import com.arcsoft.closeli.widget.FlipImageView;
import com.closeli.cotcloud.aws.R;

class MainTabletPage$31 implements View.OnClickListener {
  final MainTabletPage page;
  final View view;

  MainTabletPage$31(MainTabletPage page, View view) {
    this.page = page;
    this.view = view;
  }

  @Override
  public void onClick(View clickedView) {
    this.view.setVisibility(View.GONE);
    ((FlipImageView) this.page.activity.findViewById(R.id.app_icon)).flipToImage(R.drawable.logo_closeli_vip);
  }
}
