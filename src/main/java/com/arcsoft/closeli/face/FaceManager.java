package com.arcsoft.closeli.face;

import com.arcsoft.closeli.data.FaceInfo;
import com.arcsoft.closeli.purchase.PurchaseManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The faces the account's cameras know, as the cloud last reported them per camera: who they
 * are, which cameras recorded them, and for which cameras they raise an alert.
 */
public class FaceManager {
    private static final FaceManager instance = new FaceManager();

    private final Map<String, FaceInfo> faces = new LinkedHashMap<String, FaceInfo>();
    private final List<String> loadedCameras = new ArrayList<String>();

    private FaceManager() {
    }

    public static FaceManager getInstance() {
        return instance;
    }

    /** Every known face, in the order the cloud first reported them. */
    public synchronized ArrayList<FaceInfo> getFaces() {
        return new ArrayList<FaceInfo>(faces.values());
    }

    /** The faces that raise an alert on this camera. */
    public synchronized ArrayList<FaceInfo> getAlertFaces(String srcId) {
        ArrayList<FaceInfo> result = new ArrayList<FaceInfo>();
        for (FaceInfo face : faces.values()) {
            if (face.isAlertOn(srcId)) {
                result.add(face);
            }
        }
        return result;
    }

    /**
     * Fetches the faces of one camera from the cloud and takes them in; with cachedOnly set, a
     * camera fetched before is not asked again. Runs on the calling thread; false when the cloud
     * gave no answer.
     */
    public boolean loadFaces(String srcId, boolean cachedOnly) {
        synchronized (this) {
            if (cachedOnly && loadedCameras.contains(srcId)) {
                return true;
            }
        }
        List<FaceInfo> reported = PurchaseManager.getFaces(srcId);
        if (reported == null) {
            return false;
        }
        synchronized (this) {
            for (FaceInfo face : faces.values()) {
                face.setRecordedOn(srcId, false);
                face.setAlertOn(srcId, false);
            }
            for (FaceInfo face : reported) {
                FaceInfo known = faces.get(face.getFaceId());
                if (known == null) {
                    faces.put(face.getFaceId(), face);
                } else {
                    known.setRecordedOn(srcId, face.isRecordedOn(srcId));
                    known.setAlertOn(srcId, face.isAlertOn(srcId));
                }
            }
            if (!loadedCameras.contains(srcId)) {
                loadedCameras.add(srcId);
            }
        }
        return true;
    }

    /** Makes the given faces, and only those, raise an alert on this camera. */
    public boolean saveAlertFaces(String srcId, ArrayList<FaceInfo> alertFaces) {
        return save(srcId, alertFaces, true);
    }

    /** Makes the camera stop recording the given faces, and record all others. */
    public boolean saveNotRecordedFaces(String srcId, ArrayList<FaceInfo> notRecorded) {
        return save(srcId, notRecorded, false);
    }

    /**
     * Sends the camera's face choices to the cloud: the chosen faces get the alert flag (alert)
     * or lose the record flag (not alert); the other flag of each face stays. Taken in only when
     * the cloud accepts them.
     */
    private boolean save(String srcId, List<FaceInfo> chosen, boolean alert) {
        List<String> chosenIds = new ArrayList<String>();
        for (FaceInfo face : chosen) {
            chosenIds.add(face.getFaceId());
        }
        List<FaceInfo> update = new ArrayList<FaceInfo>();
        synchronized (this) {
            for (FaceInfo face : faces.values()) {
                FaceInfo copy = new FaceInfo(face.getFaceId(), face.getName(), face.getNickname());
                boolean picked = chosenIds.contains(face.getFaceId());
                copy.setAlertOn(srcId, alert ? picked : face.isAlertOn(srcId));
                copy.setRecordedOn(srcId, alert ? face.isRecordedOn(srcId) : !picked);
                update.add(copy);
            }
        }
        if (!PurchaseManager.saveFaces(srcId, update)) {
            return false;
        }
        synchronized (this) {
            for (FaceInfo copy : update) {
                FaceInfo face = faces.get(copy.getFaceId());
                if (face != null) {
                    face.setAlertOn(srcId, copy.isAlertOn(srcId));
                    face.setRecordedOn(srcId, copy.isRecordedOn(srcId));
                }
            }
        }
        return true;
    }
}
