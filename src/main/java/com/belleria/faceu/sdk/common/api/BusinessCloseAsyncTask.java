/*
 * closeSdk fills the order's current tracking event as sdk_close and starts the task. The task
 * sends the order id, the service code and every recorded event of that order as one signed post,
 * and the answer is only logged.
 */
package com.belleria.faceu.sdk.common.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.internal.http.multipart.Part;
import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.TrackEventBean;
import com.belleria.faceu.sdk.common.inf.TrackEventList;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk_close: uploads the order's tracking events when a flow's last screen closes; the server
 * closes the order.
 */
public class BusinessCloseAsyncTask extends ApiServiceAsyncTask {
    /**
     * %s takes the app key; getUrl chooses among the three by mApiEnv.
     */
    public static final String PRE_CLOSE_URL = "https://staging.sdkhost.example/sdk/faceid/3.0/%s/sdk_close";
    public static final String PRO_CLOSE_URL = "https://prod.sdkhost.example/sdk/faceid/3.0/%s/sdk_close";
    public static final String TEST_CLOSE_URL = "http://172.26.12.113:8095/sdk/faceid/3.0/%s/sdk_close";

    private final String mOrderId;
    private final String mServiceCode;
    private final List<TrackEventBean> mEvents;

    public BusinessCloseAsyncTask(Context context, int apiEnv, String appKey, String secretKey, String orderId, String serviceCode, List<TrackEventBean> events) {
        mContext = context;
        mApiEnv = apiEnv;
        mAppKey = appKey;
        mSecretKey = secretKey;
        mOrderId = orderId;
        mServiceCode = serviceCode;
        mEvents = events;
    }

    /**
     * Records the sdk_close event (with the error code unless it is empty), then uploads the
     * order's events.
     */
    public static void closeSdk(Context context, String appKey, String secretKey, String orderId, int closeType, String errorCode) {
        TrackEventList trackEventList = TrackEventList.getInstance(orderId);
        TrackEventBean eventBean = trackEventList.getTrackEventBean();
        eventBean.setEvent_name("sdk_close");
        eventBean.setEvent_start_time(System.currentTimeMillis() + "");
        // closeType is sent as its decimal string in event_status.
        eventBean.setEvent_status(closeType + "");
        // A null or empty errorCode leaves the event's error code as it was.
        if (!TextUtils.isEmpty(errorCode)) {
            eventBean.setEvent_error_code(errorCode);
        }
        // The run environment comes from CommonEngine, and the service code and event list come
        // from the order's TrackEventList at this moment.
        new BusinessCloseAsyncTask(context, CommonEngine.getRunEnv(), appKey, secretKey, orderId,
                trackEventList.getServiceCode(), trackEventList.getTrackEventBeansList()).execute();
    }

    @Override
    String getUrl() {
        // 1 test, 2 staging, any other value production; CommonEngine's 0 gives PRO_CLOSE_URL.
        String url = mApiEnv == 1 ? TEST_CLOSE_URL : mApiEnv == 2 ? PRE_CLOSE_URL : PRO_CLOSE_URL;
        return String.format(url, mAppKey);
    }

    @Override
    Part[] getParam() {
        try {
            JSONArray events = new JSONArray();
            for (TrackEventBean bean : mEvents) {
                // Each bean is turned into JSON by its own toJSONObject, in list order.
                events.put(bean.toJSONObject());
            }
            JSONObject fields = new JSONObject();
            fields.put("order_id", mOrderId);
            fields.put("service_code", mServiceCode);
            // The events array travels as one string field, so it is signed like the other fields.
            fields.put("events", events.toString());
            return signedParts(fields);
        } catch (JSONException | UnsupportedEncodingException e) {
            ZQLog.e("BusinessCloseAsyncTask", e.getMessage(), e);
        }
        // A null here fails in doInBackground and comes back as SERVER_EXCEPTION.
        return null;
    }

    @Override
    void processResultObject(JSONObject jsonObject) {
        // Success and failure are only logged; nothing is retried or reported to a callback.
        ZQLog.d("BusinessCloseAsyncTask", jsonObject.toString());
    }
}
