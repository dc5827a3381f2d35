/*
 * Keeps one event list per order id in a static map, and getInstance creates each list on its
 * first request. getTrackEventBean appends a fresh event for the caller to fill in.
 * getTrackEventBeansList returns a snapshot copy, so a caller can iterate over it while others
 * keep appending.
 */
package com.belleria.faceu.sdk.common.inf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tracking events of one order, in the order they were recorded.
 */
public class TrackEventList {
    private static final Map<String, TrackEventList> instances = new HashMap<String, TrackEventList>();

    private String serviceCode;
    private final List<TrackEventBean> trackEventBeans = new ArrayList<TrackEventBean>();

    /**
     * Synchronized on the class, so two threads asking for the same new id share one list; a null
     * id is a legal HashMap key and gets its own list.
     */
    public static synchronized TrackEventList getInstance(String zqOrderId) {
        TrackEventList instance = instances.get(zqOrderId);
        if (instance == null) {
            instance = new TrackEventList();
            instances.put(zqOrderId, instance);
        }
        return instance;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    /** Appends a new event and returns it. */
    public synchronized TrackEventBean getTrackEventBean() {
        TrackEventBean bean = new TrackEventBean();
        trackEventBeans.add(bean);
        return bean;
    }

    public synchronized List<TrackEventBean> getTrackEventBeansList() {
        return new ArrayList<TrackEventBean>(trackEventBeans);
    }
}
