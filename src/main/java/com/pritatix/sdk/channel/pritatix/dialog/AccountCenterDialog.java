/*
 * Account center panel for SDK accounts: a CommonLongPanelDialog with a fixed title.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;

/**
 * SDK账号的账户中心
 */
public class AccountCenterDialog extends CommonLongPanelDialog {
    public AccountCenterDialog(Activity activity) {
        super(activity, "账户中心");
    }
}
