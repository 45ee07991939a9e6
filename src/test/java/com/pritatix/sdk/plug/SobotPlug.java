package com.pritatix.sdk.plug;

import android.app.Activity;

import com.pritatix.sdk.callback.Callable;

// A customer-service plug-in as a game adds it.
public class SobotPlug implements IToolPlug {
    public void start(Activity activity, String data, Callable<String> callback) {
    }

    public void close() {
    }

    public void register(String userJson) {
    }
}
