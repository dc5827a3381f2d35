package com.belleria.faceu.sdk.common.inf;

import android.content.Intent;
import android.text.TextUtils;

import com.belleria.faceu.sdk.common.api.SdkAuthAsyncTask;
import com.belleria.faceu.sdk.common.api.SdkAuthCallback;
import com.belleria.faceu.sdk.common.model.SpecifyParms;

/**
 * Base of the engines: parameter checks, SDK auth and the callback the screens report to.
 */
public class CommonEngine {
    /** 0 production, 1 test, 2 staging (see FaceidAsyncTask.getUrl). */
    private static final int API_ENV = 0;

    /**
     * The callback of the flow started last; the screens report through it.
     */
    public static ZQEngineCallback zqEngineCallback;

    public static int getRunEnv() {
        return API_ENV;
    }

    /**
     * A callback, a context and both keys are needed; otherwise PARAM_ERROR goes to the callback.
     */
    protected boolean checkEngine(CommonParam param, ZQEngineCallback callback) {
        if (callback == null) {
            return false;
        }
        if (param == null || param.getContext() == null || TextUtils.isEmpty(param.getAppKey())
                || TextUtils.isEmpty(param.getSecretKey())) {
            callback.notifyEngineError(ErrorCode.PARAM_ERROR.getCode(), ErrorCode.PARAM_ERROR.getErrorDesp(),
                    "appKey and secretKey are required");
            return false;
        }
        return true;
    }

    /**
     * Actions must be known (1 to 4) and actionNum between 1 and their count; otherwise PARAM_ERROR.
     */
    protected boolean checkLivenessOperation(LivenessOperation operation, ZQEngineCallback callback) {
        boolean valid = operation != null && !operation.getActions().isEmpty()
                && operation.getActionNum() >= 1 && operation.getActionNum() <= operation.getActions().size();
        if (valid) {
            for (Integer action : operation.getActions()) {
                valid &= action >= 1 && action < LivenessOperation.ACTION_PROMPTS.length;
            }
        }
        if (!valid) {
            callback.notifyEngineError(ErrorCode.PARAM_ERROR.getCode(), ErrorCode.PARAM_ERROR.getErrorDesp(),
                    "actions must be 1 to 4 and actionNum between 1 and their count");
        }
        return valid;
    }

    /**
     * Asks the server for an order id; the answer goes to the callback on the main thread.
     */
    protected void checkSdkAuth(CommonParam param, String serviceCode, String businessParms, SdkAuthCallback callback) {
        new SdkAuthAsyncTask(param.getContext(), getRunEnv(), param.getAppKey(), param.getSecretKey(),
                serviceCode, businessParms, callback).execute();
    }

    protected void doSdkAuthFailed(String zqOrderId, String message, ZQEngineCallback callback) {
        callback.notifyEngineError(ErrorCode.AUTH_FAIL.getCode(), ErrorCode.AUTH_FAIL.getErrorDesp(), message);
    }

    /**
     * SDK auth, then, with the order id, records sdk_init and starts the flow's first screen with
     * specify_parms; a refusal goes to doSdkAuthFailed.
     */
    protected void checkSdkAuthThenStart(final CommonParam param, final String serviceCode, String businessParms,
                                         final SpecifyParms specifyParms, final Class<?> screen, final ZQEngineCallback callback) {
        checkSdkAuth(param, serviceCode, businessParms, new SdkAuthCallback() {
            @Override
            public void notifyAuthSuccess(String zqOrderId) {
                TrackEventList.getInstance(zqOrderId).setServiceCode(serviceCode);
                TrackEventBean trackEventBean = TrackEventList.getInstance(zqOrderId).getTrackEventBean();
                trackEventBean.setEvent_name("sdk_init");
                trackEventBean.setEvent_start_time(System.currentTimeMillis() + "");
                param.setZqOrderId(zqOrderId);
                specifyParms.setZqOrderId(zqOrderId);
                specifyParms.setAppKey(param.getAppKey());
                specifyParms.setSecretKey(param.getSecretKey());
                specifyParms.setNotifyUrl(param.getNotifyUrl());
                specifyParms.setNeedUserGuide(param.isNeedUserGuide());
                Intent intent = new Intent(param.getContext(), screen);
                intent.putExtra("specify_parms", specifyParms);
                param.getContext().startActivity(intent);
            }

            @Override
            public void notifyAuthFail(String zqOrderId, String errorMessage) {
                doSdkAuthFailed(zqOrderId, errorMessage, callback);
            }
        });
    }
}
