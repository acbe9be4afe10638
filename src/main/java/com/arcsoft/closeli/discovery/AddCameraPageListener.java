package com.arcsoft.closeli.discovery;

import android.support.v4.view.ViewPager;

import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;

/**
 * Follows the setup pages when a camera is added (all five pages): it keeps the page's step and
 * step indicator, plays each step's voice prompt, draws the QR code on its page and, on the last
 * page, waits for the camera: the camera list of the moment is kept to tell the new camera from
 * the others, the pages stop swiping, and message 4 ends the wait after scanTimeoutMillis.
 */
class AddCameraPageListener implements ViewPager.OnPageChangeListener {
    final SetUpHorizontalPage page;
    /** The step of pager page 0. */
    private final SetupStep firstStep;

    AddCameraPageListener(SetUpHorizontalPage page) {
        this(page, SetupStep.Step_Prepare0);
    }

    AddCameraPageListener(SetUpHorizontalPage page, SetupStep firstStep) {
        this.page = page;
        this.firstStep = firstStep;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        SetupStep previous = this.page.step;
        SetupStep current = SetupStep.atPage(position, this.firstStep);
        this.page.pageIndex = position;
        this.page.step = current;
        this.page.updateStepIndicator(position);
        AppUtils.hideKeyboard(this.page.activity, this.page.activity.getCurrentFocus());
        if (previous == SetupStep.Step_Waiting && current != SetupStep.Step_Waiting) {
            stopWaiting();
        }
        switch (current) {
            case Step_Prepare0:
                this.page.playStepSound(0);
                break;
            case Step_Prepare1:
                this.page.playStepSound(1);
                break;
            case Step_SetWifi:
                this.page.playStepSound(2);
                break;
            case Step_ShowQrCode:
                this.page.startQrGeneration();
                if (PreferenceStore.getInstance(this.page.activity, "GeneralInfo").getBoolean("ShowScantip", true)) {
                    this.page.updateScanState(SetupResult.Scan);
                }
                this.page.playStepSound(3);
                break;
            case Step_Waiting:
                startWaiting();
                this.page.playStepSound(4);
                break;
            default:
                break;
        }
    }

    private void startWaiting() {
        this.page.viewPager.setCanScroll(false);
        this.page.cameraList = new ArrayList<CameraInfo>(CameraManager.getInstance().getCameraList());
        this.page.checkResponded = false;
        this.page.isCameraReady = true;
        this.page.startAnimation(this.page.step7Page.findViewById(R.id.led_green_glowing));
        this.page.handler.removeMessages(4);
        this.page.handler.sendEmptyMessageDelayed(4, this.page.scanTimeoutMillis);
        if (this.page.isAddCamera) {
            if (this.page.backgroundTask != null) {
                this.page.backgroundTask.cancel(true);
            }
            this.page.backgroundTask = new CameraWaitTask(this.page).execute();
        }
    }

    private void stopWaiting() {
        this.page.isCameraReady = false;
        this.page.handler.removeMessages(4);
        if (this.page.backgroundTask != null) {
            this.page.backgroundTask.cancel(true);
            this.page.backgroundTask = null;
        }
        this.page.stopAllAnimations();
    }
}
