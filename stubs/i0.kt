/* Stand-in for the media library's shrunk media sources (i0); no media is read. */
package i0

import V.TrackGroup

interface MediaSource {
    val groups: List<TrackGroup>
}

/** One external subtitle: a text track with its configuration's MIME type and language. */
class T_2(configuration: V.H_2, dataSourceFactory: H0.g_2, loadErrorPolicy: k0.b_2) : MediaSource {
    override val groups = listOf(TrackGroup(3, configuration.mimeType, configuration.language))
}

/** Merges sources: their tracks, in order. */
class x_2(vararg sources: MediaSource) : MediaSource {
    override val groups = sources.flatMap { it.groups }
}
