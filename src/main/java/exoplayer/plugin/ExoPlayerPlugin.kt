/*
 * Bridges a Flutter MethodChannel named "exoplayer" to a native media player and a player view
 * added over MainActivity's content. Dart calls arrive in onMethodCall, which dispatches on the
 * method name and answers with success or a named error code. Most calls do nothing when no player
 * exists, yet still report success. The expected order is initialize (builds the player, the view
 * and the 500 ms state loop), then open with a url and optional external subtitles, then playback,
 * track and view calls, and finally dispose. Track choices made before the player reaches state 3
 * are parked in the pending fields and applied from the c callback. State goes back to Dart on
 * request through getState and every 500 ms through onStateChanged, and buildPlaybackState builds
 * both.
 */
package exoplayer.plugin

import C1.m_2

import H0.k_2

import V.B_2
import V.F_2
import V.H_2
import V.J_2
import V.L_2
import V.T_2
import V.W_2
import V.i0_2
import V.y

import W0.E_2

import Y.A_2

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.media.Spatializer
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import c0.C_2
import c0.j_2

import com.google.common.collect.ImmutableList
import com.google.common.collect.ImmutableMap

import i0.x_2

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.coroutines.Continuation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import k0.h_2
import k0.p_2

import l0.g_2

import one.xac.kinby.MainActivity

/**
 * Receives Dart calls as the channel's handler, and receives player callbacks through the W_2
 * overrides c and J.
 */
