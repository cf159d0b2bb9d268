/*
 * Stand-in for the coroutine library under its shrunk names (n2), handing on to kotlinx.coroutines:
 * S_2 and g0_2 hold jobs whose b(cause) cancels, h0_2() makes a supervisor job, u_2.i is the job
 * key, and w_2 makes a scope (a) and launches a block in it (g).
 */
package n2

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

open class S_2(private val job: Job) {
    fun b(cause: CancellationException?) = job.cancel(cause)
}

class g0_2(job: Job) : S_2(job)

fun h0_2() = SupervisorJob()

object u_2 {
    val i = Job
}

/** A coroutine context whose l(key) gets an element, a job as S_2. */
class Context(context: CoroutineContext) : CoroutineContext by context {
    fun l(key: CoroutineContext.Key<*>) = get(key)?.let { if (it is Job) S_2(it) else it }
}

class Scope(override val coroutineContext: CoroutineContext) : CoroutineScope {
    val h = Context(coroutineContext)
}

object w_2 {
    fun a(context: CoroutineContext) = Scope(context)

    fun g(scope: Scope, block: suspend CoroutineScope.() -> Unit) = g0_2(scope.launch(block = block))
}
