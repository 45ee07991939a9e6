/*
 * Ties TapTap login and optional anti-addiction checks into the engine's call flow. InitTaptap
 * registers hooks, then reads clientID, openAntiAddiction and testQualification from the config
 * JSON and initializes the TapTap login SDK. A "login" call is intercepted before Dart: a
 * successful sign-in passes the test-qualification check, then the anti-addiction check, then
 * syncLoginData sends the account to Dart as "loginAct", whose reply is re-delivered as the
 * "login" result. "logout" first sends "logoutAct", whose reply signs out of TapTap and the
 * anti-addiction session. All state is static, so one configuration holds per process.
 */
package com.bravetro.gsdk.libs;

import static com.bravetro.gsdk.GSdkUtils.GLog;
import static com.bravetro.gsdk.GSdkUtils.GToast;

import com.bravetro.gsdk.GSdkEngine;
import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.sdk.net.Api;

import java.util.Map;

import org.json.JSONObject;

public class GSdkTaptap {

    private static String _clientID = "";
    /**
     * Decides whether login passes through the anti-addiction startup and whether enter, leave and
     * exit calls run.
     */
    private static Boolean _openAntiAddiction = false;
    private static Boolean _testQualification = false;
    private static TapLoginHelper.TapLoginResultCallback _loginCallback;

    public static boolean InitTaptap(String configJson) {
        GSdkTaptap.InitCallbackByTaptap();
        return GSdkTaptap.InitTaptapSDK(configJson);
    }

    private static void InitCallbackByTaptap() {
        GSdkEngine.GEngine().SetPreInvoke("login", (json) -> {
            // An existing profile skips the sign-in screen; otherwise the outcome arrives later
            // through the registered login callback.
            if (TapLoginHelper.getCurrentProfile() != null) {
                onTapLoginSuccess();
            } else {
                TapLoginHelper.startTapLogin(GSdkEngine.GEngine().HostActivity(), "basic_info");
            }
            // Returning false keeps "login" itself from reaching Dart; the caller's "login"
            // callback fires only when the loginAct reply is re-delivered below.
            return false;
        });
        GSdkEngine.GEngine().SetPreInvoke("logout", (json) -> {
            // Returning true lets "logout" also go to Dart after "logoutAct" is posted.
            GSdkEngine.GEngine().InvokeMethod("logoutAct", json);
            return true;
        });
        GSdkEngine.GEngine().SetMethodCallback("loginAct", (json) -> {
            // Re-posts the loginAct reply under "login", so the callback given to
            // CallMethod("login", ...) receives it.
            GSdkEngine.GEngine().OnReceive("login", json);
            if (_openAntiAddiction) {
                AntiAddictionUIKit.enterGame();
            }
        });
        GSdkEngine.GEngine().SetMethodCallback("logoutAct", (json) -> {
            GSdkEngine.GEngine().OnReceive("logout", json);
            TapLoginHelper.logout();
            if (_openAntiAddiction) {
                AntiAddictionUIKit.leaveGame();
                AntiAddictionUIKit.exit();
            }
        });
    }

    private static boolean InitTaptapSDK(String configJson) {
        try {
            // Gson parses the config into a generic Map; missing flags default to false and a
            // missing clientID to null, while a null config or a flag that is not a JSON boolean
            // throws and makes this return false.
            Map config = GSdkEngine.GEngine().RestoreJsonData(configJson, Map.class);
            _clientID = config.containsKey("clientID") ? config.get("clientID").toString() : null;
            _openAntiAddiction = config.containsKey("openAntiAddiction")
                    ? (Boolean) config.get("openAntiAddiction") : false;
            _testQualification = config.containsKey("testQualification")
                    ? (Boolean) config.get("testQualification") : false;

            _loginCallback = new TapLoginHelper.TapLoginResultCallback() {
                @Override
                public void onLoginCancel() {
                    GLog("TapTap authorization cancelled");
                }

                @Override
                public void onLoginError(AccountGlobalError accountGlobalError) {
                    GLog("onLoginError:" + accountGlobalError.getMessage());
                }

                @Override
                public void onLoginSuccess(AccessToken accessToken) {
                    onTapLoginSuccess();
                }
            };

            TapLoginHelper.unregisterLoginCallback();
            TapLoginHelper.registerLoginCallback(_loginCallback);
            TapLoginHelper.init(GSdkEngine.GEngine().HostActivity(), _clientID);

            if (_openAntiAddiction) {
                // Anti-addiction uses the same client id, with TapTap login enabled and account
                // switching hidden.
                Config antiConfig = new Config.Builder()
                        .withClientId(_clientID).enableTapLogin(true).showSwitchAccount(false).build();
                AntiAddictionUIKit.init(GSdkEngine.GEngine().HostActivity(), antiConfig, new AntiAddictionUICallback() {
                    @Override
                    public void onCallback(int code, Map<String, Object> extras) {
                        // anti-addiction result codes
                        if (code == 1000) {
                            GLog("退出账号");
                        } else if (code == 1050) {
                            GLog("时长限制");
                        } else if (code == 1030) {
                            GToast("未成年玩家当前无法进行游戏");
                        } else if (code == 500) {
                            // Only this code continues to syncLoginData; the other codes end the
                            // login flow without reaching Dart.
                            GLog("当前玩家可以进行游戏");
                            syncLoginData();
                        }
                    }
                });
            }
            return true;
        } catch (Exception ex) {
            GLog("Init:Exception:" + ex.getMessage());
            return false;
        }
    }

    public static void checkOpenAntiAddiction() {
        if (_openAntiAddiction) {
            // Needs a signed-in profile; the result comes back through the anti-addiction callback
            // registered in InitTaptapSDK.
            Profile tapProfile = TapLoginHelper.getCurrentProfile();
            AntiAddictionUIKit.startup(GSdkEngine.GEngine().HostActivity(), tapProfile.getUnionid());
        } else {
            syncLoginData();
        }
    }

    public static void checkTestQualification() {
        if (_testQualification) {
            // Only a qualified player continues; a false answer or an error shows a toast and ends
            // the login flow.
            TapLoginHelper.getTestQualification(new Api.ApiCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean qualified) {
                    if (qualified) {
                        GToast("该玩家已具有篝火测试资格");
                        checkOpenAntiAddiction();
                    } else {
                        GToast("该玩家不具备篝火测试资格");
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    GToast("服务端检查出错或者网络异常或未开通篝火测试");
                }
            });
        } else {
            checkOpenAntiAddiction();
        }
    }

    public static void onTapLoginSuccess() {
        checkTestQualification();
    }

    public static void syncLoginData() {
        // Fields are added one by one, so if the profile or token is missing the exception is
        // logged and whatever was filled so far, down to "{}", is still sent as loginAct.
        JSONObject data = new JSONObject();
        try {
            Profile profile = TapLoginHelper.getCurrentProfile();
            AccessToken accessToken = TapLoginHelper.getCurrentAccessToken();
            String openId = profile.getUnionid();
            data.put("account", openId);
            // The sign-in's own token: the game server checks it with TapTap.
            data.put("kid", accessToken.kid);
            data.put("mac_key", accessToken.mac_key);
        } catch (Exception ex) {
            GLog("syncLoginData:Exception" + ex.getMessage());
        }
        GSdkEngine.GEngine().InvokeMethod("loginAct", data.toString());
    }
}