class ExoPlayerPlugin(
    private val activity: MainActivity,
    engine: FlutterEngine
) : MethodChannel.MethodCallHandler, W_2 {

    /**
     * Runs on the main dispatcher, so the state loop calls the channel on the main thread. The
     * SupervisorJob means a failing child does not cancel its siblings, and it gives releasePlayer
     * a Job to cancel.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Set in init and cleared by releasePlayer, after which the state loop skips its sends because
     * of the null-safe call.
     */
    private var channel: MethodChannel? = null

    /**
     * Null before initialize and after dispose. Every handler reaches the player through a
     * null-safe call, so these calls become no-ops that still return success.
     */
    private var player: C_2? = null
    private var playerView: E_2? = null
    /**
     * Written by showPlayer, hidePlayer and stop, each time alongside the view's visibility.
     */
    private var playerVisible: Boolean = false
    
    /**
     * Replaced on every open. It stays null when open gets no subtitle list, and an empty list
     * yields no subtitle sources.
     */
    private var externalSubtitles: ArrayList<ExternalSubtitle>? = null
    /**
     * Handle to the state loop launched by initialize, kept so releasePlayer can cancel that loop
     * alone.
     */
    private var collectorJob: Job? = null
    
    // -2 means no track selection is waiting for the player to become ready
    private var pendingAudioTrack: Int = -2
    /**
     * Because -2 is the sentinel, -1 can be parked here as a request to turn subtitles off.
     */
    private var pendingSubtitleTrack: Int = -2

    /**
     * Registers the handler at construction, so the channel can deliver calls as soon as the
     * plugin exists.
     */
    init {
        channel = MethodChannel(engine.dartExecutor.binaryMessenger, "exoplayer")
        channel?.setMethodCallHandler(this)
    }

    /**
     * Each branch has its own try/catch. A wrong argument type, such as a non-Int track index,
     * throws a cast exception that is reported as that branch's error code with the exception
     * message. Unknown names get notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "dispose" -> {
                try {
                    releasePlayer()
                    result.success(null)
                } catch (e: Exception) {
                    result.error("DISPOSE_ERROR", e.message, null)
                }
            }

            "setSubtitleTrack" -> {
                try {
                    // call.arguments must be an Int. Valid values are -1 to turn subtitles off, or
                    // an index into the text track groups counted by selectSubtitleTrack.
                    val track = call.arguments as Int
                    Log.d("Exo Native",
                        "handleSetSubtitleTrack ${player?.A()} $track"
                    )
                    player?.let { _player ->
                        if (_player.A() != 3) {
                            pendingSubtitleTrack = track
                            Log.d("Exo Native", "Player not ready, storing subtitle track index: $track")
                        } else {
                            selectSubtitleTrack(track)
                        }
                    }
                    result.success(null)
                } catch (e: Exception) {
                    result.error("SET_SUBTITLE_TRACK_ERROR", e.message, null)
                }
            }
            "setSubtitleStyle" -> {
                try {
                    // An argument that is not a map is ignored, and the call still reports
                    // success.
                    val style = call.arguments as? Map<*, *>
                    style?.let { applySubtitleStyle(it) }
                    result.success(null)
                } catch (e: Exception) {
                    result.error("SET_SUBTITLE_STYLE_ERROR", e.message, null)
                }
            }

            "playOrPause" -> {
                try {
                    player?.let { _player ->
                        if (_player.f()) {
                            _player.W()
                            _player.T(_player.z.c(_player.A(), false), false, 1)
                        } else {
                            _player.W()
                            val focusCommand = _player.z.c(_player.A(), true)
                            // The third argument depends on what z.c returns. If z.c returns 1 the
                            // call is T(1, true, 1); any other value v gives T(v, true, 2).
                            _player.T(focusCommand, true, if (focusCommand == 1) 1 else 2)
                        }
                    }
                    result.success(null)
                } catch (e: Exception) {
                    result.error("PLAY_OR_PAUSE_ERROR", e.message, null)
                }
            }

            "setPlaybackRate" -> {
                try {
                    val rate = (call.arguments as Number).toFloat()
                    player?.let {
                        it.W()
                        // The new rate goes into T_2 together with the current f0.n.i, so only the
                        // rate argument changes.
                        it.N(T_2(rate, it.f0.n.i))
                    }
                    result.success(null)
                } catch (e: Exception) {
                    result.error("SET_PLAYBACK_RATE_ERROR", e.message, null)
                }
            }

            "open" -> {
                try {
                    // A missing or non-String url throws here and is reported as OPEN_ERROR. The
                    // headers value is read but is passed into neither source.
                    val args = call.arguments as Map<*, *>
                    val url = args["url"] as String
                    val headers = args["headers"] as? Map<String, String>
                    val startPosition = (args["startPosition"] as? Number)?.toLong() ?: 0L
                    val externalSubtitlesData = args["externalSubtitles"] as? List<*>
                    externalSubtitles = parseExternalSubtitles(externalSubtitlesData)

                    // Track indexes chosen for earlier media must not be applied to the new media
                    // once it becomes ready.
                    pendingAudioTrack = -2
                    pendingSubtitleTrack = -2

                    // Media item for the url with default clipping, DRM and live settings
                    val clippingBuilder = y()
                    val drmBuilder = B_2()
                    drmBuilder.c = ImmutableMap.of<Any, Any>()
                    val subtitleList = ImmutableList.of<Any>()
                    drmBuilder.g = subtitleList
                    val uri = Uri.parse(url)
                    Y.a_2.i(drmBuilder.b == null || drmBuilder.a != null)
                    val localConfiguration = if (uri != null) {
                        V.E_2(
                            uri,
                            null,
                            if (drmBuilder.a != null) V.C_2(drmBuilder) else null,
                            null,
                            Collections.EMPTY_LIST,
                            null,
                            subtitleList,
                            -9223372036854775807L
                        )
                    } else {
                        null
                    }
                    val videoMediaItem = V.I_2(
                        "",
                        V.A_2(clippingBuilder),
                        localConfiguration,
                        V.D_2(
                            -9223372036854775807L,
                            -9223372036854775807L,
                            -9223372036854775807L,
                            -3.4028235E38f,
                            -3.4028235E38f
                        ),
                        L_2.P,
                        F_2.j
                    )

                    // One data source factory is shared by the video source and by every subtitle
                    // source.
                    val dataSourceFactory = H0.g_2()

                    // Each parsed external subtitle becomes one i0.T_2 source. Its MIME type comes
                    // from subtitleMimeTypes by codec, and a null or unlisted codec falls back to
                    // "text/x-ssa". For example, codec "srt" gives "application/x-subrip", and
                    // codec "vtt" gives "text/x-ssa". A missing language is recorded as "unknown".
                    val subtitleConfigurations = externalSubtitles.orEmpty().map { subtitle ->
                        Log.d("Exo Native", "Added $subtitle external subtitle")
                        val subtitleUri = Uri.parse(subtitle.url)

                        val subtitleBuilder = m_2(subtitleUri)
                        subtitleBuilder.h = subtitleMimeTypes[subtitle.codec] ?: "text/x-ssa"
                        subtitleBuilder.l = subtitle.language ?: "unknown"
                        subtitleBuilder.i = 1
                        val subtitleConfig = H_2(subtitleBuilder)

                        i0.T_2(subtitleConfig, dataSourceFactory, k0.b_2(2))
                    }

                    Log.d("Exo Native", "Added ${subtitleConfigurations.size} external subtitle configurations")

                    val videoSource = I0.k_2(dataSourceFactory).d(videoMediaItem)
                    // x_2 takes the video source first, followed by one source per external
                    // subtitle, in the order Dart listed them.
                    val mergedSource = x_2(videoSource, *subtitleConfigurations.toTypedArray())

                    // When open is called before initialize, player is null, nothing is loaded and
                    // success is still returned.
                    player?.L(mergedSource)
                    
                    player?.apply {
                        H()
                        // A start position of zero, a negative one or a missing one skips the h
                        // call. A positive one goes through the same h(position, 5) call that
                        // "seek" uses.
                        if (startPosition > 0) {
                            h(startPosition, 5)
                        }
                    }

                    result.success(null)
                } catch (e: Exception) {
                    result.error("OPEN_ERROR", e.message, null)
                }
            }

            "initialize" -> {
                try {
                    // A missing or non-numeric bufferSize falls back to 33554432 when j_2 is built
                    // below. Arguments that are not a map throw and are reported as INIT_ERROR.
                    val bufferSize = (call.arguments as Map<*, *>)["bufferSize"] as? Number
                    Log.d("Exo Native", "handleInitialize bufferSize ${(call.arguments as Map<*, *>)["bufferSize"]}")
                    val builder = c0.o(activity)
                    val loadControl = j_2(l0.e_2(), bufferSize?.toInt() ?: 33554432)
                    Y.a_2.i(!builder.s)
                    builder.f = k_2(5, loadControl)
                    Y.a_2.i(!builder.s)
                    // The s flag is set only after both checks of it and just before the player is
                    // built from the builder.
                    builder.s = true
                    player = C_2(builder)

                    // Passes this plugin to l.a, which gives the player the plugin's W_2 overrides
                    // c and J. releasePlayer later passes the same instance to I.
                    player?.l?.a(this)

                    // Must run after player is assigned, because the new view reads player once
                    // when it is created.
                    createPlayerView()

                    // Each initialize call launches another loop and overwrites collectorJob.
                    collectorJob = scope.launch(block = PlaybackStateCollector(this, null))

                    result.success(null)
                } catch (e: Exception) {
                    result.error("INIT_ERROR", e.message, null)
                }
            }

            "play" -> {
                try {
                    player?.let { _player ->
                        _player.W()
                        val focusCommand = _player.z.c(_player.A(), true)
                        _player.T(focusCommand, true, if (focusCommand == 1) 1 else 2)
                    }
                    result.success(null)
                } catch (e: Exception) {
                    result.error("PLAY_ERROR", e.message, null)
                }
            }

            "pause" -> {
                try {
                    player?.let { _player ->
                        _player.W()
                        _player.T(_player.z.c(_player.A(), false), false, 1)
                    }
                    result.success(null)
                } catch (e: Exception) {
                    result.error("PAUSE_ERROR", e.message, null)
                }
            }

            "stop" -> {
                try {
                    // Unlike pause, stop also hides the view and sets playerVisible to false, and
                    // it does so even when no player exists.
                    player?.let { _player ->
                        _player.W()
                        _player.z.c(1, _player.z())
                        _player.R(null)
                        _player.a0 = X.d_2(ImmutableList.of<Any>(), _player.f0.r)
                    }
                    playerVisible = false
                    playerView?.visibility = View.GONE
                    result.success(null)
                } catch (e: Exception) {
                    result.error("STOP_ERROR", e.message, null)
                }
            }

            "seek" -> {
                try {
                    val position = (call.arguments as Number).toLong()
                    player?.h(position, 5)
                    result.success(null)
                } catch (e: Exception) {
                    result.error("SEEK_ERROR", e.message, null)
                }
            }

            "setVolume" -> {
                try {
                    val volume = (call.arguments as Number).toFloat()
                    player?.let { _player ->
                        _player.W()
                        // A_2.f gets the requested value with bounds 0.0 and 1.0. The result is
                        // stored in Y_3 and passed on only when it differs from the current Y_3,
                        // so setting 0.5 twice does the work once. The value passed to K is z.e
                        // times the volume, so with z.e at 1.0 and a volume of 0.5 it is 0.5.
                        val clampedVolume = A_2.f(volume, 0.0f, 1.0f)
                        if (_player.Y_3 != clampedVolume) {
                            _player.Y_3 = clampedVolume
                            _player.K(1, 2, _player.z.e * clampedVolume)
                            _player.l.e(22, c0.p_2(clampedVolume))
                        }
                    }
                    result.success(null)
                } catch (e: Exception) {
                    result.error("SET_VOLUME_ERROR", e.message, null)
                }
            }

            "getState" -> {
                try {
                    result.success(buildPlaybackState())
                } catch (e: Exception) {
                    result.error("GET_STATE_ERROR", e.message, null)
                }
            }

            "showPlayer" -> {
                try {
                    // Only toggles visibility. The view is attached two seconds after initialize,
                    // so an earlier call changes a view that is not yet on screen.
                    playerVisible = true
                    playerView?.visibility = View.VISIBLE
                    result.success(null)
                } catch (e: Exception) {
                    result.error("SHOW_PLAYER_ERROR", e.message, null)
                }
            }

            "hidePlayer" -> {
                try {
                    playerVisible = false
                    playerView?.visibility = View.GONE
                    result.success(null)
                } catch (e: Exception) {
                    result.error("HIDE_PLAYER_ERROR", e.message, null)
                }
            }

            "setPlayerViewScale" -> {
                try {
                    val scale = (call.arguments as Number).toFloat()
                    // Animates both axes over 300 ms. A scale of 1.0 returns the view to its
                    // normal size.
                    playerView?.apply {
                        animate()
                            .scaleX(scale)
                            .scaleY(scale)
                            .setDuration(300)
                            .start()
                    }
                    result.success(null)
                } catch (e: Exception) {
                    result.error("SET_PLAYER_VIEW_SCALE_ERROR", e.message, null)
                }
            }

            "setAudioTrack" -> {
                try {
                    val track = call.arguments as Int
                    Log.d("Exo Native",
                        "handleSetAudioTrack ${player?.A()} $track"
                    )
                    player?.let { _player ->
                        if (_player.A() != 3) {
                            pendingAudioTrack = track
                            Log.d("Exo Native", "Player not ready, storing audio track index: $track")
                        } else {
                            selectAudioTrack(track)
                        }
                    }
                    result.success(null)
                } catch (e: Exception) {
                    result.error("SET_AUDIO_TRACK_ERROR", e.message, null)
                }
            }

            else -> result.notImplemented()
        }
    }

    /**
     * Returns null only for a null input. Entries that are not maps, or that lack a String url,
     * are dropped, and an exception while building one entry is logged and skips only that entry.
     * For example, [{url: "a", codec: "srt"}, {title: "x"}] yields one ExternalSubtitle.
     */
    private fun parseExternalSubtitles(dataList: List<*>?): ArrayList<ExternalSubtitle>? {
        if (dataList == null) return null
        val list = ArrayList<ExternalSubtitle>()
        dataList.forEach { item ->
            try {
                val data = item as? Map<*, *>
                val sub = data?.let {
                    val url = it["url"] as? String
                    if (url != null) {
                        ExternalSubtitle(
                            url,
                            it["language"] as? String,
                            it["title"] as? String,
                            it["codec"] as? String,
                            it["headers"] as? Map<String, String>,
                        )
                    } else null
                }
                sub?.let { list.add(it) }
            } catch (e: Exception) {
                Log.e("Exo Native", "Error parsing external subtitle: $e")
            }
        }
        return list
    }

    private fun createPlayerView() {
        // The view hides its built-in controls, so all playback control comes from the Dart calls.
        // It starts GONE until showPlayer. The style and text size set here stay until
        // applySubtitleStyle replaces them.
        playerView = E_2(activity).apply {
            setPlayer(this@ExoPlayerPlugin.player)
            setUseController(false)
            visibility = View.GONE
            
            subtitleView?.apply {
                setStyle(
                    W0.d_2.g
                )
                setFractionalTextSize(0.0533f)
            }
        }

        // Fills the activity's content area, centered, when it is added later.
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.CENTER
        }
        // The view is attached two seconds after creation. Handler() binds to the calling thread's
        // Looper, so this must run on a thread that has one. The lambda reads playerView when it
        // fires, so if the view is released within the delay, nothing is attached.
        Handler().postDelayed({
            playerView?.let { activity.addContentView(it, params) }
        }, 2000)
    }

    private fun releasePlayer() {
        // The state loop is cancelled first, so no onStateChanged is sent during teardown.
        collectorJob?.cancel(null)
        collectorJob = null
        
        // Built with a SupervisorJob, so the lookup finds a job. Cancelling it also cancels any
        // other coroutine launched on this scope.
        val scopeJob = scope.coroutineContext[Job]
            ?: throw IllegalStateException("Scope cannot be cancelled because it does not have a job: $scope")
        scopeJob.cancel(null)
        
        pendingAudioTrack = -2
        pendingSubtitleTrack = -2

        player?.I(this)
        // Releases the player and everything it holds
        player?.let { exoPlayer ->
            val registeredModules = synchronized(J_2::class.java) { J_2.b }
            Y.a_2.s(
                "ExoPlayerImpl",
                "Release " + Integer.toHexString(System.identityHashCode(exoPlayer)) +
                    " [AndroidXMedia3/1.2.1] [" + A_2.e + "] [" + registeredModules + "]"
            )
            exoPlayer.W()
            val sdkInt = A_2.a
            // sdkInt is read once and reused below for the API 32 check.
            if (sdkInt < 21) {
                val audioTrack = exoPlayer.N
                if (audioTrack != null) {
                    audioTrack.release()
                    exoPlayer.N = null
                }
            }
            exoPlayer.y.a()
            val audioFocusManager = exoPlayer.z
            audioFocusManager.c = null
            audioFocusManager.a()
            val internalPlayer = exoPlayer.k
            // Locks the object in k. Released counts as true at once when F is already true or
            // when the thread of q is not alive. Otherwise d(7) and g0 run, and the result is
            // whatever F holds afterward.
            val released = synchronized(internalPlayer) {
                if (!internalPlayer.F && internalPlayer.q.getThread().isAlive()) {
                    internalPlayer.o.d(7)
                    internalPlayer.g0(k_2(12, internalPlayer), internalPlayer.B)
                    internalPlayer.F
                } else {
                    true
                }
            }
            // Only when F stays false does l.e get event 10 with X.a_2(3).
            if (!released) {
                exoPlayer.l.e(10, X.a_2(3))
            }
            exoPlayer.l.d()
            exoPlayer.i.a.removeCallbacksAndMessages(null)
            val analyticsCollector = exoPlayer.q
            // Removing entries while looping is allowed because a CopyOnWriteArrayList iterator
            // walks a snapshot. Only entries whose b is the object in q are flagged with c and
            // dropped.
            val eventListeners = (exoPlayer.s as g_2).b.h as CopyOnWriteArrayList<l0.c_2>
            for (listener in eventListeners) {
                if (listener.b === analyticsCollector) {
                    listener.c = true
                    eventListeners.remove(listener)
                }
            }
            // f0 is replaced step by step: a() runs only when o is set, then g(1), then b with its
            // own b value. After that p is set from r and q is set to 0.
            val currentInfo = exoPlayer.f0
            if (currentInfo.o) {
                exoPlayer.f0 = currentInfo.a()
            }
            val idleInfo = exoPlayer.f0.g(1)
            exoPlayer.f0 = idleInfo
            val resetInfo = idleInfo.b(idleInfo.b)
            exoPlayer.f0 = resetInfo
            resetInfo.p = resetInfo.r
            exoPlayer.f0.q = 0L
            val collector = exoPlayer.q
            val collectorHandler = collector.o
            Y.a_2.j(collectorHandler)
            collectorHandler.c(C1.e_2(6, collector))
            val trackSelector = exoPlayer.h as p_2
            // Spatializer exists only from API 32, so the listener and handler in the wrapper are
            // taken down only there, and only when both are present.
            synchronized(trackSelector.c) {
                if (sdkInt >= 32) {
                    val spatializerWrapper = trackSelector.h
                    if (spatializerWrapper != null) {
                        val stateListener = spatializerWrapper.d as k0.k_2?
                        if (stateListener != null && spatializerWrapper.c != null) {
                            (spatializerWrapper.b as Spatializer).removeOnSpatializerStateChangedListener(stateListener)
                            (spatializerWrapper.c as Handler).removeCallbacksAndMessages(null)
                            spatializerWrapper.c = null
                            spatializerWrapper.d = null
                        }
                    }
                }
            }
            trackSelector.a = null
            trackSelector.b = null
            exoPlayer.J()
            val surface = exoPlayer.P
            if (surface != null) {
                surface.release()
                exoPlayer.P = null
            }
            exoPlayer.a0 = X.d_2.i
        }
        // Cleared after teardown so that every later call's null-safe access becomes a no-op.
        player = null

        // Removes the view only if it was attached. If dispose comes within the two-second delay,
        // the delayed lambda later sees a null playerView.
        playerView?.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
        }
        playerView = null

        // After dispose this plugin no longer receives calls on the channel, so a new plugin must
        // be built to play again.
        channel?.setMethodCallHandler(null)
        channel = null
    }

    /**
     * Left empty, so changes in playing status reach Dart only through the 500 ms loop.
     */
    override fun J(playing: Boolean) {}

    /**
     * Runs for each state change the player reports to this listener. Audio is applied before
     * subtitles, and each pending value is reset to -2 so it applies once. For example,
     * pendingAudioTrack 1 and pendingSubtitleTrack -1 give selectAudioTrack(1), then subtitles
     * turned off.
     */
    override fun c(playbackState: Int) {
        Log.d("Exo Native",
            "onPlaybackStateChanged $playbackState"
        )
        when (playbackState) {
            // Ready: apply track selections requested earlier
            3 -> {
                if (pendingAudioTrack != -2) {
                    Log.d("Exo Native", "Applying delayed audio track setting: $pendingAudioTrack")
                    selectAudioTrack(pendingAudioTrack)
                    pendingAudioTrack = -2
                }
                if (pendingSubtitleTrack != -2) {
                    Log.d("Exo Native", "Applying delayed subtitle track setting: $pendingSubtitleTrack")
                    selectSubtitleTrack(pendingSubtitleTrack)
                    pendingSubtitleTrack = -2
                }
            }
        }
    }

    /**
     * Without a player the map holds position 0, duration 0, buffered 0, isPlaying false, speed
     * 1.0, volume 1.0 and playbackState "idle".
     */
    private fun buildPlaybackState(): Map<String, Any?> {
        val position = player?.t() ?: 0L
        val duration = player?.y() ?: 0L
        val bufferedPosition = player?.let { currentPlayer ->
            currentPlayer.W()
            // When D() is true, the buffered value is A_2.K of f0.p if f0.k equals f0.b, otherwise
            // the same y() used for duration. When D() is false it is o().
            if (currentPlayer.D()) {
                val playbackInfo = currentPlayer.f0
                if (playbackInfo.k == playbackInfo.b) A_2.K(currentPlayer.f0.p) else currentPlayer.y()
            } else {
                currentPlayer.o()
            }
        } ?: 0L

        return mapOf(
            "isPlaying" to (player?.f() ?: false),
            "position" to position,
            "duration" to duration,
            "bufferedPosition" to bufferedPosition,
            "playbackSpeed" to (player?.let { it.W(); it.f0.n?.h } ?: 1.0f),
            "volume" to (player?.let { it.W(); it.Y_3 } ?: 1.0f),
            "playbackState" to when (player?.A() ?: 1) {
                1 -> "idle"
                2 -> "buffering"
                3 -> if (player?.f() == true) "playing" else "paused"
                4 -> "completed"
                else -> "idle"
            },
        )
    }

    /**
     * trackIndex counts only the text groups of tracks.h, in their order. For example, with groups
     * [audio, text, text], index 1 picks the second text group. a(3) runs and P receives the
     * parameters in every branch, including an out-of-range index, which only logs a warning.
     */
    private fun selectSubtitleTrack(trackIndex: Int) {
        player?.let { currentPlayer ->
            val tracks = currentPlayer.w()
            // Track type 3 is text
            val subtitleTracks = tracks.h.filter { it.i.j == 3 }

            val subtitleCount = subtitleTracks.size
            // Used only in the log line. The external subtitles are already among the groups
            // counted above once the merged source is loaded.
            val externalCount = externalSubtitles?.size ?: 0
            Log.d("Exo Native", 
                "Available subtitle tracks: $subtitleCount, external subtitles: $externalCount, selecting index: $trackIndex")

            val parameters = h_2(currentPlayer.C())
            parameters.a(3)

            if (trackIndex == -1) {
                parameters.c(3, true)
                Log.d("Exo Native", "Subtitle disabled")
            } else if (trackIndex >= 0 && trackIndex < subtitleTracks.size) {
                val selectedTrack = subtitleTracks[trackIndex]
                parameters.c(3, false)
                val trackOverride = i0_2(selectedTrack.i)
                // The override is stored in parameters.z under trackOverride.h.
                parameters.z.put(trackOverride.h, trackOverride)
                Log.d("Exo Native", "Subtitle track set successfully: $trackIndex")
            } else {
                Log.w("Exo Native",
                    "Invalid subtitle track index: $trackIndex, available: ${subtitleTracks.size}")
            }

            currentPlayer.P(k0.i_2(parameters))
        }
    }

    /**
     * Does nothing before initialize, when playerView is null. Errors are logged only, so Dart
     * still receives success.
     */
    private fun applySubtitleStyle(styleData: Map<*, *>) {
        Log.d("Exo Native", "setSubtitleStyle $styleData")
        playerView?.subtitleView?.apply {
            try {
                // Defaults are 16 sp and regular weight. Non-numeric or non-boolean values also
                // fall back to these defaults.
                val subtitleSize = (styleData["subtitleSize"] as? Number)?.toFloat() ?: 16f
                val subtitleBold = styleData["subtitleBold"] as? Boolean ?: false
                
                val style = W0.d_2(
                    Color.WHITE,
                    Color.TRANSPARENT,
                    Color.TRANSPARENT,
                    2,
                    Color.BLACK,
                    if (subtitleBold) {
                        Typeface.DEFAULT_BOLD
                    } else {
                        Typeface.DEFAULT
                    }
                )
                setStyle(style)
                
                // Fixed text size in sp
                val viewContext: Context? = context
                // Converts sp to pixels using the view's display metrics, or the system ones when
                // the view has no context. At a density of 2.0 and font scale 1.0, 16 sp becomes
                // 32 px.
                val textSizePx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    subtitleSize,
                    (if (viewContext == null) Resources.getSystem() else viewContext.resources).displayMetrics
                )
                // j, k and c() are set and called in this order, right after setStyle, with the
                // pixel size just computed.
                this.j = 2
                this.k = textSizePx
                this.c()
                
                Log.d("Exo Native", "Subtitle style applied: size=${subtitleSize}sp, bold=$subtitleBold")
            } catch (e: Exception) {
                Log.e("Exo Native", "Error applying subtitle style", e)
            }
        }
    }

    /**
     * Unlike selectSubtitleTrack, an index outside the audio groups, including -1, leaves the
     * player's parameters untouched and only logs a warning. For example, index 0 with two audio
     * groups overrides the first of them.
     */
    private fun selectAudioTrack(trackIndex: Int) {
        player?.let { currentPlayer ->
            val tracks = currentPlayer.w()
            // Track type 1 is audio
            val audioTracks = tracks.h.filter { it.i.j == 1 }

            Log.d("Exo Native", "Available audio tracks: ${audioTracks.size}, selecting index: $trackIndex")

            if (trackIndex >= 0 && trackIndex < audioTracks.size) {
                val selectedTrack = audioTracks[trackIndex]
                val parameters = h_2(currentPlayer.C())
                parameters.a(1)
                val trackOverride = i0_2(selectedTrack.i)
                parameters.z.put(trackOverride.h, trackOverride)
                currentPlayer.P(k0.i_2(parameters))
                Log.d("Exo Native", "Audio track set successfully: $trackIndex")
            } else {
                Log.w("Exo Native", "Invalid audio track index: $trackIndex, available: ${audioTracks.size}")
            }
        }
    }

    /** Sends the plugin's state to Dart as "onStateChanged" every 500 ms until its job is cancelled. */
    private class PlaybackStateCollector(
        private val plugin: ExoPlayerPlugin,
        completion: Continuation<Unit>?
    ) : suspend (CoroutineScope) -> Unit {
        /**
         * Runs until cancelled, and cancellation takes effect at delay. It reads plugin.channel on
         * each pass, so a cleared channel skips the send.
         */
        override suspend fun invoke(scope: CoroutineScope) {
            while (true) {
                plugin.channel?.invokeMethod("onStateChanged", plugin.buildPlaybackState())
                delay(500)
            }
        }
    }

    companion object {
        /**
         * Keys are the lowercase codec strings Dart sends. Codecs not listed here use "text/x-ssa"
         * in open.
         */
        private val subtitleMimeTypes = ImmutableMap.of(
            "ass",
            "text/x-ssa",
            "srt",
            "application/x-subrip"
        )
    }
}
