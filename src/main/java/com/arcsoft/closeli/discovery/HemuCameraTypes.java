package com.arcsoft.closeli.discovery;

import android.content.Context;

import com.arcsoft.closeli.AppConfig;
import com.closeli.cotcloud.aws.R;

/**
 * The kinds of camera this build can set up, as the indexes the setup screen takes in its
 * AddHeMuCameraType extra (SetupCameraType indexes). The Hemu builds set up two kinds; the others one.
 */
public class HemuCameraTypes {
    private static final int[] DEFAULT_TYPES = { 0 };
    private static final int[] HEMU_TYPES = { 0, 1 };

    public static int[] getTypes() {
        return AppConfig.isHemu ? HEMU_TYPES.clone() : DEFAULT_TYPES.clone();
    }

    /** The name shown for a kind of camera. */
    public static String getName(Context context, int type) {
        String[] names = context.getResources().getStringArray(R.array.camera_type_names);
        return type >= 0 && type < names.length ? names[type] : names[0];
    }
}
