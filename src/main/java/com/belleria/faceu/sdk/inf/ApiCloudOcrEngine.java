package com.belleria.faceu.sdk.inf;

import com.belleria.faceu.sdk.common.Constant;
import com.belleria.faceu.sdk.common.api.SdkAuthCallback;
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
        Constant.setLibName("zqzn_faceu_auth");
    }

    final String SERVICE_CODE = "sdk_ocr";

    public void startOCR(final CommonParam myCommonParam, IDCardOperation operation,
                         final ZQEngineCallback myZQEngineCallback) {
        if (!checkEngine(myCommonParam, myZQEngineCallback))
            return;

        CommonEngine.zqEngineCallback = myZQEngineCallback;

        final SpecifyParms specifyParms = new SpecifyParms();
        specifyParms.setIdCardOperation(operation.getMode());
        specifyParms.setModifyIdNo(operation.isModifyIdNo());
        specifyParms.setDisplayText(operation.isDisplayText());
        specifyParms.setOcr_head_display(operation.isDisplayFaceImage());

        /** SDK鉴权结果回调，成功后启动身份证拍摄界面*/
        SdkAuthCallback sdkAuthCallback = new SdkAuthCallback() {
            @Override
            public void notifyAuthSuccess(String zqOrderId) {
                specifyParms.setZqOrderId(zqOrderId);
                startFirstScreen(myCommonParam, SERVICE_CODE, specifyParms, ZQIdCardOcrActivity.class);
            }

            @Override
            public void notifyAuthFail(String zqOrderId, String toDowithErrorMessge) {
                doSdkAuthFailed(zqOrderId, toDowithErrorMessge, myZQEngineCallback);
            }
        };

        try {
            JSONObject businessParmsObject = new JSONObject();
            businessParmsObject.put("extension_info", myCommonParam.getExtensionInfo());
            businessParmsObject.put("notify_url", myCommonParam.getNotifyUrl());
            businessParmsObject.put("mode", operation.getMode());
            businessParmsObject.put("modify_id_no", operation.isModifyIdNo());
            businessParmsObject.put("display_text", operation.isDisplayText());
            businessParmsObject.put("display_face_image", operation.isDisplayFaceImage());
            checkSdkAuth(myCommonParam, SERVICE_CODE, businessParmsObject.toString(), sdkAuthCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
