/*
 * Runs a face liveness session in two stages. First it checks the inputs and sends the business
 * options for SDK authorization. Then, in notifyAuthSuccess, it opens ZQFaceLivenessActivity with
 * the options packed into a Serializable extra. The engine callback is stored in the static
 * CommonEngine.zqEngineCallback before authorization starts. The compare image travels through
 * BitmapInstance under the order id. The screen is launched only from the success callback; a
 * failure goes to doSdkAuthFailed.
 */
package com.belleria.faceu.sdk.inf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.belleria.faceu.sdk.common.BitmapInstance;
import com.belleria.faceu.sdk.common.Constant;
import com.belleria.faceu.sdk.common.api.SdkAuthCallback;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.CommonParam;
import com.belleria.faceu.sdk.common.inf.LivenessOperation;
import com.belleria.faceu.sdk.common.inf.TrackEventBean;
import com.belleria.faceu.sdk.common.inf.TrackEventList;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.model.SpecifyParms;
import com.belleria.faceu.sdk.common.ui.ZQFaceLivenessActivity;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ApiCloudLivenessEngine:人脸活体检测引擎
 */
public class ApiCloudLivenessEngine extends CommonEngine {

    String TAG = ApiCloudLivenessEngine.class.getSimpleName();

    static {
        // Runs once when the class is first loaded, so the library name is set before any
        // startLiveness call.
        Constant.setLibName("zqzn_faceu_auth" );
    }

    /**
     * Passed to checkSdkAuth and written into the tracking list for each order id.
     */
    final String SERVICE_CODE = "sdk_liveness";

    public void startLiveness(final CommonParam myCommonParam, LivenessOperation operation,
                              final ZQEngineCallback myZQEngineCallback) {
        // If either check fails, the method returns without setting the callback or starting
        // authorization.
        if(!checkEngine(myCommonParam,myZQEngineCallback)||!checkLivenessOperation(operation,myZQEngineCallback))
            return;

        // This is a static field, so each start replaces the callback of any earlier one.
        CommonEngine.zqEngineCallback = myZQEngineCallback;

        // The options are copied into final locals so the anonymous callback, which runs later,
        // sees the values as they were at start.
        final int actionNum = operation.getActionNum();
        final Set<Integer> mActions = operation.getActions();
        final boolean mOpenSpeaker = operation.isOpenSpeaker();
        final boolean mySaveActionImage = operation.isSaveActionImage();

        final boolean mIsCompare = operation.isCompare();
        final Bitmap mCompareImage = operation.getCompareImage();
        final int mCompareImageType = operation.getCompareImageType();

        /** SDK鉴权结果回调，成功后启动活体检测界面*/
        SdkAuthCallback sdkAuthCallback = new SdkAuthCallback() {
            @Override
            public void notifyAuthSuccess(String zqOrderId) {
                TrackEventList.getInstance(zqOrderId).setServiceCode(SERVICE_CODE);

                // 记录SDK的初始化时间
                TrackEventBean trackEventBean = TrackEventList.getInstance(zqOrderId).getTrackEventBean();
                trackEventBean.setEvent_name("sdk_init");
                // The SDK init event starts at authorization success and is stored as millisecond
                // text.
                trackEventBean.setEvent_start_time(System.currentTimeMillis()+"");

                myCommonParam.setZqOrderId(zqOrderId);

                Intent intent = new Intent(myCommonParam.getContext(), ZQFaceLivenessActivity.class);
                Bundle bundle = new Bundle();
                SpecifyParms specifyParms = new SpecifyParms();
                specifyParms.setAppKey(myCommonParam.getAppKey());
                specifyParms.setSecretKey(myCommonParam.getSecretKey());
                specifyParms.setNotifyUrl(myCommonParam.getNotifyUrl());

                // A liveness-only session, so the auth and ocr_first flags are both off.
                specifyParms.setAuth(false);
                specifyParms.setOcr_first(false);
                specifyParms.setZqOrderId(zqOrderId);
                specifyParms.setNeedUserGuide(myCommonParam.isNeedUserGuide());
                specifyParms.setActionNum(actionNum);
                specifyParms.setActions(mActions);
                specifyParms.setMySaveActionImage(mySaveActionImage);
                specifyParms.setOpenSpeaker(mOpenSpeaker);
                // The compare bitmap is kept in BitmapInstance under the order id instead of in
                // the Serializable bundle.
                BitmapInstance.getInstance(zqOrderId).setOutFaceBitmap(mCompareImage);
                specifyParms.setCompare(mIsCompare);
                specifyParms.setCompareImageType(mCompareImageType);
                bundle.putSerializable("specify_parms", specifyParms);
                intent.putExtras(bundle);
                // The context is whatever the caller put in CommonParam; ApiCloudAuthEngine passes
                // the foreground activity.
                myCommonParam.getContext().startActivity(intent);
            }

            @Override
            public void notifyAuthFail(String zqOrderId, String errorMessage) {
                doSdkAuthFailed(zqOrderId, errorMessage, myZQEngineCallback);
            }
        };

        try {
            JSONObject businessParmsObject = new JSONObject();
            businessParmsObject.put("extension_info",myCommonParam.getExtensionInfo());
            businessParmsObject.put("notify_url",myCommonParam.getNotifyUrl());
            businessParmsObject.put("action_num",operation.getActionNum());
            JSONArray jsonArray = new JSONArray();
            // The index starts at -1 and is incremented before each put, so the first entry lands
            // at 0. For example, actions {1, 3} become a two-element array in the set's iteration
            // order.
            int i = -1;
            for(Integer type:operation.getActions()){
                i++;
                jsonArray.put(i, type);
            }
            businessParmsObject.put("actions",jsonArray);
            businessParmsObject.put("need_user_guide",myCommonParam.isNeedUserGuide());
            businessParmsObject.put("open_speaker",operation.isOpenSpeaker());
            businessParmsObject.put("save_action_image",operation.isSaveActionImage());
            businessParmsObject.put("is_compare",operation.isCompare());

            // If building the JSON throws, the error is only logged, checkSdkAuth is not called
            // and no callback fires.
            checkSdkAuth(myCommonParam,SERVICE_CODE,businessParmsObject.toString(),sdkAuthCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
