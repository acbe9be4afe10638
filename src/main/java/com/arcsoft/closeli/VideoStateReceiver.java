/*
 * Relays broadcasts to the video activity. The app's network-state action goes to
 * onNetworkStateChanged, while screen-off and user-present set and clear the activity's
 * screenLocked flag, which onResume checks before it builds a player.
 */
package com.arcsoft.closeli;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

/**
 *  播放视频监听事件
 */
class VideoStateReceiver extends BroadcastReceiver{
	final VideoViewActivity activity;

	VideoStateReceiver(VideoViewActivity videoViewActivity)
	{
		activity = videoViewActivity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
		// Intents without an action are ignored.
		if (!TextUtils.isEmpty(action)) {
			if (action.equals("com.closeli.cotcloud.aws.NetworkStateChanged")) {
				activity.onNetworkStateChanged(intent);
			}
			// Tested apart from the network check, so one intent is matched against both.
			if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
				Log.i("VideoViewActivity", "User locked the screen");
				// While this is true, onResume builds no player.
				activity.screenLocked = true;
			} else if (action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
				Log.i("VideoViewActivity", "User unlock the screen");
				activity.screenLocked = false;
			}
		}
	}
}
