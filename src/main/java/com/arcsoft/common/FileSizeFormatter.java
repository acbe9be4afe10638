package com.arcsoft.common;

import android.content.Context;
import android.text.format.Formatter;

/** Byte counts and transfer speeds as short text, such as "1.2 MB" and "350 KB/s". */
public class FileSizeFormatter {
    public static String formatSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, Math.max(0L, bytes));
    }

    /** bytesPerSecond as "B/s", "KB/s" or "MB/s" with one decimal above bytes. */
    public static String formatSpeed(long bytesPerSecond) {
        if (bytesPerSecond < 1024) {
            return Math.max(0L, bytesPerSecond) + " B/s";
        }
        if (bytesPerSecond < 1024 * 1024) {
            return String.format(java.util.Locale.US, "%.1f KB/s", bytesPerSecond / 1024.0);
        }
        return String.format(java.util.Locale.US, "%.1f MB/s", bytesPerSecond / (1024.0 * 1024.0));
    }
}
