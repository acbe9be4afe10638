/*
 * Receiver for network state broadcasts. On disconnect it stops the page's preview controller; on
 * reconnect it logs in to the cloud if needed and restarts previews. Broadcasts with other actions
 * are ignored.
 */
package com.arcsoft.closeli;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.arcsoft.closeli.cloud.CloudService;

class MainPhonePage$42 extends BroadcastReceiver{
	final MainPhonePage mainPhonePage;
	MainPhonePage$42(MainPhonePage mainPhonePage){
	   this.mainPhonePage = mainPhonePage;
	}
	public void onReceive(Context context, Intent intent)
	  {
		if (intent.getAction().equalsIgnoreCase("com.closeli.cotcloud.aws.NetworkStateChanged"))
        {
            // A missing NetworkCurrentState extra defaults to true, so it is treated as a
            // reconnect.
            if (!intent.getBooleanExtra("com.closeli.cotcloud.aws.NetworkCurrentState", true))
            {
                Logger.info("MainPhonePage", "network disconnected1!!!");
                mainPhonePage.previewController.stop();
            }
            else
            {
                Logger.info("MainPhonePage", "network reconnected1!!!");
                // While pendingRefresh is set, a reconnect neither logs in nor restarts the
                // preview controller.
                if (!mainPhonePage.pendingRefresh)
                {
                    if (!CloudService.isLoggedIn())
                    {
                        CloudService.login(mainPhonePage.activity, mainPhonePage.userAccount, mainPhonePage.userPassword, mainPhonePage.cloudToken, mainPhonePage.userId, mainPhonePage.cloudLoginCallback);
                    }
                    mainPhonePage.previewController.start();
                }
            }
        }
    }
}
