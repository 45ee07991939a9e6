/*
 * Drives DemoActivity end to end under Robolectric: a scripted Dart handler answers every
 * GSdkMethodChannel call, then the test fills in the login dialog, submits it, accepts the
 * follow-up dialog, and waits for the logout flag. Afterwards it pushes an UpdateCache call from
 * the Dart side and prints the profile the helper then reports. view and waitFor are the polling
 * helpers: view looks only at the latest showing dialog, and waitFor pumps the main looper between
 * checks.
 */
package com.example.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the example under Robolectric: plays the Dart program of the Flutter module and the player who
 * types an account into the login dialog and agrees to the privacy policy.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // The handler must be installed before the activity is built, because onCreate already
        // calls Init and CallMethod; each reply echoes the method name with ok set to true.
        DartExecutor.setDartProgram(dart -> dart.setDartHandler("GSdkMethodChannel",
                (call, result) -> result.success("{\"method\":\"" + call.method + "\",\"ok\":true}")));
        ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).setup();
        DemoActivity activity = controller.get();

        // The dialog appears only after asynchronous init work, so the test polls until the
        // account field exists before typing.
        waitFor(() -> view(activity, "lt_et_account") != null);
        ((TextView) view(activity, "lt_et_account")).setText("demo_player");
        ((TextView) view(activity, "lt_et_password")).setText("123456");
        System.out.println("player types demo_player / 123456 and taps 登录");
        view(activity, "lt_common_submit").performClick();
        waitFor(() -> view(activity, "lt_tv_dialog_message") != null);
        System.out.println("player agrees: " + ((TextView) view(activity, "lt_tv_dialog_message")).getText());
        // The same submit id is clicked again, this time on the newer dialog, because view always
        // resolves against the latest dialog.
        view(activity, "lt_common_submit").performClick();
        waitFor(() -> activity.loggedOut);

        DartExecutor dart = (DartExecutor) io.flutter.embedding.engine.FlutterEngineCache.getInstance()
                .get("GSdk").getDartExecutor();
        // The argument is JSON with code 0 whose data is itself an escaped JSON string holding a
        // name of profile and a json string, shaped like GSdkResponse wrapping GSdkCache; each
        // nesting level doubles the escaping.
        dart.callPlatform("GSdkMethodChannel", "UpdateCache",
                "{\"code\":0,\"data\":\"{\\\"name\\\":\\\"profile\\\",\\\"json\\\":\\\"{\\\\\\\"nick\\\\\\\":\\\\\\\"demo\\\\\\\"}\\\"}\"}", null);
        // Idling the main looper lets the posted UpdateCache work run before the profile is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("flutter profile: " + activity.gsdk.GetCurrentProfile());
        controller.pause().stop().destroy();
    }

    private static android.view.View view(DemoActivity activity, String id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null while no dialog is showing, so callers can poll on null; the id name is
        // resolved through resources at run time.
        return dialog == null || !dialog.isShowing() ? null
                : dialog.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 checks with a 10 ms sleep each, so roughly five seconds plus looper work
        // before giving up.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more because the loop can end on its last pass without having re-tested the
        // condition after the final idle.
        if (!condition.getAsBoolean()) {
            throw new IllegalStateException("the example did not get its answer in time");
        }
    }
}
