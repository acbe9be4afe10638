/*
 * Saves the monitor mode as an AsyncTask around a one-second background pause. On the main thread,
 * onPreExecute shows the progress dialog and calls beforeSave; after the pause onSaveDone calls
 * afterSave, sends command 96 with the activity's monitorMode and shows the success toast.
 */
package com.arcsoft.closeli.setting;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.arcsoft.closeli.utils.AppUtils;
import com.closeli.cotcloud.aws.R;

class SaveMonitorTask extends AsyncTask<Void, Void, Void>
{
  final CameraSettingMonitorActivity activity;

  SaveMonitorTask(CameraSettingMonitorActivity activity)
  {
    this.activity = activity;
  }

  // short pause before the setting is sent
  @Override
  protected Void doInBackground(Void... params)
  {
    SystemClock.sleep(1000L);
    return null;
  }

  @Override
  protected void onPostExecute(Void result)
  {
    // The finishing steps are in onSaveDone, which the task only reaches through onPostExecute
    // after the pause.
    onSaveDone(result);
  }

  @Override
  protected void onPreExecute()
  {
    this.activity.showProgressDialog(null, this.activity.getString(R.string.connecting_message));
    this.activity.beforeSave();
  }

  protected void onSaveDone(Void result)
  {
    this.activity.afterSave();
    this.activity.sendCommand(96, this.activity.monitorMode);
    AppUtils.showToast(this.activity, R.string.setting_save_monitor_success);
  }
}
