/*
 * Shows one camera's settings screen. It reads the device name, stream path, source id and IP
 * address from the launching intent, then asks the device for its motion-detect state and time
 * zone through DeviceConfigClient. It also plays a silent live preview on a SurfaceView. Replies
 * arrive as broadcasts: the receiver checks each against the device source id and turns it into a
 * Handler message, and the handler updates the toggles, the name label and the time-zone label and
 * closes the loading dialog. The receiver lives from onCreate to onDestroy, the player is released
 * in onStop, and the camera connection is stopped in onDestroy.
 */
package com.arcsoft.closeli.discovery;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.CameraConnection;
import com.arcsoft.closeli.DetailsTaskFragment;
import com.arcsoft.closeli.PlaybackSession;
import com.arcsoft.closeli.player.VideoPlayer;
import com.arcsoft.closeli.setting.SetTimeZoneActivity;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BackgroundTask;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.InputValidator;
import com.arcsoft.closeli.utils.TimeZoneUtils;
import com.closeli.cotcloud.aws.R;

import com.arcsoft.closeli.IPCamApplication;
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DeviceSettingActivity extends BaseActivity implements SurfaceHolder.Callback, DetailsTaskFragment {

    /**
     * Created and started in surfaceCreated when a stream path exists. Any earlier connection is
     * stopped and cleared first, and the current one is stopped again in onDestroy.
     */
    CameraConnection connection;
    SurfaceHolder surfaceHolder;
    /**
     * Built lazily when the connection reports a camera IP. It is set to null after release in
     * onStop and in onError, so the next connection callback builds a fresh one.
     */
    VideoPlayer player;
    /**
     * Working copy of the rename field. It is reset to deviceName each time the dialog opens,
     * updated trimmed on every edit, and sent by the OK button.
     */
    String pendingName;
    String deviceName;
    /**
     * Source id of this device. Each broadcast's src extra is compared with it ignoring case, so
     * replies about other devices count as failures or are dropped.
     */
    String deviceSource;
    String ipAddress;
    String streamPath;
    TextView nameView;
    ToggleButton motionDetectToggle;
    private AlertDialog renameDialog;
    private ProgressDialog loadingDialog;
    private SurfaceView videoSurface;
    private ToggleButton nightVisionToggle;
    private ToggleButton slowShutterToggle;
    private ToggleButton audioDetectToggle;
    private ToggleButton dayNightToggle;
    private ProgressBar videoProgress;
    boolean busy = false;
    /**
     * Handler message codes, matched against Message.what in handleMessage's switch.
     */
    private final int msgRenameOk = 4;
    private final int msgRenameFailed = 5;
    private final int msgMotionOn = 6;
    private final int msgMotionOff = 7;
    private final int msgMotionDetectOk = 8;
    private final int msgMotionDetectFailed = 9;
    private final int msgTimeZone = 10;
    private final int msgRenameError = 11;

    /**
     * Converts device replies into handler messages. For GetMotionDetect, SetDeviceName and
     * SetMotionDetect, a reply counts as success only when src matches deviceSource and
     * ConfigResult is true. Any other reply, including one for another device, is sent as the
     * failure code.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The first three actions are compared ignoring case; the three below are compared
            // exactly.
            if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.GetMotionDetect")) {
                String src = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
                boolean result = intent.getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", false);
                boolean motionDetect = intent.getBooleanExtra("com.closeli.cotcloud.aws.MotionDetectStatus", false);

                Message msg = new Message();
                if (src != null && src.equalsIgnoreCase(deviceSource) && result) {
                    msg.what = msgMotionDetectOk;
                } else {
                    msg.what = msgMotionDetectFailed;
                }
                // arg1 carries the reported state whatever the outcome. For example, a failed
                // reply reporting true becomes what=msgMotionDetectFailed with arg1=1.
                msg.arg1 = (motionDetect ? 1 : 0);
                handler.sendMessage(msg);

            } else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.SetDeviceName")) {
                String src = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
                boolean result = intent.getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", false);
                String cameraName = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.devicename");

                Message msg = new Message();
                if (src != null && src.equalsIgnoreCase(deviceSource) && result) {
                    msg.what = msgRenameOk;
                } else {
                    msg.what = msgRenameFailed;
                }
                // The reported name is attached even on failure, but only the success branch of
                // the handler reads it.
                msg.obj = cameraName;
                handler.sendMessage(msg);

            } else if (action.equalsIgnoreCase("com.closeli.cotcloud.aws.SetMotionDetect")) {
                String src = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
                boolean result = intent.getBooleanExtra("com.closeli.cotcloud.aws.ConfigResult", false);
                boolean motionDetect = intent.getBooleanExtra("com.closeli.cotcloud.aws.MotionDetectStatus", false);

                Message msg = new Message();
                if (src != null && src.equalsIgnoreCase(deviceSource) && result) {
                    // Here msgMotionOn means the set request succeeded and msgMotionOff means it
                    // failed. arg1 again holds the reported state.
                    msg.what = msgMotionOn;
                } else {
                    msg.what = msgMotionOff;
                }
                msg.arg1 = (!motionDetect ? 0 : 1);
                handler.sendMessage(msg);
            } else if (action.equals("com.closeli.cotcloud.aws.GetDeviceTimeZone")) {
                String src = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
                String timeZone = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.timezone");
                // A time zone is forwarded only for this device and only when a zone string is
                // present. Otherwise the broadcast is silently ignored.
                if (src != null && src.equalsIgnoreCase(deviceSource) && timeZone != null) {
                    Message msg = new Message();
                    // Both src and zone are packed in obj so that the handler can check the source
                    // again before touching the view.
                    msg.obj = new String[]{src, timeZone};
                    msg.what = msgTimeZone;
                    handler.sendMessage(msg);
                }
            } else if (action.equals("com.closeli.cotcloud.aws.SetDeviceTimeZone")) {
                String src = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.src");
                if (src != null && src.equalsIgnoreCase(deviceSource)) {
                    DeviceConfigClient ipManager = new DeviceConfigClient(DeviceSettingActivity.this);
                    // After a time zone is set, the zone is queried again, so the label is
                    // refreshed through the GetDeviceTimeZone branch above.
                    ipManager.getTimeZone(src, ipAddress, 9005);
                }
            } else if (action.equals("com.closeli.cotcloud.aws.SaveSettingCompleted")) {
                dismissLoading();
                // The default of -1 means a missing result is treated like any nonzero code and
                // shows the failure toast.
                if (intent.getIntExtra("com.closeli.cotcloud.aws.OperationResult", -1) != 0) {
                    AppUtils.showToast(DeviceSettingActivity.this, getResources().getString(R.string.setting_operation_failed));
                }
            }
        }
    };

    /**
     * Created during construction on the main thread, so its messages run there. This is where
     * every view update from the receiver happens.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {

                case msgRenameOk:
                    dismissLoading();
                    String cameraName = (String) msg.obj;
                    if (nameView != null) {
                        // Stores the confirmed name, so the next rename dialog starts from it.
                        deviceName = cameraName;
                    }
                    nameView.setText(cameraName);
                    break;

                case msgRenameFailed:
                    dismissLoading();
                    AppUtils.showToast(DeviceSettingActivity.this, getResources().getString(R.string.rename_failed));
                    break;
                case msgRenameError:
                    // Unlike the other failure cases, this one leaves any loading dialog open.
                    AppUtils.showToast(DeviceSettingActivity.this, getResources().getString(R.string.rename_failed));
                    break;
                case msgMotionDetectOk:
                    dismissLoading();
                    if (motionDetectToggle != null) {
                        // The toggle is set only from the reported state of a successful query.
                        boolean isOn = msg.arg1 == 1;
                        motionDetectToggle.setChecked(isOn);
                    }
                    break;

                case msgMotionDetectFailed:
                    dismissLoading();
                    AppUtils.showToast(DeviceSettingActivity.this, getResources().getString(R.string.update_motion_detect_failed));
                    break;

                case msgMotionOn: {
                    dismissLoading();
                    // The set request succeeded: the toggle follows the reported state, and the
                    // toast says whether detection is now on or off.
                    boolean isOn = msg.arg1 == 1;
                    motionDetectToggle.setChecked(isOn);
                    if (isOn) {
                        AppUtils.showToast(DeviceSettingActivity.this, getResources().getString(R.string.motion_detect_opened));
                    } else {
                        AppUtils.showToast(DeviceSettingActivity.this, getResources().getString(R.string.motion_detect_closed));
                    }
                    break;
                }

                case msgMotionOff: {
                    dismissLoading();
                    boolean isOn = msg.arg1 == 1;
                    // The set request failed: the toggle is set opposite to arg1, and the toast
                    // names the attempted change. For example, arg1=1 unchecks the toggle and
                    // shows the open-failed message.
                    motionDetectToggle.setChecked(isOn ? false : true);
                    if (isOn) {
                        AppUtils.showToast(DeviceSettingActivity.this, getResources().getString(R.string.open_motion_detect_failed));
                    } else {
                        AppUtils.showToast(DeviceSettingActivity.this, getResources().getString(R.string.close_motion_detect_failed));
                    }
                    break;
                }
                case msgTimeZone: {
                    final String[] zoneInfo = (String[]) msg.obj;
                    // Checks the array shape and the source again, because obj is untyped.
                    if (zoneInfo != null && zoneInfo.length == 2 && zoneInfo[0] != null && zoneInfo[1] != null && zoneInfo[0].equalsIgnoreCase(deviceSource)) {
                        TextView tzDetail = (TextView) findViewById(R.id.device_setting_tv_tz_details);
                        // The raw zone id is kept as the view's tag so that the time-zone row can
                        // pass it to SetTimeZoneActivity.
                        tzDetail.setTag(zoneInfo[1]);
                        // The display-name lookup runs off the main thread in doInBackground, and
                        // the label is set in onPostExecute.
                        new BackgroundTask() {
                            @Override
                            protected Object doInBackground(Object[] params) {
                                return resolveTimeZone((Void[]) params);
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                showTimeZone((String) result);
                            }

                            protected String resolveTimeZone(Void... params) {
                                return TimeZoneUtils.getDisplayName(DeviceSettingActivity.this, zoneInfo[1]);
                            }

                            protected void showTimeZone(String timeZone) {
                                TextView tzDetail = (TextView) findViewById(R.id.device_setting_tv_tz_details);
                                // TextUtils.isEmpty also covers null, so the raw zone id is shown
                                // whenever no display name was resolved.
                                tzDetail.setText(TextUtils.isEmpty(timeZone) ? zoneInfo[1] : timeZone);
                            }
                        }.execute(new Void[0]);
                    }
                    break;
                }
            }
        }

    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent extras read below must be in place before initViews and requestDeviceInfo,
        // which both use them.
        setContentView(R.layout.device_setting);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        deviceName = (String) intent.getCharSequenceExtra("com.closeli.cotcloud.aws.Title");
        streamPath = getIntent().getStringExtra("com.closeli.cotcloud.aws.path");
        deviceSource = getIntent().getStringExtra("com.closeli.cotcloud.aws.src");
        ipAddress = getIntent().getStringExtra("com.closeli.cotcloud.aws.IpAddress");

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.closeli.cotcloud.aws.GetMotionDetect");
        filter.addAction("com.closeli.cotcloud.aws.SetDeviceName");
        filter.addAction("com.closeli.cotcloud.aws.SetMotionDetect");
        filter.addAction("com.closeli.cotcloud.aws.GetDeviceTimeZone");
        filter.addAction("com.closeli.cotcloud.aws.SetDeviceTimeZone");
        filter.addAction("com.closeli.cotcloud.aws.SaveSettingCompleted");
        // Registered before any request is sent, so no reply is missed. It is paired with
        // unregisterReceiver in onDestroy.
        registerReceiver(receiver, filter);

        initViews();
        requestDeviceInfo();
    }

    private void initViews() {

        videoSurface = (SurfaceView) findViewById(R.id.device_setting_surface_view);
        videoSurface.setVisibility(View.VISIBLE);
        surfaceHolder = videoSurface.getHolder();
        // Playback is driven from the surface callbacks: surfaceCreated opens the camera
        // connection.
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(AppUtils.getSurfaceFormat());
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);


        videoProgress = (ProgressBar) findViewById(R.id.device_setting_video_progress);
        // no live stream to show
        if (streamPath == null) {
            videoProgress.setVisibility(View.GONE);
        }


        nameView = (TextView) findViewById(R.id.device_setting_name);
        // Shows the title extra until a rename reply replaces it.
        nameView.setText(deviceName);

        ImageButton nameEdit = (ImageButton) findViewById(R.id.device_setting_name_edit);
        nameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRenameDialog();
            }
        });

        findViewById(R.id.setting_back_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceSettingActivity.this.finish();
            }
        });

        nightVisionToggle = (ToggleButton) findViewById(R.id.device_setting_tbtn_night_vision);
        nightVisionToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each setting toggle shows the blocking loading dialog and sends one setting,
                // named by a string resource, to the device's IP on port 9005. The dialog stays
                // open until a reply broadcast dismisses it.
                showLoading();
                DeviceConfigClient ipManager = new DeviceConfigClient(DeviceSettingActivity.this);
                ipManager.sendSetting(deviceSource, getResources().getString(R.string.nightvision), ipAddress, 9005);
            }
        });

        slowShutterToggle = (ToggleButton) findViewById(R.id.device_setting_tbtn_slow_shutter);
        slowShutterToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showLoading();
                DeviceConfigClient ipManager = new DeviceConfigClient(DeviceSettingActivity.this);
                ipManager.sendSetting(deviceSource, getResources().getString(R.string.slowshutter), ipAddress, 9005);
            }
        });

        //[[Time Zone Setting
        if (AppConfig.supportTimeZone) {
            // The time-zone row is shown and clickable only when AppConfig.supportTimeZone is set;
            // otherwise it is hidden.
            LinearLayout tzLayout = (LinearLayout) findViewById(R.id.device_setting_ll_timezone);
            tzLayout.setVisibility(View.VISIBLE);
            tzLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DeviceSettingActivity.this, SetTimeZoneActivity.class);
                    intent.putExtra("com.closeli.cotcloud.aws.src", deviceSource);
                    intent.putExtra("com.closeli.cotcloud.aws.IpAddress", ipAddress);
                    intent.putExtra("com.closeli.cotcloud.aws.bLocalSetting", true);
                    TextView tzDetail = (TextView) findViewById(R.id.device_setting_tv_tz_details);
                    // Passes the tag holding the raw zone id. It is "" until a time zone reply
                    // arrives, and the flag marks the setting as local.
                    intent.putExtra("com.closeli.cotcloud.aws.timezone", (String) tzDetail.getTag());
                    DeviceSettingActivity.this.startActivity(intent);
                }
            });
            TextView tzDetail = (TextView) findViewById(R.id.device_setting_tv_tz_details);
            // Starts the tag as an empty string so that the extra above is never null before the
            // first reply.
            tzDetail.setTag("");
        } else {
            findViewById(R.id.device_setting_ll_timezone).setVisibility(View.GONE);
        }
        //[[Time Zone Setting

        motionDetectToggle = (ToggleButton) findViewById(R.id.device_setting_tbtn_motion_detect);
        motionDetectToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showLoading();
                DeviceConfigClient ipManager = new DeviceConfigClient(DeviceSettingActivity.this);
                ipManager.sendSetting(deviceSource, getResources().getString(R.string.motiondetect), ipAddress, 9005);
            }
        });

        // A tap on the whole row is forwarded to the toggle, so the row and the toggle send the
        // same request.
        findViewById(R.id.device_setting_ll_motion_detect).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        motionDetectToggle.performClick();
                    }
                }
        );

        audioDetectToggle = (ToggleButton) findViewById(R.id.device_setting_tbtn_audio_detect);
        audioDetectToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                DeviceConfigClient ipManager = new DeviceConfigClient(DeviceSettingActivity.this);
                ipManager.sendSetting(deviceSource, getResources().getString(R.string.audiodetect), ipAddress, 9005);
            }
        });

        findViewById(R.id.device_setting_ll_audio_detect).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        audioDetectToggle.performClick();
                    }
                }
        );

        // setOnClickListener made the row clickable, and this turns that off again, so only the
        // toggle itself reacts.
        findViewById(R.id.device_setting_ll_audio_detect).setClickable(false);

        dayNightToggle = (ToggleButton) findViewById(R.id.device_setting_tbtn_day_night);
        dayNightToggle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showLoading();
                DeviceConfigClient ipManager = new DeviceConfigClient(DeviceSettingActivity.this);
                ipManager.sendSetting(deviceSource, getResources().getString(R.string.daynight), ipAddress, 9005);
            }
        });

    }

    @Override
    public void onResume() {
        // Clears the app-wide background flag on every resume, before the base class runs.
        IPCamApplication.appInBackground = false;
        super.onResume();
    }


    @Override
    public void onStop() {
        // Detaches the display before releasing. player is cleared so that a later surfaceCreated
        // builds a new one.
        if (player != null) {
            player.setDisplay((SurfaceHolder) null);
            player.release();
            player = null;
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so no broadcast reaches the handler while the screen is being torn
        // down.
        unregisterReceiver(receiver);
        dismissLoading();
        if (connection != null) {
            connection.stop();
            connection = null;
        }
        super.onDestroy();
    }

    private void requestDeviceInfo() {
        // Sends both queries at once and shows the loading dialog. Only the motion-detect reply
        // (success or failure) closes it; the time-zone reply does not.
        DeviceConfigClient ipManager = new DeviceConfigClient(this);
        ipManager.getMotionDetect(deviceSource, ipAddress, 9005);
        ipManager.getTimeZone(deviceSource, ipAddress, 9005);
        showLoading();
    }


    final void showRenameDialog() {
        // Starts from the current name, so pressing OK without editing resends it unchanged.
        pendingName = deviceName;
        Resources res = getResources();
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.rename_view, null);

        final EditText text = (EditText) v.findViewById(R.id.renameview_te_name);
        text.setText(deviceName);
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enforces a length of 50 through InputValidator and shows the formatted limit
                // message when it is hit.
                InputValidator.limitLength(DeviceSettingActivity.this, s, text
                        , String.format(getString(R.string.limited_name_length), 50), 50);
                // Formatting with %s turns the Editable into a String. The trim means a name of
                // only spaces becomes empty and is rejected.
                pendingName = String.format("%s", s);
                pendingName = pendingName.trim();
            }
        });
        if (AppUtils.getSdkVersion() < 11) {
            v.setBackgroundColor(getResources().getColor(R.color.clr_white));
        }
        renameDialog = DialogBuilder.newBuilder(this)
                .setTitle(res.getString(R.string.rename)).setView(v)
                .setPositiveButton(res.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Rejects null, empty and multi-line names with the invalid-name toast.
                        if (pendingName != null && !"".equals(pendingName) && !pendingName.contains("\n")) {
                            try {
                                // Counts UTF-8 bytes, not characters, so a character such as é
                                // counts as two toward the 255-byte limit.
                                if (pendingName.getBytes("UTF-8").length >= 256) {
                                    AppUtils.showLongToast(DeviceSettingActivity.this, String.format(getResources().getString(R.string.limited_name_length), 255));
                                } else {
                                    if (nameView != null) {
                                        // The loading dialog opened here is closed by the
                                        // SetDeviceName reply, success or failure.
                                        showLoading();
                                        DeviceConfigClient ipManager = new DeviceConfigClient(DeviceSettingActivity.this);
                                        ipManager.setDeviceName(deviceSource, ipAddress, 9005, pendingName);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            AppUtils.showToast(DeviceSettingActivity.this, getResources().getString(R.string.invalid_name));
                        }
                        // The keyboard is hidden and the dialog is closed whatever the validation
                        // result.
                        AppUtils.hideKeyboard(DeviceSettingActivity.this, v);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(res.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppUtils.hideKeyboard(DeviceSettingActivity.this, v);
                        dialogInterface.dismiss();
                    }
                }).create();

        renameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Passing null applies the same limit to the initial text as soon as the dialog
                // appears.
                InputValidator.limitLength(DeviceSettingActivity.this, null, text
                        , String.format(getString(R.string.limited_name_length), 50), 50);
            }
        });
        // Not cancelable, so only the OK or Cancel button closes the dialog.
        renameDialog.setCancelable(false);
        renameDialog.show();
    }


    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stops any earlier connection, so only one is ever running for the current surface.
        if (connection != null) {
            connection.stop();
            connection = null;
        }

        if (streamPath != null) {
            videoProgress.setVisibility(View.VISIBLE);
            // Shows the spinner and waits for the camera IP callback before creating the player.
            connection = new CameraConnection("", this, new CameraConnection.Callback() {

                @Override
                public void onStatusChange(int status) {

                }

                @Override
                public void onGetCameraIp(String ip) {

                    // The player is reused if it already exists. It is muted, does not loop, and
                    // draws on the surfaceHolder field.
                    if (player == null) {
                        player = new VideoPlayer();
                        player.setListener(DeviceSettingActivity.this);
                        player.enableAudio(false);
                        player.setLooping(false);
                        player.setDisplay(surfaceHolder);
                    }

                    // An empty path hides the spinner without opening anything.
                    if (!streamPath.isEmpty()) {
                        player.open(streamPath);
                    } else {
                        videoProgress.setVisibility(View.GONE);
                    }

                }
            });
            connection.start();
        } else {
            videoProgress.setVisibility(View.GONE);
        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onOpened(PlaybackSession session) {

    }

    @Override
    public void onPrepared(PlaybackSession session) {
        // Playback starts as soon as the stream is prepared. After that, onFirstFrame hides the
        // spinner.
        player.start();
    }

    @Override
    public void onCompleted(PlaybackSession session) {

    }

    @Override
    public void onStateChanged(PlaybackSession session, int action) {

    }

    @Override
    public void onError(PlaybackSession session, int what, int error) {
        // Only an error whose what code is 0 hides the spinner and releases the player; other
        // codes are ignored.
        if (what == 0) {
            videoProgress.setVisibility(View.GONE);
            if (player != null) {
                player.setDisplay((SurfaceHolder) null);
                player.release();
                player = null;
            }
        }
    }

    @Override
    public void onBufferingChanged(PlaybackSession session, boolean video) {

    }

    @Override
    public void onFirstFrame(PlaybackSession session, boolean video) {
        videoProgress.setVisibility(View.GONE);
        // The aspect ratio is fixed once a frame exists, because adjustVideoAspect needs a live
        // player.
        adjustVideoAspect();
    }

    @Override
    public void onBufferingProgress(int percentage) {

    }

    private void adjustVideoAspect() {

        // Does nothing before the player exists or after it has been released.
        if (videoSurface == null || player == null) {
            return;
        }

        ViewGroup.LayoutParams params = videoSurface.getLayoutParams();

        // keep a 16:9 picture
        params.height = params.width * 9 / 16;
        // Uses integer division. For example, a width of 1080 gives 1080*9/16 = 607, and the
        // player's display rectangle is set to 1080x607.
        player.setDisplayRect(0, 0, params.width, params.height);
    }

    final void showLoading() {
        // Closes any earlier dialog first so that only one is tracked. Back is consumed and the
        // dialog is not cancelable, so only dismissLoading can close it.
        dismissLoading();
        loadingDialog = ProgressDialog.show(this, null, null, true, true);
        loadingDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
        loadingDialog.setCancelable(false);
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    final void dismissLoading() {
        // Safe to call repeatedly; the reference is cleared after the first dismissal.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
