/*
 * Builds CommonScaleDialog prompts, all through createMessageDialog, which sets the title and
 * buttons and writes the message into a layout text view when the sub view is created. These
 * methods only build dialogs: callers push them onto DialogStack, and the button listeners decide
 * whether to pop.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.ResUtil;

/**
 * SDK提示弹窗，都基于CommonScaleDialog
 */
public class CommonDialogFactory {
    /**
     * Singleton created lazily in the synchronized getInstance.
     */
    private static CommonDialogFactory instance;

    public static synchronized CommonDialogFactory getInstance() {
        if (instance == null) {
            instance = new CommonDialogFactory();
        }
        return instance;
    }

    /**
     * 标题+文字内容的提示弹窗；cancel为空时只有确认按钮
     */
    public CommonScaleDialog createMessageDialog(Activity activity, String title, final String message,
                                                 String submit, View.OnClickListener submitListener,
                                                 String cancel, View.OnClickListener cancelListener) {
        CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setLtTitle(title);
        dialog.setSubmitText(submit, submitListener);
        // With a null cancel label no cancel button is set, leaving a single confirm button.
        if (cancel != null) {
            dialog.setCancelText(cancel, cancelListener);
        }
        dialog.setSubContentView("lt_dialog_message", true);
        // The message is captured now and written only when the sub view is created.
        dialog.setOnCreateSubViewListener((view, displayStyle) -> ((TextView) view.findViewById(
                ResUtil.getResId(activity, "id", "lt_tv_dialog_message"))).setText(message));
        return dialog;
    }

    public CommonScaleDialog createHelpTelDialog(final Activity activity, final String phone) {
        // The dial button starts ACTION_DIAL with a tel: URI; this opens the dialer with the
        // number filled in and leaves this dialog open.
        CommonScaleDialog dialog = createMessageDialog(activity, "联系客服", "客服电话：" + phone,
                "拨打", v -> activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))),
                null, null);
        // The close button is the only control here that pops the dialog, because dialling does
        // not.
        dialog.setCloseVisible(View.VISIBLE, v -> DialogStack.getInstance().pop(activity));
        return dialog;
    }

    /**
     * 账号注销中的登录提示：取消注销或继续注销
     */
    public CommonScaleDialog createLoginTipDialog(Activity activity, UserBean user,
                                                  final Callable cancelDestroy, final Callable keepDestroy) {
        // Both buttons call their Callable with null and never pop the dialog; the callables must
        // handle that.
        return createMessageDialog(activity, "提示",
                "账号" + user.getUsername() + "正在注销中，注销期间无法登录游戏，是否取消注销？",
                "取消注销", v -> cancelDestroy.call(null), "继续注销", v -> keepDestroy.call(null));
    }
}
