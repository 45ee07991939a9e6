/*
 * Wraps a tall CommonScaleDialog as an IDialog so DialogStack can stack it; every IDialog method
 * forwards to the wrapped dialog. The panel shows the current username and a logout button that
 * calls PritatixUserManager.logout, and its close button pops the stack.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.dialog.IDialog;
import com.pritatix.sdk.util.ResUtil;

/**
 * 账户面板：高的CommonScaleDialog，显示当前登录账号和注销按钮
 */
public class CommonLongPanelDialog implements IDialog {
    private final CommonScaleDialog mDialog;

    public CommonLongPanelDialog(final Activity activity, String title) {
        mDialog = new CommonScaleDialog(activity);
        mDialog.setLayoutRatio(0.9f, 0.7f, 0.6f, 0.9f);
        mDialog.setLtTitle(title);
        mDialog.setBottomBtnVisible(View.GONE);
        mDialog.setCloseVisible(View.VISIBLE, v -> DialogStack.getInstance().pop(activity));
        mDialog.setSubContentView("lt_account_center", true);
        // The username is read in the sub-view listener, not in the constructor, so it reflects
        // the login user at the moment the view is built.
        mDialog.setOnCreateSubViewListener((view, displayStyle) -> {
            TextView name = view.findViewById(ResUtil.getResId(activity, "id", "lt_tv_account_name"));
            name.setText("当前账号：" + PritatixUserManager.getInstance().getLoginUser().getUsername());
            view.findViewById(ResUtil.getResId(activity, "id", "lt_btn_logout"))
                    .setOnClickListener(v -> PritatixUserManager.getInstance().logout(activity));
        });
        // The name is the concrete class's simple name, so AccountCenterDialog and
        // ChannelAccountCenterDialog carry different names.
        mDialog.setIDialogName(getClass().getSimpleName());
    }

    @Override
    public void show() {
        mDialog.show();
    }

    @Override
    public void dismiss() {
        mDialog.dismiss();
    }

    @Override
    public void hide() {
        mDialog.hide();
    }

    @Override
    public void display() {
        mDialog.display();
    }

    @Override
    public void setIDialogName(String dialogName) {
        mDialog.setIDialogName(dialogName);
    }

    @Override
    public String getIDialogName() {
        return mDialog.getIDialogName();
    }
}
