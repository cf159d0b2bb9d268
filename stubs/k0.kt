/* Stand-in for the media library's shrunk track selection types (k0). */
package k0

import V.TrackGroup
import V.i0_2

/** Load error policy. */
class b_2(val minLoadableRetryCount: Int)

/** Track selection parameters: the disabled track types and the overrides by group z. */
class i_2(val disabledTypes: Set<Int>, val z: Map<TrackGroup, i0_2>) {
    constructor(builder: h_2) : this(builder.disabledTypes.toSet(), builder.z.toMap())
}

/** Builds parameters from others: a(type) clears that type's overrides, c(type, disabled). */
class h_2(parameters: i_2) {
    val disabledTypes = parameters.disabledTypes.toMutableSet()
    val z = HashMap(parameters.z)

    fun a(type: Int) = z.values.removeAll { it.h.j == type }

    fun c(type: Int, disabled: Boolean) = if (disabled) disabledTypes.add(type) else disabledTypes.remove(type)
}

/** The track selector: c its lock, h the spatializer (none here), a and b what it reports to. */
class p_2 {
    val c = Any()
    var h: SpatializerWrapper? = null
    var a: Any? = null
    var b: Any? = null
    var parameters = i_2(emptySet(), emptyMap())
}

class SpatializerWrapper(val b: Any?, var c: Any?, var d: Any?)

interface k_2 : android.media.Spatializer.OnSpatializerStateChangedListener
