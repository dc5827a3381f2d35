/*
 * Starts the real-name auth flow, which combines ID card OCR and liveness. It checks the common
 * parameters and the liveness operation, stores the callback in the shared static field, and fills
 * SpecifyParms with auth, real auth, the OCR options and the liveness options. It then posts the
 * business parameters through checkSdkAuthThenStart. The order flag decides the first screen: with
 * OCR first, the OCR screen leads and its confirm screen follows; with liveness first, the
 * liveness screen leads and hands off to the OCR screen.
 */
package com.belleria.faceu.sdk.inf;

import com.belleria.faceu.sdk.common.Constant;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.CommonParam;
import com.belleria.faceu.sdk.common.inf.IDCardOperation;
import com.belleria.faceu.sdk.common.inf.LivenessOperation;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.model.SpecifyParms;
import com.belleria.faceu.sdk.common.ui.ZQFaceLivenessActivity;
import com.belleria.faceu.sdk.common.ui.ZQIdCardOcrActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AuthEngine:实名认证引擎，身份证OCR识别+人脸活体检测
 */
public class AuthEngine extends CommonEngine {

    static {
        Constant.setLibName("zqzn_faceu_auth");
    }

    final String SERVICE_CODE = "sdk_real_auth";

    public void startRealAuth(CommonParam myCommonParam, boolean isOcrFirst, boolean isNeedFaceCompare,
                              IDCardOperation idCardOperation, LivenessOperation livenessOperation,
                              ZQEngineCallback myZQEngineCallback) {
        // Both checks must pass; the liveness check is skipped when the engine check already
        // fails.
        if (!checkEngine(myCommonParam, myZQEngineCallback) || !checkLivenessOperation(livenessOperation, myZQEngineCallback))
            return;

        CommonEngine.zqEngineCallback = myZQEngineCallback;

        SpecifyParms specifyParms = new SpecifyParms();
        // isAuth and isRealAuth together make livenessCommands add real_auth, and make the OCR and
        // liveness screens chain into each other.
        specifyParms.setAuth(true);
        specifyParms.setRealAuth(true);
        specifyParms.setOcr_first(isOcrFirst);
        specifyParms.setNeedFaceCompare(isNeedFaceCompare);
        specifyParms.setIdCardOperation(idCardOperation.getMode());
        specifyParms.setModifyIdNo(idCardOperation.isModifyIdNo());
        // Forced on regardless of the caller's operation, so after the last ID side the OCR screen
        // always opens the confirm screen.
        specifyParms.setDisplayText(true);
        specifyParms.setOcr_head_display(idCardOperation.isDisplayFaceImage());
        specifyParms.setActionNum(livenessOperation.getActionNum());
        specifyParms.setActions(livenessOperation.getActions());
        specifyParms.setMySaveActionImage(livenessOperation.isSaveActionImage());
        specifyParms.setOpenSpeaker(livenessOperation.isOpenSpeaker());
        specifyParms.setCompare(livenessOperation.isCompare());
        specifyParms.setCompareImageType(livenessOperation.getCompareImageType());

        try {
            JSONObject businessParmsObject = new JSONObject();
            businessParmsObject.put("extension_info", myCommonParam.getExtensionInfo());
            businessParmsObject.put("notify_url", myCommonParam.getNotifyUrl());
            businessParmsObject.put("is_ocr_first", isOcrFirst);
            businessParmsObject.put("need_face_compare", isNeedFaceCompare);
            businessParmsObject.put("mode", idCardOperation.getMode());
            businessParmsObject.put("action_num", livenessOperation.getActionNum());
            // The action collection is sent as a JSON array.
            businessParmsObject.put("actions", new JSONArray(livenessOperation.getActions()));
            // The guide flag comes from the common parameters rather than the liveness operation.
            businessParmsObject.put("need_user_guide", myCommonParam.isNeedUserGuide());
            businessParmsObject.put("open_speaker", livenessOperation.isOpenSpeaker());
            checkSdkAuthThenStart(myCommonParam, SERVICE_CODE, businessParmsObject.toString(), specifyParms,
                    isOcrFirst ? ZQIdCardOcrActivity.class : ZQFaceLivenessActivity.class, myZQEngineCallback);
        } catch (JSONException e) {
            // A JSON failure is only printed: no screen starts and the callback is not called.
            e.printStackTrace();
        }
    }
}
