/*
 * Main-page message handler that maps message codes to UI and login work on the enclosing
 * MainPhonePage. Codes 7, 8 and 1 switch between the empty-device view and the list footer, and 10
 * shows download progress. Code 9 refreshes camera online flags and may show the update dialog, 11
 * starts a cloud login, and 10013 changes the status refresh interval. Other codes go to the base
 * Handler.
 */
package com.arcsoft.closeli;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arcsoft.closeli.update.CameraCheckClient;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.device.DeviceManager;
import com.closeli.cotcloud.aws.R;

class MainPhonePage$40 extends Handler{

	final MainPhonePage mainPhonePage;
  MainPhonePage$40(MainPhonePage page)
  {
	  mainPhonePage = page;
  }
  public void handleMessage(Message msg){
	  switch(msg.what){
	  case 7:
		mainPhonePage.findViewById(R.id.no_device_view).setVisibility(View.VISIBLE);
       mainPhonePage.footerView.setVisibility(View.GONE);
       break;
	   case 8:
		mainPhonePage.findViewById(R.id.no_device_view).setVisibility(View.GONE);
        mainPhonePage.footerView.setVisibility(View.VISIBLE);
        break;
	   case 1:
		   // The adapter is refreshed only when the list view exists and is not mid-refresh;
		   // otherwise this message is dropped and not retried.
		   if ((mainPhonePage.cameraListView != null)
	               && (!mainPhonePage.cameraListView.isRefreshing()))
		   {
			   mainPhonePage.cameraListAdapter.notifyDataSetChanged();
			   if(mainPhonePage.cameraItems!=null){
				   // A null cameraItems leaves both views as they were; an empty list shows the
				   // empty-device view and hides the footer.
				   if (mainPhonePage.cameraItems.size() < 1)
				   {
					   mainPhonePage.findViewById(R.id.no_device_view).setVisibility(View.VISIBLE);
					   mainPhonePage.footerView.setVisibility(View.GONE);
				   }
				   else
				   {
					   mainPhonePage.findViewById(R.id.no_device_view).setVisibility(View.GONE);
					   mainPhonePage.footerView.setVisibility(View.VISIBLE);
				   }
			   }
		   }
		        break;
	   case 10:
		   // obj holds the views to update and arg1 the progress. A ProgressBar gets the number
		   // and a TextView gets text, so arg1 of 42 shows "Downloading...(42%)".
		   Object[] views = (Object[])msg.obj;
           int progress = msg.arg1;
           if (views != null && views.length > 0)
           {
               for (Object view : views)
               {
                   if(view!=null){
                   if(view instanceof ProgressBar){
                    ((ProgressBar)view).setProgress(progress);
                   }
                    if(view instanceof TextView){
                    	((TextView)view).setText(String.format("Downloading...(%s)", progress+"%"));
                    }
                   }
               }
           }
        break;
	   case 9:
		    if (!mainPhonePage.isFinishing())
            {
                resetCameraStatus();
                // The update dialog opens only after an exit was requested and the check client is
                // not busy; exitRequested is cleared first so the dialog shows once.
                if ((mainPhonePage.exitRequested) && (!CameraCheckClient.isBusy()))
                {
                	mainPhonePage.exitRequested = false;
                    mainPhonePage.showUpdateDialog(null, false);
                }
            }
        break;
	   case 11:
		   if (!CloudService.isLoggedIn())
           {
               CloudService.login(mainPhonePage.activity, mainPhonePage.userAccount, mainPhonePage.userPassword, mainPhonePage.cloudToken, mainPhonePage.userId, mainPhonePage.cloudLoginCallback);
           }
           break;
	   case 10013:
		    // Sets the refresh interval to 60 × 1000 = 60000.
		    AppConfig.statusRefreshInterval = 60*1000;
		    break;
	   default:
		super.handleMessage(msg);
		break;
	  }
  }
  private void resetCameraStatus()
  {
      Logger.debug("MainPhonePage", "resetCameraStatus");
      if (mainPhonePage.cameraItems != null){
          for (CameraItem cameraItem : mainPhonePage.cameraItems) {
        	  Logger.info("testonline",String.format("srcId=[%s], online=[%s], item=[%s]", cameraItem.camera
                      .getSrcId(), Boolean.valueOf(DeviceManager.isOnline(cameraItem.camera
                      .getSrcId())), cameraItem));
        	  // Only cameras currently offline are updated, so this pass can mark a camera online
        	  // but never marks one offline.
        	  if(!cameraItem.camera.isOnline()){
                  cameraItem.camera.setOnline(DeviceManager.isOnline(cameraItem.camera
                      .getSrcId()));
              }
          }
      }
      // Runs even when cameraItems is null.
      mainPhonePage.requestListRefresh();
  }
}
