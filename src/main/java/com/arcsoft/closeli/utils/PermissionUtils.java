package com.arcsoft.closeli.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.closeli.cotcloud.aws.R;

import java.util.ArrayList;
import java.util.List;

/** Run-time permissions (Android 6.0 and later): checks, requests and the answer to a refusal. */
public class PermissionUtils {
    /** What the main screens ask for when they open: storage for saved clips, the microphone for talk. */
    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /** Wi-Fi scan results need the location permission. */
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static boolean hasPermissions(Context context, String[] permissions) {
        return getMissing(context, permissions).isEmpty();
    }

    /** Asks for those of the permissions that are not granted yet. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        List<String> missing = getMissing(activity, permissions);
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    /**
     * True when all the permissions are granted. Otherwise they are requested and the answer
     * comes to the activity's onRequestPermissionsResult with the request code.
     */
    public static boolean checkPermissions(Activity activity, String[] permissions, int requestCode) {
        if (hasPermissions(activity, permissions)) {
            return true;
        }
        requestPermissions(activity, permissions, requestCode);
        return false;
    }

    /** True when the request's answer grants every permission asked for. */
    public static boolean isAllGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Tells the user that the refused permissions are needed, naming them. */
    public static void handleDenied(Activity activity, String[] permissions, int requestCode) {
        StringBuilder names = new StringBuilder();
        for (String permission : permissions) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(permission.substring(permission.lastIndexOf('.') + 1));
        }
        AppUtils.showLongToast(activity, activity.getString(R.string.permission_denied_tip, names.toString()));
    }

    private static List<String> getMissing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= 23
                    && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
