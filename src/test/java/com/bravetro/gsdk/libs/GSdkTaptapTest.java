/*
 * Checks the Tap login path of GSdkHelper. A login signs in through TapLoginHelper, then forwards
 * the union id and token parts to Dart as loginAct. Logout calls logoutAct and clears the Tap
 * profile. The test-qualification flag decides whether login gets past the toast.
 */
package com.bravetro.gsdk.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravetro.gsdk.GSdkTestBase;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.TapLoginHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GSdkTaptapTest extends GSdkTestBase {
    private final String[] got = new String[1];

    @Before
    public void initByTaptap() {
        // TapLoginHelper state is static, so each test first logs it out and resets the
        // qualification flag.
        TapLoginHelper.logout();
        TapLoginHelper.testQualification = true;
        dartAnswers.put("loginAct", "{\"sid\":\"s1\"}");
        dartAnswers.put("logoutAct", "{\"out\":1}");
        assertTrue(helper.InitByTaptap(activity,
                "{\"clientID\":\"cid\",\"openAntiAddiction\":true,\"testQualification\":true}"));
    }

    @Test
    public void loginSignsInTapThenLoginActThenLogout() {
        // The call returns false, so the test checks the Dart record and the callback for the
        // result.
        assertFalse(helper.CallMethod("login", "{}", res -> got[0] = res));
        String id = TapLoginHelper.getCurrentProfile().getUnionid();
        AccessToken token = TapLoginHelper.getCurrentAccessToken();
        String act = "loginAct:{\"account\":\"" + id + "\",\"kid\":\"" + token.kid + "\",\"mac_key\":\"" + token.mac_key + "\"}";
        assertEquals(act, dartCalls.get(1));
        assertEquals("{\"sid\":\"s1\"}", got[0]);
        assertEquals("该玩家已具有篝火测试资格", ShadowToast.getTextOfLatestToast());

        assertTrue(helper.CallMethod("logout", "{}", res -> got[0] = res));
        assertEquals("logoutAct:{}", dartCalls.get(2));
        assertEquals("{\"out\":1}", got[0]);
        assertNull(TapLoginHelper.getCurrentProfile());
    }

    @Test
    public void noTestQualificationStopsLogin() {
        TapLoginHelper.testQualification = false;
        helper.CallMethod("login", "{}", res -> got[0] = res);
        assertEquals("该玩家不具备篝火测试资格", ShadowToast.getTextOfLatestToast());
        // Only the init call reached Dart, and the callback never ran.
        assertEquals(1, dartCalls.size());
        assertNull(got[0]);
    }
}
