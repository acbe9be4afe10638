/*
 * Click handler for the VIP banner: it hides the banner view given at construction and flips the
 * page's app icon to the VIP logo.
 */
package com.arcsoft.closeli;

import android.view.View;

import com.arcsoft.closeli.widget.FlipImageView;
import com.closeli.cotcloud.aws.R;

class MainPhonePage$37 implements View.OnClickListener
{
  final MainPhonePage mainPhonePage;
  final View vipBannerView;


  MainPhonePage$37(MainPhonePage main,View vipBv)
  {
	  mainPhonePage = main;
	  vipBannerView = vipBv;
  }
  public void onClick(View view)
  {
	vipBannerView.setVisibility(View.GONE);
	((FlipImageView)mainPhonePage.activity.findViewById(R.id.app_icon))
        .flipToImage(R.drawable.logo_closeli_vip);
  }
}
