/*
 * Drives the camera's timed-snapshot setting and one clip image screen end to end under
 * Robolectric, against the fake LeCam camera and cloud. Each test signs in and starts with no
 * local copy of the image at SAVED, then opens screens through the settings page by following the
 * intents they start. The shared helpers open the clip image list, wait until its single image has
 * loaded, click it and wait for the image screen's bitmap. The tests then check what reaches the
 * camera and the cloud, the files left on disk, toasts and the result each screen hands back.
 */
package com.arcsoft.closeli.setting;

import static com.arcsoft.closeli.AppTestSupport.LIVING_ROOM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.arcsoft.closeli.AppTestSupport;
import com.arcsoft.closeli.StoragePaths;
import com.arcsoft.esd.LeCam;
import com.closeli.cotcloud.aws.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

/** Jobs 5 and 6: the timed-snapshot setting and one clip image. */
@RunWith(RobolectricTestRunner.class)
public class ClipImageJobsTest {

    /**
     * Local copy of the camera's one clip image, named after its title "Motion at door" with a
     * .jpg suffix; the rename test expects it to move to "Doorstep.jpg" in the same folder.
     */
    private static final File SAVED = new File(StoragePaths.getClipImageDir() + "Motion at door.jpg");

    @Before
    public void signIn() {
        SettingJobs.signIn();
        // the phone's picture folder is there, with no copy of the camera's image yet
        SAVED.getParentFile().getParentFile().mkdirs();
        // Deleted here so that any copy a test finds was written by the screen during that test.
        SAVED.delete();
    }

