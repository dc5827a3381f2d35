/*
 * Lets page scripts run ID card OCR, face liveness, or both in one flow, and sends each flow's
 * outcome back as a single JSON reply. Each jsmethod_ entry sets mMode and clears the stored
 * results. It then calls creatCommonParms, which also stores the module context that later replies
 * use. Next it builds the operation objects from the script's JSON arguments and starts an engine,
 * passing this object as the ZQEngineCallback. The notify callbacks fill the shared result fields
 * and, depending on mMode, either keep waiting or send one success reply. Failure codes go to
 * errorCallback. All flow state lives in fields, so a new start replaces the mode, context and
 * results of the previous one.
 */
package com.belleria.faceu.sdk.inf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.belleria.faceu.sdk.common.inf.CommonParam;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;
import com.belleria.faceu.sdk.common.inf.IDCardOperation;
import com.belleria.faceu.sdk.common.inf.LivenessCompareInfo;
import com.belleria.faceu.sdk.common.inf.LivenessOperation;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.tool.AppUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module JS API:
 *  UZModule为原生提供的模块基类,所有原生模块必须继承此基类
 *     UZWebView : 一个页面中包含的一个webkit实例,UZWebView等同于一个浏览器
 */
public class ApiCloudAuthEngine extends UZModule implements ZQEngineCallback {

    /**
     * Context of the latest start call. creatCommonParms sets it as its first step, so even its
     * own error reply reaches the right script. Every success and error reply in this class except
     * getVersion goes through it.
     */
    private UZModuleContext uzModuleContext;

    private CommonParam    mCommonParam;
    private IDCardOperation mIdCardOperation;
    private LivenessOperation mLivenessOperation;

    /**
     * Results collected across several callbacks of one flow. Every start clears them to null, so
     * a reply built later holds only what this flow's callbacks stored.
     */
    private IDCardFrontInfo idCardFrontInfo = null;
    private IDCardBackInfo idCardBackInfo = null;
    private LivenessCompareInfo livenessCompareInfo = null;

    /**
     * Only the modify callback sets these. startAuth, the one start whose reply reads them, resets
     * them to null.
     */
    private String newName = null;
    private String newIdNo = null;

    /**
     * Foreground activity looked up at each start. When it is null, creatCommonParms fails.
     */
    private Activity currentActivity = null;

    private int mMode;   //1身份证OCR识别 2 人脸识别 3 身份证OCR识别+人脸识别


    /**
     * 构造方法 :
     * @param uzWebView 一个页面中包含的一个webkit实例
     * js调用时必须按照这个签名
     * ApiCloudAuthEngine为原生里面UZModule的子类名
     */
    public ApiCloudAuthEngine(UZWebView uzWebView) {
        //将uzWebView传递给父类,注册一个module实例需继承该方法
        super(uzWebView);
    }

    /**
     * 身份证OCR识别+人脸识别，仅在livenessOperation.realAuth为true时启动
     */
    public void jsmethod_startAuth( UZModuleContext moduleContext ) {
        // Mode 3 makes notifyLivenessCompareResult send the combined reply. The front and back
        // callbacks then only store their results, because they reply on their own only in mode 1.
        mMode = 3;

        idCardFrontInfo = null;
        idCardBackInfo = null;
        livenessCompareInfo = null;
        newName = null;
        newIdNo = null;

        // A false result means an error reply has already been sent, so the start simply stops.
        if(!creatCommonParms(moduleContext)) return;

        AuthEngine engine = new AuthEngine();

        createIdCardOperation(moduleContext);

        // optString gives "" for a missing key, so the default of true stays unless the script
        // passed the key. optBoolean then accepts a boolean or the text "true"/"false"; other text
        // such as "yes" reads as false. The other optional flags in this class follow the same
        // pattern.
        boolean isOcrFirst = true;
        if(!moduleContext.optString("isOcrFirst").isEmpty()){
            isOcrFirst = moduleContext.optBoolean("isOcrFirst");
        }

        // This returns false only after a PARAM_ERROR reply for a bad actions list.
        if(!createLivenessOperation(moduleContext)) return;

        boolean realAuth = false;
        boolean isNeedFaceCompare = true;
        if(moduleContext.optJSONObject("livenessOperation") != null){
            JSONObject livenessJSONObject = moduleContext.optJSONObject("livenessOperation");
            // Both keys come from the same livenessOperation object that createLivenessOperation
            // just read. A missing realAuth stays false and a missing isNeedFaceCompare stays
            // true.
            if(!livenessJSONObject.optString("realAuth").isEmpty()){
                realAuth = livenessJSONObject.optBoolean("realAuth");
            }
            if(!livenessJSONObject.optString("isNeedFaceCompare").isEmpty()){
                isNeedFaceCompare = livenessJSONObject.optBoolean("isNeedFaceCompare");
            }
        }

        if(realAuth){
            try {
                engine.startRealAuth(mCommonParam, isOcrFirst, isNeedFaceCompare, mIdCardOperation, mLivenessOperation, this);
            }catch (Exception e){
                // Any exception from the engine start becomes a PRO_ERROR reply with its fixed
                // detail text instead of escaping into the script bridge.
                errorCallback(ErrorCode.PRO_ERROR.getCode(), ErrorCode.PRO_ERROR.getErrorDesp(), ErrorCode.PRO_ERROR.getErrorDetail(),"");
            }
        }
    }

