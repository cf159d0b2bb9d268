/* Stand-in for the collection library under its shrunk names (y1): an immutable map and list. */
package y1

class Y_2 private constructor(map: Map<Any?, Any?>) : Map<Any?, Any?> by map {
    companion object {
        val n = Y_2(emptyMap())

        /** The map of the first size pairs in keysAndValues, each key followed by its value. */
        fun b(size: Int, keysAndValues: Array<Any?>, builder: Any?) =
            Y_2((0 until size).associate { keysAndValues[2 * it] to keysAndValues[2 * it + 1] })
    }
}

class T_2 private constructor(list: List<Any?>) : List<Any?> by list {
    companion object {
        val l = T_2(emptyList())
    }
}
