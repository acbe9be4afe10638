package com.arcsoft.closeli.data;

import java.util.HashSet;
import java.util.Set;

/**
 * A person the account's cameras know by face: the name the cloud gave, the nickname the user
 * chose, the cameras that recorded the face, and the cameras that send an alert when they see it.
 */
public class FaceInfo {
    private final String faceId;
    private final String name;
    private final String nickname;
    private final Set<String> recordedOn = new HashSet<String>();
    private final Set<String> alertOn = new HashSet<String>();

    public FaceInfo(String faceId, String name, String nickname) {
        this.faceId = faceId;
        this.name = name;
        this.nickname = nickname;
    }

    public String getFaceId() {
        return faceId;
    }

    public String getName() {
        return name;
    }

    /** The nickname, or the name when the user set none. */
    public String getNickname() {
        return nickname == null || nickname.length() == 0 ? name : nickname;
    }

    public boolean isRecordedOn(String src) {
        return src != null && recordedOn.contains(src.toLowerCase());
    }

    public void setRecordedOn(String src, boolean recorded) {
        if (recorded) {
            recordedOn.add(src.toLowerCase());
        } else {
            recordedOn.remove(src.toLowerCase());
        }
    }

    public boolean isAlertOn(String src) {
        return src != null && alertOn.contains(src.toLowerCase());
    }

    public void setAlertOn(String src, boolean alert) {
        if (alert) {
            alertOn.add(src.toLowerCase());
        } else {
            alertOn.remove(src.toLowerCase());
        }
    }
}
