// Stand-in for the TapTap anti-addiction UI SDK's AntiAddictionUIKit (a compliance service): startup
// answers the init callback at once with 500 (the player may play); play time is not limited here.
package com.tapsdk.antiaddictionui;

import android.app.Activity;

import com.tapsdk.antiaddiction.Config;

import java.util.HashMap;

public class AntiAddictionUIKit {

    private static AntiAddictionUICallback callback;

    /**
     * The activity and config are ignored here; TapTap's init uses the config's client id.
     */
    public static void init(Activity activity, Config config, AntiAddictionUICallback callback) {
        AntiAddictionUIKit.callback = callback;
    }

    public static void startup(Activity activity, String userId) {
        if (callback != null) {
            callback.onCallback(500, new HashMap<>());
        }
    }

    public static void enterGame() {
    }

    public static void leaveGame() {
    }

    public static void exit() {
    }
}
