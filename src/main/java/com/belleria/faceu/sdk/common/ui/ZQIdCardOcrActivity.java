/*
 * Captures the ID card sides that the mode asks for. ocrSteps turns the mode bits into a list of
 * commands, front first. A tap arms mCapture, and the next preview frame becomes the image; for a
 * front side a face crop is also cut out. Both are posted in a FaceidAsyncTask, which answers
 * through the IdCardOcrCallback methods. A success stores the images, reports the side and moves
 * to the next step. A failure reports the side and ends the flow with a close request. After the
 * last side, either ZQCardInfoActivity is started or the flow ends here.
 */
package com.belleria.faceu.sdk.common.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belleria.faceu.sdk.common.BitmapInstance;
import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.api.FaceidAsyncTask;
import com.belleria.faceu.sdk.common.api.IdCardOcrCallback;
import com.belleria.faceu.sdk.common.api.IdCardOcrRequest;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;
import com.belleria.faceu.sdk.common.inf.TrackEventBean;
import com.belleria.faceu.sdk.common.inf.TrackEventList;
import com.belleria.faceu.sdk.common.model.IDCardText;

/**
 * 身份证拍摄页面: captures the sides the mode asks for, one preview frame per tap, and posts each to
 * the server. After the last side the confirm screen follows when displayText (always in auth),
 * else the flow ends here.
 */
public class ZQIdCardOcrActivity extends ZQCameraActivity implements IdCardOcrCallback, View.OnClickListener {
    /**
     * Commands from ocrSteps: 1 or 2 mean a front side and 3 or 4 a back side, so "<= 2" tests for
     * the front throughout this class.
     */
    private int[] mSteps;
    /**
     * Current index into mSteps. It starts at 0, and nextStep advances it only after a side
     * succeeds.
     */
    private int mStep;
    private long mStepStartTime;
    /** The next preview frame is the capture. */
    private boolean mCapture;
    /**
     * True from capture until a callback answers, so taps are ignored while a side is being
     * posted.
     */
    private boolean mPosting;
    private Bitmap mImage;
    private Bitmap mFace;
    private IDCardFrontInfo mFrontInfo;
    private IDCardBackInfo mBackInfo;
    private TextView mTvTip;

    /**
     * The commands for the mode bits, front first: 2 recognize front (bit 2) or 1 detect front
     * (bit 1), then 4 recognize back (bit 32) or 3 detect back (bit 16).
     */
    public static int[] ocrSteps(int mode) {
        // Recognize wins over detect on each side. Mode 34 (2|32) gives {2, 4}, mode 17 gives {1,
        // 3}, and mode 3 gives {2}. A mode with none of the four bits gives {0}, which is treated
        // as a front step.
        int front = (mode & 2) != 0 ? 2 : (mode & 1) != 0 ? 1 : 0;
        int back = (mode & 32) != 0 ? 4 : (mode & 16) != 0 ? 3 : 0;
        return front == 0 ? new int[]{back} : back == 0 ? new int[]{front} : new int[]{front, back};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithCamera(R.layout.ac_zq_ocr, Camera.CameraInfo.CAMERA_FACING_BACK);
        mSteps = ocrSteps(mSpecifyParms.getIdCardOperation());
        mTvTip = findViewById(R.id.tv_tip);
        findViewById(R.id.btn_capture).setOnClickListener(this);
        showStep();
    }

    private void showStep() {
        mStepStartTime = System.currentTimeMillis();
        mTvTip.setText(mSteps[mStep] <= 2 ? "请将身份证人像面放入框内" : "请将身份证国徽面放入框内");
    }

    @Override
    public void onClick(View v) {
        // Taps during a post are ignored, so only one request is in flight at a time.
        if (!mPosting) {
            mCapture = true;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mCapture) {
            return;
        }
        // Cleared at once, so a tap captures exactly one frame.
        mCapture = false;
        mPosting = true;
        mImage = toBitmap(data, camera);
        int command = mSteps[mStep];
        int width = mImage.getWidth();
        int height = mImage.getHeight();
        // 人像 in the right part of the front side
        mFace = command <= 2 ? Bitmap.createBitmap(mImage, width * 3 / 5, height / 8, width * 3 / 10, height * 5 / 8) : null;
        new FaceidAsyncTask(this, CommonEngine.getRunEnv(), mSpecifyParms.getAppKey(), mSpecifyParms.getSecretKey(), false,
                new IdCardOcrRequest(mSpecifyParms.getZqOrderId(), command, mStep == mSteps.length - 1, mImage, mFace), this).execute();
    }

    @Override
    public void notifyDetectFrontSuccess(String orderId) {
        // A detect-only success returns no fields, so an empty info object carries just the
        // images.
        frontDone(new IDCardFrontInfo());
    }

    @Override
    public void notifyRecognizeFrontSuccess(String orderId, IDCardFrontInfo info) {
        frontDone(info);
    }

    @Override
    public void notifyDetectBackSuccess(String orderId) {
        backDone(new IDCardBackInfo());
    }

    @Override
    public void notifyRecognizeBackSuccess(String orderId, IDCardBackInfo info) {
        backDone(info);
    }

