package app.bridge

import androidx.camera.camera2.pipe.compat.RequestCloseAll

suspend fun CameraRequestHandler.dispatchRequest(event: CameraRequest) {
    // CameraRequest subtypes not listed here are not dispatched.
    when (event) {
        is RequestOpen -> handleOpen(event)
        is RequestClose -> handleClose(event)
        is RequestCloseById -> handleCloseById(event)
        is RequestCloseAll -> handleCloseAll(event)
    }
}
