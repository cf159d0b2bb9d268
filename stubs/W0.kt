/* Stand-in for the media library's shrunk UI types (W0): the player view, which shows no video, and its subtitle view. */
package W0

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.TextView

/** Caption style; g is the default one. */
class d_2(val foreground: Int, val background: Int, val window: Int, val edgeType: Int, val edgeColor: Int, val typeface: Typeface?) {
    companion object {
        val g = d_2(-0x1, -0x1000000, 0, 0, -0x1, null)
    }
}

class E_2(context: Context) : FrameLayout(context) {
    val subtitleView: SubtitleView? = SubtitleView(context).also { addView(it) }
    var boundPlayer: c0.C_2? = null
        private set
    var controllerUsed = true
        private set

    fun setPlayer(player: c0.C_2?) {
        boundPlayer = player
    }

    fun setUseController(useController: Boolean) {
        controllerUsed = useController
    }
}

/** Shows the captions: j the size type (0 a fraction of its height, 2 pixels), k the size, c() applies them. */
class SubtitleView(context: Context) : TextView(context) {
    var j = 0
    var k = 0.0533f

    fun setStyle(style: d_2) {
        setTextColor(style.foreground)
        setBackgroundColor(style.background)
        setShadowLayer(if (style.edgeType == 0) 0f else 2f, 1f, 1f, style.edgeColor)
        typeface = style.typeface
    }

    fun setFractionalTextSize(fraction: Float) {
        j = 0
        k = fraction
        c()
    }

    fun c() = setTextSize(TypedValue.COMPLEX_UNIT_PX, if (j == 2) k else k * height)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) = c()
}
