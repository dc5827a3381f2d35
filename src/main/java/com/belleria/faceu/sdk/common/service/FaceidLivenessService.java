/*
 * Runs one liveness request as an async task and turns the task's callbacks into a caller
 * notification plus a hand-off back to the screen that started it. All four success overloads
 * funnel into success, while failures are mapped through ErrorCode.fromApiErrorCode. In every path
 * the caller is notified before the screen is told.
 */
package com.belleria.faceu.sdk.common.service;

import android.app.Activity;

import com.belleria.faceu.sdk.common.api.FaceidAsyncTask;
import com.belleria.faceu.sdk.common.api.LivenessCallback;
import com.belleria.faceu.sdk.common.api.LivenessRequest;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.LivenessCompareInfo;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.ui.ZQCardInfoActivity;
import com.belleria.faceu.sdk.common.ui.ZQFaceLivenessActivity;

/**
 * Posts the final liveness step and reports its answer through notifyLivenessCompareResult, then
 * closes the screen that posted it: afterLivenessService, or notifyUserTimeout for an expired
 * order.
 */
public class FaceidLivenessService {
    private final ZQEngineCallback mCallback;
    private final int mApiEnv;
    private final String mAppKey;
    private final String mSecretKey;
    private final boolean mIsRealAuth;
    private final String mZqOrderId;
    private final LivenessRequest mRequest;

    public FaceidLivenessService(ZQEngineCallback callback, int apiEnv, String appKey, String secretKey,
                                 boolean isRealAuth, String zqOrderId, LivenessRequest request) {
        mCallback = callback;
        mApiEnv = apiEnv;
        mAppKey = appKey;
        mSecretKey = secretKey;
        mIsRealAuth = isRealAuth;
        mZqOrderId = zqOrderId;
        mRequest = request;
    }

    /**
     * @param activity a ZQCardInfoActivity or a ZQFaceLivenessActivity
     */
    public void invokeLivenessAsyncTask(final Activity activity) {
        // Any other activity type throws ClassCastException in close or in the timeout branch,
        // because both cast to ZQFaceLivenessActivity once the ZQCardInfoActivity check fails.
        new FaceidAsyncTask(activity, mApiEnv, mAppKey, mSecretKey, mIsRealAuth, mRequest, new LivenessCallback() {
            @Override
            public void notifyLivenessSuccess(String orderId, String livenessScore) {
                // The overloads differ only in which fields the server returned; each passes null
                // for the rest, so LivenessCompareInfo and its JSON omit them.
                success(activity, livenessScore, null, null, null, null, null);
            }

            @Override
            public void notifyLivenessSuccess(String orderId, String livenessScore, String similarity) {
                success(activity, livenessScore, similarity, null, null, null, null);
            }

            @Override
            public void notifyLivenessSuccess(String orderId, String livenessScore, String similarity, String verifyStatus, String reason, String reasonCode, String liveSimilarity) {
                success(activity, livenessScore, similarity, verifyStatus, reason, reasonCode, liveSimilarity);
            }

            @Override
            public void notifyLivenessSuccess(String orderId, String livenessScore, String verifyStatus, String reason, String reasonCode, String liveSimilarity) {
                // This variant has no similarity, so it stays null, unlike the seven-argument
                // overload.
                success(activity, livenessScore, null, verifyStatus, reason, reasonCode, liveSimilarity);
            }

            @Override
            public void notifyLivenessFail(String orderId, String errorCode, String message) {
                // For example, the expired-order code gives USER_TIMEOUT (-3), a failed post gives
                // NET_ERROR (-6) and any other code gives SERVER_FAIL (-7); the server's message
                // becomes the detail string.
                ErrorCode code = ErrorCode.fromApiErrorCode(errorCode);
                mCallback.notifyLivenessCompareResult(code.getCode(), code.getErrorDesp(), message, mZqOrderId, null);
                // A timeout skips close: the screen gets notifyUserTimeout with the real-name flag
                // and the raw server code instead. Every other failure reaches
                // afterLivenessService with false and that code.
                if (code != ErrorCode.USER_TIMEOUT) {
                    close(activity, false, errorCode);
                } else if (activity instanceof ZQCardInfoActivity) {
                    ((ZQCardInfoActivity) activity).notifyUserTimeout(false, mIsRealAuth, false, errorCode);
                } else {
                    ((ZQFaceLivenessActivity) activity).notifyUserTimeout(false, mIsRealAuth, false, errorCode);
                }
            }
        }).execute();
    }

    private void success(Activity activity, String livenessScore, String similarity, String verifyStatus,
                         String reason, String reasonCode, String liveSimilarity) {
        LivenessCompareInfo info = new LivenessCompareInfo(livenessScore, similarity, verifyStatus, reason,
                reasonCode, liveSimilarity, mRequest.getLivenessImage());
        // The detail on success is ErrorCode.SUCCESS's fixed text, not a message from the server.
        mCallback.notifyLivenessCompareResult(ErrorCode.SUCCESS.getCode(), ErrorCode.SUCCESS.getErrorDesp(),
                ErrorCode.SUCCESS.getErrorDetail(), mZqOrderId, info);
        close(activity, true, null);
    }

    /**
     * On success errorCode is null; on failure it is the server's raw code, not the mapped
     * ErrorCode.
     */
    private static void close(Activity activity, boolean result, String errorCode) {
        if (activity instanceof ZQCardInfoActivity) {
            ((ZQCardInfoActivity) activity).afterLivenessService(result, errorCode);
        } else {
            ((ZQFaceLivenessActivity) activity).afterLivenessService(result, errorCode);
        }
    }
}
