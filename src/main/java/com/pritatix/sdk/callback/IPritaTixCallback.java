/*
 * Four game-side hooks for login, pay, logout and quit results.
 */
package com.pritatix.sdk.callback;

/**
 * 游戏实现的回调，每个结果都是JSON字符串
 */
public interface IPritaTixCallback {
    void loginCallBack(String result);

    void payCallBack(String result);

    void loginOutCallBack(String result);

    void quitCallBack(String result);
}
