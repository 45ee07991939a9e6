/*
 * Sends login and order requests to the account server and reports every outcome as a Message to
 * the Handler given at construction, so results are handled on that Handler's thread. doSdkLogin
 * picks credentials by mode, then maps the reply to what 0 or what 2 through loginSuccessNotify or
 * loginFailNotify; doSdkPay shows a pay tip and sends what 5 or 6. The Handler must recognise
 * these what codes and the Bundle keys each one carries.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK账号的登录与下单请求，结果以消息发给渠道服务的Handler：
 * 0登录成功(含状态9需激活)，2登录失败，5支付成功，6支付失败，7注销
 */
public class PritatixSdkUser {
    private static final String LOGIN_ACTION = "/sdk/login";
    private static final String PAY_ACTION = "/sdk/pay";
    private final Activity mActivity;
    private final Handler mHandler;

    public PritatixSdkUser(Activity activity, Handler handler) {
        this.mActivity = activity;
        this.mHandler = handler;
    }

    /**
     * 自动登录用sid+token，渠道登录用渠道用户id(userId)，其余用账号密码
     */
    public void doSdkLogin(final UserBean user, final boolean isAuto) {
        final String loginMode = user.getLoginMode();
        Map<String, Object> params = new HashMap<>();
        params.put("game", PropertiesUtil.getPropertiesValue("game"));
        params.put("channelNo", PropertiesUtil.getPropertiesValue("channelNo"));
        params.put("loginMode", loginMode);
        // Automatic login is checked before the mode, so an automatic TAP login still sends sid
        // and token rather than channelUid.
        if (isAuto) {
            params.put("sid", user.getSid());
            params.put("token", user.getToken());
        } else if (PritatixUserManager.TAP_LOGIN_MODE.equals(loginMode)) {
            params.put("channelUid", user.getUserId());
        } else {
            params.put("username", user.getUsername());
            params.put("password", user.getUserpwd());
        }
        HttpUtils.asyncPost(SdkConfigManager.getInstanse().getAccountUrl() + LOGIN_ACTION, params, null, 10000, 10000, arg -> {
            // A blank reply or the NETWORK_BAD_MSG text becomes status -1 with the network
            // message; a reply that does not parse becomes -2.
            if (PreCheck.isAnyBlank(arg) || HttpUtils.NETWORK_BAD_MSG.equals(arg)) {
                loginFailNotify("-1", ResUtil.getString(mActivity, ResId.string.lt_network_abnormal_msg), isAuto, loginMode);
                return;
            }
            UserBean bean = JsonUtil.getInstance().fromJson(arg, UserBean.class);
            if (bean == null) {
                loginFailNotify("-2", ResUtil.getString(mActivity, "lt_data_format_msg"), isAuto, loginMode);
            } else if (BaseConstantUtil.STATUS_SUCCESS.equals(bean.getStatus()) || "9".equals(bean.getStatus())) {
                bean.setLoginMode(loginMode);
                // For typed logins the entered password replaces whatever userpwd the reply
                // parsed; automatic logins keep the parsed value.
                if (!isAuto) {
                    bean.setUserpwd(user.getUserpwd());
                }
                // isRegister is true only when the reply's isRegister equals 1.
                loginSuccessNotify(bean, isAuto, bean.getIsRegister() == 1);
            } else {
                loginFailNotify(bean.getStatus(), bean.getMessage(), isAuto, loginMode);
            }
        });
    }

    public void loginSuccessNotify(UserBean user, boolean isAuto, boolean isRegister) {
        // obtainMessage attaches the bean as obj; the flags travel in the data Bundle under isAuto
        // and isRegister.
        Message message = mHandler.obtainMessage(0, user);
        Bundle data = new Bundle();
        data.putBoolean("isAuto", isAuto);
        data.putBoolean("isRegister", isRegister);
        message.setData(data);
        mHandler.sendMessage(message);
    }

    public void loginFailNotify(String status, String memo, boolean isAuto, String loginType) {
        // Failures carry no obj, only status, memo, loginType and isAuto in the Bundle, with
        // loginType holding the login mode.
        Message message = mHandler.obtainMessage(2);
        Bundle data = new Bundle();
        data.putString("status", status);
        data.putString("memo", memo);
        data.putString("loginType", loginType);
        data.putBoolean("isAuto", isAuto);
        message.setData(data);
        mHandler.sendMessage(message);
    }

    public void logoutNotify() {
        // Logout sends what 7 with no obj and no data.
        mHandler.sendEmptyMessage(7);
    }

    /**
     * 下单，成功发消息5，失败发消息6
     */
    public void doSdkPay(Map<String, Object> params) {
        // The tip is shown before the request, and nothing in this class hides it again.
        ProgressUtil.showPayTip(mActivity);
        HttpUtils.asyncPost(SdkConfigManager.getInstanse().getAccountUrl() + PAY_ACTION, params, null, 10000, 10000, arg -> {
            Bundle data = new Bundle();
            // The message starts as what 6 and switches to 5 only on a success status, so every
            // other outcome is reported as a failure.
            Message message = mHandler.obtainMessage(6);
            try {
                JSONObject json = new JSONObject(arg);
                if (BaseConstantUtil.STATUS_SUCCESS.equals(json.optString("status"))) {
                    message.what = 5;
                    data.putString("pritatixNo", json.optString("pritatixNo"));
                    data.putString("money", json.optString("money"));
                    data.putString("currency", json.optString("currency"));
                    data.putString("reportData", json.optString("reportData"));
                } else {
                    data.putString("resultMsg", json.optString("message"));
                }
            } catch (Exception e) {
                data.putString("resultMsg", arg);
            }
            message.setData(data);
            mHandler.sendMessage(message);
        });
    }
}
