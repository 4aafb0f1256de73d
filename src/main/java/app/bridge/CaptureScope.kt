package app.bridge

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Owns a coroutine scope built from the node's dispatcher and job, and keeps the
 * pending signals that callers of [awaitOutcome] wait on.
 */
class CaptureScope(node: Node, sessionId: String) : AutoCloseable {

    val scope = CoroutineScope(node.threads.dispatcher + SupervisorJob(node.job))

    /**
     * Copy-on-write list, so the collector can iterate while awaiters add and remove their signals
     * without concurrent-modification errors.
     */
    val captureJobs = CopyOnWriteArrayList<CompletableDeferred<Unit>>()

    init {
        scope.launch {
            node.signals(sessionId).collect {
                // Each incoming signal completes every signal registered at that moment.
                // Completing one that is already complete has no effect.
                for (pending in captureJobs) pending.complete(Unit)
            }
        }
    }

    /**
     * Registers a pending signal and suspends until it is completed.
     *
     * Returns false when the timeout elapses first, true otherwise.
     */
    suspend fun awaitOutcome(timeoutMs: Long): Boolean {
        val signal = CompletableDeferred<Unit>()
        // Registered before waiting, so a signal that arrives during the wait is not missed.
        captureJobs.add(signal)
        try {
            val result: Unit? = withTimeoutOrNull(timeoutMs) {
                signal.await()
            }
            return result != null
        } finally {
            // Removed whether the wait timed out, completed or was cancelled, so expired waiters
            // do not pile up in the list.
            captureJobs.remove(signal)
        }
    }

    override fun close() {
        scope.cancel()
    }
}
