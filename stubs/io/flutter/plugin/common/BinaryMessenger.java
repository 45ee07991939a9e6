// Stand-in for the Flutter embedding's BinaryMessenger: carries a channel's method calls between the
// platform and Dart (no byte encoding here; see DartExecutor for the Dart side).
package io.flutter.plugin.common;

public interface BinaryMessenger {

    // Platform side: the handler of the channel's calls coming from Dart.
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    // Platform side: a call to Dart on the channel; with no Dart handler it answers notImplemented().
    void send(String channel, MethodCall call, MethodChannel.Result result);
}
