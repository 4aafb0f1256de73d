// Stand-in for a library's effect types and their owner: ApplyValue carries a value that the owner
// applies at once; LaunchWork carries suspending work that RunWork runs in the owner's scope.
package effects

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

sealed interface Effect

class ApplyValue(val value: Any?) : Effect

class LaunchWork(val work: suspend () -> Unit) : Effect

class EffectOwner(val scope: CoroutineScope) {
    @Volatile
    var state: Any? = null
        private set

    fun apply(value: Any?) {
        state = value
    }
}

class RunWork(private val item: LaunchWork, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        item.work()
    }
}
