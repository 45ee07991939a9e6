/*
 * Holds the process-wide account state for this channel: the current UserBean, the guest username,
 * the channel-login flag and the PritatixSdkUser that performs logins and notifies the game. The
 * password dialog and the TapLogin plugin each build a UserBean and pass it to doSdkLogin.
 * saveNewUser and saveLoginUser record the result in memory, in the DbUtil account database and in
 * SharedPreferences for auto-login, and userLogout clears all three. Reminder, notice and pay
 * prompts are built by CommonDialogFactory and pushed onto DialogStack, so each one hides the
 * previous dialog until it is popped. setPritatixSdkUser must be called before any login, logout
 * or TapTap flow, because those methods call it directly.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.custom.toast.ToastUtils;
import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IOnLoginListener;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.plug.IToolPlug;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.DbUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK账号的用户管理：登录弹窗、登录用户缓存、各类提醒弹窗
 */
public class PritatixUserManager {
    /**
     * Login mode tag. It is set on the UserBean built from a TapLogin result and also passed with
     * every TapTap failure notification.
     */
    public static final String TAP_LOGIN_MODE = "TaptapCampLogin";
    /**
     * SharedPreferences file and key for the auto-login cache, which saveLoginUser writes and
     * getAutoLoginUser reads.
     */
    private static final String LOGIN_USER_FILE = "pritatix_login_user";
    private static final String LOGIN_USER_KEY = "user";
    /**
     * Limit on password-leak reminders for each warnEndDate: with a limit of 3, the fourth call
     * for the same date returns without showing anything.
     */
    private static final int MAX_LEAK_REMIND = 3;
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still get a single
     * instance.
     */
    private static PritatixUserManager instance;

    private PritatixSdkUser mPritatixSdkUser;
    /**
     * Current account, which may not have success status; isUserLogin checks the status, while
     * getLoginUser does not.
     */
    private UserBean mUserBean;
    /**
     * Set only by saveNewUser for users whose isFast is "1". userLogout never clears it, so
     * isGuestUser keeps matching that name after logout.
     */
    private String mGuestUserName;
    /**
     * Only stored and returned here; callers decide when it is set.
     */
    private boolean mChannelLogin;

    public static synchronized PritatixUserManager getInstance() {
        if (instance == null) {
            instance = new PritatixUserManager();
        }
        return instance;
    }

    public void setPritatixSdkUser(PritatixSdkUser sdkUser) {
        this.mPritatixSdkUser = sdkUser;
    }

    public PritatixSdkUser getPritatixSdkUser() {
        return mPritatixSdkUser;
    }

    public void setUserBean(UserBean userBean) {
        this.mUserBean = userBean;
    }

    /**
     * 当前账号（含待激活账号），未登录为null
     */
    public UserBean getLoginUser() {
        return mUserBean;
    }

    public boolean isUserLogin() {
        // Needs both a held user and a status equal to STATUS_SUCCESS, so a user stored with any
        // other status counts as not logged in.
        return mUserBean != null && BaseConstantUtil.STATUS_SUCCESS.equals(mUserBean.getStatus());
    }

    public String getGuestUserName() {
        return mGuestUserName;
    }

    public boolean isGuestUser(String username) {
        // A null username is never treated as a guest, even when no guest name has been recorded.
        return username != null && username.equals(mGuestUserName);
    }

    public boolean isChannelLogin() {
        return mChannelLogin;
    }

    public void setChannelLogin(boolean channelLogin) {
        this.mChannelLogin = channelLogin;
    }

    /**
     * 保存到本地账号库，并作为当前账号
     */
    public void saveNewUser(Activity activity, UserBean user) {
        // The current account is replaced first. The guest name changes only for isFast "1", so a
        // later non-guest login keeps the earlier guest name.
        mUserBean = user;
        if ("1".equals(user.getIsFast())) {
            mGuestUserName = user.getUsername();
        }
        // Writes the full bean to the account database. The SharedPreferences auto-login cache is
        // separate and is written only by saveLoginUser.
        DbUtil.defaultDB().newUserLogin(activity, user);
    }

    /**
     * 缓存登录账号的sid和token，供下次自动登录
     */
    public void saveLoginUser(Activity activity, UserBean user) {
        // Copies only username, sid and token into a new bean, so the stored JSON leaves out the
        // password and all other fields of the given user.
        UserBean cache = new UserBean();
        cache.setUsername(user.getUsername());
        cache.setSid(user.getSid());
        cache.setToken(user.getToken());
        SharedPreferencesUtil.put(activity, LOGIN_USER_FILE, LOGIN_USER_KEY, cache.objToStr());
    }

    public UserBean getAutoLoginUser(Activity activity) {
        // A missing key yields the default ""; blank JSON gives null, which callers treat as "no
        // auto-login user".
        String json = (String) SharedPreferencesUtil.get(activity, LOGIN_USER_FILE, LOGIN_USER_KEY, "");
        return PreCheck.isAnyBlank(json) ? null : JsonUtil.getInstance().fromJson(json, UserBean.class);
    }

