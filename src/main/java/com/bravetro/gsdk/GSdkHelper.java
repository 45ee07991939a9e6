/*
 * Thin facade over the shared engine: it sets the engine up once per helper instance, then
 * forwards calls and cache lookups. Every Init also sends the config JSON to Dart as the "config"
 * method; the TapTap and Unity variants differ only in where the activity comes from and what runs
 * afterwards.
 */
package com.bravetro.gsdk;

import android.app.Activity;

import com.bravetro.gsdk.libs.GSdkTaptap;

public class GSdkHelper {

    private boolean _hasInit = false;

    public boolean CallMethod(String method, String jsonStr) {
        return CallMethod(method, jsonStr, null);
    }

    public boolean CallMethod(String method, String jsonStr, GSdkCallback callback) {
        return GSdkEngine.GEngine().CallMethodWithCallback(method, jsonStr, callback);
    }

    public String GetCache(String name) {
        return GSdkEngine.GEngine().GetCache(name);
    }

    public String GetCurrentConfig() {
        return GetCache("config");
    }

    public String GetCurrentProfile() {
        return GetCache("profile");
    }

    public boolean Init(Activity hostActivity, String configJson) {
        return Init(hostActivity, configJson, null);
    }

    public boolean Init(Activity hostActivity, String configJson, GSdkCallback callback) {
        // Engine setup runs only on this helper's first successful Init, but every Init resends
        // the config.
        if (!_hasInit) {
            _hasInit = GSdkEngine.GEngine().InitGSdk(hostActivity);
        }
        CallMethod("config", configJson, callback);
        // Reports engine setup, not whether the config call was posted.
        return _hasInit;
    }

    public boolean InitByTaptap(Activity hostActivity, String configJson) {
        return InitByTaptap(hostActivity, configJson, null);
    }

    public boolean InitByTaptap(Activity hostActivity, String configJson, GSdkCallback callback) {
        if (!Init(hostActivity, configJson, callback)) {
            return false;
        }
        // Runs only after Init, because InitGSdk clears the hooks GSdkTaptap registers.
        return GSdkTaptap.InitTaptap(configJson);
    }

    public boolean InitByUnity(String configJson) {
        return InitByUnity(configJson,null);
    }

    public boolean InitByUnity(String configJson, GSdkCallback callback) {
        // A null Unity activity makes engine setup return false.
        return Init(GSdkUtils.UnityActivity(), configJson, callback);
    }
}
