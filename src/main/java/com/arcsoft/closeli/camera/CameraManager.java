package com.arcsoft.closeli.camera;

import android.content.Context;
import android.text.TextUtils;

import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.cloud.CloudService;
import com.arcsoft.closeli.data.CameraInfo;
import com.arcsoft.closeli.database.AccountDatabase;
import com.arcsoft.closeli.database.CameraDatabase;
import com.arcsoft.closeli.manager.DeviceEventListener;
import com.arcsoft.closeli.purchase.PurchaseManager;
import com.arcsoft.esd.DeviceInfo;
import com.arcsoft.esd.Profile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in account's cameras. loadCameras fetches the list from the cloud and merges it into
 * the one list the screens share (camera objects stay the same while their camera stays on the
 * list, so their listeners keep working), taking each new camera's order and local state from the
 * phone's database. Camera profiles are fetched through the cloud client and kept until the next
 * fetch. Listeners hear when the list is ready and when cameras join, change or leave it.
 */
public class CameraManager {
    private static final String TAG = "CameraManager";

    /** Account types: none yet, owner of at least one camera, only shared cameras. */
    public static final int ACCOUNT_NONE = 0;
    public static final int ACCOUNT_OWNER = 1;
    public static final int ACCOUNT_SHARED = 2;

    private static CameraManager instance;

    private final ArrayList<CameraInfo> cameras = new ArrayList<CameraInfo>();
    private final Map<String, Profile> profiles = new HashMap<String, Profile>();
    private final CopyOnWriteArrayList<DeviceEventListener> eventListeners = new CopyOnWriteArrayList<DeviceEventListener>();
    private final CopyOnWriteArrayList<DeviceChangeListener> changeListeners = new CopyOnWriteArrayList<DeviceChangeListener>();
    private String account;

    private CameraManager() {
    }

    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    /** Forgets the list, the profiles and the listeners, as after signing out. */
    public static synchronized void release() {
        if (instance != null) {
            synchronized (instance.cameras) {
                instance.cameras.clear();
            }
            synchronized (instance.profiles) {
                instance.profiles.clear();
            }
            instance.eventListeners.clear();
            instance.changeListeners.clear();
            instance = null;
        }
    }

    /** The shared camera list (the screens read it and may remove a camera from it). */
    public ArrayList<CameraInfo> getCameraList() {
        return cameras;
    }

    public int getCameraCount() {
        synchronized (cameras) {
            return cameras.size();
        }
    }

    /** ACCOUNT_OWNER when the account owns a camera of its list, ACCOUNT_SHARED when it owns none. */
    public int getAccountType() {
        synchronized (cameras) {
            if (cameras.isEmpty()) {
                return ACCOUNT_NONE;
            }
            for (CameraInfo camera : cameras) {
                if (camera.isOwner()) {
                    return ACCOUNT_OWNER;
                }
            }
            return ACCOUNT_SHARED;
        }
    }

    /**
     * Fetches the account's cameras from the cloud and makes them the list. Returns the list, or
     * null when the cloud could not be asked (the list then stays as it was).
     */
    public List<CameraInfo> loadCameras(Context context, String userAccount) {
        LinkedHashMap<String, DeviceInfo> devices = PurchaseManager.getDeviceList(true);
        if (devices == null) {
            Logger.warn(TAG, "loadCameras: the cloud gave no list");
            return null;
        }
        Map<String, CameraInfo> stored = new HashMap<String, CameraInfo>();
        for (CameraInfo camera : AccountDatabase.queryCameras(context.getContentResolver(), userAccount)) {
            stored.put(camera.getSrcId().toLowerCase(), camera);
        }
        String token = CloudService.getToken();
        String serverTime = String.valueOf(System.currentTimeMillis() / 1000L);
        List<CameraInfo> added = new ArrayList<CameraInfo>();
        List<CameraInfo> changed = new ArrayList<CameraInfo>();
        List<CameraInfo> removed = new ArrayList<CameraInfo>();
        List<CameraInfo> dropped = new ArrayList<CameraInfo>();
        synchronized (cameras) {
            if (!TextUtils.equals(account, userAccount)) {
                dropped.addAll(cameras);
                cameras.clear();
                synchronized (profiles) {
                    profiles.clear();
                }
                account = userAccount;
            }
            ArrayList<CameraInfo> list = new ArrayList<CameraInfo>();
            int index = 0;
            for (DeviceInfo info : devices.values()) {
                if (info == null || TextUtils.isEmpty(info.sDeviceID)) {
                    continue;
                }
                CameraInfo camera = find(info.sDeviceID);
                if (camera == null) {
                    camera = new CameraInfo(userAccount, index);
                    CameraInfo saved = stored.get(info.sDeviceID.toLowerCase());
                    if (saved != null) {
                        camera.setSortOrder(saved.getSortOrder());
                        camera.setLocalState(saved.getLocalState());
                        camera.setAddTime(saved.getAddTime());
                        camera.setTimeZone(saved.getTimeZoneId());
                        camera.setMacAddress(saved.getMacAddress());
                    }
                    camera.setSrcId(info.sDeviceID);
                    added.add(camera);
                } else {
                    changed.add(camera);
                }
                camera.setDeviceName(info.sDeviceName);
                camera.setDeviceId(info.sDid);
                camera.setFeature(info.sComment);
                camera.setDvrServiceId(info.iServiceID);
                camera.setDvrServiceName(info.sServiceName);
                camera.setDvrStatus(info.iStatus);
                camera.setOwner(info.sOwner);
                camera.setOnline(info.bOnline);
                camera.setCloudToken(token);
                camera.setServerTime(serverTime);
                list.add(camera);
                index++;
            }
            for (CameraInfo camera : cameras) {
                if (!list.contains(camera)) {
                    removed.add(camera);
                }
            }
            cameras.clear();
            cameras.addAll(list);
        }
        for (CameraInfo camera : removed) {
            AccountDatabase.deleteCamera(context.getContentResolver(), camera.getAccount(), camera.getSrcId());
        }
        removed.addAll(dropped);
        for (DeviceChangeListener listener : changeListeners) {
            for (CameraInfo camera : removed) {
                listener.onDeviceDeleted(camera);
            }
            for (CameraInfo camera : added) {
                listener.onDeviceAdded(camera);
            }
            for (CameraInfo camera : changed) {
                listener.onDeviceChanged(camera);
            }
        }
        for (DeviceEventListener listener : eventListeners) {
            listener.onCameraSetAvailable();
        }
        return cameras;
    }

