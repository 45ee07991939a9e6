/*
 * Shared setup for the GSdk tests: each test starts with a fresh scripted Dart handler, empty call
 * records and answers, and a newly created Robolectric activity.
 */
package com.bravetro.gsdk;

import android.app.Activity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Plays the Dart program: records each call as "method:arguments" and answers from dartAnswers.
// Robolectric keeps statics across tests, so the engine singleton and the Unity cache are reset.
@RunWith(RobolectricTestRunner.class)
public abstract class GSdkTestBase {
    protected static final String CHANNEL = "GSdkMethodChannel";
    protected final List<String> dartCalls = new ArrayList<>();
    protected final Map<String, Object> dartAnswers = new HashMap<>();
    protected final GSdkHelper helper = new GSdkHelper();
    protected DartExecutor dart;
    protected Activity activity;

    @Before
    public void resetAndPlayDart() throws Exception {
        set(GSdkEngine.GEngine(), GSdkEngine.class, "_hasInit", false);
        set(null, GSdkUtils.class, "_unityActivity", null);
        // The registered program receives each DartExecutor; keeping it in dart lets tests call
        // into the platform side through callPlatform.
        DartExecutor.setDartProgram(d -> {
            dart = d;
            d.setDartHandler(CHANNEL, (call, result) -> {
                dartCalls.add(call.method + ":" + call.arguments);
                if (dartAnswers.containsKey(call.method)) {
                    result.success(dartAnswers.get(call.method));
                } else {
                    // A method without a scripted answer reports not implemented, but its call is
                    // still recorded in dartCalls.
                    result.notImplemented();
                }
            });
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void set(Object target, Class<?> clz, String name, Object value) throws Exception {
        // Sets private fields by reflection; a null target sets a static field.
        Field f = clz.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
