/*
 * Cancels a share off the UI thread and reports back on it. doInBackground calls
 * PurchaseManager.cancelShare with the token, the target and 5, and keeps the boolean it returns.
 * onPostExecute then either returns an AddCamera result that carries the token and finishes the
 * activity, or shows a failure toast and leaves the activity open.
 */
package com.arcsoft.closeli;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.closeli.cotcloud.aws.R;

class PublicCameraPlayerActivity$26 extends AsyncTask<Void, Void, Void> {
    /**
     * Stays false until cancelShare returns. AsyncTask runs onPostExecute after doInBackground, so
     * the value written there is the one read here.
     */
    private boolean shareSucceeded = false;
    final /* synthetic */ PublicCameraPlayerActivity activity;
    final /* synthetic */ String val$shareToken;
    final /* synthetic */ String val$target;

    PublicCameraPlayerActivity$26(PublicCameraPlayerActivity activity, String shareToken, String target) {
        this.activity = activity;
        this.val$shareToken = shareToken;
        this.val$target = target;
    }

    protected Void doInBackground(Void... params) {
        this.shareSucceeded = PurchaseManager.cancelShare(this.val$shareToken, this.val$target, 5);
        return null;
    }

    protected void onPostExecute(Void result) {
        // Dismissed before the outcome is checked, so the progress dialog closes on success and on
        // failure.
        this.activity.dismissProgressDialog();
        if (this.shareSucceeded) {
            Intent rIntent = new Intent();
            rIntent.setAction("com.closeli.cotcloud.aws.AddCamera");
            rIntent.putExtra("com.closeli.cotcloud.aws.src", this.val$shareToken);
            this.activity.setResult(Activity.RESULT_OK, rIntent);
            this.activity.finish();
            return;
        }
        AppUtils.showToast(this.activity, R.string.setting_shareCancelFailed);
    }
}
