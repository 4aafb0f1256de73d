// Stand-in for camera-pipe's graph node and its Threads: the dispatcher, the job, and the signals
// it raises per session.
package app.bridge

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

class Threads(val dispatcher: CoroutineDispatcher)

/** A graph node: its threads, its job, and the signals it raises per session. */
class Node(val threads: Threads, val job: Job) {
    private val raised = MutableSharedFlow<String>(extraBufferCapacity = 64)

    fun signal(sessionId: String) {
        raised.tryEmit(sessionId)
    }

    fun signals(sessionId: String): Flow<Unit> = raised.filter { it == sessionId }.map { }
}
