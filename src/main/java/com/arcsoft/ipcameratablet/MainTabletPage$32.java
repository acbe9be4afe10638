/*
 * Dialog button handler that dismisses the dialog, then flips the activity's app icon to the VIP
 * logo image, the same icon change the view click handler makes.
 */
package com.arcsoft.ipcameratablet;

import android.content.DialogInterface;

import com.arcsoft.closeli.widget.FlipImageView;
import com.closeli.cotcloud.aws.R;

class MainTabletPage$32 implements DialogInterface.OnClickListener {
  final MainTabletPage page;

  MainTabletPage$32(MainTabletPage page) {
    this.page = page;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    ((FlipImageView) this.page.activity.findViewById(R.id.app_icon)).flipToImage(R.drawable.logo_closeli_vip);
  }
}
