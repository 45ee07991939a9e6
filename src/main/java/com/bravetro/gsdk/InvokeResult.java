/*
 * Receives Dart's reply to one engine call and hands any non-null result back to OnReceive under
 * the same method name, so the caller's registered callback runs. Errors and missing Dart handlers
 * are only logged.
 */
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
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        GSdkUtils.GLog("InvokeMethod:Error:" + errorMessage);
    }

    @Override
    public void notImplemented() {
        GSdkUtils.GLog("InvokeMethod:NotImplemented:" + method);
    }

    @Override
    public void success(Object result) {
        GSdkUtils.GLog("InvokeMethod:Success.");
        // A null reply ends here, so no callback fires for that call.
        if (result == null) {
            return ;
        }
        engine.OnReceive(method, result.toString());
    }
}
