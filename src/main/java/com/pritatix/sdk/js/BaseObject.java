/*
 * Exposes the JSON given at construction to page JavaScript through getData; subclasses can use
 * mActivity.
 */
package com.pritatix.sdk.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * SDK网页的JavaScript桥（页面中的window.pritatixSdk），把打开页面时传入的JSON交给页面
 */
public class BaseObject {
    public static final String JS_NAME = "pritatixSdk";
    protected final Activity mActivity;
    private final String mJson;

    public BaseObject(Activity activity, String json) {
        this.mActivity = activity;
        this.mJson = json;
    }

    @JavascriptInterface
    public String getData() {
        return mJson;
    }
}
