/*
 * Drives SmartSuiteSettingsActivity under Robolectric with intents built by suite(), which carries
 * a page address and a camera id. One test loads the page, follows the settings entry into
 * CameraSettingActivity and leaves through the back logo. The other shows two cases: with no
 * camera id, the settings entry is hidden; with an empty address, the activity finishes during
 * creation, so that case runs only create().
 */
package com.arcsoft.closeli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.arcsoft.closeli.setting.CameraSettingActivity;
import com.closeli.cotcloud.aws.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The smart-suite page: its web page, the entry to the camera's settings, and no page without an address. */
@RunWith(RobolectricTestRunner.class)
public class SmartSuiteSettingsActivityTest {
    /**
     * Either extra may be null or empty; the second test passes a null id and an empty address to
     * reach the hidden-entry and no-page branches.
     */
    private static Intent suite(String url, String src) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartSuiteSettingsActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws..url", url);
        intent.putExtra("com.closeli.cotcloud.aws.src", src);
        return intent;
    }

    @Test
    public void suitePageLoadsItsAddressAndOpensTheCameraSettings() {
        SmartSuiteSettingsActivity activity = Robolectric.buildActivity(SmartSuiteSettingsActivity.class,
                suite("file:///android_asset/suite.html", AppTestSupport.LIVING_ROOM)).setup().get();
        WebView web = activity.findViewById(R.id.suite_settings_wv_view);
        assertEquals("file:///android_asset/suite.html", shadowOf(web).getLastLoadedUrl());
        View settings = activity.findViewById(R.id.suite_settings);
        assertEquals(View.VISIBLE, settings.getVisibility());
        // The click's intent is recorded on the activity's shadow rather than started, so
        // getNextStartedActivity reads it back and shows the camera id was handed on.
        settings.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraSettingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(AppTestSupport.LIVING_ROOM, opened.getStringExtra("com.closeli.cotcloud.aws.src"));

        activity.findViewById(R.id.suite_settings_back_logo).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutCameraNoSettingsEntryAndWithoutAddressNoPage() {
        SmartSuiteSettingsActivity activity = Robolectric.buildActivity(SmartSuiteSettingsActivity.class,
                suite("file:///android_asset/suite.html", null)).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.suite_settings).getVisibility());

        // Only create() is run, and the activity is already finishing, so an empty address is
        // turned away before start or resume.
        SmartSuiteSettingsActivity empty = Robolectric.buildActivity(SmartSuiteSettingsActivity.class,
                suite("", AppTestSupport.LIVING_ROOM)).create().get();
        assertTrue(empty.isFinishing());
    }
}
