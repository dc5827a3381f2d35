/*
 * Builds the canonical text of a request's fields and signs it with HMAC-SHA1;
 * ApiServiceAsyncTask.signedParts chains the two.
 */
package com.belleria.faceu.sdk.common.api;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class HmacSHA1Signer {

    /**
     * METHOD&key1=value1&key2=value2, keys in ascending order, keys and values URL-encoded as UTF-8.
     */
    public static String composeStringToSign(JSONObject object, String method) throws UnsupportedEncodingException {
        List<String> keys = new ArrayList<String>();
        Iterator<String> it = object.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        StringBuilder text = new StringBuilder(method).append('&');
        for (int i = 0; i < keys.size(); i++) {
            if (i > 0) {
                text.append('&');
            }
            // Keys are sorted in natural String order, so uppercase keys come before lowercase
            // ones. For example, {b:"2", a:"x y"} with POST gives POST&a=x+y&b=2, because
            // URLEncoder turns a space into +. An empty object gives POST&.
            text.append(URLEncoder.encode(keys.get(i), "UTF-8")).append('=')
                    .append(URLEncoder.encode(object.optString(keys.get(i)), "UTF-8"));
        }
        return text.toString();
    }

    /**
     * Base64 of the HMAC-SHA1 of the UTF-8 text under the secret.
     */
    public static String signString(String text, String secret) throws UnsupportedEncodingException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            // A new Mac per call, so the method holds no shared state; a null secret throws
            // NullPointerException.
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
            // NO_WRAP keeps the Base64 on one line, with no trailing newline.
            return Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
