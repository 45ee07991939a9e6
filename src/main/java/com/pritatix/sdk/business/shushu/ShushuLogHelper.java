/*
 * Singleton that turns analytics events into log reports: each public method builds a field map,
 * and event adds the event name under the event key and sends it through LogReportHttpUtils as a
 * shushu report. Events cover SDK init, login start and result, view display, and setting or
 * clearing the current user.
 */
package com.pritatix.sdk.business.shushu;

import android.app.Activity;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.util.LogReportHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 数数分析事件，作为日志上报发送
 */
public class ShushuLogHelper {
    private static ShushuLogHelper instance;

    public static synchronized ShushuLogHelper getInstance() {
        if (instance == null) {
            instance = new ShushuLogHelper();
        }
        return instance;
    }

    public void initReport(Activity activity) {
        event(activity, "sdk_init", new HashMap<>());
    }

    public void firstLoginReport(Activity activity, boolean beforeInit) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("beforeInit", beforeInit);
        event(activity, "sdk_login_start", fields);
    }

    public void ssLoginResultLog(Activity activity, boolean success, String loginType, String memo) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("success", success);
        fields.put("loginType", loginType);
        fields.put("memo", memo);
        event(activity, "sdk_login_result", fields);
    }

    public void viewReport(Activity activity, String viewName, String extra) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("view", viewName);
        fields.put("extra", extra);
        event(activity, "sdk_view", fields);
    }

    public void userSet(Activity activity, UserBean user) {
        Map<String, Object> fields = new HashMap<>();
        // user must not be null; only sid and username are sent.
        fields.put("sid", user.getSid());
        fields.put("username", user.getUsername());
        event(activity, "user_set", fields);
    }

    public void userUnset(Activity activity) {
        event(activity, "user_unset", new HashMap<>());
    }

    private void event(Activity activity, String name, Map<String, Object> fields) {
        // Writes into the caller's map, so a field already named event is overwritten by the event
        // name.
        fields.put("event", name);
        LogReportHttpUtils.report(activity, "shushu", fields);
    }
}
