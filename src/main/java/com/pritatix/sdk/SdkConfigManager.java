/*
 * Process-wide singleton holding the SDK's server configuration and login state. init posts game,
 * channel and package name to the account server's init path; on a success status the parsed
 * config replaces the current one and Observable observers are notified, which is how channel
 * services learn that config is ready, while a failed or unparsable reply only logs and shows a
 * toast and keeps the old config. The other methods read that config or properties values, record
 * privacy consent in SharedPreferences and marker files, and send privacy and log reports.
 * mContext is captured by init or setLoginUser and is needed by the marker-file methods.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.LogReportHttpUtils;
import com.pritatix.sdk.util.PolicyReportUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * SDK配置：初始化时向服务端拉取渠道及插件配置，成功后通知观察者（渠道服务）
 */
public class SdkConfigManager extends Observable {
    private static final String INIT_ACTION = "/sdk/init";
    private static final String POLICY_ACTION = "/sdk/policy";
    /**
     * Created lazily by getInstanse; the method is synchronized so concurrent first calls still
     * get one instance.
     */
    private static SdkConfigManager instance;

    private Context mContext;
    private UserBean mLoginUser;
    /**
     * Starts as an empty config so the getters work before init returns; it is replaced wholesale
     * only by a successful init reply.
     */
    private SdkConfig mConfig = new SdkConfig();

    public static synchronized SdkConfigManager getInstanse() {
        if (instance == null) {
            instance = new SdkConfigManager();
        }
        return instance;
    }

    public void init(final Activity activity) {
        mContext = activity.getApplicationContext();
        Map<String, Object> params = new HashMap<>();
        params.put("game", PropertiesUtil.getPropertiesValue("game"));
        params.put("channelNo", PropertiesUtil.getPropertiesValue("channelNo"));
        params.put("packageName", activity.getPackageName());
        // Both timeouts are 10000; the callback receives the raw reply text and parses it itself.
        HttpUtils.asyncPost(getAccountUrl() + INIT_ACTION, params, null, 10000, 10000, arg -> {
            SdkConfig config = JsonUtil.getInstance().fromJson(arg, SdkConfig.class);
            if (config == null || !BaseConstantUtil.STATUS_SUCCESS.equals(config.getStatus())) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "SDK初始化失败：" + arg);
                ToastUtils.show(ResUtil.getString(activity, ResId.string.lt_network_abnormal_msg));
                return;
            }
            mConfig = config;
            // setChanged is required before notifyObservers, or Observable skips the notification.
            setChanged();
            notifyObservers();
        });
    }

    public Map<String, Object> getChannelConfig(String channel) {
        // A missing map or missing channel yields a fresh empty map, never null, so callers can
        // read keys directly; when present, the map returned is the one held in the config.
        Map<String, Object> map = mConfig.channelConfig == null ? null : mConfig.channelConfig.get(channel);
        return map == null ? new HashMap<>() : map;
    }

    public Map<String, Object> getPlugConfig(String plug) {
        // Unlike getChannelConfig, this returns null when either the map or the plugin entry is
        // missing, so callers must check.
        return mConfig.plugConfig == null ? null : mConfig.plugConfig.get(plug);
    }

    /**
     * 服务端配置中开启的插件名称
     */
    public List<String> getPlugs() {
        // Returns a copy, so callers cannot change the config's list, and an empty list when the
        // server sent none.
        return mConfig.plugs == null ? Collections.emptyList() : new ArrayList<>(mConfig.plugs);
    }

    public String getRecordBattery() {
        return PropertiesUtil.getPropertiesValue("recordBattery");
    }

    public String getAccountUrl() {
        return PropertiesUtil.getPropertiesValue("accountUrl");
    }

    public String getLogmonitorUrl() {
        return PropertiesUtil.getPropertiesValue("logmonitorUrl");
    }

    public void setLoginUser(Activity activity, UserBean user) {
        mContext = activity.getApplicationContext();
        // Also refreshes mContext, so the marker-file methods have a context even if init never
        // ran in this process.
        mLoginUser = user;
    }

    public String getLoginSid() {
        // Empty string, not null, when nobody has logged in.
        return mLoginUser == null ? "" : mLoginUser.getSid();
    }

    public boolean isPrivacyPolicyExist(Activity activity, String file, String key) {
        // Defaults to false when the key was never stored.
        return (Boolean) SharedPreferencesUtil.get(activity, file, key, false);
    }

    public void addAgreePrivacyPolicy(Activity activity, String file, String key) {
        SharedPreferencesUtil.put(activity, file, key, true);
    }

    /**
     * 协议授权是否已上报（应用files目录下的标记文件）
     */
    public boolean isPrivacyPolicyReport(String fileName) {
        // False while mContext is unset, so before init or setLoginUser every policy counts as not
        // yet reported.
        return mContext != null && new File(mContext.getFilesDir(), fileName).exists();
    }

    public void addAgreePrivacyPolicyRecord(String fileName) {
        try {
            // Creates an empty marker file; createNewFile returns false without error if it
            // already exists, so repeating the call changes nothing, and any exception is only
            // logged.
            new File(mContext.getFilesDir(), fileName).createNewFile();
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "记录协议上报失败", e);
        }
    }

    /**
     * 上报协议授权结果
     *
     * @param status 1同意 2拒绝
     * @param type   1用户协议 2隐私政策
     */
    public void reportPrivacyPolicyPermission(UserBean user, boolean isRegister, String status, String type,
                                              final Callable callable) {
        // The map is final because the same map is handed to PolicyReportUtil for resending if the
        // report fails.
        final Map<String, Object> params = new HashMap<>();
        params.put("sid", user.getSid());
        params.put("username", user.getUsername());
        params.put("game", PropertiesUtil.getPropertiesValue("game"));
        params.put("channelNo", PropertiesUtil.getPropertiesValue("channelNo"));
        // isRegister is sent as 1 or 0, not as a boolean.
        params.put("isRegister", isRegister ? 1 : 0);
        params.put("status", status);
        params.put("type", type);
        final String url = getAccountUrl() + POLICY_ACTION;
        // The context is captured at send time, so the callback uses it even if mContext changes
        // before the reply.
        final Context context = mContext;
        HttpUtils.asyncPost(url, params, null, 5000, 5000, arg -> {
            BaseBean bean = JsonUtil.getInstance().fromJson(arg, BaseBean.class);
            // callable only runs on a success status; any other reply, including an unparsable
            // one, is saved through PolicyReportUtil with false as its second argument, where
            // device reports pass true.
            if (bean != null && BaseConstantUtil.STATUS_SUCCESS.equals(bean.getStatus())) {
                if (callable != null) {
                    callable.call(arg);
                }
            } else {
                PolicyReportUtil.getInstance().saveFailedReport(context, false, url, params);
            }
        });
    }

    public void firstLoginLog(Activity activity, String step) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("step", step);
        // Sent as a firstLogin log with the step as its only field.
        LogReportHttpUtils.report(activity, "firstLogin", fields);
    }

    public void loginErrorLog(Activity activity, String memo) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("error", memo);
        LogReportHttpUtils.report(activity, "loginError", fields);
    }

    /**
     * Parsed from the init reply; status and message come from BaseBean, and any of the three
     * fields may be null when the reply lacks them.
     */
    private static class SdkConfig extends BaseBean {
        Map<String, Map<String, Object>> channelConfig;
        Map<String, Map<String, Object>> plugConfig;
        List<String> plugs;
    }
}
