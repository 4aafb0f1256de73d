package app.bridge

import androidx.camera.camera2.pipe.compat.RequestCloseAll

suspend fun U1_2.dispatchRequest(event: Q0_2) {
    // Q0_2 subtypes not listed here are not dispatched.
    when (event) {
        is Y1_2 -> h(event)
        is V1_2 -> e(event)
        is X1_2 -> g(event)
        is RequestCloseAll -> f(event)
    }
}
