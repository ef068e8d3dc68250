/*
 * Carries a picker's outcome: a fixed request code, the chosen media and a flag that turns true on
 * the first addData call.
 */
package com.telrovik.editing.diy.entity;

import java.util.ArrayList;

public class PickerMediaResult {

    private final ArrayList<MediaModel> resultData = new ArrayList<>();
    private boolean isPicker = false;
    private final int requestCode;

    public PickerMediaResult(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Replaces any earlier items rather than appending, and marks a pick even when the list is
     * empty.
     */
    public void addData(ArrayList<MediaModel> data) {
        isPicker = true;
        resultData.clear();
        resultData.addAll(data);
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Returns the internal list itself, so caller edits change this result.
     */
    public ArrayList<MediaModel> getResultData() {
        return resultData;
    }

    public boolean isPicker() {
        return isPicker;
    }
}
