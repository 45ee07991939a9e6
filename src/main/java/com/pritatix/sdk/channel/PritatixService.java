/*
 * Bridges a game's login, logout, quit, account-center, help and payment calls to the SDK's user
 * manager, dialogs and backend, and reports every result to the game callback and to the optional
 * CallBackService. The constructor registers the service as an Observer, and update() finishes
 * initialisation once configuration has arrived; a login requested before then is remembered and
 * replayed. Login outcomes come back as messages on mHandler, which walks a guest, real-name and
 * password-reminder decision tree and then a privacy-policy, notice and account-deletion chain
 * before calling the game back. A second handler samples battery level every fifteen minutes and
 * uploads the samples after an hour when a config flag is set.
 */
package com.pritatix.sdk.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.custom.toast.ToastUtils;
import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.PayBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.business.helper.LtDeviceHelper;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.channel.pritatix.PritatixSdkUser;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.AccountCenterDialog;
import com.pritatix.sdk.channel.pritatix.dialog.ChannelAccountCenterDialog;
import com.pritatix.sdk.channel.pritatix.dialog.CommonLongPanelDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory;
import com.pritatix.sdk.channel.pritatix.view.WelcomeBar;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.filter.CommonFilter;
import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.LogReportHttpUtils;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PolicyReportUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.ActivateDialog;
import com.pritatix.sdk.view.PrivacyPolicyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Relies on the BaseService fields mActivity, mGame, mChannelNo, mIPritaTixCallback, mCallback and
 * isServiceInit; most flows post their UI work through mActivity.runOnUiThread, so an activity
 * must already be set before any of them run.
 */
public class PritatixService extends BaseService implements Observer {

