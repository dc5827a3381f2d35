/*
 * Camera plumbing shared by the liveness and ID card screens. A subclass calls
 * setContentWithCamera from onCreate, which reads the SpecifyParms extra, registers the preview
 * surface and opens a camera whose frames arrive in the subclass's onPreviewFrame. The surface
 * callbacks start and stop the preview. onDestroy releases the camera and sends the close request
 * with closeSdkType and closeErrorCode, but only once a subclass has set sendCloseCommand. The
 * back key asks for confirmation in a dialog, then sets closeSdkType to 1 and hands off to
 * onUserCancel.
 */
package com.belleria.faceu.sdk.common.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.api.BusinessCloseAsyncTask;
import com.belleria.faceu.sdk.common.dialog.SureAndCancelDialog;
import com.belleria.faceu.sdk.common.model.SpecifyParms;
import com.belleria.faceu.sdk.common.tool.AppUtils;

import java.io.IOException;

/**
 * Base of the two camera screens: the preview on sv_preview, the back key's cancel dialog, and
 * sdk_close when the flow ends on the screen.
 */
public abstract class ZQCameraActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /**
     * Read from the "specify_parms" extra in setContentWithCamera, so it is null until a subclass
     * has called that method.
     */
    SpecifyParms mSpecifyParms;
    Camera mCamera;
    /**
     * Set by a subclass when the flow ends on this screen; it stays false when the flow moves on
     * to another screen, so no close request is sent then.
     */
    boolean sendCloseCommand;
    /**
     * Values set in the shown subclasses are 1 after a confirmed back press, 2 on timeout, 3 on an
     * OCR failure, and this default of 4 otherwise.
     */
    int closeSdkType = 4;
    String closeErrorCode = "";

    /** Sets the layout and opens the camera facing that way (the first camera when none does). */
    void setContentWithCamera(int layout, int facing) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        mSpecifyParms = (SpecifyParms) getIntent().getSerializableExtra("specify_parms");
        ((SurfaceView) findViewById(R.id.sv_preview)).getHolder().addCallback(this);
        // Stays 0 when no camera faces the requested way, so the first camera is opened instead.
        int cameraId = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // The loop does not stop at a match, so with two matching cameras the higher id is used.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                cameraId = i;
            }
        }
        mCamera = Camera.open(cameraId);
        // From here on every preview frame is delivered to the subclass's onPreviewFrame; each
        // subclass ignores frames until its own flag allows a capture.
        mCamera.setPreviewCallback(this);
    }

    static Bitmap toBitmap(byte[] data, Camera camera) {
        // The current preview size gives the dimensions the frame buffer was captured with, which
        // nv21ToBitmap needs to read it.
        Camera.Size size = camera.getParameters().getPreviewSize();
        return AppUtils.nv21ToBitmap(data, size.width, size.height);
    }

    /** The user confirmed leaving: report USER_CANCEL and close. */
    abstract void onUserCancel();

    @Override
    public void onBackPressed() {
        SureAndCancelDialog sureAndCancelDialog = new SureAndCancelDialog(this);
        sureAndCancelDialog.setOnOkClickLisenter(new SureAndCancelDialog.OnOkClickLisenter() {
            @Override
            public void OnOK() {
                // Set before onUserCancel, so the close request that onDestroy later sends carries
                // type 1.
                closeSdkType = 1;
                onUserCancel();
            }
        });
        sureAndCancelDialog.show();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The preview can only start after a surface exists, which is why this runs here and
            // not in setContentWithCamera. A failure is only logged, and the screen stays without
            // a preview.
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            ZQLog.e("ZQCameraActivity", e.getMessage(), e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mCamera.stopPreview();
    }

    @Override
    protected void onDestroy() {
        // The callback is cleared before release so that no frame is delivered for a camera that
        // has already been released.
        mCamera.setPreviewCallback(null);
        mCamera.release();
        if (sendCloseCommand) {
            // Reads mSpecifyParms, so this step relies on setContentWithCamera having run.
            BusinessCloseAsyncTask.closeSdk(this, mSpecifyParms.getAppKey(), mSpecifyParms.getSecretKey(),
                    mSpecifyParms.getZqOrderId(), closeSdkType, closeErrorCode);
        }
        super.onDestroy();
    }
}
