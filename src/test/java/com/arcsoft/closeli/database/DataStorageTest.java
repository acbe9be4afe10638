/*
 * Checks local camera persistence through CameraProvider and the AccountDatabase, WidgetDatabase
 * and GroupDatabase helpers. It also checks the comparator's ordering, CameraManager merging the
 * cloud's camera list with a stored sort order, and ScheduleInfo's conversion from and to
 * ValueInfo. Each test starts from AppTestSupport.freshStart with the provider registered, so
 * resolver calls reach CameraProvider. The camera helper builds rows whose account, order, add
 * time and name decide the query and sort results asserted.
 */
package com.arcsoft.closeli.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Parcel;

import com.arcsoft.closeli.AppTestSupport;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.cloud.CloudCallback;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.AccountBean;
import com.arcsoft.closeli.data.CameraGroup;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.data.CameraWidgetItem;
import com.arcsoft.closeli.data.GroupCameraItem;
import com.arcsoft.closeli.xmpp.ScheduleInfo;
import com.arcsoft.esd.Profile;
import com.arcsoft.esd.ValueInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The phone's camera storage behind its content provider, the camera list order, the account's
 * camera list loaded from the stand-in cloud, and schedule entries to and from setting values.
 */
@RunWith(RobolectricTestRunner.class)
public class DataStorageTest {
    /**
     * The seeded demo account. The cloud test stores a camera under it and then signs in with it.
     */
    private static final String USER = "demo@example.com";

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Before
    public void setUp() {
        AppTestSupport.freshStart();
        // Registers CameraProvider under its authority so the ContentResolver calls below reach
        // it.
        Robolectric.setupContentProvider(CameraProvider.class, CameraProvider.AUTHORITY);
    }

    /**
     * The sort order goes into the constructor. The source id, name and add time are set
     * afterwards.
     */
    private static CameraInfo camera(String account, String src, String name, int order, long added) {
        CameraInfo camera = new CameraInfo(account, order);
        camera.setSrcId(src);
        camera.setDeviceName(name);
        camera.setAddTime(added);
        return camera;
    }

    @Test
    public void providerStoresQueriesAndDeletesCameras() {
        CameraInfo first = camera("a@example.com", "xxxxS_01", "Door", 2, 100L);
        first.setFeature("IPC-200;1.0.3");
        first.setTimeZone("GMT+08:00");
        first.setLocalState(5);
        // The feature string holds a model and a version separated by a semicolon. The stored row
        // reads its model back as the part before it, IPC-200.
        assertTrue(CameraDatabase.getInstance().save(first));
        List<CameraInfo> more = new ArrayList<CameraInfo>();
        more.add(camera("a@example.com", "xxxxS_02", "Yard", 1, 200L));
        more.add(camera("b@example.com", "xxxxS_03", "Shop", 1, 300L));
        // The list save returns the number of cameras saved: here 2, one for each of two accounts.
        assertEquals(2, CameraDatabase.getInstance().save(more));

        List<CameraInfo> stored = AccountDatabase.queryCameras(resolver, "a@example.com");
        assertEquals(2, stored.size());
        assertEquals("xxxxS_02", stored.get(0).getSrcId());
        CameraInfo door = stored.get(1);
        assertEquals("Door", door.getDeviceName());
        assertEquals("IPC-200", door.getModel());
        assertEquals("GMT+08:00", door.getTimeZoneId());
        assertEquals(5, door.getLocalState());

        first.setDeviceName("Front door");
        // Saving the same camera again updates its row instead of adding one, so the count stays
        // 2.
        assertTrue(CameraDatabase.getInstance().save(first));
        assertEquals(2, AccountDatabase.queryCameras(resolver, "a@example.com").size());

        assertTrue(AccountDatabase.deleteCamera(resolver, "a@example.com", "xxxxS_02"));
        stored = AccountDatabase.queryCameras(resolver, "a@example.com");
        assertEquals(1, stored.size());
        assertEquals("Front door", stored.get(0).getDeviceName());

        // A widget and a group that point at the remaining camera give clearUserData more than
        // camera rows to remove.
        WidgetDatabase.saveWidget(resolver, new CameraWidgetItem(7, "a@example.com", "xxxxS_01", "Door", 1));
        CameraGroup group = new CameraGroup("g1", "Home", null);
        group.getCameraItems().add(new GroupCameraItem("xxxxS_01"));
        GroupDatabase.saveGroup(resolver, "a@example.com", group, 0);
        assertEquals(1, GroupDatabase.queryGroup(resolver, "g1").getCameraItems().size());

        assertEquals(3, AccountDatabase.clearUserData(resolver, "a@example.com"));
        assertTrue(AccountDatabase.queryCameras(resolver, "a@example.com").isEmpty());
        assertTrue(WidgetDatabase.queryWidgets(resolver).isEmpty());
        assertNull(GroupDatabase.queryGroup(resolver, "g1"));
        assertEquals(1, AccountDatabase.queryCameras(resolver, "b@example.com").size());
    }

