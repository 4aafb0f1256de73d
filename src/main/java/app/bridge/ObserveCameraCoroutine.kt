package app.bridge

/**
 * Takes the active camera and session under the lock and, when both are set,
 * collects the camera's updates.
 */
internal suspend fun SessionController.observeCamera() {
    var session: SessionConfig?
    val camera: CameraHandle?
    synchronized(lock) {
        camera = activeCamera
        session = activeSession
    }
    // If either is null, nothing is collected and this returns at once.
    if (camera != null && session != null) {
        camera.updates.collect { update -> onCameraUpdate(update, session) }
    }
}
