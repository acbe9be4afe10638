/*
 * Drives the guided QR setup of DeviceSetupActivity through its SetUpHorizontalPage, clicking the
 * views a user would, and checks the page's step, its panels and what LeCam records for the
 * camera. open builds the activity and takes the page from its private setupController field by
 * reflection. showCode walks the button and Wi-Fi pages to the QR code, and the register button
 * then starts a wait that ends on the success or failed panel. runForResult covers the editor
 * screens the success panel starts for a result: it builds the started screen, lets an Editor act
 * on it, waits for it to finish and hands its result back to the page's activity. Every test signs
 * in first through DiscoveryTestSupport.signIn.
 */
package com.arcsoft.closeli.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.closeli.AppTestSupport;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.setting.CameraSettingDeviceNameEditActivity;
import com.arcsoft.closeli.setting.CameraSettingTimezoneEditActivity;
import com.arcsoft.closeli.utils.PermissionUtils;
import com.arcsoft.closeli.utils.TimeZoneUtils;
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

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/**
 * The guided QR setup (DeviceSetupActivity with its SetUpHorizontalPage) as the main screen's
 * "add camera" and a camera's "change Wi-Fi" open it, against the stand-in: a new camera on the
 * LAN reads the code the page shows and joins the account it names.
 */
@RunWith(RobolectricTestRunner.class)
public class QrSetupJobsTest {
    /**
     * NEW_CAMERA is the camera the add flows expect to join the account; PORCH starts on the
     * friend account and is released from it in addAnotherCameraWaitsForANewOne.
     */
    static final String NEW_CAMERA = "xxxxS_0a1b2c3d4e10";
    static final String PORCH = "xxxxS_0a1b2c3d4e04";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        DiscoveryTestSupport.signIn(context);
    }

    /** The extras DrawerMainActivity.openAddCamera gives the setup screen of setup type 3. */
    private Intent addCamera() {
        // The credentials come from CloudService, which the sign-in in setUp has filled.
        Intent intent = new Intent(context, DeviceSetupActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.username", CloudService.username);
        intent.putExtra("com.closeli.cotcloud.aws.password", CloudService.password);
        intent.putExtra("com.closeli.cotcloud.aws.cloudtoken", CloudService.getToken());
        intent.putExtra("com.closeli.cotcloud.aws.unifiedID", CloudService.unifiedId);
        intent.putExtra("com.closeli.cotcloud.aws.FromMain", true);
        // The camera type extra is only put when HemuCameraTypes offers exactly one type; with
        // more, the intent carries none.
        if (HemuCameraTypes.getTypes().length == 1) {
            intent.putExtra("com.closeli.cotcloud.aws.AddHeMuCameraType", HemuCameraTypes.getTypes()[0]);
        }
        return intent;
    }

    static SetUpHorizontalPage open(Intent intent) {
        // setup drives the activity through create, start and resume; idleFor then lets the work
        // it posted run before the page is read.
        Activity activity = Robolectric.buildActivity(DeviceSetupActivity.class, intent).setup().get();
        AppTestSupport.idleFor(10);
        try {
            // The field is private, so it is read by reflection; a renamed field or failed access
            // becomes an AssertionError that fails the test instead of a checked exception.
            Field field = DeviceSetupActivity.class.getDeclaredField("setupController");
            field.setAccessible(true);
            return (SetUpHorizontalPage) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Power, button, then the Wi-Fi page: name and password typed, on to the QR code. */
    static void showCode(SetUpHorizontalPage page, String ssid, String password) {
        // Only the add-camera flow has the power page; the change-Wi-Fi flow starts on the button
        // page.
        if (page.isAddCamera) {
            page.step1Page.findViewById(R.id.prepare_next).performClick();
        }
        page.step2Page.findViewById(R.id.prepare_next).performClick();
        // Each step is asserted, so a page that refuses its input stops the test where it stuck.
        assertEquals(SetupStep.Step_SetWifi, page.step);
        page.wifiNameEdit.setText(ssid);
        page.wifiPasswordEdit.setText(password);
        page.step5Page.findViewById(R.id.btn_generate_qr).performClick();
        assertEquals(SetupStep.Step_ShowQrCode, page.step);
        // A non-null drawable shows the QR image was generated.
        assertNotNull(((ImageView) page.step6Page.findViewById(R.id.qrcode_image)).getDrawable());
    }

    static boolean shown(SetUpHorizontalPage page, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The QR code shown, the camera heard: the wait ends on the success panel. */
    private SetUpHorizontalPage addTheNewCamera() {
        final SetUpHorizontalPage page = open(addCamera());
        showCode(page, "HomeNet", "secret");
        // The page switches to Step_Waiting as soon as register is clicked, before any camera
        // answers.
        page.step6Page.findViewById(R.id.btn_register).performClick();
        assertEquals(SetupStep.Step_Waiting, page.step);
        waitForSuccess(page);
        return page;
    }

    private static void waitForSuccess(final SetUpHorizontalPage page) {
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return shown(page, R.id.scan_qrcode_suc);
            }
        });
    }

    /** Runs the screen that the page started for a result (request 0) and hands its result back. */
    private static <T extends Activity> T runForResult(SetUpHorizontalPage page, Class<T> type, Editor<T> editor) {
        // The intent the page started for a result is taken, then checked for the expected screen
        // class and an AddCamera extra of true.
        Intent started = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("com.closeli.cotcloud.aws.AddCamera", false));
        // The editor screen is built from that same intent, so it sees the extras the page gave
        // it.
        final T screen = Robolectric.buildActivity(type, started).setup().get();
        editor.edit(screen);
        // The editor is done once it calls finish, which here follows the editor's own click.
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return screen.isFinishing();
            }
        });
        // receiveResult passes the editor's result code and intent to the page's activity, matched
        // to the started intent, so the page handles them as it would a real result.
        shadowOf(page.activity).receiveResult(started, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        return screen;
    }

    /** What the user does on a screen started for a result. */
    interface Editor<T> {
        /**
         * Tests pass an anonymous implementation that types into and clicks the screen it is
         * given.
         */
        void edit(T screen);
    }

    @Test
    public void qrSetupPutsTheNewCameraOnTheAccount() {
        // After the success panel the camera is owned by the demo user, has joined HomeNet, and
        // the page holds its id and shows its name.
        SetUpHorizontalPage page = addTheNewCamera();
        assertEquals(AppTestSupport.DEMO_USER, LeCam.getOwner(NEW_CAMERA).user);
        assertEquals("HomeNet", LeCam.getCamera(NEW_CAMERA).ssid);
        assertEquals(NEW_CAMERA, page.sourceId);
        assertEquals("New Camera", ((TextView) page.findViewById(R.id.current_device_name)).getText().toString());
    }

    @Test
    public void successPanelNamesTheCameraAndOkSendsItsTimeZone() {
        final SetUpHorizontalPage page = addTheNewCamera();
        // The success panel shows the area with the name and time-zone rows.
        assertTrue(shown(page, R.id.ll_set_area));
        page.findViewById(R.id.ll_set_device_name).performClick();
        // The name editor is given "Porch" and OK; the page's label changes only after the result
        // is handed back.
        runForResult(page, CameraSettingDeviceNameEditActivity.class, new Editor<CameraSettingDeviceNameEditActivity>() {
            @Override
            public void edit(CameraSettingDeviceNameEditActivity screen) {
                ((TextView) screen.findViewById(R.id.device_name_edit_et_name)).setText("Porch");
                screen.findViewById(R.id.device_name_edit_btn_ok).performClick();
            }
        });
        assertEquals("Porch", ((TextView) page.findViewById(R.id.current_device_name)).getText().toString());

        // The receiver is registered before OK, because OK is what sends the time zone.
        List<Intent> zones = DiscoveryTestSupport.listen(context, "com.closeli.cotcloud.aws.SetDeviceTimeZone");
        page.findViewById(R.id.btn_ok).performClick();
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return page.activity.isFinishing();
            }
        });
        // The zone broadcast names the camera and the new name is stored on it; the value under
        // settings key 18 must start with the phone's zone id and a space, so a default of
        // "Europe/Berlin" must give a value that begins "Europe/Berlin ".
        assertEquals(NEW_CAMERA, zones.get(0).getStringExtra("com.closeli.cotcloud.aws.src"));
        assertEquals("Porch", LeCam.getCamera(NEW_CAMERA).name);
        // no zone was picked: the phone's own zone is what the camera gets
        assertTrue(String.valueOf(LeCam.getSettings(NEW_CAMERA).get(18)).startsWith(TimeZone.getDefault().getID() + " "));
    }

    @Test
    public void aPickedZoneIsSentByItsEditorAndOkOnlyCloses() {
        final SetUpHorizontalPage page = addTheNewCamera();
        // The time-zone row starts the zone editor for a result.
        page.findViewById(R.id.ll_set_time_zone).performClick();
        final String[] picked = new String[1];
        runForResult(page, CameraSettingTimezoneEditActivity.class, new Editor<CameraSettingTimezoneEditActivity>() {
            @Override
            public void edit(CameraSettingTimezoneEditActivity screen) {
                // The editor's list can fill later, so the test waits for more than 3 rows, which
                // makes sure index 3 exists before the fourth row is clicked.
                final ListView list = (ListView) screen.findViewById(R.id.timezone_edit_lv_timezone_list);
                DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
                    @Override
                    public boolean holds() {
                        return list.getAdapter().getCount() > 3;
                    }
                });
                list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
            }
        });
        // The editor itself sent the zone: settings key 18 has changed before OK is pressed, and
        // the page's timeZoneId and label match it.
        String zone = String.valueOf(LeCam.getSettings(NEW_CAMERA).get(18));
        assertEquals(zone, page.timeZoneId);
        assertEquals(TimeZoneUtils.getDisplayName(context, zone),
                ((TextView) page.findViewById(R.id.current_time_zone)).getText().toString());
        // With a zone already sent, OK finishes at once with no wait, and the stored zone stays
        // the same.
        page.findViewById(R.id.btn_ok).performClick();
        assertTrue(page.activity.isFinishing());
        assertEquals(zone, String.valueOf(LeCam.getSettings(NEW_CAMERA).get(18)));
    }

    @Test
    public void aZoneTheCameraDoesNotTakeEndsOnTheFailureDialog() {
        SetUpHorizontalPage page = addTheNewCamera();
        // An off-line camera cannot take the zone, so OK ends on a dialog with the
        // dialog_timezone_failed text and the activity stays open.
        LeCam.getCamera(NEW_CAMERA).online = false;
        page.findViewById(R.id.btn_ok).performClick();
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.dialog_timezone_failed), shadowOf(dialog).getMessage().toString());
        assertFalse(page.activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive button posted, after which the activity is finishing.
        AppTestSupport.idleFor(0);
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void qrAndWifiPagesTakeThePhonesWidth() {
        SetUpHorizontalPage page = open(addCamera());
        showCode(page, "HomeNet", "secret");
        AppTestSupport.idleFor(0);
        // The QR image must lie inside the content view's left and right padding, and the Wi-Fi
        // page's content must be exactly as wide as its page.
        View content = page.step6Page.findViewById(R.id.setup_step6);
        View code = page.step6Page.findViewById(R.id.qrcode_image);
        assertTrue(code.getLeft() >= content.getPaddingLeft());
        assertTrue(code.getRight() <= content.getWidth() - content.getPaddingRight());
        assertEquals(page.step5Page.getWidth(), page.step5Page.findViewById(R.id.setup_step5).getWidth());
    }

    @Test
    public void addAnotherCameraWaitsForANewOne() {
        // Add another resets the page for a second camera.
        SetUpHorizontalPage page = addTheNewCamera();
        page.findViewById(R.id.btn_addnew).performClick();
        showCode(page, "HomeNet", "secret");
        page.step6Page.findViewById(R.id.btn_register).performClick();
        // With NEW_CAMERA already added, idling for scanTimeoutMillis ends this second wait on the
        // failed panel.
        AppTestSupport.idleFor(page.scanTimeoutMillis);
        assertTrue(shown(page, R.id.addnew_failed));

        // the friend gives up its camera, and its setup button is pressed
        LeCam.login("friend@example.com", "Friend1234");
        // The camera is unregistered with the friend's token, put on the LAN and put in setup mode
        // before the code is shown again.
        LeCam.unregisterDevice(LeCam.getAccount("friend@example.com").token, PORCH, false);
        LeCam.getCamera(PORCH).onLan = true;
        LeCam.pressSetupButton(PORCH);
        // Try again goes back to the button page, so the power page is not clicked and the Wi-Fi
        // fields still hold HomeNet and secret when the code is generated.
        page.findViewById(R.id.btn_reset).performClick(); // try again: back to the button page
        page.step2Page.findViewById(R.id.prepare_next).performClick();
        page.step5Page.findViewById(R.id.btn_generate_qr).performClick();
        page.step6Page.findViewById(R.id.btn_register).performClick();
        waitForSuccess(page);
        assertEquals(PORCH, page.sourceId);
    }

    @Test
    public void wifiPageChecksTheNameAndAsksBeforeAnOpenNetwork() {
        SetUpHorizontalPage page = open(addCamera());
        page.step1Page.findViewById(R.id.prepare_next).performClick();
        page.step2Page.findViewById(R.id.prepare_next).performClick();
        View next = page.step5Page.findViewById(R.id.btn_generate_qr);

        // An empty network name shows the network_empty toast and the page stays on Step_SetWifi.
        page.wifiNameEdit.setText("");
        next.performClick();
        assertEquals(context.getString(R.string.network_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(SetupStep.Step_SetWifi, page.step);

        // An empty password asks first, with the setup_wifi_not_scure message.
        page.wifiNameEdit.setText("HomeNet");
        page.wifiPasswordEdit.setText("");
        next.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.setup_wifi_not_scure), shadowOf(ask).getMessage().toString());
        // The negative button keeps the page on the Wi-Fi step; a second try answered with the
        // positive button moves on to the QR code.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idleFor(0);
        assertEquals(SetupStep.Step_SetWifi, page.step);
        next.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleFor(0);
        assertEquals(SetupStep.Step_ShowQrCode, page.step);
    }

    /**
     * Builds a scan result for the shadow Wi-Fi manager: WPA2 capabilities and a level of -50.
     */
    private static ScanResult network(String ssid, int frequency) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // The last BSSID digit is abs(hashCode % 10), always 0 to 9; a remainder of -3 gives
        // "02:00:00:00:00:03", and two names can share one BSSID.
        result.BSSID = "02:00:00:00:00:0" + Math.abs(ssid.hashCode() % 10);
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        result.level = -50;
        result.frequency = frequency;
        return result;
    }

    @Test
    public void networkListNeedsLocationAndOffersOnlyHomeNetworksOf2Ghz() {
        SetUpHorizontalPage page = open(addCamera());
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Four networks: HomeNet at 2437 MHz, Fast5G at 5180 MHz, one with an empty SSID and one
        // named with the camera's own Wi-Fi prefix at 2462 MHz; only HomeNet may be offered.
        shadowOf(wifi).setScanResults(Arrays.asList(network("HomeNet", 2437), network("Fast5G", 5180),
                network("", 2412), network(context.getString(R.string.camera_wifi_prefix) + "0A1B", 2462)));
        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // no location permission: it is asked for, no list yet
        page.wifiIconView.performClick();
        // Without the location permission the icon asks for it and opens no list, so the dialog is
        // either absent or not showing.
        assertTrue(page.dialog == null || !page.dialog.isShowing());

        // With the permission granted but GPS off, the icon opens the location service dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.LOCATION_PERMISSIONS);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        page.wifiIconView.performClick();
        assertEquals(context.getString(R.string.location_service_title),
                shadowOf((AlertDialog) page.dialog).getTitle().toString());

        // With GPS on, exactly one row is listed, and clicking it fills the name field with
        // HomeNet.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        page.wifiIconView.performClick();
        assertEquals(1, page.dialogListView.getAdapter().getCount());
        page.dialogListView.performItemClick(null, 0, 0);
        assertEquals("HomeNet", page.wifiNameEdit.getText().toString());
    }

    @Test
    public void noCameraAnswersSoTheWaitEndsOnTheFailedPanel() {
        LeCam.getCamera(NEW_CAMERA).ssid = "OtherNet"; // no camera waits for a code
        SetUpHorizontalPage page = open(addCamera());
        showCode(page, "HomeNet", "secret");
        page.step6Page.findViewById(R.id.btn_register).performClick();
        // Idling for scanTimeoutMillis lets the wait time out on the failed panel, with the
        // success panel hidden.
        AppTestSupport.idleFor(page.scanTimeoutMillis);
        assertTrue(shown(page, R.id.addnew_failed));
        assertFalse(shown(page, R.id.scan_qrcode_suc));
        // the failed panel's 5 GHz question explains that the camera needs a 2.4 GHz network
        page.findViewById(R.id.btn_conn_5g).performClick();
        // The 5 GHz button on the failed panel opens a dialog with the setup_connect_5g_tip text.
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.setup_connect_5g_tip), shadowOf(tip).getMessage().toString());
    }

    @Test
    public void changeWifiReportsTheCameraBackOnTheNewNetwork() {
        // The change-Wi-Fi intent names the camera in src, sets qrcodeisforaddcamera to false and
        // gives camera type 0; showCode checks isAddCamera to decide whether to skip the power
        // page.
        Intent intent = new Intent(context, DeviceSetupActivity.class);
        intent.putExtra("com.closeli.cotcloud.aws.username", AppTestSupport.DEMO_USER);
        intent.putExtra("com.closeli.cotcloud.aws.password", CloudService.password);
        intent.putExtra("com.closeli.cotcloud.aws.src", AppTestSupport.LIVING_ROOM);
        intent.putExtra("com.closeli.cotcloud.aws.cloudtoken", CloudService.getToken());
        intent.putExtra("com.closeli.cotcloud.aws.unifiedID", CloudService.unifiedId);
        intent.putExtra("com.closeli.cotcloud.aws.qrcodeisforaddcamera", false);
        intent.putExtra("com.closeli.cotcloud.aws.AddHeMuCameraType", 0);
        final SetUpHorizontalPage page = open(intent);
        // The camera is put in setup mode before the code is shown, so it can read it.
        LeCam.pressSetupButton(AppTestSupport.LIVING_ROOM);
        showCode(page, "OfficeNet", "secret2");
        page.step6Page.findViewById(R.id.btn_register).performClick();
        // The flow ends on an AlertDialog that is showing, with the set_wifi_success text, and the
        // camera now on OfficeNet.
        DiscoveryTestSupport.waitFor(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.set_wifi_success), shadowOf(dialog).getMessage().toString());
        assertEquals("OfficeNet", LeCam.getCamera(AppTestSupport.LIVING_ROOM).ssid);
    }
}
