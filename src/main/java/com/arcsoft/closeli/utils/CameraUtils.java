package com.arcsoft.closeli.utils;

import android.content.Context;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.data.CameraInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Helpers about the account's cameras. */
public class CameraUtils {
    /** Cameras of a public-viewing model carry "public" in their model name. */
    public static boolean isPublicModel(String model) {
        return model != null && model.toLowerCase(Locale.US).contains("public");
    }

    /** How many cameras of each model the list holds, as model name to count. */
    public static Map<String, String> buildCameraStats(List<CameraInfo> cameras) {
        Map<String, Integer> counts = new HashMap<String, Integer>();
        for (CameraInfo camera : cameras) {
            String model = camera.getModel() == null ? "unknown" : camera.getModel();
            Integer count = counts.get(model);
            counts.put(model, count == null ? 1 : count + 1);
        }
        Map<String, String> stats = new HashMap<String, String>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            stats.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return stats;
    }

    /** Removes what the app stored for a camera that left the account: thumbnail and schedules. */
    public static void deleteCameraData(Context context, String srcId) {
        if (srcId == null) {
            return;
        }
        File thumbnail = new File(AppUtils.getThumbnailPath(context, srcId));
        if (thumbnail.exists() && !thumbnail.delete()) {
            Logger.warn("CameraUtils", "cannot delete " + thumbnail);
        }
        PreferenceStore.getInstance(context, "GeneralInfo")
                .remove(srcId + "com.closeli.cotcloud.aws.ScheduleListString").commit();
    }
}
