// Stand-in for the TapTap sign-in SDK's TapLoginHelper (a sign-in service). startTapLogin signs a new
// profile in at once (unionid = a random UUID) and tells the registered callback; logout clears it.
// The test-qualification answer is the static field testQualification (default true).
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;

import com.taptap.sdk.net.Api;

import java.util.UUID;

public class TapLoginHelper {

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);

        void onLoginCancel();

        void onLoginError(AccountGlobalError accountGlobalError);
    }

    public static boolean testQualification = true;

    private static String clientId;
    private static TapLoginResultCallback loginCallback;
    private static Profile currentProfile;
    private static AccessToken currentAccessToken;

    public static void init(Context context, String clientId) {
        TapLoginHelper.clientId = clientId;
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        loginCallback = callback;
    }

    public static void unregisterLoginCallback() {
        loginCallback = null;
    }

    /**
     * Sign-in succeeds at once here, with no UI and the permissions ignored, unlike TapTap's,
     * which opens the TapTap app or a web page to ask the user and answers later.
     */
    public static void startTapLogin(Activity activity, String... permissions) {
        if (loginCallback == null) {
            return;
        }
        if (clientId == null || clientId.isEmpty()) {
            loginCallback.onLoginError(new AccountGlobalError("clientId not set"));
            return;
        }
        currentProfile = new Profile(UUID.randomUUID().toString());
        currentAccessToken = new AccessToken();
        loginCallback.onLoginSuccess(currentAccessToken);
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void logout() {
        currentProfile = null;
        currentAccessToken = null;
    }

    public static void getTestQualification(Api.ApiCallback<Boolean> callback) {
        if (currentProfile == null) {
            callback.onError(new IllegalStateException("not signed in"));
            return;
        }
        callback.onSuccess(testQualification);
    }
}
