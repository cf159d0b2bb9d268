/*
 * Checks the ExoPlayer plugin end to end through the "exoplayer" channel. Each test launches the
 * app afresh through Dart, so MainActivity registers a new plugin. Tests drive the plugin only by
 * channel calls and let app time pass with dart.pass. They then read results from getState, the
 * player's tracks and selection, or the player view. Most tests call initialize first, and any
 * test that touches the view also waits two seconds for it to be attached.
 */
package exoplayer.plugin

import W0.E_2
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import c0.C_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExoPlayerPluginTest {
    private lateinit var dart: Dart
    private lateinit var plugin: ExoPlayerPlugin

    @Before
    fun launch() {
        dart = Dart()
        // The constructor set the plugin as the channel's handler, so the instance under test is
        // taken from there.
        plugin = dart.messenger.handlers["exoplayer"] as ExoPlayerPlugin
    }

    /**
     * Read by reflection from the plugin's private player field; it is null until initialize makes
     * one.
     */
    private val player
        get() = ExoPlayerPlugin::class.java.getDeclaredField("player").apply { isAccessible = true }.get(plugin) as C_2?

    private fun state() = dart.call("getState") as Map<*, *>

    /**
     * singleOrNull gives null both before the view is attached and after dispose detaches it.
     */
    private fun view(): E_2? {
        val content = dart.activity.findViewById<ViewGroup>(android.R.id.content)!!
        return (0 until content.childCount).map(content::getChildAt).filterIsInstance<E_2>().singleOrNull()
    }

    /**
     * Entries are sent exactly as given, so tests can pass malformed ones.
     */
    private fun open(vararg subtitles: Any?, startPosition: Any? = null) = dart.call(
        "open",
        mapOf("url" to "https://media.example/v.mp4", "startPosition" to startPosition, "externalSubtitles" to subtitles.toList())
    )

    /** Initializes, opens a video with two text tracks and lets it become ready. */
    private fun ready() {
        dart.call("initialize", mapOf<String, Any>())
        open(mapOf("url" to "a.srt", "codec" to "srt"), mapOf("url" to "b.ass", "codec" to "ass"))
        // The player posts its ready step, so 100 ms must pass before the tracks are filled in.
        dart.pass(100)
    }

    /** The indices, among the current track groups, of the groups that the selection overrides. */
    private fun overrides(): List<Int> {
        // Overrides are keyed by track group, so an override naming a group not in the current
        // tracks maps to -1.
        val groups = player!!.w().h.map { it.i }
        return player!!.C().z.keys.map(groups::indexOf)
    }

    @Test
    fun startAnswersOnTheChannel() {
        assertEquals("idle", state()["playbackState"])
    }

    @Test
    fun initializeMakesThePlayerAndAttachesItsHiddenViewTwoSecondsLater() {
        // The size arrives as the double 1.9E7 and reaches the load control as the whole number
        // 19000000.
        assertNull(dart.call("initialize", mapOf("bufferSize" to 1.9E7)))
        assertEquals(19000000, player!!.loadControl.targetBufferBytes)
        // At 1900 ms there is still no view; at 2000 ms it is attached, hidden and bound to the
        // player.
        dart.pass(1900)
        assertNull(view())
        dart.pass(100)
        assertEquals(View.GONE, view()!!.visibility)
        assertEquals(player, view()!!.boundPlayer)
    }

    @Test
    fun openPreparesTheVideoWithItsSubtitlesAtTheStartPosition() {
        dart.call("initialize", mapOf<String, Any>())
        assertNull(open(mapOf("url" to "en.srt", "codec" to "srt", "language" to "en"), mapOf("url" to "x.vtt", "codec" to "vtt"), startPosition = 5000))
        // Ready comes on the looper after open returns, so the state reads buffering until time
        // passes.
        assertEquals("buffering", state()["playbackState"])
        dart.pass(100)
        assertEquals("paused", state()["playbackState"])
        assertEquals(5000L, state()["position"])
        val groups = player!!.w().h.map { it.i }
        // Video (2) and audio (1) come from the video, then one text group (3) per subtitle in the
        // order given; a subtitle without a language reports unknown.
        assertEquals(listOf(2, 1, 3, 3), groups.map { it.j })
        assertEquals(listOf("application/x-subrip", "text/x-ssa"), groups.drop(2).map { it.mimeType })
        assertEquals(listOf("en", "unknown"), groups.drop(2).map { it.language })
        // Media without an external subtitles list opens with its own tracks alone.
        assertNull(dart.call("open", mapOf("url" to "https://media.example/w.mp4")))
        dart.pass(100)
        assertEquals(listOf(2, 1), player!!.w().h.map { it.i.j })
    }

    @Test
    fun playPauseAndPlayOrPauseToggleIsPlaying() {
        ready()
        dart.call("play")
        // At speed 1, one second of playing moves the position from 0 to 1000 ms.
        dart.pass(1000)
        assertEquals("playing", state()["playbackState"])
        assertEquals(1000L, state()["position"])
        dart.call("pause")
        assertEquals("paused", state()["playbackState"])
        dart.call("playOrPause")
        assertEquals(true, state()["isPlaying"])
        dart.call("playOrPause")
        assertEquals(false, state()["isPlaying"])
    }

    @Test
    fun stopGoesIdleAndHidesTheView() {
        ready()
        // Waits out the view's two-second delay so that showPlayer has a view to show.
        dart.pass(2000)
        dart.call("showPlayer")
        dart.call("play")
        assertNull(dart.call("stop"))
        assertEquals("idle", state()["playbackState"])
        assertEquals(View.GONE, view()!!.visibility)
    }

    @Test
    fun seekTruncatesToWholeMilliseconds() {
        ready()
        dart.call("seek", 1500.7)
        // 1500.7 is cut to 1500, not rounded to 1501.
        assertEquals(1500L, state()["position"])
    }

    @Test
    fun setVolumeClampsToOne() {
        ready()
        dart.call("setVolume", 0.5)
        assertEquals(0.5f, state()["volume"])
        // 1.5 is held at the 1.0 maximum, and volume is reported as a Float.
        dart.call("setVolume", 1.5)
        assertEquals(1.0f, state()["volume"])
    }

    @Test
    fun setPlaybackRateTakesAnIntegerAndSpeedsPlaybackUp() {
        ready()
        // The rate arrives as the Int 2; at speed 2, 1000 ms of playing advances the position by
        // 2000 ms.
        dart.call("setPlaybackRate", 2)
        dart.call("play")
        dart.pass(1000)
        assertEquals(2.0f, state()["playbackSpeed"])
        assertEquals(2000L, state()["position"])
    }

    @Test
    fun stateIsAnsweredAndPushedEvery500MsUntilDispose() {
        dart.call("initialize", mapOf<String, Any>())
        open()
        dart.pass(100)
        dart.call("play")
        dart.pass(1000)
        val pushed = dart.received.filter { it.method == "onStateChanged" }.map { it.arguments as Map<*, *> }
        // Pushes come 500 ms apart: first while buffering at 0, then twice while playing; play
        // began 100 ms in, so pushes at 500 and 1000 ms show 400 and 900 ms.
        assertEquals(3, pushed.size)
        assertEquals(listOf("buffering", "playing", "playing"), pushed.map { it["playbackState"] })
        assertEquals(listOf(0L, 400L, 900L), pushed.map { it["position"] })
        assertEquals(state().keys, pushed.last().keys)
        dart.call("dispose")
        dart.received.clear()
        // A further second passes after dispose with no call to Dart, so the pushes have stopped.
        dart.pass(1000)
        assertEquals(listOf<Any>(), dart.received)
    }

    @Test
    fun showPlayerAndHidePlayerSetTheViewsVisibility() {
        dart.call("initialize", mapOf<String, Any>())
        dart.pass(2000)
        dart.call("showPlayer")
        assertEquals(View.VISIBLE, view()!!.visibility)
        dart.call("hidePlayer")
        assertEquals(View.GONE, view()!!.visibility)
    }

    @Test
    fun setPlayerViewScaleAnimatesTheView() {
        dart.call("initialize", mapOf<String, Any>())
        dart.pass(2000)
        dart.call("setPlayerViewScale", 0.5)
        // 400 ms lets the scale animation end at 0.5 on both axes.
        dart.pass(400)
        assertEquals(0.5f, view()!!.scaleX)
        assertEquals(0.5f, view()!!.scaleY)
    }

    @Test
    fun setAudioTrackOverridesTheAudioGroupAndIgnoresAnIndexOutOfRange() {
        ready()
        // Index 0 overrides group 1, the only audio group; index 1 is out of range, so the call
        // succeeds and the override stays.
        dart.call("setAudioTrack", 0)
        assertEquals(listOf(1), overrides())
        assertNull(dart.call("setAudioTrack", 1))
        assertEquals(listOf(1), overrides())
    }

    @Test
    fun setSubtitleTrackCountsTextGroupsAndMinusOneDisablesText() {
        ready()
        // Subtitle indices count text groups only: index 1 is the second text group, which is
        // group 3 overall.
        dart.call("setSubtitleTrack", 1)
        assertEquals(listOf(3), overrides())
        // -1 disables the text type and clears its override; choosing 0 afterwards re-enables text
        // and overrides group 2.
        dart.call("setSubtitleTrack", -1)
        assertEquals(setOf(3), player!!.C().disabledTypes)
        assertEquals(listOf<Int>(), overrides())
        dart.call("setSubtitleTrack", 0)
        assertEquals(setOf<Int>(), player!!.C().disabledTypes)
        assertEquals(listOf(2), overrides())
    }

    @Test
    fun setSubtitleStyleSetsSizeInSpAndBoldness() {
        dart.call("initialize", mapOf<String, Any>())
        dart.pass(2000)
        val subtitles = view()!!.subtitleView!!
        // textSize is in pixels, so expected sizes are converted from sp with the activity's
        // display metrics.
        val sp = { size: Float -> TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, dart.activity.resources.displayMetrics) }
        dart.call("setSubtitleStyle", mapOf("subtitleSize" to 20, "subtitleBold" to true))
        assertEquals(sp(20f), subtitles.textSize)
        assertEquals(Typeface.DEFAULT_BOLD, subtitles.typeface)
        // An argument that is not a map is ignored without error and leaves the style unchanged.
        assertNull(dart.call("setSubtitleStyle", "large"))
        assertEquals(sp(20f), subtitles.textSize)
        // A non-numeric size falls back to 16 sp, and a missing bold flag gives the plain
        // typeface.
        dart.call("setSubtitleStyle", mapOf("subtitleSize" to "big"))
        assertEquals(sp(16f), subtitles.textSize)
        assertEquals(Typeface.DEFAULT, subtitles.typeface)
    }

    @Test
    fun disposeReleasesThePlayerDetachesTheViewAndClearsTheChannel() {
        ready()
        dart.pass(2000)
        val released = player!!
        assertNull(dart.call("dispose"))
        // The playback thread has been released and the player's state is idle (1).
        assertTrue(released.k.F)
        assertEquals(1, released.A())
        assertNull(view())
        // The channel handler is gone, so calls no longer reach the plugin.
        assertEquals("no handler", dart.call("getState"))
        // The analytics collector's release is posted, so it shows only after time passes.
        dart.pass(10)
        assertTrue(released.q.released)
    }

    @Test
    fun anUnknownMethodIsNotImplemented() {
        assertEquals("not implemented", dart.call("rewind"))
    }

    @Test
    fun aTrackChosenBeforeReadyIsAppliedWhenReadyAndForgottenByANewOpen() {
        dart.call("initialize", mapOf<String, Any>())
        open(mapOf("url" to "a.srt"))
        dart.call("setSubtitleTrack", 0)
        open(mapOf("url" to "b.srt"))
        dart.call("setAudioTrack", 0)
        dart.pass(100)
        // The subtitle choice is dropped by the second open; the later audio choice applies once
        // ready, so only group 1 is overridden.
        assertEquals(listOf(1), overrides())
    }

    @Test
    fun callsWithoutAPlayerSucceedAndStateHasDefaults() {
        // Before initialize, every call succeeds with null and getState answers these defaults.
        for (method in listOf("play", "pause", "playOrPause", "stop", "showPlayer", "hidePlayer")) assertNull(dart.call(method))
        assertNull(dart.call("seek", 10))
        assertNull(dart.call("setVolume", 0.3))
        assertNull(dart.call("setAudioTrack", 1))
        assertEquals(
            mapOf("isPlaying" to false, "position" to 0L, "duration" to 0L, "bufferedPosition" to 0L, "playbackSpeed" to 1.0f, "volume" to 1.0f, "playbackState" to "idle"),
            state()
        )
    }

    @Test
    fun badlyTypedArgumentsGiveTheMethodsOwnErrorCode() {
        for ((method, arguments, code) in listOf(
            Triple("initialize", "big", "INIT_ERROR"),
            Triple("open", mapOf("url" to 7), "OPEN_ERROR"),
            Triple("seek", "x", "SEEK_ERROR"),
            Triple("setVolume", null, "SET_VOLUME_ERROR"),
            Triple("setPlaybackRate", "fast", "SET_PLAYBACK_RATE_ERROR"),
            Triple("setPlayerViewScale", true, "SET_PLAYER_VIEW_SCALE_ERROR"),
            Triple("setAudioTrack", 1.5, "SET_AUDIO_TRACK_ERROR"),
            Triple("setSubtitleTrack", "en", "SET_SUBTITLE_TRACK_ERROR")
        )) {
            // Each wrong argument type is reported with the called method's own error code,
            // followed by a message.
            assertTrue(method, (dart.call(method, arguments) as String).startsWith("error $code: "))
        }
    }

    @Test
    fun theParserDropsEntriesWithoutAStringUrl() {
        dart.call("initialize", mapOf<String, Any>())
        open("a.srt", mapOf("language" to "fr"), mapOf("url" to 5), mapOf("url" to "d.srt", "codec" to "srt"))
        dart.pass(100)
        // Of the four entries only d.srt has a string url; the bare string, the map without a url
        // and the numeric url are dropped.
        assertEquals(listOf("application/x-subrip"), player!!.w().h.drop(2).map { it.i.mimeType })
    }
}
