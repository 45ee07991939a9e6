/*
 * Logging, toasts, UI-thread dispatch and lookup of Unity's current activity. RunOnUiThread is the
 * shared dispatcher: the async form posts and returns at once, while the sync form blocks the
 * caller on a latch until the task ends or eight seconds pass. The engine and TapTap code route
 * all channel and setup work through these helpers.
 */
package com.bravetro.gsdk;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.bravetro.gsdk.store.GHandler;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GSdkUtils {

    private static Activity _unityActivity = null;

    public static void GLog(String log) {
        Log.w("[GSdk-Native]", log);
    }

    public static void GToast(String str) {
        Log.w("[GSdk-Native]", "GToast: " + str);
        // Uses the engine's host activity as the toast context.
        Toast.makeText(GSdkEngine.GEngine().HostActivity(), str, Toast.LENGTH_SHORT).show();
    }

    public static boolean RunOnUiThread(Activity activity, GHandler handler, int wait, Boolean sync) {
        if (activity == null) {
            GLog("RunOnUiThread:activity:NotInitialized:");
            return false;
        }

        // Async mode ignores wait and returns true once posted, whatever the handler later does.
        if (!sync) {
            activity.runOnUiThread(handler::Invoke);
            return true;
        }

        // The latch opens only after the handler returns normally; on the UI thread itself,
        // runOnUiThread runs the task at once, so the await below returns true immediately.
        final CountDownLatch latch = new CountDownLatch(1);
        activity.runOnUiThread(() -> {
            handler.Invoke();
            latch.countDown();
        });
        try {
            // True only if the task finished within wait seconds; after a timeout the task may
            // still run later.
            return latch.await(wait, TimeUnit.SECONDS);
        } catch (Exception ex) {
            GLog("Init:Exception:" + ex.getMessage());
        }
        return false;
    }

    public static boolean RunOnUiThreadAsync(Activity activity, GHandler handler) {
        return RunOnUiThread(activity, handler, 8, false);
    }

    public static boolean RunOnUiThreadSync(Activity activity, GHandler handler) {
        return RunOnUiThread(activity, handler, 8, true);
    }

    public static Activity UnityActivity() {
        // Once found, the activity is cached; failures are logged, return null and are retried on
        // the next call.
        if (_unityActivity == null) {
            try {
                Class<?> unityClass = Class.forName("com.unity3d.player.UnityPlayer");
                Field activityField = unityClass.getDeclaredField("currentActivity");
                // currentActivity is read as a static field, so the argument passed to get is
                // ignored.
                _unityActivity = (Activity) activityField.get(unityClass);
            } catch (ClassNotFoundException ex) {
                GLog("UnityActivity:ClassNotFoundException:" + ex.getMessage());
            } catch (IllegalAccessException ex) {
                GLog("UnityActivity:IllegalAccessException:" + ex.getMessage());
            } catch (NoSuchFieldException ex) {
                GLog("UnityActivity:NoSuchFieldException:" + ex.getMessage());
            }
        }
        return _unityActivity;
    }

}
