/*
 * Hands the app's Flutter engine to a new ExoPlayerPlugin after the activity's default engine
 * setup has run.
 */
package one.xac.kinby

import exoplayer.plugin.ExoPlayerPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        ExoPlayerPlugin(this, flutterEngine)
    }
}
