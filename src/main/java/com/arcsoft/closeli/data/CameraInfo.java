package com.arcsoft.closeli.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.arcsoft.closeli.utils.TimeZoneUtils;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One camera of the signed-in account: its ids (src id, device id, MAC), name, model and
 * firmware, time zone, power and connection state, sharing, service plan, firmware update and
 * what its model can do. CameraManager keeps the account's list; CameraDatabase stores it.
 * Listeners registered with addListener hear about changes made through the setters.
 */
public class CameraInfo {
    /** Power states as the camera reports them (command 1815). */
    public static final int STATUS_ON = 1;
    public static final int STATUS_OFF = 4;

    /** Share types: the account's own camera, or one another account shared with it. */
    public static final int SHARE_OWN = 0;
    public static final int SHARE_TO_ME = 1;

    /** Plan status: paid, as ServicePurInfo reports it. */
    public static final int DVR_PAID = 1;

    /** Where the plan was bought (1, 2 web; 3 Google Play; 4 App Store). */
    public static final int PURCHASE_GOOGLE = 3;

    /** Firmware update progress on the camera. */
    public static final int UPDATE_IDLE = 0;
    public static final int UPDATE_DOWNLOADING = 1;
    public static final int UPDATE_INSTALLING = 2;
    public static final int UPDATE_OFF = 3;

    private final String account;
    private String srcId;
    private String deviceId;
    private String macAddress;
    private String deviceName;
    private String model;
    private String firmwareVersion;
    private String feature;
    private String timeZone;
    private String wifiNetworkName;
    private String cloudToken;
    private String cloudId;
    private String owner;
    private int shareType = SHARE_OWN;
    private boolean publicShared;
    private int cameraType;
    private int smbFollowType;

    private int deviceStatus = STATUS_ON;
    private boolean online;
    private boolean peerConnected;
    private boolean enabled = true;
    private boolean offlineConfig;

    private int sortOrder;
    private int localState;
    private long addTime;
    private boolean addItem;

    private int dvrServiceId = -1;
    private String dvrServiceName;
    private int dvrStatus;
    private int serviceType;
    private String serviceEndTime;
    private String serverTime;
    private int purchaseSource = PURCHASE_GOOGLE;

    private CameraUpdateInfo updateInfo;
    private int updateState = UPDATE_IDLE;

    private boolean motionAlert;
    private boolean soundAlert;
    private boolean emailAlertEnabled;
    private String hdVideoMode;
    private int magicZoomRatio;

    private String thumbnailPath;
    private Bitmap thumbnail;
    private boolean previewLoading;
    private boolean previewPlaying;
    private boolean needRefresh;

    private final CopyOnWriteArrayList<CameraInfoListener> listeners = new CopyOnWriteArrayList<CameraInfoListener>();

    /**
     * A camera of the given account. New cameras get a high sort order so they come after the
     * cameras the user has ordered.
     */
    public CameraInfo(String account, int sortOrder) {
        this.account = account;
        this.sortOrder = sortOrder;
        this.addTime = System.currentTimeMillis();
    }

    public String getAccount() {
        return account;
    }

    // ---- ids and names ----

    public String getSrcId() {
        return srcId;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        boolean changed = !TextUtils.equals(this.deviceName, deviceName);
        this.deviceName = deviceName;
        if (changed) {
            notifyInfoChanged();
        }
    }

