/* Stand-in for the shrunk coroutine helper b_2: F(a, b) joins two coroutine contexts. */
package android.support.v4.media.session

import kotlin.coroutines.CoroutineContext

object b_2 {
    fun F(a: CoroutineContext, b: CoroutineContext) = a + b
}
