/*
 * Starts a local AccountServer on the port taken from the configured accountUrl, then inits the
 * account SDK through PritatixService and, once init reports back, opens login. The login callback
 * immediately asks for logout, and the logout callback sets loggedOut, which is the flag
 * ExampleRun waits on. Alongside this it inits the GSdkHelper bridge and calls getVersion,
 * printing each reply. onDestroy releases the service before stopping the server.
 */
package com.example.demo;

import android.app.Activity;
import android.os.Bundle;

import com.bravetro.gsdk.GSdkHelper;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.PritatixService;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.server.AccountServer;

import java.net.URI;

/**
 * The example game's Activity: it starts the account-server stand-in, inits the account SDK and logs
 * in (the player types into the login dialog), logs out once logged in, and drives the Flutter bridge.
 */
public class DemoActivity extends Activity {
    final GSdkHelper gsdk = new GSdkHelper();
    AccountServer server;
    PritatixService service;
    boolean loggedOut;

    /**
     * Every result arrives as a JSON string and is only printed; loginCallBack chains straight
     * into logout, so one successful login drives the whole round trip.
     */
    private final IPritaTixCallback game = new IPritaTixCallback() {
        @Override
        public void loginCallBack(String result) {
            System.out.println("login: " + result);
            service.logout(this);
        }

        @Override
        public void payCallBack(String result) {
            System.out.println("pay: " + result);
        }

        @Override
        public void loginOutCallBack(String result) {
            System.out.println("logout: " + result);
            loggedOut = true;
        }

        @Override
        public void quitCallBack(String result) {
            System.out.println("quit: " + result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // URI.getPort returns -1 when the URL names no port, so accountUrl must carry an
            // explicit port for the server to listen where the SDK will post.
            server = new AccountServer(URI.create(PropertiesUtil.getPropertiesValue("accountUrl")).getPort());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.start();
        service = new PritatixService(SdkConfigManager.getInstanse(), null);
        // login is only called from inside the init callback, so it runs after init answers rather
        // than right away.
        service.initSDK(this, game, ok -> {
            System.out.println("init: " + ok);
            service.login(game);
        });

        gsdk.Init(this, "{\"appId\":\"demo\"}", res -> System.out.println("flutter config: " + res));
        gsdk.CallMethod("getVersion", "{}", res -> System.out.println("flutter getVersion: " + res));
    }

    @Override
    protected void onDestroy() {
        service.onDestroy();
        server.stop();
        super.onDestroy();
    }
}
