package com.arcsoft.closeli.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Process;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.IPCamApplication;
import com.closeli.cotcloud.aws.R;

import java.io.File;
import java.math.BigInteger;
import java.text.DateFormat;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Small helpers the screens share: toasts, the keyboard, phone or tablet, names and formats.
 */
public class AppUtils {
    private static final Pattern PHONE_NUMBER = Pattern.compile("^\\+?[0-9]{6,15}$");

    public static void showToast(Context context, String text) {
        if (context != null && text != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToast(Context context, String text) {
        if (context != null && text != null) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }

    /** Hides the soft keyboard that the view's window shows. */
    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True on a phone: a screen below the large size bucket, or one that the screen_type
     * resource declares a phone. Phones run the portrait phone screens, tablets the landscape
     * tablet screens.
     */
    public static boolean isPhone(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size < Configuration.SCREENLAYOUT_SIZE_LARGE
                || "phone".equalsIgnoreCase(context.getString(R.string.screen_type));
    }

    public static boolean isTablet(Context context) {
        return !isPhone(context);
    }

    /** The product's name as the user sees it. */
    public static String getAppName(Context context) {
        return AppConfig.productType.getDisplayName(context);
    }

    /** The name of the cloud service plan that the product sells. */
    public static String getPlanName(Context context) {
        return context.getString(R.string.service_plan_name);
    }

    /** Time of day in the user's 12 or 24 hour choice. */
    public static DateFormat getTimeFormat(Context context) {
        return android.text.format.DateFormat.getTimeFormat(context);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** Digits only, 6 to 15 of them, with an optional leading '+'. */
    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE_NUMBER.matcher(text.trim()).matches();
    }

    /** Class name of the app's activity that was resumed last, or "" when none is. */
    public static String getTopActivity(Context context) {
        String name = IPCamApplication.getResumedActivity();
        return name == null ? "" : name;
    }

    /** Pixel format for video surfaces: YUV on devices that need push buffers, else RGBA. */
    public static int getSurfaceFormat() {
        return AppConfig.device.usePushBuffers() ? PixelFormat.YCbCr_420_SP : PixelFormat.RGBA_8888;
    }

    /** A short press-down bounce that confirms a tap on a view without a pressed state. */
    public static void scaleView(View view) {
        ScaleAnimation animation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(100);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    /** True while this app's process is the one the user sees. */
    public static boolean isRunningInForeground(Context context) {
        if (AppConfig.isActive) {
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /** Where the last preview picture of a camera is kept. */
    public static String getThumbnailPath(Context context, String srcId) {
        File dir = new File(context.getFilesDir(), "thumbnails");
        return new File(dir, srcId + ".jpg").getAbsolutePath();
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Compares dotted versions part by part, numeric parts as numbers: "1.10" is after "1.9". */
    public static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                c = new BigInteger(x).compareTo(new BigInteger(y));
            } else {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
