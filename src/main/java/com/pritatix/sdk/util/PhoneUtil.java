/*
 * Reads the battery fraction from the sticky battery broadcast without keeping a receiver
 * registered.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class PhoneUtil {

    /**
     * 当前电量占比(0~1)，取不到时为0
     */
    public static float getBattery(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0f;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return 0f;
        }
        // Divides in float, so level 45 with scale 100 gives 0.45.
        return level / (float) scale;
    }
}
