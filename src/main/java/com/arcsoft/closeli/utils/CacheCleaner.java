/*
 * Deletes everything inside the app's internal and external cache folders and logs how many
 * entries went, counting folders as well as files.
 */
package com.arcsoft.closeli.utils;

import android.content.Context;

import com.arcsoft.closeli.Logger;

import java.io.File;

/** Empties the app's cache folders, for example when another account logs in. */
public class CacheCleaner {
    public static void clear(Context context) {
        int removed = deleteContents(context.getCacheDir());
        // The external cache folder can be null when shared storage is unavailable, which
        // deleteContents counts as zero.
        removed += deleteContents(context.getExternalCacheDir());
        Logger.info("CacheCleaner", "removed " + removed + " cached files");
    }

    private static int deleteContents(File dir) {
        if (dir == null) {
            return 0;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        int removed = 0;
        for (File file : files) {
            // A folder is emptied first because File.delete fails on a non-empty folder; a folder
            // holding two files adds three.
            if (file.isDirectory()) {
                removed += deleteContents(file);
            }
            if (file.delete()) {
                removed++;
            }
        }
        return removed;
    }
}
