package com.arcsoft.closeli.setting;

/**
 * Told whether the face choices made in FaceRecognitionFragment were saved.
 */
public interface FaceSettingListener {
	void onFaceSetting(boolean result);
}
