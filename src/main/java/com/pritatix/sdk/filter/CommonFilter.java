/*
 * Adds a loginMode field to the login result JSON before it reaches the game.
 */
package com.pritatix.sdk.filter;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import org.json.JSONObject;

/**
 * 登录回调给游戏前的结果加工
 */
public class CommonFilter {
    private static CommonFilter instance;

    public static synchronized CommonFilter getInstanse() {
        if (instance == null) {
            instance = new CommonFilter();
        }
        return instance;
    }

    /**
     * 在登录结果中加入登录方式
     */
    public String loginCallBackFilter(String loginMode, String result) {
        try {
            JSONObject json = new JSONObject(result);
            // A null mode is stored as "", so the key is always present; any existing loginMode is
            // overwritten.
            json.put("loginMode", loginMode == null ? "" : loginMode);
            return json.toString();
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "登录结果处理失败", e);
            // A result that is not JSON is logged and returned unchanged, without loginMode.
            return result;
        }
    }
}
