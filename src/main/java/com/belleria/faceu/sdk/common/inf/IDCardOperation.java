/*
 * Holds the caller's choices for the ID card step: a bit mask of which detection and recognition
 * passes to run, and three display or editing switches that all start false.
 */
package com.belleria.faceu.sdk.common.inf;

public class IDCardOperation {
    /**
     * Bits: 1 detect front, 2 recognize front, 16 detect back, 32 recognize back.
     */
    private int mode = 51;
    private boolean modifyIdNo;
    private boolean displayText;
    private boolean displayFaceImage;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isModifyIdNo() {
        return modifyIdNo;
    }

    public void setModifyIdNo(boolean modifyIdNo) {
        this.modifyIdNo = modifyIdNo;
    }

    public boolean isDisplayText() {
        return displayText;
    }

    public void setDisplayText(boolean displayText) {
        this.displayText = displayText;
    }

    public boolean isDisplayFaceImage() {
        return displayFaceImage;
    }

    public void setDisplayFaceImage(boolean displayFaceImage) {
        this.displayFaceImage = displayFaceImage;
    }
}
