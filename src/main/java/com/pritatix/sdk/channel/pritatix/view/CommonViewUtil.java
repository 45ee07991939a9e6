/*
 * Sets a child view's visibility by id name through ResUtil; nothing happens when the parent has
 * no matching view.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.view.View;

import com.pritatix.sdk.util.ResUtil;

public class CommonViewUtil {

    /**
     * 按id名称设置parent中子View的可见性，找不到时忽略
     */
    public static void setViewVisibility(Activity activity, View parent, String idName, int visibility) {
        View view = parent.findViewById(ResUtil.getResId(activity, "id", idName));
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
