/*
 * Each public method starts a new named thread that makes one or two blocking LeCam LAN calls and
 * then broadcasts the outcome through the application context, so callers learn results only
 * through receivers for the action and its src extra. The getters and the name and time zone
 * setters make one call each. sendSetting maps a screen label to a setting id with keyOf, reads
 * the current value, turns it into a boolean with isOn, and writes the opposite state encoded by
 * valueFor. The same isOn rule reads motion detection in getMotionDetect, so both paths agree on
 * what counts as on.
 */
package com.arcsoft.closeli.discovery;

import android.content.Context;
import android.content.Intent;

import com.arcsoft.closeli.Logger;
import com.arcsoft.esd.LeCam;
import com.closeli.cotcloud.aws.R;

/**
 * Reads and changes the settings of a camera on the LAN through its config service. Every
 * request runs on its own thread and answers with a broadcast: GetMotionDetect and
 * SetMotionDetect (src, ConfigResult, MotionDetectStatus), GetDeviceTimeZone (src, timezone),
 * SetDeviceName (src, ConfigResult, devicename), and for the other switches SaveSettingCompleted
 * (src, OperationResult: 0 done, else the error).
 */
public class DeviceConfigClient {
    private static final String TAG = "DeviceConfigClient";
    /** Setting ids of the camera (as the cloud side knows them). */
    private static final int SETTING_NAME = 1;
    private static final int SETTING_MOTION_DETECTION = 2;
    /**
     * Time zone is read and written under this one id; the value goes out as the string passed to
     * setTimeZone.
     */
    private static final int SETTING_TIME_ZONE = 18;
    /**
     * The only id whose new value valueFor writes as an Integer rather than a Boolean.
     */
    private static final int SETTING_NIGHT_VISION = 20;
    private static final int SETTING_SOUND_DETECTION = 28;

    /**
     * Only the application context is kept, so threads still running after the caller closes hold
     * no reference to it and can still broadcast.
     */
    private final Context context;

    public DeviceConfigClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A fresh thread per request with no queue, so two requests to one camera may finish, and
     * broadcast, in either order.
     */
    private static void run(String name, Runnable work) {
        new Thread(work, name).start();
    }

    public void getMotionDetect(final String srcId, final String ipAddress, int port) {
        run("GetMotionDetect", new Runnable() {
            @Override
            public void run() {
                // Both extras are sent even when the read fails; then MotionDetectStatus comes
                // from isOn(reply.data), which is false for null data.
                LeCam.Reply reply = LeCam.lanGetSetting(srcId, ipAddress, SETTING_MOTION_DETECTION);
                Intent intent = new Intent("com.closeli.cotcloud.aws.GetMotionDetect");
                intent.putExtra("com.closeli.cotcloud.aws.src", srcId);
                intent.putExtra("com.closeli.cotcloud.aws.ConfigResult", reply.result == LeCam.OK);
                intent.putExtra("com.closeli.cotcloud.aws.MotionDetectStatus", isOn(reply.data));
                context.sendBroadcast(intent);
            }
        });
    }

    public void getTimeZone(final String srcId, final String ipAddress, int port) {
        run("GetDeviceTimeZone", new Runnable() {
            @Override
            public void run() {
                LeCam.Reply reply = LeCam.lanGetSetting(srcId, ipAddress, SETTING_TIME_ZONE);
                Intent intent = new Intent("com.closeli.cotcloud.aws.GetDeviceTimeZone");
                intent.putExtra("com.closeli.cotcloud.aws.src", srcId);
                // On a failed read or null data the timezone extra is left out, so a receiver
                // should treat a missing extra as failure; String.valueOf turns any data type into
                // text.
                if (reply.result == LeCam.OK && reply.data != null) {
                    intent.putExtra("com.closeli.cotcloud.aws.timezone", String.valueOf(reply.data));
                }
                context.sendBroadcast(intent);
            }
        });
    }

