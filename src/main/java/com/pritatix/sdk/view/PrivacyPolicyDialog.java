/*
 * Builds a consent message dialog through the shared factory and shows it on the dialog stack.
 * Both buttons pop the dialog before calling back, so the callback always runs with the dialog
 * already gone.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.view.View;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory;
import com.pritatix.sdk.dialog.DialogStack;

/**
 * 用户协议与隐私政策授权弹窗：同意回调"agree"，拒绝回调"cancel"
 */
public class PrivacyPolicyDialog {
    private final Activity mActivity;
    private final boolean mShowRefuse;
    private final boolean mShowClose;

    public PrivacyPolicyDialog(Activity activity, boolean showRefuse, boolean showClose) {
        this.mActivity = activity;
        this.mShowRefuse = showRefuse;
        this.mShowClose = showClose;
    }

    /**
     * @param type 1用户协议 2隐私政策 3两者
     */
    public void show(int type, final Callable callable) {
        // Any type other than 1 or 2, for example 3 or 0, names both documents.
        String name = type == 1 ? "《用户协议》" : type == 2 ? "《隐私政策》" : "《用户协议》和《隐私政策》";
        CommonScaleDialog dialog = CommonDialogFactory.getInstance().createMessageDialog(mActivity, "用户协议与隐私政策",
                "请您阅读并同意" + name + "后开始游戏。", "同意", v -> {
                    DialogStack.getInstance().pop(mActivity);
                    callable.call("agree");
                }, mShowRefuse ? "拒绝" : null, v -> {
                    DialogStack.getInstance().pop(mActivity);
                    callable.call("cancel");
                });
        if (mShowClose) {
            // The close button only pops the dialog and never calls back, so the caller receives
            // neither answer.
            dialog.setCloseVisible(View.VISIBLE, v -> DialogStack.getInstance().pop(mActivity));
        }
        DialogStack.getInstance().push(dialog, mActivity);
    }
}
