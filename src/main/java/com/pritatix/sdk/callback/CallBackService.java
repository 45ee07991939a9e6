/*
 * Forwarding hooks for login, register, pay and logout results, each receiving the result string
 * together with the game's callback.
 */
package com.pritatix.sdk.callback;

/**
 * 调用方传入的结果转发服务（如数据上报），可为空
 */
public interface CallBackService {
    void loginCallBack(String result, IPritaTixCallback callback);

    void registerCallBack(String result, IPritaTixCallback callback);

    void payCallBack(String result, IPritaTixCallback callback);

    void logoutCallBack(String result, IPritaTixCallback callback);
}
