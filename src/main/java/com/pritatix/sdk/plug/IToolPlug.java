/*
 * Plugin contract that PlugManager instantiates by reflection. start runs the plugin with optional
 * data and an asynchronous result callback, close releases it, and register receives a newly
 * registered account's JSON.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;

import com.pritatix.sdk.callback.Callable;

/**
 * 插件接口：游戏接入的插件类名为 com.pritatix.sdk.plug.<Name>Plug
 */
public interface IToolPlug {
    void start(Activity activity, String data, Callable<String> callback);

    void close();

    void register(String userJson);
}
