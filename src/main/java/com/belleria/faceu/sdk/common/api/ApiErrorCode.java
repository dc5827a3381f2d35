package com.belleria.faceu.sdk.common.api;

/**
 * error_code of the failure objects the tasks build themselves, and of the server's expired order
 * answer.
 */
public enum ApiErrorCode {
    NET_ERROR("NET_ERROR", "网络异常"),
    SERVER_EXCEPTION("SERVER_EXCEPTION", "服务异常"),
    EXPIRED_ORDER_ID("EXPIRED_ORDER_ID", "订单超时");

    private final String code;
    private final String message;

    ApiErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
