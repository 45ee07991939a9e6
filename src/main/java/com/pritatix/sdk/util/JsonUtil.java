/*
 * A lazily created singleton around one Gson instance; fromJson swallows parse errors, so callers
 * only need a null check.
 */
package com.pritatix.sdk.util;

import com.google.gson.Gson;

public class JsonUtil {
    private static JsonUtil instance;
    private final Gson gson = new Gson();

    public static synchronized JsonUtil getInstance() {
        if (instance == null) {
            instance = new JsonUtil();
        }
        return instance;
    }

    /**
     * 文本无法解析时返回null
     */
    public <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            // Only the offending text is logged, not the exception.
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "json解析失败：" + json);
            return null;
        }
    }
}
