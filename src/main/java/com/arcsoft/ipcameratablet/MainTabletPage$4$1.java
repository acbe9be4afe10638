/*
 * Callback for a client-update check. It turns each returned result into a ClientUpdateInfo paired
 * with the task's client at the same index, stores these in the page's previewTasks list, and acts
 * only on the first entry. If that version is newer than the installed app, it broadcasts the
 * update details and stores them in the GeneralInfo preferences. For a forced update it then shows
 * the update dialog at once.
 */
package com.arcsoft.ipcameratablet;

import android.content.Intent;

import com.arcsoft.closeli.update.CameraCheckClient;
import com.arcsoft.closeli.update.CameraCheckCallback;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.esd.CheckClientRet;

class MainTabletPage$4$1 extends CameraCheckCallback {
  final MainTabletPage$4 checkTask;
  final boolean forceUpdate;

  MainTabletPage$4$1(MainTabletPage$4 checkTask, boolean forceUpdate) {
    this.checkTask = checkTask;
    this.forceUpdate = forceUpdate;
  }

  @Override
  public void onCheckClientResult(CheckClientRet[] results) {
    // A null or empty result array leaves previewTasks untouched; otherwise the list is cleared
    // and rebuilt.
    if ((results == null) || (results.length == 0))
      return;
    this.checkTask.page.previewTasks.clear();
    // The loop runs over the task's clients, so results must hold at least as many entries as
    // there are clients. Entry i of results describes client i.
    for (int i = 0; i < this.checkTask.clients.length; i++) {
      ClientUpdateInfo updateInfo = new ClientUpdateInfo(this.checkTask.page);
      updateInfo.client = this.checkTask.clients[i];
      // Mode 2 stands for a forced update and 1 for an optional one.
      updateInfo.updateMode = this.forceUpdate ? 2 : 1;
      updateInfo.version = results[i].sVersion;
      updateInfo.url = results[i].sUrl;
      updateInfo.urlType = results[i].iUrlType;
      updateInfo.checksum = results[i].sChecksum;
      this.checkTask.page.previewTasks.add(updateInfo);
    }
    if (this.checkTask.page.previewTasks.size() <= 0) return;
    ClientUpdateInfo updateInfo = this.checkTask.page.previewTasks.get(0);
    // Stops when the offered version is not newer than the app's version name, so nothing is
    // broadcast or stored for the current or an older build.
    if (this.checkTask.page.isVersionNotNewer(updateInfo.version, this.checkTask.page.getAppVersionName())) {
      return;
    }
    Intent intent = new Intent("com.closeli.cotcloud.aws.ClientAvailable");
    intent.putExtra("com.closeli.cotcloud.aws.ClientNewVersion", updateInfo.version);
    intent.putExtra("com.closeli.cotcloud.aws.ClientUrl", updateInfo.url);
    intent.putExtra("com.closeli.cotcloud.aws.ClientUrlType", updateInfo.urlType);
    intent.putExtra("com.closeli.cotcloud.aws.ForceUpdateApp", this.forceUpdate);
    intent.putExtra("com.closeli.cotcloud.aws.ClientChecksum", updateInfo.checksum);
    this.checkTask.page.activity.sendBroadcast(intent);

    PreferenceStore.getInstance(this.checkTask.page.activity, "GeneralInfo")
            .putString("com.closeli.cotcloud.aws.ClientNewVersion", updateInfo.version)
            .putString("com.closeli.cotcloud.aws.ClientUrl", updateInfo.url)
            .putString("com.closeli.cotcloud.aws.ClientChecksum", updateInfo.checksum)
            .putInt("com.closeli.cotcloud.aws.ClientUrlType", updateInfo.urlType).commit();
    // An optional update ends after the broadcast and the stored values. Only a forced update
    // shows the dialog here.
    if (!this.forceUpdate) return;
    CameraCheckClient.showUpdateDialog(this.checkTask.page.getActivity(), updateInfo.version, updateInfo.url, updateInfo.urlType, updateInfo.checksum, this.forceUpdate);
  }
}
