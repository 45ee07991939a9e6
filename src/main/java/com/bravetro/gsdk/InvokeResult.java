package com.bravetro.gsdk;

import io.flutter.plugin.common.MethodChannel;

class InvokeResult implements MethodChannel.Result {
    final GSdkEngine engine;
    final String method;

    InvokeResult(final GSdkEngine engine, final String method) {
        this.engine = engine;
        this.method = method;
    }

    @Override
    public void error(String s, String s1, Object o) {
        GSdkUtils.GLog("InvokeMethod:Error:" + s1);
    }

    @Override
    public void notImplemented() {
        GSdkUtils.GLog("InvokeMethod:NotImplemented:" + method);
    }

    @Override
    public void success(Object o) {
        GSdkUtils.GLog("InvokeMethod:Success.");
        if (o == null) {
            return ;
        }
        engine.OnReceive(method, o.toString());
    }
}
