package com.arcsoft.closeli;

import java.io.File;

/** Where the app keeps the files it saves. */
public class StoragePaths {

    private StoragePaths() {
    }

    /** The folder of saved clip images, ending with a separator; it lies in the scanned media folder. */
    public static String getClipImageDir() {
        return AppConfig.mediaScanPath + File.separator + "ClipImages" + File.separator;
    }
}
