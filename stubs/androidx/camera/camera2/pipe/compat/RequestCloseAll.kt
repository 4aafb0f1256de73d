// Stand-in for camera-pipe's RequestCloseAll: the request to close every camera; [a] completes
// once they are closed.
package androidx.camera.camera2.pipe.compat

import app.bridge.CameraRequest
import kotlinx.coroutines.CompletableDeferred

class RequestCloseAll(val a: CompletableDeferred<Unit>) : CameraRequest() {
    override fun toString() = "RequestCloseAll"
}
