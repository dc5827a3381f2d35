/*
 * Shows the ID-card data read by OCR so the user can check it, edit the name and, when allowed,
 * the ID number, and then either move on to the liveness screen, send a liveness request, or
 * close. onCreate reads the SpecifyParms and IDCardText extras and the per-order bitmaps from
 * BitmapInstance. From idCardOperation and the flags it picks which card panels, header photo and
 * button label to show. onClick checks the entries on confirm, reports edits through
 * CommonEngine.zqEngineCallback, and asks for confirmation before cancelling unless
 * idCardOperation is 48. Exit paths set closeSdkType, closeErrorCode and sendCloseCommand before
 * finish(), and onDestroy reads them to write tracking events and decide whether to call
 * BusinessCloseAsyncTask.closeSdk.
 */
package com.belleria.faceu.sdk.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belleria.faceu.sdk.common.BitmapInstance;
import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.api.ApiErrorCode;
import com.belleria.faceu.sdk.common.api.BusinessCloseAsyncTask;
import com.belleria.faceu.sdk.common.api.LivenessRequest;
import com.belleria.faceu.sdk.common.dialog.LivenessWaitDialog;
import com.belleria.faceu.sdk.common.dialog.SureAndCancelDialog;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.TrackEventBean;
import com.belleria.faceu.sdk.common.inf.TrackEventList;
import com.belleria.faceu.sdk.common.model.IDCardText;
import com.belleria.faceu.sdk.common.model.SpecifyParms;
import com.belleria.faceu.sdk.common.service.FaceidLivenessService;
import com.belleria.faceu.sdk.common.tool.IdCardUtil;

import java.util.regex.Pattern;

/**
 * 功能描述 : 显示信息确认页面
 */
public class ZQCardInfoActivity extends Activity implements View.OnClickListener {
    /**
     * Editable fields prefilled from OCR; on confirm their trimmed text is compared with
     * mIdCardText to detect user edits.
     */
    private EditText mEtName;
    private EditText mEtCardNo;
    /**
     * When false, the ID-number edit row is hidden, and on confirm the ID number is neither
     * validated nor counted as modified.
     */
    private boolean mIsModifyIdNo;
    /**
     * Derived once in onCreate from idCardOperation: 1 hides the back-card panel, 2 hides the
     * front-card panel, 3 shows both.
     */
    private int mOcr_Check_side;
    private boolean mOcr_head_display;
    /**
     * Together with mIsOCRFirst, selects which of the three confirm outcomes onClick takes.
     */
    private boolean mAuth;
    /**
     * Start time of the result_page tracking event, taken in onCreate and written in resultPage.
     */
    private Long mStartTime;
    private boolean modifyName;    //名字修改状态
    private boolean modifyIdNo;    //身份证修改状态
    /**
     * Set true by the back row and the Back key, and false by confirm; resultPage turns it into
     * result_page status "1" or "2".
     */
    private boolean useCancel;
    private int idCardOperation;
    /**
     * onDestroy requests closeSdk only when this is true. Confirm without auth, cancel, timeout
     * and afterLivenessService set it. The hand-off to ZQFaceLivenessActivity and the liveness
     * exception path leave it unchanged.
     */
    protected boolean sendCloseCommand = false;
    private LinearLayout mLl_other_info;
    private ImageView mIv_loadmore;
    private TextView mTv_loadmore;
    /**
     * Expanded state of the extra-info section, flipped on each tap of the load-more row.
     */
    private boolean mIsStrench;
    private LivenessWaitDialog mLivenessWaitDialog;
    /**
     * Read from the extras and used as the liveness_detect start time; if the extra is missing,
     * string concatenation writes the text "null".
     */
    private String mStartLivenessTime;
    private boolean mIsOCRFirst;
    private SpecifyParms mSpecifyParms;
    private IDCardText mIdCardText;

    /**
     * Kept at 4 for normal completion; user cancel sets 1 and timeout sets 2 before finish().
     */
    private int closeSdkType = 4;
    /**
     * Stays empty except on user cancel and timeout, which store the matching ErrorCode value as
     * text.
     */
    protected String closeErrorCode = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws when the content
        // has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ac_zq_cardinfo);
        mStartTime = System.currentTimeMillis();
        LinearLayout ll_back = findViewById(R.id.ll_back);

