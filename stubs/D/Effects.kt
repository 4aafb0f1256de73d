// Stand-in for a library's effect types and their owner: j_2 carries a value that the owner
// applies at once (b); n_2 carries suspending work that s_2 runs in the owner's scope (v).
package D

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

sealed interface p

class j_2(val a: Any?) : p

class n_2(val a: suspend () -> Unit) : p

class x_2(val v: CoroutineScope) {
    @Volatile
    var state: Any? = null
        private set

    fun b(value: Any?) {
        state = value
    }
}

class s_2(private val item: n_2, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        item.a()
    }
}
