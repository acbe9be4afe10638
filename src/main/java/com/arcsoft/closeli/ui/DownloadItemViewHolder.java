/*
 * Binds one download list row to its DownloadTask: updateStatus picks which of the retry, progress
 * and control layers are shown for the task's status, and for most statuses then calls
 * updateProgress. updateProgress fills the progress bar, size text and speed text from the task's
 * progress state and sizes. Both methods only set the views they touch and leave the rest as they
 * were.
 */
package com.arcsoft.closeli.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arcsoft.closeli.download.DownloadTask;
import com.arcsoft.closeli.network.NetworkUtils;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.common.FileSizeFormatter;
import com.closeli.cotcloud.aws.R;

class DownloadItemViewHolder {

    /**
     * Nothing here assigns these package-visible views, so whoever builds the row must set at
     * least the layers, bar and texts used below before either update method runs.
     */
    View    itemContainer;
    View    leftLayer;
    View    contentLayer;
    View    overlayLayer;
    View    shadowLayer;
    View    footerLayer;
    View    progressLayer;
    View    retryLayer;
    View    controlLayer;
    View    topLayer;
    View    bottomLayer;
    View    rightLayer;
    View    headerLayer;
    ImageView   thumbnailImage;
    ImageView   checkIcon;
    ImageView   playIcon;
    TextView    titleText;
    TextView    dateText;
    TextView    durationText;
    ImageView   statusIcon;
    ProgressBar progressBar;
    TextView    progressText;
    TextView    speedText;
    ImageView   deleteIcon;
    ImageView   shareIcon;
    ProgressBar secondaryProgressBar;
    ImageView   moreIcon;
    View    selectLayer;
    View    moreLayer;
    ImageView selectIcon;

    /**
     * Statuses 1 and 2 show progress and refresh it, 4 and 5 show retry, 6 shows progress without
     * refreshing it, and 8 shows retry with the controls hidden. Any other status changes nothing,
     * so a reused row keeps its previous layout.
     */
    public void updateStatus(Context context, DownloadTask task) {
        switch (task.status) {
            case 1:
                retryLayer.setVisibility(View.GONE);
                progressLayer.setVisibility(View.VISIBLE);
                controlLayer.setVisibility(View.VISIBLE);
                updateProgress(context, task);
                break;

            case 2:
                retryLayer.setVisibility(View.GONE);
                progressLayer.setVisibility(View.VISIBLE);
                controlLayer.setVisibility(View.VISIBLE);
                updateProgress(context, task);
                break;

            // Progress is refreshed even though its layer is hidden next, so the texts are current
            // if the layer is shown again.
            case 4:
            case 5:
                updateProgress(context, task);
                retryLayer.setVisibility(View.VISIBLE);
                progressLayer.setVisibility(View.GONE);
                controlLayer.setVisibility(View.VISIBLE);
                break;

            // No updateProgress call here, so the bar and texts keep whatever values they last
            // had.
            case 6:
                retryLayer.setVisibility(View.GONE);
                progressLayer.setVisibility(View.VISIBLE);
                controlLayer.setVisibility(View.VISIBLE);
                break;

            case 8:
                retryLayer.setVisibility(View.VISIBLE);
                progressLayer.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the control area's space in the layout.
                controlLayer.setVisibility(View.INVISIBLE);
                // hint at the network when it is unavailable
                if(!NetworkUtils.isConnected()){
                    AppUtils.showToast(context, context.getResources().getString(R.string.qrc_check_network));
                }
                break;

            default:
                break;
        }
    }

    /**
     * State 0 resets the bar, state 1 shows live byte progress and speed, and state 2 shows a
     * stored percentage. Any other state leaves the views untouched.
     */
    void updateProgress(Context context, DownloadTask task) {
        switch (task.progressState) {
            case 0:
                progressBar.setIndeterminate(false);
                progressBar.setProgress(0);
                progressText.setVisibility(View.INVISIBLE);
                speedText.setVisibility(View.INVISIBLE);
                break;

            case 1:
                // A total of -2 is drawn exactly like state 0: an empty bar with no texts.
                if (task.totalSize == -2L) {
                    progressBar.setIndeterminate(false);
                    progressBar.setProgress(0);
                    progressText.setVisibility(View.INVISIBLE);
                    speedText.setVisibility(View.INVISIBLE);
                    break;
                }
                // a total size of -1 leaves the progress indeterminate
                if (task.totalSize == -1L) {
                    progressBar.setIndeterminate(true);
                    progressText.setText(FileSizeFormatter.formatSize(context, task.downloadedSize));
                }
                else {
                    progressBar.setIndeterminate(false);
                    // The multiplication is done in long before dividing, so large files do not
                    // overflow. For example, 3,000,000 of 12,000,000 bytes gives 300,000,000 /
                    // 12,000,000 = 25. A total of 0 reaches this division and throws
                    // ArithmeticException.
                    int percent = (int)(task.downloadedSize * 100 / task.totalSize);
                    progressBar.setProgress(percent);
                    progressText.setText(FileSizeFormatter.formatSize(context, task.downloadedSize) + "/"
                            + FileSizeFormatter.formatSize(context, task.totalSize));
                }
                // Speed is shown in both the indeterminate and the sized case.
                speedText.setText(FileSizeFormatter.formatSpeed(task.speed));
                progressText.setVisibility(View.VISIBLE);
                speedText.setVisibility(View.VISIBLE);
                break;

            case 2:
                progressBar.setIndeterminate(false);
                progressBar.setProgress(task.progressPercent);
                progressText.setVisibility(View.INVISIBLE);
                speedText.setVisibility(View.INVISIBLE);
                break;

            default:
                break;
        }
    }
}
