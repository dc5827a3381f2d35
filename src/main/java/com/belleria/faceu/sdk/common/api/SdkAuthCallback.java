/*
 * Receives the SDK auth outcome: the order id, or a failure message.
 */
package com.belleria.faceu.sdk.common.api;

public interface SdkAuthCallback {
    void notifyAuthSuccess(String zqOrderId);

    void notifyAuthFail(String zqOrderId, String errorMessage);
}
