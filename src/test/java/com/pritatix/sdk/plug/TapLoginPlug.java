package com.pritatix.sdk.plug;

import android.app.Activity;

import com.pritatix.sdk.callback.Callable;

// The game's TapTap login plug-in, as a test adds it: signs in the Tap user "tap123" at once.
public class TapLoginPlug implements IToolPlug {
    public static boolean closed;

    public void start(Activity activity, String data, Callable<String> callback) {
        closed = false;
        callback.call("{\"status\":\"1\",\"openId\":\"tap123\"}");
    }

    public void close() {
        closed = true;
    }

    public void register(String userJson) {
    }
}
