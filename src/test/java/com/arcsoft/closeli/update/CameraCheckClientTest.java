/*
 * Drives two checks in CameraCheckClient, the firmware check for one camera and the app-version
 * check for another, and records each callback's values in lists. The callbacks may run on another
 * thread, so every list is synchronized. Each test waits with await until onResult has added a
 * value, then asserts on whatever the other callbacks collected by that point. The firmware check
 * is asked about GARAGE and the app check about LIVING_ROOM.
 */
package com.arcsoft.closeli.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.arcsoft.closeli.AppTestSupport;
import com.arcsoft.esd.CheckCameraRet;
import com.arcsoft.esd.CheckClientRet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The firmware and app checks as the main screens call them, against the stand-in's seed: the
 * garage camera runs firmware 1.0.1 while the other camera of its model runs 1.0.3.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraCheckClientTest {
    private static final String GARAGE = "xxxxS_0a1b2c3d4e03";
    private static final String LIVING_ROOM = "xxxxS_0a1b2c3d4e01";

    /**
     * Polls for up to 5000 ms, idling the main looper every 5 ms so that callbacks posted to the
     * main thread are delivered. The last idle drains anything posted just as the list filled. A
     * list still empty at the deadline fails with "no answer", not a hang.
     */
    private static void await(List<?> answers) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
        assertFalse("no answer", answers.isEmpty());
    }

    @Before
    public void freshStart() {
        AppTestSupport.freshStart();
    }

    @Test
    public void aCameraBehindItsModelIsOfferedTheNewerFirmware() throws InterruptedException {
        // Each callback writes into its own list, so the assertions can tell which callback fired,
        // how often, and with what.
        final List<CheckCameraRet> answers = Collections.synchronizedList(new ArrayList<CheckCameraRet>());
        final List<Integer> results = Collections.synchronizedList(new ArrayList<Integer>());
        final List<String> received = Collections.synchronizedList(new ArrayList<String>());
        CameraCheckClient.checkCamera(GARAGE, new CameraCheckCallback() {
            @Override
            public void onStatusReceived(String srcId) {
                received.add(srcId);
            }

            @Override
            public void onCheckResult(List<String> audiences, CheckCameraRet[] response, boolean receivedAll,
                    boolean isTimeout) {
                // The check goes to exactly the one camera asked about; a list with more or other
                // ids would fail here.
                assertEquals(Collections.singletonList(GARAGE), audiences);
                Collections.addAll(answers, response);
            }

            @Override
            public void onResult(int result, Object data) {
                results.add(Integer.valueOf(result));
            }
        });
        // Only results is awaited, so the status and response lists must already be filled by the
        // time onResult is called.
        await(results);
        assertEquals(Collections.singletonList(GARAGE), received);
        // sCurrentVersion holds the camera's running firmware and sVersion the one offered, so
        // 1.0.1 against 1.0.3 is the newer-firmware case.
        assertEquals("1.0.1", answers.get(0).sCurrentVersion);
        assertEquals("1.0.3", answers.get(0).sVersion);
        assertEquals(0, results.get(0).intValue());
    }

    @Test
    public void noNewerAppOrFirmwareIsOffered() throws InterruptedException {
        final List<Integer> results = Collections.synchronizedList(new ArrayList<Integer>());
        final List<CheckClientRet[]> answers = Collections.synchronizedList(new ArrayList<CheckClientRet[]>());
        CameraCheckClient.checkClientUpdate("2.0.0", new String[] {LIVING_ROOM}, new CameraCheckCallback() {
            @Override
            public void onCheckClientResult(CheckClientRet[] rets) {
                answers.add(rets);
            }

            @Override
            public void onResult(int result, Object data) {
                results.add(Integer.valueOf(result));
            }
        });
        await(results);
        assertEquals(1, results.get(0).intValue());
        assertEquals("2.0.0", answers.get(0)[0].sVersion);
        // The static checkingClient flag is false again once the result has been delivered, so it
        // does not outlive the check.
        assertFalse(CameraCheckClient.checkingClient);
    }
}
