/*
 * Shows a single WebView with JavaScript on, loads the url extra, and exposes a bridge object
 * built by reflection from the class named in the bridge extra under BaseObject.JS_NAME. The
 * bridge class must have a public constructor taking an Activity and a String; it receives this
 * activity and the json extra.
 */
package com.pritatix.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritatix.sdk.js.BaseObject;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

/**
 * SDK网页：加载url，并以extra "bridge" 指定的BaseObject类作为JavaScript桥
 */
public class SdkWebActivity extends Activity {
    public static final String EXTRA_BRIDGE = "bridge";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_JSON = "json";
    public static final String EXTRA_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        try {
            Object bridge = Class.forName(getIntent().getStringExtra(EXTRA_BRIDGE))
                    .getConstructor(Activity.class, String.class)
                    .newInstance(this, getIntent().getStringExtra(EXTRA_JSON));
            webView.addJavascriptInterface(bridge, BaseObject.JS_NAME);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "JavaScript桥创建失败", e);
        }
        setContentView(webView);
        // The bridge is added before loadUrl so the page can reach it from its first script.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