    public void jsmethod_startLiveness(UZModuleContext moduleContext){
        // Mode 2 routes notifyLivenessCompareResult to its liveness-only branch. That branch never
        // reads newName or newIdNo, so they are not cleared here.
        mMode = 2;

        idCardFrontInfo = null;
        idCardBackInfo = null;
        livenessCompareInfo = null;

        if(!creatCommonParms(moduleContext)) return;

        ApiCloudLivenessEngine engine = new ApiCloudLivenessEngine();

        if(!createLivenessOperation(moduleContext)) return;
        if(moduleContext.optJSONObject("livenessOperation") != null){
            JSONObject livenessJSONObject = moduleContext.optJSONObject("livenessOperation");
            // isCompare defaults to true. compareImageType defaults to 2: "IMAGE_TYPE_LIVE_FACE"
            // maps to 1, "IMAGE_TYPE_WATER_FACE" maps to 3, and any other text keeps 2.
            boolean isCompare=true;
            if(!livenessJSONObject.optString("isCompare").isEmpty()){
                isCompare = livenessJSONObject.optBoolean("isCompare");
            }
            mLivenessOperation.setCompare(isCompare);
            if(!livenessJSONObject.optString("compareImage").isEmpty()){
                try {
                    mLivenessOperation.setCompareImage(base64ToBitmap(livenessJSONObject.optString("compareImage")));
                }catch (IllegalArgumentException e){
                    // A compareImage that is not valid Base64 stops the call with PARAM_ERROR
                    // before the engine is started.
                    errorCallback(ErrorCode.PARAM_ERROR.getCode(), ErrorCode.PARAM_ERROR.getErrorDesp(), "compareImage must be Base64","");
                    return;
                }
            }
            int compareImageType = 2;
            if(!livenessJSONObject.optString("compareImageType").isEmpty()){
                if("IMAGE_TYPE_LIVE_FACE".equals(livenessJSONObject.optString("compareImageType"))){
                    compareImageType = 1;
                }else if("IMAGE_TYPE_WATER_FACE".equals(livenessJSONObject.optString("compareImageType"))){
                    compareImageType = 3;
                }
            }
            mLivenessOperation.setCompareImageType(compareImageType);
        }
        try {
            engine.startLiveness(mCommonParam, mLivenessOperation, this);
        }catch (Exception e){
            errorCallback(ErrorCode.PRO_ERROR.getCode(), ErrorCode.PRO_ERROR.getErrorDesp(), ErrorCode.PRO_ERROR.getErrorDetail(),"");
        }
    }

