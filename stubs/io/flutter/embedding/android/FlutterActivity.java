// Stand-in for the Flutter embedding's FlutterActivity: the Activity that shows a cached engine's UI.
// Its intent carries the engine id ("cached_engine_id") and the background mode ("background_mode").
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The class body is empty here, so nothing renders; Flutter's attaches the cached engine and shows
 * its UI.
 */
public class FlutterActivity extends Activity {

    public static CachedEngineIntentBuilder withCachedEngine(String cachedEngineId) {
        return new CachedEngineIntentBuilder(cachedEngineId);
    }

    public static class CachedEngineIntentBuilder {

        private final String cachedEngineId;
        private FlutterActivityLaunchConfigs.BackgroundMode backgroundMode =
                FlutterActivityLaunchConfigs.BackgroundMode.opaque;

        CachedEngineIntentBuilder(String cachedEngineId) {
            this.cachedEngineId = cachedEngineId;
        }

        public CachedEngineIntentBuilder backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode backgroundMode) {
            this.backgroundMode = backgroundMode;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, FlutterActivity.class)
                    .putExtra("cached_engine_id", cachedEngineId)
                    .putExtra("background_mode", backgroundMode.name());
        }
    }
}
