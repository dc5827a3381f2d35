/*
 * A non-cancellable progress dialog whose showing can be delayed and called off: showDelay posts
 * the show on the main looper, and dismissLoading removes that post before dismissing.
 */
package com.belleria.faceu.sdk.common.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * 等待对话框 shown while the liveness result is awaited.
 */
public class LivenessWaitDialog extends ProgressDialog {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // The delayed show is skipped when the owner activity is gone or finishing.
            Activity activity = getOwnerActivity();
            if (activity != null && !activity.isFinishing()) {
                show();
            }
        }
    };

    public LivenessWaitDialog(Activity activity) {
        super(activity);
        setOwnerActivity(activity);
        setMessage("正在处理，请稍候…");
        setCancelable(false);
    }

    /** Shows after delayMillis unless dismissLoading comes first. */
    public void showDelay(long delayMillis) {
        handler.postDelayed(showRunnable, delayMillis);
    }

    public void dismissLoading() {
        // Removing the post first means a dismiss before the delay ends keeps the dialog from ever
        // appearing.
        handler.removeCallbacks(showRunnable);
        dismiss();
    }
}
