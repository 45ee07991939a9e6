/*
 * Runs a TapTap login with the clientId from the server's "taplogin" plugin config. It registers a
 * one-shot result callback, starts login with the "basic_info" scope, and maps the result to JSON:
 * success gives STATUS_SUCCESS with the profile unionid as openId, cancel gives "0", and error
 * gives STATUS_FAIL. close logs out of the TapTap session.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * TapTap登录插件：以服务端插件配置taplogin的clientId登录TapTap，
 * 成功回调{"status":"1","openId":"<unionid>"}，取消或失败回调其他状态
 */
public class TapLoginPlug implements IToolPlug {

    @Override
    public void start(Activity activity, String data, final Callable<String> callback) {
        Map<String, Object> config = SdkConfigManager.getInstanse().getPlugConfig("taplogin");
        // The login helper is initialised again on every start; without a config the clientId is
        // null.
        TapLoginHelper.init(activity, config == null ? null : (String) config.get("clientId"));
        // A callback is registered for each start; result unregisters it, so each start reports
        // once.
        TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginSuccess(AccessToken accessToken) {
                result(callback, BaseConstantUtil.STATUS_SUCCESS, TapLoginHelper.getCurrentProfile().getUnionid());
            }

            @Override
            public void onLoginCancel() {
                result(callback, "0", null);
            }

            @Override
            public void onLoginError(AccountGlobalError accountGlobalError) {
                // Only the error message is logged; the caller receives just STATUS_FAIL with no
                // openId.
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "TapTap登录失败：" + accountGlobalError.getMessage());
                result(callback, BaseConstantUtil.STATUS_FAIL, null);
            }
        });
        TapLoginHelper.startTapLogin(activity, "basic_info");
    }

    private void result(Callable<String> callback, String status, String openId) {
        // The callback is unregistered before the game's callback runs, so a later start registers
        // a fresh one.
        TapLoginHelper.unregisterLoginCallback();
        Map<String, String> result = new HashMap<>();
        result.put("status", status);
        result.put("openId", openId);
        callback.call(new Gson().toJson(result));
    }

    @Override
    public void close() {
        TapLoginHelper.logout();
    }

    /**
     * TapTap登录无需处理新注册账号
     */
    @Override
    public void register(String userJson) {
    }
}
