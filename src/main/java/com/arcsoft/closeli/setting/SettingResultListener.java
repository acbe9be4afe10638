package com.arcsoft.closeli.setting;

import android.os.Bundle;

/**
 * Receives what a settings dialog hands back when it closes.
 */
public interface SettingResultListener {
	void onResult(Bundle bundle);
}
