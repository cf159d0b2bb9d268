/* Stand-in for the media library's shrunk H0 types. */
package H0

import java.util.function.Supplier

/** Data source factory; the stand-in sources read no media. */
class g_2

/** Supplies its argument; id 12 supplies instead whether that playback thread is released. */
class k_2(private val id: Int, private val argument: Any) : Supplier<Any> {
    override fun get(): Any = if (id == 12) (argument as c0.InternalPlayer).F else argument
}
