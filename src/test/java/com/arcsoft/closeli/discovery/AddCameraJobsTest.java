/*
 * Drives AddNewDeviceActivity through Robolectric with the demo account signed in and its camera
 * session online, typing into the id and password fields and clicking the add button. Results are
 * checked through the AddCamera broadcast, LeCam's record of the camera's owner and password, and
 * the dialogs and toasts the screen shows. Steps that end asynchronously are awaited with
 * DiscoveryTestSupport.waitFor, which idles the main looper every 10 ms for up to 12 s. The tests
 * check the already-owned camera, the confirmation toasts and the disabled button without waiting.
 */
package com.arcsoft.closeli.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.arcsoft.closeli.AppTestSupport;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.esd.LeCam;
import com.closeli.cotcloud.aws.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Adding a camera by its id and device password (AddNewDeviceActivity), opened as the main
 * screen opens it for setup type 1, against the stand-in's new camera on the LAN.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCameraJobsTest {
    /**
     * Full id of the unowned camera. The tests type only its last 12 characters, yet the broadcast
     * and LeCam use this full form.
     */
    private static final String NEW_CAMERA = "xxxxS_0a1b2c3d4e10";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test starts fresh and signed in: preferences stored as after login, cameras loaded,
        // and the device session awaited until the living-room camera is online.
        DiscoveryTestSupport.signIn(context);
    }

    /** The extras DrawerMainActivity.openAddCamera gives the screen. */
    private AddNewDeviceActivity open(String[] deviceIds) {
        Intent intent = new Intent(context, AddNewDeviceActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.username", CloudService.username);
        intent.putExtra("com.closeli.cotcloud.aws.password", CloudService.password);
        intent.putExtra("com.closeli.cotcloud.aws.cloudtoken", CloudService.getToken());
        intent.putExtra("com.closeli.cotcloud.aws.unifiedID", CloudService.unifiedId);
        intent.putExtra("com.closeli.cotcloud.aws.FromMain", true);
        if (deviceIds != null) {
            intent.putExtra("com.closeli.cotcloud.aws.DeviceIdList", deviceIds);
        }
        // setup() runs the activity through create, start and resume so its fields and button are
        // ready to use.
        return Robolectric.buildActivity(AddNewDeviceActivity.class, intent).setup().get();
    }

    private static void type(AddNewDeviceActivity activity, String id, String password) {
        activity.deviceIdEdit.setText(id);
        activity.passwordEdit.setText(password);
    }

    private static void waitUntilClosed(final AddNewDeviceActivity activity) {
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        });
    }

    private static String latestDialogMessage() {
        // The cast assumes the latest dialog is an AlertDialog, whose shadow gives the message
        // text.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void addByIdAndPasswordPutsTheCameraOnTheAccount() {
        // Listening starts before the screen opens so the AddCamera broadcast is caught.
        List<Intent> added = DiscoveryTestSupport.listen(context, "com.closeli.cotcloud.aws.AddCamera");
        AddNewDeviceActivity activity = open(null);
        type(activity, "0a1b2c3d4e10", "admin");
        // On success the screen finishes. The broadcast carries the full id and the title New
        // Camera, and LeCam lists the demo user as the owner.
        activity.addButton.performClick();
        waitUntilClosed(activity);
        assertEquals(NEW_CAMERA, added.get(0).getStringExtra("com.closeli.cotcloud.aws.src"));
        assertEquals("New Camera", added.get(0).getStringExtra("com.closeli.cotcloud.aws.Title"));
        assertEquals(AppTestSupport.DEMO_USER, LeCam.getOwner(NEW_CAMERA).user);
    }

    @Test
    public void addChecksItsFieldsTheDevicePasswordAndTheAccountsCameras() {
        AddNewDeviceActivity activity = open(new String[] {AppTestSupport.LIVING_ROOM});
        type(activity, "0a1b2c3d4e10", "");
        // The add button stays disabled while either field is empty.
        assertFalse(activity.addButton.isEnabled());
        type(activity, "", "admin");
        assertFalse(activity.addButton.isEnabled());

        type(activity, "0a1b2c3d4e10", "wrong");
        // A wrong device password gives a dialog with the invalid_password text, and the camera
        // gets no owner.
        activity.addButton.performClick();
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        assertEquals(context.getString(R.string.invalid_password), latestDialogMessage());
        assertEquals(null, LeCam.getOwner(NEW_CAMERA));

        // a camera the account already has (matched on the id's last 12 characters): the screen closes
        type(activity, "0A1B2C3D4E01", "admin");
        activity.addButton.performClick();
        // No wait here: the match against the DeviceIdList extra ends the screen within the click.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCameraWithoutPasswordGetsTheOneTypedAndConfirmed() {
        // With an empty device password, the test expects the confirmation field to appear instead
        // of the camera being added at once.
        LeCam.getCamera(NEW_CAMERA).devicePassword = ""; // a camera fresh from the factory
        final AddNewDeviceActivity activity = open(null);
        type(activity, "0a1b2c3d4e10", "n3wPass");
        activity.addButton.performClick();
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.confirmPasswordEdit.getVisibility() == View.VISIBLE;
            }
        });
        // While confirming, the id field is disabled, so the id cannot change between the two
        // steps.
        assertFalse(activity.deviceIdEdit.isEnabled());
        activity.confirmPasswordEdit.setText("n3wPass");
        activity.addButton.performClick();
        waitUntilClosed(activity);
        // The confirmed password is set on the camera, and the camera is added to the account.
        assertEquals("n3wPass", LeCam.getCamera(NEW_CAMERA).devicePassword);
        assertEquals(AppTestSupport.DEMO_USER, LeCam.getOwner(NEW_CAMERA).user);
    }

    @Test
    public void newPasswordChecksTheConfirmationAndRetriesAFailedSetup() {
        LeCam.getCamera(NEW_CAMERA).devicePassword = "";
        // the account password kept by the login screen is no longer the account's
        PreferenceStore.getInstance(context, "GeneralInfo").putString("com.closeli.cotcloud.aws.password", "stale").commit();
        // The test expects the attempt after confirmation to fail into retryDialog with the
        // add_device_failed text, and its positive button to retry the setup to success.
        final AddNewDeviceActivity activity = open(null);
        type(activity, "0a1b2c3d4e10", "n3wPass");
        activity.addButton.performClick();
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return activity.confirmPasswordEdit.getVisibility() == View.VISIBLE;
            }
        });
        // An empty confirmation gives an invalid_password toast and a different one gives
        // invalidconfirmpassword. Both are read right after the click, with no wait.
        activity.addButton.performClick();
        assertEquals(context.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        activity.confirmPasswordEdit.setText("other");
        activity.addButton.performClick();
        assertEquals(context.getString(R.string.invalidconfirmpassword), ShadowToast.getTextOfLatestToast());

        activity.confirmPasswordEdit.setText("n3wPass");
        activity.addButton.performClick();
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // retryDialog is checked for null before isShowing because it is read while the
                // screen may not have shown it yet.
                return activity.retryDialog != null && activity.retryDialog.isShowing();
            }
        });
        assertEquals(context.getString(R.string.add_device_failed),
                shadowOf(activity.retryDialog).getMessage().toString());
        activity.retryDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntilClosed(activity);
        assertEquals(AppTestSupport.DEMO_USER, LeCam.getOwner(NEW_CAMERA).user);
    }
}
