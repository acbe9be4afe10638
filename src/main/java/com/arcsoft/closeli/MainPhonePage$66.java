package com.arcsoft.closeli;

import android.view.View;

import com.arcsoft.closeli.appwidget.HomeScreenWidget;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.utils.AppUtils;
import com.closeli.cotcloud.aws.R;

class MainPhonePage$66 implements PurchaseCallback
{
	final CameraInfo cameraInfo;
	final ConnectCallback connectCallback;
	final MainPhonePage mainPhonePage;
	MainPhonePage$66(MainPhonePage page,ConnectCallback callback,CameraInfo info)
	{
		mainPhonePage = page;
		connectCallback = callback;
		cameraInfo = info;
	}
    /**
     * The progress dialog is dismissed on every result. result == 0 counts as success: the
     * action view is hidden, status 1 is set, and the widget and list are updated. Any other value
     * shows a toast and stops the action view's loading state.
     */
    @Override
    public void onResult(String srcId, int type, int key, Object value, int result)
    {
        mainPhonePage.dismissProgressDialog();
        if (result == 0)
        {
        	connectCallback.actionView.setVisibility(View.GONE);
        	cameraInfo.setDeviceStatus(1);
            HomeScreenWidget.updateForCamera(mainPhonePage.activity, cameraInfo);
            mainPhonePage.requestListRefresh();
        }
        else
        {
            AppUtils.showToast(mainPhonePage.activity, R.string.msg_18);
            connectCallback.actionView.setLoading(false, false);
        }
    }
}
