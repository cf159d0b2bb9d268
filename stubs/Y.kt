/* Stand-in for the media library's shrunk utilities (Y). */
package Y

import android.os.Build
import android.os.Handler
import android.util.Log

object A_2 {
    val a = Build.VERSION.SDK_INT
    val e = "${Build.DEVICE}, ${Build.MODEL}, ${Build.MANUFACTURER}, $a"

    fun f(value: Float, min: Float, max: Float) = value.coerceIn(min, max)

    /** Microseconds to milliseconds; "unset" and the end-of-source marker stay as they are. */
    fun K(us: Long) = if (us == -9223372036854775807L || us == Long.MIN_VALUE) us else us / 1000
}

object a_2 {
    fun i(expression: Boolean) = check(expression)

    fun <T> j(reference: T?): T = checkNotNull(reference)

    fun s(tag: String, message: String) = Log.i(tag, message)
}

class HandlerWrapper(val a: Handler) {
    fun c(runnable: Runnable) = a.post(runnable)

    fun d(what: Int) = a.sendEmptyMessage(what)
}
