/*
 * Holds the settings a caller passes in for one flow: the Android context, the app and secret
 * keys, the notify URL, extension info, a trace id, an order id and the user-guide switch. It is a
 * plain mutable holder with no checks, and every field starts null except needUserGuide.
 */
package com.belleria.faceu.sdk.common.inf;

import android.content.Context;

public class CommonParam {
    private Context context;
    private String appKey;
    private String secretKey;
    private String notifyUrl;
    private String extensionInfo;
    private String traceId;
    /**
     * Starts true, so the guide stays on unless a caller turns it off with
     * setNeedUserGuide(false).
     */
    private boolean needUserGuide = true;
    private String zqOrderId;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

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

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getExtensionInfo() {
        return extensionInfo;
    }

    public void setExtensionInfo(String extensionInfo) {
        this.extensionInfo = extensionInfo;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public boolean isNeedUserGuide() {
        return needUserGuide;
    }

    public void setNeedUserGuide(boolean needUserGuide) {
        this.needUserGuide = needUserGuide;
    }

    public void setZqOrderId(String zqOrderId) {
        this.zqOrderId = zqOrderId;
    }
}
