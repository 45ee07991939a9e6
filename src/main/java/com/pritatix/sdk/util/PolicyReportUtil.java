/*
 * Keeps two JSON lists of failed report requests, one per key, in a private SharedPreferences
 * file. saveFailedReport appends a url with its params. resend posts every stored entry again on
 * background threads, and each reply whose status is STATUS_SUCCESS removes that entry through
 * remove. Entries whose resend fails or whose reply does not parse stay stored for the next call.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritatix.sdk.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 保存发送失败的协议授权上报和登录设备上报，下次初始化时补发，补发成功的删除
 */
public class PolicyReportUtil {
    private static final String FILE = "policy_report_file";
    private static final String KEY_POLICY = "failed_policy";
    private static final String KEY_LOGIN = "failed_login_policy";
    private static PolicyReportUtil instance;
    private final Gson gson = new Gson();

    public static synchronized PolicyReportUtil getInstance() {
        if (instance == null) {
            instance = new PolicyReportUtil();
        }
        return instance;
    }

    /**
     * @param login true为登录设备上报，false为协议授权上报
     */
    public synchronized void saveFailedReport(Context context, boolean login, String url, Map<String, Object> params) {
        String key = login ? KEY_LOGIN : KEY_POLICY;
        List<FailedReport> list = load(context, key);
        FailedReport report = new FailedReport();
        report.url = url;
        report.params = params;
        list.add(report);
        // Read, append and write all happen under the instance lock, as in remove, so a save and a
        // removal cannot overwrite each other's list.
        SharedPreferencesUtil.put(context, FILE, key, gson.toJson(list));
    }

    public void reportFailedPolicyLog(Context context) {
        resend(context, KEY_POLICY);
    }

    public void reportFailedLoginPolicyLog(Context context) {
        resend(context, KEY_LOGIN);
    }

    private void resend(final Context context, final String key) {
        for (final FailedReport report : load(context, key)) {
            // Each entry is posted on its own with 5 s timeouts, so replies and removals can come
            // back in any order.
            HttpUtils.asyncPost(report.url, report.params, null, 5000, 5000, arg -> {
                BaseBean bean = JsonUtil.getInstance().fromJson(arg, BaseBean.class);
                if (bean != null && BaseConstantUtil.STATUS_SUCCESS.equals(bean.getStatus())) {
                    remove(context, key, report);
                }
            });
        }
    }

    /**
     * Reloads the stored list instead of reusing the one resend iterated, so entries saved in the
     * meantime survive. An entry is matched by its JSON text, and only the first match is removed,
     * so one success removes only one of two identical entries.
     */
    private synchronized void remove(Context context, String key, FailedReport report) {
        List<FailedReport> list = load(context, key);
        String json = gson.toJson(report);
        for (int i = 0; i < list.size(); i++) {
            if (gson.toJson(list.get(i)).equals(json)) {
                list.remove(i);
                break;
            }
        }
        SharedPreferencesUtil.put(context, FILE, key, gson.toJson(list));
    }

    private List<FailedReport> load(Context context, String key) {
        String json = (String) SharedPreferencesUtil.get(context, FILE, key, "");
        List<FailedReport> list = PreCheck.isAnyBlank(json) ? null
                : gson.fromJson(json, new TypeToken<List<FailedReport>>() {
        }.getType());
        // A missing key, a blank string or a JSON null all give an empty mutable list that callers
        // can append to.
        return list == null ? new ArrayList<>() : list;
    }

    private static class FailedReport {
        String url;
        Map<String, Object> params;
    }
}
