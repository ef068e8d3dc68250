/*
 * Collects a picker's outcome for one request code. The result list starts empty, and isPicker
 * stays false until addData is called.
 */
package com.telrovik.editing.diy.entity;

import java.util.ArrayList;

public class PickerMediaResutl {
    private final ArrayList<MediaModel> resultData = new ArrayList<>();
    private final int requestCode;
    private boolean isPicker = false;

    public PickerMediaResutl(int requestCode) {
        this.requestCode = requestCode;

    }

    public boolean isPicker() {
        return isPicker;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<MediaModel> getResultData() {
        return resultData;
    }

    /**
     * Marks the result as picked even when data is empty, and replaces any earlier items.
     */
    public void addData(ArrayList<MediaModel> data) {
        isPicker = true;
        this.resultData.clear();
        this.resultData.addAll(data);
    }
}
