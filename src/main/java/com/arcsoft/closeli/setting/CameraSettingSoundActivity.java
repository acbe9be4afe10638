/*
 * Lets the user change one camera's sound setting, open its mute schedule and, where offered,
 * switch background audio, then hands the resulting state back to the caller. onCreate reads the
 * camera, a CameraSoundInfo and the schedule list from the intent. updateSwitches and setItemState
 * turn these into enabled, locked or disabled rows. A sound switch change becomes setting 37,
 * which sendSettingRequest sends over the purchase channel or XMPP, and the reply listeners write
 * the outcome into soundInfo and the schedule row. The back key, back press and title all call
 * returnResult, which sends soundInfo and scheduleList back through setResult.
 */
package com.arcsoft.closeli.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.ProductType;
import com.arcsoft.closeli.CameraDataListener;
import com.arcsoft.closeli.camera.CameraManager;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.device.DeviceManager;
import com.arcsoft.closeli.purchase.PurchaseCallback;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.closeli.utils.AppUtils;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.PreferenceStore;
import com.arcsoft.closeli.widget.SettingItemView;
import com.arcsoft.closeli.xmpp.ScheduleInfo;
import com.arcsoft.closeli.xmpp.XmppCallback;
import com.arcsoft.closeli.xmpp.XmppClient;
import com.arcsoft.closeli.xmpp.XmppMessage;
import com.arcsoft.closeli.xmpp.XmppMessage2;
import com.arcsoft.closeli.xmpp.XmppResponse;
import com.closeli.cotcloud.aws.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class CameraSettingSoundActivity extends BaseActivity {
    /**
     * Must be found in onCreate: updateSwitches, onResume, the reply listeners and the locked-row
     * check in setItemState all read it.
     */
    CameraInfo cameraInfo;
    /**
     * Comes from the caller and goes back in returnResult. Its sound status is written by the
     * reply listeners, or at once by sendSettingRequest when AppConfig.waitForResponse is off.
     */
    CameraSettingSoundActivity.CameraSoundInfo soundInfo;
    /**
     * Mute schedules, possibly null. The list is replaced when the schedule screen returns and is
     * handed back in the result.
     */
    ArrayList<ScheduleInfo> scheduleList;
    private String scheduleType = "com.closeli.cotcloud.aws.ScheduleMute";
    private DateFormat dateFormat;
    /**
     * Holds at most one alert. Both dialog builders dismiss what is here first, and the dialog
     * button listeners set it back to null.
     */
    AlertDialog alertDialog;
    /**
     * Non-null only while a setting request is awaited with AppConfig.waitForResponse on.
     */
    private ProgressDialog progressDialog;
    SettingItemView soundItem;
    boolean alertsSoundStatus;
    SettingItemView scheduleItem;
    SettingItemView backgroundAudioItem;
    /**
     * Reply handlers for sendSettingRequest; AppConfig.usePurchaseChannel decides which one a
     * request uses.
     */
    private XmppCallback xmppListener = new XmppReplyListener(this);
    private final PurchaseCallback purchaseListener = new PurchaseReplyListener(this);

    /**
     * Static bridges that let the nested listener classes call the private showMessage and
     * sendSettingRequest.
     */
    static void showMessage(CameraSettingSoundActivity activity, int resID) {
        activity.showMessage(resID);
    }

    static void sendSettingRequest(CameraSettingSoundActivity activity, int productId, Object message) {
        activity.sendSettingRequest(productId, message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 and 6 are the ActivityInfo values for portrait and sensor landscape.
        setRequestedOrientation(AppUtils.isPhone(this) ? 1 : 6);
        setContentView(R.layout.camera_setting_sound);
        if (getIntent() != null) {
            this.cameraInfo = CameraManager.getInstance().getCamera(getIntent().getStringExtra("com.closeli.cotcloud.aws.src"));
            // HemuPro builds fall back to findCamera with the same source id when getCamera finds
            // no match.
            if (this.cameraInfo == null && AppConfig.productType == ProductType.HemuPro) {
                this.cameraInfo = CameraManager.getInstance().findCamera(getIntent().getStringExtra("com.closeli.cotcloud.aws.src"));
            }
            // Absent extras leave soundInfo and scheduleList null; the alerts sound status
            // defaults to true.
            this.soundInfo = (CameraSettingSoundActivity.CameraSoundInfo) getIntent().getParcelableExtra("com.closeli.cotcloud.aws.CameraSoundInfo");
            this.scheduleList = getIntent().getParcelableArrayListExtra("com.closeli.cotcloud.aws.ScheduleList");
            // Overwrites the field's initial value, so the field is null when the caller passes no
            // type.
            this.scheduleType = getIntent().getStringExtra("com.closeli.cotcloud.aws.ScheduleType");
            this.alertsSoundStatus = getIntent().getBooleanExtra("com.closeli.cotcloud.aws.AlertsSoundStatus", true);
        }
        // The observer field is set when the instance is built, before onCreate, even though it is
        // declared further down. removeListener in onDestroy undoes this registration.
        DeviceManager.addListener(this.observer);
        initViews();
        // Needs the views created in initViews, because it sets each row's enabled and checked
        // state.
        updateSwitches();
    }

    private void initViews() {
        findViewById(R.id.camera_sound_tv_title).setOnClickListener(new TitleBackListener(this));
        this.soundItem = (SettingItemView) findViewById(R.id.camera_sound_siv_sound);
        this.soundItem.setOnSwitchCheckedChangedListener(new SoundSwitchListener(this));
        this.scheduleItem = (SettingItemView) findViewById(R.id.camera_setting_sound_off_schedule);
        // The schedule row is usable only while sound is on (status 1). The reply listeners keep
        // it in step after each change.
        if (this.soundInfo.isSoundOn()) {
            this.scheduleItem.setEnabled(true);
        } else {
            this.scheduleItem.setEnabled(false);
        }
        this.scheduleItem.setOnClickListener(new ScheduleClickListener(this));
        // Hiding the row leaves its click listener in place; the row just does not show.
        if (!AppConfig.showMuteSchedule) {
            this.scheduleItem.setVisibility(View.GONE);
        }
        this.backgroundAudioItem = (SettingItemView) findViewById(R.id.camera_sound_siv_background_audio);
        // Always hidden here, but updateSwitches still sets its state and its listener still saves
        // changes.
        this.backgroundAudioItem.setVisibility(View.GONE);
        this.backgroundAudioItem.setOnSwitchCheckedChangedListener(new BackgroundAudioSwitchListener(this));
    }

    /**
     * Runs at start and on each camera data update. A row can be operated when the camera is
     * online both to DeviceManager and by its own info, or when it is configured offline. For
     * example, an online cameraInfo that DeviceManager reports offline gives canOperate false,
     * unless isOfflineConfig is true.
     */
    final void updateSwitches() {
        boolean isOnline = this.cameraInfo.isOnline();
        boolean canOperate = (DeviceManager.isOnline(this.cameraInfo.getSrcId()) && isOnline) || this.cameraInfo.isOfflineConfig();
        // Without sound info both rows go to the off state, or to the locked state where
        // setItemState applies it.
        if (this.soundInfo == null) {
            setItemState(this.soundItem, false);
            setItemState(this.backgroundAudioItem, false);
            return;
        }
        // isSoundSupported rules out status -1. So the switch shows checked for 1 and unchecked
        // for 0 or any other reported value.
        if (this.soundInfo.isSoundSupported() && canOperate) {
            setItemState(this.soundItem, true);
            this.soundItem.setChecked(this.soundInfo.isSoundOn(), false);
        } else {
            setItemState(this.soundItem, false);
        }
        if (this.soundInfo.isBackgroundAudioSupported() && canOperate) {
            setItemState(this.backgroundAudioItem, true);
            this.backgroundAudioItem.setChecked(this.soundInfo.isBackgroundAudioOn(), false);
            // Returning here skips the disabling below.
            return;
        }
        setItemState(this.backgroundAudioItem, false);
    }

    /**
     * Each row takes one of three states. It is enabled and unselected; or enabled but selected, a
     * locked row, when AppConfig.lockDisabledSettings is set and the camera gives no setting
     * permission; or disabled. The listeners test isSelected to spot a locked row, so enabling
     * also clears any earlier selection.
     */
    private void setItemState(View view, boolean isEnabled) {
        if (isEnabled) {
            view.setEnabled(true);
            view.setSelected(false);
        } else if (AppConfig.lockDisabledSettings && !this.cameraInfo.hasSettingPermission()) {
            // Stays clickable but marked selected, so a tap shows the failure dialog
            view.setEnabled(true);
            view.setSelected(true);
        } else {
            view.setEnabled(false);
            view.setSelected(false);
        }
    }

    /**
     * Replaces any open alert so that only one is up. Got it closes the alert and clears
     * alertDialog.
     */
    final void showFailedDialog() {
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }
        this.alertDialog = DialogBuilder.newBuilder(this).setTitle(getResources().getString(R.string.hmm)).setMessage(R.string.setting_operation_failed).setPositiveButton(getResources().getString(R.string.setting_face_got_it), new FailedDialogDismissListener(this)).create();
        this.alertDialog.setCancelable(true);
        this.alertDialog.show();
    }

    // Shows the first non-null schedule and how many others follow it
    private void updateScheduleSubtitle(ArrayList<ScheduleInfo> scheduleList) {
        // Stays false when the list is null, empty or holds only null entries, and then the none
        // text is shown.
        boolean isSet = false;
        if (scheduleList != null) {
            Iterator<ScheduleInfo> it = scheduleList.iterator();
            while (it.hasNext()) {
                ScheduleInfo info = it.next();
                if (info != null) {
                    // The count includes null entries. Example: [null, A, B] picks A and passes
                    // A's summary with 2 (3 - 1) to the two-argument string.
                    int count = scheduleList.size();
                    if (count > 1) {
                        this.scheduleItem.setSubtitleText(String.format(getString(R.string.setting_schedule_epitomize2), info.getSummary(false), Integer.valueOf(count - 1)));
                    } else {
                        this.scheduleItem.setSubtitleText(info.getSummary(false));
                    }
                    isSet = true;
                    break;
                }
            }
        }
        if (!isSet) {
            this.scheduleItem.setSubtitleText(getString(R.string.setting_schedule_repeat_none));
        }
    }

    /**
     * Returning true for back keeps super.onKeyUp from also handling the key; onBackPressed covers
     * the same exit when it is reached.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // setResult has to run before finish, or the caller receives no data.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnResult();
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onResume() {
        this.dateFormat = AppUtils.getTimeFormat(this);
        // Times are formatted in the camera's time zone rather than the phone's.
        this.dateFormat.setTimeZone(this.cameraInfo.getTimeZone(getApplicationContext()));
        // The subtitle is redrawn on every resume from the list as it stands.
        updateScheduleSubtitle(this.scheduleList);
        super.onResume();
    }

    /**
     * Uses the same keys that onCreate reads, so the caller can pass these values straight back in
     * next time.
     */
    final void returnResult() {
        Intent result = new Intent();
        result.setAction("com.closeli.cotcloud.aws.ResultActionCameraSound");
        result.putExtra("com.closeli.cotcloud.aws.CameraSoundInfo", this.soundInfo);
        result.putExtra("com.closeli.cotcloud.aws.ScheduleList", this.scheduleList);
        setResult(RESULT_OK, result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one ScheduleClickListener starts with, and -1 is RESULT_OK; the
        // action is compared ignoring case. Any other result leaves the list as it was.
        if (requestCode == 0 && resultCode == -1 && data != null && "com.closeli.cotcloud.aws.ResultActionMuteSchedule".equalsIgnoreCase(data.getAction())) {
            this.scheduleList = data.getParcelableArrayListExtra("com.closeli.cotcloud.aws.ScheduleList");
            updateScheduleSubtitle(this.scheduleList);
        }
    }

    @Override
    public void onBackPressed() {
        // Must come before super, which finishes the activity.
        returnResult();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Pairs with addListener in onCreate.
        DeviceManager.removeListener(this.observer);
        super.onDestroy();
    }

    private CameraDataListener observer = new CameraDataObserver(this);

    /**
     * With AppConfig.waitForResponse on, a non-cancelable progress dialog waits and soundInfo
     * changes only in the reply listener. With it off, soundInfo takes the switch state at once.
     * Turning sound on records 1, and the Continue path, where the switch already shows off,
     * records 0.
     */
    private void sendSettingRequest(int productId, Object message) {
        if (AppConfig.waitForResponse) {
            showConnectingDialog();
        } else {
            this.soundInfo.setSoundStatus(this.soundItem.isChecked() ? 1 : 0);
        }
        // The purchase channel gets productId as is. Over XMPP it travels in an XmppMessage2 under
        // command 1793, and the reply listener matches sub type 37 against it.
        if (AppConfig.usePurchaseChannel) {
            PurchaseManager.send(this.cameraInfo.getSrcId(), productId, message, this.purchaseListener);
        } else {
            XmppClient.send(this.cameraInfo.getSrcId(), new XmppMessage2(1793, productId, message), this.xmppListener);
        }
    }

    private void showConnectingDialog() {
        // Created cancelable, then made non-cancelable, so the back key cannot close it before the
        // reply arrives.
        this.progressDialog = ProgressDialog.show(this, null, getString(R.string.connecting_message), true, true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
    }

    /**
     * Does nothing when no dialog is showing. An exception from dismiss is printed and swallowed,
     * so the reply handling carries on.
     */
    final void dismissConnectingDialog() {
        try {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMessage(int resID) {
        showToast(getString(resID));
    }

    private void showToast(String text) {
        AppUtils.showToast(this, text);
    }

    /**
     * The switch already shows off when this opens. Continue sends 0; Cancel checks the switch
     * again without sending anything.
     */
    final void showOffConfirmDialog() {
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }
        this.alertDialog = DialogBuilder.newBuilder(this).setTitle(getString(R.string.careful)).setMessage(getString(R.string.setting_camera_sound_offtip2)).setPositiveButton(getResources().getString(R.string.btn_continue), new SoundOffContinueListener(this)).setNegativeButton(getResources().getString(R.string.btn_cancel), new SoundOffCancelListener(this)).create();
        if (this.alertDialog != null) {
            this.alertDialog.setCancelable(true);
            this.alertDialog.show();
        }
    }

    /**
     * The camera's sound state as the sound screens hand it on: the sound status as the camera
     * holds it (setting 37: 1 sound on, 0 sound off, -1 not known), whether the camera streams
     * background audio, and the background audio status (1 on, 0 off, -1 not known).
     */
    public static class CameraSoundInfo implements Parcelable {
        /**
         * Starts at -1 (not known) until it is set or read from a parcel.
         */
        private int soundStatus = -1;
        private boolean supportBackgroundAudio;
        private int backgroundAudioStatus = -1;

        public CameraSoundInfo() {
        }

        public void setSoundStatus(int status) {
            this.soundStatus = status;
        }

        public boolean isSoundOn() {
            return soundStatus == 1;
        }

        /** The camera reported its sound status, so it can be switched. */
        public boolean isSoundSupported() {
            return soundStatus != -1;
        }

        public void setSupportBackgroundAudio(boolean support) {
            this.supportBackgroundAudio = support;
        }

        public boolean isBackgroundAudioSupported() {
            return supportBackgroundAudio;
        }

        public void setBackgroundAudioStatus(int status) {
            this.backgroundAudioStatus = status;
        }

        public boolean isBackgroundAudioOn() {
            return backgroundAudioStatus == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match createFromParcel: sound status, then the support flag as
            // 1 or 0, then background audio status.
            dest.writeInt(soundStatus);
            dest.writeInt(supportBackgroundAudio ? 1 : 0);
            dest.writeInt(backgroundAudioStatus);
        }

        public static final Parcelable.Creator<CameraSoundInfo> CREATOR = new Parcelable.Creator<CameraSoundInfo>() {
            @Override
            public CameraSoundInfo createFromParcel(Parcel source) {
                CameraSoundInfo info = new CameraSoundInfo();
                info.soundStatus = source.readInt();
                // Any value other than 1 reads back as false.
                info.supportBackgroundAudio = source.readInt() == 1;
                info.backgroundAudioStatus = source.readInt();
                return info;
            }

            @Override
            public CameraSoundInfo[] newArray(int size) {
                return new CameraSoundInfo[size];
            }
        };
    }

    /**
     * The title bar leaves the screen the way the back key does: the sound state goes back to the
     * caller first.
     */
    static class TitleBackListener implements View.OnClickListener {
        final CameraSettingSoundActivity activity;

        TitleBackListener(CameraSettingSoundActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            this.activity.returnResult();
            this.activity.finish();
        }
    }

    /**
     * Camera data changed (for example the camera came on line or went off line): the switches are
     * enabled again from the camera's state. DeviceManager calls this on the main thread.
     */
    static class CameraDataObserver extends CameraDataListener {
        final CameraSettingSoundActivity activity;

        CameraDataObserver(CameraSettingSoundActivity activity) {
            this.activity = activity;
        }

        @Override
        public void updaeData(boolean status, Object params) {
            // Only successful updates refresh the switches, and not for a finishing screen or a
            // missing camera.
            if (status && !this.activity.isFinishing() && this.activity.cameraInfo != null) {
                this.activity.updateSwitches();
            }
        }
    }

    /**
     * The camera sound switch. A restricted row (selected) sends nothing: the switch goes back and the
     * failure dialog shows. Turning the sound on sends setting 37 with 1 at once; turning it off asks
     * first (showOffConfirmDialog), and only its Continue button sends 0.
     */
    static class SoundSwitchListener implements CompoundButton.OnCheckedChangeListener {
        final CameraSettingSoundActivity activity;

        SoundSwitchListener(CameraSettingSoundActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // On a locked row the switch is set back to its previous position. A tap from off to
            // on gives checked true, so the switch is set to false.
            if (this.activity.soundItem.isSelected()) {
                this.activity.soundItem.setChecked(!checked, false);
                this.activity.showFailedDialog();
                return;
            }
            if (checked) {
                CameraSettingSoundActivity.sendSettingRequest(this.activity, 37, Integer.valueOf(1));
            } else {
                this.activity.showOffConfirmDialog();
            }
        }
    }

    static class ScheduleClickListener implements View.OnClickListener {
        final CameraSettingSoundActivity activity;

        ScheduleClickListener(CameraSettingSoundActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View arg0) {
            // Locked rows stop at the failure dialog.
            if (this.activity.scheduleItem.isSelected()) {
                this.activity.showFailedDialog();
                return;
            }
            Intent intent = new Intent(this.activity, CameraSettingScheduleActivity.class);
            intent.putExtra("com.closeli.cotcloud.aws.src", this.activity.cameraInfo.getSrcId());
            // The type passed on is the mute schedule string itself, not the scheduleType field.
            intent.putExtra("com.closeli.cotcloud.aws.ScheduleType", "com.closeli.cotcloud.aws.ScheduleMute");
            intent.putExtra("com.closeli.cotcloud.aws.ScheduleList", this.activity.scheduleList);
            // Request code 0 is the code that onActivityResult looks for.
            this.activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * Background audio is kept as a phone preference, BackgroundAudio in GeneralInfo stored as 1
     * or 0, and is not sent to the camera.
     */
    static class BackgroundAudioSwitchListener implements CompoundButton.OnCheckedChangeListener {
        final CameraSettingSoundActivity activity;

        BackgroundAudioSwitchListener(CameraSettingSoundActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (this.activity.backgroundAudioItem.isSelected()) {
                // On a locked row the revert and the dialog run 50 ms later on the view's queue,
                // not inside this callback.
                this.activity.backgroundAudioItem.postDelayed(new RestrictedSwitchReset(this, checked), 50L);
                return;
            }
            PreferenceStore store = PreferenceStore.getInstance(this.activity.getApplicationContext(), "GeneralInfo");
            int status = checked ? 1 : 0;
            // Only a successful commit updates soundInfo. A failed commit puts the switch back and
            // shows the msg_18 toast.
            boolean res = store.putInt("BackgroundAudio", status).commit();
            if (res) {
                this.activity.soundInfo.setBackgroundAudioStatus(status);
                return;
            }
            this.activity.backgroundAudioItem.setChecked(!checked, false);
            CameraSettingSoundActivity.showMessage(this.activity, R.string.msg_18);
        }

        /**
         * Puts a restricted background audio switch back the way it was and tells the user why.
         */
        static class RestrictedSwitchReset implements Runnable {
            final BackgroundAudioSwitchListener listener;
            final boolean checked;

            RestrictedSwitchReset(BackgroundAudioSwitchListener listener, boolean checked) {
                this.listener = listener;
                this.checked = checked;
            }

            @Override
            public void run() {
                this.listener.activity.backgroundAudioItem.setChecked(!this.checked, false);
                this.listener.activity.showFailedDialog();
            }
        }
    }

    /**
     * "Got it" on the failure dialog closes it.
     */
    static class FailedDialogDismissListener implements DialogInterface.OnClickListener {
        final CameraSettingSoundActivity activity;

        FailedDialogDismissListener(CameraSettingSoundActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Clearing the field lets the next dialog builder skip dismissing a dialog that is
            // already closed.
            this.activity.alertDialog = null;
        }
    }

    /**
     * Cancel on the sound-off question: nothing is sent and the switch shows on again.
     */
    static class SoundOffCancelListener implements DialogInterface.OnClickListener {
        final CameraSettingSoundActivity activity;

        SoundOffCancelListener(CameraSettingSoundActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            this.activity.soundItem.setChecked(true, false);
            dialog.dismiss();
            this.activity.alertDialog = null;
        }
    }

    /**
     * Continue on the sound-off question: setting 37 goes to the camera with 0 (sound off).
     */
    static class SoundOffContinueListener implements DialogInterface.OnClickListener {
        final CameraSettingSoundActivity activity;

        SoundOffContinueListener(CameraSettingSoundActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            this.activity.alertDialog = null;
            // When not waiting for a reply, sendSettingRequest reads the now unchecked switch and
            // records 0 at once.
            CameraSettingSoundActivity.sendSettingRequest(this.activity, 37, Integer.valueOf(0));
        }
    }

    /**
     * Handles XMPP replies, but only those for this camera. Success on sub type 37 copies the
     * switch into soundInfo and enables the schedule row only when that means on; success on any
     * other sub type only closes the dialog. Failure shows msg_18 and, for 37, sets the switch
     * opposite to the value sent.
     */
    static class XmppReplyListener implements XmppCallback {
        final CameraSettingSoundActivity activity;

        XmppReplyListener(CameraSettingSoundActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String srcid, XmppMessage message, XmppResponse response) {
            if (this.activity.cameraInfo.getSrcId().equalsIgnoreCase(srcid)) {
                this.activity.dismissConnectingDialog();
                if (response.getResultCode() == 0) {
                    if (response.getSubType() == 37) {
                        // The switch already shows the requested state, so that state becomes the
                        // stored status: checked is 1, unchecked is 0.
                        this.activity.soundInfo.setSoundStatus(this.activity.soundItem.isChecked() ? 1 : 0);
                        if (this.activity.soundInfo.isSoundOn()) {
                            this.activity.scheduleItem.setEnabled(true);
                            return;
                        } else {
                            this.activity.scheduleItem.setEnabled(false);
                            return;
                        }
                    }
                    return;
                }
                CameraSettingSoundActivity.showMessage(this.activity, R.string.msg_18);
                if (response.getSubType() == 37) {
                    // The message is the XmppMessage2 built in sendSettingRequest, whose value is
                    // the Integer that was sent.
                    XmppMessage2 msg2 = (XmppMessage2) message;
                    // Example: when 1 was sent to turn sound on, the parse gives 1 and the switch
                    // goes back to unchecked; when 0 was sent, the switch is checked again.
                    this.activity.soundItem.setChecked(Integer.parseInt(String.valueOf(msg2.getValue())) != 1, false);
                    // This branch leaves soundInfo as it was, and the schedule row follows it.
                    if (this.activity.soundInfo.isSoundOn()) {
                        this.activity.scheduleItem.setEnabled(true);
                    } else {
                        this.activity.scheduleItem.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * The purchase channel counterpart of the XMPP handler: messageID plays the part of the sub
     * type, and messageObject is the value that was sent. Replies are also dropped once the screen
     * is closed or finishing.
     */
    static class PurchaseReplyListener implements PurchaseCallback {
        final CameraSettingSoundActivity activity;

        PurchaseReplyListener(CameraSettingSoundActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(String srcid, int iProductID, int messageID, Object messageObject, int responseStatus) {
            if (!this.activity.isClosed() && !this.activity.isFinishing() && this.activity.cameraInfo.getSrcId().equalsIgnoreCase(srcid)) {
                this.activity.dismissConnectingDialog();
                if (responseStatus == 0) {
                    if (messageID == 37) {
                        this.activity.soundInfo.setSoundStatus(this.activity.soundItem.isChecked() ? 1 : 0);
                        if (this.activity.soundInfo.isSoundOn()) {
                            this.activity.scheduleItem.setEnabled(true);
                            return;
                        } else {
                            this.activity.scheduleItem.setEnabled(false);
                            return;
                        }
                    }
                    return;
                }
                CameraSettingSoundActivity.showMessage(this.activity, R.string.msg_18);
                if (messageID == 37) {
                    // Same revert as over XMPP: a sent 1 unchecks the switch, and a sent 0 checks
                    // it.
                    this.activity.soundItem.setChecked(Integer.parseInt(String.valueOf(messageObject)) != 1, false);
                    if (this.activity.soundInfo.isSoundOn()) {
                        this.activity.scheduleItem.setEnabled(true);
                    } else {
                        this.activity.scheduleItem.setEnabled(false);
                    }
                }
            }
        }
    }
}
