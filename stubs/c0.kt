/*
 * Stand-in for the media library's player under its shrunk names (c0). It decodes and renders
 * nothing: its state is computed from the calls made on it, and each change is told to its
 * listeners on the app's looper.
 */
package c0

import V.T_2
import V.Tracks
import V.W_2
import Y.HandlerWrapper
import android.content.Context
import android.media.AudioTrack
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.view.Surface
import com.google.common.collect.ImmutableList
import i0.MediaSource
import java.util.concurrent.CopyOnWriteArraySet
import java.util.function.Supplier
import k0.i_2

/** Builds the player: f supplies the load control, s is set once it is built. */
class o(val context: Context) {
    var f: Supplier<*>? = null
    var s = false
}

/** Load control: how many bytes to buffer. */
class j_2(val allocator: l0.e_2, val targetBufferBytes: Int)

/** A volume change event; W_2 has no callback for it. */
class p_2(val volume: Float) : (W_2) -> Unit {
    override fun invoke(listener: W_2) {}
}

/** What the player is doing: e state, b period (k the loading one), o offload sleep, p and q buffered, r position (µs), n parameters. */
data class PlaybackInfo(val e: Int, val b: Any?, val k: Any?, val o: Boolean, var p: Long, var q: Long, var r: Long, var n: T_2) {
    fun a() = copy(o = false)

    fun g(state: Int) = copy(e = state)

    fun b(periodId: Any?) = copy(k = periodId)
}

/** The player's listeners, each told of an event on the app's looper. */
class ListenerSet(private val handler: Handler) {
    private val listeners = CopyOnWriteArraySet<W_2>()
    private var released = false

    fun a(listener: W_2) {
        if (!released) listeners.add(listener)
    }

    fun remove(listener: W_2) = listeners.remove(listener)

    fun e(event: Int, invocation: (W_2) -> Unit) = handler.post { listeners.forEach(invocation) }

    fun d() {
        released = true
        listeners.clear()
    }
}

/** The playback thread: message 7 on its handler o releases it (F), q is its looper, B how long release waits. */
class InternalPlayer : Handler.Callback {
    val q: Looper = HandlerThread("Playback").apply { start() }.looper
    val o = HandlerWrapper(Handler(q, this))
    val B = 500L
    @Volatile var F = false

    override fun handleMessage(message: Message): Boolean {
        if (message.what == 7) {
            synchronized(this) {
                F = true
                (this as Object).notifyAll()
            }
            q.quit()
        }
        return true
    }

    /** Waits, holding this lock, until condition supplies true or timeoutMs pass. */
    fun g0(condition: Supplier<*>, timeoutMs: Long) {
        val end = System.nanoTime() + timeoutMs * 1_000_000
        while (condition.get() != true) {
            val left = (end - System.nanoTime()) / 1_000_000
            if (left <= 0) return
            (this as Object).wait(left)
        }
    }
}

/** Collects no analytics: it is registered with the bandwidth meter and released on its handler o. */
class AnalyticsCollector(val o: HandlerWrapper) {
    var released = false
}

/** Device audio stand-ins: no audio is played, so no focus is held and no noisy-audio receiver is registered. */
class NoisyAudio {
    fun a() {}
}

/** Audio focus: c(state, playWhenReady) gives the command (1 play, -1 do not play), e the volume multiplier. */
class FocusManager(var c: C_2?) {
    val e = 1f

    fun a() {}

    fun c(state: Int, playWhenReady: Boolean) = if (playWhenReady) 1 else -1
}

class C_2(builder: o) {
    private val looper = Looper.myLooper()!!
    val loadControl = builder.f!!.get() as j_2
    val i = HandlerWrapper(Handler(looper))
    val l = ListenerSet(i.a)
    val k = InternalPlayer()
    val q = AnalyticsCollector(HandlerWrapper(Handler(looper)))
    val s = l0.g_2().also { it.b.h.add(l0.c_2(i.a, q)) }
    val h = k0.p_2().also {
        it.a = this
        it.b = s
    }
    val y = NoisyAudio()
    val z = FocusManager(this)
    var f0 = PlaybackInfo(1, null, null, false, 0, 0, 0, T_2(1f, 1f))
    var a0 = X.d_2(ImmutableList.of<Any>(), 0)
    var Y_3 = 1f
    var N: AudioTrack? = null
    var P: Surface? = null
    private var source: MediaSource? = null
    private var tracks = Tracks(emptyList())
    private var playWhenReady = false
    private var positionTime = SystemClock.elapsedRealtime()

    fun W() = check(Looper.myLooper() == looper) { "Player is accessed on the wrong thread" }

    fun A() = f0.e

    fun z() = playWhenReady

    fun f() = playWhenReady && A() == 3

    fun t(): Long {
        advance()
        return f0.r / 1000
    }

    /** The duration is unset: no media is read. */
    fun y() = -9223372036854775807L

    /** Nothing is buffered ahead of the position. */
    fun o() = t()

    fun D() = false

    fun w() = tracks

    fun C() = h.parameters

    fun P(parameters: i_2) {
        h.parameters = parameters
    }

    /** There are no renderers to send messages to. */
    fun K(rendererType: Int, messageType: Int, payload: Any?) {}

    /** No surface callbacks are registered. */
    fun J() {}

    fun I(listener: W_2) = l.remove(listener)

    fun L(source: MediaSource) = change {
        this.source = source
        tracks = Tracks(emptyList())
        f0 = f0.copy(b = source, k = source, r = 0)
    }

    /** Prepares the source: buffering, then ready with its tracks on the app's looper. */
    fun H() {
        val source = source ?: return
        change { f0 = f0.g(2) }
        i.a.post {
            if (A() == 2 && this.source === source) change {
                f0 = f0.g(3)
                tracks = Tracks(source.groups.map { Tracks.Group(it) })
            }
        }
    }

    fun h(positionMs: Long, command: Int) = change { f0.r = positionMs * 1000 }

    fun T(command: Int, playWhenReady: Boolean, reason: Int) = change {
        this.playWhenReady = playWhenReady && command != -1
    }

    fun R(error: Any?) = change {
        f0 = f0.g(1)
        tracks = Tracks(emptyList())
    }

    fun N(parameters: T_2) = change { f0.n = parameters }

    /** Moves the position on by the time played since it was last moved, at the playback speed. */
    private fun advance() {
        val now = SystemClock.elapsedRealtime()
        if (f()) f0.r += ((now - positionTime) * 1000 * f0.n.h).toLong()
        positionTime = now
    }

    private fun change(block: () -> Unit) {
        val state = A()
        val playing = f()
        advance()
        block()
        val newState = A()
        val nowPlaying = f()
        if (newState != state) l.e(4) { it.c(newState) }
        if (nowPlaying != playing) l.e(7) { it.J(nowPlaying) }
    }
}
