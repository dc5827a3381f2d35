/*
 * Subclasses fill the package fields in their constructors and implement getUrl, getParam and
 * processResultObject. execute() then runs doInBackground off the main thread to build and post
 * the request, and onPostExecute passes the result on. signedParts and getBytesByBitmap are
 * helpers for building the parts. serverOverride is static and shared by every task.
 */
package com.belleria.faceu.sdk.common.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.belleria.faceu.sdk.common.ZQLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts getParam()'s parts to getUrl() as multipart/form-data and hands the parsed answer to
 * processResultObject on the main thread. A failed post or an unreadable answer arrives as
 * {"success": false, "error_code": ApiErrorCode, "message": ...}.
 */
public abstract class ApiServiceAsyncTask extends AsyncTask<Void, Void, JSONObject> {
    /**
     * When set ("http://127.0.0.1:8080"), every request goes to this scheme://host:port instead,
     * keeping its path.
     */
    public static volatile String serverOverride;

    /**
     * Set by subclass constructors; mApiEnv picks the URL there (1 test, 2 staging, otherwise
     * production).
     */
    Context mContext;
    String mAppKey;
    String mSecretKey;
    int mApiEnv;
    boolean isRealAuth;

    abstract String getUrl();

    abstract Part[] getParam();

    abstract void processResultObject(JSONObject jsonObject);

    @Override
    protected JSONObject doInBackground(Void... voids) {
        try {
            URL url = new URL(getUrl());
            // getFile() is the path plus any query, so only the scheme, host and port change.
            if (serverOverride != null) {
                url = new URL(serverOverride + url.getFile());
            }
            Part[] parts = getParam();
            // copyOf re-types the parts as the commons-httpclient Part array that
            // MultipartRequestEntity takes. A null from getParam fails here with
            // NullPointerException, which is reported as SERVER_EXCEPTION.
            MultipartRequestEntity entity = new MultipartRequestEntity(Arrays.copyOf(parts, parts.length,
                    org.apache.commons.httpclient.methods.multipart.Part[].class), new HttpMethodParams());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // 15 s to connect and 30 s per read; either timeout is an IOException and ends as
            // NET_ERROR.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            // The content type carries the boundary that writeRequest uses, so both must come from
            // the same entity.
            connection.setRequestProperty("Content-Type", entity.getContentType());
            try (OutputStream out = connection.getOutputStream()) {
                entity.writeRequest(out);
            }
            // A non-200 status is reported without reading the body, so any error JSON the server
            // sent with it is dropped.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return failure(ApiErrorCode.SERVER_EXCEPTION);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            // A body that is not a JSON object throws JSONException and becomes SERVER_EXCEPTION.
            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException e) {
            ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
            return failure(ApiErrorCode.NET_ERROR);
        } catch (JSONException | RuntimeException e) {
            ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
            return failure(ApiErrorCode.SERVER_EXCEPTION);
        }
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        // Runs on the main thread with either the server's JSON or a failure object.
        processResultObject(jsonObject);
    }

    private static JSONObject failure(ApiErrorCode code) {
        JSONObject object = new JSONObject();
        try {
            object.put("success", false);
            object.put("error_code", code.getCode());
            object.put("message", code.getMessage());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }

    /**
     * The fields, with a nonce, as UTF-8 text parts, and their signature: every field sent is
     * signed.
     */
    Part[] signedParts(JSONObject fields) throws JSONException, UnsupportedEncodingException {
        // The nonce goes into fields before signing, so it is both signed and sent, and a new UUID
        // per call makes each request's signature differ. This call changes the caller's fields
        // object.
        fields.put("signature_nonce", getSignatureNonce());
        List<Part> parts = new ArrayList<Part>();
        // Signs every field with method POST under mSecretKey. The signature part is never put
        // into fields, so it is not itself signed.
        parts.add(new StringPart("signature", HmacSHA1Signer.signString(HmacSHA1Signer.composeStringToSign(fields, "POST"), mSecretKey)));
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            parts.add(new StringPart(key, fields.getString(key), "utf-8"));
        }
        return parts.toArray(new Part[0]);
    }

    String getSignatureNonce() {
        return UUID.randomUUID().toString();
    }

    /** JPEG bytes; none for a missing image. */
    byte[] getBytesByBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return out.toByteArray();
    }
}
