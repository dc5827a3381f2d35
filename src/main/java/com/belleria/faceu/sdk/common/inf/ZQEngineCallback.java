/*
 * Receives the SDK's outcomes. Each method gets a numeric code, a message and a detail string, and
 * the result methods also get the order id and their result, which may be null.
 */
package com.belleria.faceu.sdk.common.inf;

public interface ZQEngineCallback {
    void notifyEngineError(int code, String msg, String sub);

    void notifyIDCardFrontResult(int code, String msg, String sub, String zqOrderId, IDCardFrontInfo info);

    void notifyIDCardBackResult(int code, String msg, String sub, String zqOrderId, IDCardBackInfo info);

    void notifyIDCardFrontModifyResult(int code, String msg, String sub, String zqOrderId, String newName, String newIdNo);

    void notifyLivenessCompareResult(int code, String msg, String sub, String zqOrderId, LivenessCompareInfo info);
}
