/*
 * Starts the stand-alone ID card OCR flow. It checks the common parameters, stores the caller's
 * callback in the shared static field that the screens report through, and copies the operation's
 * options into SpecifyParms. It then builds the business parameters JSON and hands both to
 * checkSdkAuthThenStart with ZQIdCardOcrActivity as the screen to open.
 */
package com.belleria.faceu.sdk.inf;

import com.belleria.faceu.sdk.common.Constant;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.CommonParam;
import com.belleria.faceu.sdk.common.inf.IDCardOperation;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.model.SpecifyParms;
import com.belleria.faceu.sdk.common.ui.ZQIdCardOcrActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ApiCloudOcrEngine:身份证OCR识别引擎
 */
public class ApiCloudOcrEngine extends CommonEngine {

    static {
        // Runs once when the class loads, before any engine method is called.
        Constant.setLibName("zqzn_faceu_auth");
    }

    final String SERVICE_CODE = "sdk_ocr";

    public void startOCR(CommonParam myCommonParam, IDCardOperation operation,
                         ZQEngineCallback myZQEngineCallback) {
        // On a failed check the method returns without starting the flow.
        if (!checkEngine(myCommonParam, myZQEngineCallback))
            return;

        // Static field that the screens read when they report results, so a later start replaces
        // the callback for any flow still running.
        CommonEngine.zqEngineCallback = myZQEngineCallback;

        SpecifyParms specifyParms = new SpecifyParms();
        specifyParms.setIdCardOperation(operation.getMode());
        specifyParms.setModifyIdNo(operation.isModifyIdNo());
        specifyParms.setDisplayText(operation.isDisplayText());
        // The JSON sent below carries the same options as SpecifyParms, so the server and the
        // screens see matching settings.
        specifyParms.setOcr_head_display(operation.isDisplayFaceImage());

        try {
            JSONObject businessParmsObject = new JSONObject();
            businessParmsObject.put("extension_info", myCommonParam.getExtensionInfo());
            businessParmsObject.put("notify_url", myCommonParam.getNotifyUrl());
            businessParmsObject.put("mode", operation.getMode());
            businessParmsObject.put("modify_id_no", operation.isModifyIdNo());
            businessParmsObject.put("display_text", operation.isDisplayText());
            businessParmsObject.put("display_face_image", operation.isDisplayFaceImage());
            checkSdkAuthThenStart(myCommonParam, SERVICE_CODE, businessParmsObject.toString(), specifyParms,
                    ZQIdCardOcrActivity.class, myZQEngineCallback);
        } catch (JSONException e) {
            // A JSON failure is only printed: no screen starts and the callback is not called.
            e.printStackTrace();
        }
    }
}
