/*
 * Exit confirmation built on AlertDialog. The OK listener lives in a field read at click time, so
 * it may be set after construction or replaced.
 */
package com.belleria.faceu.sdk.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks whether to leave the flow: OK runs the listener, cancel only dismisses.
 */
public class SureAndCancelDialog extends AlertDialog {
    private OnOkClickLisenter onOkClickLisenter;

    public interface OnOkClickLisenter {
        void OnOK();
    }

    public SureAndCancelDialog(Context context) {
        super(context);
        setMessage("确定要退出认证吗？");
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no listener set, OK only closes the dialog, since AlertDialog buttons
                // dismiss after their click.
                if (onOkClickLisenter != null) {
                    onOkClickLisenter.OnOK();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }

    public void setOnOkClickLisenter(OnOkClickLisenter onOkClickLisenter) {
        this.onOkClickLisenter = onOkClickLisenter;
    }
}
