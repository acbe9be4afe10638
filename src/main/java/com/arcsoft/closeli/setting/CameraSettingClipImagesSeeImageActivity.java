/*
 * Shows one cloud clip image in a box as wide as the screen at 16:9, and offers share, save,
 * rename and delete for it. The image is first looked for in the local clip image directory as its
 * name plus ".jpg". If it is not there, a background task fetches it over HTTP from the photo URL,
 * decodes it, saves it to that directory and then shows it. Every action shares the device id,
 * image id, name and URLs read from the launching intent. The bitmap field is non-null only once
 * an image is shown, and share and delete act only then. Rename and delete call the cloud API off
 * the UI thread and report back through setResult.
 */
package com.arcsoft.closeli.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.ProductType;
import com.arcsoft.closeli.StoragePaths;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.share.SharePhotoDialog;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BackgroundTask;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.coreapi.sdk.CoreCloudAPI;
import com.closeli.cotcloud.aws.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.arcsoft.closeli.network.NetworkUtils;
public class CameraSettingClipImagesSeeImageActivity extends BaseActivity
{
    TextView titleView;
    ImageView imageView;
    ProgressBar loadingBar;
    /**
     * The image on screen. It stays null until the local load or a download succeeds, and share,
     * save and delete check it before doing anything.
     */
    Bitmap bitmap;
    SharePhotoDialog shareDialog;
    
    private TextView shareView;
    private TextView downloadView;
    private TextView renameView;
    private TextView deleteView;
    
