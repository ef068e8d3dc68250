/*
 * Configures a media picker: chainable setters choose the media type, selection bounds, request
 * code and preselected items, and getters expose them. Parcelable support carries only type, min
 * and max, so an instance rebuilt from a Parcel has the default request code and an empty
 * pickerData list.
 */
package com.telrovik.editing.diy.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PickerMediaParameter implements Parcelable {
    /**
     * Type codes stored in type; audio(), picture() and video() choose among them, with picture as
     * the default.
     */
    public final static int TYPE_PICTURE = 0x01;
    public final static int TYPE_VIDEO = 0x02;
    public final static int TYPE_AUDIO = 0x03;
    public final static int DEFAULT_REQUEST_CODE = 0x3E9;
    public final static int RESULT_OK = 0x3E8;
    public final static String PICKER_MEDIA = "PickerMediaOptions";
    public final static String PICKER_MEDIA_DATA = "PickerMedia";

    private int type = TYPE_PICTURE;
    /**
     * min and max default to 1 and are not checked against each other, so min(3).max(1) is
     * accepted as given.
     */
    private int min = 1;
    private int max = 1;
    private int requestCode = DEFAULT_REQUEST_CODE;
    /**
     * Final and owned by this object; pickerData(List) replaces its contents, not the reference.
     */
    private final ArrayList<MediaModel> pickerData = new ArrayList<>();

    /**
     * Must read in the same order writeToParcel writes: type, min, max.
     */
    protected PickerMediaParameter(Parcel in) {
        type = in.readInt();
        min = in.readInt();
        max = in.readInt();
    }

    public static final Creator<PickerMediaParameter> CREATOR = new Creator<PickerMediaParameter>() {
        @Override
        public PickerMediaParameter createFromParcel(Parcel in) {
            return new PickerMediaParameter(in);
        }

        @Override
        public PickerMediaParameter[] newArray(int size) {
            return new PickerMediaParameter[size];
        }
    };

    public PickerMediaParameter() {
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public PickerMediaParameter audio() {
        this.type = TYPE_AUDIO;
        return this;
    }

    public PickerMediaParameter picture() {
        this.type = TYPE_PICTURE;
        return this;
    }

    public PickerMediaParameter video() {
        this.type = TYPE_VIDEO;
        return this;
    }

    public PickerMediaParameter max(int max) {
        this.max = max;
        return this;
    }

    public PickerMediaParameter min(int min) {
        this.min = min;
        return this;
    }

    public PickerMediaParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * Copies the given elements, so later changes to the passed list don't affect this one; a null
     * list makes addAll throw.
     */
    public PickerMediaParameter pickerData(List<MediaModel> list) {
        this.pickerData.clear();
        this.pickerData.addAll(list);
        return this;
    }

    public int getType() {
        return type;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Returns the internal list itself, so edits by callers change this parameter.
     */
    public ArrayList<MediaModel> getPickerData() {
        return pickerData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(min);
        dest.writeInt(max);
    }
}