        LinearLayout llCardFront = findViewById(R.id.ll_card_front);
        LinearLayout llCardBack = findViewById(R.id.ll_card_back);

        ImageView ocrCardfront = findViewById(R.id.ocr_id_card);
        ImageView ocrCardBack = findViewById(R.id.ocr_id_card_back);

        mLl_other_info = findViewById(R.id.ll_other_info);
        RelativeLayout rlHeader = findViewById(R.id.rl_header);
        ImageView ivHeader = findViewById(R.id.iv_header);

        //身份证正面
        mEtName = findViewById(R.id.et_name);
        mEtCardNo = findViewById(R.id.tv_cardno);
        TextView tvGender = findViewById(R.id.tv_gender);
        TextView tvNation = findViewById(R.id.tv_nation);
        TextView tvBirth = findViewById(R.id.tv_birth);
        TextView tvAddress = findViewById(R.id.tv_address);

        TextView tvPolice = findViewById(R.id.tv_police);
        TextView tvEndDate = findViewById(R.id.tv_enddate);
        LinearLayout ll_back_info = findViewById(R.id.ll_back_info);

        LinearLayout ll_ed_name = findViewById(R.id.ll_ed_name);
        LinearLayout ll_ed_card = findViewById(R.id.ll_ed_card);

        LinearLayout ll_loadmore = findViewById(R.id.ll_loadmore);
        mTv_loadmore = findViewById(R.id.tv_loadmore);
        mIv_loadmore = findViewById(R.id.iv_loadmore);

        TextView tvSure = findViewById(R.id.tv_sure);
        LinearLayout ll_front_info1 = findViewById(R.id.ll_front_info1);
        LinearLayout ll_front_info2 = findViewById(R.id.ll_front_info2);

        ll_back.setOnClickListener(this);
        tvSure.setOnClickListener(this);
        ll_loadmore.setOnClickListener(this);
        ll_ed_name.setOnClickListener(this);
        ll_ed_card.setOnClickListener(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // Later code dereferences mSpecifyParms without a null check (bitmap lookup, tracking,
        // callbacks), so the caller has to supply the specify_parms extra.
        mSpecifyParms = (SpecifyParms) bundle.getSerializable("specify_parms");
        mIdCardText = (IDCardText) bundle.getSerializable("idcardtext");
        mStartLivenessTime = bundle.getString("mStartLivenessTime");
        // Without IDCardText the fields keep their layout defaults, and the comparisons on confirm
        // cannot run.
        if (mIdCardText != null) {
            mEtName.setText(mIdCardText.getName());
            tvGender.setText(mIdCardText.getGender());
            tvAddress.setText(mIdCardText.getAddress());
            tvBirth.setText(mIdCardText.getBirth());
            tvNation.setText(mIdCardText.getRace());
            mEtCardNo.setText(mIdCardText.getIdNo());
            tvPolice.setText(mIdCardText.getIssuedBy());
            tvEndDate.setText(mIdCardText.getValidDate());
        }
        if (mSpecifyParms != null) {
            mAuth = mSpecifyParms.isAuth();
            mOcr_head_display = mSpecifyParms.isOcr_head_display();
            idCardOperation = mSpecifyParms.getIdCardOperation();
            mIsOCRFirst = mSpecifyParms.isOcr_first();
            mIsModifyIdNo = mSpecifyParms.isModifyIdNo();
        }
        if (mIsModifyIdNo) {
            ll_ed_card.setVisibility(View.VISIBLE);
        } else {
            ll_ed_card.setVisibility(View.GONE);
        }
        // Trace: idCardOperation 3 gives side 1, 48 gives side 2, and 51 or any unlisted value
        // gives side 3.
        if (idCardOperation == 1 || idCardOperation == 3) {
            mOcr_Check_side = 1;
        } else if (idCardOperation == 16 || idCardOperation == 48) {
            mOcr_Check_side = 2;
        } else {
            mOcr_Check_side = 3;
        }
        // The bitmaps live in a per-order BitmapInstance shared with the capture screens, so
        // lookups are keyed by the same order id.
        Bitmap frontBmp = BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getFrontBitmap();
        Bitmap backBmp = BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getBackBitmap();
        Bitmap faceBmp = BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getFaceBitmap();

        // Only the auth plus OCR-first case announces a following liveness step; every other
        // combination just confirms.
        if (mAuth) {
            if (mIsOCRFirst) {
                tvSure.setText("下一步,活体检测");
            } else {
                tvSure.setText("确认");
            }

        } else {
            tvSure.setText("确认");
        }
        if (frontBmp != null) {
            ocrCardfront.setImageBitmap(frontBmp);
        }
        if (backBmp != null) {
            ocrCardBack.setImageBitmap(backBmp);
        }
        // The face photo row appears only when the flag is on and a face bitmap exists; otherwise
        // it is hidden.
        if (mOcr_head_display) {
            if (faceBmp != null) {
                rlHeader.setVisibility(View.VISIBLE);
                ivHeader.setImageBitmap(faceBmp);
            } else {
                rlHeader.setVisibility(View.GONE);
            }

        } else {
            rlHeader.setVisibility(View.GONE);
        }
        // Side 3 changes nothing, so both card panels stay visible.
        if (mOcr_Check_side == 1) {
            llCardBack.setVisibility(View.GONE);
        } else if (mOcr_Check_side == 2) {
            llCardFront.setVisibility(View.GONE);
        }
        // 51 shows the back-card info. 48 shows the other-info block but hides both front rows and
        // the load-more row, so the toggle cannot be reached. Other values hide the back-card
        // info.
        if (idCardOperation == 51) {
            ll_back_info.setVisibility(View.VISIBLE);
        } else if (idCardOperation == 48) {
            mLl_other_info.setVisibility(View.VISIBLE);
            ll_front_info1.setVisibility(View.GONE);
            ll_front_info2.setVisibility(View.GONE);
            ll_loadmore.setVisibility(View.GONE);
        } else {
            ll_back_info.setVisibility(View.GONE);
        }
    }

