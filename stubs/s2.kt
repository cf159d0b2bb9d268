/* Stand-in for the coroutine library's shrunk dispatchers (s2): o.a is the main dispatcher. */
package s2

import kotlinx.coroutines.Dispatchers

object o {
    val a = Dispatchers.Main
}
