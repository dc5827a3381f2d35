/*
 * Holds the front side of an ID card. fromJson reads the six text fields from the server's data,
 * while the two bitmaps arrive separately through setFrontImage and setFaceImage. toJSONObject
 * writes everything under camelCase keys, with the images as Base64 JPEG. recycleBitmap frees both
 * bitmaps; calling toJSONObject afterwards drops the image keys, because putOpt skips null values.
 */
package com.belleria.faceu.sdk.common.inf;

import android.graphics.Bitmap;

import com.belleria.faceu.sdk.common.tool.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份证正面识别结果: the recognized fields, the captured front image and the card portrait.
 */
public class IDCardFrontInfo {
    private String name;
    private String gender;
    private String race;
    private String birth;
    private String address;
    private String idNo;
    private Bitmap frontImage;
    private Bitmap faceImage;

    /** From the server's data of a front recognition. */
    public static IDCardFrontInfo fromJson(JSONObject data) {
        IDCardFrontInfo info = new IDCardFrontInfo();
        info.name = data.optString("name");
        info.gender = data.optString("gender");
        info.race = data.optString("race");
        info.birth = data.optString("birth");
        info.address = data.optString("address");
        // The server's key is id_no, but toJSONObject writes it back out as idNo, so the two JSON
        // shapes differ in this key.
        info.idNo = data.optString("id_no");
        return info;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.putOpt("name", name);
        object.putOpt("gender", gender);
        object.putOpt("race", race);
        object.putOpt("birth", birth);
        object.putOpt("address", address);
        object.putOpt("idNo", idNo);
        object.putOpt("frontImage", AppUtils.bitmapToBase64(frontImage));
        object.putOpt("faceImage", AppUtils.bitmapToBase64(faceImage));
        return object;
    }

    /**
     * AppUtils.recycle ignores null or already recycled bitmaps, so calling this twice, or before
     * any image was set, is harmless.
     */
    public void recycleBitmap() {
        AppUtils.recycle(frontImage);
        AppUtils.recycle(faceImage);
        frontImage = null;
        faceImage = null;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getRace() {
        return race;
    }

    public String getBirth() {
        return birth;
    }

    public String getAddress() {
        return address;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setFrontImage(Bitmap frontImage) {
        this.frontImage = frontImage;
    }

    public void setFaceImage(Bitmap faceImage) {
        this.faceImage = faceImage;
    }
}
