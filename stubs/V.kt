/*
 * Stand-in for the media library's common types under their shrunk names (V): plain holders of
 * what the plugin gives them, the player's listener W_2, and the tracks that the player reports.
 */
package V

import android.net.Uri
import java.util.UUID

/** Builds the clipping settings; the defaults are all the plugin uses. */
class y

class A_2(val clipping: y)

/** DRM settings builder: a scheme, b licence uri, c request headers, g forced track types. */
class B_2 {
    var a: UUID? = null
    var b: Uri? = null
    var c: Map<*, *>? = null
    var g: List<*>? = null
}

class C_2(val drm: B_2)

class D_2(val targetOffsetMs: Long, val minOffsetMs: Long, val maxOffsetMs: Long, val minSpeed: Float, val maxSpeed: Float)

class E_2(
    val uri: Uri,
    val mimeType: String?,
    val drm: C_2?,
    val ads: Any?,
    val streamKeys: List<*>,
    val cacheKey: String?,
    val subtitles: List<*>,
    val imageDurationMs: Long
)

class F_2 {
    companion object {
        val j = F_2()
    }
}

class L_2 {
    companion object {
        val P = L_2()
    }
}

class I_2(val mediaId: String, val clipping: A_2, val localConfiguration: E_2?, val live: D_2, val metadata: L_2, val request: F_2)

/** A subtitle configuration, taken from its builder. */
class H_2(builder: C1.m_2) {
    val uri = builder.uri
    val mimeType = builder.h
    val language = builder.l
    val selectionFlags = builder.i
}

/** Playback parameters: h speed, i pitch. */
class T_2(val h: Float, val i: Float)

/** The registered module names. */
object J_2 {
    val b = LinkedHashSet<String>()
}

/** The player's listener: J when playing starts or stops, c when the state changes. */
interface W_2 {
    fun J(playing: Boolean)

    fun c(playbackState: Int)
}

/** A track group: j its type (1 audio, 2 video, 3 text). */
class TrackGroup(val j: Int, val mimeType: String?, val language: String?)

/** A track selection override for the group h. */
class i0_2(val h: TrackGroup)

/** The tracks of the current media: h the groups, each with its track group i. */
class Tracks(val h: List<Group>) {
    class Group(val i: TrackGroup)
}
