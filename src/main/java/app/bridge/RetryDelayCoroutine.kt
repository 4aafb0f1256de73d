package app.bridge

import kotlinx.coroutines.delay

/**
 * Waits for the ready signal, then delays 2 seconds before a retry.
 */
internal suspend fun CameraOpener.retryDelay() {
    // The 2-second delay starts only once the ready signal has completed.
    readySignal.await()
    delay(2000L)
}