    /**
     * Accepts only Han characters from the listed Unicode ranges, optionally in segments joined by
     * a middle dot. Null, empty, or shorter than 2 characters after trimming returns false.
     */
    public static boolean isChineseName(String chineseName) {
        if (TextUtils.isEmpty(chineseName) || chineseName.trim().length() < 2) {
            return false;
        }
        // Example: "张三" and "阿卜·杜拉" match. "·张", "张三·" and "张 三" fail, because the dot must sit
        // between segments and spaces are not in the class.
        return Pattern.matches("^([\\u4e00-\\u9fa5\\u3400-\\u4db5]+(·[\\u4e00-\\u9fa5\\u3400-\\u4db5]+)*)$", chineseName);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_sure) {
            useCancel = false;
            // With operation 48 the screen shows no editable front data, so confirm skips
            // validation and callbacks and only closes with type 4.
            if (idCardOperation != 48) {
                String name = mEtName.getText().toString().trim();
                String idNo = mEtCardNo.getText().toString().trim();
                // The name is always checked. The ID-number check applies only when it is
                // editable, so an unusual OCR number passes if editing is off.
                if (!isChineseName(name)) {
                    Toast.makeText(ZQCardInfoActivity.this, "姓名不符合规则", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!IdCardUtil.isValidIdCardNo(idNo) && mIsModifyIdNo) {
                    Toast.makeText(ZQCardInfoActivity.this, "身份证号有误，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Auth with OCR first opens the liveness activity. Auth without it submits
                // liveness here. No auth simply closes with type 4.
                if (mAuth) {
                    if (mIsOCRFirst) {
                        // The edited values go into mSpecifyParms before it is passed on, so the
                        // liveness screen works with the corrected name and number.
                        mSpecifyParms.setId_no(idNo);
                        mSpecifyParms.setName(name);
                        Intent intent = new Intent(ZQCardInfoActivity.this, ZQFaceLivenessActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("specify_parms", mSpecifyParms);
                        intent.putExtras(mBundle);
                        startActivity(intent);
                        finish();
                    } else {
                        // The wait dialog is shown after a 500 ms delay, and only if its owner
                        // activity is still running.
                        mLivenessWaitDialog = new LivenessWaitDialog(ZQCardInfoActivity.this);
                        if (mLivenessWaitDialog != null) {
                            Activity activity = mLivenessWaitDialog.getOwnerActivity();
                            if (activity != null && !activity.isFinishing()) {
                                mLivenessWaitDialog.showDelay(500L);
                            }
                        }
                        // Marked as the last step. It carries the edited name and ID, commands
                        // derived from mSpecifyParms, and the liveness and action bitmaps stored
                        // for this order.
                        LivenessRequest livenessRequest = new LivenessRequest();
                        livenessRequest.setLastStep(true);
                        livenessRequest.setId_no(idNo);
                        livenessRequest.setName(name);

                        livenessRequest.setCommands(ZQFaceLivenessActivity.livenessCommands(mSpecifyParms));

                        livenessRequest.setLivenessImage(BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getLivenessBitmap());
                        livenessRequest.setActionImage(BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getActionsBitmap());
                        livenessRequest.setOrderId(mSpecifyParms.getZqOrderId());
                        // If building or starting the service throws, the host receives PRO_ERROR
                        // with the exception message, and the screen closes.
                        try {
                            FaceidLivenessService faceidLivenessService = new FaceidLivenessService(
                                    CommonEngine.zqEngineCallback,
                                    CommonEngine.getRunEnv(),
                                    mSpecifyParms.getAppKey(),
                                    mSpecifyParms.getSecretKey(),
                                    mSpecifyParms.isRealAuth(),
                                    mSpecifyParms.getZqOrderId(),
                                    livenessRequest);
                            faceidLivenessService.invokeLivenessAsyncTask(ZQCardInfoActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonEngine.zqEngineCallback.notifyLivenessCompareResult(
                                    ErrorCode.PRO_ERROR.getCode(),
                                    ErrorCode.PRO_ERROR.getErrorDesp(),
                                    e.getMessage(),
                                    mSpecifyParms.getZqOrderId(), null);
                            finish();
                        }
                    }
                } else {
                    closeSdkType = 4;
                    sendCloseCommand = true;
                    finish();
                }

                // finish() above does not return early, so this edit report runs after every
                // confirm that passed validation, whichever branch was taken.
                if (!name.equals(mIdCardText.getName())) {
                    modifyName = true;
                }
                if (!idNo.equals(mIdCardText.getIdNo()) && mIsModifyIdNo) {
                    modifyIdNo = true;
                }
                // An empty string means "unchanged". Example: OCR name "张三" edited to "张珊" with
                // the ID untouched sets only modifyName, so the callback gets ("张珊", "").
                if (modifyName && modifyIdNo) {
                    CommonEngine.zqEngineCallback.notifyIDCardFrontModifyResult(
                            ErrorCode.SUCCESS.getCode(),
                            ErrorCode.SUCCESS.getErrorDesp(),
                            ErrorCode.SUCCESS.getErrorDetail(),
                            mSpecifyParms.getZqOrderId(),
                            name,
                            idNo);
                } else if (modifyName) {
                    CommonEngine.zqEngineCallback.notifyIDCardFrontModifyResult(
                            ErrorCode.SUCCESS.getCode(),
                            ErrorCode.SUCCESS.getErrorDesp(),
                            ErrorCode.SUCCESS.getErrorDetail(),
                            mSpecifyParms.getZqOrderId(),
                            name, "");
                } else if (modifyIdNo) {
                    CommonEngine.zqEngineCallback.notifyIDCardFrontModifyResult(
                            ErrorCode.SUCCESS.getCode(),
                            ErrorCode.SUCCESS.getErrorDesp(),
                            ErrorCode.SUCCESS.getErrorDetail(),
                            mSpecifyParms.getZqOrderId(),
                            "", idNo);
                } else {
                    CommonEngine.zqEngineCallback.notifyIDCardFrontModifyResult(
                            ErrorCode.SUCCESS.getCode(),
                            ErrorCode.SUCCESS.getErrorDesp(),
                            ErrorCode.SUCCESS.getErrorDetail(),
                            mSpecifyParms.getZqOrderId(),
                            "", "");
                }

            } else {
                closeSdkType = 4;
                sendCloseCommand = true;
                finish();
            }
        } else if (id == R.id.ll_loadmore) {
            //展开更多
            mIsStrench = !mIsStrench;
            if (mIsStrench) {
                mLl_other_info.setVisibility(View.VISIBLE);
                mTv_loadmore.setText("收起更多");
                mIv_loadmore.setImageDrawable(getResources().getDrawable(R.drawable.ic_strench_up));
            } else {
                mLl_other_info.setVisibility(View.GONE);
                mTv_loadmore.setText("查看更多");
                mIv_loadmore.setImageDrawable(getResources().getDrawable(R.drawable.ic_strench_down));
            }
        } else if (id == R.id.ll_back) {
            useCancel = true;
            if (idCardOperation != 48) {
                // USER_CANCEL is reported and close type 1 set only when the user taps OK;
                // dismissing the dialog leaves the screen as it was.
                SureAndCancelDialog sureAndCancelDialog = new SureAndCancelDialog(this);
                sureAndCancelDialog.setOnOkClickLisenter(new SureAndCancelDialog.OnOkClickLisenter() {
                    @Override
                    public void OnOK() {
                        CommonEngine.zqEngineCallback.notifyIDCardFrontModifyResult(
                                ErrorCode.USER_CANCEL.getCode(),
                                ErrorCode.USER_CANCEL.getErrorDesp(),
                                ErrorCode.USER_CANCEL.getErrorDetail(),
                                mSpecifyParms.getZqOrderId(),
                                "", "");
                        closeSdkType = 1;
                        closeErrorCode = ErrorCode.USER_CANCEL.getCode() + "";
                        sendCloseCommand = true;
                        finish();
                    }
                });
                sureAndCancelDialog.show();
            } else {
                // With operation 48 the screen closes as a user cancel at once, with no dialog and
                // no edit callback.
                closeSdkType = 1;
                closeErrorCode = ErrorCode.USER_CANCEL.getCode() + "";
                sendCloseCommand = true;
                finish();
            }
        } else if (id == R.id.ll_ed_name) {
            // Moves the cursor to the end, makes the field focusable, and focuses it before asking
            // for the keyboard, since showSoftInput acts on the view that has focus.
            mEtName.setSelection(mEtName.getText().length());
            mEtName.setFocusable(true);
            mEtName.setFocusableInTouchMode(true);
            mEtName.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) mEtName.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(mEtName, 0);
        } else if (id == R.id.ll_ed_card) {
            // Same focus-then-keyboard sequence as the name field, applied to the ID-number field.
            mEtCardNo.setSelection(mEtCardNo.getText().length());
            mEtCardNo.setFocusable(true);
            mEtCardNo.setFocusableInTouchMode(true);
            mEtCardNo.requestFocus();
            InputMethodManager inputM = (InputMethodManager) mEtCardNo.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputM.showSoftInput(mEtCardNo, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back only closes the screen through the same
        // confirm-or-close logic as the back row.
        useCancel = true;
        if (idCardOperation != 48) {
            SureAndCancelDialog sureAndCancelDialog = new SureAndCancelDialog(this);
            sureAndCancelDialog.setOnOkClickLisenter(new SureAndCancelDialog.OnOkClickLisenter() {
                @Override
                public void OnOK() {
                    CommonEngine.zqEngineCallback.notifyIDCardFrontModifyResult(
                            ErrorCode.USER_CANCEL.getCode(),
                            ErrorCode.USER_CANCEL.getErrorDesp(),
                            ErrorCode.USER_CANCEL.getErrorDetail(),
                            mSpecifyParms.getZqOrderId(),
                            "", "");
                    closeSdkType = 1;
                    closeErrorCode = ErrorCode.USER_CANCEL.getCode() + "";
                    sendCloseCommand = true;
                    finish();
                }
            });
            sureAndCancelDialog.show();
        } else {
            closeSdkType = 1;
            closeErrorCode = ErrorCode.USER_CANCEL.getCode() + "";
            sendCloseCommand = true;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Tracking runs before the close request and regardless of sendCloseCommand, so each
        // destroy records the result_page events.
        resultPage();
        // The close request goes out only when an exit path asked for it and an order id exists;
        // it carries the type and code that path stored.
        if (mSpecifyParms != null && mSpecifyParms.getZqOrderId() != null && sendCloseCommand) {
            BusinessCloseAsyncTask.closeSdk(this, mSpecifyParms.getAppKey(), mSpecifyParms.getSecretKey(),
                    mSpecifyParms.getZqOrderId(), closeSdkType, closeErrorCode);
        }
        super.onDestroy();
    }

    /**
     * 处理信息结果页信息
     */
    private void resultPage() {
        // Writes three events for this order: result_page with timing and a cancel status, then
        // one each for whether the name and the ID number were edited.
        TrackEventBean eventBean = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
        eventBean.setEvent_name("result_page");
        eventBean.setEvent_start_time(mStartTime + "");
        eventBean.setEvent_end_time(System.currentTimeMillis() + "");
        // Status "1" marks a screen left through cancel, and "2" any other exit.
        if (useCancel) {
            eventBean.setEvent_status("1");
        } else {
            eventBean.setEvent_status("2");
        }

        TrackEventBean eventBean1 = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
        eventBean1.setEvent_name("result_page_name");
        if (modifyName) {
            eventBean1.setEvent_status("1");
        } else {
            eventBean1.setEvent_status("0");
        }
        TrackEventBean eventBean2 = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
        eventBean2.setEvent_name("result_page_id_no");
        if (modifyIdNo) {
            eventBean2.setEvent_status("1");
        } else {
            eventBean2.setEvent_status("0");
        }
    }

    /**
     * 超时关闭sdk 不回调给用户
     */
    public void notifyUserTimeout(boolean isOcr, boolean isAuth, boolean result, String errorcode) {
        // Stores type 2 and the USER_TIMEOUT code before finish(), so onDestroy sends them in the
        // close request.
        closeSdkType = 2;
        closeErrorCode = ErrorCode.USER_TIMEOUT.getCode() + "";
        sendCloseCommand = true;
        livenessDetectTrackEvent(result, errorcode);
        finish();
    }

    /**
     * 活体检测回调
     */
    public void afterLivenessService(boolean result, String errorcode) {
        // The event is recorded first, and the close state is set before finish(), so onDestroy
        // sees type 4 and sends the close request.
        livenessDetectTrackEvent(result, errorcode);
        closeSdkType = 4;
        sendCloseCommand = true;
        // The loading dialog is dismissed only if it is showing and its owner is still alive.
        if (mLivenessWaitDialog != null && mLivenessWaitDialog.isShowing()) {
            Activity activity = mLivenessWaitDialog.getOwnerActivity();
            if (activity != null && !activity.isFinishing()) {
                mLivenessWaitDialog.dismissLoading();
            }
        }
        finish();
    }

    /**
     * 活体检测api 埋点
     */
    private void livenessDetectTrackEvent(boolean result, String errorcode) {
        TrackEventBean eventBean = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
        eventBean.setEvent_name("liveness_detect");
        // The timing starts from the liveness start time passed in the extras, not from when this
        // screen opened.
        eventBean.setEvent_start_time(mStartLivenessTime + "");
        eventBean.setEvent_end_time(System.currentTimeMillis() + "");
        if (result) {
            eventBean.setEvent_status("1");
        } else {
            eventBean.setEvent_status("0");
            // A failure code is mapped to a message: network error or server exception means
            // network trouble, an expired order id means order timeout, and any other code is
            // logged as no face found in the image.
            if (errorcode.equals(ApiErrorCode.NET_ERROR.getCode()) || errorcode.equals(ApiErrorCode.SERVER_EXCEPTION.getCode())) {
                eventBean.setEvent_error_message("网络异常");
            } else if (errorcode.equals(ApiErrorCode.EXPIRED_ORDER_ID.getCode())) {
                eventBean.setEvent_error_message("订单超时");
            } else {
                eventBean.setEvent_error_message("图片找不到人脸");
            }

        }
    }
}
