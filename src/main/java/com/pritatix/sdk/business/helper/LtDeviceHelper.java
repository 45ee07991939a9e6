/*
 * Singleton that reports device events to the account server's device path on login and on logout.
 * Both go through report, which starts from the parameter map LogReportHttpUtils builds, adds sid
 * and type, and posts it with 5000 timeouts. Only failed login reports are kept for resending
 * through PolicyReportUtil; a failed logout report is dropped.
 */
package com.pritatix.sdk.business.helper;

import android.app.Activity;
import android.content.Context;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.LogReportHttpUtils;
import com.pritatix.sdk.util.PolicyReportUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.Map;

/**
 * 登录、注销时的设备上报
 */
public class LtDeviceHelper {
    private static final String DEVICE_ACTION = "/sdk/device";
    private static LtDeviceHelper instance;

    public static synchronized LtDeviceHelper getInstance() {
        if (instance == null) {
            instance = new LtDeviceHelper();
        }
        return instance;
    }

    /**
     * 登录设备上报，失败的保存下来由PolicyReportUtil补发
     */
    public void loginReportLtDevice(Activity activity, String sid) {
        report(activity, sid, "login");
    }

    public void logoutReportLtDevice(Activity activity, String sid) {
        report(activity, sid, "logout");
    }

    private void report(Activity activity, String sid, final String type) {
        final Context context = activity.getApplicationContext();
        String game = PropertiesUtil.getPropertiesValue("game");
        final Map<String, Object> params = LogReportHttpUtils.getSDKParams(context, game, game,
                PropertiesUtil.getPropertiesValue("channelNo"));
        // A null map from getSDKParams ends the report silently, so nothing is sent or saved.
        if (params == null) {
            return;
        }
        params.put("sid", sid);
        params.put("type", type);
        final String url = SdkConfigManager.getInstanse().getAccountUrl() + DEVICE_ACTION;
        HttpUtils.asyncPost(url, params, null, 5000, 5000, arg -> {
            BaseBean bean = JsonUtil.getInstance().fromJson(arg, BaseBean.class);
            // A failure means an unparsable reply or a non-success status; the saved entry keeps
            // the url and the same params map, with true as the second argument.
            if ("login".equals(type) && (bean == null || !BaseConstantUtil.STATUS_SUCCESS.equals(bean.getStatus()))) {
                PolicyReportUtil.getInstance().saveFailedReport(context, true, url, params);
            }
        });
    }
}
