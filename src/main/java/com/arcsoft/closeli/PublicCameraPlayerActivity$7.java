/*
 * Listens for talk press and release. Start logs an analytics event, shows the release-to-stop
 * hint and queues message 21 after 200 ms. Stop restores the hold-to-talk hint and posts 22 at
 * once. Both zero the decibel view and remove pending 21 and 22 messages first.
 */
package com.arcsoft.closeli;

import com.arcsoft.closeli.analytics.ActivityTracker;
import com.arcsoft.closeli.analytics.AnalyticsTracker;
import com.arcsoft.closeli.widget.OnTalkListener;
import com.closeli.cotcloud.aws.R;

class PublicCameraPlayerActivity$7 implements OnTalkListener {
    final /* synthetic */ PublicCameraPlayerActivity activity;

    PublicCameraPlayerActivity$7(PublicCameraPlayerActivity publicCameraPlayerActivity) {
        this.activity = publicCameraPlayerActivity;
    }

    public void onTalkStart() {
        // The provider string selects the tracker: one value uses ActivityTracker with a spaced
        // event name, and any other uses AnalyticsTracker with an underscored name.
        if (AppConfig.productType.getAnalyticsProvider().equals("Flurry")) {
            ActivityTracker.logEvent("2-way talk tap start");
        } else {
            AnalyticsTracker.onEvent("2_way_talk_tap_start");
        }
        this.activity.talkHintText.setText(R.string.audio_talk_release_stop);
        this.activity.talkHintText.setTextColor(this.activity.getResources().getColor(R.color.clr_bule_1));
        this.activity.decibelView.setDecibel(0);
        // Removing both first means a release within 200 ms cancels the delayed 21, so
        // startTalking never runs after a quick tap; only 22 is then handled.
        this.activity.handler.removeMessages(21);
        this.activity.handler.removeMessages(22);
        this.activity.handler.sendEmptyMessageDelayed(21, 200);
    }

    public void onTalkStop() {
        this.activity.talkHintText.setText(R.string.audio_talk_hold_talk);
        this.activity.talkHintText.setTextColor(this.activity.getResources().getColor(R.color.videoEdit_color_gray));
        this.activity.decibelView.setDecibel(0);
        this.activity.handler.removeMessages(21);
        this.activity.handler.removeMessages(22);
        // Sent without delay, so stopTalking runs on the next pass of the handler.
        this.activity.handler.sendEmptyMessage(22);
    }
}