    @Test
    public void camerasSortByOrderThenAddTimeThenName() {
        List<CameraInfo> list = new ArrayList<CameraInfo>();
        list.add(camera("a", "s1", "Zeta", 1, 50L));
        list.add(camera("a", "s2", "Alpha", 0, 90L));
        list.add(camera("a", "s3", "beta", 1, 50L));
        list.add(camera("a", "s4", "Gamma", 1, 10L));
        // Worked order: s2 has order 0 and goes first. The three with order 1 go by add time, so
        // s4 (10) comes before s3 and s1 (both 50). Those two tie and fall back to the name, where
        // beta comes before Zeta, so names compare without regard to case.
        Collections.sort(list, new CameraSortComparator());
        assertEquals("s2", list.get(0).getSrcId());
        assertEquals("s4", list.get(1).getSrcId());
        assertEquals("s3", list.get(2).getSrcId());
        assertEquals("s1", list.get(3).getSrcId());
    }

    @Test
    public void cameraListComesFromTheCloudAndKeepsTheStoredOrder() throws InterruptedException {
        // Stored before sign-in with order -5, so the test can see that the cloud's list keeps the
        // locally stored order.
        CameraDatabase.getInstance().save(camera(USER, "xxxxS_0a1b2c3d4e02", "Front Door", -5, 1L));
        final List<Integer> results = new ArrayList<Integer>();
        assertTrue(CloudService.login(context, USER, "Demo1234", "", "", new CloudCallback() {
            @Override
            public void onResult(int code, AccountBean account) {
                results.add(code);
            }
        }));
        // Waits up to 5000 ms for the login callback, idling the main looper where it is delivered
        // and sleeping 5 ms between passes.
        long end = System.currentTimeMillis() + 5000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertEquals(Integer.valueOf(0), results.get(0));

        CameraManager manager = CameraManager.getInstance();
        // Loading merges the three cloud cameras with the stored row, as the count, the kept order
        // -5 and the model show.
        List<CameraInfo> cameras = manager.loadCameras(context, USER);
        assertNotNull(cameras);
        assertEquals(3, manager.getCameraCount());
        // The id is given in upper case and still matches, so lookups ignore case. findCamera also
        // matches on the id's last 12 characters and, further down, on the MAC address.
        CameraInfo door = manager.getCamera("XXXXS_0A1B2C3D4E02");
        assertNotNull(door);
        assertEquals(-5, door.getSortOrder());
        assertEquals("IPC-200", door.getModel());
        assertTrue(door.isOwner());
        assertEquals(door, manager.findCamera("0a1b2c3d4e02"));
        assertNull(manager.getCamera("xxxxS_unknown"));

        // The profile fetched for the camera supplies the MAC address that the camera then reports
        // and can be found by.
        Profile profile = manager.getProfile(door.getSrcId(), true);
        assertNotNull(profile);
        assertEquals(profile.sMacAddress, door.getMacAddress());
        assertEquals(door, manager.findCamera(profile.sMacAddress));
        CloudService.logout();
    }

    @Test
    public void scheduleGoesToAndFromSettingValuesWithItsSummary() {
        Locale before = Locale.getDefault();
        // Day names and AM/PM text depend on the default locale. It is fixed to US here and put
        // back in finally, even if an assertion fails.
        Locale.setDefault(Locale.US);
        try {
            checkSchedule();
        } finally {
            Locale.setDefault(before);
        }
    }

    private void checkSchedule() {
        CameraInfo cam = camera("a", "xxxxS_01", "Door", 0, 0L);
        // Times are minutes from midnight: 8 * 60 = 480 and 18 * 60 + 30 = 1110. The day mask 0x22
        // sets bits 1 and 5, which the summary shows as Mon, Fri.
        ValueInfo value = new ValueInfo(0x22, 8 * 60, 18 * 60 + 30, true);
        // A value with both a start and an end time reads as TURN_OFF. getSummary(true) writes the
        // times in 24-hour form, while getTimeText(false, false) gives 12-hour AM/PM text.
        ScheduleInfo schedule = ScheduleInfo.fromValueInfo(value, cam);
        assertTrue(schedule.isEnabled());
        assertEquals(ScheduleInfo.TURN_OFF, schedule.getTurnType());
        assertEquals("Mon, Fri 08:00 - 18:30", schedule.getSummary(true));
        assertEquals("8:00 AM - 6:30 PM", schedule.getTimeText(false, false));

        ValueInfo back = schedule.toValueInfo();
        assertEquals(0x22, back.iDay);
        assertEquals(480, back.iStartTime);
        assertEquals(1110, back.iEndTime);
        assertTrue(back.bEnable);

        // A start of -1 reads as TURN_ON. With true, the time text is the end time alone: 7 * 60 =
        // 420 minutes, shown as 07:00.
        ScheduleInfo turnOn = ScheduleInfo.fromValueInfo(new ValueInfo(ScheduleInfo.EVERY_DAY, -1, 7 * 60, false), cam);
        assertEquals(ScheduleInfo.TURN_ON, turnOn.getTurnType());
        assertFalse(turnOn.isEnabled());
        assertEquals("07:00", turnOn.getTimeText(true, false));

        schedule.setSelected(true);
        // setDataPosition(0) rewinds the parcel so CREATOR reads from the start of what was
        // written. The copy must match in text, keep the selected flag and keep the camera's
        // source id.
        Parcel parcel = Parcel.obtain();
        schedule.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ScheduleInfo copy = ScheduleInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(schedule.toString(), copy.toString());
        assertTrue(copy.isSelected());
        assertEquals("xxxxS_01", copy.getSrcId());
    }
}