    private static final String TAG = "CameraSettingClipImagesSeeImageActivity";
    private BackgroundTask downloadTask;
    private String thumbnailUrl;
    String photoUrl;
    String deviceId;
    String imageId;
    /**
     * Display name without ".jpg". It is also the file name stem inside imageDir, so it must be
     * changed together with the file on rename.
     */
    String imageName;
    /**
     * Trimmed text from the rename dialog, kept in a field so the background rename task can read
     * it later.
     */
    String newName;
    /**
     * The global layout listener stays registered and fires on every layout pass, so this flag
     * makes the sizing and loading run only once.
     */
    boolean loaded = false;
    /**
     * Evaluated once, when the class loads. Paths are built by appending name + ".jpg" directly,
     * so the directory string has to end with a separator.
     */
    private static final String imageDir = StoragePaths.getClipImageDir();
    /**
     * Return code of the last SetImageName call, or -1 before any rename.
     */
    int resultCode = -1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait and other devices to sensor landscape.
        setRequestedOrientation(AppUtils.isPhone(this) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.activity_see_clip_image);
        // Identifies the camera whose cloud token the rename and delete calls use.
        deviceId = getIntent().getStringExtra("com.closeli.cotcloud.aws.src");
        initViews();
    }
    
    
    private void initViews() {
        titleView = (TextView) findViewById(R.id.activity_see_clip_image_tv_title);
        imageName = getIntent().getStringExtra("com.closeli.cotcloud.aws.Setting_clip_image_name");
        // Cuts the last four characters only when the name contains ".jpg" and is longer than
        // four; for example "door.jpg" becomes "door". Any other name leaves the title text as the
        // layout set it.
        if (!TextUtils.isEmpty(imageName) && imageName.contains(".jpg") && imageName.length() > 4) {
            imageName = imageName.substring(0, imageName.length() - 4);
            titleView.setText(imageName);
        }
        // Tapping the title closes the screen.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        imageView = (ImageView) findViewById(R.id.activity_see_clip_image_iv);
        thumbnailUrl = getIntent().getStringExtra("com.closeli.cotcloud.aws.Setting_clip_image_thumbnail_url");
        photoUrl = getIntent().getStringExtra("com.closeli.cotcloud.aws.Setting_clip_image_photo_url");
        loaded = false;
        // Sizing and loading wait for the first layout pass, when the view is attached and its
        // size can be logged.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            public void onGlobalLayout() {
                if (!loaded) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                    params.width = AppUtils.getScreenWidth(getApplicationContext());
                    // The height is 9/16 of the screen width using integer division; for example,
                    // a width of 1080 gives 9720 / 16 = 607.
                    params.height = AppUtils.getScreenWidth(getApplicationContext()) * 9 / 16 ;
                    imageView.setLayoutParams(params);
                    
                    Logger.debug(TAG, "mivImage width is " + imageView.getWidth() + " , mivImage height is " + imageView.getHeight());
                    loaded = true;
                    
                    // The copy saveImage keeps under the image's name is shown when there is one;
                    // otherwise the image is downloaded.
                    bitmap = loadLocalBitmap(imageName);
                    if (bitmap != null) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageBitmap(bitmap);
                    } else {
                        // The placeholder is centred without scaling while the download runs.
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        Drawable dw = getResources().getDrawable(R.drawable.pic_loading);
                        imageView.setImageDrawable(dw);
                        startDownload();
                    }
                }
            }
        });
        
        shareDialog = new SharePhotoDialog(CameraSettingClipImagesSeeImageActivity.this, R.style.share_dialog_style) ;
        shareView = (TextView) findViewById(R.id.activity_see_clip_image_share);
        shareView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // The share dialog gets the path of the local copy under the current name, plus
                // the pixel size of the displayed bitmap.
                if (bitmap != null) {
                    String imgPath = StoragePaths.getClipImageDir() + imageName + ".jpg";
                    shareDialog.setPhotoPath(imgPath);
                    shareDialog.setPhotoWidth(bitmap.getWidth()) ;
                    shareDialog.setPhotoHeight(bitmap.getHeight()) ;
                    if (!shareDialog.isShowing()) {
                        shareDialog.show() ;
                    }
                }
            }
        });
        
        downloadView = (TextView) findViewById(R.id.activity_see_clip_image_download);
        downloadView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // With an image shown, this writes it again under the current name, overwriting
                // the file. With no image yet, it retries the download instead.
                if (bitmap != null) {
                    Bitmap tmp = bitmap;
                    saveImage(tmp, imageName);
                } else {
                    if (bitmap == null) {
                        startDownload();
                    }
                }
            }
        });
        
        renameView = (TextView) findViewById(R.id.activity_see_clip_image_rename);
        renameView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The dialog opens with the current name already filled in.
                showRenameDialog(imageName);
            }
        });
        
        deleteView = (TextView) findViewById(R.id.activity_see_clip_image_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (bitmap != null) {
                    
                    // Deleting needs a network connection; the warning text depends on the
                    // wifiOnly setting.
                    if (!NetworkUtils.isConnected()) {
                        if (AppConfig.wifiOnly) {
                            Toast.makeText(getApplicationContext(), R.string.warning_wifi_needed_any, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.warning_network_needed, Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    
                    // delete it
                    showProgress();
                    // Runs off the UI thread, since deleteImage waits for the cloud. deleteImage
                    // finishes the activity on cloud success, but the steps after it still run:
                    // the local copy is removed and the media scanner is notified either way.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            // The cloud call blocks this worker thread. Its outcome is posted to
                            // the UI thread inside deleteImage.
                            deleteImage(imageId);
                            try {
                                String imgPath = StoragePaths.getClipImageDir() + imageName + ".jpg";
                                File dir = new File(imgPath);
                                if (dir.exists()) {
                                    dir.delete();
                                }
                            } catch (Exception e) {
                            }
                            // Asks the media scanner to rescan the configured scan path so the
                            // removed file drops out of the gallery.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(AppConfig.mediaScanPath))));
                            hideProgress();
                        }
                    };
                    new Thread(r).start();
                }
            }
        });
        
        loadingBar = (ProgressBar) findViewById(R.id.activity_see_clip_image_pb_loading);
        imageId = getIntent().getStringExtra("com.closeli.cotcloud.aws.Setting_clip_image_id");
    }
    
    /**
     * Copies the stream into memory 1 KB at a time until read returns -1, then closes both
     * streams. The whole image is held in one byte array.
     */
    private byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }
    
    /**
     * Sends a GET request with a 5 second connect timeout and returns the body only for HTTP 200,
     * otherwise null. For error statuses HttpURLConnection throws from getInputStream before the
     * code is checked, so callers must catch IOException.
     */
    final byte[] downloadBytes(final String urlStr) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setRequestMethod("GET");
        InputStream inputStream = connection.getInputStream();
        
        int responseCode = connection.getResponseCode();
        byte[] bytes = null;
        if (responseCode == 200) {
            bytes = readStream(inputStream);
        }
        return bytes;
    }
    
    /**
     * Does nothing when the bitmap is null or the name is empty. Otherwise it creates the
     * directory (one level only) and writes the bitmap as JPEG at quality 80, replacing any file
     * with that name. It then asks the media scanner to index the new file.
     */
    final void saveImage(Bitmap bitmap, final String imageName) {
        if (bitmap != null && !TextUtils.isEmpty(imageName)) {
            try {
                File dir = new File(imageDir);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                String path = imageDir + imageName + ".jpg";
                Logger.debug(TAG, "image save path is : " + path);
                File file = new File(path);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
                bos.close();
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
            } catch (IOException e) {
                Logger.debug(TAG, "save image filed." + e.toString());
            }
            
            Toast toast = new Toast(getApplicationContext());
            toast.setView(View.inflate(getApplicationContext(), R.layout.camera_setting_clip_image_save_success_toast_view, null));
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    
    /**
     * Returns null when the file is missing, and also when BitmapFactory cannot decode it.
     */
    final Bitmap loadLocalBitmap(String imageName) {
        Bitmap bitmap = null;
        try {
            String path = imageDir + imageName + ".jpg";
            File imgFile = new File(path);
            if (imgFile.exists()) {
                bitmap = BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
            Logger.debug(TAG, "file not found." + e.toString());
        }
        return bitmap;
    }
    
    /**
     * Any earlier task is cancelled first, so only one download at a time can update the view.
     */
    final void startDownload() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        
        loadingBar.setVisibility(View.VISIBLE);
        downloadTask = new BackgroundTask() {
            // Passes the decoded bitmap from the background thread to onPostExecute, which runs on
            // the UI thread.
            Bitmap temp = null;
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    // Downloads, decodes and saves the image in the background. Any failure is
                    // only logged and leaves temp null.
                    byte[] bs = downloadBytes(photoUrl);
                    if (bs != null) {
                        temp = BitmapFactory.decodeByteArray(bs, 0, bs.length);
                        saveImage(temp, imageName);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "load bitmap failed." + e.toString());
                }
                return null;
            }
            
            @Override
            protected void onPostExecute(Object result) {
                loadingBar.setVisibility(View.GONE);
                // On failure the placeholder stays on screen and bitmap stays null, so tapping
                // save starts the download again.
                if (temp != null) {
                    bitmap = temp;
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageBitmap(bitmap);
                }
            }
            
            @Override
            protected void onPreExecute() {
            }
        }.execute();
    }
    
    protected void showRenameDialog(final String oldName) {
        LayoutInflater factory = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = factory.inflate(R.layout.rename_dialog, null);
        final EditText nameInput = (EditText) dialogView.findViewById(R.id.rename_dlg_input_new_name);
        nameInput.setTypeface(Typeface.DEFAULT);
        
        String camName = oldName;
        nameInput.setText(camName);
        
        if (AppUtils.getSdkVersion() < 11) {
            dialogView.setBackgroundColor(getResources().getColor(R.color.clr_white));
        }
        
        final AlertDialog dialog = DialogBuilder.newBuilder(this)
                .setTitle(getResources().getString(R.string.rename))
                .setView(dialogView)
                .setPositiveButton(getResources().getString(R.string.btn_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                // Closable is set to false before the input is checked and to true
                                // only once a non-empty name passes. An empty name shows a toast
                                // and leaves the dialog open.
                                DialogBuilder.setDialogClosable(dialog, false);
                                boolean renamed = false;
                                newName = nameInput.getText().toString().trim();
                                if (newName != null && !newName.trim().equals("")) {
                                    renamed = true;
                                    DialogBuilder.setDialogClosable(dialog, renamed);
                                    // If the name is unchanged, no cloud call is made, but the
                                    // dialog is still dismissed.
                                    if (!newName.equals(oldName)) {
                                        CameraInfo camInfo = CameraManager.getInstance().getCamera(deviceId);
                                        // For one product type, the camera is looked up a second
                                        // way when getCamera finds nothing.
                                        if (camInfo == null && AppConfig.productType == ProductType.HemuPro) {
                                            camInfo = CameraManager.getInstance().findCamera(deviceId);
                                        }
                                        // The cloud call runs in the background and its result
                                        // comes back on the UI thread; 0 means success.
                                        final CameraInfo camera = camInfo;
                                        new BackgroundTask() {
                                            @Override
                                            protected Object doInBackground(Object... params) {
                                                // Returns the integer result code of the cloud call;
                                                // onPostExecute unboxes it.
                                                return CoreCloudAPI.getInstance().SetImageName(imageId, deviceId, newName, camera.getCloudToken());
                                            }

                                            @Override
                                            protected void onPostExecute(Object result) {
                                                resultCode = (Integer) result;
                                                Logger.debug(TAG, "SetImageName result is " + resultCode);
                                                if (resultCode != 0) {
                                                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.clip_rename_failed));
                                                } else {
                                                    // the saved copy takes the new name too
                                                    new File(imageDir + imageName + ".jpg").renameTo(new File(imageDir + newName + ".jpg"));
                                                    imageName = newName;
                                                    titleView.setText(imageName);
                                                    Intent intent = new Intent();
                                                    intent.setAction("com.closeli.cotcloud.aws.ResultActionSetClipImageRename");
                                                    // The result is set without finishing the activity,
                                                    // so the caller only sees it when the screen closes.
                                                    CameraSettingClipImagesSeeImageActivity.this.setResult(RESULT_OK, intent);
                                                }
                                            }
                                        }.execute();
                                    }
                                
                                    AppUtils.hideKeyboard(getApplicationContext(), dialogView);
                                    dialog.dismiss();
                                } else {
                                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.clip_name_empty));
                                }
                            }
                        })
                
                .setNegativeButton(getResources().getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int whichButton) {
                                AppUtils.hideKeyboard(CameraSettingClipImagesSeeImageActivity.this, dialogView);
                                dialog.dismiss();
                            }
                        })
                .create();
        
        // The whole name is selected when the dialog appears, so typing replaces it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface mdialog) {
                nameInput.selectAll();
            }
        });
        // Not cancelable: only the two buttons can close the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }
    
    /**
     * Deletes the image in the cloud, called off the UI thread; the result is handled on the UI
     * thread: on success it returns RESULT_OK with the same action string the rename uses, then
     * finishes.
     */
    final void deleteImage(String imageid) {
        CameraInfo camInfo = CameraManager.getInstance().getCamera(deviceId);
        if (camInfo == null && AppConfig.productType == ProductType.HemuPro) {
            camInfo = CameraManager.getInstance().findCamera(deviceId);
        }
        final int ret = CoreCloudAPI.getInstance().DeleteImage(imageid, deviceId, camInfo.getCloudToken());
        Logger.debug(TAG, "deleteImage ret is " + ret);
        // mHandler was created on the UI thread, so this runnable runs there even though
        // deleteImage runs on a worker thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ret != 0) {
                    AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.clip_delete_failed));
                } else {
                    Intent intent = new Intent();
                    intent.setAction("com.closeli.cotcloud.aws.ResultActionSetClipImageRename");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Created when the activity is constructed, so it is bound to the main thread's looper.
     */
    final Handler mHandler = new Handler();
    private ProgressDialog progressDialog;

    private void showProgress() {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.connecting_message), true, true);
        // Not cancelable, so it stays until the delete step hides it.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
    }

    /**
     * Sets the field to null after dismissing, so a second call does nothing. Exceptions from
     * dismiss are printed and swallowed.
     */
    final void hideProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