    public void jsmethod_startOcr(UZModuleContext moduleContext){
        // Mode 1 lets the front, back and modify callbacks each send the reply themselves.
        mMode = 1;

        idCardFrontInfo = null;
        idCardBackInfo = null;
        livenessCompareInfo = null;

        if(!creatCommonParms(moduleContext)) return;

        ApiCloudOcrEngine engine = new ApiCloudOcrEngine();

        createIdCardOperation(moduleContext);

        try {
            engine.startOCR( mCommonParam, mIdCardOperation, this);
        }catch (Exception e){
            errorCallback(ErrorCode.PRO_ERROR.getCode(), ErrorCode.PRO_ERROR.getErrorDesp(), ErrorCode.PRO_ERROR.getErrorDetail(),"");
        }
    }

    /**
     * 封装通用参数
     */
    private boolean creatCommonParms(UZModuleContext uzModuleContext){
        // Stored before any check, so the PRO_ERROR reply below reaches this call's script.
        this.uzModuleContext = uzModuleContext;
        String appKey        = uzModuleContext.optString("appKey");
        String secretKey     = uzModuleContext.optString("secretKey");
        String notifyUrl     = uzModuleContext.optString("notifyUrl");
        String extensionInfo = uzModuleContext.optString("extensionInfo");
        String traceId       = uzModuleContext.optString("traceId");
        boolean needUserGuide = true;
        if(!uzModuleContext.optString("needUserGuide").isEmpty()){
            needUserGuide = uzModuleContext.optBoolean("needUserGuide");
        }

        mCommonParam = new CommonParam();
        // The foreground activity becomes the engine context. Without one, the call replies
        // PRO_ERROR and returns false, and none of the other values are copied.
        currentActivity = AppUtils.getCurrentActivity();
        if(currentActivity != null){
            mCommonParam.setContext( currentActivity );
            mCommonParam.setAppKey(appKey);
            mCommonParam.setSecretKey(secretKey);
            mCommonParam.setNotifyUrl(notifyUrl);
            mCommonParam.setExtensionInfo(extensionInfo);
            mCommonParam.setTraceId(traceId);

            mCommonParam.setNeedUserGuide(needUserGuide);
        }else{
            errorCallback(ErrorCode.PRO_ERROR.getCode(), ErrorCode.PRO_ERROR.getErrorDesp(), ErrorCode.PRO_ERROR.getErrorDetail(),"");
            return false;
        }

        return true;
    }

    /**
     * 封装身份证OCR参数
     */
    private void createIdCardOperation(UZModuleContext moduleContext){
        // Always a new object, so options from an earlier call do not carry over. Without an
        // idCardOperation argument, the object keeps IDCardOperation's own defaults.
        mIdCardOperation      = new IDCardOperation();

        if(moduleContext.optJSONObject("idCardOperation") != null) {
            JSONObject idCardJSONObject = moduleContext.optJSONObject("idCardOperation");
            String mode = idCardJSONObject.optString("mode");
            // The match ignores case. FRONT_RECOGNIZE maps to 3 and FRONT_RECOGNIZE_BACK_DETECT
            // maps to 19. FRONT_RECOGNIZE_BACK_RECOGNIZE, an empty string and any other value all
            // map to 51. notifyIDCardFrontResult tests for 3 to decide whether the front side
            // alone can reply.
            if(mode.equalsIgnoreCase("FRONT_RECOGNIZE")){
                mIdCardOperation.setMode(3);
            }
            else if(mode.equalsIgnoreCase("FRONT_RECOGNIZE_BACK_DETECT")){
                mIdCardOperation.setMode(19);
            }
            else if(mode.equalsIgnoreCase("FRONT_RECOGNIZE_BACK_RECOGNIZE")){
                mIdCardOperation.setMode(51);
            }else {
                mIdCardOperation.setMode(51);
            }
            if(!idCardJSONObject.optString("modifyIdNo").isEmpty()) {
                mIdCardOperation.setModifyIdNo(idCardJSONObject.optBoolean("modifyIdNo"));
            }
            if(!idCardJSONObject.optString("displayText").isEmpty()) {
                mIdCardOperation.setDisplayText(idCardJSONObject.optBoolean("displayText"));
            }
            if(!idCardJSONObject.optString("displayFaceImage").isEmpty()) {
                mIdCardOperation.setDisplayFaceImage(idCardJSONObject.optBoolean("displayFaceImage"));
            }
        }
    }

