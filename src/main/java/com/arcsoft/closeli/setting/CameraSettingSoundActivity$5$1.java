package com.arcsoft.closeli.setting;

/**
 * Puts a restricted background audio switch back the way it was and tells the user why.
 */
class CameraSettingSoundActivity$5$1 implements Runnable {
    final CameraSettingSoundActivity$5 listener;
    final boolean checked;

    CameraSettingSoundActivity$5$1(CameraSettingSoundActivity$5 listener, boolean checked) {
        this.listener = listener;
        this.checked = checked;
    }

    @Override
    public void run() {
        this.listener.activity.backgroundAudioItem.setChecked(!this.checked, false);
        this.listener.activity.showFailedDialog();
    }
}
