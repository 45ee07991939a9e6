/*
 * Listener told with a string on login and on logout.
 */
package com.pritatix.sdk.callback;

public interface IOnLoginListener {
    void onLogin(String user);

    void onLogout(String data);
}
