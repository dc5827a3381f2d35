/*
 * Holds the caller's choices for the liveness step: how many actions to ask for, which actions may
 * be picked, whether to play sound and keep action images, and whether and against which image to
 * compare the face. By default it asks for two actions out of all four, keeps action images and
 * compares.
 */
package com.belleria.faceu.sdk.common.inf;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class LivenessOperation {
    /** 1 眨眼, 2 张嘴, 3 点头, 4 摇头 */
    public static final String[] ACTION_PROMPTS = {"", "请眨眨眼", "请张张嘴", "请点点头", "请摇摇头"};

    private int actionNum = 2;
    /**
     * A mutable HashSet that getActions hands out as is, so a caller's changes to the returned set
     * show up here.
     */
    private Set<Integer> actions = new HashSet<Integer>(Arrays.asList(1, 2, 3, 4));
    private boolean openSpeaker;
    private boolean saveActionImage = true;
    private boolean compare = true;
    private Bitmap compareImage;
    private int compareImageType = 2;

    public int getActionNum() {
        return actionNum;
    }

    public void setActionNum(int actionNum) {
        this.actionNum = actionNum;
    }

    public Set<Integer> getActions() {
        return actions;
    }

    public void setActions(Set<Integer> actions) {
        this.actions = actions;
    }

    public boolean isOpenSpeaker() {
        return openSpeaker;
    }

    public void setOpenSpeaker(boolean openSpeaker) {
        this.openSpeaker = openSpeaker;
    }

    public boolean isSaveActionImage() {
        return saveActionImage;
    }

    public void setSaveActionImage(boolean saveActionImage) {
        this.saveActionImage = saveActionImage;
    }

    public boolean isCompare() {
        return compare;
    }

    public void setCompare(boolean compare) {
        this.compare = compare;
    }

    public Bitmap getCompareImage() {
        return compareImage;
    }

    public void setCompareImage(Bitmap compareImage) {
        this.compareImage = compareImage;
    }

    public int getCompareImageType() {
        return compareImageType;
    }

    public void setCompareImageType(int compareImageType) {
        this.compareImageType = compareImageType;
    }
}
