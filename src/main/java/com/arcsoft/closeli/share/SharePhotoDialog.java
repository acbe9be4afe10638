/*
 * Shows a photo file as a preview with Share and Cancel buttons. The dialog builds its layout in
 * code in onCreate. The path and pixel size must be set through the setters before the dialog is
 * shown, because onStart reads them to size and decode the preview. Share checks that the file
 * exists, wraps it in a FileProvider content URI and starts a system chooser, then closes the
 * dialog.
 */
package com.arcsoft.closeli.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.closeli.cotcloud.aws.R;

import java.io.File;

/**
 * Shares a photo file: shows it with Share and Cancel buttons; Share hands the photo to the apps
 * that take an image, through the app's file provider.
 */
public class SharePhotoDialog extends Dialog {

    /**
     * Read in onStart and sharePhoto; null means there is no photo, and onStart then shows the
     * placeholder.
     */
    private String photoPath;
    /**
     * Pixel size of the photo; zero or negative width or height makes onStart fall back to a 16:9
     * preview.
     */
    private int photoWidth;
    private int photoHeight;
    private ImageView preview;

    public SharePhotoDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setPhotoPath(String path) {
        photoPath = path;
    }

    public void setPhotoWidth(int width) {
        photoWidth = width;
    }

    public void setPhotoHeight(int height) {
        photoHeight = height;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int padding = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundResource(R.drawable.widget_dialog_bg);

        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Start size only, 240 by 135 dp (16:9). onStart replaces it with the photo's own
        // proportions.
        root.addView(preview, new LinearLayout.LayoutParams(dp(240), dp(135)));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button share = new Button(context);
        share.setText(R.string.widget_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePhoto();
            }
        });
        Button cancel = new Button(context);
        cancel.setText(R.string.widget_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Width 0 with weight 1 on both buttons splits the row into equal halves.
        buttons.addView(share, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /** The preview keeps the photo's proportions, 240 dp wide, decoded no larger than shown. */
    @Override
    protected void onStart() {
        super.onStart();
        int width = dp(240);
        // At density 2, width is 480 px. A 1920x1080 photo gives 480*1080/1920 = 270 px high. An
        // unknown size gives 480*9/16 = 270 as well.
        int height = photoWidth > 0 && photoHeight > 0 ? width * photoHeight / photoWidth : width * 9 / 16;
        ViewGroup.LayoutParams params = preview.getLayoutParams();
        params.width = width;
        params.height = height;
        preview.setLayoutParams(params);
        Bitmap bitmap = null;
        if (photoPath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // inSampleSize doubles while the next halving still leaves the photo at least as wide
            // as the view. For 1920 px and 480: 960 ≥ 480 gives 2, 480 ≥ 480 gives 4, 240 stops
            // the loop, so the photo decodes 480 wide. A width of 0 leaves the sample size at 1.
            while (photoWidth / (options.inSampleSize * 2) >= width) {
                options.inSampleSize *= 2;
            }
            // decodeFile returns null for a missing or unreadable file, which leads to the
            // placeholder below.
            bitmap = BitmapFactory.decodeFile(photoPath, options);
        }
        if (bitmap != null) {
            preview.setImageBitmap(bitmap);
        } else {
            preview.setImageResource(R.drawable.widget_photo_placeholder);
        }
    }

    private void sharePhoto() {
        Context context = getContext();
        File file = photoPath != null ? new File(photoPath) : null;
        // Without a regular file, only a toast is shown and the dialog stays open.
        if (file == null || !file.isFile()) {
            Toast.makeText(context, R.string.widget_share_no_photo, Toast.LENGTH_SHORT).show();
            return;
        }
        // The authority must match a FileProvider declared for this package, and the file must lie
        // under its configured paths, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/jpeg");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app chosen by the user read the content URI without storage permission of its
        // own.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, context.getString(R.string.widget_share));
        Activity owner = getOwnerActivity();
        if (owner != null) {
            owner.startActivity(chooser);
        } else {
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
        dismiss();
    }

    private int dp(int value) {
        // The value is truncated, e.g. 16 dp at density 1.5 gives 24 px.
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }
}
