/*
 * Runs the liveness check. After the optional guide, it picks random actions, prompts for each one
 * by text and optionally by speech, and takes the next preview frame after each prompt; a final
 * frame becomes the live image. In auth with liveness first, the images go into BitmapInstance and
 * the OCR screen is started. Otherwise a LivenessRequest is posted, and the service answers
 * through afterLivenessService or notifyUserTimeout. Both of those record a track event and end
 * the flow with a close request.
 */
package com.belleria.faceu.sdk.common.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.belleria.faceu.sdk.common.BitmapInstance;
import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.api.LivenessRequest;
import com.belleria.faceu.sdk.common.dialog.LivenessWaitDialog;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.LivenessOperation;
import com.belleria.faceu.sdk.common.inf.TrackEventBean;
import com.belleria.faceu.sdk.common.inf.TrackEventList;
import com.belleria.faceu.sdk.common.model.SpecifyParms;
import com.belleria.faceu.sdk.common.service.FaceidLivenessService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * 活体检测页面: an optional user guide, then one preview frame for each prompted action and one for
 * the live image. In auth with liveness first the OCR screen follows; otherwise the live image is
 * posted here.
 */
public class ZQFaceLivenessActivity extends ZQCameraActivity {
    /**
     * Created only when speech is turned on, so every use checks for null.
     */
    private TextToSpeech mTextToSpeech;
    private TextView mTvTip;
    private View mLlGuide;
    private List<Integer> mActions;
    /**
     * Index-aligned with mActions: slot i holds the frame taken after the prompt for action i.
     */
    private Bitmap[] mActionImages;
    /** Index of the action whose frame comes next, mActions.size() for the live image, -1 when idle. */
    private int mAction = -1;
    private String mStartLivenessTime;
    private LivenessWaitDialog mLivenessWaitDialog;

    /** actionNum distinct actions from the set, in random order. */
    public static List<Integer> chooseActions(Set<Integer> actions, int actionNum, Random random) {
        // actionNum must not exceed the set size, or subList throws. For example, a set of 4
        // actions with actionNum 2 yields 2 of them; actionNum 0 yields an empty list, which goes
        // straight to the live image.
        List<Integer> list = new ArrayList<Integer>(actions);
        Collections.shuffle(list, random);
        return new ArrayList<Integer>(list.subList(0, actionNum));
    }

