/*
 * Sends one signed multipart request to the face-ID service, either an ID-card OCR step or a
 * liveness step, and turns the JSON reply into calls on the matching callback. The constructor
 * that was used sets mIsIdCard, and that flag picks the branch in both getParam and
 * processResultObject. getUrl picks the endpoint from mApiEnv and isRealAuth. getParam signs the
 * text fields with HmacSHA1Signer and mSecretKey before building the parts. processResultObject
 * routes on the reply's success flag and on which fields the data object holds.
 */
package com.belleria.faceu.sdk.common.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.internal.http.multipart.ByteArrayPartSource;
import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceidAsyncTask extends ApiServiceAsyncTask {
	public static final String PRE_FACEID_URL = "https://staging.sdkhost.example/sdk/faceid/3.0/%s/sdk_faceid";
	public static final String PRO_FACEID_URL = "https://prod.sdkhost.example/sdk/faceid/3.0/%s/sdk_faceid";
	public static final String PRE_FACEID_REAL_AUTH_URL = "https://staging.sdkhost.example/sdk/faceid/3.0/%s/sdk_faceid_real_auth";
	public static final String PRO_FACEID_REAL_AUTH_URL = "https://prod.sdkhost.example/sdk/faceid/3.0/%s/sdk_faceid_real_auth";
	public static final String TEST_FACEID_URL = "http://172.26.12.113:8095/sdk/faceid/3.0/%s/sdk_faceid";
	public static final String TEST_FACEID_REAL_AUTH_URL = "http://172.26.12.113:8095/sdk/faceid/3.0/%s/sdk_faceid_real_auth";

	private static final String FACEID_URL_CONTEXT = "/sdk/faceid/3.0/%s/sdk_faceid";
	private static final String FACEID_REAL_AUTH_URL_CONTEXT = "/sdk/faceid/3.0/%s/sdk_faceid_real_auth";
	/**
	 * Set by the ID-card constructor; on a liveness task this pair stays null.
	 */
	IdCardOcrRequest mIdCardOcrRequest = null;
	IdCardOcrCallback mICardOcrCallback = null;
	/**
	 * Set by the liveness constructor; on an ID-card task this pair stays null.
	 */
	LivenessRequest mLivenessRequest = null;
	LivenessCallback mLivenessCallback = null;

	boolean mIsIdCard;

	public FaceidAsyncTask(Context context, int apiEnv, String appKey, String secretKey, boolean isRealAuth, IdCardOcrRequest request, IdCardOcrCallback callback) {
		mContext = context;
		mAppKey = appKey;
		mSecretKey = secretKey;
		mApiEnv = apiEnv;
		this.isRealAuth = isRealAuth;
		this.mIdCardOcrRequest = request;
		// Calling toString here means a null request throws NullPointerException during
		// construction, so the request must be non-null.
		ZQLog.d("FaceidAsyncTask", this.mIdCardOcrRequest.toString());
		this.mICardOcrCallback = callback;
		mIsIdCard = true;
	}

	public FaceidAsyncTask(Context context, int apiEnv, String appKey, String secretKey, boolean isRealAuth, LivenessRequest request, LivenessCallback callback) {
		mContext = context;
		mApiEnv = apiEnv;
		mAppKey = appKey;
		mSecretKey = secretKey;
		this.isRealAuth = isRealAuth;
		this.mLivenessRequest = request;
		// As in the other constructor, a null request fails here with NullPointerException.
		ZQLog.d("FaceidAsyncTask", this.mLivenessRequest.toString());
		this.mLivenessCallback = callback;
		mIsIdCard = false;
	}

	@Override
	String getUrl() {
		// PRO is the default: any mApiEnv other than 1 (TEST) or 2 (PRE), for example 0 or 3,
		// keeps it.
		String url = isRealAuth ? PRO_FACEID_REAL_AUTH_URL : PRO_FACEID_URL;

		if(mApiEnv == 1) {
			url = isRealAuth ? TEST_FACEID_REAL_AUTH_URL : TEST_FACEID_URL;
		} else if (mApiEnv == 2) {
			url = isRealAuth ? PRE_FACEID_REAL_AUTH_URL : PRE_FACEID_URL;
		}

		// The app key fills the single %s path slot. With mApiEnv 2, isRealAuth true and key abc,
		// the result is the PRE real-auth URL with abc in that slot.
		return String.format(url, mAppKey);
	}

	@Override
	Part[] getParam() {
		if(mIsIdCard) {
			try {
				if(mIdCardOcrRequest != null) {
					JSONObject object = new JSONObject();
					// The nonce is stored once in the signed object and read back later with
					// getString, so the signature_nonce that is sent is the same value that was
					// signed.
					object.put("signature_nonce", getSignatureNonce());
					object.put("order_id", mIdCardOcrRequest.orderId);
					object.put("command", mIdCardOcrRequest.commands);
					// The signed fields must match the text parts sent with them: a true
					// isLastStep is both signed and sent as "1", a false one as "0".
					object.put("is_last_step", mIdCardOcrRequest.isLastStep ? "1" : "0");
					// The string to sign is composed from this object's fields and the POST
					// method, then signed with the secret key; the image parts are not part of it.
					String signature = HmacSHA1Signer.signString(HmacSHA1Signer.composeStringToSign(object, "POST"),mSecretKey);
					// The front side uploads the card image plus a face image; the back side
					// uploads back_image alone. Each file is named by the current time in
					// milliseconds plus .jpg.
					if(mIdCardOcrRequest.isFront){
						return new Part[]{
								new StringPart("order_id", mIdCardOcrRequest.orderId),
								new StringPart("signature", signature),
								new StringPart("signature_nonce", object.getString("signature_nonce")),
								new StringPart("command", mIdCardOcrRequest.commands),
								new StringPart("is_last_step", mIdCardOcrRequest.isLastStep ? "1" : "0"),
								new FilePart("front_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mIdCardOcrRequest.frontImage))),
								new FilePart("front_face_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mIdCardOcrRequest.faceImage)))
						};
					}else {
						return new Part[]{
								new StringPart("order_id", mIdCardOcrRequest.orderId),
								new StringPart("signature", signature),
								new StringPart("signature_nonce", object.getString("signature_nonce")),
								new StringPart("command", mIdCardOcrRequest.commands),
								new StringPart("is_last_step", mIdCardOcrRequest.isLastStep ? "1" : "0"),
								new FilePart("back_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mIdCardOcrRequest.backImage)))
						};
					}

				}
			} catch (JSONException e){
				ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
			} catch (UnsupportedEncodingException e) {
				ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
			}
		} else {
			try {
				if(mLivenessRequest != null) {
					JSONObject object = new JSONObject();
					object.put("signature_nonce", getSignatureNonce());
					object.put("order_id", mLivenessRequest.orderId);
					object.put("command", mLivenessRequest.commands);
					// id_no and name are signed only when both are non-empty; the check below
					// must stay identical, or the signed and sent fields differ.
					if (!TextUtils.isEmpty(mLivenessRequest.getId_no()) && !TextUtils.isEmpty(mLivenessRequest.getName())) {
						object.put("id_no", mLivenessRequest.getId_no());
						object.put("name", mLivenessRequest.getName());
					}

					object.put("is_last_step", mLivenessRequest.isLastStep ? "1" : "0");
					String signature = HmacSHA1Signer.signString(HmacSHA1Signer.composeStringToSign(object, "POST"),mSecretKey);
					if (!TextUtils.isEmpty(mLivenessRequest.getId_no()) && !TextUtils.isEmpty(mLivenessRequest.getName())) {
						// The name part is the only one given an explicit utf-8 charset; the other
						// text parts use StringPart's default.
						return new Part[]{
								new StringPart("order_id", mLivenessRequest.orderId),
								new StringPart("signature", signature),
								new StringPart("signature_nonce", object.getString("signature_nonce")),
								new StringPart("command", mLivenessRequest.commands),
								new StringPart("id_no", mLivenessRequest.getId_no()),
								new StringPart("name", mLivenessRequest.getName(), "utf-8"),
								new StringPart("is_last_step", mLivenessRequest.isLastStep ? "1" : "0"),
								new FilePart("live_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mLivenessRequest.livenessImage))),
						};
					} else {
						return new Part[]{
								new StringPart("order_id", mLivenessRequest.orderId),
								new StringPart("signature", signature),
								new StringPart("signature_nonce", object.getString("signature_nonce")),
								new StringPart("command", mLivenessRequest.commands),
								new StringPart("is_last_step", mLivenessRequest.isLastStep ? "1" : "0"),
								new FilePart("live_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mLivenessRequest.livenessImage))),
						};
					}
				}
			} catch (JSONException e){
				ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
			} catch (UnsupportedEncodingException e) {
				ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
			}
		}
		// Reached when the request is null or when building the parts threw one of the two caught
		// exceptions, which are only logged.
		return null;
	}

	@Override
	void processResultObject(JSONObject jsonObject) {
		ZQLog.d("FaceidAsyncTask",jsonObject.toString());
		if(mIsIdCard) {
			try {
				if(mICardOcrCallback != null && mIdCardOcrRequest != null) {
					// The int from parseCommands selects the callback, as the switches map it: 1
					// is detect front, 2 recognize front, 3 detect back, 4 recognize back. Any
					// other value matches no case, so no callback fires.
					int commands = IdCardOcrRequest.parseCommands(mIdCardOcrRequest.commands);
					// getBoolean throws JSONException if success is missing or not a boolean; that
					// exception is caught below, so no callback is made at all.
					if(jsonObject.getBoolean("success")){
						switch (commands) {
							case 1:
								mICardOcrCallback.notifyDetectFrontSuccess(this.mIdCardOcrRequest.orderId);
								break;
							case 2:
								// Only the recognize steps read the data object, parsing it into
								// IDCardFrontInfo or IDCardBackInfo via fromJson; the detect steps
								// pass just the order id.
								mICardOcrCallback.notifyRecognizeFrontSuccess(this.mIdCardOcrRequest.orderId, IDCardFrontInfo.fromJson(jsonObject.getJSONObject("data")));
								break;
							case 3:
								mICardOcrCallback.notifyDetectBackSuccess(this.mIdCardOcrRequest.orderId);
								break;
							case 4:
								mICardOcrCallback.notifyRecognizeBackSuccess(this.mIdCardOcrRequest.orderId, IDCardBackInfo.fromJson(jsonObject.getJSONObject("data")));
								break;
						}
					} else {
						switch (commands) {
							case 1:
								// Every failure callback passes the reply's error_code and message
								// strings, and both must be present or getString throws.
								mICardOcrCallback.notifyDetectFrontFail(this.mIdCardOcrRequest.orderId, jsonObject.getString("error_code"),jsonObject.getString("message"));
								break;
							case 2:
								mICardOcrCallback.notifyRecognizeFrontFail(this.mIdCardOcrRequest.orderId, jsonObject.getString("error_code"),jsonObject.getString("message"));
								break;
							case 3:
								mICardOcrCallback.notifyDetectBackFail(this.mIdCardOcrRequest.orderId, jsonObject.getString("error_code"),jsonObject.getString("message"));
								break;
							case 4:
								mICardOcrCallback.notifyRecognizeBackFail(this.mIdCardOcrRequest.orderId, jsonObject.getString("error_code"),jsonObject.getString("message"));
								break;
						}
					}

				}
			} catch (JSONException e) {
				// A malformed reply is only logged; the callback receives neither success nor
				// failure.
				ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
			}
		} else {
			try{
				if(mLivenessRequest !=null && mLivenessCallback != null){
					if(jsonObject.getBoolean("success")){
						// has() reports presence without throwing, and these two flags pick the
						// overload. getJSONObject("data") throws if data is absent, which ends in
						// the catch below.
						boolean hasSimilarity = jsonObject.getJSONObject("data").has("similarity");
						boolean hasLivenessScore =jsonObject.getJSONObject("data").has("liveness_score");

						// Real-auth replies must also carry verify_status, reason and
						// real_auth_similarity; if any of them is missing, getString throws and no
						// callback is made.
						if (isRealAuth) {
							if (hasSimilarity) {
								if (hasLivenessScore) {
									String code = null;
									try {
										// A missing reason_code does not abort the callback: the
										// exception is caught locally and the code is replaced by
										// "-1".
										code = jsonObject.getJSONObject("data").getString("reason_code");
									} catch (JSONException e) {
										code = "-1";
									}
									mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId, jsonObject.getJSONObject("data").getString("liveness_score"),
											jsonObject.getJSONObject("data").getString("similarity"),jsonObject.getJSONObject("data").getString("verify_status"),jsonObject.getJSONObject("data").getString("reason"), code, jsonObject.getJSONObject("data").getString("real_auth_similarity"));
								} else {
									// Same call as above, but liveness_score is reported as "0"
									// because the reply lacks it.
									String code = null;
									try {
										code = jsonObject.getJSONObject("data").getString("reason_code");
									} catch (JSONException e) {
										code = "-1";
									}
									mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId, "0",
											jsonObject.getJSONObject("data").getString("similarity"),jsonObject.getJSONObject("data").getString("verify_status"),jsonObject.getJSONObject("data").getString("reason"), code, jsonObject.getJSONObject("data").getString("real_auth_similarity"));
								}
							} else {
								String code = null;
								try {
									code = jsonObject.getJSONObject("data").getString("reason_code");
								} catch (JSONException e) {
									code = "-1";
								}
								// Without similarity the six-argument overload is used. Here
								// liveness_score is read without a has() check, so a reply lacking
								// both fields throws and no callback fires.
								mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId, jsonObject.getJSONObject("data").getString("liveness_score"),jsonObject.getJSONObject("data").getString("verify_status"),jsonObject.getJSONObject("data").getString("reason"), code, jsonObject.getJSONObject("data").getString("real_auth_similarity"));
							}
						} else {
							if (hasSimilarity) {
								//返回中没有liveness_score时，liveness_score按"0"回调
								if (hasLivenessScore) {
									mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId, jsonObject.getJSONObject("data").getString("liveness_score"),
											jsonObject.getJSONObject("data").getString("similarity"));
								} else {
									mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId, "0",
											jsonObject.getJSONObject("data").getString("similarity"));
								}
							} else {
								// In a plain liveness result liveness_score is required; if it is
								// absent, getString throws and the catch only logs.
								mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId, jsonObject.getJSONObject("data").getString("liveness_score"));
							}
						}

					}else {
						// Failure replies are handled the same way for real-auth and plain
						// liveness.
						mLivenessCallback.notifyLivenessFail(mLivenessRequest.orderId,jsonObject.getString("error_code"),jsonObject.getString("message"));
					}

				}
			} catch (JSONException e) {
				ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
			}
		}
	}
}
