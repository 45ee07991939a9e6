/*
 * Holds at most one order-progress dialog in a static field, and checks whether an activity can
 * still show UI.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressUtil {
    private static ProgressDialog payTip;

    /**
     * 支付下单时的进度提示
     */
    public static void showPayTip(Activity activity) {
        // Dismisses any earlier dialog first so two never stack; the new one is indeterminate and
        // the user cannot cancel it.
        dismissPayTip();
        payTip = ProgressDialog.show(activity, null, "正在创建订单...", true, false);
    }

    public static void dismissPayTip() {
        if (payTip != null && payTip.isShowing()) {
            payTip.dismiss();
        }
        payTip = null;
    }

    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