    /** Adds a camera that has just been set up, unless the list has it already, and stores it. */
    public void addCamera(CameraInfo camera) {
        if (camera == null || camera.getSrcId() == null) {
            return;
        }
        synchronized (cameras) {
            if (find(camera.getSrcId()) != null) {
                return;
            }
            cameras.add(camera);
        }
        CameraDatabase.getInstance().save(camera);
        for (DeviceChangeListener listener : changeListeners) {
            listener.onDeviceAdded(camera);
        }
    }

    /** The camera with this src id (case is ignored), or null. */
    public CameraInfo getCamera(String srcId) {
        if (srcId == null) {
            return null;
        }
        synchronized (cameras) {
            return find(srcId);
        }
    }

    private CameraInfo find(String srcId) {
        for (CameraInfo camera : cameras) {
            if (srcId.equalsIgnoreCase(camera.getSrcId())) {
                return camera;
            }
        }
        return null;
    }

    /**
     * Looks a camera up by any id a screen may hold: its src id, its device id, its MAC address,
     * or its src id without the "xxxxS_" prefix.
     */
    public CameraInfo findCamera(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        synchronized (cameras) {
            for (CameraInfo camera : cameras) {
                String src = camera.getSrcId();
                if (id.equalsIgnoreCase(src) || id.equalsIgnoreCase(camera.getDeviceId())
                        || id.equalsIgnoreCase(camera.getMacAddress())
                        || (src != null && src.toLowerCase().endsWith("s_" + id.toLowerCase()))) {
                    return camera;
                }
            }
        }
        return null;
    }

    /**
     * The camera's profile (settings and feature flags). With refresh false a profile fetched
     * before is given back; otherwise it is fetched through the cloud client, and the camera's
     * MAC, time zone, Wi-Fi network and offline setting are taken from it. Null when the fetch
     * failed. Runs the fetch on the calling thread.
     */
    public Profile getProfile(String srcId, boolean refresh) {
        if (srcId == null) {
            return null;
        }
        String key = srcId.toLowerCase();
        if (!refresh) {
            synchronized (profiles) {
                Profile cached = profiles.get(key);
                if (cached != null) {
                    return cached;
                }
            }
        }
        Profile profile = PurchaseManager.getProfile(srcId);
        if (profile == null) {
            return null;
        }
        synchronized (profiles) {
            profiles.put(key, profile);
        }
        CameraInfo camera = getCamera(srcId);
        if (camera != null) {
            if (!TextUtils.isEmpty(profile.sMacAddress)) {
                camera.setMacAddress(profile.sMacAddress);
            }
            if (!TextUtils.isEmpty(profile.sTimeZone)) {
                camera.setTimeZone(profile.sTimeZone);
            }
            camera.setWifiNetworkName(profile.sWifiNetWork);
            camera.setOfflineConfig(profile.cSupport != null && profile.cSupport.offlineConfig);
        }
        return profile;
    }

    public void addListener(DeviceEventListener listener) {
        if (listener != null) {
            eventListeners.addIfAbsent(listener);
        }
    }

    public void removeListener(DeviceEventListener listener) {
        eventListeners.remove(listener);
    }

    public void addListener(DeviceChangeListener listener) {
        if (listener != null) {
            changeListeners.addIfAbsent(listener);
        }
    }

    public void removeListener(DeviceChangeListener listener) {
        changeListeners.remove(listener);
    }
}