    /**
     * 封装活体检测参数
     */
    private boolean createLivenessOperation(UZModuleContext moduleContext){
        // Built fresh on every start, so an omitted option never keeps an earlier call's value.
        mLivenessOperation = new LivenessOperation();
        if(moduleContext.optJSONObject("livenessOperation") != null){

            JSONObject livenessJSONObject = moduleContext.optJSONObject("livenessOperation");
            // optInt returns 0 both for a missing key and for a non-numeric one, so in either case
            // the default action count is kept.
            if(livenessJSONObject.optInt("actionNum") != 0) {
                mLivenessOperation.setActionNum(livenessJSONObject.optInt("actionNum"));
            }

            if(!livenessJSONObject.optString("openSpeaker").isEmpty()) {
                mLivenessOperation.setOpenSpeaker(livenessJSONObject.optBoolean("openSpeaker"));
            }
            // A comma-separated list of integers such as "1,3" becomes {1, 3}, and duplicates
            // collapse. An entry such as " 3" or "a" gets a PARAM_ERROR reply, and returning false
            // tells the caller to stop.
            if(!livenessJSONObject.optString("actions").isEmpty()) {
                // A comma-separated list of integers, for example "1,3" becomes {1, 3}, and
                // duplicates collapse. An entry such as " 3" or "a" is replied as PARAM_ERROR, and
                // false tells the caller to stop.
                String[] split = livenessJSONObject.optString("actions").split(",");
                Set<Integer> actions = new HashSet<Integer>();
                try {
                    for(String action : split) {
                        actions.add(Integer.parseInt(action));
                    }
                }catch (NumberFormatException e){
                    errorCallback(ErrorCode.PARAM_ERROR.getCode(), ErrorCode.PARAM_ERROR.getErrorDesp(), "actions must be comma-separated integers","");
                    return false;
                }
                mLivenessOperation.setActions(actions);
            }

            // Saving action images is switched off whenever a livenessOperation object is
            // supplied.
            mLivenessOperation.setSaveActionImage(false);
        }
        return true;
    }

