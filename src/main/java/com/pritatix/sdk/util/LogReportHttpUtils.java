/*
 * report takes game and channel from the bundled properties and gets the shared device and package
 * fields from getSDKParams. It then adds the type and the caller's fields and passes the JSON text
 * to doReport. doReport posts that text as the data form field beside game, and the reply is only
 * logged.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.channel.PritatixService;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志上报（日志监控服务）
 */
public class LogReportHttpUtils {
    /**
     * 上报的公共参数，未配置游戏时为null
     */
    public static Map<String, Object> getSDKParams(Context context, String game, String product, String channelNo) {
        // With no game configured, nothing is reported, because report stops on this null.
        if (PreCheck.isAnyBlank(game)) {
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("game", game);
        params.put("product", product);
        params.put("channelNo", channelNo);
        params.put("packageName", context.getPackageName());
        params.put("device", Build.MANUFACTURER + " " + Build.MODEL);
        params.put("os", "android " + Build.VERSION.RELEASE);
        return params;
    }

    public static void doReport(Context context, String url, String json, String game) {
        Map<String, Object> params = new HashMap<>();
        params.put("game", game);
        params.put("data", json);
        // Uses 5 s connect and read timeouts; the outcome, body or NETWORK_BAD_MSG, only goes to
        // the debug log.
        HttpUtils.asyncPost(url, params, null, 5000, 5000, arg ->
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "日志上报结果：" + arg));
    }

    /**
     * 以type类型上报一条日志到日志监控服务
     */
    public static void report(Context context, String type, Map<String, Object> fields) {
        String game = PropertiesUtil.getPropertiesValue("game");
        Map<String, Object> params = getSDKParams(context, game, game, PropertiesUtil.getPropertiesValue("channelNo"));
        if (params == null) {
            return;
        }
        params.put("type", type);
        // Caller fields are added after the common ones, so a caller key such as game or device
        // overrides them.
        params.putAll(fields);
        doReport(context, SdkConfigManager.getInstanse().getLogmonitorUrl() + PritatixService.LOG_MONITOR_ACTIVATE,
                new Gson().toJson(params), game);
    }
}