    @Override
    public void notifyDetectFrontFail(String orderId, String errorCode, String message) {
        fail(errorCode, message);
    }

    @Override
    public void notifyRecognizeFrontFail(String orderId, String errorCode, String message) {
        fail(errorCode, message);
    }

    @Override
    public void notifyDetectBackFail(String orderId, String errorCode, String message) {
        fail(errorCode, message);
    }

    @Override
    public void notifyRecognizeBackFail(String orderId, String errorCode, String message) {
        fail(errorCode, message);
    }

    private void frontDone(IDCardFrontInfo info) {
        trackStep("1", null);
        info.setFrontImage(mImage);
        info.setFaceImage(mFace);
        // Stored under the order id, where later screens in the flow read the images from.
        BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).setFrontBitmap(mImage);
        BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).setFaceBitmap(mFace);
        mFrontInfo = info;
        CommonEngine.zqEngineCallback.notifyIDCardFrontResult(ErrorCode.SUCCESS.getCode(), ErrorCode.SUCCESS.getErrorDesp(),
                ErrorCode.SUCCESS.getErrorDetail(), mSpecifyParms.getZqOrderId(), info);
        nextStep();
    }

    private void backDone(IDCardBackInfo info) {
        trackStep("1", null);
        info.setBackImage(mImage);
        BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).setBackBitmap(mImage);
        mBackInfo = info;
        CommonEngine.zqEngineCallback.notifyIDCardBackResult(ErrorCode.SUCCESS.getCode(), ErrorCode.SUCCESS.getErrorDesp(),
                ErrorCode.SUCCESS.getErrorDetail(), mSpecifyParms.getZqOrderId(), info);
        nextStep();
    }

    private void nextStep() {
        mPosting = false;
        // mStep is advanced before the check, so after the last side it equals mSteps.length, and
        // report and trackStep are not reached again.
        if (++mStep < mSteps.length) {
            showStep();
        } else if (mSpecifyParms.isDisplayText()) {
            IDCardText idCardText = new IDCardText();
            // Either side may be absent from mSteps, so a field left null here was not captured.
            if (mFrontInfo != null) {
                idCardText.setName(mFrontInfo.getName());
                idCardText.setGender(mFrontInfo.getGender());
                idCardText.setRace(mFrontInfo.getRace());
                idCardText.setBirth(mFrontInfo.getBirth());
                idCardText.setAddress(mFrontInfo.getAddress());
                idCardText.setIdNo(mFrontInfo.getIdNo());
            }
            if (mBackInfo != null) {
                idCardText.setIssuedBy(mBackInfo.getIssuedBy());
                idCardText.setValidDate(mBackInfo.getValidDate());
            }
            Intent intent = new Intent(this, ZQCardInfoActivity.class);
            intent.putExtra("specify_parms", mSpecifyParms);
            intent.putExtra("idcardtext", idCardText);
            // Passes on the liveness start time received from the liveness screen; getStringExtra
            // gives null when the flow started with OCR.
            intent.putExtra("mStartLivenessTime", getIntent().getStringExtra("mStartLivenessTime"));
            startActivity(intent);
            finish();
        } else {
            // The flow ends here with no confirm screen, so onDestroy sends the close request with
            // type 4.
            closeSdkType = 4;
            sendCloseCommand = true;
            finish();
        }
    }

    /**
     * Reports the failed or cancelled side through its ID card callback and ends the flow.
     */
    private void fail(String errorCode, String message) {
        trackStep("0", errorCode);
        ErrorCode code = ErrorCode.fromApiErrorCode(errorCode);
        // A timeout maps to type 2; any other failure maps to type 3.
        closeSdkType = code == ErrorCode.USER_TIMEOUT ? 2 : 3;
        report(code, message);
    }

    private void report(ErrorCode code, String detail) {
        // The current step decides which callback gets the result, so a failure or cancel goes to
        // the side that was in progress.
        if (mSteps[mStep] <= 2) {
            CommonEngine.zqEngineCallback.notifyIDCardFrontResult(code.getCode(), code.getErrorDesp(), detail,
                    mSpecifyParms.getZqOrderId(), null);
        } else {
            CommonEngine.zqEngineCallback.notifyIDCardBackResult(code.getCode(), code.getErrorDesp(), detail,
                    mSpecifyParms.getZqOrderId(), null);
        }
        closeErrorCode = code.getCode() + "";
        sendCloseCommand = true;
        finish();
    }

    private void trackStep(String status, String errorCode) {
        TrackEventBean eventBean = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
        // mStepStartTime was reset by showStep, so the event covers only this side.
        eventBean.setEvent_name(mSteps[mStep] <= 2 ? "ocr_front" : "ocr_back");
        eventBean.setEvent_start_time(mStepStartTime + "");
        eventBean.setEvent_end_time(System.currentTimeMillis() + "");
        eventBean.setEvent_status(status);
        if (errorCode != null) {
            eventBean.setEvent_error_code(errorCode);
        }
    }

    @Override
    void onUserCancel() {
        // The cancel passes the code's own error detail where a failure passes the server's
        // message.
        report(ErrorCode.USER_CANCEL, ErrorCode.USER_CANCEL.getErrorDetail());
    }
}