    /** The commands of the liveness post, from this screen or, in auth, from ZQCardInfoActivity. */
    public static String livenessCommands(SpecifyParms specifyParms) {
        // For example, auth plus real auth plus face compare gives
        // "liveness,liveness_detect,face_compare,real_auth", while a compare-only liveness gives
        // "liveness,liveness_detect,face_compare".
        if (specifyParms.isAuth() && specifyParms.isRealAuth()) {
            return specifyParms.isNeedFaceCompare() ? "liveness,liveness_detect,face_compare,real_auth"
                    : "liveness,liveness_detect,real_auth";
        }
        return specifyParms.isAuth() || specifyParms.isCompare() ? "liveness,liveness_detect,face_compare"
                : "liveness,liveness_detect";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithCamera(R.layout.ac_zq_liveness, Camera.CameraInfo.CAMERA_FACING_FRONT);
        mTvTip = findViewById(R.id.tv_tip);
        mLlGuide = findViewById(R.id.ll_guide);
        findViewById(R.id.tv_license).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZQFaceLivenessActivity.this, ZQH5Activity.class);
                intent.putExtra("zqOrderId", mSpecifyParms.getZqOrderId());
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDetect();
            }
        });
        if (mSpecifyParms.isOpenSpeaker()) {
            mTextToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                }
            });
        }
        // With the guide on, detection waits for btn_start instead.
        if (!mSpecifyParms.isNeedUserGuide()) {
            startDetect();
        }
    }

    private void startDetect() {
        mLlGuide.setVisibility(View.GONE);
        // Kept as a millisecond string. It is used for the track event here, or handed to the OCR
        // screen when that screen comes next.
        mStartLivenessTime = System.currentTimeMillis() + "";
        mActions = chooseActions(mSpecifyParms.getActions(), mSpecifyParms.getActionNum(), new Random());
        mActionImages = new Bitmap[mActions.size()];
        // Setting 0 arms onPreviewFrame, which ignores every frame while mAction is -1.
        mAction = 0;
        prompt();
    }

    private void prompt() {
        // Once every action has been captured, the prompt switches to facing the screen for the
        // live image.
        String text = mAction < mActions.size() ? LivenessOperation.ACTION_PROMPTS[mActions.get(mAction)] : "请正对屏幕";
        mTvTip.setText(text);
        if (mTextToSpeech != null) {
            // QUEUE_FLUSH drops any prompt still being spoken, so speech keeps pace with the
            // current step.
            mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "prompt");
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mAction < 0) {
            return;
        }
        Bitmap frame = toBitmap(data, camera);
        // Frames are taken as they arrive, with no wait for the user. With 2 actions, frame 1
        // fills slot 0, frame 2 fills slot 1 and prompts for the live image, and frame 3 becomes
        // the live image.
        if (mAction < mActions.size()) {
            mActionImages[mAction++] = frame;
            prompt();
        } else {
            // Reset before livenessDone so that frames arriving while the request runs are
            // ignored.
            mAction = -1;
            livenessDone(frame);
        }
    }

    private void livenessDone(Bitmap liveImage) {
        String zqOrderId = mSpecifyParms.getZqOrderId();
        BitmapInstance.getInstance(zqOrderId).setLivenessBitmap(liveImage);
        if (mSpecifyParms.isMySaveActionImage()) {
            BitmapInstance.getInstance(zqOrderId).setActionsBitmap(mActionImages);
        }
        // Auth with liveness first: no request is posted and sendCloseCommand stays false, so this
        // screen sends no close request and the OCR screen carries the flow on.
        if (mSpecifyParms.isAuth() && !mSpecifyParms.isOcr_first()) {
            Intent intent = new Intent(this, ZQIdCardOcrActivity.class);
            intent.putExtra("specify_parms", mSpecifyParms);
            intent.putExtra("mStartLivenessTime", mStartLivenessTime);
            startActivity(intent);
            finish();
            return;
        }
        LivenessRequest livenessRequest = new LivenessRequest();
        livenessRequest.setOrderId(zqOrderId);
        livenessRequest.setCommands(livenessCommands(mSpecifyParms));
        // This screen posts the last step of the flow; an auth that started with OCR also ends
        // here.
        livenessRequest.setLastStep(true);
        livenessRequest.setLivenessImage(liveImage);
        livenessRequest.setActionImage(mActionImages);
        // Face image stored earlier for this order id, used when the commands include
        // face_compare.
        livenessRequest.setFaceImage(BitmapInstance.getInstance(zqOrderId).getOutFaceBitmap());
        livenessRequest.setFaceImageType(mSpecifyParms.getCompareImageType());
        livenessRequest.setId_no(mSpecifyParms.getId_no());
        livenessRequest.setName(mSpecifyParms.getName());
        mLivenessWaitDialog = new LivenessWaitDialog(this);
        // The wait dialog is created only here, and both result callbacks dismiss it, so they
        // depend on this post having been made.
        mLivenessWaitDialog.showDelay(500L);
        new FaceidLivenessService(CommonEngine.zqEngineCallback, CommonEngine.getRunEnv(), mSpecifyParms.getAppKey(),
                mSpecifyParms.getSecretKey(), mSpecifyParms.isRealAuth(), zqOrderId, livenessRequest)
                .invokeLivenessAsyncTask(this);
    }

    /** 超时关闭sdk */
    public void notifyUserTimeout(boolean isOcr, boolean isAuth, boolean result, String errorcode) {
        // Type 2 with the USER_TIMEOUT code, unlike afterLivenessService, which keeps type 4 and
        // no error code.
        closeSdkType = 2;
        closeErrorCode = ErrorCode.USER_TIMEOUT.getCode() + "";
        afterLiveness(result, errorcode);
    }

    /** 活体检测回调 */
    public void afterLivenessService(boolean result, String errorcode) {
        closeSdkType = 4;
        afterLiveness(result, errorcode);
    }

    private void afterLiveness(boolean result, String errorcode) {
        // The error code is recorded only for a failed result; the start time is the one taken in
        // startDetect.
        TrackEventBean eventBean = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
        eventBean.setEvent_name("liveness_detect");
        eventBean.setEvent_start_time(mStartLivenessTime);
        eventBean.setEvent_end_time(System.currentTimeMillis() + "");
        eventBean.setEvent_status(result ? "1" : "0");
        if (!result) {
            eventBean.setEvent_error_code(errorcode);
        }
        mLivenessWaitDialog.dismissLoading();
        // The flow ends on this screen, so onDestroy sends the close request.
        sendCloseCommand = true;
        finish();
    }

    @Override
    void onUserCancel() {
        // Reports the cancel through the liveness result callback with no result object;
        // closeSdkType is already 1 from the back dialog.
        CommonEngine.zqEngineCallback.notifyLivenessCompareResult(ErrorCode.USER_CANCEL.getCode(),
                ErrorCode.USER_CANCEL.getErrorDesp(), ErrorCode.USER_CANCEL.getErrorDetail(),
                mSpecifyParms.getZqOrderId(), null);
        closeErrorCode = ErrorCode.USER_CANCEL.getCode() + "";
        sendCloseCommand = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mTextToSpeech != null) {
            // Shut down before super.onDestroy, which releases the camera and may send the close
            // request.
            mTextToSpeech.shutdown();
        }
        super.onDestroy();
    }
}
