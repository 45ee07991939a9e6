/*
 * Thin wrappers over Android Log, a check for the SDK's own channel number, and a process-wide
 * double-click guard.
 */
package com.pritatix.sdk.util;

import android.os.SystemClock;
import android.util.Log;

public class BaseUtil {
    /* SDK自有渠道的渠道号 */
    private static final String OFFICIAL_CHANNEL_NO = "110001";
    private static final long FAST_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    public static void logDebugMsg(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logErrorMsg(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logErrorMsg(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static boolean isOfficial(String channelNo) {
        return OFFICIAL_CHANNEL_NO.equals(channelNo);
    }

    /**
     * 距上一次调用不足FAST_CLICK_INTERVAL毫秒时为重复点击
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // The first call only records the time, because lastClickTime starts at 0. For example,
        // calls at 1000 ms and 1300 ms return false and then true, and every call, fast or not,
        // moves the mark.
        boolean fast = lastClickTime > 0 && now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
