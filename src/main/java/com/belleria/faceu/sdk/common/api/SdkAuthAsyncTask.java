/*
 * Posts the service code and business parameters, signed with the app's secret, to the
 * environment's sdk_auth URL. It then reports the order id or the failure message to its
 * SdkAuthCallback on the main thread.
 */
package com.belleria.faceu.sdk.common.api;

import android.content.Context;

import com.android.internal.http.multipart.Part;
import com.belleria.faceu.sdk.common.ZQLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK auth: the server checks the app key for the service and issues the order id of the flow.
 */
public class SdkAuthAsyncTask extends ApiServiceAsyncTask {
    public static final String PRE_AUTH_URL = "https://staging.sdkhost.example/sdk/faceid/3.0/%s/sdk_auth";
    public static final String PRO_AUTH_URL = "https://prod.sdkhost.example/sdk/faceid/3.0/%s/sdk_auth";
    public static final String TEST_AUTH_URL = "http://172.26.12.113:8095/sdk/faceid/3.0/%s/sdk_auth";

    private final String mServiceCode;
    private final String mBusinessParms;
    private final SdkAuthCallback mCallback;

    public SdkAuthAsyncTask(Context context, int apiEnv, String appKey, String secretKey, String serviceCode, String businessParms, SdkAuthCallback callback) {
        mContext = context;
        mApiEnv = apiEnv;
        mAppKey = appKey;
        mSecretKey = secretKey;
        mServiceCode = serviceCode;
        mBusinessParms = businessParms;
        mCallback = callback;
    }

    @Override
    String getUrl() {
        // 1 test, 2 staging, any other value production, with the app key in the path.
        String url = mApiEnv == 1 ? TEST_AUTH_URL : mApiEnv == 2 ? PRE_AUTH_URL : PRO_AUTH_URL;
        return String.format(url, mAppKey);
    }

    @Override
    Part[] getParam() {
        try {
            JSONObject fields = new JSONObject();
            fields.put("service_code", mServiceCode);
            // business_parms is sent as the string given, signed along with service_code and the
            // nonce.
            fields.put("business_parms", mBusinessParms);
            return signedParts(fields);
        } catch (JSONException | UnsupportedEncodingException e) {
            ZQLog.e("SdkAuthAsyncTask", e.getMessage(), e);
        }
        return null;
    }

    @Override
    void processResultObject(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data");
        // Success needs all three: success true, a data object, and an order_id key in it.
        if (jsonObject.optBoolean("success") && data != null && data.has("order_id")) {
            mCallback.notifyAuthSuccess(data.optString("order_id"));
        } else {
            // Failures carry an empty order id. The message is the server's, ApiErrorCode's text
            // for the task's own failures, or empty when the answer has none.
            mCallback.notifyAuthFail("", jsonObject.optString("message"));
        }
    }
}
