package com.arcsoft.closeli;

import com.arcsoft.closeli.cloud.CloudCallback;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.AccountBean;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.service.ServiceHelper;
import com.arcsoft.closeli.upns.UpnsManager;

/**
 * The page's cloud login callback. On success it keeps the new token and user id, registers the
 * phone for the account's alerts as the login screen does, logs the device manager in when it is
 * offline, and reloads the camera list after the login (MainPhonePage$14$1).
 */
class MainPhonePage$14 implements CloudCallback
{
    final MainPhonePage mainPhonePage;

    MainPhonePage$14(MainPhonePage page)
    {
        mainPhonePage = page;
    }

    @Override
    public void onResult(int errorCode, AccountBean account)
    {
        // 0 means success.
        if (errorCode != 0)
        {
            Logger.info("MainPhonePage", "cloud login failed: " + errorCode);
            return;
        }
        mainPhonePage.userId = CloudService.unifiedId;
        mainPhonePage.cloudToken = CloudService.getToken();
        UpnsManager.register(mainPhonePage.activity.getApplicationContext(), mainPhonePage.userId, null, true,
                mainPhonePage.cloudToken);
        if (!DeviceManager.isLoggedIn())
        {
            DeviceManager.login(mainPhonePage.activity, ServiceHelper.getService(), mainPhonePage.cloudToken,
                    mainPhonePage.userAccount, mainPhonePage.userPassword, mainPhonePage.userId);
        }
        if (!mainPhonePage.isFinishing())
        {
            new MainPhonePage$14$1(this).execute();
        }
    }
}
