/*
 * Lists the result codes the SDK reports to callers: zero for success and a distinct negative
 * number for each failure. Each constant pairs a short Chinese message with an English detail
 * sentence, and fromApiErrorCode folds the server's string error codes into three of these
 * constants.
 */
package com.belleria.faceu.sdk.common.inf;

import com.belleria.faceu.sdk.common.api.ApiErrorCode;

public enum ErrorCode {
    SUCCESS(0, "成功", "success"),
    PRO_ERROR(-1, "程序错误", "no current activity or an exception while starting"),
    USER_CANCEL(-2, "用户取消", "the user left the flow"),
    USER_TIMEOUT(-3, "订单超时", "the order has expired"),
    PARAM_ERROR(-4, "参数错误", "missing or invalid parameters"),
    AUTH_FAIL(-5, "SDK鉴权失败", "the server refused the SDK auth"),
    NET_ERROR(-6, "网络异常", "the server could not be reached or answered badly"),
    SERVER_FAIL(-7, "服务返回失败", "the server refused the request");

    /**
     * Zero means success; the failures run from -1 down to -7.
     */
    private final int code;
    private final String errorDesp;
    private final String errorDetail;

    ErrorCode(int code, String errorDesp, String errorDetail) {
        this.code = code;
        this.errorDesp = errorDesp;
        this.errorDetail = errorDetail;
    }

    /**
     * The code for a server failure's error_code: USER_TIMEOUT for an expired order, NET_ERROR
     * for a failed post, else SERVER_FAIL.
     */
    public static ErrorCode fromApiErrorCode(String apiErrorCode) {
        if (ApiErrorCode.EXPIRED_ORDER_ID.getCode().equals(apiErrorCode)) {
            return USER_TIMEOUT;
        }
        // Both an unreachable server and a server-side exception count as a network problem for
        // the caller.
        if (ApiErrorCode.NET_ERROR.getCode().equals(apiErrorCode)
                || ApiErrorCode.SERVER_EXCEPTION.getCode().equals(apiErrorCode)) {
            return NET_ERROR;
        }
        return SERVER_FAIL;
    }

    public int getCode() {
        return code;
    }

    public String getErrorDesp() {
        return errorDesp;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
