package com.arcsoft.closeli.discovery;

/**
 * Plays a step's voice prompt off the main thread. A clip loads in the background, so while it
 * is not ready the play is tried again every retryDelay milliseconds, up to 25 times.
 */
class PlaySoundRunnable implements Runnable {
    private static final int MAX_TRIES = 25;

    final SetUpHorizontalPage page;
    final int index;

    PlaySoundRunnable(SetUpHorizontalPage page, int index) {
        this.page = page;
        this.index = index;
    }

    @Override
    public void run() {
        for (int tries = 0; tries < MAX_TRIES && !this.page.finishing && this.page.soundPlayer != null; tries++) {
            int streamId = this.page.soundPlayer.play(this.index);
            if (streamId != 0) {
                this.page.soundStreamId = streamId;
                this.page.soundPlayingIndex = this.index;
                return;
            }
            try {
                Thread.sleep(this.page.retryDelay);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
