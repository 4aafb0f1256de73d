// Stand-in for camera-pipe's Camera2DeviceManager requests (open, close, close by id, virtual
// camera) and the handlers that act on them.
package app.bridge

import androidx.camera.camera2.pipe.compat.RequestCloseAll
import kotlinx.coroutines.CompletableDeferred
import camera.CameraId

/** A request queued for the camera device manager; [BridgeFunction] kind 0 prunes lists of them. */
abstract class CameraRequest

/** Opens the virtual camera [a] (its id is `a.a`), sharing the cameras [b]. */
class RequestOpen(val a: VirtualCamera, val b: List<CameraId>) : CameraRequest() {
    override fun toString() = "RequestOpen(${a.a}, shared=$b)"
}

/** Closes the active camera with id [a]; such requests are handled before any other. */
class RequestClose(val a: String) : CameraRequest() {
    override fun toString() = "RequestClose($a)"
}

/** Closes the camera with id [a]; [b] completes once it is closed. */
class RequestCloseById(val a: String, val b: CompletableDeferred<Unit>) : CameraRequest() {
    override fun toString() = "RequestCloseById($a)"
}

/** A camera as an open request holds it: id [a], disconnected through [a] with the last error. */
class VirtualCamera(val a: String) {
    @Volatile
    var connected = true
        private set

    @Volatile
    var lastError: Throwable? = null
        private set

    fun a(error: Throwable?) {
        lastError = error
        connected = false
    }
}

/**
 * Completion handler that hands a finished request's outcome on: kind 0 to the deferred [target],
 * kind 1 to the deferred of the close-by-id request [target].
 */
class RequestCompletion(private val kind: Int, private val target: Any) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        @Suppress("UNCHECKED_CAST")
        val deferred = if (kind == 0) target as CompletableDeferred<Unit> else (target as RequestCloseById).b
        if (cause == null) deferred.complete(Unit) else deferred.completeExceptionally(cause)
    }
}

/** The camera device manager's request handlers: keeps the open cameras by id. */
class CameraRequestHandler {
    val openCameras = LinkedHashMap<String, VirtualCamera>()

    fun h(request: RequestOpen) {
        openCameras[request.a.a] = request.a
    }

    fun e(request: RequestClose) {
        openCameras.remove(request.a)?.a(null)
    }

    fun g(request: RequestCloseById) {
        openCameras.remove(request.a)?.a(null)
        request.b.complete(Unit)
    }

    fun f(request: RequestCloseAll) {
        for (camera in openCameras.values) camera.a(null)
        openCameras.clear()
        request.a.complete(Unit)
    }
}
