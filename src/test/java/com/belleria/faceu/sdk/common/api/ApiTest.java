/*
 * Tests the API layer under Robolectric: HMAC-SHA1 signing and the string to sign, the faceid URL
 * for each environment and the real-auth flag, and how server answers map onto the
 * LivenessCallback overloads. A full test runs an auth task and then a liveness post against
 * VerificationServer, checking the callback, the path, the signature and the field count. Every
 * callback appends a line to calls, so the assertions compare the whole sequence of calls in
 * order.
 */
package com.belleria.faceu.sdk.common.api;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import example.FlowRunner;
import server.VerificationServer;

/** Signing, URLs, the answer-to-callback mapping, and a liveness post to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    /**
     * Shared by all callbacks; each test builds its own instance, so this list starts empty for
     * every test.
     */
    private final List<String> calls = new ArrayList<String>();
    /**
     * Each overload writes its own prefix and argument order, so the recorded lines show which
     * overload the task chose.
     */
    private final LivenessCallback callback = new LivenessCallback() {
        public void notifyLivenessSuccess(String o, String score) {
            calls.add("score " + score);
        }

        public void notifyLivenessSuccess(String o, String score, String similarity) {
            calls.add("compare " + score + " " + similarity);
        }

        public void notifyLivenessSuccess(String o, String score, String similarity, String status, String reason, String code, String live) {
            calls.add("auth " + String.join(" ", score, similarity, status, reason, code, live));
        }

        public void notifyLivenessSuccess(String o, String score, String status, String reason, String code, String live) {
            calls.add("auth " + String.join(" ", score, status, reason, code, live));
        }

        public void notifyLivenessFail(String o, String errorCode, String message) {
            calls.add("fail " + errorCode + " " + message);
        }
    };

    /**
     * Builds a task with fixed credentials so that only the environment, the real-auth flag and
     * the request vary between tests.
     */
    private FaceidAsyncTask task(int env, boolean realAuth, LivenessRequest request) {
        return new FaceidAsyncTask(RuntimeEnvironment.getApplication(), env, "key", "secret", realAuth, request, callback);
    }

    @Test
    public void signatureFollowsHmacSha1AndSortedEncodedText() throws Exception {
        // RFC 2202, test case 2
        assertEquals("7/zfauXrL6LSdBbV8YTfnCWafHk=", HmacSHA1Signer.signString("what do ya want for nothing?", "Jefe"));
        // Keys are sorted (a before b), and values are form-encoded, so the space becomes + and &
        // becomes %26 after the method name.
        assertEquals("POST&a=1&b=x+y%26", HmacSHA1Signer.composeStringToSign(new JSONObject("{\"b\":\"x y&\",\"a\":1}"), "POST"));
    }

    @Test
    public void faceidUrlPerEnvironment() {
        LivenessRequest request = new LivenessRequest();
        // Environments 1, 2 and 0 select different hosts, and realAuth true adds the _real_auth
        // suffix to the service path.
        assertEquals("http://172.26.12.113:8095/sdk/faceid/3.0/key/sdk_faceid", task(1, false, request).getUrl());
        assertEquals("https://staging.sdkhost.example/sdk/faceid/3.0/key/sdk_faceid_real_auth", task(2, true, request).getUrl());
        assertEquals("https://prod.sdkhost.example/sdk/faceid/3.0/key/sdk_faceid", task(0, false, request).getUrl());
    }

    @Test
    public void livenessAnswerMapsToCallbacks() throws Exception {
        LivenessRequest request = new LivenessRequest();
        // Only liveness_score is present, so the one-score overload is chosen.
        task(0, false, request).processResultObject(new JSONObject("{success:true,data:{liveness_score:'0.9'}}"));
        // When liveness_score is missing, the score reads as 0, which gives "compare 0 0.8".
        task(0, false, request).processResultObject(new JSONObject("{success:true,data:{similarity:'0.8'}}"));
        // With real auth and no reason_code, the code reads as -1 in the recorded line.
        task(0, true, request).processResultObject(new JSONObject(
                "{success:true,data:{liveness_score:'0.9',verify_status:'1',reason:'ok',real_auth_similarity:'0.7'}}"));
        task(0, true, request).processResultObject(new JSONObject(
                "{success:true,data:{similarity:'0.8',verify_status:'2',reason:'no',reason_code:'5',real_auth_similarity:'0.7'}}"));
        task(0, false, request).processResultObject(new JSONObject("{success:false,error_code:'E1',message:'bad'}"));
        // A success without data, or with empty data, produces no callback, which is why the
        // expected list has five entries for seven answers.
        task(0, false, request).processResultObject(new JSONObject("{success:true}"));
        task(0, false, request).processResultObject(new JSONObject("{success:true,data:{}}"));
        assertEquals("[score 0.9, compare 0 0.8, auth 0.9 1 ok -1 0.7, auth 0 0.8 2 no 5 0.7, fail E1 bad]", calls.toString());
    }

    @Test
    public void livenessPostReachesServerSignedAndAnswersCallback() throws Exception {
        VerificationServer server = new VerificationServer(FlowRunner.APP_KEY, FlowRunner.card(), FlowRunner.scores());
        // Points the API tasks at the local server for this test.
        ApiServiceAsyncTask.serverOverride = server.url();
        // A one-slot array lets the anonymous callback hand the order id back to the test.
        final String[] orderId = new String[1];
        new SdkAuthAsyncTask(RuntimeEnvironment.getApplication(), 1, FlowRunner.APP_KEY, "secret", "sdk_liveness", "{}", new SdkAuthCallback() {
            public void notifyAuthSuccess(String zqOrderId) {
                orderId[0] = zqOrderId;
            }

            public void notifyAuthFail(String zqOrderId, String message) {
            }
        }).execute();
        // Waits for the auth task to finish, so orderId[0] is set before the liveness request uses
        // it.
        FlowRunner.settle();
        LivenessRequest request = new LivenessRequest();
        request.setOrderId(orderId[0]);
        request.setCommands("liveness,liveness_detect,real_auth");
        request.setId_no("11010519491231002X");
        request.setName("张三");
        request.setLastStep(true);
        request.setLivenessImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        new FaceidAsyncTask(RuntimeEnvironment.getApplication(), 1, FlowRunner.APP_KEY, "secret", true, request, callback).execute();
        FlowRunner.settle();
        server.stop();

        assertEquals("[auth 0.98 1 姓名与身份证号一致 0 0.91]", calls.toString());
        // Index 1 is the liveness post; index 0 is the auth post.
        Map<String, String> post = server.posts.get(1);
        assertEquals("/sdk/faceid/3.0/demo-app-key/sdk_faceid_real_auth", post.get("path"));
        // The signature is recomputed over every posted field except path and signature.
        JSONObject signed = new JSONObject(post);
        signed.remove("path");
        signed.remove("signature");
        assertEquals(HmacSHA1Signer.signString(HmacSHA1Signer.composeStringToSign(signed, "POST"), "secret"), post.get("signature"));
        // Exactly six signed fields remain in the post.
        assertEquals(6, signed.length());
    }
}