    public void userLogout(Activity activity) {
        mUserBean = null;
        // Writing "" instead of removing the key makes getAutoLoginUser see a blank value and
        // return null.
        SharedPreferencesUtil.put(activity, LOGIN_USER_FILE, LOGIN_USER_KEY, "");
        DbUtil.defaultDB().userLogout(activity);
    }

    /**
     * 账户面板的注销：清除登录状态，并以消息7回调游戏
     */
    public void logout(Activity activity) {
        userLogout(activity);
        // The game is notified only after local state is cleared, so its handler already sees no
        // logged-in user.
        mPritatixSdkUser.logoutNotify();
    }

    /**
     * 账号密码登录弹窗
     */
    public void showLoginIndexDialog(final Activity activity) {
        // Holder array that lets both lambdas share the fields. The sub-view listener fills it, so
        // the submit handler depends on that view having been created first.
        final EditText[] fields = new EditText[2];
        CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setLtTitle("账号登录");
        dialog.setSubmitText("登录", v -> {
            String account = fields[0].getText().toString().trim();
            String password = fields[1].getText().toString().trim();
            // Checks the account before the password, so only one toast shows at a time. Both
            // values are trimmed first.
            if (PreCheck.isAnyBlank(account)) {
                ToastUtils.show("请输入账号");
            } else if (PreCheck.isAnyBlank(password)) {
                ToastUtils.show("请输入密码");
            } else {
                UserBean user = new UserBean();
                user.setUsername(account);
                user.setUserpwd(password);
                user.setLoginMode("PwdLogin");
                mPritatixSdkUser.doSdkLogin(user, false);
            }
        });
        dialog.setSubContentView("lt_login", true);
        // Runs when the dialog builds its sub view; view ids are resolved by name through ResUtil.
        dialog.setOnCreateSubViewListener((view, displayStyle) -> {
            fields[0] = view.findViewById(ResUtil.getResId(activity, "id", "lt_et_account"));
            fields[1] = view.findViewById(ResUtil.getResId(activity, "id", "lt_et_password"));
        });
        DialogStack.getInstance().push(dialog, activity);
    }

    /**
     * TapTap登录：启动TapLogin插件，插件回调{"status":"1","openId":"..."}后以渠道用户登录
     */
    public void LoginByTapCampFire(Activity activity) {
        // Null when the server config does not enable "TapLogin" or the plugin class is absent
        // (see PlugManager).
        IToolPlug plug = PlugManager.getInstance().getToolPlug("TapLogin", activity);
        if (plug == null) {
            ToastUtils.show("TapTap登录不可用");
            return;
        }
        // The callback receives the JSON that TapLoginPlug builds.
        plug.start(activity, null, result -> {
            try {
                JSONObject json = new JSONObject(result);
                // Any status other than STATUS_SUCCESS, including the cancel status "0", is
                // reported as a login failure with that raw status as the code.
                if (!BaseConstantUtil.STATUS_SUCCESS.equals(json.optString("status"))) {
                    mPritatixSdkUser.loginFailNotify(json.optString("status"), "TapTap登录失败", false, TAP_LOGIN_MODE);
                    return;
                }
                UserBean user = new UserBean();
                // getString throws when openId is missing; that exception, like unparseable JSON,
                // goes to the catch block and is reported with STATUS_FAIL.
                user.setUserId(json.getString("openId"));
                user.setLoginMode(TAP_LOGIN_MODE);
                mPritatixSdkUser.doSdkLogin(user, false);
            } catch (Exception e) {
                mPritatixSdkUser.loginFailNotify(BaseConstantUtil.STATUS_FAIL, "TapTap登录失败", false, TAP_LOGIN_MODE);
            }
        });
    }

    public void remindFastRegister(Activity activity, IOnLoginListener listener, UserBean user, boolean isAuto, Handler handler) {
        remindLogin(activity, listener, user, "您正在使用游客账号，游客账号数据可能丢失，请尽快绑定账号。");
    }

    public void remindRealNameAuth(Activity activity, IOnLoginListener listener, UserBean user, boolean isAuto) {
        remindLogin(activity, listener, user, "根据国家规定，游戏账号需完成实名认证，请尽快完成实名认证。");
    }

    public void remindSetPwdAuth(Activity activity, IOnLoginListener listener, UserBean user, boolean isAuto) {
        remindLogin(activity, listener, user, "您的账号还未设置密码，为保障账号安全，请尽快设置密码。");
    }

    /**
     * The three login reminders share this dialog; its button passes the user's JSON to the
     * listener's onLogin.
     */
    private void remindLogin(final Activity activity, final IOnLoginListener listener, final UserBean user, String message) {
        DialogStack.getInstance().push(CommonDialogFactory.getInstance().createMessageDialog(activity, "提示", message,
                "继续游戏", v -> listener.onLogin(user.objToStr()), null, null), activity);
    }

    public void remindGuestUserPay(Activity activity, Handler handler) {
        remindPay(activity, handler, "游客账号无法充值，请先绑定账号");
    }

