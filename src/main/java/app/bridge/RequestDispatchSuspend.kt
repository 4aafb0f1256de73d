package app.bridge

import androidx.camera.camera2.pipe.compat.RequestCloseAll

suspend fun CameraRequestHandler.dispatchRequest(event: CameraRequest) {
    // CameraRequest subtypes not listed here are not dispatched.
    when (event) {
        is RequestOpen -> h(event)
        is RequestClose -> e(event)
        is RequestCloseById -> g(event)
        is RequestCloseAll -> f(event)
    }
}
