/*
 * Opens the AihelpChat customer-service screen using the appKey from the server's "aihelp" plugin
 * config and the current username. It ignores data and the callback, and close and register do
 * nothing.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;

import com.aihelp.AihelpChat;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;

import java.util.Map;

/**
 * AIHelp客服插件：以服务端插件配置aihelp的appKey为当前登录玩家打开客服
 */
public class AihelpPlug implements IToolPlug {

    @Override
    public void start(Activity activity, String data, Callable<String> callback) {
        Map<String, Object> config = SdkConfigManager.getInstanse().getPlugConfig("aihelp");
        UserBean user = PritatixUserManager.getInstance().getLoginUser();
        // A missing config passes a null key; with no login user the username is "".
        AihelpChat.open(activity, config == null ? null : (String) config.get("appKey"),
                user == null ? "" : user.getUsername());
    }

    @Override
    public void close() {
    }

    /**
     * 客服无需处理新注册账号
     */
    @Override
    public void register(String userJson) {
    }
}
