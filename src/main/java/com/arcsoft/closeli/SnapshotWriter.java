/*
 * grab draws a view into a new ARGB_8888 bitmap; save writes a bitmap to a JPEG named after the
 * camera and the time, and reports a CaptureResult code, with the file's absolute path only on
 * RESULT_SAVED. save checks the storage and the folder before writing and asks for the scan last.
 */
package com.arcsoft.closeli;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.arcsoft.closeli.capture.CaptureResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Snapshots of the live view: what the video area shows is drawn into a picture and saved as a
 * JPEG in the media folder (AppConfig.mediaScanPath), which the gallery is told to scan.
 */
final class SnapshotWriter {

    private SnapshotWriter() {
    }

    /** What the view shows now. */
    static Bitmap grab(View view) {
        // Each side is at least 1 because createBitmap rejects zero sizes, which a view that is
        // not yet laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static CaptureResult save(Context context, Bitmap frame, String srcId) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new CaptureResult(CaptureResult.RESULT_NO_STORAGE, null);
        }
        File dir = new File(AppConfig.mediaScanPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return new CaptureResult(CaptureResult.RESULT_NO_STORAGE, null);
        }
        // Each character other than letters, digits, underscore and hyphen becomes an underscore,
        // so src id "a:b/c" gives "a_b_c_" plus the timestamp; a null srcId becomes "null".
        String name = String.valueOf(srcId).replaceAll("[^A-Za-z0-9_-]", "_") + "_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality is 90; a false return, like an IOException, yields RESULT_FAILED without a
            // path.
            if (!frame.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return new CaptureResult(CaptureResult.RESULT_FAILED, null);
            }
        } catch (IOException e) {
            Logger.warn("SnapshotWriter", "cannot save " + file + ": " + e);
            return new CaptureResult(CaptureResult.RESULT_FAILED, null);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.warn("SnapshotWriter", "close: " + e);
                }
            }
        }
        // The broadcast comes after the stream is closed, so the scanner sees the finished file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return new CaptureResult(CaptureResult.RESULT_SAVED, file.getAbsolutePath());
    }
}
