package exoplayer.plugin

import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.time.Duration
import one.xac.kinby.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's Dart side: launches MainActivity as Android does and talks to the plugin over the "exoplayer" channel. */
class Dart {
    val activity: MainActivity
    val messenger get() = activity.flutterEngine.dartExecutor.binaryMessenger

    /** The calls that the plugin made to Dart. */
    val received = ArrayList<MethodCall>()

    init {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<MainActivity>
        activity = Robolectric.buildActivity(launcher, intent).setup().get()
        messenger.dart = { _, call -> received.add(call) }
    }

    /** Sends a call and gives its reply: the success value, "error CODE: message", "not implemented" or "no handler". */
    fun call(method: String, arguments: Any? = null): Any? {
        var reply: Any? = "no reply"
        val handled = messenger.send("exoplayer", MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) {
                reply = result
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                reply = "error $errorCode: $errorMessage"
            }

            override fun notImplemented() {
                reply = "not implemented"
            }
        })
        return if (handled) reply else "no handler"
    }

    /** Lets ms of app time pass on the main looper. */
    fun pass(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}
