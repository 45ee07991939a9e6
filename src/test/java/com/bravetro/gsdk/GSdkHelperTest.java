/*
 * Drives GSdkHelper against the scripted Dart side from GSdkTestBase. Init and method calls must
 * reach Dart as method:arguments records, and Dart's answers must come back through the callbacks.
 * Calls from Dart must update the cache, start the Flutter activity and show toasts.
 */
package com.bravetro.gsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GSdkHelperTest extends GSdkTestBase {
    /**
     * One-slot holder that the result callbacks write into; each test reads it after its call.
     */
    private final String[] got = new String[1];

    @Test
    public void initCachesEngineAndSendsConfigToDart() {
        dartAnswers.put("config", "{\"ok\":1}");
        assertTrue(helper.Init(activity, "{\"game\":\"g\"}", res -> got[0] = res));
        // The engine must be cached under "GSdk" and backed by the executor the scripted Dart
        // program received.
        assertSame(dart, FlutterEngineCache.getInstance().get("GSdk").getDartExecutor());
        assertEquals(Collections.singletonList("config:{\"game\":\"g\"}"), dartCalls);
        assertEquals("{\"ok\":1}", got[0]);
    }

    @Test
    public void callMethodNeedsInitAndPassesPreInvoke() {
        // Before Init, a call is refused and sends nothing to Dart.
        assertFalse(helper.CallMethod("pay", "{}"));
        helper.Init(activity, "{}");
        dartAnswers.put("pay", "{\"paid\":1}");
        assertTrue(helper.CallMethod("pay", "{\"n\":1}", res -> got[0] = res));
        assertEquals("{\"paid\":1}", got[0]);
        // A pre-invoke hook that returns false blocks the call, which is why the recorded calls
        // end with the first pay.
        GSdkEngine.GEngine().SetPreInvoke("pay", json -> false);
        assertFalse(helper.CallMethod("pay", "{\"n\":2}"));
        assertEquals(Arrays.asList("config:{}", "pay:{\"n\":1}"), dartCalls);
    }

    @Test
    public void dartUpdatesCache() {
        helper.Init(activity, "{}");
        String profile = "{\"name\":\"profile\",\"json\":\"{\\\"uid\\\":7}\"}";
        // quote embeds the profile object as a JSON string value of data; an update with code 0 is
        // applied.
        dart.callPlatform(CHANNEL, "UpdateCache", "{\"code\":0,\"data\":" + quote(profile) + "}", null);
        assertEquals("{\"uid\":7}", helper.GetCurrentProfile());
        // An update with code 1 is ignored, so the profile keeps uid 7 and the config stays what
        // Init sent.
        dart.callPlatform(CHANNEL, "UpdateCache", "{\"code\":1,\"data\":" + quote(profile.replace("7", "8")) + "}", null);
        assertEquals("{\"uid\":7}", helper.GetCurrentProfile());
        assertEquals("{}", helper.GetCurrentConfig());
    }

    @Test
    public void dartActiveStartsFlutterActivity() {
        helper.Init(activity, "{}");
        dart.callPlatform(CHANNEL, "Active", "{}", null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlutterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("GSdk", intent.getStringExtra("cached_engine_id"));
        assertEquals("transparent", intent.getStringExtra("background_mode"));
    }

    @Test
    public void initByUnityUsesUnityActivity() {
        UnityPlayer.currentActivity = null;
        // Without a current Unity activity, InitByUnity fails and sends nothing, so only the
        // second helper's config reaches Dart.
        assertFalse(helper.InitByUnity("{}"));
        UnityPlayer.currentActivity = activity;
        assertTrue(new GSdkHelper().InitByUnity("{}"));
        assertSame(activity, GSdkEngine.GEngine().HostActivity());
        assertEquals(Collections.singletonList("config:{}"), dartCalls);
    }

    @Test
    public void toastShows() {
        helper.Init(activity, "{}");
        GSdkUtils.GToast("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
    }

    private static String quote(String s) {
        // Escapes backslashes before quotes so the added escapes are not doubled; for example, a"b
        // becomes "a\"b".
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