    public void remindUnAuthUserPay(Activity activity, Handler handler) {
        remindPay(activity, handler, "根据国家规定，未实名认证的账号无法充值");
    }

    public void remindPayWallow(Activity activity, String message, boolean isGuest, UserBean user, Handler handler) {
        remindPay(activity, handler, message);
    }

    /**
     * Shared by the three pay prompts. On confirm it pops the dialog, then sends message what 6 to
     * the handler with the prompt text under "resultMsg".
     */
    private void remindPay(final Activity activity, final Handler handler, final String message) {
        DialogStack.getInstance().push(CommonDialogFactory.getInstance().createMessageDialog(activity, "充值提示", message,
                "知道了", v -> {
                    DialogStack.getInstance().pop(activity);
                    Message msg = handler.obtainMessage(6);
                    Bundle data = new Bundle();
                    data.putString("resultMsg", message);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }, null, null), activity);
    }

    /**
     * 服务端提示密码泄露风险时提醒修改密码，同一提醒期内最多提醒MAX_LEAK_REMIND次
     */
    public void passwordLeakReminder(final Activity activity, String username, String warnEndDate) {
        // Only accounts found in the local database are reminded. A missing record or a blank
        // warnEndDate returns without prompting.
        UserBean local = DbUtil.defaultDB().queryByUsername(activity, username);
        if (local == null || PreCheck.isAnyBlank(warnEndDate)) {
            return;
        }
        int count = 0;
        // The counter restarts when the server sends a different warnEndDate. Example: stored date
        // A with count 3, new date B gives count 0, so the dialog shows and 1 is stored.
        if (warnEndDate.equals(local.getWarnEndDate()) && !PreCheck.isAnyBlankOrNull(local.getWarnCount())) {
            count = Integer.parseInt(local.getWarnCount());
        }
        if (count >= MAX_LEAK_REMIND) {
            return;
        }
        local.setWarnEndDate(warnEndDate);
        local.setWarnCount(String.valueOf(count + 1));
        // The new count is saved before the dialog shows, so the reminder counts even if the
        // dialog is never confirmed.
        DbUtil.defaultDB().updateUserLogin(activity, local);
        DialogStack.getInstance().push(CommonDialogFactory.getInstance().createMessageDialog(activity, "安全提醒",
                "您的账号密码存在泄露风险，请尽快修改密码。", "知道了",
                v -> DialogStack.getInstance().pop(activity), null, null), activity);
    }

    /**
     * 拉取并展示个人公告，确认后回调；拉取失败时直接回调
     */
    public void checkNotice(final Activity activity, UserBean user, final Callable callable) {
        Map<String, Object> params = new HashMap<>();
        params.put("sid", user.getSid());
        params.put("noticeId", user.getNoticeId());
        // The response body is parsed as a UserBean; the notice text comes from its message field.
        HttpUtils.asyncPost(SdkConfigManager.getInstanse().getAccountUrl() + "/sdk/notice", params, null, 5000, 5000, arg -> {
            UserBean notice = JsonUtil.getInstance().fromJson(arg, UserBean.class);
            // If the response cannot be parsed or is not a success, the callable runs at once with
            // no dialog, so the caller continues either way.
            if (notice == null || !BaseConstantUtil.STATUS_SUCCESS.equals(notice.getStatus())) {
                callable.call(null);
                return;
            }
            DialogStack.getInstance().push(CommonDialogFactory.getInstance().createMessageDialog(activity, "公告",
                    notice.getMessage(), "确定", v -> {
                        DialogStack.getInstance().pop(activity);
                        // On success, the callable runs only after the player confirms the notice.
                        callable.call(null);
                    }, null, null), activity);
        });
    }

    public void showGuestCenterDialog(final Activity activity, UserBean user) {
        CommonScaleDialog dialog = CommonDialogFactory.getInstance().createMessageDialog(activity, "游客中心",
                "当前为游客账号：" + user.getUsername() + "，绑定账号后可在其他设备登录。", "知道了",
                v -> DialogStack.getInstance().pop(activity), null, null);
        DialogStack.getInstance().push(dialog, activity);
    }

    /**
     * 查询是否成年，回调{"adult":"..."}，查询失败为-1
     */
    public void isAdult(Activity activity, String sid, final Callable<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("sid", sid);
        HttpUtils.asyncPost(SdkConfigManager.getInstanse().getAccountUrl() + "/sdk/adult", params, null, 5000, 5000, arg -> {
            UserBean bean = JsonUtil.getInstance().fromJson(arg, UserBean.class);
            Map<String, String> result = new HashMap<>();
            // A failed or unparseable response yields {"adult":"-1"}; otherwise the server's adult
            // value is passed through unchanged.
            result.put("adult", bean != null && BaseConstantUtil.STATUS_SUCCESS.equals(bean.getStatus()) ? bean.getAdult() : "-1");
            callback.call(new Gson().toJson(result));
        });
    }
}
