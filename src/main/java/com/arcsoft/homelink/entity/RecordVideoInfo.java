/*
 * Holds one index record as plain fields with getters and setters, and lets it travel between
 * Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must handle the
 * twelve fields in the same order and with the same types. RecordedVideoDao maps the same fields
 * to and from database rows.
 */
package com.arcsoft.homelink.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recorded clip or photo in the recording index: the cloud's item id, the camera (src id and
 * MAC) it came from, its kind (the recordings pages' mode: TYPE_VIDEO 2, TYPE_PHOTO 4), title,
 * path or address, the server it downloads from, the storage it is kept on (def type and its
 * name), its status (100 complete) and its start and end times (milliseconds).
 */
public class RecordVideoInfo implements Parcelable {
    public static final int TYPE_VIDEO = 2;
    /**
     * RecordedVideoDao splits sync cleanup on this value: rows of type 4 are removed by
     * deleteMissingPhotos, rows of any other type by deleteMissingVideos.
     */
    public static final int TYPE_PHOTO = 4;
    public static final int STATUS_COMPLETE = 100;

    /**
     * The cloud's id; RecordedVideoDao.getCloudPlayUrl builds the path "video/" plus this id from
     * it.
     */
    private long itemId;
    private String srcId;
    private String macId;
    /**
     * A record whose type is never set counts as TYPE_VIDEO in type queries and in cleanup.
     */
    private int type = TYPE_VIDEO;
    private String title;
    /**
     * RecordedVideoDao.getPlayUrl joins this to server only when it holds no "://" and does not
     * start with "/".
     */
    private String url;
    private String server;
    private int defType;
    private String defTypeName;
    private int status;
    /**
     * RecordedVideoDao.query sorts on this column, newest first.
     */
    private long startTime;
    private long endTime;

    public RecordVideoInfo() {
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getSrcId() {
        return srcId;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    public String getMacId() {
        return macId;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The clip's path on its server, or its full address. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public int getDefType() {
        return defType;
    }

    public void setDefType(int defType) {
        this.defType = defType;
    }

    public String getDefTypeName() {
        return defTypeName;
    }

    public void setDefTypeName(String defTypeName) {
        this.defTypeName = defTypeName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public int describeContents() {
        // No file descriptors are among the written fields, so no flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout; a reordered or retyped write shifts every later field
        // when it is read back.
        dest.writeLong(itemId);
        dest.writeString(srcId);
        dest.writeString(macId);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(server);
        dest.writeInt(defType);
        dest.writeString(defTypeName);
        dest.writeInt(status);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    public static final Parcelable.Creator<RecordVideoInfo> CREATOR = new Parcelable.Creator<RecordVideoInfo>() {
        @Override
        public RecordVideoInfo createFromParcel(Parcel source) {
            // Reads straight into the fields in the order writeToParcel used, bypassing the
            // setters.
            RecordVideoInfo info = new RecordVideoInfo();
            info.itemId = source.readLong();
            info.srcId = source.readString();
            info.macId = source.readString();
            info.type = source.readInt();
            info.title = source.readString();
            info.url = source.readString();
            info.server = source.readString();
            info.defType = source.readInt();
            info.defTypeName = source.readString();
            info.status = source.readInt();
            info.startTime = source.readLong();
            info.endTime = source.readLong();
            return info;
        }

        @Override
        public RecordVideoInfo[] newArray(int size) {
            // Lets Parcel rebuild arrays of records.
            return new RecordVideoInfo[size];
        }
    };
}
