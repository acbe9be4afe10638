package com.arcsoft.closeli.utils;

import java.util.Locale;

/**
 * What a camera model can do, read from its model name: fisheye lenses ("fisheye" in the name)
 * give a round picture that is not 16:9, and "ptz" models can turn their lens.
 */
public class DeviceModelUtils {
    public static boolean isFisheye(String model) {
        return contains(model, "fisheye");
    }

    public static boolean supportsLensPtz(String model) {
        return contains(model, "ptz");
    }

    /** True for a 16:9 picture, which every model but the fisheye ones gives. */
    public static boolean isStandardRatio(String model) {
        return !isFisheye(model);
    }

    private static boolean contains(String model, String word) {
        return model != null && model.toLowerCase(Locale.US).contains(word);
    }
}
