/*
 * Dialog button handler that dismisses the dialog and then flips the page's app icon to the VIP
 * logo, the same flip the VIP banner click performs.
 */
package com.arcsoft.closeli;

import android.content.DialogInterface;

import com.arcsoft.closeli.widget.FlipImageView;
import com.closeli.cotcloud.aws.R;

class MainPhonePage$38 implements DialogInterface.OnClickListener
{
	final MainPhonePage mainPhonePage;
	MainPhonePage$38(MainPhonePage page)
	{
		mainPhonePage = page;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		((FlipImageView)mainPhonePage.activity.findViewById(R.id.app_icon))
		.flipToImage(R.drawable.logo_closeli_vip);
	}
}
