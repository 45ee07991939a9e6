/*
 * Dialog pinned to the top of the window that greets the user by name and closes itself after
 * SHOW_TIME milliseconds, using a delayed post on its text view.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.TextView;

import com.pritatix.sdk.util.ResUtil;

/**
 * 登录成功后顶部短暂显示的欢迎条
 */
public class WelcomeBar extends Dialog {
    private static final long SHOW_TIME = 2000;
    private final Activity mActivity;

    public WelcomeBar(Activity activity, int style) {
        super(activity, style);
        this.mActivity = activity;
    }

    public void show(String username) {
        // A new TextView is built on every call and replaces the previous content.
        TextView text = new TextView(mActivity);
        text.setPadding(24, 12, 24, 12);
        text.setTextColor(mActivity.getResources().getColor(ResUtil.getResId(mActivity, "color", "lt_text"), null));
        text.setText("欢迎回来，" + username);
        setContentView(text);
        getWindow().setGravity(Gravity.TOP);
        show();
        text.postDelayed(() -> {
            // Skips dismiss when the bar is already closed or the activity is finishing.
            if (isShowing() && !mActivity.isFinishing()) {
                dismiss();
            }
        }, SHOW_TIME);
    }
}
