/* Stand-in for the media library's shrunk X types. */
package X

import V.W_2
import com.google.common.collect.ImmutableList

/** The current cues at a position; i is none. */
class d_2(val cues: List<*>, val positionUs: Long) {
    companion object {
        val i = d_2(ImmutableList.of<Any>(), -9223372036854775807L)
    }
}

/** A player error event, with its code; W_2 has no callback for it. */
class a_2(val errorCode: Int) : (W_2) -> Unit {
    override fun invoke(listener: W_2) {}
}
