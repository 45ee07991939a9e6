/*
 * Global stack of IDialogs in which only the top one is visible. push hides the current top before
 * showing the new dialog; pop dismisses the top and calls display on the next one down. All
 * methods synchronize on the singleton.
 */
package com.pritatix.sdk.dialog;

import android.app.Activity;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * SDK弹窗栈：新弹窗入栈时隐藏栈顶，出栈时关闭栈顶并重新显示下一个
 */
public class DialogStack {
    private static DialogStack instance;
    private final Deque<IDialog> stack = new ArrayDeque<>();

    public static synchronized DialogStack getInstance() {
        if (instance == null) {
            instance = new DialogStack();
        }
        return instance;
    }

    public synchronized void push(IDialog dialog, Activity activity) {
        // A null dialog is ignored, leaving the stack and the visible dialog unchanged.
        if (dialog == null) {
            return;
        }
        IDialog top = stack.peek();
        if (top != null) {
            top.hide();
        }
        stack.push(dialog);
        dialog.show();
    }

    public synchronized void pop(Activity activity) {
        // Popping an empty stack dismisses nothing and displays nothing.
        IDialog top = stack.poll();
        if (top != null) {
            top.dismiss();
        }
        IDialog next = stack.peek();
        if (next != null) {
            next.display();
        }
    }

    public synchronized void clear() {
        while (!stack.isEmpty()) {
            // Dismisses every dialog without redisplaying any of them.
            stack.pop().dismiss();
        }
    }
}
