/*
 * Gathers one flow's settings into a single Serializable object that screens pass along in their
 * Intents. It mixes the caller's keys and order id, the flow switches, liveness options shaped
 * like LivenessOperation's, ID card options shaped like IDCardOperation's, and an id number and
 * name. Every field starts at its Java default (null, false or 0), so the defaults of those other
 * classes do not apply here unless copied in.
 */
package com.belleria.faceu.sdk.common.model;

import java.io.Serializable;
import java.util.Set;

/**
 * The settings of a flow, handed from screen to screen as the "specify_parms" extra.
 */
public class SpecifyParms implements Serializable {
    private String appKey;
    /**
     * Serialized with everything else, so it travels inside every Intent that carries this object.
     */
    private String secretKey;
    private String notifyUrl;
    private String zqOrderId;
    private boolean auth;
    private boolean realAuth;
    private boolean ocr_first;
    private boolean needFaceCompare;
    /**
     * Starts false here, while CommonParam's needUserGuide starts true.
     */
    private boolean needUserGuide;
    /**
     * Starts at 0, while LivenessOperation starts its action count at 2.
     */
    private int actionNum;
    /**
     * Stored by reference, so until this object is serialized it shares the caller's set; the
     * set's own class must be serializable too, as HashSet is.
     */
    private Set<Integer> actions;
    /**
     * Starts false, while LivenessOperation's saveActionImage starts true.
     */
    private boolean mySaveActionImage;
    private boolean openSpeaker;
    private boolean compare;
    /**
     * Starts at 0, while LivenessOperation starts compareImageType at 2.
     */
    private int compareImageType;
    private int idCardOperation;
    private boolean modifyIdNo;
    private boolean displayText;
    private boolean ocr_head_display;
    private String id_no;
    private String name;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getZqOrderId() {
        return zqOrderId;
    }

    public void setZqOrderId(String zqOrderId) {
        this.zqOrderId = zqOrderId;
    }

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public boolean isRealAuth() {
        return realAuth;
    }

    public void setRealAuth(boolean realAuth) {
        this.realAuth = realAuth;
    }

    public boolean isOcr_first() {
        return ocr_first;
    }

    public void setOcr_first(boolean ocr_first) {
        this.ocr_first = ocr_first;
    }

    public boolean isNeedFaceCompare() {
        return needFaceCompare;
    }

    public void setNeedFaceCompare(boolean needFaceCompare) {
        this.needFaceCompare = needFaceCompare;
    }

    public boolean isNeedUserGuide() {
        return needUserGuide;
    }

    public void setNeedUserGuide(boolean needUserGuide) {
        this.needUserGuide = needUserGuide;
    }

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

    public boolean isMySaveActionImage() {
        return mySaveActionImage;
    }

    public void setMySaveActionImage(boolean mySaveActionImage) {
        this.mySaveActionImage = mySaveActionImage;
    }

    public boolean isOpenSpeaker() {
        return openSpeaker;
    }

    public void setOpenSpeaker(boolean openSpeaker) {
        this.openSpeaker = openSpeaker;
    }

    public boolean isCompare() {
        return compare;
    }

    public void setCompare(boolean compare) {
        this.compare = compare;
    }

    public int getCompareImageType() {
        return compareImageType;
    }

    public void setCompareImageType(int compareImageType) {
        this.compareImageType = compareImageType;
    }

    public int getIdCardOperation() {
        return idCardOperation;
    }

    public void setIdCardOperation(int idCardOperation) {
        this.idCardOperation = idCardOperation;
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

    public boolean isOcr_head_display() {
        return ocr_head_display;
    }

    public void setOcr_head_display(boolean ocr_head_display) {
        this.ocr_head_display = ocr_head_display;
    }

    public String getId_no() {
        return id_no;
    }

    public void setId_no(String id_no) {
        this.id_no = id_no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
