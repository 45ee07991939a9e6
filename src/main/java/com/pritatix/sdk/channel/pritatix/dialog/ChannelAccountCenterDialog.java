/*
 * Account center panel for channel logins; it differs from AccountCenterDialog only in its title.
 */
package com.pritatix.sdk.channel.pritatix.dialog;

import android.app.Activity;

/**
 * 渠道（TapTap）登录账号的账户中心
 */
public class ChannelAccountCenterDialog extends CommonLongPanelDialog {
    public ChannelAccountCenterDialog(Activity activity) {
        super(activity, "TapTap账户中心");
    }
}
