/*
 * Runs PurchaseManager.changeShareState in the background with the camera's source and cloud ids
 * and the value 1, then hides the progress indicator. On success the camera is marked not publicly
 * shared. On failure the public share switch is set back to checked and a toast is shown.
 */
package com.arcsoft.closeli.setting;

import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.BackgroundTask;
import com.closeli.cotcloud.aws.R;

class CameraSettingActivity$24$1
  extends BackgroundTask<Void, Void, Boolean>
{
  final CameraSettingActivity$24 clickListener;
  
  CameraSettingActivity$24$1(CameraSettingActivity$24 clickListener)
  {
    this.clickListener = clickListener;
  }
  
  @Override
  protected Boolean doInBackground(Void... params)
  {
    return PurchaseManager.changeShareState(this.clickListener.activity.camera.getSrcId(), this.clickListener.activity.camera.getCloudId(), 1);
  }
  
  @Override
  protected void onPostExecute(Boolean result)
  {
    this.clickListener.activity.hideProgress();
    if (result.booleanValue())
    {
      this.clickListener.activity.camera.setPublicShared(false);
      return;
    }
    // On failure the switch is put back to checked; the second argument is false.
    this.clickListener.activity.sharePublicItem.setChecked(true, false);
    CameraSettingActivity.showToastResource(this.clickListener.activity, R.string.msg_18);
  }
}
