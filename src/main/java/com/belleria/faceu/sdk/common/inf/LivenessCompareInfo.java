/*
 * Carries the result of the liveness and face comparison step to the caller, together with the
 * live image. The six text values are fixed at construction. toJSONObject builds on
 * livenessToJSONObject and adds the real-name fields, and any null value is left out because
 * putOpt skips it. After recycleBitmap, liveImage no longer appears in either JSON.
 */
package com.belleria.faceu.sdk.common.inf;

import android.graphics.Bitmap;

import com.belleria.faceu.sdk.common.tool.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活体比对结果: what the server's answer carried (the others stay null) and the live image.
 */
public class LivenessCompareInfo {
    private final String livenessScore;
    private final String similarity;
    private final String verifyStatus;
    private final String reason;
    private final String reasonCode;
    private final String liveSimilarity;
    private Bitmap liveImage;

    public LivenessCompareInfo(String livenessScore, String similarity, String verifyStatus, String reason,
                               String reasonCode, String liveSimilarity, Bitmap liveImage) {
        this.livenessScore = livenessScore;
        this.similarity = similarity;
        this.verifyStatus = verifyStatus;
        this.reason = reason;
        this.reasonCode = reasonCode;
        this.liveSimilarity = liveSimilarity;
        this.liveImage = liveImage;
    }

    /** Everything, for real-name authentication. */
    public JSONObject toJSONObject() throws JSONException {
        // Starting from livenessToJSONObject keeps the two outputs in step: the full form always
        // contains every key of the liveness-only form.
        JSONObject object = livenessToJSONObject();
        object.putOpt("verifyStatus", verifyStatus);
        object.putOpt("reason", reason);
        object.putOpt("reasonCode", reasonCode);
        object.putOpt("liveSimilarity", liveSimilarity);
        return object;
    }

    /** The liveness and comparison part alone. */
    public JSONObject livenessToJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.putOpt("livenessScore", livenessScore);
        object.putOpt("similarity", similarity);
        object.putOpt("liveImage", AppUtils.bitmapToBase64(liveImage));
        return object;
    }

    public void recycleBitmap() {
        AppUtils.recycle(liveImage);
        liveImage = null;
    }
}