    public static Bitmap base64ToBitmap(String base64Data) {
        // Base64.decode throws IllegalArgumentException on invalid input, which
        // jsmethod_startLiveness replies as PARAM_ERROR. decodeByteArray returns null when the
        // bytes are not an image.
        byte[] bytes = Base64.decode(base64Data, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Override
    public void notifyEngineError( int code, String msg, String sub ) {
        // Engine-level errors come with no order id, so the reply carries an empty zqOrderId.
        errorCallback(code, msg, sub,"");
    }

    /**身份证正面识别结果回调*/
    @Override
    public void notifyIDCardFrontResult( int code, String msg, String sub, String zqOrderId, IDCardFrontInfo info ) {
        // A failed front read ends the flow with an error reply. A successful one is kept so a
        // later callback can include it.
        if(code != ErrorCode.SUCCESS.getCode()){
            errorCallback(code, msg, sub, zqOrderId);
        }else{
            this.idCardFrontInfo = info;

            if(mMode == 1){
                /**当mode为仅识别正面，并且不显示sdk提供界面时回调*/
                if(mIdCardOperation.getMode()== 3 && !mIdCardOperation.isDisplayText()){
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("zqOrderId", zqOrderId);
                        if(idCardFrontInfo != null){
                            obj.put("idCardFrontInfo" , idCardFrontInfo.toJSONObject());
                            this.idCardFrontInfo.recycleBitmap();
                        }
                        uzModuleContext.success(obj, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**身份证背面回调*/
    @Override
    public void notifyIDCardBackResult( int code, String msg, String sub, String zqOrderId, IDCardBackInfo info ) {
        if(code != ErrorCode.SUCCESS.getCode()){
            errorCallback(code, msg, sub, zqOrderId);
        }else{
            this.idCardBackInfo = info;

            if(mMode == 1){
                /**当mode不为仅识别正面，并且不显示sdk提供界面时回调*/
                if(!mIdCardOperation.isDisplayText()) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("zqOrderId", zqOrderId);
                        if(idCardFrontInfo != null){
                            obj.put("idCardFrontInfo" , idCardFrontInfo.toJSONObject());
                            this.idCardFrontInfo.recycleBitmap();
                        }
                        if(idCardBackInfo != null){
                            obj.put("idCardBackInfo" , idCardBackInfo.toJSONObject());
                            this.idCardBackInfo.recycleBitmap();
                        }
                        uzModuleContext.success(obj, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**身份证修改后回调*/
    @Override
    public void notifyIDCardFrontModifyResult( int code, String msg, String sub, String zqOrderId, String newName, String newIdNo) {
        if(code != ErrorCode.SUCCESS.getCode()){
            errorCallback(code, msg, sub, zqOrderId);
        }else{
            // Stored in every mode. Mode 1 replies with them at once, while mode 3 adds them to
            // the later liveness reply.
            this.newName = newName;
            this.newIdNo = newIdNo;

            if(mMode == 1){
                JSONObject obj = new JSONObject();
                try {
                    obj.put("zqOrderId", zqOrderId);
                    if(idCardFrontInfo != null){
                        obj.put("idCardFrontInfo" , idCardFrontInfo.toJSONObject());
                        this.idCardFrontInfo.recycleBitmap();
                    }
                    if(idCardBackInfo != null){
                        obj.put("idCardBackInfo" , idCardBackInfo.toJSONObject());
                        this.idCardBackInfo.recycleBitmap();
                    }

                    // this.newName was just set from the parameter, so these checks only test
                    // whether the edit supplied a value.
                    if(this.newName != null){
                        obj.put("newName" , newName);
                    }

                    if(this.newIdNo != null){
                        obj.put("newIdNo" , newIdNo);
                    }

                    uzModuleContext.success(obj, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**身份证+人脸、人脸活体回调*/
    @Override
    public void notifyLivenessCompareResult(int code, String msg, String sub, String zqOrderId, LivenessCompareInfo info) {
        if(code != ErrorCode.SUCCESS.getCode()){
            errorCallback(code, msg, sub, zqOrderId);
        }else{
            // Mode 3 bundles the stored ID card results, any edits and the full liveness JSON.
            // Every other mode sends just the order id and livenessToJSONObject.
            if(mMode == 3){
                JSONObject obj = new JSONObject();
                try {
                    obj.put("zqOrderId", zqOrderId);
                    if(idCardFrontInfo != null){
                        obj.put("idCardFrontInfo" , idCardFrontInfo.toJSONObject());
                        this.idCardFrontInfo.recycleBitmap();
                    }
                    if(idCardBackInfo != null){
                        obj.put("idCardBackInfo" , idCardBackInfo.toJSONObject());
                        this.idCardBackInfo.recycleBitmap();
                    }
                    if(newName != null){
                        obj.put("newName" , newName);
                    }
                    if(newIdNo != null){
                        obj.put("newIdNo" , newIdNo);
                    }

                    obj.put("livenessCompareInfo" , info.toJSONObject());
                    info.recycleBitmap();
                    uzModuleContext.success(obj, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                JSONObject obj = new JSONObject();
                try {
                    obj.put("zqOrderId", zqOrderId);
                    obj.put("livenessCompareInfo" , info.livenessToJSONObject());
                    info.recycleBitmap();
                    uzModuleContext.success(obj, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void errorCallback(int code, String msg, String sub, String zqOrderId){
        // Builds resultCode, resultMessage, resultDetail and zqOrderId. If a put fails, the error
        // is only logged and the keys already added are still sent. The reply goes to the context
        // stored by the latest start call.
        JSONObject ret = new JSONObject();
        try {
            ret.put("resultCode" , code);
            ret.put("resultMessage" , msg);
            ret.put("resultDetail" , sub);
            ret.put("zqOrderId" , zqOrderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzModuleContext.error(null, ret, true);
    }

    public void jsmethod_getVersion(UZModuleContext moduleContext) {
        // Replies through its own context rather than the stored one, so it works without any
        // start call.
        JSONObject obj = new JSONObject();
        try {
            obj.put("version", "v3.2-20190228.001");
            moduleContext.success(obj, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onClean(){
        // Drops the stored context when the module is cleaned up.
        if(uzModuleContext != null){
            uzModuleContext = null;
        }
    }
}
