package app.bridge

import kotlinx.coroutines.flow.first

/** Waits until the listener's state reports the device as closed, then releases the permit. */
internal suspend fun DeviceCloser.releaseSemaphore() {
    // The permit is released only after a DeviceClosed state is observed, never before.
    listener.state.first { it is DeviceClosed }
    permit.release()
}