    /**
     * Switches the setting shown under the given label (motion detection, sound detection, night
     * vision, slow shutter or day/night) to the other state.
     */
    public void sendSetting(final String srcId, final String settingName, final String ipAddress, int port) {
        // The label is resolved on the calling thread before the work starts; an unknown label
        // gives 0.
        final int key = keyOf(settingName);
        run("SendSetting", new Runnable() {
            @Override
            public void run() {
                int result;
                boolean on = false;
                // Key 0 never reaches the camera: result is ERR_PARAM and the SaveSettingCompleted
                // branch below reports it.
                if (key == 0) {
                    result = LeCam.ERR_PARAM;
                } else {
                    // Read before write, since the new value is the inverse of the current one. If
                    // the read fails, its error becomes the result and on stays false. Example:
                    // night vision reads Integer 1, isOn gives true, on becomes false, and
                    // valueFor sends Integer 0.
                    LeCam.Reply current = LeCam.lanGetSetting(srcId, ipAddress, key);
                    result = current.result;
                    if (result == LeCam.OK) {
                        on = !isOn(current.data);
                        result = LeCam.lanSetSetting(srcId, ipAddress, key, valueFor(key, on)).result;
                    }
                }
                Logger.info(TAG, settingName + " of " + srcId + ": " + result);
                Intent intent;
                // Motion detection answers on its own action with a boolean result and the state
                // that was asked for; on is set before the write, so it holds that state even if
                // the write fails. Every other key sends the raw LeCam code.
                if (key == SETTING_MOTION_DETECTION) {
                    intent = new Intent("com.closeli.cotcloud.aws.SetMotionDetect");
                    intent.putExtra("com.closeli.cotcloud.aws.ConfigResult", result == LeCam.OK);
                    intent.putExtra("com.closeli.cotcloud.aws.MotionDetectStatus", on);
                } else {
                    intent = new Intent("com.closeli.cotcloud.aws.SaveSettingCompleted");
                    intent.putExtra("com.closeli.cotcloud.aws.OperationResult", result);
                }
                // Added after the branch so both actions carry the camera id.
                intent.putExtra("com.closeli.cotcloud.aws.src", srcId);
                context.sendBroadcast(intent);
            }
        });
    }

    public void setDeviceName(final String srcId, final String ipAddress, int port, final String name) {
        run("SetDeviceName", new Runnable() {
            @Override
            public void run() {
                // The name is sent as given and echoed back in the broadcast, whatever the result.
                LeCam.Reply reply = LeCam.lanSetSetting(srcId, ipAddress, SETTING_NAME, name);
                Intent intent = new Intent("com.closeli.cotcloud.aws.SetDeviceName");
                intent.putExtra("com.closeli.cotcloud.aws.src", srcId);
                intent.putExtra("com.closeli.cotcloud.aws.ConfigResult", reply.result == LeCam.OK);
                intent.putExtra("com.closeli.cotcloud.aws.devicename", name);
                context.sendBroadcast(intent);
            }
        });
    }

    public void setTimeZone(final String srcId, final String ipAddress, int port, final String zone) {
        run("SetDeviceTimeZone", new Runnable() {
            @Override
            public void run() {
                // The requested zone is echoed in the broadcast even when the write fails, so
                // receivers must check ConfigResult first.
                LeCam.Reply reply = LeCam.lanSetSetting(srcId, ipAddress, SETTING_TIME_ZONE, zone);
                Intent intent = new Intent("com.closeli.cotcloud.aws.SetDeviceTimeZone");
                intent.putExtra("com.closeli.cotcloud.aws.src", srcId);
                intent.putExtra("com.closeli.cotcloud.aws.ConfigResult", reply.result == LeCam.OK);
                intent.putExtra("com.closeli.cotcloud.aws.timezone", zone);
                context.sendBroadcast(intent);
            }
        });
    }

    /**
     * Matches against the localized label strings, so the caller must pass the exact display text
     * from the same resources; the first match wins.
     */
    private int keyOf(String settingName) {
        if (context.getString(R.string.motiondetect).equals(settingName)) {
            return SETTING_MOTION_DETECTION;
        }
        if (context.getString(R.string.audiodetect).equals(settingName)) {
            return SETTING_SOUND_DETECTION;
        }
        if (context.getString(R.string.nightvision).equals(settingName)) {
            return SETTING_NIGHT_VISION;
        }
        if (context.getString(R.string.slowshutter).equals(settingName)) {
            // Slow shutter and day/night use LeCam's own ids rather than the constants above.
            return LeCam.LAN_SLOW_SHUTTER;
        }
        if (context.getString(R.string.daynight).equals(settingName)) {
            return LeCam.LAN_DAY_NIGHT;
        }
        // 0 is the unknown-label marker that sendSetting tests for.
        return 0;
    }

    /** Switches are kept as booleans; night vision as a mode number, 1 on and 0 off. */
    private static Object valueFor(int key, boolean on) {
        // Example: key 28 with on true gives Boolean.TRUE; key 20 with on true gives Integer 1.
        return key == SETTING_NIGHT_VISION ? (Object) Integer.valueOf(on ? 1 : 0) : Boolean.valueOf(on);
    }

    /**
     * A Boolean is used as is, any Number counts as on when nonzero, and other values only when
     * their text is "true" in any case. Example: "TRUE" gives true, the String "1" gives false,
     * null gives false.
     */
    private static boolean isOn(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && "true".equalsIgnoreCase(String.valueOf(value));
    }
}
