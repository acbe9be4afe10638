package com.arcsoft.closeli.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

import com.arcsoft.esd.SETTING_MotionRegionInfo;

/**
 * One motion detection region of a camera: its id, its bounds in the picture, its sensitivity
 * and whether it is on (1) or off (0). It travels between screens as a Parcelable.
 */
public class MotionRegionInfo implements Parcelable {
    private final int id;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final int sensitivity;
    private final byte enable;

    public MotionRegionInfo(int id, int left, int top, int right, int bottom, int sensitivity, byte enable) {
        this.id = id;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.sensitivity = sensitivity;
        this.enable = enable;
    }

    public int getId() {
        return id;
    }

    public boolean isEnabled() {
        return enable == 1;
    }

    /** The region as the camera's setting value holds it. */
    public SETTING_MotionRegionInfo toSettingInfo() {
        return new SETTING_MotionRegionInfo(id, left, top, right, bottom, sensitivity, enable == 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(right);
        dest.writeInt(bottom);
        dest.writeInt(sensitivity);
        dest.writeByte(enable);
    }

    public static final Parcelable.Creator<MotionRegionInfo> CREATOR = new Parcelable.Creator<MotionRegionInfo>() {
        @Override
        public MotionRegionInfo createFromParcel(Parcel source) {
            return new MotionRegionInfo(source.readInt(), source.readInt(), source.readInt(), source.readInt(),
                    source.readInt(), source.readInt(), source.readByte());
        }

        @Override
        public MotionRegionInfo[] newArray(int size) {
            return new MotionRegionInfo[size];
        }
    };
}
