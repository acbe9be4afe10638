package com.arcsoft.closeli.discovery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.data.CameraSetupInfo;
import com.arcsoft.esd.LeCam;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws the setup QR code that the camera reads with its lens. The code holds one field a line:
 * the product id, 1 to add the camera or 0 to move it to another network, the account user name
 * and password (or short token), the Wi-Fi name and password, the camera type index, then the
 * encryption line of a hidden network (as the page gives it, with its own line end; absent for a
 * visible network) and the extra text.
 */
class QrCodeGenerator {
    private static final String TAG = "QrCodeGenerator";
    private static final int DEFAULT_SIZE = 600;

    private final Activity activity;
    private final ImageView imageView;
    private Bitmap bitmap;

    QrCodeGenerator(Activity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    /** The text the QR code holds for this setup. */
    private static String buildContent(CameraSetupInfo info, boolean isAddCamera) {
        StringBuilder text = new StringBuilder();
        text.append(valueOf(info.getProductId())).append('\n');
        text.append(isAddCamera ? '1' : '0').append('\n');
        text.append(valueOf(info.getUserName())).append('\n');
        text.append(valueOf(info.getPassword())).append('\n');
        text.append(valueOf(info.getSsid())).append('\n');
        text.append(valueOf(info.getWifiPassword())).append('\n');
        SetupCameraType type = info.getCameraType() == null ? SetupCameraType.Standard : info.getCameraType();
        text.append(type.getIndex()).append('\n');
        text.append(valueOf(info.getEncryption()));
        text.append(valueOf(info.getExtraInfo()));
        return text.toString();
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    /** Draws the code for this setup into the image view. */
    void generate(CameraSetupInfo info, boolean isAddCamera) {
        String content = buildContent(info, isAddCamera);
        int size = Math.min(imageView.getWidth(), imageView.getHeight());
        if (size <= 0) {
            size = DEFAULT_SIZE;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, Integer.valueOf(1));
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            image.setPixels(pixels, 0, width, 0, 0, width, height);
            imageView.setImageBitmap(image);
            recycle();
            bitmap = image;
            // the cameras on the LAN that face the screen read the code
            LeCam.lanShowQrCode(content);
        } catch (WriterException e) {
            Logger.error(TAG, "QR code not drawn: " + e.getMessage());
        }
    }

    void release() {
        imageView.setImageDrawable(null);
        recycle();
    }

    private void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
