// Stand-in for the Flutter embedding's DartExecutor. It is also the BinaryMessenger, and it plays the
// Dart side: executeDartEntrypoint runs the DartProgram set by setDartProgram (what the example or a
// test plays as the Dart main), which registers Dart handlers with setDartHandler and calls the
// platform handlers with callPlatform. Calls are delivered synchronously on the calling thread.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {

    public interface DartProgram {
        void main(DartExecutor dart);
    }

    private static DartProgram dartProgram;

    private final Map<String, MethodChannel.MethodCallHandler> platformHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();

    public static void setDartProgram(DartProgram program) {
        dartProgram = program;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    /**
     * Each call runs the program again in this stub, unlike Flutter, where an executor runs only
     * one entrypoint and later calls are ignored with a warning.
     */
    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        if (dartProgram != null) {
            dartProgram.main(this);
        }
    }

    // Dart side: handles the platform's invokeMethod calls on the channel.
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    // Dart side: calls the platform handler of the channel; result may be null.
    public void callPlatform(String channel, String method, Object arguments, MethodChannel.Result result) {
        deliver(platformHandlers.get(channel), new MethodCall(method, arguments), result);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        platformHandlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        deliver(dartHandlers.get(channel), call, result);
    }

    private static void deliver(MethodChannel.MethodCallHandler handler, MethodCall call, MethodChannel.Result result) {
        if (result == null) {
            result = new MethodChannel.Result() {
                @Override
                public void success(Object o) {
                }

                @Override
                public void error(String code, String message, Object details) {
                }

                @Override
                public void notImplemented() {
                }
            };
        }
        if (handler == null) {
            result.notImplemented();
            return;
        }
        handler.onMethodCall(call, result);
    }

    public static class DartEntrypoint {

        private DartEntrypoint() {
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }
}
