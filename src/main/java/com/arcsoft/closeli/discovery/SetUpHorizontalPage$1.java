/*
 * Handles the setup page's UI messages on the handler's thread, so callbacks elsewhere on the page
 * can post a code and have the views changed here. Codes 1 and 5 report success and cancel any
 * pending code-4 timeout, code 4 is that timeout and picks success or failure, code 2 shows a
 * dialog, and code 3 shows or hides the network-entry tips. Every message is dropped once the
 * page's finishing flag is set, so nothing touches the views of a closing activity.
 */
package com.arcsoft.closeli.discovery;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.utils.AppUtils;
import com.closeli.cotcloud.aws.R;

class SetUpHorizontalPage$1 extends Handler {
    final SetUpHorizontalPage page;

    SetUpHorizontalPage$1(SetUpHorizontalPage page) {
        this.page = page;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!this.page.finishing) {
            View step5Tips;
            View error;
            switch (msg.what) {
                case 1:
                    // The queued timeout is removed first; otherwise it could later switch the
                    // state to Failed after success was shown.
                    this.page.handler.removeMessages(4);
                    this.page.updateScanState(SetupResult.Successed);
                    return;
                case 2:
                    this.page.showResultDialog(this.page.getString(R.string.uh_oh), R.string.already_registered);
                    return;
                case 3:
                    step5Tips = this.page.findViewById(R.id.step_ll_indicate);
                    View tips = this.page.findViewById(R.id.setup_set_wifi_tips);
                    error = this.page.findViewById(R.id.setup_set_wifi_problem_tips);
                    // An arg1 of 1 shows the title, tips and problem text with no top padding and
                    // clears the name filter; any other value hides them, adds top padding and
                    // sets the filter.
                    if (msg.arg1 == 1) {
                        this.page.step5Page.findViewById(R.id.setup_step5).setPadding(0, 0, 0, 0);
                        this.page.setNetworkTitle.setVisibility(View.VISIBLE);
                        tips.setVisibility(View.VISIBLE);
                        error.setVisibility(View.VISIBLE);
                        this.page.isNameFiltered = false;
                    } else {
                        // Converts 20 dp to pixels; for example, a density of 2.0 gives a top
                        // padding of 40 px.
                        this.page.step5Page.findViewById(R.id.setup_step5).setPadding(0, (int) (AppUtils.getDensity(this.page.activity) * 20.0f), 0, 0);
                        this.page.setNetworkTitle.setVisibility(View.GONE);
                        tips.setVisibility(View.GONE);
                        error.setVisibility(View.GONE);
                        this.page.isNameFiltered = true;
                        // Only in quick setup, and only when the name field has focus while the
                        // inline list is hidden, does the adapter's drop-down open.
                        if (AppConfig.isQuickSetup && this.page.wifiNameEdit.isFocused() && this.page.wifiNameList.getVisibility() == View.GONE) {
                            this.page.wifiNameAdapter.showDropDown();
                        }
                    }
                    step5Tips.setVisibility(View.GONE);
                    return;
                case 4:
                    // timeout: report the result depending on whether a camera id was received
                    if (this.page.backgroundTask != null) {
                        this.page.backgroundTask.cancel(true);
                        this.page.backgroundTask = null;
                    }
                    // When adding a camera, a source id recorded before the timeout still counts
                    // as success; otherwise, and always outside add mode, the result is Failed.
                    if (this.page.isAddCamera && !TextUtils.isEmpty(this.page.sourceId)) {
                        this.page.updateScanState(SetupResult.Successed);
                        return;
                    } else {
                        this.page.updateScanState(SetupResult.Failed);
                        return;
                    }
                case 5:
                    this.page.handler.removeMessages(4);
                    this.page.showResultDialog(this.page.getString(R.string.high_five), R.string.set_wifi_success);
                    // Quick setup also finishes the Wi-Fi flow right after the dialog.
                    if (AppConfig.isQuickSetup) {
                        this.page.finishWifiSetup();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
