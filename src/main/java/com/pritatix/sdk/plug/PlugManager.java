/*
 * Resolves plugins by name. A plugin is available only when the server plug list contains the name
 * and a class named <name>Plug exists in this package and implements IToolPlug. Instances are
 * created with the no-arg constructor on first request and cached per name for the life of the
 * process.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 插件管理：服务端配置开启且游戏接入了插件类时，插件可用
 */
public class PlugManager {
    private static PlugManager instance;
    private final Map<String, IToolPlug> plugs = new HashMap<>();

    public static synchronized PlugManager getInstance() {
        if (instance == null) {
            instance = new PlugManager();
        }
        return instance;
    }

    public boolean isPlugSupport(String name) {
        // Example: "TapLogin" maps to com.pritatix.sdk.plug.TapLoginPlug. Both the config check
        // and the class lookup must pass.
        return SdkConfigManager.getInstanse().getPlugs().contains(name) && loadClass(name) != null;
    }

    public synchronized IToolPlug getToolPlug(String name, Activity activity) {
        if (!isPlugSupport(name)) {
            return null;
        }
        IToolPlug plug = plugs.get(name);
        if (plug == null) {
            try {
                // If construction fails, the error is logged, null is returned and nothing is
                // cached, so the next call tries again.
                plug = (IToolPlug) loadClass(name).getDeclaredConstructor().newInstance();
                plugs.put(name, plug);
            } catch (Exception e) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "插件创建失败：" + name, e);
            }
        }
        return plug;
    }

    /**
     * 新注册账号通知给所有可用插件
     */
    public void register(String userJson) {
        for (String name : SdkConfigManager.getInstanse().getPlugs()) {
            // Passing a null activity is fine, because getToolPlug does not use it.
            IToolPlug plug = getToolPlug(name, null);
            if (plug != null) {
                plug.register(userJson);
            }
        }
    }

    private Class<?> loadClass(String name) {
        try {
            // The package comes from PlugManager's own class, so plugin classes must live in this
            // same package.
            Class<?> clazz = Class.forName(PlugManager.class.getPackage().getName() + "." + name + "Plug");
            return IToolPlug.class.isAssignableFrom(clazz) ? clazz : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
