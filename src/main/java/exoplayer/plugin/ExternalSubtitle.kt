package exoplayer.plugin

/** An external subtitle that "open" adds beside the video. */
data class ExternalSubtitle(
    val url: String,
    val language: String?,
    val title: String?,
    val codec: String?,
    val headers: Map<String, String>?
)
