/*
 * Keeps one holder per order id in a static map, created on first request and returned again for
 * the same id. A screen that stores a card or face image and a later screen reading it under the
 * same order id therefore share one object. Nothing in the class removes entries.
 */
package com.belleria.faceu.sdk.common;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Images of one order, handed between the screens by order id, since a Bitmap cannot go in a
 * Bundle.
 */
public class BitmapInstance {
    private static final Map<String, BitmapInstance> instances = new HashMap<String, BitmapInstance>();

    private Bitmap outFaceBitmap;
    private Bitmap frontBitmap;
    private Bitmap backBitmap;
    private Bitmap faceBitmap;
    private Bitmap livenessBitmap;
    private Bitmap[] actionsBitmap;

    /**
     * Synchronized so two threads asking for a new id get a single instance; a null id is a valid
     * HashMap key and gets its own holder. The getters and setters are not synchronized.
     */
    public static synchronized BitmapInstance getInstance(String zqOrderId) {
        BitmapInstance instance = instances.get(zqOrderId);
        if (instance == null) {
            instance = new BitmapInstance();
            instances.put(zqOrderId, instance);
        }
        return instance;
    }

    /** 比对图像 */
    public Bitmap getOutFaceBitmap() {
        return outFaceBitmap;
    }

    public void setOutFaceBitmap(Bitmap outFaceBitmap) {
        this.outFaceBitmap = outFaceBitmap;
    }

    public Bitmap getFrontBitmap() {
        return frontBitmap;
    }

    public void setFrontBitmap(Bitmap frontBitmap) {
        this.frontBitmap = frontBitmap;
    }

    public Bitmap getBackBitmap() {
        return backBitmap;
    }

    public void setBackBitmap(Bitmap backBitmap) {
        this.backBitmap = backBitmap;
    }

    /** 身份证人像 */
    public Bitmap getFaceBitmap() {
        return faceBitmap;
    }

    public void setFaceBitmap(Bitmap faceBitmap) {
        this.faceBitmap = faceBitmap;
    }

    public Bitmap getLivenessBitmap() {
        return livenessBitmap;
    }

    public void setLivenessBitmap(Bitmap livenessBitmap) {
        this.livenessBitmap = livenessBitmap;
    }

    public Bitmap[] getActionsBitmap() {
        return actionsBitmap;
    }

    public void setActionsBitmap(Bitmap[] actionsBitmap) {
        this.actionsBitmap = actionsBitmap;
    }
}
