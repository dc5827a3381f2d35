/*
 * Tests the pure rules the flows depend on, without the server: the error reply when there is no
 * current activity, id card check digits, Chinese name shape, OCR steps from mode bits, random
 * action choice, liveness command strings, and the mapping of server error codes. The ZQ* activity
 * helpers are called as static methods directly.
 */
package example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.model.SpecifyParms;
import com.belleria.faceu.sdk.common.tool.IdCardUtil;
import com.belleria.faceu.sdk.common.ui.ZQCardInfoActivity;
import com.belleria.faceu.sdk.common.ui.ZQFaceLivenessActivity;
import com.belleria.faceu.sdk.common.ui.ZQIdCardOcrActivity;
import com.belleria.faceu.sdk.inf.ApiCloudAuthEngine;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the flows rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void startWithoutCurrentActivityRepliesProError() throws Exception {
        // org.json accepts single-quoted keys and values here. The web view is built from the
        // application, not from an activity.
        UZModuleContext context = new UZModuleContext(new JSONObject("{appKey:'k',secretKey:'s'}"));
        new ApiCloudAuthEngine(new UZWebView(RuntimeEnvironment.getApplication())).jsmethod_startLiveness(context);
        // The engine replies at once with PRO_ERROR, as the first reply.
        assertEquals(ErrorCode.PRO_ERROR.getCode(), context.replies.get(0).getJSONObject("error").getInt("resultCode"));
    }

    @Test
    public void idCardNumberNeedsItsCheckDigit() {
        // Eighteen characters with a valid final check character are accepted, and a trailing X
        // passes in either case. A wrong check digit, seventeen characters, or an X that is not
        // last are all rejected.
        assertTrue(IdCardUtil.isValidIdCardNo("11010519491231002X"));
        assertTrue(IdCardUtil.isValidIdCardNo("11010519491231002x"));
        assertTrue(IdCardUtil.isValidIdCardNo("110101199003074477"));
        assertFalse(IdCardUtil.isValidIdCardNo("110105194912310021"));
        assertFalse(IdCardUtil.isValidIdCardNo("11010519491231002"));
        assertFalse(IdCardUtil.isValidIdCardNo("1101051949123100X2"));
    }

    @Test
    public void chineseNames() {
        // At least two characters are needed. One middle dot between parts is allowed, but a
        // double dot or a space is not.
        assertTrue(ZQCardInfoActivity.isChineseName("张三"));
        assertTrue(ZQCardInfoActivity.isChineseName("阿·布"));
        assertFalse(ZQCardInfoActivity.isChineseName("张"));
        assertFalse(ZQCardInfoActivity.isChineseName("张··三"));
        assertFalse(ZQCardInfoActivity.isChineseName("张 三"));
    }

    @Test
    public void ocrStepsFollowModeBits() {
        // As these cases show, the two low bits pick the front step (11 gives 2, 01 gives 1, 00
        // none) and bits 4–5 pick the back step (01 gives 3, 11 gives 4, 00 none). For example, 19
        // is 010011, giving steps 2 and 3.
        assertArrayEquals(new int[]{2}, ZQIdCardOcrActivity.ocrSteps(3));
        assertArrayEquals(new int[]{2, 3}, ZQIdCardOcrActivity.ocrSteps(19));
        assertArrayEquals(new int[]{2, 4}, ZQIdCardOcrActivity.ocrSteps(51));
        assertArrayEquals(new int[]{1, 3}, ZQIdCardOcrActivity.ocrSteps(17));
        assertArrayEquals(new int[]{4}, ZQIdCardOcrActivity.ocrSteps(48));
    }

    @Test
    public void livenessChoosesDistinctActionsAndCommands() {
        // A seeded Random keeps the choice repeatable. Three actions drawn from four must all
        // differ.
        List<Integer> actions = ZQFaceLivenessActivity.chooseActions(new HashSet<Integer>(Arrays.asList(1, 2, 3, 4)), 3, new Random(7));
        assertEquals(3, new HashSet<Integer>(actions).size());
        SpecifyParms parms = new SpecifyParms();
        assertEquals("liveness,liveness_detect", ZQFaceLivenessActivity.livenessCommands(parms));
        parms.setCompare(true);
        assertEquals("liveness,liveness_detect,face_compare", ZQFaceLivenessActivity.livenessCommands(parms));
        // With auth and realAuth set, face_compare is dropped even though compare is still on,
        // until needFaceCompare is set.
        parms.setAuth(true);
        parms.setRealAuth(true);
        assertEquals("liveness,liveness_detect,real_auth", ZQFaceLivenessActivity.livenessCommands(parms));
        parms.setNeedFaceCompare(true);
        assertEquals("liveness,liveness_detect,face_compare,real_auth", ZQFaceLivenessActivity.livenessCommands(parms));
    }

    @Test
    public void serverErrorCodesMapToReplyCodes() {
        // The server's expired-order code maps to USER_TIMEOUT, a server exception maps to
        // NET_ERROR, and an image error maps to SERVER_FAIL.
        assertEquals(ErrorCode.USER_TIMEOUT, ErrorCode.fromApiErrorCode("EXPIRED_ORDER_ID"));
        assertEquals(ErrorCode.NET_ERROR, ErrorCode.fromApiErrorCode("SERVER_EXCEPTION"));
        assertEquals(ErrorCode.SERVER_FAIL, ErrorCode.fromApiErrorCode("IMAGE_EMPTY"));
    }
}
