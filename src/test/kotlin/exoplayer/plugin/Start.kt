package exoplayer.plugin

import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/**
 * Starts the app and plays its Dart side from the calls file named by -Dcalls: one call a line,
 * the method name and then its arguments as optional JSON, or "wait MS" to let MS of app time pass.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        val dart = Dart()
        dart.messenger.dart = { channel, call -> println("<- $channel ${call.method} ${call.arguments}") }
        for (line in File(System.getProperty("calls")).readLines().map { it.trim() }.filter { it.isNotEmpty() }) {
            val method = line.substringBefore(' ')
            val arguments = line.substringAfter(' ', "").trim()
            println("-> $line")
            if (method == "wait") {
                dart.pass(arguments.toLong())
            } else {
                val value = if (arguments.isEmpty()) null else plain(JSONTokener(arguments).nextValue())
                println("= ${dart.call(method, value)}")
            }
        }
    }

    /** JSON as the channel's codec hands it to the plugin: maps, lists, numbers, strings and null. */
    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
