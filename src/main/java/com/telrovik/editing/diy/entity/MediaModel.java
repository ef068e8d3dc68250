/*
 * Holds one media file's path, name, size, MIME type, dimensions, flag and duration, with size and
 * duration each kept as a number (sizeV, durationV) and as a String. It is Parcelable so it can
 * travel in Intents and Bundles, and the Parcel constructor must read fields in the same order and
 * types that writeToParcel writes them. equals and hashCode use only path, so two models with the
 * same path match whatever else differs, and lookups in lists or sets go by file.
 */
package com.telrovik.editing.diy.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One media file as MediaLoader reads it; equal by path, so a picked item matches its row.
 */
public class MediaModel implements Parcelable {
    private String path;
    private String name;
    private long sizeV;
    private String size;
    private String mimeType;
    private int width;
    private int height;
    private int flag;
    private long durationV;
    private String duration;

    public MediaModel() {
    }

    /**
     * Reads in the same order as writeToParcel; moving a field on one side only shifts every later
     * field and corrupts the object.
     */
    protected MediaModel(Parcel in) {
        path = in.readString();
        name = in.readString();
        sizeV = in.readLong();
        size = in.readString();
        mimeType = in.readString();
        width = in.readInt();
        height = in.readInt();
        flag = in.readInt();
        durationV = in.readLong();
        duration = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray only allocates the typed
     * array.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(sizeV);
        dest.writeString(size);
        dest.writeString(mimeType);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(flag);
        dest.writeLong(durationV);
        dest.writeString(duration);
    }

    @Override
    public int describeContents() {
        // 0 because nothing written here is a file descriptor.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Two models whose paths are both null count as equal.
        return o instanceof MediaModel && Objects.equals(path, ((MediaModel) o).path);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null path, which agrees with equals treating null paths
        // as equal.
        return Objects.hashCode(path);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSizeV() {
        return sizeV;
    }

    public void setSizeV(long sizeV) {
        this.sizeV = sizeV;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public long getDurationV() {
        return durationV;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Duration has a single setter, so the number and its text are set together.
     */
    public void setDuration(long durationV, String duration) {
        this.durationV = durationV;
        this.duration = duration;
    }
}
