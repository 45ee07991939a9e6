/*
 * Looks up resources by type and name in the host package at run time; getIdentifier returns 0 for
 * an unknown name, and getString then throws.
 */
package com.pritatix.sdk.util;

import android.content.Context;

public class ResUtil {

    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getString(getResId(context, "string", name));
    }
}
