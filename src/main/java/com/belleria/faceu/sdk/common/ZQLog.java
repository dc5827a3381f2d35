/*
 * Forwards debug and error messages to android.util.Log under the caller's tag.
 */
package com.belleria.faceu.sdk.common;

import android.util.Log;

public class ZQLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
