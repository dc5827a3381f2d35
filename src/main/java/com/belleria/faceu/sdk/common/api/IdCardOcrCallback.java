/*
 * Receives the outcome of each of the four card OCR steps, detect and recognize for front and
 * back. Successes carry the order id, plus the parsed side for recognize; failures carry an error
 * code and message.
 */
package com.belleria.faceu.sdk.common.api;

import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;

public interface IdCardOcrCallback {
    void notifyDetectFrontSuccess(String orderId);

    void notifyRecognizeFrontSuccess(String orderId, IDCardFrontInfo info);

    void notifyDetectBackSuccess(String orderId);

    void notifyRecognizeBackSuccess(String orderId, IDCardBackInfo info);

    void notifyDetectFrontFail(String orderId, String errorCode, String message);

    void notifyRecognizeFrontFail(String orderId, String errorCode, String message);

    void notifyDetectBackFail(String orderId, String errorCode, String message);

    void notifyRecognizeBackFail(String orderId, String errorCode, String message);
}
