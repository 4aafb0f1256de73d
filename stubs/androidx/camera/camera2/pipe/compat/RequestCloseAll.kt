// Stand-in for camera-pipe's RequestCloseAll: the request to close every camera; [deferred] completes
// once they are closed.
package androidx.camera.camera2.pipe.compat

import app.bridge.CameraRequest
import kotlinx.coroutines.CompletableDeferred

class RequestCloseAll(val deferred: CompletableDeferred<Unit>) : CameraRequest() {
    override fun toString() = "RequestCloseAll"
}