    /** The model name, read from the feature text. */
    public String getModel() {
        return model;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getFeature() {
        return feature;
    }

    /**
     * The cloud's feature text of the camera: "model;firmware". The model name tells what the
     * camera can do (see the has... and supports... members).
     */
    public void setFeature(String feature) {
        this.feature = feature;
        model = null;
        firmwareVersion = null;
        if (!TextUtils.isEmpty(feature)) {
            int split = feature.indexOf(';');
            model = (split < 0 ? feature : feature.substring(0, split)).trim();
            firmwareVersion = split < 0 ? null : feature.substring(split + 1).trim();
        }
    }

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public int getSmbFollowType() {
        return smbFollowType;
    }

    public void setSmbFollowType(int smbFollowType) {
        this.smbFollowType = smbFollowType;
    }

    // ---- time zone and network ----

    /** The camera's time zone as the camera names it (for example "GMT+08:00"), or null. */
    public String getTimeZoneId() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /** The camera's time zone, or the phone's when the camera has not reported one. */
    public TimeZone getTimeZone(Context context) {
        if (TextUtils.isEmpty(timeZone)) {
            return TimeZone.getDefault();
        }
        return TimeZone.getTimeZone(TimeZoneUtils.getTimeZoneId(timeZone));
    }

    public String getWifiNetworkName() {
        return wifiNetworkName;
    }

    public void setWifiNetworkName(String wifiNetworkName) {
        boolean changed = !TextUtils.equals(this.wifiNetworkName, wifiNetworkName);
        this.wifiNetworkName = wifiNetworkName;
        if (changed) {
            for (CameraInfoListener listener : listeners) {
                listener.onWifiNetworkChanged(srcId);
                if (!TextUtils.isEmpty(wifiNetworkName)) {
                    listener.onCameraWiFiConnected(srcId);
                }
            }
        }
    }

    /** The token the camera's cloud data is reached with. */
    public String getCloudToken() {
        return cloudToken;
    }

    public void setCloudToken(String cloudToken) {
        this.cloudToken = cloudToken;
    }

    /** The id of the camera's public share, or its src id while it has none. */
    public String getCloudId() {
        return TextUtils.isEmpty(cloudId) ? srcId : cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    // ---- ownership and sharing ----

    public String getOwner() {
        return owner;
    }

    /** The account that owns the camera; a camera another account owns was shared to this one. */
    public void setOwner(String owner) {
        this.owner = owner;
        shareType = TextUtils.isEmpty(owner) || owner.equalsIgnoreCase(account) ? SHARE_OWN : SHARE_TO_ME;
    }

    public int getShareType() {
        return shareType;
    }

    public boolean isOwner() {
        return shareType == SHARE_OWN;
    }

    /** True for a camera another account shared with this one. */
    public boolean isShared() {
        return shareType == SHARE_TO_ME;
    }

    /** Whether the camera's live view is shared publicly. */
    public boolean isPublic() {
        return publicShared;
    }

    public void setPublicShared(boolean publicShared) {
        this.publicShared = publicShared;
    }

    /** Settings may be changed by the owner only. */
    public boolean hasSettingPermission() {
        return isOwner();
    }

    public boolean isSettingRestricted() {
        return !hasSettingPermission();
    }

    /** A shared camera the cloud has not let run yet: the share still waits for approval. */
    public boolean isPendingAuthorization() {
        return isShared() && !enabled;
    }

    /** The cloud has switched the camera's service off (stub status 0). */
    public boolean isAccessLimited() {
        return !enabled;
    }

    // ---- power and connection ----

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        int old = this.deviceStatus;
        this.deviceStatus = deviceStatus;
        if (old != deviceStatus) {
            if (deviceStatus == STATUS_ON) {
                for (CameraInfoListener listener : listeners) {
                    listener.onComndEndSleep(srcId);
                }
            }
            notifyInfoChanged();
        }
    }

    public boolean isTurnedOn() {
        return deviceStatus == STATUS_ON;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        boolean changed = this.online != online;
        this.online = online;
        if (changed) {
            for (CameraInfoListener listener : listeners) {
                listener.deviceOnlineStatus(srcId);
            }
        }
    }

    /** Records whether a live connection to the camera is up, and tells the listeners. */
    public void setPeerConnected(boolean connected) {
        boolean changed = this.peerConnected != connected;
        this.peerConnected = connected;
        if (changed) {
            for (CameraInfoListener listener : listeners) {
                if (connected) {
                    listener.onCameraConnected(srcId);
                } else {
                    listener.onCameraLost(srcId);
                }
            }
        }
    }

    public boolean isPeerConnected() {
        return peerConnected;
    }

    /** Whether the cloud lets the camera run (its stub status). */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The camera takes settings through the cloud while it is offline. */
    public boolean isOfflineConfig() {
        return offlineConfig;
    }

    public void setOfflineConfig(boolean offlineConfig) {
        this.offlineConfig = offlineConfig;
    }

    /** A preview may be fetched while the camera is allowed to run and turned on. */
    public boolean isPreviewEnabled() {
        return enabled && isTurnedOn();
    }

    // ---- list order and local state ----

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getLocalState() {
        return localState;
    }

    public void setLocalState(int localState) {
        this.localState = localState;
    }

    /** When the camera joined the list (milliseconds). */
    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    /** Marks the placeholder item that stands for "add a camera" in a grid. */
    public boolean isAddItem() {
        return addItem;
    }

    public void setAddItem(boolean addItem) {
        this.addItem = addItem;
    }

    // ---- service plan ----

    public int getDvrServiceId() {
        return dvrServiceId;
    }

    public void setDvrServiceId(int dvrServiceId) {
        this.dvrServiceId = dvrServiceId;
    }

    public String getDvrServiceName() {
        return dvrServiceName;
    }

    public void setDvrServiceName(String dvrServiceName) {
        this.dvrServiceName = dvrServiceName;
    }

    public int getDvrStatus() {
        return dvrStatus;
    }

    public void setDvrStatus(int dvrStatus) {
        this.dvrStatus = dvrStatus;
    }

    /** 1 monthly, 2 yearly, 3 trial; 0 none. */
    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public boolean isTrialService() {
        return serviceType == 3;
    }

    /** When the plan ends, in seconds since 1970 as text, or null. */
    public String getServiceEndTime() {
        return serviceEndTime;
    }

    public void setServiceEndTime(String serviceEndTime) {
        this.serviceEndTime = serviceEndTime;
    }

    /** The cloud's time when the list was loaded, in seconds since 1970 as text. */
    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public int getPurchaseSource() {
        return purchaseSource;
    }

    public void setPurchaseSource(int purchaseSource) {
        this.purchaseSource = purchaseSource;
    }

    /** Whole days the plan has left, counted from the cloud's time; 0 when there is no end. */
    public int getServiceDays() {
        long end = parseSeconds(serviceEndTime);
        if (end <= 0) {
            return 0;
        }
        long now = parseSeconds(serverTime);
        if (now <= 0) {
            now = System.currentTimeMillis() / 1000L;
        }
        long left = end - now;
        return left <= 0 ? 0 : (int) ((left + 86399L) / 86400L);
    }

    /** A plan that was paid but has run out. */
    public boolean isServiceExpired() {
        long end = parseSeconds(serviceEndTime);
        return dvrStatus == DVR_PAID && end > 0 && getServiceDays() == 0;
    }

    /** The camera has no running plan, which the plan features (face alerts) need. */
    public boolean isServiceRequired() {
        return dvrStatus != DVR_PAID || isServiceExpired();
    }

    /** Only the owner buys a plan for the camera. */
    public boolean canPurchaseDvr() {
        return isOwner();
    }

    private static long parseSeconds(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- firmware update ----

    public CameraUpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(CameraUpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
        notifyVersionChanged();
    }

    public boolean hasFirmwareUpdate() {
        return updateInfo != null && updateInfo.hasUpdate();
    }

    /** An update that must be installed before the camera is used. */
    public boolean needsForceUpdate() {
        return updateInfo != null && updateInfo.needsUpgrade();
    }

    /** The update can be started from here: by the owner, while no update runs. */
    public boolean canUpdate() {
        return isOwner() && updateState == UPDATE_IDLE;
    }

    public void setUpdateState(int updateState, int progress) {
        this.updateState = updateState;
        for (CameraInfoListener listener : listeners) {
            listener.onUpdateProgress(srcId, progress);
        }
    }

    public boolean isUpdateDownloading() {
        return updateState == UPDATE_DOWNLOADING;
    }

    public boolean isUpdateInstalling() {
        return updateState == UPDATE_INSTALLING;
    }

    /** The camera restarts after installing an update. */
    public boolean isUpdateOff() {
        return updateState == UPDATE_OFF;
    }

    /** Forgets an update that failed or was given up, so it can be tried again. */
    public void clearUpdateState() {
        updateState = UPDATE_IDLE;
    }

    /** The camera now runs the offered version: nothing is offered any more. */
    public void markFirmwareUpdated() {
        updateState = UPDATE_IDLE;
        if (updateInfo != null) {
            updateInfo = new CameraUpdateInfo(updateInfo.getFirmwareVersion(), updateInfo.getAppVersion(),
                    CameraUpdateInfo.UPDATE_NONE, false);
        }
        notifyVersionChanged();
    }

    // ---- alerts and modes ----

    public boolean hasMotionAlert() {
        return motionAlert;
    }

    public void setMotionAlert(boolean motionAlert) {
        this.motionAlert = motionAlert;
    }

    public boolean hasSoundAlert() {
        return soundAlert;
    }

    public void setSoundAlert(boolean soundAlert) {
        this.soundAlert = soundAlert;
    }

    public boolean isEmailAlertEnabled() {
        return emailAlertEnabled;
    }

    public void setEmailAlertEnabled(boolean emailAlertEnabled) {
        this.emailAlertEnabled = emailAlertEnabled;
    }

    public String getHdVideoMode() {
        return hdVideoMode;
    }

    public void setHdVideoMode(String hdVideoMode) {
        boolean changed = !TextUtils.equals(this.hdVideoMode, hdVideoMode);
        this.hdVideoMode = hdVideoMode;
        if (changed) {
            for (CameraInfoListener listener : listeners) {
                listener.onModeChanged(srcId, hdVideoMode);
            }
        }
    }

    /** The zoom the player applies to the camera's picture (percent; 0 none). */
    public int getMagicZoomRatio() {
        return magicZoomRatio;
    }

    public void setMagicZoomRatio(int magicZoomRatio) {
        this.magicZoomRatio = magicZoomRatio;
    }

    // ---- what the model can do ----

    private boolean modelHas(String word) {
        return model != null && model.toLowerCase(Locale.US).contains(word);
    }

    /** Mute ("-m") models have neither speaker nor microphone; "-ns" models lack the speaker. */
    public boolean hasSpeaker() {
        return model != null && !modelHas("-m") && !modelHas("-ns");
    }

    public boolean hasSoundDetection() {
        return model != null && !modelHas("-m");
    }

    public boolean hasStatusLight() {
        return model != null && !modelHas("-nl");
    }

    /** Wired ("-e") models have no Wi-Fi. */
    public boolean hasWifi() {
        return !modelHas("-e");
    }

    public boolean supportsWifiChange() {
        return hasWifi() && isOwner();
    }

    /** Operator cameras get their network from the operator and cannot change it here. */
    public boolean isOperatorCamera() {
        return modelHas("-op");
    }

    public boolean supportsLocalStorage() {
        return model != null && !modelHas("-e");
    }

    /** IPC-200 and later switch themselves on and off on a schedule. */
    public boolean hasAutoTurnOnOff() {
        return modelNumber() >= 200;
    }

    public boolean isTcpBufferSupported() {
        return modelNumber() >= 200;
    }

    /** 0 fixed lens; 1 a lens the app can turn (ptz models). */
    public int getLensType() {
        return modelHas("ptz") ? 1 : 0;
    }

    /** Cameras sold through Amazon ("-a" models) ask for a store rating. */
    public boolean isAmazonDevice() {
        return modelHas("-a");
    }

    private int modelNumber() {
        if (model == null) {
            return 0;
        }
        int start = -1;
        for (int i = 0; i < model.length(); i++) {
            if (Character.isDigit(model.charAt(i))) {
                start = i;
                break;
            }
        }
        if (start < 0) {
            return 0;
        }
        int end = start;
        while (end < model.length() && Character.isDigit(model.charAt(end))) {
            end++;
        }
        try {
            return Integer.parseInt(model.substring(start, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- preview ----

    /** The file of the last preview image, or null. */
    public String getPreviewId() {
        return thumbnailPath;
    }

    public synchronized void setThumbnailPath(String path) {
        if (!TextUtils.equals(thumbnailPath, path)) {
            thumbnailPath = path;
            thumbnail = null;
        }
    }

    /** The last preview image, read from its file the first time it is asked for. */
    public synchronized Bitmap getThumbnail() {
        if (thumbnail == null && !TextUtils.isEmpty(thumbnailPath)) {
            thumbnail = BitmapFactory.decodeFile(thumbnailPath);
        }
        return thumbnail;
    }

    public boolean isPreviewLoading() {
        return previewLoading;
    }

    public void setPreviewLoading(boolean previewLoading) {
        this.previewLoading = previewLoading;
    }

    public boolean isPreviewPlaying() {
        return previewPlaying;
    }

    public void setPreviewPlaying(boolean previewPlaying) {
        this.previewPlaying = previewPlaying;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /** Drops the preview image and the listeners when the camera leaves the screen. */
    public synchronized void release() {
        thumbnail = null;
        listeners.clear();
    }

    // ---- listeners ----

    public void addListener(CameraInfoListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(CameraInfoListener listener) {
        listeners.remove(listener);
    }

    private void notifyInfoChanged() {
        for (CameraInfoListener listener : listeners) {
            listener.onCameraUpdated(CameraInfoListener.WHAT_INFO, srcId);
            listener.onCameraInfoChanged(this);
        }
    }

    private void notifyVersionChanged() {
        for (CameraInfoListener listener : listeners) {
            listener.updateCameraVersionInfo();
            listener.onCameraUpdated(CameraInfoListener.WHAT_VERSION, srcId);
            listener.onCameraInfoChanged(this);
        }
    }

    @Override
    public String toString() {
        return deviceName + " (" + srcId + ")";
    }
}
