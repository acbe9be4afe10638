package com.arcsoft.closeli;

/**
 * Hears the talk session (on its thread): a camera not ready to listen shows the try-again tip
 * ($21$3), a microphone that fails the error tip ($21$4); the voice level drives the level bar.
 */
class PublicCameraPlayerActivity$21 implements TalkSession.Listener {
    final PublicCameraPlayerActivity activity;

    PublicCameraPlayerActivity$21(PublicCameraPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTalkRetry() {
        this.activity.handler.post(new PublicCameraPlayerActivity$21$3(this));
    }

    @Override
    public void onTalkError() {
        this.activity.handler.post(new PublicCameraPlayerActivity$21$4(this));
    }

    @Override
    public void onLevel(int level) {
        this.activity.decibelView.setDecibel(level);
    }
}