    /**
     * Created lazily on the first activate() call and reused afterwards, so the listener passed on
     * that first call stays bound to the dialog.
     */
    private ActivateDialog activateDialog;
    /**
     * Receives login (0, 2), payment (5, 6), logout (7) and quit (8) results; the same handler is
     * passed to PritatixSdkUser and to several PritatixUserManager reminder calls.
     */
    private Handler mHandler;
    /* 渠道自己的账户中心 */
    private ChannelAccountCenterDialog channelAccountCenterDialog;
    /**
     * SDK内置的用户账户相关弹出框
     */
    private CommonLongPanelDialog accountCenterDialog;
    /**
     * Built in initSDK; loginNotify does nothing while it is still null.
     */
    private PritatixSdkUser mPritatixSdkUser;
    /**
     * May be null; every use checks it before forwarding login, register, pay or logout results to
     * it.
     */
    private CallBackService mCallBackService;
    private String mPayLevel = "1";// 充值等级：0不限制，1游客不可充值，其余仅实名用户可充值
    /**
     * 客服电话号码
     */
    private String mGmPhoneNum = "000-00000000";
    /**
     * Set when login() runs before initialisation has finished, and consumed by update(), which
     * replays the login once.
     */
    private boolean unInitLogin = false;
    /**
     * A 15-minute sampling interval and a 60-minute upload delay, both in milliseconds (900000 and
     * 3600000).
     */
    private static final long POWER_TIME_MIN = 15 * 60 * 1000;//计算电量间隔
    private static final long POWER_TIME_HOUR = 60 * 60 * 1000;//计算电量间隔
    /**
     * Latest sample seen at the previous upload check; it starts at 0 until the first message 2
     * runs.
     */
    private float mPowerLastHour;//上一个小时的电量
    /**
     * Created on the first sample and cleared only after a successful upload, so samples build up
     * across checks that do not upload.
     */
    private List<Float> mPowerRecords;//电量记录
    /**
     * Path appended to the log-monitor base URL when battery samples are uploaded.
     */
    public static final String LOG_MONITOR_ACTIVATE = "/api/sdk_log!addScreenLog.action";
    /**
     * Created with the constructing thread's Looper; message 1 samples the battery and reschedules
     * itself, and message 2 decides whether to upload the collected samples.
     */
    private Handler mPowerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //采集电量
                case 1:
                    // Drops any pending sample message first so that at most one self-rescheduling
                    // chain of message 1 is active.
                    removeMessages(1);
                    if (mPowerRecords == null) {
                        mPowerRecords = new ArrayList<>();
                    }
                    // Stores the value from PhoneUtil.getBattery scaled by 100 as a float.
                    mPowerRecords.add(PhoneUtil.getBattery(mActivity) * 100);
                    BaseUtil.logErrorMsg("com.pritatix.sdk", ">>>>>>>>>>>>>>>>>电量:" + mPowerRecords.get(mPowerRecords.size() - 1));
                    // Schedules the next sample 15 minutes later, giving about four samples before
                    // the one-hour upload message.
                    sendEmptyMessageDelayed(1, POWER_TIME_MIN);
                    break;
                //上传数据
                case 2:
                    // Stops the sampling chain as well as any queued upload; neither message is
                    // posted again in this branch.
                    removeMessages(1);
                    removeMessages(2);
                    // Reads the most recent sample; initSDK sends message 1 immediately and
                    // message 2 only an hour later, so the list holds at least one entry by then.
                    float currHour = mPowerRecords.get(mPowerRecords.size() - 1);//当前小时
                    // Uploads when the latest sample is less than 5 above the previous check's
                    // value, for example a previous 40.0 and a current 38.0 give -2.0 and trigger
                    // the upload.
                    if (currHour - mPowerLastHour < 5) {
                        StringBuilder sb = new StringBuilder();
                        // Joins the samples with commas and no trailing comma, so 80.0, 79.5 and
                        // 79.0 become "80.0,79.5,79.0".
                        for (int i = 0; i < mPowerRecords.size(); i++) {
                            sb.append(mPowerRecords.get(i));
                            if (i < mPowerRecords.size() - 1) {
                                sb.append(",");
                            }
                        }
                        BaseUtil.logErrorMsg("com.pritatix.sdk", ">>>>>>>>>>>>>>>【battery】:" + sb.toString());
                        reportPower(mActivity, sb.toString());
                        // Cleared only after reporting; when the check fails the old samples stay
                        // in the list.
                        mPowerRecords.clear();
                    }
                    // Updated in both branches, so the next comparison is always against this
                    // check's latest sample.
                    mPowerLastHour = currHour;
                    break;
            }
        }
    };


    /**
     * Registers as an Observer before creating the result handler, so the Observable can later
     * call update() to complete initialisation.
     */
    public PritatixService(Observable observable, CallBackService callBackService) {
        observable.addObserver(this);
        this.mCallBackService = callBackService;
        // A Handler built without an explicit Looper binds to the constructing thread, so the
        // constructor must run on a thread that has one, and every result case below runs there.
        this.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    // Login result: msg.obj carries the UserBean, and the bundle carries isAuto
                    // and isRegister.
                    case 0:
                        try {
                            Bundle data = msg.getData();
                            boolean isAuto = data.getBoolean("isAuto");
                            boolean isRegister = data.getBoolean("isRegister");

                            UserBean userBean = (UserBean) msg.obj;
                            // A null user fails with code -2011, and status "9" goes to
                            // dealActivate, which returns the login without the guest, real-name
                            // or password checks below.
                            if (userBean == null) {
                                failCallback("登录失败，请重试(-2011)");
                                return;
                            } else if ("9".equals(userBean.getStatus())) {
                                //进入激活码激活界面
                                dealActivate(userBean);
                                return;
                            } else {
                                // Notifies the plug manager with the serialized user when the
                                // bean's own isRegister flag is 1; this is separate from the
                                // bundle's isRegister used for callbacks.
                                if (userBean.getIsRegister() == 1) {
                                    PlugManager.getInstance().register(userBean.objToStr());
                                }
                            }

                            // Passed to every reminder dialog; finishing a reminder with onLogin
                            // continues the normal success path with the welcome bar shown.
                            IOnLoginListener listener = new IOnLoginListener() {
                                @Override
                                public void onLogin(String user) {
                                    doAfterLoginSuccess(userBean, isRegister, true);
                                }

                                @Override
                                public void onLogout(String data) {

                                }
                            };

                            // A user counts as a guest when the name matches the stored guest name
                            // or isFast is already "1"; the bean is then marked as a guest so
                            // later steps and the callback see it.
                            if (userBean.getUsername() != null && (userBean.getUsername().equals(PritatixUserManager.getInstance().getGuestUserName())
                                    || "1".equals(userBean.getIsFast()))) {
                                //游客登录
                                userBean.setIsFast("1");
                                // When the property is exactly "1" the guest logs in straight away
                                // with no welcome bar; otherwise PritatixUserManager may prompt
                                // the guest to register first.
                                String visitorRemind = PropertiesUtil.getPropertiesValue("visitorRemind");
                                if (!TextUtils.isEmpty(visitorRemind) && "1".equals(visitorRemind)) {
                                    doAfterLoginSuccess(userBean, isRegister, false);
                                } else {
                                    //根据控制台配置提示游客绑定
                                    PritatixUserManager.getInstance().remindFastRegister(mActivity, listener, userBean, isAuto, mHandler);
                                }
                            } else {
                                // For non-official channels the real-name and password checks are
                                // skipped entirely.
                                if (!BaseUtil.isOfficial(mChannelNo)) {
                                    //非官方渠道不走实名认证及修改密码逻辑，直接进行登录回调
                                    doAfterLoginSuccess(userBean, isRegister, true);
                                    return;
                                }
                                //已实名认证时再检查是否需要重新认证及设置密码
                                if ("1".equals(userBean.getRealNameAuth())) {
                                    // A real-name-verified user with a blank re-auth tip goes on
                                    // to the password check; a non-blank tip, or no verification,
                                    // leads to the real-name reminder.
                                    if (PreCheck.isAnyBlank(userBean.getReAuthTip())) {
                                        // An isSetPwd of 1 means a password is set and login
                                        // proceeds; any other value starts counting logins.
                                        if (userBean.getIsSetPwd() == 1) {
                                            doAfterLoginSuccess(userBean, isRegister, true);
                                        } else {
                                            //返回更新前的登录次数
                                            int num = updateLoginNum(userBean);
                                            // Uses the count from before the increment, so with a
                                            // fresh store logins one to five see 0 to 4, the sixth
                                            // sees 5 and is reminded, and the reminder then
                                            // returns every fifth login; the two listed login
                                            // modes are never reminded.
                                            if (num == 5 && !"TaptapCampLogin".equals(userBean.getLoginMode())
                                                    && !"TaptapLogin".equals(userBean.getLoginMode())) {
                                                //提醒设置密码
                                                PritatixUserManager.getInstance().remindSetPwdAuth(mActivity, listener, userBean, isAuto);
                                            } else {
                                                //继续正常登录
                                                doAfterLoginSuccess(userBean, isRegister, true);
                                            }
                                        }
                                    } else {
                                        //提醒实名认证
                                        PritatixUserManager.getInstance().remindRealNameAuth(mActivity, listener, userBean, isAuto);
                                    }
                                } else {
                                    //提醒实名认证
                                    PritatixUserManager.getInstance().remindRealNameAuth(mActivity, listener, userBean, isAuto);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception in this decision tree ends the login with code -2012.
                            e.printStackTrace();
                            failCallback("登录失败，请重试(-2012)");
                        }
                        break;
                    // Login failure: reports status and memo to the game, logs the failed attempt
                    // and shows the memo as a toast.
                    case 2: {
                        try {
                            Bundle data = msg.getData();
                            // The status defaults to the failure constant when the bundle has no
                            // "status" key.
                            String status = data.getString("status", BaseConstantUtil.STATUS_FAIL);
                            String memo = data.getString("memo");
                            String loginType = data.getString("loginType");
                            boolean isAuto = data.getBoolean("isAuto");

                            LoginBackBean loginBackBean = new LoginBackBean();
                            loginBackBean.setStatus(status);
                            loginBackBean.setMemo(memo);
                            String result = loginBackBean.objToStr();
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, result);
                            // The game is told only when a callback is registered; the logging and
                            // toast below still run.
                            if (mIPritaTixCallback != null) {
                                mIPritaTixCallback.loginCallBack(result);
                            }
                            ShushuLogHelper.getInstance().ssLoginResultLog(
                                    mActivity, false, loginType, memo);
                            //打点结束
                            ToastUtils.show(memo);
                            // A failed automatic login also clears the local session, opens the
                            // login dialog and clears the config's login user so the player can
                            // sign in manually.
                            if (isAuto) {
                                PritatixUserManager.getInstance().userLogout(mActivity);
                                PritatixUserManager.getInstance().showLoginIndexDialog(mActivity);
                                SdkConfigManager.getInstanse().setLoginUser(mActivity, null);
                            }
                            // Records the failure memo in the config manager's error log after the
                            // user-facing steps.
                            SdkConfigManager.getInstanse().loginErrorLog(mActivity, memo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show("登录失败，请重试(-2013)");
                        }
                    }
                    break;
                    // Payment success: builds a success bean from the bundle's order number, money
                    // and currency.
                    case 5: {
                        try {
                            // Hides the payment progress tip first, so it is dismissed even if
                            // building the result throws.
                            ProgressUtil.dismissPayTip();
                            Bundle data = msg.getData();
                            PayBackBean payBackBean = new PayBackBean();
                            payBackBean.setStatus(BaseConstantUtil.STATUS_SUCCESS);
                            payBackBean.setPritatixNo(data.getString("pritatixNo"));
                            payBackBean.setMoney(data.getString("money"));
                            payBackBean.setCurrency(data.getString("currency"));
                            payBackBean.setResultMsg(ResUtil.getString(mActivity, "lt_pay_success_msg"));
                            String result = payBackBean.objToStr();
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, result);
                            // CallBackService gets the result merged with the bundle's reportData,
                            // while the game callback gets the plain result.
                            if (mCallBackService != null) {
                                String reportData = data.getString("reportData");
                                String newRes;
                                if (TextUtils.isEmpty(reportData)) {
                                    newRes = result;
                                } else {
                                    // Replaces each closing brace of the result with a comma and
                                    // drops reportData's opening brace, so {"k":"v"} and {"r":"x"}
                                    // become {"k":"v","r":"x"}; this assumes both are flat JSON
                                    // objects.
                                    newRes = result.replace("}", ",") + reportData.substring(1);
                                }
                                mCallBackService.payCallBack(newRes, mIPritaTixCallback);
                            }
                            if (mIPritaTixCallback != null) {
                                mIPritaTixCallback.payCallBack(result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If building or delivering the result throws, the user still sees a
                            // short toast, code -1041.
                            Toast.makeText(mActivity, "充值已完成" + "(-1041)", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                    // Payment failure; only resultMsg is read from the bundle, and it falls back
                    // to the generic failure string when absent or empty.
                    case 6: {
                        try {
                            ProgressUtil.dismissPayTip();
                            Bundle data = msg.getData();
                            String resultMsg;
                            if (data != null && !TextUtils.isEmpty(data.getString("resultMsg"))) {
                                resultMsg = data.getString("resultMsg");
                            } else {
                                resultMsg = ResUtil.getString(mActivity, "lt_pay_fail_msg");
                            }

                            PayBackBean payBackBean = new PayBackBean();
                            payBackBean.setStatus(BaseConstantUtil.STATUS_FAIL);
                            payBackBean.setResultMsg(resultMsg);

                            // The result code is set to "-1" only for the two cancellation texts;
                            // other failures leave it unset on the bean.
                            if ("支付取消".equals(resultMsg) || "用户取消".equals(resultMsg)) {
                                payBackBean.setResultCode("-1");
                            }

                            String result = payBackBean.objToStr();
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, result);
                            if (mIPritaTixCallback != null) {
                                mIPritaTixCallback.payCallBack(result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_pay_error_msg") + "(-1040)", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                    // Logout result: status and memo default to success and the standard logout
                    // message when the bundle has no values.
                    case 7: {
                        try {
                            LoginBackBean loginBackBean = new LoginBackBean();
                            Bundle data = msg.getData();
                            if (data != null && !TextUtils.isEmpty(data.getString("status"))) {
                                loginBackBean.setStatus(data.getString("status"));
                            } else {
                                loginBackBean.setStatus(BaseConstantUtil.STATUS_SUCCESS);
                            }
                            if (data != null && !TextUtils.isEmpty(data.getString("memo"))) {
                                loginBackBean.setMemo(data.getString("memo"));
                            } else {
                                loginBackBean.setMemo(ResUtil.getString(mActivity, "lt_logout_success_msg"));
                            }

                            String result = loginBackBean.objToStr();
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, result);
                            // Clears the analytics user and reports the device logout with the
                            // current login sid before the config's login user is set to null.
                            ShushuLogHelper.getInstance().userUnset(mActivity);
                            LtDeviceHelper.getInstance().logoutReportLtDevice(mActivity
                                    , SdkConfigManager.getInstanse().getLoginSid());
                            SdkConfigManager.getInstanse().setLoginUser(mActivity, null);
                            // Both callbacks run when present; CallBackService gets the game
                            // callback as well.
                            if (mCallBackService != null) {
                                mCallBackService.logoutCallBack(result, mIPritaTixCallback);
                            }
                            if (mIPritaTixCallback != null) {
                                mIPritaTixCallback.loginOutCallBack(result);
                            }
                            //隐藏账户中心相关弹窗
                            if (accountCenterDialog != null) {
                                // These fields are assigned in accountCenter, so dialogs opened
                                // there are closed when the user logs out.
                                accountCenterDialog.dismiss();
                            }
                            if (channelAccountCenterDialog != null) {
                                channelAccountCenterDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show("注销失败");
                        }
                    }
                    break;
                    // Quit result: builds the same status and memo bean with quit defaults and
                    // passes it only to the game's quitCallBack.
                    case 8: {
                        try {
                            LoginBackBean loginBackBean = new LoginBackBean();
                            Bundle data = msg.getData();
                            if (data != null && !TextUtils.isEmpty(data.getString("status"))) {
                                loginBackBean.setStatus(data.getString("status"));
                            } else {
                                loginBackBean.setStatus(BaseConstantUtil.STATUS_SUCCESS);
                            }
                            if (data != null && !TextUtils.isEmpty(data.getString("memo"))) {
                                loginBackBean.setMemo(data.getString("memo"));
                            } else {
                                loginBackBean.setMemo(ResUtil.getString(mActivity, "lt_quit_success_msg"));
                            }

                            String result = loginBackBean.objToStr();
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, result);

                            if (mIPritaTixCallback != null) {
                                mIPritaTixCallback.quitCallBack(result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show("退出结果处理异常，请重试");
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Reports a failed login with the given memo; with no game callback registered it only shows a
     * toast.
     */
    private void failCallback(String memo) {
        if (mIPritaTixCallback != null) {
            LoginBackBean loginBackBean = new LoginBackBean();
            loginBackBean.setStatus(BaseConstantUtil.STATUS_FAIL);
            loginBackBean.setMemo(memo);
            String result = loginBackBean.objToStr();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, result);
            mIPritaTixCallback.loginCallBack(result);
        } else {
            ToastUtils.show("数据解析失败");
        }
    }

    /**
     * Keeps a per-user counter in the "no_pwd_data" preferences that runs 1 to 5 and then wraps to
     * 1, and returns the value read before the write, for example stored 5 returns 5 and stores 1.
     */
    private int updateLoginNum(UserBean bean) {
        int num = (int) SharedPreferencesUtil.get(mActivity, "no_pwd_data", bean.getUserId(), 0);
        int update = (num < 5) ? (num + 1) : 1;
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "更新未设置密码用户登录的次数：" + update);
        SharedPreferencesUtil.put(mActivity, "no_pwd_data", bean.getUserId(), update);
        return num;
    }

    /**
     * First stage of the success chain: privacy-policy consent, then finalAfterLoginSuccess, then
     * the notice check in loginComplete; each stage re-posts to the UI thread.
     */
    private void doAfterLoginSuccess(final UserBean bean, final boolean isRegister, final boolean showWelcome) {
        mActivity.runOnUiThread(() -> {
            //关闭login弹窗
            DialogStack.getInstance().clear();
            // Stamps the current game and channel onto the user before the callback bean is copied
            // from it.
            bean.setGame(mGame);
            bean.setChannelNo(mChannelNo);
            LoginBackBean loginBackBean = new LoginBackBean();
            // The game-facing userId is the user's sid, not the numeric userId used for the local
            // login counter.
            loginBackBean.setUserId(bean.getSid());
            loginBackBean.setChannelNo(mChannelNo);
            loginBackBean.setGame(mGame);
            loginBackBean.setUserName(bean.getUsername());
            loginBackBean.setStatus(bean.getStatus());
            loginBackBean.setMemo(ResUtil.getString(mActivity, "lt_login_success_msg"));
            loginBackBean.setStatusCode("0");
            loginBackBean.setBind(bean.getBind());
            loginBackBean.setToken(bean.getToken());
            loginBackBean.setTimestamp(bean.getTimestamp());
            loginBackBean.setAdult(bean.getAdult());
            loginBackBean.setAge(String.valueOf(bean.getAge()));
            String regTime = bean.getRegistTime();
            if (!TextUtils.isEmpty(regTime)) {
                // Only all-digit strings of ten or more digits are converted, by dividing by 1000,
                // so "1234567890123" becomes "1234567890"; other values leave registTime unset.
                if (regTime.matches("^\\d{10,}$")) {
                    loginBackBean.setRegistTime(String.valueOf(Long.parseLong(regTime) / 1000));
                }
            }
            // isGuest carries the bean's isFast value, which the guest branch has already set to
            // "1".
            loginBackBean.setIsGuest(bean.getIsFast());

            final String result = loginBackBean.objToStr();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, result);

            // The consent dialog is considered only when no local agreement record exists in the
            // named file.
            if (!SdkConfigManager.getInstanse().isPrivacyPolicyExist(mActivity,
                    "protocol_exist_file", "protocol_exist_type")) {
                // A showProtocol value of "2" from the server skips the dialog and continues
                // straight to the notice check.
                if (!PreCheck.isAnyBlank(bean.getShowProtocol()) && bean.getShowProtocol().equals("2")) {
                    finalAfterLoginSuccess(bean, result, isRegister, showWelcome);
                } else {
                    mActivity.runOnUiThread(() -> {
                        // Shows the privacy dialog in mode 3; its callback receives "cancel" or
                        // another value.
                        PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(mActivity, true, false);
                        privacyPolicyDialog.show(3, new Callable() {
                            @Override
                            public void call(Object arg) {
                                String res = String.valueOf(arg);
                                // Declining reports the refusal and, once that report's callback
                                // runs, closes the activity and exits the process, so the login is
                                // never reported to the game.
                                if ("cancel".equals(res)) {
                                    SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(bean, false,
                                            "2", "1", new Callable() {
                                                @Override
                                                public void call(Object arg) {
                                                    mActivity.finish();
                                                    System.exit(0);
                                                }
                                            });
                                } else {
                                    // Accepting stores the local agreement record, so later logins
                                    // on this device skip the dialog.
                                    SdkConfigManager.getInstanse().addAgreePrivacyPolicy(mActivity,
                                            "protocol_exist_file", "protocol_exist_type");
                                    finalAfterLoginSuccess(bean, result, isRegister, showWelcome);
                                }
                            }
                        }
                        );
                    });
                }
            } else {
                finalAfterLoginSuccess(bean, result, isRegister, showWelcome);
            }
        });
    }

    /**
     * Shows the personal notice when the user has a noticeId and continues to loginComplete only
     * after the notice callback; with no noticeId it continues at once.
     */
    final void finalAfterLoginSuccess(UserBean bean, String result, boolean isRegister, boolean showWelcome) {
        mActivity.runOnUiThread(() -> {
            //检查个人公告
            if (TextUtils.isEmpty(bean.getNoticeId())) {
                loginComplete(bean, result, isRegister, showWelcome);
            } else {
                PritatixUserManager.getInstance().checkNotice(mActivity, bean, new Callable() {
                    @Override
                    public void call(Object arg) {
                        loginComplete(bean, result, isRegister, showWelcome);
                    }
                });
            }
        });
    }

    /**
     * Persists the user, attaches it to analytics and the config, uploads consent records once,
     * then either shows the account-deletion prompt or reports the login.
     */
    final void loginComplete(UserBean bean, String result, boolean isRegister, boolean showWelcome) {
        mActivity.runOnUiThread(() -> {
            // Saves the user through both saveNewUser and saveLoginUser; dealActivate calls only
            // saveNewUser.
            PritatixUserManager.getInstance().saveNewUser(mActivity, bean);
            //登录成功后，缓存用户参数
            PritatixUserManager.getInstance().saveLoginUser(mActivity, bean);
            ShushuLogHelper.getInstance().userSet(mActivity, bean);
            SdkConfigManager.getInstanse().setLoginUser(mActivity, bean);
            // Each of the two consent reports runs only until its record file exists, and the
            // record is written only when the report's callback runs.
            if (!SdkConfigManager.getInstanse().isPrivacyPolicyReport("PrivacyPolicyData.txt")) {
                SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(bean, isRegister,
                        "1", "2", new Callable() {
                            @Override
                            public void call(Object arg) {
                                SdkConfigManager.getInstanse().addAgreePrivacyPolicyRecord("PrivacyPolicyData.txt");
                            }
                        });
            }
            if (!SdkConfigManager.getInstanse().isPrivacyPolicyReport("ProtocolData.txt")) {
                SdkConfigManager.getInstanse().reportPrivacyPolicyPermission(bean, isRegister,
                        "1", "1", new Callable() {
                            @Override
                            public void call(Object arg) {
                                SdkConfigManager.getInstanse().addAgreePrivacyPolicyRecord("ProtocolData.txt");
                            }
                        });
            }
            // A destroy status of 2 holds back the login callback until the player decides in
            // dealDestroyTip.
            if (bean.getUserDestroyStatus() == 2) {
                //已提交注销，展示提示弹窗
                dealDestroyTip(bean, result, isRegister, showWelcome);
            } else {
                //正常登录回调
                callbackLoginResult(bean, result, isRegister, showWelcome);
            }
        });
    }

    /**
     * Final delivery of a successful login to CallBackService and the game, followed by the
     * reminders, welcome bar and device report.
     */
    private void callbackLoginResult(UserBean bean, String result, boolean isRegister, boolean showWelcome) {
        if (mCallBackService != null) {
            // CallBackService hears a registration or a login depending on isRegister; the game
            // always gets loginCallBack.
            if (isRegister) {
                mCallBackService.registerCallBack(result, mIPritaTixCallback);
            } else {
                mCallBackService.loginCallBack(result, mIPritaTixCallback);
            }
        }
        if (mIPritaTixCallback != null) {
            // The game receives the result filtered by CommonFilter for the login mode, and the
            // success analytics and first-login log run only when a game callback exists.
            mIPritaTixCallback.loginCallBack(CommonFilter.getInstanse().loginCallBackFilter(bean.getLoginMode(), result));
            //打点结束
            ShushuLogHelper.getInstance().ssLoginResultLog(
                    mActivity, true, bean.getLoginMode(), "回调游戏成功");
            SdkConfigManager.getInstanse().firstLoginLog(mActivity, "12");
        }
        // A non-null warnEndDate triggers the password-leak reminder for that username.
        if (bean.getWarnEndDate() != null) {
            PritatixUserManager.getInstance().passwordLeakReminder(mActivity,
                    bean.getUsername(), bean.getWarnEndDate());
        }
        // The welcome bar is skipped when showWelcome is false or the activity is already
        // destroyed.
        if (showWelcome) {
            //展示欢迎条
            int style = ResUtil.getResId(mActivity, "style", "CustomDialog");
            if (!ProgressUtil.isDestroyed(mActivity)) {
                WelcomeBar dialog = new WelcomeBar(mActivity, style);
                dialog.show(bean.getUsername());
            }
        }
        //刷新策略打点
        LtDeviceHelper.getInstance().loginReportLtDevice(mActivity, bean.getSid());
    }

    //处理账号注销流程
    private void dealDestroyTip(final UserBean userBean, final String resultData, final boolean isRegister, final boolean showWelcomeTip) {
        // Pushes a prompt with two actions: cancel the pending deletion and carry on logging in,
        // or keep the deletion and fail the login.
        try {
            DialogStack.getInstance().push(CommonDialogFactory.getInstance().createLoginTipDialog(mActivity,
                    userBean, new Callable() {
                        @Override
                        public void call(Object arg) {
                            //请求取消注销接口，取消注销，走正常登录，自动账号登录回调游戏
                            CommonHttpService.cancelDestroy(mActivity, userBean, new Callable<String>() {
                                @Override
                                public void call(String arg) {
                                    try {
                                        // Any parse failure, including a missing "code" field,
                                        // drops to the -102 error toast.
                                        JSONObject data = new JSONObject(arg);
                                        String status = String.valueOf(data.get("code"));
                                        // Code "0" means the deletion was cancelled; the login is
                                        // then reported before the prompt is popped.
                                        if ("0".equals(status)) {
                                            //走正常登录流程
                                            callbackLoginResult(userBean, resultData, isRegister, showWelcomeTip);
                                            DialogStack.getInstance().pop(mActivity);
                                        } else {
                                            // On a non-zero code the prompt stays open and the
                                            // server's msg, or a default text when blank, is shown
                                            // together with the code.
                                            String msg = data.getString("msg");
                                            BaseUtil.logErrorMsg(ConstantUtil.TAG, "账号取消注销失败：" + msg + ", status = " + status);
                                            ToastUtils.show((PreCheck.isAnyBlankOrNull(msg) ? "账号取消注销失败" : msg) + "：" + status);
                                        }
                                    } catch (Exception e) {
                                        ToastUtils.show("账号取消注销失败-102");
                                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "账号取消注销失败-102");
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, new Callable() {
                        @Override
                        public void call(Object arg) {
                            //注销继续，login失败回调给游戏
                            try {
                                // Keeping the deletion closes the prompt, reports a login failure
                                // to the game and clears the local session.
                                DialogStack.getInstance().pop(mActivity);
                                // Reported with the failure status and the user's own login mode.
                                mPritatixSdkUser.loginFailNotify(BaseConstantUtil.STATUS_FAIL,
                                        "正在注销中的账号无法登录游戏", false, userBean.getLoginMode());
                                //清空本地缓存
                                PritatixUserManager.getInstance().userLogout(mActivity);
                            } catch (Exception e) {
                                BaseUtil.logErrorMsg(ConstantUtil.TAG, "账号保持注销，但回调游戏失败");
                                e.printStackTrace();
                            }
                        }
                    }), mActivity);
            //打点
            ShushuLogHelper.getInstance().viewReport(mActivity, "提示", "");
        } catch (Exception e) {
            // A failure to build or push the prompt is only logged, so in that case no login
            // result reaches the game.
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "展示注销提示弹窗失败");
            e.printStackTrace();
        }
    }

    /**
     * Handles status "9" users: builds the same callback bean as a normal login, but with an
     * activation memo.
     */
    private void dealActivate(UserBean bean) {
        mActivity.runOnUiThread(() -> {
            //关闭login弹窗
            DialogStack.getInstance().clear();
            bean.setGame(mGame);
            bean.setChannelNo(mChannelNo);
            LoginBackBean loginBackBean = new LoginBackBean();
            loginBackBean.setUserId(bean.getSid());
            loginBackBean.setChannelNo(mChannelNo);
            loginBackBean.setGame(mGame);
            loginBackBean.setUserName(bean.getUsername());
            loginBackBean.setStatus(bean.getStatus());
            // The memo tells the game that activation by code is required, while the status field
            // keeps the user's "9".
            loginBackBean.setMemo("需要激活码激活");
            loginBackBean.setStatusCode("0");
            loginBackBean.setBind(bean.getBind());
            loginBackBean.setToken(bean.getToken());
            loginBackBean.setTimestamp(bean.getTimestamp());
            loginBackBean.setAdult(bean.getAdult());
            loginBackBean.setAge(String.valueOf(bean.getAge()));
            String regTime = bean.getRegistTime();
            if (!TextUtils.isEmpty(regTime)) {
                if (regTime.matches("^\\d{10,}$")) {
                    loginBackBean.setRegistTime(String.valueOf(Long.parseLong(regTime) / 1000));
                }
            }
            loginBackBean.setIsGuest(bean.getIsFast());

            String result = loginBackBean.objToStr();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, result);

            //需要激活码激活，仅保存账号信息
            PritatixUserManager.getInstance().saveNewUser(mActivity, bean);

            //回调游戏
            if (mIPritaTixCallback != null) {
                // Only the game callback is called and only saveNewUser runs beforehand, so the
                // config's login user, CallBackService and analytics are not updated for this
                // user.
                mIPritaTixCallback.loginCallBack(CommonFilter.getInstanse().loginCallBackFilter(bean.getLoginMode(), result));
            }
        });
    }

    /**
     * 初始化SDK
     */
    @Override
    public void initSDK(Activity activity, IPritaTixCallback listener, Callable<Boolean> callback) {
        // mHandler is shared with PritatixSdkUser, which is then registered with
        // PritatixUserManager so both use the same result handler.
        super.initSDK(activity, listener, callback);
        mPritatixSdkUser = new PritatixSdkUser(mActivity, mHandler);
        PritatixUserManager.getInstance().setPritatixSdkUser(mPritatixSdkUser);

        //监测电量
        if (!PreCheck.isAnyBlank(SdkConfigManager.getInstanse().getRecordBattery())) {
            // Battery tracking starts only when the recordBattery config is non-blank: the first
            // sample is taken at once and the upload check runs after one hour.
            mPowerHandler.sendEmptyMessage(1);
            mPowerHandler.sendEmptyMessageDelayed(2, POWER_TIME_HOUR);
        }
        //补偿丢失的策略打点
        PolicyReportUtil.getInstance().reportFailedPolicyLog(mActivity);
        // Resends policy and login-policy logs that were stored after earlier failures.
        PolicyReportUtil.getInstance().reportFailedLoginPolicyLog(mActivity);
    }

    @Override
    public void update(final Observable observable, Object arg) {
        // Called by the Observable once configuration is available; payLevel and gmPhoneNum
        // override the field defaults only when present.
        Map<String, Object> pritatixInfo = SdkConfigManager.getInstanse().getChannelConfig("pritatix");
        if (pritatixInfo.get("payLevel") != null) {
            mPayLevel = String.valueOf(pritatixInfo.get("payLevel"));
        }
        if (pritatixInfo.get("gmPhoneNum") != null) {
            mGmPhoneNum = String.valueOf(pritatixInfo.get("gmPhoneNum"));
        }
        if (PlugManager.getInstance().isPlugSupport("TapLogin")) {
            PritatixUserManager.getInstance().setChannelLogin(true);
        }
        // Marked as initialised before mCallback runs and before a deferred login is replayed, so
        // that replay is not deferred again.
        isServiceInit = true;
        if (mCallback != null) {
            mCallback.call(true);
        }
        ShushuLogHelper.getInstance().initReport(mActivity);
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "回调游戏initSDK 完成");

        // When update runs on the UI thread, runOnUiThread inside login executes immediately and
        // firstLoginReport still sees unInitLogin as true; the flag is cleared only afterwards.
        if (unInitLogin) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "初始化完成时自动执行login");
            login(mIPritaTixCallback);
            unInitLogin = false;
        }
    }

    @Override
    public void getChannelExtInfo(String sid, String key, Callable<String> callback) {
        // Only the "adult" key is handled; for any other key the callback is never called.
        if ("adult".equals(key)) {
            if (PritatixUserManager.getInstance().isUserLogin()) {
                PritatixUserManager.getInstance().isAdult(mActivity,
                        PritatixUserManager.getInstance().getLoginUser().getSid(), callback);
            } else {
                // Without a logged-in user the callback receives adult "-1" instead of a server
                // lookup.
                callback.call("{\"adult\":\"-1\"}");
            }
        }
    }

    /**
     * 注销账户
     *
     * @param listener 回调
     */
    @Override
    public boolean logout(IPritaTixCallback listener) {
        // For channel logins the channel plug is closed first, and any error from it is printed
        // but does not stop the logout.
        if (PritatixUserManager.getInstance().isChannelLogin()) {
            try {
                PlugManager.getInstance().getToolPlug("TapLogin", mActivity).close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //处理游戏账号内容
        PritatixUserManager.getInstance().userLogout(mActivity);
        // The logout result is delivered asynchronously by handler case 7, after this method has
        // returned true.
        mHandler.sendEmptyMessage(7);
        return true;
    }

    /**
     * 游客&快速注册（暂不支持，仅提示）
     *
     * @param listener 回调
     */
    @Override
    public void fastRegister(IPritaTixCallback listener) {
        // Keeps the previous callback when null is passed; the only action is a toast saying guest
        // registration is unsupported.
        if (listener != null) {
            this.mIPritaTixCallback = listener;
        }
        Toast.makeText(mActivity, "暂不支持游客注册", Toast.LENGTH_SHORT).show();
    }

    /**
     * 登录
     * <p>
     * 异步，结果返回logInCallBack
     *
     * @param listener 回调
     */
    @Override
    public void login(IPritaTixCallback listener) {
        // A null listener keeps the previously stored callback.
        if (listener != null) {
            mIPritaTixCallback = listener;
        }
        mActivity.runOnUiThread(() -> {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用 login");
            // Before initialisation the call is remembered for update(); repeated calls within
            // BaseUtil's fast-click window are ignored.
            if (!isServiceInit) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "==============未初始化完成时调用了登录==============");
                unInitLogin = true;
                return;
            } else if (BaseUtil.isFastClick()) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "请勿重复调用login");
                return;
            }
            ShushuLogHelper.getInstance().firstLoginReport(mActivity, unInitLogin);

            // Channel logins go through the channel's own login; otherwise a stored user with a
            // token logs in automatically.
            if (PritatixUserManager.getInstance().isChannelLogin()) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用 login  触发tap登录");
                PritatixUserManager.getInstance().LoginByTapCampFire(mActivity);
                SdkConfigManager.getInstanse().firstLoginLog(mActivity, "8");
            } else {
                UserBean userBean = PritatixUserManager.getInstance().getAutoLoginUser(mActivity);
                // No stored user or an empty token opens the login dialog instead.
                if (userBean == null || TextUtils.isEmpty(userBean.getToken())) {
                    PritatixUserManager.getInstance().showLoginIndexDialog(mActivity);
                    SdkConfigManager.getInstanse().firstLoginLog(mActivity, "8");
                } else {
                    // Auto-login is marked with mode "AutoLogin", which the filter, analytics and
                    // reminder checks read later.
                    userBean.setLoginMode("AutoLogin");
                    mPritatixSdkUser.doSdkLogin(userBean, true);
                }
            }
        });
    }

    /**
     * 支付（暂未开通，仅提示）
     *
     * @param realGameGoodsInfo 物品信息
     * @param listener          回调
     */
    @Override
    public void pay(final String realGameGoodsInfo, IPritaTixCallback listener) {
        // Unlike the other entry points, the listener is stored even when it is null; the method
        // only shows a toast.
        this.mIPritaTixCallback = listener;
        mActivity.runOnUiThread(() -> {
            ToastUtils.show("起舞sdk暂未开通充值功能");
        });
    }

    /**
     * Applies mPayLevel: "0" lets everyone pay, "1" blocks guests, and any other value blocks
     * guests and users without real-name verification.
     */
    private void doPay(String username, Map<String, Object> postParams) {
        int guestPay = 0;
        int authUserPay = 1;
        // For example, payLevel "2" leaves guestPay at 0 and sets authUserPay to 0, so both checks
        // below apply.
        if ("0".equals(mPayLevel)) {
            guestPay = 1;
        } else if (!"1".equals(mPayLevel)) {
            authUserPay = 0;
        }

        // A blocked guest sees a reminder and the payment stops here.
        if (guestPay == 0) {
            if (PritatixUserManager.getInstance().isGuestUser(username)) {
                PritatixUserManager.getInstance().remindGuestUserPay(mActivity, mHandler);
                return;
            }
        }
        // This reads the current login user, so a user must be logged in when authUserPay is 0.
        if (authUserPay == 0) {
            if (!"1".equals(PritatixUserManager.getInstance().getLoginUser().getRealNameAuth())) {
                PritatixUserManager.getInstance().remindUnAuthUserPay(mActivity, mHandler);
                return;
            }
        }
        // Reached only when every enabled check passes.
        mPritatixSdkUser.doSdkPay(postParams);
    }

    /**
     * 防沉迷接口检验
     */
    private void payCheckWallowAccess(UserBean loginBean, final Map<String, Object> payParams, final boolean isGuest, final int amount, String gatewayUrl) {
        // Asks the server whether this purchase is allowed under anti-addiction rules before
        // continuing to doPay.
        final String username = loginBean.getUsername();
        //防沉迷
        // The token is the lowercase MD5 of username, game, amount and G_1 joined with no
        // separator. The server must build it in the same order.
        String baseToken = username + mGame + amount + BaseConstantUtil.G_1;
        String md5 = MD5Util.getMD5(baseToken).toLowerCase();
        Map<String, Object> postParams = new HashMap<String, Object>();
        postParams.put("username", username);
        postParams.put("game", mGame);
        postParams.put("isFast", isGuest ? 1 : 0);
        postParams.put("amount", amount);
        postParams.put("token", md5);
        // Posts with 5000 ms timeouts; a blank response or the network-busy text fails the payment
        // with code -13.
        HttpUtils.asyncPost(gatewayUrl, postParams, null, 5000, 5000, new Callable<String>() {
            @Override
            public void call(String arg) {
                if (PreCheck.isAnyBlank(arg)) {
                    payFailNotify("-13", ResUtil.getString(mActivity, ResId.string.lt_network_abnormal_msg) + "：-1001");
                } else if (arg.contains("您当前网络不佳，请稍后再试")) {
                    payFailNotify("-13", arg);
                } else {
                    // An unparsable body also fails with code -13; a success status continues to
                    // doPay and anything else shows the server message in a reminder.
                    BaseBean baseBean = JsonUtil.getInstance().fromJson(arg, BaseBean.class);
                    if (baseBean == null) {
                        payFailNotify("-13", ResUtil.getString(mActivity, "lt_data_format_msg"));
                        return;
                    }
                    if (BaseConstantUtil.STATUS_SUCCESS.equals(baseBean.getStatus())) {
                        doPay(username, payParams);
                    } else {
                        PritatixUserManager.getInstance().remindPayWallow(mActivity, baseBean.getMessage(), isGuest, loginBean, mHandler);
                    }
                }
            }
        });
    }

    /**
     * Posts a what=6 message so the failure is reported on the handler's thread; case 6 reads
     * resultMsg but not the resultCode key.
     */
    public void payFailNotify(String code, String msg) {
        Message message = mHandler.obtainMessage();
        message.what = 6;
        Bundle bundle = new Bundle();
        bundle.putString("resultCode", code);
        bundle.putString("resultMsg", msg);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * 退出SDK
     *
     * @param listener 回调
     */
    @Override
    public boolean quit(IPritaTixCallback listener) {
        // Stores the listener, even null, then reports quit through handler case 8, so the result
        // arrives after this returns true.
        this.mIPritaTixCallback = listener;
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用  quit 接口");
        mHandler.sendEmptyMessage(8);
        return true;
    }

    /**
     * 协议
     * <p>
     *
     * @param listener 回调
     */
    @Override
    public void protocol(IPritaTixCallback listener) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 protocol 接口");
        // Opens the protocol page with the logged-in user's data, or an empty user when nobody is
        // logged in.
        openSDKActivity("protocol.html");
    }

    /**
     * 用户中心
     *
     * @param listener 回调
     */
    @Override
    public void accountCenter(final IPritaTixCallback listener) {
        // Guests get the guest center; others get the channel or the built-in account center, and
        // the dialog is kept in a field so logout can dismiss it.
        if (listener != null) {
            this.mIPritaTixCallback = listener;
        }

        mActivity.runOnUiThread(() -> {
            if (PritatixUserManager.getInstance().isUserLogin()) {
                UserBean loginUser = PritatixUserManager.getInstance().getLoginUser();
                // A user is treated as a guest here only when isFast is "1".
                if ("1".equals(loginUser.getIsFast())) {
                    PritatixUserManager.getInstance().showGuestCenterDialog(mActivity, loginUser);
                } else {
                    //乐汀正常展示逻辑
                    if (PritatixUserManager.getInstance().isChannelLogin()) {
                        // Channel logins use the channel's account center, and no view report is
                        // sent for it.
                        channelAccountCenterDialog = new ChannelAccountCenterDialog(mActivity);
                        DialogStack.getInstance().push(channelAccountCenterDialog, mActivity);
                    } else {
                        // The built-in account center is pushed on the dialog stack and reported
                        // as a page view.
                        accountCenterDialog = new AccountCenterDialog(mActivity);
                        DialogStack.getInstance().push(accountCenterDialog, mActivity);
                        ShushuLogHelper.getInstance().viewReport(mActivity, "个人中心", "");
                    }
                }
            } else {
                // With no logged-in user the account center is replaced by a full logout and a
                // fresh login.
                logout(listener);
                login(listener);
            }
        });
    }

    @Override
    public void helper(String key, String gameName, String fid, IPritaTixCallback callback) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用  helper 接口");
        // Tries the first customer-service plug, then the second; the first also needs a non-empty
        // plug config, otherwise a not-open toast is shown.
        if (PlugManager.getInstance().isPlugSupport("Sobot")
                && PlugManager.getInstance().getToolPlug("Sobot", mActivity) != null) {
            if (SdkConfigManager.getInstanse().getPlugConfig("sobot") == null
                    || SdkConfigManager.getInstanse().getPlugConfig("sobot").size() <= 0) {
                ToastUtils.show("游戏暂未开放客服功能");
            } else {
                PlugManager.getInstance().getToolPlug("Sobot", mActivity).start(mActivity, null, null);
            }
        } else if (PlugManager.getInstance().isPlugSupport("Aihelp")
                && PlugManager.getInstance().getToolPlug("Aihelp", mActivity) != null) {
            // The second plug is started without any config check.
            PlugManager.getInstance().getToolPlug("Aihelp", mActivity).start(mActivity, null, null);
        } else {
            ToastUtils.show("游戏暂不支持客服功能");
        }
    }

    @Override
    public void switchAccount(final IPritaTixCallback listener) {
        if (listener != null) {
            this.mIPritaTixCallback = listener;
        }
        mActivity.runOnUiThread(() -> {
            // Logs out first, whose callback arrives later through case 7, then opens the channel
            // login or the login dialog without waiting for it.
            logout(mIPritaTixCallback);
            if (PritatixUserManager.getInstance().isChannelLogin()) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用 switchAccount  触发tap登录");
                PritatixUserManager.getInstance().LoginByTapCampFire(mActivity);
            } else {
                PritatixUserManager.getInstance().showLoginIndexDialog(mActivity);
            }
        });
    }

    @Override
    public void activate(IPritaTixCallback listener) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用 activate 接口");
        // The user may be null when nobody is logged in; it is passed to the dialog as is.
        UserBean userBean = PritatixUserManager.getInstance().getLoginUser();
        // Later calls reuse the existing dialog, so the listener from later calls is ignored.
        if (activateDialog == null) {
            activateDialog = new ActivateDialog(mActivity, listener);
        }
        activateDialog.setUserBean(userBean);
        activateDialog.showActivatePage();
    }

    /**
     * 角色信息上传
     */
    @Override
    public void createRoleReport(String roleInfo, IPritaTixCallback listener) {
        // Only logs the role info; nothing is uploaded.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用createRoleReport 接口--》" + roleInfo);
    }

    /**
     * 升级信息上传
     */
    @Override
    public void levelUpReport(String levelInfo, IPritaTixCallback listener) {
        // Only logs the level info; nothing is uploaded.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "调用levelUpReport 接口--》" + levelInfo);
    }

    private void openSDKActivity(String page) {
        UserBean userBean = PritatixUserManager.getInstance().getLoginUser();
        // Substitutes an empty UserBean so a page can open even without a logged-in user.
        if (userBean == null) {
            userBean = new UserBean();
        }
        openSDKActivity(userBean.objToStr(), page);
    }

    private void openSDKActivity(String jsonStr, String page) {
        // Builds the page URL from the account base URL, so "protocol.html" becomes the base URL
        // plus "/mobile/sdk/protocol.html".
        String url = SdkConfigManager.getInstanse().getAccountUrl() + "/mobile/sdk/" + page;
        openSDKActivity(BaseObject.class.getName(), url, jsonStr, null);
    }

    /**
     * 登录通知
     */
    @Override
    public void loginNotify(String userInfo) {
        try {
            // Ignored until initSDK has created mPritatixSdkUser.
            if (mPritatixSdkUser == null) {
                return;
            }
            // Parses the external user JSON with Gson; a parse exception is only printed.
            UserBean user = new Gson().fromJson(userInfo, UserBean.class);
            if (user == null) {
                // A null result fails with code -3 and the password-login mode.
                mPritatixSdkUser.loginFailNotify("-3", ResUtil.getString(mActivity, "lt_data_format_msg"), false, "PwdLogin");
                return;
            }
            if (BaseConstantUtil.STATUS_SUCCESS.equals(user.getStatus())) {
                mPritatixSdkUser.loginSuccessNotify(user, false, false);
            } else {
                mPritatixSdkUser.loginFailNotify(user.getStatus(), "登录失败", false, user.getLoginMode());
                // On a non-success status the failure is reported with that status and the
                // manager's user bean is cleared.
                PritatixUserManager.getInstance().setUserBean(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 客服电话
     */
    @Override
    public void showHelpPage() {
        // Uses the phone number from the channel config, or the field's initial value when
        // update() has not supplied one.
        DialogStack.getInstance().push(CommonDialogFactory.getInstance().createHelpTelDialog(mActivity, mGmPhoneNum), mActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Clears every pending battery message and drops the handler so no further sample or
        // upload runs.
        if (mPowerHandler != null) {
            mPowerHandler.removeCallbacksAndMessages(null);
            mPowerHandler = null;
        }
        // mHandler is kept but emptied, so queued login, payment or logout results are discarded.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * 上传电量
     */
    private void reportPower(Context context, String battery) {
        // Builds the standard report parameters for this game and channel; when they are null,
        // nothing is sent.
        Map<String, Object> paramsMap = LogReportHttpUtils.getSDKParams(context, mGame, mGame, mChannelNo);
        if (paramsMap == null)
            return;
        // Marks both the type and error fields as "battery" and attaches the comma-joined samples.
        paramsMap.put("type", "battery");
        paramsMap.put("error", "battery");
        paramsMap.put("battery", battery);
        String json = new Gson().toJson(paramsMap);
        // Sends the parameters as Gson-serialised JSON to the log-monitor base URL plus
        // LOG_MONITOR_ACTIVATE.
        LogReportHttpUtils.doReport(context, SdkConfigManager.getInstanse().getLogmonitorUrl() + LOG_MONITOR_ACTIVATE,
                json, mGame);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }
}
