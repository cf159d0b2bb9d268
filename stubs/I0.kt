/* Stand-in for the media library's shrunk I0 type: the factory of the video's source. */
package I0

import V.TrackGroup

class k_2(val dataSourceFactory: H0.g_2) {
    /** The item's source, standing for one video and one audio track; no media is read. */
    fun d(item: V.I_2) = object : i0.MediaSource {
        override val groups = listOf(TrackGroup(2, null, null), TrackGroup(1, null, null))
    }
}
