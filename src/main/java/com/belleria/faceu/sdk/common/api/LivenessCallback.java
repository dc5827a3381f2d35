/*
 * Receives the outcome of one liveness request: one of the four success overloads, chosen by
 * FaceidAsyncTask from the real-auth flag and the score fields present in the reply, or the
 * failure call with the error code and message.
 */
package com.belleria.faceu.sdk.common.api;

public interface LivenessCallback {
	void notifyLivenessSuccess(String orderId, String livenessScore);
	void notifyLivenessSuccess(String orderId, String livenessScore, String similarity);
	void notifyLivenessSuccess(String orderId, String livenessScore, String similarity, String verifyStatus, String reason, String reasonCode, String liveSimilarity);
	void notifyLivenessSuccess(String orderId, String livenessScore, String verifyStatus,String reason, String reasonCode, String liveSimilarity);
	void notifyLivenessFail(String orderId, String errorCode, String message);
}
