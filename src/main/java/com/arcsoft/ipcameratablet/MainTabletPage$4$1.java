package com.arcsoft.ipcameratablet;

import android.content.Intent;

import com.arcsoft.closeli.update.CameraCheckClient;
import com.arcsoft.closeli.update.CameraCheckCallback;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.esd.CheckClientRet;

/**
 * Receives client version check results, fills the page's update list and announces a newer app
 * version.
 */
class MainTabletPage$4$1 extends CameraCheckCallback {
  final MainTabletPage$4 checkTask;
  final boolean forceUpdate;

  MainTabletPage$4$1(MainTabletPage$4 paramCheckTask, boolean paramBoolean) {
    this.checkTask = paramCheckTask;
    this.forceUpdate = paramBoolean;
  }

  @Override
  public void onCheckClientResult(CheckClientRet[] paramArrayOfCheckClientRet) {
    // A null or empty result leaves the existing update list untouched.
    if ((paramArrayOfCheckClientRet == null) || (paramArrayOfCheckClientRet.length == 0))
      return;
    this.checkTask.page.previewTasks.clear();
    // Entry i pairs clients[i] with result i; results must hold at least as many entries as there
    // are clients.
    for (int i = 0; i < this.checkTask.clients.length; i++) {
      ClientUpdateInfo localClientUpdateInfo = new ClientUpdateInfo(this.checkTask.page);
      localClientUpdateInfo.client = this.checkTask.clients[i];
      // Update mode is 2 for a forced update and 1 otherwise.
      localClientUpdateInfo.updateMode = this.forceUpdate ? 2 : 1;
      localClientUpdateInfo.version = paramArrayOfCheckClientRet[i].sVersion;
      localClientUpdateInfo.url = paramArrayOfCheckClientRet[i].sUrl;
      localClientUpdateInfo.urlType = paramArrayOfCheckClientRet[i].iUrlType;
      localClientUpdateInfo.checksum = paramArrayOfCheckClientRet[i].sChecksum;
      this.checkTask.page.previewTasks.add(localClientUpdateInfo);
    }
    if (this.checkTask.page.previewTasks.size() <= 0) return;
    ClientUpdateInfo localClientUpdateInfo = this.checkTask.page.previewTasks.get(0);
    // Only the first entry is compared with the running app version. Nothing is broadcast or
    // stored unless it is newer.
    if (this.checkTask.page.isVersionNotNewer(localClientUpdateInfo.version, this.checkTask.page.getAppVersionName())) {
      return;
    }
    Intent localIntent = new Intent("com.closeli.cotcloud.aws.ClientAvailable");
    localIntent.putExtra("com.closeli.cotcloud.aws.ClientNewVersion", localClientUpdateInfo.version);
    localIntent.putExtra("com.closeli.cotcloud.aws.ClientUrl", localClientUpdateInfo.url);
    localIntent.putExtra("com.closeli.cotcloud.aws.ClientUrlType", localClientUpdateInfo.urlType);
    localIntent.putExtra("com.closeli.cotcloud.aws.ForceUpdateApp", this.forceUpdate);
    localIntent.putExtra("com.closeli.cotcloud.aws.ClientChecksum", localClientUpdateInfo.checksum);
    this.checkTask.page.activity.sendBroadcast(localIntent);

    // The offered version is also kept in the GeneralInfo preferences along with url, checksum and
    // url type.
    PreferenceStore.getInstance(this.checkTask.page.activity, "GeneralInfo")
            .putString("com.closeli.cotcloud.aws.ClientNewVersion", localClientUpdateInfo.version)
            .putString("com.closeli.cotcloud.aws.ClientUrl", localClientUpdateInfo.url)
            .putString("com.closeli.cotcloud.aws.ClientChecksum", localClientUpdateInfo.checksum)
            .putInt("com.closeli.cotcloud.aws.ClientUrlType", localClientUpdateInfo.urlType).commit();
    // Only a forced update goes on to notify CameraCheckClient.
    if (!this.forceUpdate) return;
    CameraCheckClient.showUpdateDialog(this.checkTask.page.getActivity(), localClientUpdateInfo.version, localClientUpdateInfo.url, localClientUpdateInfo.urlType, localClientUpdateInfo.checksum, this.forceUpdate);
  }
}
