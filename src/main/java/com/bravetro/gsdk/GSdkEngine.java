/*
 * Runs one shared Flutter engine inside a host Android activity and exchanges JSON strings with
 * Dart over one method channel. InitGSdk builds the engine, a transparent cached-engine
 * FlutterActivity intent and the channel on the UI thread. CallMethodWithCallback then stores the
 * caller's callback for that method name, lets an optional pre-invoke hook veto the call, and
 * sends it to Dart. Replies, and calls Dart makes on the channel, both reach OnReceive, which runs
 * the post-invoke handler for that method name on the UI thread. Two handlers are always
 * installed: "Active" opens the Flutter activity and "UpdateCache" stores named JSON blobs that
 * GetCache returns.
 */
package com.bravetro.gsdk;

import static com.bravetro.gsdk.GSdkUtils.GLog;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.bravetro.gsdk.store.GSdkCache;
import com.bravetro.gsdk.store.GSdkCode;
import com.bravetro.gsdk.store.GSdkInvoke;
import com.bravetro.gsdk.store.GSdkResponse;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class GSdkEngine {

    /**
     * Set once the UI-thread setup block finishes within the wait; after that, InitGSdk skips
     * engine creation.
     */
    private boolean _hasInit = false;
    private Activity _hostActivity;

    private DartExecutor _dartExecutor;
    private FlutterEngine _flutterEngine;
    private Intent _flutterIntent;
    private MethodChannel _dartMethodChannel;

    private static final GSdkEngine _engine = new GSdkEngine();
    private final String _flutterEngineId = "GSdk";
    private final String _dartMethodChannelName = "GSdkMethodChannel";

    private final Gson _gson = new Gson();
    /**
     * Named JSON strings written by the UpdateCache handler and read by GetCache.
     */
    private final HashMap<String, String> _name2json = new HashMap<>();
    /**
     * One hook per method name; a hook returning false stops CallMethodWithCallback before
     * anything reaches Dart.
     */
    private final HashMap<String, GSdkInvoke> _method2preInvoke = new HashMap<>();
    /**
     * One handler per method name, looked up when a reply or Dart call arrives; it is read inside
     * UI-thread tasks while callers may write it from other threads.
     */
    private final ConcurrentHashMap<String, GSdkInvoke> _method2postInvoke = new ConcurrentHashMap<>();

    private void InitCallbackCommon() {
        SetMethodCallback("Active", (String jsonStr) -> HostActivity().startActivity(FlutterIntent()));
        // The payload is a GSdkResponse whose data holds a GSdkCache, stored only when code equals
        // GSdkCode.Success's ordinal; e.g. name "profile" with its json makes GetCache("profile")
        // return that json.
        SetMethodCallback("UpdateCache", (json) -> {
            GSdkResponse rsp = RestoreJsonData(json, GSdkResponse.class);
            if(rsp.code != GSdkCode.Success.ordinal()) {
                GLog("UpdateCache:GSdkCode:" + rsp.code);
                return;
            }
            GSdkCache cache = RestoreJsonData(rsp.data, GSdkCache.class);
            _name2json.put(cache.name, cache.json);
        });
    }

    private void InitDartMethodChannel() {
        // If engine creation threw before the executor was set, no channel is made and
        // _dartMethodChannel stays null.
        if (_dartExecutor == null) {
            return;
        }

        _dartMethodChannel = new MethodChannel(_dartExecutor.getBinaryMessenger(), _dartMethodChannelName);
        // Every Dart call is forwarded by its method name; arguments are turned into a string, so
        // a call with no arguments throws here and is only logged.
        _dartMethodChannel.setMethodCallHandler((call, result) -> {
            try {
                OnReceive(call.method, call.arguments.toString());
            } catch (Exception ex) {
                GLog("OnReceive:Exception:" + ex.getMessage());
            }
        });
    }

    private void InitFlutterEngine() {
        if (_hostActivity == null) {
            GLog("InitFlutterEngine:_hostActivity:" + "NotInitialized:");
        }

        _flutterEngine = new FlutterEngine(_hostActivity);
        _dartExecutor = _flutterEngine.getDartExecutor();
        _dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        // Registering under _flutterEngineId lets the intent built below reuse this running engine
        // rather than start a new one.
        FlutterEngineCache.getInstance().put(_flutterEngineId, _flutterEngine);

        _flutterIntent = FlutterActivity
                .withCachedEngine(_flutterEngineId)
                .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent)
                .build(_hostActivity);
    }

    public boolean CallMethodWithCallback(String method, String jsonStr, GSdkCallback callback) {
        if(!_hasInit) {
            return false;
        }
        // The callback is stored before the pre-invoke runs, so even a vetoed call can later be
        // completed by a matching OnReceive, as the TapTap login flow does.
        SetMethodCallback(method, callback);
        GSdkInvoke preInvoke = _method2preInvoke.get(method);
        if(preInvoke != null && !preInvoke.Invoke(jsonStr)) {
            return false;
        }
        // Returns only whether the call was posted to the UI thread, not Dart's outcome.
        return InvokeMethod(method, jsonStr);
    }

    public Intent FlutterIntent() {
        return _flutterIntent;
    }

    public String GetCache(String name) {
        // Unknown names give "{}", so callers always get parseable JSON.
        if(!_name2json.containsKey(name)) {
            return "{}";
        }
        return _name2json.get(name);
    }

    public Activity HostActivity() {
        return _hostActivity;
    }

    public boolean InitGSdk(Activity hostActivity) {
        // Every call wipes all caches and hooks, including ones set by other components, then
        // restores the two built-in handlers; other hooks must be registered after this.
        _name2json.clear();
        _method2preInvoke.clear();
        _method2postInvoke.clear();
        InitCallbackCommon();

        // The activity is replaced even on repeat calls, so later UI-thread posts use the newest
        // one.
        _hostActivity = hostActivity;
        if(_hasInit) {
            return true;
        }
        // Blocks up to eight seconds; exceptions inside are only logged, so true means the block
        // finished, not that the engine or channel exists.
        _hasInit = GSdkUtils.RunOnUiThreadSync(HostActivity(), () -> {
            try {
                InitFlutterEngine();
            } catch (Exception ex) {
                GLog("InitGSdk:InitFlutterEngine:" + ex.getMessage());
            }

            try {
                InitDartMethodChannel();
            } catch (Exception ex) {
                GLog("InitGSdk:InitDartMethodChannel:" + ex.getMessage());

            }
        });
        return _hasInit;
    }

    public boolean InvokeMethod(final String method, final String jsonStr) {
        return GSdkUtils.RunOnUiThreadAsync(HostActivity(), () -> {
            try {
                // InvokeResult routes Dart's reply back into OnReceive under the same method name;
                // a missing channel throws here and is only logged.
                _dartMethodChannel.invokeMethod(method, jsonStr, new InvokeResult(this, method));
            } catch (Exception ex) {
                GLog("InvokeMethod:Exception" + ex.getMessage());
            }
        });
    }

    public void OnReceive(final String method, String jsonStr) {
        // An empty payload becomes "{}", so handlers always receive JSON.
        if (jsonStr.isEmpty()) {
            jsonStr = "{}";
        }
        GLog("OnReceive:method:" + method);
        GLog("OnReceive:jsonStr:" + jsonStr);

        final String json = jsonStr;
        // The handler's boolean result is ignored here, and a method with no handler is dropped
        // without notice.
        GSdkUtils.RunOnUiThreadAsync(HostActivity(), () -> {
            try {
                GSdkInvoke postInvoke = _method2postInvoke.get(method);
                if (postInvoke != null) {
                    postInvoke.Invoke(json);
                }
            } catch (Exception ex) {
                GLog("OnReceive:Exception:" + ex.getMessage());
            }
        });
    }

    public<T> T RestoreJsonData(String jsonStr, Class<T> clz) {
        return _gson.fromJson(jsonStr, clz);
    }

    public String SaveJsonData(Object obj) {
        if (obj == null) {
            return "{}";
        }
        try {
            return _gson.toJson(obj);
        } catch (Exception ex) {
            GLog("SaveJsonData:Exception" + ex.getMessage());
        }
        return "{}";
    }

    public void SetMethodCallback(String method, GSdkCallback callback) {
        // A null callback leaves any earlier handler in place, e.g. CallMethod("config", json,
        // null) keeps a callback set by a previous config call.
        if(callback == null) {
            return ;
        }
        // Wraps the callback as a post-invoke that always returns true.
        SetPostInvoke(method, (String jsonStr) -> {
            callback.OnResult(jsonStr);
            return true;
        });
    }

    public void SetPostInvoke(String method, GSdkInvoke invoke) {
        if (invoke == null) {
            return ;
        }
        // The last registration for a method replaces any earlier one.
        if (_method2postInvoke.get(method) != null) {
            _method2postInvoke.remove(method);
        }
        _method2postInvoke.put(method, invoke);
    }

    public void SetPreInvoke(String method, GSdkInvoke invoke) {
        if (invoke == null) {
            return ;
        }
        if (_method2preInvoke.get(method) != null) {
            _method2preInvoke.remove(method);
        }
        _method2preInvoke.put(method, invoke);
    }

    /**
     * The one eagerly created instance shared by the helper, utility and TapTap code.
     */
    public static GSdkEngine GEngine() {
        return _engine;
    }
}
