/*
 * Drives each JS method of the auth engine through FlowRunner and checks the one reply the module
 * sends back. It also checks the screens and messages recorded in runner.seen, and the posts and
 * tracking events the server kept. setUp builds a fresh runner from FlowRunner.card() and
 * FlowRunner.scores() before every test, and tearDown stops that runner's server. Tests set runner
 * fields such as name, idNo, backOn or openLicence before the call to steer what the flow enters
 * or presses.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belleria.faceu.sdk.common.inf.ErrorCode;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each job through ApiCloudAuthEngine as the host calls it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * The keys sent with every call. Tests add their own fields after these through params, and
     * refusedAppKeyRepliesAuthFail sends a different appKey in its extra text.
     */
    private static final String KEYS = "\"appKey\":\"demo-app-key\",\"secretKey\":\"s\",\"needUserGuide\":false";
    private FlowRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new FlowRunner(FlowRunner.card(), FlowRunner.scores());
    }

    @After
    public void tearDown() {
        runner.server.stop();
    }

    private static JSONObject params(String extra) throws Exception {
        // Joins the fixed keys and the extra fields into one JSON object. params("") gives just
        // the KEYS object, and the isEmpty check keeps a trailing comma out of it.
        // params("\"x\":1") gives the KEYS fields followed by ,"x":1.
        return new JSONObject("{" + KEYS + (extra.isEmpty() ? "" : "," + extra) + "}");
    }

    /**
     * Fails unless exactly one reply came back, printing all replies in the message. It then
     * unwraps the {"success": ...} or {"error": ...} envelope that UZModuleContext builds, so
     * callers read the inner object either way.
     */
    private JSONObject reply(String method, String extra) throws Exception {
        List<JSONObject> replies = runner.call(method, params(extra)).replies;
        assertEquals(replies.toString(), 1, replies.size());
        JSONObject reply = replies.get(0);
        return reply.has("success") ? reply.getJSONObject("success") : reply.getJSONObject("error");
    }

    private String lastEvent() throws Exception {
        // The most recent tracking event. This throws when none was received, so only call it
        // where an sdk_close with events is expected.
        return runner.server.events.get(runner.server.events.size() - 1).toString();
    }

    @Test
    public void getVersion() throws Exception {
        // The engine reports a fixed version string and posts nothing for it.
        assertEquals("v3.2-20190228.001", reply("getVersion", "").getString("version"));
    }

    @Test
    public void refusedAppKeyRepliesAuthFail() throws Exception {
        // The detail carries the server's own refusal text, so the wrong key reached the server
        // and its refusal came back as AUTH_FAIL.
        JSONObject error = reply("startOcr", "\"appKey\":\"other\"");
        assertEquals(ErrorCode.AUTH_FAIL.getCode(), error.getInt("resultCode"));
        assertTrue(error.getString("resultDetail").contains("unknown app key"));
    }

    @Test
    public void ocrFrontOnlyRepliesFrontFieldsAndClosesOrder() throws Exception {
        // FRONT_RECOGNIZE yields only the front fields. The last event being an sdk_close record
        // shows the order was closed after the reply.
        JSONObject reply = reply("startOcr", "\"idCardOperation\":{\"mode\":\"FRONT_RECOGNIZE\"}");
        assertEquals("11010519491231002X", reply.getJSONObject("idCardFrontInfo").getString("idNo"));
        assertFalse(reply.has("idCardBackInfo"));
        assertTrue(lastEvent().contains("\"event_name\":\"sdk_close\",\"event_start_time\""));
    }

    @Test
    public void ocrConfirmScreenRepliesEditedName() throws Exception {
        // The card's own name is 张三, so seeing 李四 in newName proves the edited name, not the
        // recognised one, is replied.
        runner.name = "李四";
        JSONObject reply = reply("startOcr", "\"idCardOperation\":{\"displayText\":true,\"modifyIdNo\":true}");
        assertEquals("李四", reply.getString("newName"));
        assertEquals("北京市公安局东城分局", reply.getJSONObject("idCardBackInfo").getString("issuedBy"));
        assertTrue(runner.seen.contains("screen ZQCardInfoActivity"));
    }

    @Test
    public void ocrInvalidIdNoShowsToastAndSendsNothing() throws Exception {
        // This number fails the check digit (see idCardNumberNeedsItsCheckDigit), so the
        // confirmation screen refuses it with a toast. No reply is sent and no sdk_close with
        // events is posted.
        runner.idNo = "110105194912310021";
        List<JSONObject> replies = runner.call("startOcr",
                params("\"idCardOperation\":{\"displayText\":true,\"modifyIdNo\":true}")).replies;
        assertTrue(replies.isEmpty());
        assertTrue(runner.seen.contains("toast 身份证号有误，请重新输入"));
        assertTrue(runner.server.events.isEmpty());
    }

    @Test
    public void backThenOkRepliesUserCancel() throws Exception {
        // Each case pairs a method with the screen on which back is pressed. displayText true
        // makes the OCR flow reach ZQCardInfoActivity.
        String[][] cases = {{"startOcr", "ZQIdCardOcrActivity"}, {"startOcr", "ZQCardInfoActivity"}, {"startLiveness", "ZQFaceLivenessActivity"}};
        for (String[] c : cases) {
            runner.backOn = c[1];
            // The same runner and server serve all three cases, so old events are cleared to make
            // lastEvent belong to this case.
            runner.server.events.clear();
            JSONObject error = reply(c[0], "\"idCardOperation\":{\"displayText\":true}");
            assertEquals(c[1], ErrorCode.USER_CANCEL.getCode(), error.getInt("resultCode"));
            // A cancelled flow still closes its order, with status 1 and error code -2 in the
            // event.
            assertTrue(c[1], lastEvent().contains("\"event_status\":\"1\",\"event_error_code\":\"-2\""));
        }
    }

    @Test
    public void livenessWithGuideLicenceSpeakerAndCompare() throws Exception {
        // Opens the licence page during the guide, which should produce a license_click event.
        runner.openLicence = true;
        // Two of the two listed actions are used, so both appear in either order. The spoken list
        // ends with the frontal prompt. compareImage is valid base64, unlike the string rejected
        // in badLivenessParametersReplyParamError.
        JSONObject info = reply("startLiveness", "\"needUserGuide\":true,\"livenessOperation\":{\"actionNum\":2,"
                + "\"actions\":\"1,4\",\"openSpeaker\":true,\"compareImage\":\"AAAA\"}").getJSONObject("livenessCompareInfo");
        assertEquals("0.98", info.getString("livenessScore"));
        assertEquals("0.87", info.getString("similarity"));
        assertTrue(info.getString("liveImage").length() > 100);
        assertTrue(runner.seen.contains("licence https://license.example/license.html"));
        assertTrue(runner.seen.toString(), runner.seen.contains("spoken [请眨眨眼, 请摇摇头, 请正对屏幕]")
                || runner.seen.contains("spoken [请摇摇头, 请眨眨眼, 请正对屏幕]"));
        assertTrue(runner.server.events.toString().contains("license_click"));
        // Because a compareImage is given, the liveness post's command carries face_compare,
        // matching livenessCommands in RulesTest.
        assertEquals("liveness,liveness_detect,face_compare", runner.server.posts.get(1).get("command"));
    }

    @Test
    public void expiredOrderRepliesUserTimeoutAndCloses() throws Exception {
        // The server now refuses every order it issued, and EXPIRED_ORDER_ID maps to USER_TIMEOUT.
        // Since sdk_close is refused too, no events are stored, yet the third post still went to
        // sdk_close.
        runner.server.expireOrders = true;
        JSONObject error = reply("startLiveness", "\"livenessOperation\":{\"isCompare\":false}");
        assertEquals(ErrorCode.USER_TIMEOUT.getCode(), error.getInt("resultCode"));
        assertTrue(runner.server.events.isEmpty());
        assertTrue(runner.server.posts.get(2).get("path").endsWith("sdk_close"));
    }

    @Test
    public void authOcrFirstMergesCardAndMatchingRealAuth() throws Exception {
        // OCR runs first here, so the card fields are merged into the auth reply. The posted name
        // matches the card, so verifyStatus is 1. Without isNeedFaceCompare the command still
        // includes face_compare.
        JSONObject reply = reply("startAuth", "\"livenessOperation\":{\"realAuth\":true}");
        assertEquals("张三", reply.getJSONObject("idCardFrontInfo").getString("name"));
        assertTrue(reply.has("idCardBackInfo"));
        assertEquals("1", reply.getJSONObject("livenessCompareInfo").getString("verifyStatus"));
        assertEquals("liveness,liveness_detect,face_compare,real_auth", runner.server.posts.get(3).get("command"));
    }

    @Test
    public void authLivenessFirstSendsEditedNameWithoutFaceCompare() throws Exception {
        // The edited name differs from the card's 张三, so the server's comparison gives
        // verify_status 2. The liveness post carries that edited name.
        runner.name = "李四";
        JSONObject reply = reply("startAuth", "\"isOcrFirst\":false,\"livenessOperation\":{\"realAuth\":true,\"isNeedFaceCompare\":false}");
        assertEquals("李四", reply.getString("newName"));
        assertEquals("2", reply.getJSONObject("livenessCompareInfo").getString("verifyStatus"));
        assertEquals("liveness,liveness_detect,real_auth", runner.server.posts.get(3).get("command"));
        assertEquals("李四", runner.server.posts.get(3).get("name"));
    }

    @Test
    public void authWithoutRealAuthDoesNothing() throws Exception {
        // Without realAuth, startAuth neither replies nor contacts the server.
        assertTrue(runner.call("startAuth", params("")).replies.isEmpty());
        assertTrue(runner.server.posts.isEmpty());
    }

    @Test
    public void badLivenessParametersReplyParamError() throws Exception {
        // The cases are: actionNum above the number of listed actions, a space in the list, a
        // non-digit action, and a compareImage that is not base64. Each must be refused before any
        // post, which the final assertion checks.
        String[][] cases = {{"startLiveness", "\"actionNum\":3,\"actions\":\"1,2\""}, {"startLiveness", "\"actions\":\"1, 3\""},
                {"startAuth", "\"realAuth\":true,\"actions\":\"1,a\""}, {"startLiveness", "\"compareImage\":\"not base64!\""}};
        for (String[] c : cases) {
            assertEquals(c[1], ErrorCode.PARAM_ERROR.getCode(), reply(c[0], "\"livenessOperation\":{" + c[1] + "}").getInt("resultCode"));
        }
        assertTrue(runner.server.posts.isEmpty());
    }
}
