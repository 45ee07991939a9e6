/*
 * Posts a cancel-destroy request to the account server with the user's sid and username, using
 * 5000/5000 timeout arguments. The raw response body goes to the callback unchanged.
 */
package com.pritatix.sdk.channel.pritatix.model;

import android.app.Activity;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class CommonHttpService {
    /**
     * Path appended to the account base URL from SdkConfigManager.
     */
    private static final String CANCEL_DESTROY_ACTION = "/sdk/cancelDestroy";

    /**
     * 取消账号注销，回调响应体（成功时code为0）
     */
    public static void cancelDestroy(Activity activity, UserBean user, Callable<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("sid", user.getSid());
        params.put("username", user.getUsername());
        HttpUtils.asyncPost(SdkConfigManager.getInstanse().getAccountUrl() + CANCEL_DESTROY_ACTION,
                params, null, 5000, 5000, callback);
    }
}
