// Stand-in for the Flutter embedding's FlutterEngine: holds the DartExecutor that runs the Dart program.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();

    /**
     * The context is ignored here; Flutter's constructor starts a native engine.
     */
    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
