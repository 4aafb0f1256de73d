package app.bridge

import kotlinx.coroutines.flow.first

/**
 * Waits for the first state past the unopened one and maps it to an open result;
 * failed states disconnect before reporting their reason.
 */
internal suspend fun DeviceStateListener.resolveCameraState(): OpenResult {
    // Suspends until the first state other than DeviceUnopened arrives.
    val state = state.first { it !is DeviceUnopened }
    return when (state) {
        is DeviceOpen -> OpenResult(device = this)
        is DeviceClosing -> {
            // Disconnects before the failure reason is returned to the caller.
            disconnect()
            OpenResult(error = state.reason)
        }
        is DeviceClosed -> {
            disconnect()
            OpenResult(error = state.reason)
        }
        is DeviceUnopened -> {
            // The filter above excludes this state. The branch keeps the when exhaustive.
            disconnect()
            throw IllegalStateException("Unexpected CameraState: $state")
        }
    }
}
