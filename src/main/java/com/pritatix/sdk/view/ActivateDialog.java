/*
 * Shows an activation-code page on the shared dialog stack and posts the code with the session id
 * of the user given to setUserBean. A success reply becomes the logged-in user, keeping the
 * earlier login mode, and goes through the channel user's loginSuccessNotify. Any other reply
 * becomes a failed login result for the listener and is also shown as a toast. The success branch
 * reads the stored user's login mode, so setUserBean must be called before an activation can
 * succeed.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.widget.EditText;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 激活码激活：激活成功后继续完成登录
 */
public class ActivateDialog {
    private static final String ACTIVATE_ACTION = "/sdk/activate";
    private final Activity mActivity;
    private final IPritaTixCallback mListener;
    private UserBean mUserBean;

    public ActivateDialog(Activity activity, IPritaTixCallback listener) {
        this.mActivity = activity;
        this.mListener = listener;
    }

    public void setUserBean(UserBean userBean) {
        this.mUserBean = userBean;
    }

    public void showActivatePage() {
        // A one-slot array lets the submit listener read the field that the sub-view callback
        // assigns later, once the content view exists.
        final EditText[] codeField = new EditText[1];
        CommonScaleDialog dialog = new CommonScaleDialog(mActivity);
        dialog.setLtTitle("账号激活");
        dialog.setSubmitText("激活", v -> {
            String code = codeField[0].getText().toString().trim();
            if (PreCheck.isAnyBlank(code)) {
                ToastUtils.show("请输入激活码");
            } else {
                activate(code);
            }
        });
        dialog.setSubContentView("lt_activate", true);
        dialog.setOnCreateSubViewListener((view, displayStyle) ->
                codeField[0] = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_et_activate_code")));
        DialogStack.getInstance().push(dialog, mActivity);
    }

    private void activate(String code) {
        Map<String, Object> params = new HashMap<>();
        // Without a stored user, the sid is sent as an empty string rather than left out.
        params.put("sid", mUserBean == null ? "" : mUserBean.getSid());
        params.put("code", code);
        HttpUtils.asyncPost(SdkConfigManager.getInstanse().getAccountUrl() + ACTIVATE_ACTION, params, null, 5000, 5000, arg -> {
            UserBean user = JsonUtil.getInstance().fromJson(arg, UserBean.class);
            // Only status "1" counts as success; a reply that does not parse gives a null bean,
            // which takes the failure path with status "2".
            if (user != null && BaseConstantUtil.STATUS_SUCCESS.equals(user.getStatus())) {
                user.setLoginMode(mUserBean.getLoginMode());
                PritatixUserManager.getInstance().getPritatixSdkUser().loginSuccessNotify(user, false, false);
                return;
            }
            // Uses the server's message when present and a fixed fallback otherwise; the same text
            // goes to the listener as memo and to the toast.
            String memo = user == null || PreCheck.isAnyBlank(user.getMessage()) ? "激活失败" : user.getMessage();
            LoginBackBean back = new LoginBackBean();
            back.setStatus(user == null ? BaseConstantUtil.STATUS_FAIL : user.getStatus());
            back.setMemo(memo);
            if (mListener != null) {
                mListener.loginCallBack(back.objToStr());
            }
            ToastUtils.show(memo);
        });
    }
}
