/*
 * Holds the back side of an ID card. fromJson fills the text from the server's snake_case keys,
 * setBackImage attaches the captured bitmap, and toJSONObject writes camelCase keys with the image
 * as Base64 JPEG.
 */
package com.belleria.faceu.sdk.common.inf;

import android.graphics.Bitmap;

import com.belleria.faceu.sdk.common.tool.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份证背面识别结果: issuing authority, validity and the captured back image.
 */
public class IDCardBackInfo {
    private String issuedBy;
    private String validDate;
    private Bitmap backImage;

    /** From the server's data of a back recognition. */
    public static IDCardBackInfo fromJson(JSONObject data) {
        IDCardBackInfo info = new IDCardBackInfo();
        // optString returns an empty string for a missing key, so neither text field is null after
        // fromJson.
        info.issuedBy = data.optString("issued_by");
        info.validDate = data.optString("valid_date");
        return info;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.putOpt("issuedBy", issuedBy);
        object.putOpt("validDate", validDate);
        object.putOpt("backImage", AppUtils.bitmapToBase64(backImage));
        return object;
    }

    /**
     * Once this has run, toJSONObject leaves out backImage, because the helper returns null for a
     * recycled bitmap and putOpt skips null values.
     */
    public void recycleBitmap() {
        AppUtils.recycle(backImage);
        backImage = null;
    }

    public String getIssuedBy() {
        return issuedBy;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setBackImage(Bitmap backImage) {
        this.backImage = backImage;
    }
}
