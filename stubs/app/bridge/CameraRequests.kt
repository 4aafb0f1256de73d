// Stand-in for camera-pipe's Camera2DeviceManager requests (open, close, close by id, virtual
// camera) and the handlers that act on them.
package app.bridge

import androidx.camera.camera2.pipe.compat.RequestCloseAll
import camera.CameraId
import kotlinx.coroutines.CompletableDeferred

/** A request queued for the camera device manager; [BridgeFunction] kind 0 prunes lists of them. */
abstract class CameraRequest

/** Opens [virtualCamera], sharing the cameras [sharedCameraIds]. */
class RequestOpen(val virtualCamera: VirtualCamera, val sharedCameraIds: List<CameraId>) : CameraRequest() {
    override fun toString() = "RequestOpen(${virtualCamera.cameraId}, shared=$sharedCameraIds)"
}

/** Closes the active camera with id [cameraId]; such requests are handled before any other. */
class RequestClose(val cameraId: String) : CameraRequest() {
    override fun toString() = "RequestClose($cameraId)"
}

/** Closes the camera with id [cameraId]; [deferred] completes once it is closed. */
class RequestCloseById(val cameraId: String, val deferred: CompletableDeferred<Unit>) : CameraRequest() {
    override fun toString() = "RequestCloseById($cameraId)"
}

/** A camera as an open request holds it: its id, disconnected through [disconnect] with the last error. */
class VirtualCamera(val cameraId: String) {
    @Volatile
    var connected = true
        private set

    @Volatile
    var lastError: Throwable? = null
        private set

    fun disconnect(error: Throwable?) {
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
        val deferred = if (kind == 0) target as CompletableDeferred<Unit> else (target as RequestCloseById).deferred
        if (cause == null) deferred.complete(Unit) else deferred.completeExceptionally(cause)
    }
}

/** The camera device manager's request handlers: keeps the open cameras by id. */
class CameraRequestHandler {
    val openCameras = LinkedHashMap<String, VirtualCamera>()

    fun handleOpen(request: RequestOpen) {
        openCameras[request.virtualCamera.cameraId] = request.virtualCamera
    }

    fun handleClose(request: RequestClose) {
        openCameras.remove(request.cameraId)?.disconnect(null)
    }

    fun handleCloseById(request: RequestCloseById) {
        openCameras.remove(request.cameraId)?.disconnect(null)
        request.deferred.complete(Unit)
    }

    fun handleCloseAll(request: RequestCloseAll) {
        for (camera in openCameras.values) camera.disconnect(null)
        openCameras.clear()
        request.deferred.complete(Unit)
    }
}