    /** The clip image screen as the camera's clip image list opens it for its first image. */
    private static CameraSettingClipImagesSeeImageActivity openFirstImage() {
        // The list screen loads its images in the background, so the test waits for the adapter to
        // hold exactly one row before clicking row 0.
        CameraSettingActivity settings = SettingJobs.openSettings(LIVING_ROOM);
        Intent entry = SettingJobs.clickAndFollow(settings, settings.findViewById(R.id.camera_setting_siv_clip_image_watch));
        CameraSettingClipImagesActivity images = SettingJobs.start(CameraSettingClipImagesActivity.class, entry).get();
        final ListView list = images.findViewById(R.id.clip_images_lv_images);
        SettingJobs.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter().getCount() == 1;
            }
        });
        list.performItemClick(null, 0, 0);
        return showImage(shadowOf(images).getNextStartedActivity());
    }

    /**
     * Starts the image screen from any intent and returns only after its bitmap is non-null, since
     * loading runs off the test thread.
     */
    private static CameraSettingClipImagesSeeImageActivity showImage(Intent intent) {
        final CameraSettingClipImagesSeeImageActivity screen = SettingJobs.start(CameraSettingClipImagesSeeImageActivity.class,
                intent).get();
        SettingJobs.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return screen.bitmap != null;
            }
        });
        return screen;
    }

    @Test
    public void snapshotSwitchAndLevelAreSentAndBackReturnsTheLevel() {
        Map<Integer, Object> camera = LeCam.getSettings(LIVING_ROOM);
        // The level the screen later sends is read back from 0xFF0001, next to this switch key.
        camera.put(0xFF0002, false); // timed snapshots are off
        CameraSettingActivity settings = SettingJobs.openSettings(LIVING_ROOM);
        Intent entry = SettingJobs.clickAndFollow(settings, settings.findViewById(R.id.camera_setting_siv_clip_image_setting));
        CameraSettingClipImagesSettingActivity screen = SettingJobs.start(CameraSettingClipImagesSettingActivity.class, entry).get();
        // With the switch off, the level controls stay hidden until the switch is turned on.
        assertEquals(View.GONE, screen.seekBarLayout.getVisibility());

        screen.switcher.performClick();
        SettingJobs.settle();
        assertEquals(Boolean.TRUE, camera.get(0xFF0002));
        assertEquals(View.VISIBLE, screen.seekBarLayout.getVisibility());

        // Worked example: progress 100 followed by a stop-tracking event gives the label "Every 5
        // hours", and going back then sends level 4.
        screen.seekBar.setProgress(100);
        shadowOf(screen.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(screen.seekBar);
        assertEquals("Every 5 hours", screen.timeView.getText().toString());
        // Going back is what sends the level and finishes the screen; the result carries the same
        // level 4 and the switch state.
        screen.onBackPressed();
        SettingJobs.settle();
        assertEquals(4, camera.get(0xFF0001));
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("com.closeli.cotcloud.aws.ResultActionSetClipImageTime", result.getAction());
        assertEquals(4, result.getIntExtra("com.closeli.cotcloud.aws.Setting_clip_image_current_level", 0));
        assertTrue(result.getBooleanExtra("com.closeli.cotcloud.aws.Setting_clip_image_status", false));
    }

    @Test
    public void clipImageIsShownSavedRenamedSharedAndDeleted() {
        final CameraSettingClipImagesSeeImageActivity screen = openFirstImage();
        assertEquals("Motion at door", screen.titleView.getText().toString());
        assertEquals(screen.bitmap, ((BitmapDrawable) screen.imageView.getDrawable()).getBitmap());

        // openFirstImage already wrote the local copy, so this delete must succeed; the download
        // button then has to write it again.
        assertTrue(SAVED.delete());
        screen.findViewById(R.id.activity_see_clip_image_download).performClick();
        assertTrue(SAVED.exists());

        screen.findViewById(R.id.activity_see_clip_image_share).performClick();
        assertTrue(screen.shareDialog.isShowing());
        screen.shareDialog.dismiss();

        screen.findViewById(R.id.activity_see_clip_image_rename).performClick();
        AlertDialog rename = SettingJobs.latestDialog();
        EditText name = rename.findViewById(R.id.rename_dlg_input_new_name);
        // An empty name is refused with a toast and leaves the dialog open; the unchanged name
        // then closes it but sets no result, so nothing counts as renamed.
        name.setText("");
        SettingJobs.press(rename, DialogInterface.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.clip_name_empty), SettingJobs.lastToast());
        name.setText("Motion at door");
        SettingJobs.press(rename, DialogInterface.BUTTON_POSITIVE);
        assertFalse(rename.isShowing());
        assertNull(shadowOf(screen).getResultIntent());

        screen.findViewById(R.id.activity_see_clip_image_rename).performClick();
        rename = SettingJobs.latestDialog();
        ((EditText) rename.findViewById(R.id.rename_dlg_input_new_name)).setText("Doorstep");
        synchronized (LeCam.class) { // the cloud is slow to answer; the screen does not wait on it
            // The title is checked while the monitor is still held, so it must still show the old
            // name; the new name is only polled for after the block ends.
            SettingJobs.press(rename, DialogInterface.BUTTON_POSITIVE);
            assertEquals("Motion at door", screen.titleView.getText().toString());
        }
        SettingJobs.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return "Doorstep".equals(screen.titleView.getText().toString());
            }
        });
        // The rename reaches the cloud list, the screen's result, and the local file, which now
        // exists only under the new name.
        assertEquals("Doorstep.jpg", LeCam.getImages(LIVING_ROOM).get(0).name);
        assertEquals("com.closeli.cotcloud.aws.ResultActionSetClipImageRename", shadowOf(screen).getResultIntent().getAction());
        final File renamed = new File(StoragePaths.getClipImageDir() + "Doorstep.jpg");
        assertTrue(renamed.exists());
        assertFalse(SAVED.exists());

        synchronized (LeCam.class) {
            // While the monitor is held, the screen must not finish after 100 ms; once it is
            // released the test waits until the screen finishes and the renamed local file is
            // gone.
            screen.findViewById(R.id.activity_see_clip_image_delete).performClick();
            AppTestSupport.idleFor(100);
            assertFalse(screen.isFinishing());
        }
        SettingJobs.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return screen.isFinishing() && !renamed.exists();
            }
        });
        assertTrue(LeCam.getImages(LIVING_ROOM).isEmpty());
        // RESULT_OK is what tells the list screen that the image was deleted.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aSavedCopyIsShownAndDeleteNeedsANetworkAndARefusedRenameSaysSo() {
        CameraSettingClipImagesSeeImageActivity screen = openFirstImage();
        // Opening the image is enough to write the local copy.
        assertTrue(SAVED.exists());

        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, delete only shows a toast: the cloud keeps its one image and the
        // screen stays open.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.findViewById(R.id.activity_see_clip_image_delete).performClick();
        AppTestSupport.idleFor(100);
        assertEquals(screen.getString(R.string.warning_network_needed), SettingJobs.lastToast());
        assertEquals(1, LeCam.getImages(LIVING_ROOM).size());
        assertFalse(screen.isFinishing());

        // The image is removed from the cloud behind the screen's back, so the rename that follows
        // fails with a toast and sets no result.
        assertEquals(LeCam.OK, LeCam.deleteImage("img-1", LIVING_ROOM)); // deleted on another phone
        screen.findViewById(R.id.activity_see_clip_image_rename).performClick();
        AlertDialog rename = SettingJobs.latestDialog();
        ((EditText) rename.findViewById(R.id.rename_dlg_input_new_name)).setText("Doorstep");
        SettingJobs.press(rename, DialogInterface.BUTTON_POSITIVE);
        final String failed = screen.getString(R.string.clip_rename_failed);
        SettingJobs.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return failed.equals(SettingJobs.lastToast());
            }
        });
        assertNull(shadowOf(screen).getResultIntent());

        // The same intent is opened again; the cloud no longer maps the image path to an id, yet
        // the screen still gets a bitmap and shows it while the local copy is still on disk.
        CameraSettingClipImagesSeeImageActivity again = showImage(screen.getIntent());
        assertNull(LeCam.getImageIdAt("images/img-1.jpg"));
        assertEquals(again.bitmap, ((BitmapDrawable) again.imageView.getDrawable()).getBitmap());
    }
}
