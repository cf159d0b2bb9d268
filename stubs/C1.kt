/* Stand-in for the media library's shrunk C1 types. */
package C1

import android.net.Uri

/** Builds a subtitle configuration: h MIME type, l language, i selection flags. */
class m_2(val uri: Uri) {
    var h: String? = null
    var l: String? = null
    var i = 0
}

/** A task posted by the player; id 6, the only one posted, releases the analytics collector. */
class e_2(val id: Int, private val collector: c0.AnalyticsCollector) : Runnable {
    override fun run() {
        collector.released = true
    }
}
