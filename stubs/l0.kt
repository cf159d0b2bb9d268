/* Stand-in for the media library's shrunk l0 types. */
package l0

import android.os.Handler
import java.util.concurrent.CopyOnWriteArrayList

/** Allocator of the load control. */
class e_2

/** A listener of the bandwidth meter: b the listener, c whether it was released. */
class c_2(val a: Handler, val b: Any) {
    var c = false
}

/** The bandwidth meter; b.h its listeners. */
class g_2 {
    val b = Listeners()

    class Listeners {
        val h = CopyOnWriteArrayList<c_2>()
    }
}
